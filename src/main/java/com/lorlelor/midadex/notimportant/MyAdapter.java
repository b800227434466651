/*
 * Binds quote rows to a list; each row has a name, a price chart and bid, ask and spread price
 * views, held in a ViewHolder that is tagged on the row view. getView builds or reuses the row and
 * then calls update. update writes the new prices and, for each changed side, sets a signed tick
 * count and pushes the holder onto the static deque. The MyTask loop started in the constructor
 * wakes every 50 ms, steps the colours of every queued holder through a precomputed table, and
 * drops a holder once both its ticks reach zero. Tapping a price expands that row into buy and
 * sell buttons, and tapping the expanded row again opens the activity's dialog.
 */
package com.lorlelor.midadex.notimportant;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorlelor.midadex.R;
import com.lorlelor.midadex.custom.PriceChartView;
import com.lorlelor.midadex.custom.PriceTextView;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Adapter for quote rows. Rows whose bid or ask just changed go onto the shared static deque,
 * which the background task fades back to white. The deque is a concurrent one, since the UI
 * thread pushes while the task walks and removes.
 */
public class MyAdapter extends ArrayAdapter<ContentItem> {

	private Typeface mTypeFaceLight;
	private Typeface mTypeFaceRegular;
	
	/**
	 * Set from outside; the click listeners call showDialog on it when a tap lands on the expanded
	 * row, so it must be assigned before that happens.
	 */
	public MainActivity activity;
	private String mText = new String();

	// holders whose prices are still fading after an update
	private static ConcurrentLinkedDeque<ViewHolder> viewHolders = new ConcurrentLinkedDeque<MyAdapter.ViewHolder>();
	
	/**
	 * Row currently expanded into buttons, or null before the first tap; ToggleButton ignores
	 * null, so the first tap only expands the tapped row.
	 */
	private ViewHolder mHotHoder;
	
	
	private class ViewHolder {
		ContentItem item;
		TextView tvName;
		PriceChartView tvChart;
		PriceTextView tvNewAsk;
		PriceTextView tvNewBid;
		PriceTextView tvNewSpead;
		
		/**
		 * The sign picks the colour table (positive is green, negative is red), and the magnitude
		 * is both the steps left and the table index: 30 means full colour, and the task moves it
		 * one step toward zero each round.
		 */
		int bidTick = 0;
		int askTick = 0;
		
	}

	public MyAdapter(Context context, List<ContentItem> objects) {
		super(context, 0, objects);

		mTypeFaceLight = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Regular.ttf");
		mTypeFaceRegular = Typeface.createFromAsset(context.getAssets(),
				"OpenSans-Regular.ttf");

		// The task loops forever, so each adapter keeps one pool thread busy for as long as the
		// process lives; the pool leaves the serial executor free for other tasks.
		new MyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	/**
	 * Starts a 30-step fade on each side flagged as changed, each with the direction of its own
	 * flag.
	 */
	public void update(View convertView, ContentItem item) {
		// The cast relies on convertView having been built by getView, which tags it with this
		// adapter's ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(item.updateBid!=0) {			
			// A flag of 1 starts a green fade, and any other non-zero value starts a red one.
			if(item.updateBid == 1) {
				holder.bidTick = 30;
			}
			else {
				holder.bidTick=-30;
			}
			
			holder.tvNewBid.setValue(item.quote.mBid);
			// Here the spread is refreshed only while it is visible, that is while the row is
			// expanded; the ask branch below refreshes it either way.
			if(holder.tvNewSpead.getVisibility()==View.VISIBLE) {
				holder.tvNewSpead.setValue1(item.quote.mAsk, item.quote.mBid);
			}
			holder.tvChart.invalidate();
			MyAdapter.viewHolders.push(holder);
		}
		if(item.updateAsk!=0) {
			if(item.updateAsk == 1) {
				holder.askTick = 30;
			}
			else {
				holder.askTick=-30;
			}
			
			holder.tvNewAsk.setValue(item.quote.mAsk);
			holder.tvNewSpead.setValue1(item.quote.mAsk, item.quote.mBid);
			// When both sides changed, the bid branch has already queued the holder, so each call
			// pushes it at most once.
			if(item.updateBid == 0)
				MyAdapter.viewHolders.push(holder);
		}
	}

	/**
	 * Refreshes the prices and the chart's quote without setting ticks or queueing, so no colour
	 * fade starts.
	 */
	public void updateWithQueue(View convertView, ContentItem item) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tvNewAsk.setValue(item.quote.mAsk);
		holder.tvNewBid.setValue(item.quote.mBid);
		
		holder.tvChart.setQuote(item.quote);
		
		holder.tvNewBid.invalidate();
		holder.tvNewAsk.invalidate();
		holder.tvChart.invalidate();
	}

	/**
	 * Flips a row between plain prices (ask 18, bid 16, spread hidden) and expanded buttons (both
	 * 24, ask button 1, bid button 2, spread shown), judged by the ask view's current button
	 * state.
	 */
	public void ToggleButton(ViewHolder holder, char side) {
		if(holder==null)
			return;
		if(holder.tvNewAsk.isButton() > 0 ) {
			holder.tvNewAsk.setButton((char)0);
			holder.tvNewAsk.setTextSize(18);
			holder.tvNewAsk.setBackgroundResource(R.drawable.new_background);

			holder.tvNewBid.setButton((char)0);
			holder.tvNewBid.setTextSize(16);
			holder.tvNewBid.setBackgroundResource(R.drawable.new_background);
			
			holder.tvNewSpead.setVisibility(View.GONE);
		}
		else 
		{
			holder.tvNewAsk.setButton((char)1);
			holder.tvNewAsk.setTextSize(24);
			holder.tvNewAsk.setBackgroundResource(R.drawable.new_background2);

			holder.tvNewBid.setButton((char)2);
			holder.tvNewBid.setTextSize(24);
			holder.tvNewBid.setBackgroundResource(R.drawable.new_background2);
			
			holder.tvNewSpead.setVisibility(View.VISIBLE);
		}
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		final ContentItem item = getItem(position);
		ViewHolder holder;
		
		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
			
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvChart = (PriceChartView) convertView.findViewById(R.id.tvNewChart);
			
			holder.tvNewAsk = (PriceTextView) convertView.findViewById(R.id.tvNewAsk);
			holder.tvNewBid = (PriceTextView) convertView.findViewById(R.id.tvNewBid);
			
			holder.tvNewBid.initExtra();
			holder.tvNewAsk.initExtra();			
			
			holder.tvNewSpead = (PriceTextView) convertView.findViewById(R.id.tvNewSpread);
			holder.tvNewSpead.initExtra();
			
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			// The spread font is 10 dp in pixels, for example 20 px at density 2.
			holder.tvNewSpead.setFontSize(metrics.density * 10f);
			holder.tvNewSpead.setTextColor(Color.WHITE);
			
			holder.tvNewSpead.setVisibility(View.GONE);
			
			// mParent lets the click listeners get back to this row's holder through the view's
			// tag.
			holder.tvNewBid.mParent = convertView;
			holder.tvNewAsk.mParent = convertView;
			
			holder.item = item;
			convertView.setTag(holder);
			
			holder.tvNewAsk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PriceTextView listItem = (PriceTextView) v;
					ViewHolder holder1 = (ViewHolder) listItem.mParent.getTag();
					
					// A second tap on the row that is already expanded opens the dialog with side
					// 1 for ask; a tap on any other row collapses the old one, expands this one
					// and fills its spread.
					if(mHotHoder == holder1) {
						activity.showDialog(activity, holder1.tvName.getText(), holder1.item.quote, (char)1);	
					}
					else {
						ToggleButton(mHotHoder, (char)1);						
						ToggleButton(holder1, (char)1);
						mHotHoder = holder1;
						
						mHotHoder.tvNewSpead.setValue1(holder1.item.quote.mAsk, holder1.item.quote.mBid);
					}
				}
			});
			holder.tvNewBid.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PriceTextView listItem = (PriceTextView) v;
					ViewHolder holder1 = (ViewHolder) listItem.mParent.getTag();
					
					// Same flow as the ask listener, but the dialog gets side 2 for bid.
					if(mHotHoder == holder1) {
						activity.showDialog(activity, holder1.tvName.getText(), holder1.item.quote, (char)2);
					}
					else {
						ToggleButton(mHotHoder, (char)2);
						ToggleButton(holder1, (char)2);
						mHotHoder = holder1;
						
						mHotHoder.tvNewSpead.setValue1(holder1.item.quote.mAsk, holder1.item.quote.mBid);						
					}
				}
			});
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// Rebinding the recycled holder to the new item keeps taps and the dialog on the row's
			// current quote.
			holder.item = item;
		}
		
		holder.tvNewBid.setAlignment(1);
		holder.tvNewAsk.setAlignment(1);
		holder.tvNewSpead.setAlignment(0);
		
		holder.tvChart.setQuote(item.quote);
		
		holder.tvName.setText(item.name);
		holder.tvChart.setTextColor(Color.BLACK);
		
		// Forcing updateBid to 1 and updateAsk to 2 makes update start a green fade on the bid
		// (tick 30) and a red one on the ask (tick -30) each time the row is bound; the flags stay
		// set on the item afterwards.
		if(item.quote!=null) {
			item.updateBid = 1;
			item.updateAsk = 2;
			update(convertView, item);
		}

		// Return the completed view to render on screen
		return convertView;
	}
	
	// Fades the bid/ask text colours of recently updated rows back to white
	private static class MyTask extends AsyncTask<Void, Void, Void> {
        private int[] colorUp = new int[31];
        private int[] colorDown = new int[31];

        @Override
        protected Void doInBackground(Void... unused) {
        	
        	for(int i=0;i<=30;i++) {        		
        		// Index i blends white into green or red by i/30, so index 0 is white and index 30
        		// is full colour; a tick of 15, for example, gives the halfway blend.
        		colorUp[i] = (int) (new ArgbEvaluator()).evaluate(i/30f, Color.WHITE, Color.GREEN);
        		colorDown[i] = (int) (new ArgbEvaluator()).evaluate(i/30f, Color.WHITE, Color.RED);
        	}
        	while(true) {
        		try {
        			// Each 50 ms round moves every tick one step, so a fresh 30 lasts about 1.5
        			// seconds; views are coloured from this thread and redrawn through
        			// postInvalidate.
        			while(true) {
        				Thread.sleep(50);
						// The concurrent deque's iterator tolerates the removal below and any
						// pushes from the UI thread during the walk.
						for (ViewHolder item : viewHolders) {
							if (item.bidTick > 0 ) {
								item.tvNewBid.setColor(colorUp[item.bidTick]);
								item.tvNewBid.postInvalidate();
								item.bidTick--;
							} else if (item.bidTick < 0) {
								item.tvNewBid.setColor(colorDown[-item.bidTick]);
								item.tvNewBid.postInvalidate();
								item.bidTick++;
							}
							if (item.askTick > 0) {
								item.tvNewAsk.setColor(colorUp[item.askTick]);
								item.tvNewAsk.postInvalidate();
								item.askTick--;
							} else if (item.askTick < 0) {
								item.tvNewAsk.setColor(
										colorDown[-item.askTick]);
								item.tvNewAsk.postInvalidate();
								item.askTick++;
							}

							// A holder leaves the deque only when both sides have finished, and
							// update pushes it back on the next change.
							if (item.bidTick == 0 && item.askTick == 0)
								MyAdapter.viewHolders.remove(item);
						}
        			}
        		} 
        		catch (Exception e) {
        			// After any exception the outer loop restarts the inner one, so the task keeps
        			// running.
        			e.getLocalizedMessage();
        		}		 
            }
        }
    }
}
