/*
 * Binds rows for open positions or orders; each row shows the name with a Buy or Sell suffix and a
 * date line, bid and ask prices each with a second line, a price chart, an inner trade list and
 * two action controls. getView builds a row once and wires the controls and chart to the activity
 * as touch listeners. On every bind it decodes the packed open date and time of the position, or
 * failing that the receive date and time of the order, into the date line. update refreshes the
 * prices, the trade list when it is shown and, once per change, the side suffix.
 */
package com.lorlelor.midadex.notimportant;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlelor.midadex.R;
import com.lorlelor.midadex.TabWindowActivity;
import com.lorlelor.midadex.TextViewCustom;
import com.lorlelor.midadex.custom.PriceChartView;
import com.lorlelor.midadex.custom.PriceTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyAdapter2 extends ArrayAdapter<ContentItemPos> {

	public class ViewHolder {
		PriceTextView tvName;
		
		PriceChartView tvChart;
		
		PriceTextView tvNewAsk;
		PriceTextView tvNewBid;
			
		public TextViewCustom tvDoubleReverse, tvClose;	
		
		/**
		 * Starts false; update touches the inner trade list only when this is true, and then
		 * expects a MyAdapterTrade to be set on tvListTradeView.
		 */
		public boolean mShowTrade = false;

		public ListView tvListTradeView;
	}
	
	private Typeface mTypeFaceLight = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	private Typeface mTypeFaceRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		
	/**
	 * Listeners are attached only when a row is inflated, so this must be set before the first
	 * getView; rows inflated earlier get a null touch listener.
	 */
	public TabWindowActivity mActivity;
		
	public MyAdapter2(Context context, List<ContentItemPos> objects) {
		super(context, 0, objects);
	}
		
	public void update(View convertView, ContentItemPos item) {
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		holder.tvNewAsk.setTextColor(item.textColor);
		holder.tvNewAsk.setText(item.priceAsk);
		holder.tvNewAsk.setNextLine(item.price);
		
		holder.tvNewBid.setText(item.priceBid);
			
		holder.tvNewAsk.invalidate();
		holder.tvNewBid.invalidate();
		holder.tvChart.invalidate();
		
		if(holder.mShowTrade) {
			MyAdapterTrade adapter1 = (MyAdapterTrade)holder.tvListTradeView.getAdapter();
			adapter1.updateView(holder.tvListTradeView, item);
		}
		
		// Clearing the flag after the redraw means the suffix is rebuilt once per position change;
		// side 1 gives a green "Buy ", and anything else gives a red "Sell ".
		if(item.isPositionChanged) {
			String sideString = String.format("%s ",  item.position.side==(char)1?"Buy":"Sell");
			int sideColor   = item.position.side==(char)1? 0xFF11DD11 :Color.RED;
			
			holder.tvName.setSuffix(sideString, sideColor);
			holder.tvName.invalidate();
			item.isPositionChanged = false;
		}
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final ContentItemPos item = getItem(position);
		ViewHolder holder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_position, null);
			convertView.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
    		
			holder.tvName = (PriceTextView) convertView.findViewById(R.id.tvName);

			holder.tvName.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
			holder.tvName.setTextColor(Color.BLACK);
			
			holder.tvName.setRoundRadius(0);

			holder.tvNewAsk = (PriceTextView) convertView.findViewById(R.id.tvNewAsk);
			holder.tvNewBid =  (PriceTextView) convertView.findViewById(R.id.tvNewBid);
			
			        
      DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
      
      holder.tvListTradeView = (ListView) convertView.findViewById(R.id.inner_listView);			
      holder.tvListTradeView.setVisibility(View.GONE);
      
      holder.tvDoubleReverse = (TextViewCustom) convertView.findViewById(R.id.process_position);
      
      holder.tvDoubleReverse.setmMarginRight(0);
      // customData lets the activity's touch handler reach this row's holder from the touched
      // view.
      holder.tvDoubleReverse.customData = holder;
      holder.tvDoubleReverse.setCustomImage(R.drawable.double_position);
		      
      holder.tvClose = (TextViewCustom) convertView.findViewById(R.id.close_position);
      
      holder.tvClose.setmMarginRight(0);
      holder.tvClose.customData = holder;
      holder.tvClose.setOnTouchListener(this.mActivity);
      // Only the close control gets setOrderClose(true), which is what sets it apart from the
      // double/reverse control here.
      holder.tvClose.setOrderClose(true);
      
      holder.tvDoubleReverse.setOnTouchListener(this.mActivity);
			
	        holder.tvChart = (PriceChartView) convertView.findViewById(R.id.tvNewChart);
	        holder.tvChart.setQuote(item.quote);
	        holder.tvChart.setOnTouchListener(this.mActivity);
			
		// The cast truncates density before it is doubled, so density 1.5 gives 2 px and density 3
		// gives 6 px.
		holder.tvNewBid.setRightMargin(2 * (int)(metrics.density));
        holder.tvNewAsk.setRightMargin(2 * (int)(metrics.density));           
			
		holder.tvNewAsk.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
		holder.tvNewAsk.setRoundRadius(0);
		holder.tvNewAsk.setTextColor(item.textColor);
			
		holder.tvNewBid.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
		holder.tvNewBid.setRoundRadius(0);
		
		holder.tvNewBid.setAlignment(2);
		holder.tvNewAsk.setAlignment(2);
		holder.tvName.setAlignment(1);
			
		holder.tvName.setTextSize(16);
        holder.tvNewBid.setTextSize(16);
        holder.tvNewAsk.setTextSize(16);
    	
        holder.tvName.setSuffixFontSize(10);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// The chart quote is set on both the inflate path and the reuse path, so a recycled
			// chart follows the new item.
			holder.tvChart.setQuote(item.quote);
		}
			
		// dates and times are packed as yyyyMMdd and HHmmss
		Date oDate = new Date();
		// Position data wins over order data; when neither is set, oDate keeps the current time.
		if(item.position != null)  { 					
			// setYear takes years since 1900 and months are zero-based, hence the offsets; the
			// year is the value divided by 10000, and the month is its middle two digits.
			oDate.setYear(item.position.openDate/10000 - 1900);
			oDate.setDate(1); // so that no day of the old month rolls the month over
			oDate.setMonth(item.position.openDate%10000/100 - 1);
			oDate.setDate(item.position.openDate%100);
											
			// The time decodes the same way; 93045, for example, gives 9 h, 30 min and 45 s.
			oDate.setHours(item.position.openTime/10000);
			oDate.setMinutes(item.position.openTime%10000/100);
			oDate.setSeconds(item.position.openTime%100);
			
			// Prices use four decimals, so 1.23456 shows as 1.2346; the average cost goes under
			// the bid and the best bid/ask under the ask.
			String avgCostString = String.format("%.4f", item.position.avgCostPrice);
			holder.tvNewBid.setNextLine(avgCostString);
				
			avgCostString = String.format("%.4f", item.position.bestBidAsk);
			holder.tvNewAsk.setNextLine(avgCostString);
			
			String sideString = String.format("%s ",  item.position.side==(char)1?"Buy":"Sell");
			int sideColor   = item.position.side==(char)1? 0xFF11DD11 :Color.RED;
			
			holder.tvName.setSuffix(sideString, sideColor);
		}
		else				 
		if(item.order != null)  {  
			oDate.setYear(item.order.recvDate/10000 - 1900);
			oDate.setDate(1); // so that no day of the old month rolls the month over
			oDate.setMonth(item.order.recvDate%10000/100 - 1);
			oDate.setDate(item.order.recvDate%100);
					
			oDate.setHours(item.order.recvTime/10000);
			oDate.setMinutes(item.order.recvTime%10000/100);
			oDate.setSeconds(item.order.recvTime%100);
		 	
			// For orders, the order price goes under the bid and the last price under the ask.
			String avgCostString = String.format("%.4f", item.order.price);
			
			holder.tvNewBid.setNextLine(avgCostString);

			avgCostString = String.format("%.4f", item.order.lastPrice);
			holder.tvNewAsk.setNextLine(avgCostString);
			
			String sideString = String.format("%s ",  item.order.side==(char)1?"Buy":"Sell");
			int sideColor   = item.order.side==(char)1? 0xFF11DD11 : Color.RED; 
			
			holder.tvName.setSuffix(sideString, sideColor);
		}
				
		// The date line, side suffix and second lines are set on every bind, so a recycled row
		// shows its own item.
		final String currentDateTimeString = new SimpleDateFormat("yyyy.MM.dd HH:mm")
			.format(oDate);

		holder.tvName.setNextLine(currentDateTimeString);			
			holder.tvNewAsk.setTypeface(mTypeFaceRegular);
			holder.tvNewBid.setTypeface(mTypeFaceRegular);
			holder.tvName.setTypeface(mTypeFaceLight);
		
		holder.tvName.setNewText(item.name);
		holder.tvNewAsk.setText(item.priceAsk);
		holder.tvNewBid.setText(item.priceBid);

		// Return the completed view to render on screen
		return convertView;
	}
}
