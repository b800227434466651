/*
 * Computes a rate of change series: each value is the percent change of the selected price from
 * the bar period entries earlier, where period is mParameters[0] cast to int. resetData picks the
 * first visible set, and caculate fills the whole array and a mark label. updateData then
 * refreshes only the newest slot and relies on that array and label.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorROC extends Indicator {
	public IndicatorROC(String Key) {
		super(Key);
		mlineWidth[0] = 2;
		mLineType[0] = 0;
		mAbrev = "ROC";
		mName = "Rate Of Change";
		mType = 10;
		mChartType = 1;
		mParameters[3] = 0;
		// The default period is 10 bars.
		mParameters[0] = 10;
	}

	public IndicatorROC(Indicator ind) {
		super(ind);
		mParameters[0] = 10;
		mLineType[0] = 0;
		mAbrev = "ROC";
		mType = 10;
		mChartType = 1;
	}
	public IndicatorROC() {
		
	}

	@Override
	public void resetData(CandleData data) {
		for (ICandleDataSet set : data.getDataSets()) {
			if (set.isVisible()) {
				dataSet = set;
				caculate(set);
				break;
			}
		}
		
	}

	@Override
	public void updateLayout(SharedPreferences prefs) {

	}

	@Override
	public void saveSettings(SharedPreferences sets) {
		mlineWidth[0] = 2;
		mlineWidth[1] = 2;
		mlineWidth[2] = 2;
		mPriceType = PRICE_TYPE_CLOSE;
		mType = 10;
		mRatio = 0.3f;

	}
	@Override
	public void readIndicators(SharedPreferences sets, String key) {


	}
	@Override
	public String getLabel(float value) {
		mLabel = String.format("%.4f ", value);
		return mLabel;
	}

	@Override
	public String getTitle() {
		mLabel = String.format("%s  ", mAbrev);
		return mLabel;
	}

	@Override
	public void updateData() {
		if (dataSet == null)
			return;
		int period = (int) mParameters[0];
		int end = dataSet.getEntryCount();
		float[] outArr = mArrayValue.get(0);
		CandleEntry dt = dataSet.getEntryForIndex(end - 1);
		// Until there are period earlier bars, bar 0 is used as the base instead.
		CandleEntry dt1 = (end - 1) >= period ? dataSet.getEntryForIndex(end - 1 - period) : dataSet.getEntryForIndex(0);

		int currentIndex = end - 1;
		// Entries added after the last caculate fall outside outArr and are skipped until the next
		// reset.
		if (currentIndex >= outArr.length)
			return;

		float v2 = getPriceValue(dt,mPriceType);
		float v1 = getPriceValue(dt1,mPriceType);
		// Example: a price of 110 now against 100 ten bars back gives 100 × 10 / 100 = 10; a base
		// price of 0 makes the float division infinite or NaN.
		outArr[currentIndex] = 100 * (v2 - v1) / v1;
		if (mMinValue[0] > outArr[currentIndex]) {
			mMinValue[0] = outArr[currentIndex];
		} else if (mMaxValue[0] < outArr[currentIndex]) {
			mMaxValue[0] = outArr[currentIndex];
		}
		mMarkValue.get(0).mMarkValue = outArr[currentIndex];
	}

	boolean caculate(ICandleDataSet set) {
		int period = (int) mParameters[0];
		int endIdx = dataSet.getEntryCount();
		float[] outArr = new float[endIdx];
		// Bar 0 is compared with itself, so its value is 0 for a nonzero price; unlike updateData,
		// this pass does not set mMinValue or mMaxValue.
		for (int i = 0; i < endIdx; i++) {
			CandleEntry dt = dataSet.getEntryForIndex(i);
			CandleEntry dt1 = i >= period ? dataSet.getEntryForIndex(i - period) : dataSet.getEntryForIndex(0);
			float v2 = getPriceValue(dt,mPriceType);
			float v1 = getPriceValue(dt1,mPriceType);
			outArr[i] = 100 * (v2 - v1) / v1;
		}
		mMarkValue.clear();
		mArrayValue.clear();
		mArrayValue.add(outArr);
		MarkLabel mark = new MarkLabel();
		mark.mMarkValue = outArr[endIdx - 1];
		mark.mColor = mColors[0];
		mMarkValue.add(mark);
		return true;
	}

}
