/*
 * Draws OHLC candles and keeps the last ones live as quotes arrive. init installs the candle
 * renderer, and onNewChart frames a freshly loaded data set. onNewQuote sends each quote down a
 * time-candle, three-line-break or renko path according to the chart type. Each live path finds
 * the first visible data set whose getData() is that quote, then changes or appends its last
 * entries before refreshing indicators, the mark value and the axes. Create3LineBreak and
 * CreateRenko turn a plain candle list into the derived series in one pass, and the break3Line
 * overloads and checkRenko hold the per-bar rules those paths share.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Financial chart type that draws candle-sticks (OHCL chart).
 */
public class CandleStickChart extends BarLineChartBase<CandleData> implements CandleDataProvider {

	/**
	 * Read by getCandleData, calcMinMax, setIndicatorData and onNewChart, while the quote handlers
	 * work on getData().
	 */
	public CandleData mData;
	public CandleQuote mQuote =null;
	public int mIndex;
	/**
	 * Minutes per candle. getIntervalTime maps 0 to one day, but the quote handlers divide by this
	 * value, so they need it nonzero.
	 */
	public int mInterval = 1;//분봉 간격
	public String mSymbol;
	public CandleStickChart(Context context) {
		super(context);
	}

	public CandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	
	/**
	 * Returns the candle length in milliseconds: an interval of 5 gives 300000, and 0 gives
	 * 86400000, one day.
	 */
	@Override
	 public long getIntervalTime()
	 {
		if( mInterval != 0)  
	   		return mInterval * 60 * 1000;
	   	else
	   		return 1000 * 60 * 60 * 24;
	 }
	
	@Override
	protected void init() {
		super.init();
		mRenderer = new CandleStickChartRenderer(this, mAnimator, mViewPortHandler);
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		// The density is cut to an int before scaling, so a density of 2.75 gives a text size of
		// 24 rather than 33.
		int padPixel = (int)metrics.density;
		mRenderer.setTextSize(12*padPixel);

		// Hands the candle renderer to the X-axis renderer, so this line must run after the
		// renderer is replaced above.
		getRendererXAxis().SetDataRender(getRenderer());////캔들 강제 처리 함수 넣은것.
		// Half a unit of padding on each side keeps the candles at the smallest and largest x
		// inside the axis range.
		getXAxis().setSpaceMin(0.5f);
		getXAxis().setSpaceMax(0.5f);

	}

	public Indicator getMainIndicator() {
		return mMainIndicator;
	}
	
	@Override
	public CandleData getCandleData() {
		return mData;
	}
	
	/**
	 * Rebuilds every indicator from mData, then rebuilds its add-on indicators and appends each
	 * one's mark value to the parent. Call it after entries are added; updateIndicator only covers
	 * in-place changes to the last candle.
	 */
	public void setIndicatorData(){
		for (Indicator indicator : arrayIndicator){
			indicator.resetData(mData);

			if( indicator.mArrayAddonIndicator != null )
			for( Indicator ad_indi : indicator.mArrayAddonIndicator ){
				ad_indi.resetData(mData);
				indicator.appendMarkValue(ad_indi);
			}
		}
		resetDrawingObjects();
	}

	/**
	 * Works only when mSetMarkValue is on and a main indicator exists; it then overwrites the
	 * first mark value.
	 */
	public void setMarkValue(float f)
	{
		if( mSetMarkValue ) {
				if (mMainIndicator != null)
					mMainIndicator.mMarkValue.get(0).mMarkValue = f;
		}
	}
	
	/**
	 * Unlike setMarkValue this has no guard, so it needs a main indicator with at least one mark
	 * value.
	 */
	public float getMarkValue() {
		return  mMainIndicator.mMarkValue.get(0).mMarkValue;
	}

	public void updateIndicator()
	{
		for ( Indicator indicator : arrayIndicator )
			indicator.updateData();
	}
	
	/**
	 * The X range comes from the whole data set, and each Y axis from the sets that depend on it.
	 */
	@Override
	protected void calcMinMax() {
		mXAxis.calculate(mData.getXMin(),
						 mData.getXMax());
		
		// calculate axis range (min / max) according to provided data
		mAxisLeft.calculate(	mData.getYMin(YAxis.AxisDependency.LEFT),
								mData.getYMax(YAxis.AxisDependency.LEFT));
		
		mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT),
							 mData.getYMax(YAxis.AxisDependency.RIGHT));
		
	}

	/**
	 * Frames newly loaded data. Example: 240 entries give xMinMax 10, and 30 entries give 1, which
	 * is raised to 2. That value pads the right edge of the X axis and also sets the smallest
	 * visible range.
	 */
	public void onNewChart()
	{
		if( mData == null ) return;

		resetTracking();

		int fTotalCount = mData.getEntryCount();
		
		int xMinMax = fTotalCount/24;
		xMinMax = xMinMax <= 1 ? 2:xMinMax;

		setData(mData);
		
		getXAxis().setAxisMinimum(0.0f);
		getXAxis().setAxisMaximum(mData.getXMax() + xMinMax);
		// 지표 데이터 생성
		setIndicatorData();

		setAutoScaleMinMaxEnabled(true);

		// More entries start more zoomed in. Only 20 or fewer entries fit the whole set on screen.
		if( mData.getEntryCount() > 40 ) { // 초기 생성 차트 캔들 갯수
			getViewPortHandler().setMinimumScaleX(4.0f);
		}
		else if( mData.getEntryCount() > 20 ) { // 초기 생성 차트 캔들 갯수
			getViewPortHandler().setMinimumScaleX(2.0f);
		}
		else {
			getViewPortHandler().setMinimumScaleX(1.0f);
			fitScreen();
		}

		// The first x that is visible at the minimum scale. With xMax 239 and scale 4 it is 239 −
		// 59.75 + 1 = 180.25, giving 180, and auto Y scaling is limited to that tail.
		int minCountDisplay = (int)(mData.getXMax() - mData.getXMax()/getViewPortHandler().getMinScaleX() + 1.0f);
		setAutoScaleY(minCountDisplay, (int) mData.getXMax());

		setVisibleXRangeMinimum(xMinMax);

		notifyDataSetChanged();
		invalidate() ;

		// Scrolls to the newest candles. The minimum scale is then reset to 1, so the user can
		// later zoom out over the full range.
		moveViewToX(minCountDisplay + xMinMax);
		getViewPortHandler().setMinimumScaleX(1.0f);
	}
	/**
	 * Reshapes the last entry in place into a three-line-break line and returns true when it forms
	 * one. If the previous line rose from 100 to 110 and the last close is 112, the last entry
	 * becomes 110 to 112. A flat previous line takes neither branch.
	 */
	private boolean break3Line(ICandleDataSet set)
	{
		int last_index = set.getEntryCount()-1;//index는 0 부터 시작
		if( last_index<1 )
			return false;
		CandleEntry last_candle_sticks 			= set.getEntryForIndex(last_index);
		CandleEntry last_prev_candle_sticks 	= set.getEntryForIndex(last_index-1);
		if( last_prev_candle_sticks.getOpen() < last_prev_candle_sticks.getClose() ) { 
			// 양봉 이후 전봉 종가 이상으로 상승 지속
			if (last_candle_sticks.getClose() >= last_prev_candle_sticks.getClose() ) {
				last_candle_sticks.setOpen(last_prev_candle_sticks.getClose());
				last_candle_sticks.setHigh(last_candle_sticks.getClose());
				last_candle_sticks.setLow(last_prev_candle_sticks.getClose());
				return true;
			}

		}
		if(last_prev_candle_sticks.getOpen() > last_prev_candle_sticks.getClose()  ) {
			// 음봉 이후 전봉 종가 이하로 하락 지속
			if( last_candle_sticks.getClose() <= last_prev_candle_sticks.getClose() ) {
				last_candle_sticks.setOpen(last_prev_candle_sticks.getClose());
				last_candle_sticks.setHigh(last_candle_sticks.getOpen());
				last_candle_sticks.setLow(last_candle_sticks.getClose());
				return true;
			}
		}

		float high =  last_prev_candle_sticks.getHigh();
		float low =  last_prev_candle_sticks.getLow();
	
		// The window is the previous line plus up to two earlier ones; the break on a negative
		// index handles short sets.
		for ( int i = last_index-2 ; i >=  last_index-3 ; i-- ) {
			if( i < 0 ) break;
			 CandleEntry csh = set.getEntryForIndex(i);
				if( high < csh.getHigh() ) high = csh.getHigh();
				if( low > csh.getLow() ) low = csh.getLow();
		}
		// A reversal must pass the extreme of those lines, and the new line opens at the previous
		// line's open.
		if( (last_prev_candle_sticks.getOpen() < last_prev_candle_sticks.getClose()) ) { //상승 시 직전 봉들의 저가보다 종가가 낮을 경우 음봉갱신
			 
			if( last_candle_sticks.getClose() < low ) {
				last_candle_sticks.setOpen(last_prev_candle_sticks.getOpen());
				last_candle_sticks.setHigh(last_prev_candle_sticks.getOpen());
				last_candle_sticks.setLow(last_candle_sticks.getClose());
				return true;
			}

		} else if( (last_prev_candle_sticks.getOpen() > last_prev_candle_sticks.getClose())  ) { //하락 시 직전 봉들의 고가보다 종가가 높을 경우 양봉갱신
			 
			if( last_candle_sticks.getClose() > high ){
				last_candle_sticks.setOpen(last_prev_candle_sticks.getOpen());
				last_candle_sticks.setHigh(last_candle_sticks.getClose());
				last_candle_sticks.setLow(last_candle_sticks.getOpen());
				return true;
			}
		}
		
		return false ;		
	}
	
	/**
	 * Updates the three-line-break series from a quote. The last entry first takes mBid as its
	 * close and stretches its high or low.
	 */
	public void onNewQuote3Line( CandleQuote quote  )
	{
		CandleEntry ceLast =null;
		 
		CandleData data = getData();
		if( data == null ) return;
		
		 if( data.getDataSets() == null ) return;
		 List<ICandleDataSet> sets = data.getDataSets();
		 if( sets == null || sets.size() == 0 ) return;
		 
		for (ICandleDataSet set : sets )  {
			
			 if( !set.isVisible() ) continue;
			 if( set.getData()  != quote ) continue;
			 
			int nLastIndex = set.getEntryCount() -1 ;
			ceLast = set.getEntryForIndex(nLastIndex);
			
			ceLast.setClose( quote.mBid );			
			if( ceLast.getHigh() < quote.mBid ) {
				ceLast.setHigh( quote.mBid );
			}else if( ceLast.getLow() > quote.mBid ) {
				ceLast.setLow( quote.mBid );
			}
			
			int cndleMin			= (ceLast.getDate().getHours())*60 + (ceLast.getDate().getMinutes());
			// Reads mTime as HHMMSS, so 93512 becomes 9*60+35 = 575 minutes.
			int curMin				= (int)( quote.mTime/10000L )*60 + (int)(quote.mTime/100L)%100;

			// Quotes fall in the same candle when both minute counts share a bucket. With an
			// interval of 5, minutes 575 and 570 give buckets 115 and 114, which differ.
			if (curMin/mInterval	== cndleMin/mInterval) {
				// In the same bucket each quote adds 1 to the volume, and only the renderer's
				// mLastRect is repainted.
				ceLast.setVolume(ceLast.getVolume()+1);
				setMarkValue( ceLast.getClose() );
				data.notifyDataChanged();

				updateIndicator();
				invalidate( getRenderer().mLastRect );
			} else {
				// In a new bucket a line is appended only when break3Line reshaped the last entry.
				// The new entry opens at that entry's close, and quote.getLast() sets its high,
				// low and close.
				if( break3Line(set) ) {
					CandleEntry ceNew = new CandleEntry(ceLast);
					ceNew.setVolume(1);
					
					Date dt = quote.mDate;
					// Rounds down to the start of the bucket: 577 with an interval of 5 gives 575,
					// which is 9:35. This changes the quote's own Date object.
					int nCurMinute = curMin/mInterval*mInterval;
					dt.setHours( nCurMinute/60);
					dt.setMinutes(nCurMinute%60);
					
					ceNew.setDate(dt);
					
					CandleEntry cnd = set.getEntryForIndex(set.getEntryCount() - 1);
					ceNew.setOpen(cnd.getClose());
					
					ceNew.setHigh(quote.getLast());
					ceNew.setLow(quote.getLast());
					ceNew.setClose(quote.getLast());
					ceNew.setX(nLastIndex+1);
					
					CandleEntry ceAdd = new CandleEntry(ceNew);
					set.addEntry(ceAdd);
					
					setData(data);
					setIndicatorData();
					setMarkValue( ceLast.getClose() );
					data.notifyDataChanged();
					// Keeps about six empty slots to the right of the newest entry.
					getXAxis().setAxisMaximum(set.getEntryCount()+6);

					YAxis rightAxis		= getAxisRight();
					// Widens the right axis by 1% on at most one side when the last price falls
					// outside it.
					if( rightAxis.getAxisMaximum() < quote.getLast())
					{
						rightAxis.setAxisMaximum(quote.getLast() * 1.01f);
					}
					else if( rightAxis.getAxisMinimum() > quote.getLast())
					{
						rightAxis.setAxisMinimum(quote.getLast() * 0.99f);
					}
					
				}else {
					invalidate(getRenderer().mLastRect);
				}
				
			}
			
			 // Only the first matching visible set is updated.
			 break;
		}
	}
	/// renko 기법 적용
	private boolean checkRenko(ICandleDataSet set, CandleEntry prev, CandleEntry cur, CandleQuote quote, float stevel)
	{
		int nLastIndex = set.getEntryCount() -1;

		// A flat previous brick counts as rising.
		if( prev.getOpen() <= prev.getClose() ){ ///양봉이면
			if( prev.getClose() + stevel < quote.getLast() ) {//양봉의 시작이 실시간보다 작은가
				float open = prev.getClose();
				set.removeEntry(nLastIndex);
				while ( open + stevel < quote.getLast() ) {
					set.addEntry(new CandleEntry(nLastIndex, open+stevel, open, open, open+stevel,1, quote.mDate));
					open += stevel;
					nLastIndex++;
				}
				set.addEntry(new CandleEntry(nLastIndex, quote.getLast(), open, open, quote.getLast(),1, quote.mDate));
				nLastIndex++;
			}else if( prev.getOpen() - stevel > quote.getLast() ) {//양봉의 시작이 실시간가 보다 큰가 음봉으로 전환
				float open = prev.getOpen();
				set.removeEntry(nLastIndex);
				while ( open - stevel > quote.getLast() ) {
					set.addEntry(new CandleEntry(nLastIndex, open, open-stevel, open, open-stevel,1, quote.mDate));
					open -= stevel;
					nLastIndex++;
				}
				set.addEntry(new CandleEntry(nLastIndex, open, quote.getLast(), open, quote.getLast(),1, quote.mDate));
				nLastIndex++;
				
			}
			 
		}else if( prev.getClose() < prev.getOpen() ) { /// 음봉이면
			
			if( prev.getClose() - stevel > quote.getLast() ) {//음봉의 시작이 실시간가 보다 크면 음봉으로 전환
				float open = prev.getClose();
				set.removeEntry(nLastIndex);
				while ( open - stevel > quote.getLast() ) {
					set.addEntry(new CandleEntry(nLastIndex, open-stevel, open, open, open-stevel,1, quote.mDate));
					open -= stevel;
					nLastIndex++;
				}
				 
				set.addEntry(new CandleEntry(nLastIndex, open, quote.getLast(), open, quote.getLast(),1, quote.mDate));
				nLastIndex++;
			} 
			else if( prev.getOpen() + stevel < quote.getLast() ) { //음봉의 선이 실시간 가보다 작으면
				float open = prev.getOpen();
				set.removeEntry(nLastIndex);
				while ( open + stevel < quote.getLast() ) {
					set.addEntry(new CandleEntry(nLastIndex, open + stevel, open, open,open + stevel,1, quote.mDate));
					open += stevel;
					nLastIndex++;
				}
				 
				set.addEntry(new CandleEntry(nLastIndex, quote.getLast(), open, open, quote.getLast(),1, quote.mDate));
				nLastIndex++;
			}
		}
		// 그외는 전봉과 같은 종가나 lenco 같이 전종가 높이와 현가와 같을 경우는 음양봉 무시
		// Laying bricks moves nLastIndex one past the last entry; otherwise it still names it.
		if(set.getEntryCount() == nLastIndex )
			return true;
		else
			return false;
	}
	/**
	 * Needs at least two entries. The brick step is parameter 1 (values of 0 or less become 1),
	 * scaled by price: over 1000 ×1, over 300 ×0.1, over 10 ×0.01, else ×0.0001. Parameter 5 at a
	 * price of 250 gives 0.05.
	 */
	private void onNewQuoteRenko( CandleQuote quote  )
	{
		CandleEntry ceCur =null;
		CandleEntry cePrev =null;
		CandleData data = getData();
		if( data == null ) return;

		if( data.getDataSets() == null ) return;
		List<ICandleDataSet> sets = data.getDataSets();
		if( sets == null || sets.size() == 0 ) return;

		for (ICandleDataSet set : sets )  {
			
			if( !set.isVisible() ) continue;
			if( set.getData()  != quote ) continue;
			
			int nLastIndex = set.getEntryCount() -1 ;
			if( nLastIndex < 1 ) break;
			 cePrev = set.getEntryForIndex(nLastIndex - 1);
			 ceCur = set.getEntryForIndex(nLastIndex);
			
			ceCur.setClose( quote.getLast());
			float nStevel	= mMainIndicator.mParameters[1];
			if( nStevel <= 0 ) nStevel = 1;
			float fStevel = 1.0f;
			if( ceCur.getClose() > 1000 )
				fStevel	= fStevel*nStevel;
			else if(ceCur.getClose() > 300)
				fStevel	= fStevel*nStevel * 0.1f;
			else if(ceCur.getClose() > 10)
				fStevel	= fStevel*nStevel * 0.01f;
			else 
				fStevel	= fStevel*nStevel * 0.0001f;
			if( ceCur.getHigh() < quote.getLast() ) {
				ceCur.setHigh( quote.getLast() );
			}else if( ceCur.getLow() > quote.getLast() ) {
				ceCur.setLow( quote.getLast() );
			}
			
			int cndleMin			= (ceCur.getDate().getHours())*60 + (ceCur.getDate().getMinutes());
			int curMin				= (int)( quote.mTime/10000L )*60 + (int)(quote.mTime/100L)%100;

			// With an interval of 1 every quote can lay bricks; otherwise only quotes inside the
			// current bucket can, and a new bucket just repaints.
			if( mInterval == 1 || curMin/mInterval	== cndleMin/mInterval) {
				if( checkRenko(set, cePrev, ceCur, quote, fStevel) ) {
					setIndicatorData();
					setMarkValue( ceCur.getClose() );
					data.notifyDataChanged();
					getXAxis().setAxisMaximum(set.getEntryCount()+6);
	
					YAxis rightAxis		= getAxisRight();
					if( rightAxis.getAxisMaximum() < quote.getLast())
					{
						rightAxis.setAxisMaximum(quote.getLast() * 1.01f);
					}
					else if( rightAxis.getAxisMinimum() > quote.getLast())
					{
						rightAxis.setAxisMinimum(quote.getLast() * 0.99f);
					}
				}
			}
			else
				invalidate(getRenderer().mLastRect);
			
			break;
		}
	}
	public void onNewQuote( CandleQuote quote  )
	{
		// Three-line break and renko take their own paths. Any other type updates ordinary time
		// candles below.
		switch( getChartType()) {
			case Indicator.S_TYPE_3LINE:
				onNewQuote3Line(quote);
			 	return;
			case Indicator.S_TYPE_RENKO:
				onNewQuoteRenko(quote);
				return;
		}
		// The default path: the last time candle is updated in place, or a new candle is appended
		// when the quote starts a new bucket.
		CandleEntry ceLast =null;
		CandleData data = getData();
		if( data == null ) return;

		if( data.getDataSets() == null ) return;
		List<ICandleDataSet> sets = data.getDataSets();
		if( sets == null || sets.size() == 0 ) return;
		for (ICandleDataSet set : sets )  {
			if( !set.isVisible() ) continue;
			if( set.getData()  != quote ) continue;

			int nLastIndex = set.getEntryCount() -1 ;
			ceLast = set.getEntryForIndex(nLastIndex);
			int cndleMin			= (ceLast.getDate().getHours())*60 + (ceLast.getDate().getMinutes());
			int curMin				= (int)( quote.mTime/10000L )*60 + (int)(quote.mTime/100L)%100;

			// The bid stretches the high or the low, becomes the close, and adds one tick to the
			// volume.
			if (curMin/mInterval == cndleMin/mInterval) {
				if( ceLast.getHigh() < quote.mBid ) {
					ceLast.setHigh( quote.mBid );
				}else if( ceLast.getLow() > quote.mBid ) {
					ceLast.setLow( quote.mBid );
				}
				ceLast.setClose( quote.mBid );
				ceLast.setVolume(ceLast.getVolume()+1);
				setMarkValue( ceLast.getClose() );
				data.notifyDataChanged();

				updateIndicator();
				invalidate( getRenderer().mLastRect );
			}else {
				// A new candle copies the last one and opens at its close, and the bid sets its
				// high, low and close. The mark value then uses the previous close, which equals
				// the new open.
				CandleEntry ceNew = new CandleEntry(ceLast);
				ceNew.setVolume(1);

				Date dt = quote.mDate;
				int nCurMinute = curMin/mInterval*mInterval;
				dt.setHours( nCurMinute/60);
				dt.setMinutes(nCurMinute%60);

				ceNew.setDate(dt);

				CandleEntry cnd = set.getEntryForIndex(set.getEntryCount() - 1);
				ceNew.setOpen(cnd.getClose());

				ceNew.setHigh(quote.mBid);
				ceNew.setLow(quote.mBid);
				ceNew.setClose(quote.mBid);
				ceNew.setX(nLastIndex+1);

				CandleEntry ceAdd = new CandleEntry(ceNew);
				set.addEntry(ceAdd);

				setData(data);
				setIndicatorData();
				setMarkValue( ceLast.getClose() );
				data.notifyDataChanged();

				XAxis xAxis = getXAxis();
				// Moving the axis minimum up one slot keeps the visible window scrolling with each
				// new candle.
				xAxis.setAxisMinimum(xAxis.getAxisMinimum()+1);
				xAxis.setAxisMaximum(set.getEntryCount()+6);
			}

			break;
		}
	}
	/**
	 * Used by Create3LineBreak. If the incoming close breaks the low or high of the last three
	 * lines against the last line's direction, this appends a line from the last open to that
	 * close. Otherwise the incoming volume is added to the last line. A flat last line is checked
	 * in both directions.
	 */
	private boolean break3Line(ArrayList<CandleEntry> arCanStick, CandleEntry in)
	{
		int last_index = arCanStick.size()-1;

		CandleEntry last_candle_sticks = arCanStick.get(last_index);
		float high =  last_candle_sticks.getHigh();
		float low =  last_candle_sticks.getLow();

		for ( int i = last_index-1 ; i >=  last_index-2 ; i-- ) {
			if( i < 0 ) break;
			CandleEntry csh =arCanStick.get(i);
			if( high < csh.getHigh() ) high = csh.getHigh();
			if( low > csh.getLow() ) low = csh.getLow();
		}
		if( (last_candle_sticks.getOpen() <= last_candle_sticks.getClose()) ) { //상승 시 직전 봉들의 저가보다 종가가 낮을 경우 음봉갱신
			 
			if( in.getClose() < low ) {
				arCanStick.add(new CandleEntry(last_index+1, last_candle_sticks.getOpen(), in.getClose(), last_candle_sticks.getOpen(), in.getClose(), in.getVolume(), in.getDate()));
				return true;
			}

		}
		if( (last_candle_sticks.getOpen() >= last_candle_sticks.getClose())  ) { //하락 시 직전 봉들의 고가보다 종가가 높을 경우 양봉갱신
			 
			if( in.getClose() > high ){
				arCanStick.add(new CandleEntry(last_index+1, in.getClose(), last_candle_sticks.getOpen(), last_candle_sticks.getOpen(), in.getClose(),in.getVolume(), in.getDate()));
				return true;
			}
		}
		last_candle_sticks.setVolume(last_candle_sticks.getVolume()+in.getVolume());

		return false ;
	}


	/**
	 * Builds three-line-break lines from ordinary candles. The first line spans only the candle
	 * body. After that, a close past the last line's close extends the trend (from 100–110, a
	 * close of 115 adds 110–115), and any other close goes to the reversal check.
	 */
	public ArrayList<CandleEntry> Create3LineBreak(CandleStickChart mChart, ArrayList<CandleEntry> arDay)
	{
		ArrayList<CandleEntry> arCandle = new ArrayList<CandleEntry>();
		int index = 0;
		CandleEntry new_ce = null;
		for(CandleEntry  e: arDay)
		{
			if( arCandle.size() == 0 )
			{
				new_ce = new CandleEntry(index++, e.getHigh(), e.getLow(), e.getOpen(), e.getClose(), e.getVolume(),e.getDate());

				if( e.getOpen() > e.getClose() ){
					new_ce.setHigh(e.getOpen());
					new_ce.setLow(e.getClose());
				}else {
					new_ce.setHigh(e.getClose());
					new_ce.setLow(e.getOpen());
				}

				arCandle.add(new_ce);
			}
			else {
				 // A flat line counts as rising, so the falling branch never sees it.
				 if( new_ce.getOpen() <= new_ce.getClose() ) {
					if( e.getClose() > new_ce.getClose() ) {
						new_ce = new CandleEntry(index++, e.getClose(), new_ce.getClose(),new_ce.getClose(), e.getClose(), e.getVolume(), e.getDate());
						arCandle.add(new_ce);
					}else {
						if( break3Line(arCandle, e) ){
							new_ce = arCandle.get(arCandle.size()-1);
							// Keeps index equal to the list size, because break3Line appended at
							// last_index+1.
							index++;
						}
					}
				}
				else if( new_ce.getOpen() >= new_ce.getClose() ) {
					if( e.getClose() < new_ce.getClose() ) {
						new_ce = new CandleEntry(index++, new_ce.getClose(), e.getClose(), new_ce.getClose(), e.getClose(), e.getVolume(), e.getDate());
						arCandle.add(new_ce);
					}
					else	 {
						if( break3Line(arCandle, e) ){
							new_ce = arCandle.get(arCandle.size()-1);
							index++;
						}
					}
				}
					
			}
		}		
	
		return arCandle ;
	}
	
	/**
	 * Returns null for empty input. A single brick step, derived from the last input close, is
	 * used for the whole list.
	 */
	public ArrayList< CandleEntry > CreateRenko(CandleStickChart mChart,ArrayList<CandleEntry> arDay)
	{
		if( arDay.size() == 0 ) return null;

		ArrayList<CandleEntry> arCandle = new ArrayList<CandleEntry>();

		float nStevel	= mChart.mMainIndicator.mParameters[1];
		if( nStevel <= 0 ) nStevel = 1;
		float fStevel = 1.0f;
		CandleEntry last = arDay.get(arDay.size()-1);
		if( last.getClose() > 1000 )
			fStevel	= fStevel*nStevel;
			else if(last.getClose() > 300)
			fStevel	= fStevel*nStevel * 0.1f;
			else if(last.getClose() > 10)
			fStevel	= fStevel*nStevel * 0.01f;
			else
			fStevel	= fStevel*nStevel * 0.0001f;

		int index = 0;
		CandleEntry ce = null;
		for(CandleEntry  e: arDay)
		{

			if( arCandle.size() == 0 )
			{
				// The first brick has zero height at the first close and counts as rising.
				ce = new CandleEntry(index++, e.getClose(), e.getClose(), e.getClose(), e.getClose(),e.getVolume(),e.getDate());
				arCandle.add(ce);
			}
			else
			{
				 if( ce.getOpen() <= ce.getClose() ) { //양봉이면
					if( ce.getClose() < e.getClose() ) //종가가 현재가 보다 작은 경우
					{
						float close = ce.getClose();
						while ( true ) {
							// Bricks are added only while the next step stays below the close.
							// Step 2 from 100 with a close of 104.5 adds 100–102 and 102–104.
							if( close + fStevel < e.getClose()) {
								ce = new CandleEntry(index++, close+fStevel, close, close, close+fStevel,e.getVolume(),e.getDate());
								arCandle.add(ce);
								close+=fStevel;
							}else {
								break;
							}
						}
					}
					else  if( ce.getOpen() - fStevel > e.getClose() )
					{
						float nOpen = ce.getOpen();
						while( true ) {							
							if( nOpen-fStevel > e.getClose() ) {
								ce = new CandleEntry(index++, nOpen, nOpen-fStevel, nOpen, nOpen-fStevel, e.getVolume(),e.getDate());
								arCandle.add(ce);
								nOpen-=fStevel;
							}
							else {
								break;
							}
						}
						
					}
					
				}
				else if( ce.getClose() < ce.getOpen() ) // 음봉
				{
					if( ce.getClose() > e.getClose() ) //종가가 현재가 보다 큰 경우
					{
						float close = ce.getClose();
						while ( true ) {
							if( close -fStevel > e.getClose()) {
								ce = new CandleEntry(index++, close, close-fStevel, close, close - fStevel,e.getVolume(), e.getDate());
								arCandle.add(ce);
								close-=fStevel;
							}else {
								break;
							}
						}
					}
					else  if( ce.getOpen() + fStevel < e.getClose() )
					{
						float nOpen = ce.getOpen();
						while( true ) {							
							if( nOpen+fStevel < e.getClose() ) {
								ce = new CandleEntry(index++, nOpen+fStevel, nOpen, nOpen, nOpen+fStevel, e.getVolume(),e.getDate());
								arCandle.add(ce);
								nOpen+=fStevel;
							}
							else {
								break;
							}
						}
						
					}
					
				}
			}
		}
		return arCandle ;
	}

}
