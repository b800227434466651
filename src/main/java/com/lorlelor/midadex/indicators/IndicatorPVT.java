/*
 * Builds a price volume trend series from the first visible candle set. resetData selects the set,
 * and caculate fills one array with a running sum of each bar's fractional price change times its
 * volume, plus the min, the max and a mark label for the last value. updateData later refreshes
 * only the newest slot from the slot before it, so it relies on caculate having filled mArrayValue
 * and mMarkValue first.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorPVT extends Indicator {
	public IndicatorPVT(String Key) {
		super(Key);
		mlineWidth[0] = 2;
		mLineType[0] = 0;
		mAbrev = "PVT";
		mName = "Price Volume Trend";
		mType = 7;
		mChartType = 1;
		mParameters[3] = 0;
	}

	public IndicatorPVT(Indicator ind) {
		super(ind);
		mLineType[0] = 0;
		mAbrev = "PVT";
		mType = 7;
		mChartType = 1;
	}
	
	public IndicatorPVT() {
		
	}

	@Override
	public void resetData(CandleData data) {
		// Only the first visible set is used; if none is visible, dataSet and the stored series
		// are left as they were.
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
		// Assigns fixed defaults to fields; the passed preferences are neither read nor written.
		mlineWidth[0] = 2;
		mlineWidth[1] = 2;
		mlineWidth[2] = 2;
		mPriceType = PRICE_TYPE_CLOSE;
		mType = 7;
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
		// An empty mArrayValue is what caculate leaves for fewer than two entries, so there is
		// then no running sum to extend.
		if (dataSet == null || mArrayValue.isEmpty())
			return;
		int end = dataSet.getEntryCount();
		float[] dataPrice = new float[2];
		float[] dataVolume = new float[2];
		float[] outArr = mArrayValue.get(0);
		// The two-slot buffers are read as the previous bar at index 0 and the latest bar at index
		// 1; volume is requested with type 6.
		GetDataArray(dataSet, dataPrice, mPriceType, end);
		GetDataArray(dataSet, dataVolume, 6, end);
		k = end - 1;
		// Entries added after the last caculate fall outside outArr and are skipped until the next
		// reset.
		if (k >= outArr.length)
			return;
		
		outArr[k] = (dataPrice[1] - dataPrice[0]) / dataPrice[0] * dataVolume[1] + outArr[end - 2];
		if (mMinValue[0] > outArr[k]) {
			mMinValue[0] = outArr[k];
		} else if (mMaxValue[0] < outArr[k]) {
			mMaxValue[0] = outArr[k];
		}
		mMarkValue.get(0).mMarkValue = outArr[k];
	}

	boolean caculate(ICandleDataSet set) {

		// The entry count comes from the dataSet field set by resetData, not from the set
		// argument.
		int endIdx = dataSet.getEntryCount();
		if (endIdx < 2) {
			mArrayValue.clear();
			return false;
		}
		float[] dataPrice = new float[endIdx];
		float[] dataVolume = new float[endIdx];
		GetDataArray(dataSet, dataPrice, mPriceType, endIdx);
		GetDataArray(dataSet, dataVolume, 6, endIdx);
		// Index 0 is fixed at 0 and index 1 is written directly, so at least two entries are
		// needed, as checked above. Example: a price move from 10 to 11 with volume 500 adds
		// 0.1 × 500 = 50.
		float[] outArr = new float[endIdx];
		outArr[0] = 0;
		outArr[1] = (dataPrice[0] == 0) ? 0 : (dataPrice[1] - dataPrice[0]) / dataPrice[0] * dataVolume[1];
		// running sum; a zero price restarts it at 0
		for (int i = 1; i < endIdx - 1; i++) {
			outArr[i + 1] = (dataPrice[i] == 0) ? 0 : outArr[i] + (dataPrice[i + 1] - dataPrice[i]) / dataPrice[i] * dataVolume[i + 1];
		}
		
		mMinValue[0] = Float.MAX_VALUE;
		mMaxValue[0] = -Float.MAX_VALUE;
		for (float value : outArr) {
			mMinValue[0] = Math.min(mMinValue[0], value);
			mMaxValue[0] = Math.max(mMaxValue[0], value);
		}
		// Replaces the previous series and mark, so index 0 of each list is what updateData later
		// reads and overwrites.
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
