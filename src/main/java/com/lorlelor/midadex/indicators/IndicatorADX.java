/*
 * Computes the +DI and -DI directional lines and the ADX average of their spread, one value per
 * candle of the first visible data set. resetData has caculateADX rebuild three full arrays, their
 * min/max ranges and three mark labels, and keep the smoothed state at the second-to-last bar.
 * updateData then recomputes only the newest bar from that saved state, so it must follow a
 * successful caculateADX on the same set. updateLayout and saveSettings move the lengths and
 * colours to and from SharedPreferences.
 */
package com.lorlelor.midadex.indicators;

import android.content.SharedPreferences;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

/**
 * Index 0 is +DI, 1 is -DI and 2 is ADX in mArrayValue, mMarkValue, mMinValue, mMaxValue and
 * mColors.
 */
public class IndicatorADX extends Indicator { // Average Directional Movement Index

    public IndicatorADX() {
        init();
    }

    public IndicatorADX(String abrev) {
        super(abrev);
        init();
    }

    /**
     * Skips init, so widths, colours and parameters are whatever super(indicator) leaves; only the
     * abbreviation and type fields are forced here.
     */
    public IndicatorADX(Indicator indicator) {

        super(indicator);
        mMinValue = new float[3];
        mMaxValue = new float[3];
        mAbrev = "DMI";
        mType = 4;
        mChartType = 1;
    }

    /**
     * Both lengths default to 14: mParameters[0] smooths DM and true range, mParameters[1]
     * averages DX into ADX.
     */
    private void init() {

        mMinValue = new float[3];
        mMaxValue = new float[3];
        mlineWidth[0] = 2;
        mlineWidth[1] = 2;
        mColors[0] = 0xFF4CAF50;
        mColors[1] = 0xFFE91E63;
        mColors[2] = 0xFF0000FF;

        mLineType[0] = 0;
        mLineType[1] = 0;
        mLineType[2] = 0;

        mParameters[0] = 14;
        mParameters[1] = 14;

        mAbrev = "DMI";
        mName = "Directional Movement Index";
        mChartType = 1;
        mType = 4;

    }

    /**
     * Only the first visible set is used; with none visible, dataSet and the arrays keep their
     * earlier contents. dataSet is assigned first because caculateADX reads the field, not its
     * argument.
     */
    @Override
    public void resetData(CandleData datas) {

        for(ICandleDataSet set : datas.getDataSets()) {
            if (set.isVisible()) {
                dataSet = set;
                caculateADX(set);
                break;
            }
        }
    }

    @Override
    public void readIndicators(SharedPreferences sharedPref, String id) {
    }

    /**
     * Writes four parameter slots and three colours; saveSettings reads back only the first two
     * parameters and the colours, and apply() commits in the background.
     */
    @Override
    public void updateLayout(SharedPreferences sharedPref) {
        // Settings
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("edit_txt_pref_1", Integer.toString((int)mParameters[0]));
        editor.putString("edit_txt_pref_2", Integer.toString((int)mParameters[1]));
        editor.putString("edit_txt_pref_3", Integer.toString((int)mParameters[2]));
        editor.putString("list_type_1", Integer.toString((int)mParameters[3]));

        editor.putInt("ind_color_" + 1, mColors[0]);
        editor.putInt("ind_color_" + 2, mColors[1]);
        editor.putInt("ind_color_" + 3, mColors[2]);
        editor.apply();

    }

    @Override
    public void saveSettings(SharedPreferences sharedPref) {
        // Reads back what updateLayout writes; the current values stand where nothing was written.
        mParameters[0] = Float.parseFloat(sharedPref.getString("edit_txt_pref_1", Integer.toString((int)mParameters[0])));
        mParameters[1] = Float.parseFloat(sharedPref.getString("edit_txt_pref_2", Integer.toString((int)mParameters[1])));
        mColors[0] = sharedPref.getInt("ind_color_" + 1, mColors[0]);
        mColors[1] = sharedPref.getInt("ind_color_" + 2, mColors[1]);
        mColors[2] = sharedPref.getInt("ind_color_" + 3, mColors[2]);
        // These display fields are reset to fixed values on every save, whatever the preferences
        // hold.
        mAddon = false;
        mPriceType = PRICE_TYPE_CLOSE;
        mType = 4;
        mChartType = 1;
        mRatio = 0.3f;
    }

    @Override
    public void updateData() {
        if (dataSet == null)
            return;

        int itemCount = dataSet.getEntryCount();
        float len = mParameters[0];
        int lenADX = (int) mParameters[1];
        // the smoothing length of caculateADX, where a non-positive len falls back to lenADX
        int period = len > 0 ? (int) len : lenADX;

        // Needs at least period bars, and at least lenADX bars.
        if (itemCount < period || lenADX > itemCount)
            return;

        // e is the newest bar and e1 the one before it; this pair gives the single step being
        // redone.
        CandleEntry e = dataSet.getEntryForIndex(itemCount - 1);
        CandleEntry e1 = dataSet.getEntryForIndex(itemCount - 2);

        float high1 = e.getHigh();
        float low1 = e.getLow();
        float high2 = e1.getHigh();
        float low2 = e1.getLow();
        float close2 = e1.getClose();
        float DM1 = 0;
        float _DM1 = 0;

        // Up move counts when high and low both rise, down move when both fall; on an outside bar
        // the larger move is kept and a tie zeros both. Example: previous 10/8, current 12/7 gives
        // DM1 = 2, _DM1 = 0.
        if (high1 > high2) {
            if (low1 > low2) {
                DM1 = high1 - high2;
            } else if (low1 < low2) {
                DM1 = high1 - high2;
                _DM1 = low2 - low1;
                if (DM1 > _DM1) {
                    _DM1 = 0;
                } else if (_DM1 > DM1) {
                    DM1 = 0;
                } else {
                    DM1 = 0;
                    _DM1 = 0;
                }
            }
        } else if (high1 < high2) {
            if (low1 < low2) {
                _DM1 = low2 - low1;
            }
        } else {
            DM1 = 0;
            _DM1 = 0;
        }

        // Previous close 9 with high 11 and low 7 gives max(4, 2, 2) = 4.
        float TR =  Math.max(Math.max(Math.abs(high1 - low1), Math.abs(high1 - close2)), Math.abs(close2 - low1));

        // Each smoothed value is old - old/period + new raw value; e.g. 28 with period 14 and raw
        // 3 gives 28 - 2 + 3 = 29.
        float _DMIp = DMIp_i_1;
        float _DMIn = DMIn_i_1;
        float DMIp =  (_DMIp - _DMIp/period + DM1);
        float DMIn =  (_DMIn - _DMIn/period + _DM1);

        float _TR1 = TR;
        float _TR = TR_i_1 - TR_i_1 /period + _TR1;

        float DIp1 = DMIp /_TR * 100;
        float DIn1 = DMIn /_TR * 100;

        // DX is |DI+ - DI-| / (DI+ + DI-) * 100, set to 0 when both DIs are 0.
        float DX = DIp1 + DIn1;
        float DX1;
        if (DX == 0)
            DX1 = 0;
        else
            DX1 = ( DIp1 - DIn1) / (DIp1 + DIn1) * 100;

        if (DX1 < 0)
            DX1 = -DX1;

        // With lenADX 14, previous ADX 20 and DX 34: (20 * 13 + 34) / 14 = 21.
        float _ADX = (ADX_i_1 * (lenADX -1 )+ DX1) / lenADX;

        int BarID = itemCount - 1;
        k = BarID;

        // Returns without writing once the bar count has outgrown the arrays from the last
        // caculateADX, so a newly added bar needs resetData first.
        if (BarID >= mArrayValue.get(0).length)
            return;
        if (mArrayValue.get(0).length < BarID)
            return;

        mArrayValue.get(0)[BarID] = DIp1;
        mArrayValue.get(1)[BarID] = DIn1;
        mArrayValue.get(2)[BarID] = _ADX;

        // Ranges only widen to take the new values; they are not rescanned over all bars.
        if (mMinValue[0] > DIp1)
            mMinValue[0] = DIp1;
        else if (mMaxValue[0] < DIp1)
            mMaxValue[0] = DIp1;
        mArrayValue.get(1)[BarID] = DIn1;
        if (mMinValue[1] > DIn1)
            mMinValue[1] = DIn1;
        else if (mMaxValue[1] < DIn1)
            mMaxValue[1] = DIn1;
        mArrayValue.get(2)[BarID] = _ADX;
        if (mMinValue[2] > _ADX)
            mMinValue[2] = _ADX;
        else if (mMaxValue[2] < _ADX)
            mMaxValue[2] = _ADX;


        mMarkValue.get(0).mMarkValue = DIp1;
        mMarkValue.get(1).mMarkValue = DIn1;
        mMarkValue.get(2).mMarkValue = _ADX;

    }

    @Override
    public String getLabel(float value) {
        mLabel = String.format("%.2f  ", value);
        return mLabel;
    }

    @Override
    public String getTitle() {
        mLabel = String.format("%s (%.0f,%.0f)  ", mAbrev, mParameters[0], mParameters[1]);
        return mLabel;
    }

    /**
     * caculateADX's values at the second-to-last bar; updateData uses the smoothed DM, true range
     * and ADX ones as its previous step.
     */
    private float DMIp_i_1 = 0;
    private float DMIn_i_1 = 0;
    private float DIp_i_1 = 0;
    private float DIn_i_1 = 0;
    private float TR_i_1 = 0;
    private float ADX_i_1 = 0;

    /**
     * Returns false, leaving earlier arrays and labels untouched, when either length exceeds the
     * bar count.
     */
    boolean caculateADX(ICandleDataSet set) {

        int itemCount = dataSet.getEntryCount();
        int len = (int) mParameters[0];
        int lenADX = (int) mParameters[1];

        if (len <= 0) {
            len = lenADX;
        }
        if (len > itemCount || lenADX > itemCount) {
            return false;
        }

        mMarkValue.clear();
        // caculate
        float[] DMp = new float[itemCount - 1];
        float[] DMn = new float[itemCount - 1];
        float[] TR = new float[itemCount - 1];
        for (int i = 0; i < itemCount - 1; ++i) {
            CandleEntry e = dataSet.getEntryForIndex(i + 1);
            CandleEntry e1 = dataSet.getEntryForIndex(i);
            float high1 = e.getHigh();
            float low1 = e.getLow();
            float high2 = e1.getHigh();
            float low2 = e1.getLow();
            float close2 = e1.getClose();
            DMp[i] = 0;
            DMn[i] = 0;
            // Same rules as updateData; previous 10/8 and current 11/7 move 1 each way, so both
            // stay 0.
            if (high1 > high2) {
                if (low1 > low2) {
                    DMp[i] = high1 - high2;
                } else if (low1 < low2) {
                    float high_high2 = high1 - high2;
                    float low2_low1 = low2 - low1;
                    if (high_high2 > low2_low1) {
                        DMp[i] = high1 - high2;
                    } else if (low2_low1 > high_high2 ){
                        DMn[i] = low2 - low1;
                    } else {
                        DMp[i] = 0.f;
                        DMn[i] = 0.f;
                    }
                }
            } else if (high1 < high2) {
                if (low1 < low2)
                    DMn[i] = low2 - low1;
            } else {
                DMp[i] = 0.f;
                DMn[i] = 0.f;
            }
            TR[i] = Math.max(Math.max(Math.abs(high1 - low1), Math.abs(high1 - close2)), Math.abs(close2 - low1));
        }

        for (int i = 0; i < 3; ++i) {
            mMinValue[i] = Float.MAX_VALUE;
            mMaxValue[i] = Float.MIN_VALUE;
        }
        float[] _DMp = new float[itemCount - 1];
        float[] _DMn = new float[itemCount - 1];
        float[] _TR = new float[itemCount - 1];
        float[] DIp = new float[itemCount - 1];
        float[] DIn = new float[itemCount - 1];
        float[] DX = new float[itemCount - 1];
        float[] ADX = new float[itemCount - 1];
		for (int i = 0; i < itemCount - 1; ++i) {
            // Step 0 seeds the sums and ADX with raw values; later steps drop 1/len of the running
            // sum and add the new raw value.
            if (i == 0) {
                _DMp[0] = DMp[0];
                _DMn[0] = DMn[0];
                _TR[0]  = TR[0];
            } else {
                _DMp[i] = (_DMp[i-1] - _DMp[i-1] / len + DMp[i]);
                _DMn[i] = (_DMn[i-1] - _DMn[i-1] / len + DMn[i]);
                _TR[i] = (_TR[i-1] - _TR[i-1] / len + TR[i]);
            }
            DIp[i] = _DMp[i] / _TR[i] * 100;
            DIn[i] = _DMn[i] / _TR[i] * 100;
            if (DIp[i] + DIn[i] == 0) {
                DX[i] = 0;
            } else
                DX[i] = ( DIp[i] - DIn[i]) / (DIp[i] + DIn[i]) * 100;
            if (DX[i] < 0)
                DX[i] = -DX[i];
            if (i == 0) {
                ADX[i] = DX[i];
            } else {
                ADX[i] = (ADX[i-1] * (lenADX -1 )+ DX[i]) / lenADX;
            }
        }

        // Saves the state before the last bar, so updateData can redo the last bar without
        // recomputing everything.
        int prev = Math.max(itemCount - 3, 0);
        // With 100 bars prev = 97, the step from bar 97 to 98, and updateData later redoes bar 99;
        // fewer than three bars use step 0.
        DMIp_i_1 = _DMp[prev];
        DMIn_i_1 = _DMn[prev];
        DIp_i_1 = DIp[prev];
        DIn_i_1 = DIn[prev];
        TR_i_1 = _TR[prev];
        ADX_i_1 = ADX[prev];

        // Bar i takes step i-1, so each value sits on the bar that ends its step; bar 0 stays 0
        // and is left out of the ranges.
        float[] DIp1 = new float[itemCount];
        float[] DIn1 = new float[itemCount];
        float[] ADX1 = new float[itemCount];
        DIp1[0] = 0;
        DIn1[0] = 0;
        ADX1[0] = 0;
        for (int i = 1; i < itemCount; ++i) {
            DIp1[i] = DIp[i - 1];
            if (mMinValue[0] > DIp1[i])
                mMinValue[0] = DIp1[i];
            if (mMaxValue[0] < DIp1[i])
                mMaxValue[0] = DIp1[i];
            DIn1[i] = DIn[i - 1];
            if (mMinValue[1] > DIn1[i])
                mMinValue[1] = DIn1[i];
            if (mMaxValue[1] < DIn1[i])
                mMaxValue[1] = DIn1[i];
            ADX1[i] = ADX[i - 1];
            if (mMinValue[2] > ADX1[i])
                mMinValue[2] = ADX1[i];
            if (mMaxValue[2] < ADX1[i])
                mMaxValue[2] = ADX1[i];
        }

        MarkLabel marklbl = new MarkLabel();
        marklbl.mMarkValue = DIp1[itemCount-1];
        marklbl.mColor = mColors[0];
        mMarkValue.add(marklbl);
        MarkLabel marklbl1 = new MarkLabel();
        marklbl1.mMarkValue = DIn1[itemCount-1];
        marklbl1.mColor = mColors[1];
        mMarkValue.add(marklbl1);
        MarkLabel marklbl2 = new MarkLabel();
        marklbl2.mMarkValue = ADX1[itemCount-1];
        marklbl2.mColor = mColors[2];
        mMarkValue.add(marklbl2);

        // The arrays are replaced, so updateData writes into these new ones.
        mArrayValue.clear();
        mArrayValue.add(DIp1);
        mArrayValue.add(DIn1);
        mArrayValue.add(ADX1);

        return true;
    }

}
