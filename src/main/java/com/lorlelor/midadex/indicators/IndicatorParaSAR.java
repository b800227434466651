/*
 * Computes a Parabolic SAR series from the first visible candle set, keeping one SARARRAY record
 * per bar. caculate walks all bars from a seeded bar 0, deriving each bar only from its own prices
 * and the previous record. updateData reruns the same rules for the newest bar alone. The sar
 * records, outArr in mArrayValue and the mark in mMarkValue are all created by caculate, so
 * resetData must run before updateData.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

public class IndicatorParaSAR extends Indicator {
	public IndicatorParaSAR(String Key) {
		super(Key);
		init();
	}

	/**
	 * Does not call init, so this constructor sets none of the default widths, colors or
	 * parameters; the min and max arrays are replaced with three zeros.
	 */
	public IndicatorParaSAR(Indicator ind) {
		super(ind);
		mMinValue = new float[3];
		mMaxValue = new float[3];
		mAbrev = "ParaSAR";
		mName = "Parabolic SAR";
		mType = 20;
		mChartType = 1;
	}
	public IndicatorParaSAR() {
		
		init();
	}
	/**
	 * The parameters are start acceleration 0.02, increment 0.02 and maximum 0.2, read from
	 * mParameters[0], [1] and [2] by both calculation methods.
	 */
	private void init(){
		mMinValue = new float[3];
		mMaxValue = new float[3];
		mlineWidth[0] = 2;
		mlineWidth[1] = 2;
		mLineType[0] = 3;
		mParameters[0] = 0.02f;
		mParameters[1] = 0.02f;
		mParameters[2] = 0.2f;
		mColors[0] = 0xFF4CAF50;
		mColors[1] = 0xFFE91E63;
		mColors[2] = 0xFFFF9800;
		mType = 20;
		mAbrev = "ParaSAR";
		mName = "Parabolic SAR";
		mChartType = 1;
		mAddon = true;
	}
	/**
	 * Per-bar state: a true bPrevDirect means the position is unchanged from the previous bar and
	 * false marks a reversal, while bAFIncrease marks a bar that set a new extreme in the current
	 * direction.
	 */
	public class SARARRAY {
		float open;
		float close;
		float high;
		float low;
		boolean bPosition;
		float fSwingHigh;
		float fSwingLow;
		float fSAR;
		float fSAROsci;
		float fHighestHigh;
		float fLowestLow;
		float fAF;
		boolean bPrevDirect;
		boolean bAFIncrease;
	};

	/**
	 * Has the same length as outArr; updateData reads sar[k - 1] and writes sar[k], so the bounds
	 * check on outArr also keeps sar indices in range.
	 */
	SARARRAY sar[];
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
	public void saveSettings(SharedPreferences sets) {
		// Assigns fixed defaults to fields; the passed preferences are neither read nor written.
		mlineWidth[0] = 2;
		mlineWidth[1] = 2;
		mlineWidth[2] = 2;
		mAddon = true;
		mPriceType = PRICE_TYPE_CLOSE;
		mType = 20;
		mRatio = 0.3f;

	}
	@Override
	public void updateData() {
		if (dataSet == null)
			return;

		int end = dataSet.getEntryCount();
		float optInAcceleration = mParameters[0];
		float optInIncrement = mParameters[1];
		float optInMaximum = mParameters[2];

		if (end < 2)
			return;
		// A newer entry beyond the length built by caculate is skipped until the next reset. Bar k
		// depends only on its own prices and sar[k - 1], so repeated calls on a changing last
		// candle overwrite that slot consistently.
		float[] outArr = mArrayValue.get(0);
		k = end - 1;
		if (k >= outArr.length)
			return;

		CandleEntry dt = dataSet.getEntryForIndex(k);
		sar[k].open = dt.getOpen();
		sar[k].close = dt.getClose();
		sar[k].high = dt.getHigh();
		sar[k].low = dt.getLow();

		// These are the same rules as the loop in caculate, applied to the newest bar only; keep
		// both copies in step.
		if (k == 1) {
			sar[k].bPosition = LONG;
		} else if (k == 2) {
			sar[k].bPosition = SHORT;
		} else {
			sar[k].bPosition = sar[k - 1].bPosition;

			if ((sar[k - 1].bPosition == SHORT && sar[k].high < sar[k - 1].fSAR) || (sar[k - 1].bPosition == YES && sar[k].low <= sar[k - 1].fSAR)) {
				sar[k].bPosition = SHORT;
			}
			if ((sar[k - 1].bPosition == SHORT && sar[k].high >= sar[k - 1].fSAR) || (sar[k - 1].bPosition == YES && sar[k].low > sar[k - 1].fSAR)) {
				sar[k].bPosition = LONG;
			}
		}
		
		if ((sar[k].bPosition == LONG && sar[k - 1].bPosition == LONG) || (sar[k].bPosition == SHORT && sar[k - 1].bPosition == SHORT)) {
			sar[k].bPrevDirect = LONG;
		} else
			sar[k].bPrevDirect = SHORT;
		
		if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == LONG) || (sar[k].bPosition == SHORT)) {
			sar[k].fSwingHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
		}

		if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == SHORT)) {
			sar[k].fSwingHigh = sar[k].high;
		}
		
		if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG) || (sar[k].bPosition == LONG)) {
			sar[k].fSwingLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
		}

		if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == SHORT)) {
			sar[k].fSwingLow = sar[k].low;
		}
		
		if ((sar[k].bPrevDirect == SHORT)) {
			sar[k].fHighestHigh = sar[k].high;
		} else
			sar[k].fHighestHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
		
		if ((sar[k].bPrevDirect == SHORT)) {
			sar[k].fLowestLow = sar[k].low;
		} else
			sar[k].fLowestLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
		
		if ((sar[k].bPosition == SHORT && sar[k].fLowestLow < sar[k - 1].fLowestLow)) {
			sar[k].bAFIncrease = LONG;
		} else
			sar[k].bAFIncrease = SHORT;
		
		if ((sar[k].bPosition == LONG && sar[k].fHighestHigh > sar[k - 1].fHighestHigh)) {
			sar[k].bAFIncrease = LONG;
		}

		if ((sar[k].bPrevDirect == SHORT)) {
			sar[k].bAFIncrease = SHORT;
		}

		if ((sar[k].bAFIncrease == SHORT && sar[k].bPrevDirect == SHORT)) {
			sar[k].fAF = optInAcceleration;
		} else
			sar[k].fAF = Math.min(sar[k - 1].fAF + optInIncrement, optInMaximum);

		if ((sar[k].bAFIncrease == SHORT && sar[k].bPrevDirect == LONG)) {
			sar[k].fAF = sar[k - 1].fAF;
		}	
		
		if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == SHORT)) {
			sar[k].fSAR = sar[k].fSwingHigh;
		}

		if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == SHORT)) {
			sar[k].fSAR = sar[k].fSwingLow;
		}

		if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG)) {
			sar[k].fSAR = sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow);
		}
		
		if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG) && sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow) < Math.min(sar[k].high, sar[k - 1].high)) {
			sar[k].fSAR = Math.max(sar[k].high, sar[k - 1].high);
		}
		
		if ((sar[k].bPosition == YES && sar[k].bPrevDirect == YES)) {
			sar[k].fSAR = sar[k - 1].fSAR + sar[k].fAF * (sar[k].fHighestHigh - sar[k - 1].fSAR);
		}
		
		if ((sar[k].bPosition == YES && sar[k].bPrevDirect == YES) && sar[k - 1].fSAR + sar[k].fAF * (sar[k].fHighestHigh - sar[k - 1].fSAR) > Math.max(sar[k].low, sar[k - 1].low)) {
			sar[k].fSAR = Math.min(sar[k].low, sar[k - 1].low);
		}
		
		outArr[k] = sar[k].fSAR;

		if (mMinValue[0] > outArr[k]) {
			mMinValue[0] = outArr[k];
		} else if (mMaxValue[0] < outArr[k]) {
			mMaxValue[0] = outArr[k];
		}
		
		mMarkValue.get(0).mMarkValue = outArr[k];
	}

	@Override
	public String getLabel(float value) {
		mLabel = String.format("%.4f  ", value);
		return mLabel;
	}

	@Override
	public String getTitle() {
		// With the defaults this gives "ParaSAR (0.02,0.02,0.20)  ".
		mLabel = String.format("%s (%.2f,%.2f,%.2f)  ", mAbrev, mParameters[0], mParameters[1], mParameters[2]);
		return mLabel;
	}

	/**
	 * YES has the same value as LONG and NO the same as SHORT, so the tests written with YES are
	 * tests for a long position.
	 */
	public final boolean LONG = true;
	public final boolean SHORT = false;
	public final boolean YES = true;
	public final boolean NO = false;
	boolean caculate(ICandleDataSet set) {
		int endIdx = dataSet.getEntryCount();
		float optInAcceleration = mParameters[0];
		float optInIncrement = mParameters[1];
		float optInMaximum = mParameters[2];

		float[] outArr = new float[endIdx];
		sar = new SARARRAY[endIdx];
		for (k = 0; k < sar.length; k++)
			sar[k] = new SARARRAY();
		int i = 0;
		CandleEntry dt = dataSet.getEntryForIndex(i);
		k = i;
		sar[k].open = dt.getOpen();
		sar[k].close = dt.getClose();
		sar[k].high = dt.getHigh();
		sar[k].low = dt.getLow();
		// Bar 0 seeds the chain: it is long, takes its swing range from its own high and low, puts
		// the SAR at its close and uses the starting acceleration.
		sar[k].bPosition = LONG;
		sar[k].fSwingHigh = sar[k].high;
		sar[k].fSwingLow = sar[k].low;
		sar[k].fSAR = sar[k].close;
		sar[k].fAF = optInAcceleration;
		outArr[i] = sar[k].fSAR;
		for (k = 1; k < endIdx; k++) {
			dt = dataSet.getEntryForIndex(k);
			sar[k].open = dt.getOpen();
			sar[k].close = dt.getClose();
			sar[k].high = dt.getHigh();
			sar[k].low = dt.getLow();
			// Bars 1 and 2 get fixed positions, long then short, regardless of price; from bar 3
			// on, the position follows the previous SAR.
			if (k == 1) {
				sar[k].bPosition = LONG;
			} else if (k == 2) {
				sar[k].bPosition = SHORT;
			} else {
				// Taken together, the two tests work like this: after a short bar the position
				// stays short while the high is below the previous SAR and turns long otherwise;
				// after a long bar it turns short once the low touches or falls below the previous
				// SAR.
				sar[k].bPosition = sar[k - 1].bPosition;

				if ((sar[k - 1].bPosition == SHORT && sar[k].high < sar[k - 1].fSAR) || (sar[k - 1].bPosition == YES && sar[k].low <= sar[k - 1].fSAR)) {
					sar[k].bPosition = SHORT;
				}
				if ((sar[k - 1].bPosition == SHORT && sar[k].high >= sar[k - 1].fSAR) || (sar[k - 1].bPosition == YES && sar[k].low > sar[k - 1].fSAR)) {
					sar[k].bPosition = LONG;
				}
			}
			if ((sar[k].bPosition == LONG && sar[k - 1].bPosition == LONG) || (sar[k].bPosition == SHORT && sar[k - 1].bPosition == SHORT)) {
				sar[k].bPrevDirect = LONG;
			} else
				sar[k].bPrevDirect = SHORT;
			// A reversal to long restarts the swing high at this bar's high, and a reversal to
			// short restarts the swing low at this bar's low; otherwise each keeps the running max
			// or min with the previous record.
			if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == LONG) || (sar[k].bPosition == SHORT)) {
				sar[k].fSwingHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
			}

			if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == SHORT)) {
				sar[k].fSwingHigh = sar[k].high;
			}
			if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG) || (sar[k].bPosition == LONG)) {
				sar[k].fSwingLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
			}

			if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == SHORT)) {
				sar[k].fSwingLow = sar[k].low;
			}
			// The extremes restart at this bar on a reversal and otherwise extend the previous
			// swing high or low.
			if ((sar[k].bPrevDirect == SHORT)) {
				sar[k].fHighestHigh = sar[k].high;
			} else
				sar[k].fHighestHigh = Math.max(sar[k].high, sar[k - 1].fSwingHigh);
			if ((sar[k].bPrevDirect == SHORT)) {
				sar[k].fLowestLow = sar[k].low;
			} else
				sar[k].fLowestLow = Math.min(sar[k].low, sar[k - 1].fSwingLow);
			if ((sar[k].bPosition == SHORT && sar[k].fLowestLow < sar[k - 1].fLowestLow)) {
				sar[k].bAFIncrease = LONG;
			} else
				sar[k].bAFIncrease = SHORT;
			if ((sar[k].bPosition == LONG && sar[k].fHighestHigh > sar[k - 1].fHighestHigh)) {
				sar[k].bAFIncrease = LONG;
			}

			if ((sar[k].bPrevDirect == SHORT)) {
				sar[k].bAFIncrease = SHORT;
			}
			// A reversal resets the factor to the start value, a new extreme adds the increment up
			// to the maximum, and any other bar carries the factor over. For example, 0.18 + 0.02
			// gives 0.2, and a further new extreme stays at 0.2.
			if ((sar[k].bAFIncrease == SHORT && sar[k].bPrevDirect == SHORT)) {
				sar[k].fAF = optInAcceleration;
			} else
				sar[k].fAF = Math.min(sar[k - 1].fAF + optInIncrement, optInMaximum);

			if ((sar[k].bAFIncrease == SHORT && sar[k].bPrevDirect == LONG)) {
				sar[k].fAF = sar[k - 1].fAF;
			}
			// On a reversal the SAR jumps to the opposite swing level: the swing high when turning
			// short, the swing low when turning long.
			if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == SHORT)) {
				sar[k].fSAR = sar[k].fSwingHigh;
			}
			if ((sar[k].bPosition == LONG && sar[k].bPrevDirect == SHORT)) {
				sar[k].fSAR = sar[k].fSwingLow;
			}

			// While short continues, the SAR moves down toward the lowest low by the factor; if
			// that lands below the lower of this high and the previous high, the SAR becomes the
			// higher of the two. Example: prior SAR 50, lowest low 40 and factor 0.1 give 49, and
			// with highs 49.5 and 49.8 the SAR becomes 49.8.
			if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG)) {
				sar[k].fSAR = sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow);
			}
			if ((sar[k].bPosition == SHORT && sar[k].bPrevDirect == LONG) && sar[k - 1].fSAR - sar[k].fAF * (sar[k - 1].fSAR - sar[k].fLowestLow) < Math.min(sar[k].high, sar[k - 1].high)) {
				sar[k].fSAR = Math.max(sar[k].high, sar[k - 1].high);
			}
			// Continuing long mirrors this: prior SAR 100, highest high 110 and factor 0.02 give
			// 100.2, which exceeds the higher of lows 100.1 and 100.0, so the SAR becomes 100.0.
			if ((sar[k].bPosition == YES && sar[k].bPrevDirect == YES)) {
				sar[k].fSAR = sar[k - 1].fSAR + sar[k].fAF * (sar[k].fHighestHigh - sar[k - 1].fSAR);
			}
			if ((sar[k].bPosition == YES && sar[k].bPrevDirect == YES) && sar[k - 1].fSAR + sar[k].fAF * (sar[k].fHighestHigh - sar[k - 1].fSAR) > Math.max(sar[k].low, sar[k - 1].low)) {
				sar[k].fSAR = Math.min(sar[k].low, sar[k - 1].low);
			}
			outArr[k] = sar[k].fSAR;
			if (mMinValue[0] > outArr[k]) {
				mMinValue[0] = outArr[k];
			}
			if (mMaxValue[0] < outArr[k]) {
				mMaxValue[0] = outArr[k];
			}
		}
	
		// Replaces the series and mark, so index 0 of each list is what updateData later
		// overwrites.
		mArrayValue.clear();
		mArrayValue.add(outArr);
		mMarkValue.clear();
		MarkLabel mark = new MarkLabel();
		mark.mMarkValue = outArr[endIdx - 1];
		mark.mColor = mColors[0];
		mMarkValue.add(mark);

		return true;
	}

}
