package com.github.mikephil.charting.data.filter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.MarkLabel;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.midadex.www.drawchart.PaintView;

import java.util.ArrayList;

public class Indicator {
    public static final char PRICE_TYPE_OPEN = 0;
    public static final char PRICE_TYPE_HIGH = 1;
    public static final char PRICE_TYPE_LOW = 2;
    public static final char PRICE_TYPE_CLOSE = 3;
    public static final char PRICE_TYPE_MIDDLE = 4;
    public static final char PRICE_TYPE_MEAN = 5;
    public static final char PRICE_TYPE_VOLUME = 6;
    public static final char SI_TYPE_LINE = 0;
    public static final char SI_TYPE_AREA = 1;
    public static final char SI_TYPE_HISTOGRAM = 2;
    public static final char SI_TYPE_DIAMOND = 3;
    public static final char S_TYPE_3LINE = 4;
    public static final char S_TYPE_AREA = 2;
    public static final char S_TYPE_BAR = 3;
    public static final char S_TYPE_CANDLE = 0;
    public static final char S_TYPE_LINE = 1;
    public static final char S_TYPE_RENKO = 5;
    public boolean mAddon;
    public String mAbrev;
    public ArrayList<Indicator> mArrayAddonIndicator;
    public ArrayList<float[]> mArrayValue = new ArrayList<>();
    public int mBackgroundColor = Color.argb(68, 153, 204, 187);
    public boolean mChannel = false;
    public int mChartID;
    public int mChartType = 0;
    public int[] mColors = new int[3];
    public RectF mContentRect;
    public int mDownColor;
    public int mGridColor;
    public int mIndex;
    public String mKey;
    public char[] mLineType = new char[3];
    public float[] mLineBuffer;
    public float[] mLineBuffer1;
    public boolean mLineTypeChanged = false;
    public String mLabel = new String();
    public int mlineWidth[] = new int[3];
    public float mLowerBand;
    public int mLowerBandLineWidth = 2;
    public ArrayList<MarkLabel> mMarkValue = new ArrayList<>();
    public float[] mMaxValue = new float[1];
    public float[] mMinValue = new float[1];
    public String mName;
    public float[] mParameters = new float[4];
    public int mPriceType = PRICE_TYPE_CLOSE;
    public float mRatio;
    public RectF mRectSeparator;
    public boolean mSeparatorActive = false;
    public boolean mShow;
    public float mStartMaxAxis;
    public float mStartMinAxis;
    public int mType = 0;
    public float mUpperBand;
    public int mUpperBandLineWidth = 2;
    public int mUpColor;
    public ICandleDataSet dataSet;
    public int mTitleY = 0;
    protected int currentIndex = 0;
    protected int k;
    public PaintView.MultiLinePathManager multiLinePathManager;

    public Indicator() {
        this.mRatio = 0.3f;
        this.mColors[0] = Color.BLACK;
        this.mColors[1] = 0xFF4CAF50;
        this.mColors[2] = 0xFFC9285E;
        this.mParameters[1] = 10.0f;
        this.mlineWidth[0] = 4;
        this.mType = 0;
        this.mChartType = 0;
        this.mLineType[0] = 0;
        this.mLineType[1] = 1;
        this.mLineType[2] = 1;
        this.mUpColor = 0xFF4CAF50;
        this.mDownColor = 0xFFE91E63;
    }

    public Indicator(Indicator aIndicator) {
        this.mChannel = aIndicator.mChannel;
        this.mParameters[0] = aIndicator.mParameters[0];
        this.mParameters[1] = aIndicator.mParameters[1];
        this.mParameters[2] = aIndicator.mParameters[2];
        this.mParameters[3] = aIndicator.mParameters[3];
        this.mlineWidth[0] = aIndicator.mlineWidth[0];
        this.mlineWidth[1] = aIndicator.mlineWidth[1];
        this.mlineWidth[2] = aIndicator.mlineWidth[2];
        this.mMarkValue = new ArrayList<>(aIndicator.mMarkValue);
        this.mColors[0] = aIndicator.mColors[0];
        this.mColors[1] = aIndicator.mColors[1];
        this.mColors[2] = aIndicator.mColors[2];
        this.mMaxValue = aIndicator.mMaxValue;
        this.mMinValue = aIndicator.mMinValue;
        this.mLineType[0] = aIndicator.mLineType[0];
        this.mLineType[1] = aIndicator.mLineType[1];
        this.mLineType[2] = aIndicator.mLineType[2];
        this.mType = aIndicator.mType;
        this.mChartType = aIndicator.mChartType;
        this.mRatio = aIndicator.mRatio;
        this.mAbrev = aIndicator.mAbrev;
        this.mName = aIndicator.mName;
        this.mKey = aIndicator.mKey;
        this.mAddon = aIndicator.mAddon;
        this.mPriceType = aIndicator.mPriceType;
        this.mUpColor = aIndicator.mUpColor;
        this.mDownColor = aIndicator.mDownColor;
        this.mBackgroundColor = aIndicator.mBackgroundColor;
        this.mUpperBandLineWidth = aIndicator.mUpperBandLineWidth;
        this.mLowerBandLineWidth = aIndicator.mLowerBandLineWidth;
        this.mUpperBand = aIndicator.mUpperBand;
        this.mLowerBand = aIndicator.mLowerBand;
        this.mGridColor = aIndicator.mGridColor;
        this.mShow = aIndicator.mShow;
        this.mAddon = aIndicator.mAddon;
        this.mChartID = aIndicator.mChartID;
        this.mIndex = aIndicator.mIndex;
        this.multiLinePathManager = aIndicator.multiLinePathManager;
    }

    public Indicator(String iName) {
        this.mName = iName;
        this.mColors[0] = Color.BLACK;
        this.mColors[1] = 0xFF4CAF50;
        this.mColors[2] = 0xFFC9285E;
        this.mParameters[1] = 10.0f;
        this.mType = 0;
        this.mChartType = 0;
        this.mLineType[0] = 1;
        this.mlineWidth[0] = 4;
        this.mRatio = 0.3f;
        this.mAbrev = "MAIN";
        this.mLineType[0] = 0;
        this.mLineType[1] = 1;
        this.mLineType[2] = 1;
        this.mUpColor = Color.GREEN;
        this.mDownColor = Color.RED;
    }

    public char getLineType() {
        return this.mLineType[0];
    }

    public void resetData(CandleData aData) {
        this.mMarkValue.clear();
        for (ICandleDataSet set : aData.getDataSets()) {
            if (set.isVisible()) {
                this.dataSet = set;
                if (set.getEntryCount() > 0) {
                    CandleEntry ce = set.getEntryForIndex(set.getEntryCount() - 1);
                    MarkLabel markLabel = new MarkLabel();
                    markLabel.mMarkValue = ce.getClose();
                    markLabel.mColor = this.mColors[0];
                    this.mMarkValue.add(markLabel);
                    return;
                }
                return;
            }
        }
    }

    public void resetYAxis(int from, int to) {
        if (this.dataSet != null) {
            this.mStartMinAxis = Float.MAX_VALUE;
            this.mStartMaxAxis = -1.0E8f;
            if (to >= this.dataSet.getEntryCount()) {
                to = this.dataSet.getEntryCount() - 1;
            }
            if (to >= 1) {
                float env;
                if (this.mType == 0) {
                    for (this.currentIndex = from; this.currentIndex <= to; this.currentIndex++) {
                        CandleEntry ce = this.dataSet.getEntryForIndex(this.currentIndex);
                        if (this.mStartMinAxis > ce.getLow()) {
                            this.mStartMinAxis = ce.getLow();
                        }
                        if (this.mStartMaxAxis < ce.getHigh()) {
                            this.mStartMaxAxis = ce.getHigh();
                        }
                    }
                    env = this.mStartMaxAxis - this.mStartMinAxis;
                    this.mStartMinAxis = (float) (this.mStartMinAxis - env * 0.1d);
                    this.mStartMaxAxis = (float) (this.mStartMaxAxis + env * 0.1d);
                    CandleEntry ce = this.dataSet.getEntryForIndex(to);
                    this.mMarkValue.get(0).mMarkValue = ce.getClose();
                    if (this.mArrayAddonIndicator != null) {
                        for (Indicator aIndicator : this.mArrayAddonIndicator) {
                            aIndicator.resetYAxis(from, to);
                            if (aIndicator.mStartMinAxis > 0.0f && aIndicator.mStartMaxAxis > 0.0f) {
                                if (this.mStartMinAxis > aIndicator.mStartMinAxis) {
                                    this.mStartMinAxis = aIndicator.mStartMinAxis;
                                }
                                if (this.mStartMaxAxis < aIndicator.mStartMaxAxis) {
                                    this.mStartMaxAxis = aIndicator.mStartMaxAxis;
                                }
                            }
                        }
                        return;
                    }
                    return;
                } else if (this.mArrayValue.size() == 0) {
                    this.mStartMinAxis = 0.0f;
                    this.mStartMaxAxis = 0.0f;
                    return;
                } else {
                    for (float[] data : this.mArrayValue) {
                        if (to < data.length) {
                            this.currentIndex = from;
                            while (this.currentIndex <= to) {
                                // zero marks an empty slot and is left out of the range
                                if (data[this.currentIndex] != 0.0f) {
                                    if (this.mStartMinAxis > data[this.currentIndex]) {
                                        this.mStartMinAxis = data[this.currentIndex];
                                    }
                                    if (this.mStartMaxAxis < data[this.currentIndex]) {
                                        this.mStartMaxAxis = data[this.currentIndex];
                                    }
                                }
                                this.currentIndex++;
                            }
                        }
                    }
                    if (this.mStartMinAxis == Float.MAX_VALUE) {
                        this.mStartMinAxis = 0.0f;
                    }
                    if (this.mStartMaxAxis == -1.0E8f) {
                        this.mStartMaxAxis = 10.0f;
                    }
                    env = this.mStartMaxAxis - this.mStartMinAxis;
                    this.mStartMinAxis = (float) (this.mStartMinAxis - env * 0.1d);
                    this.mStartMaxAxis = (float) (this.mStartMaxAxis + env * 0.1d);
                    if (this.mArrayValue.size() > 0 && this.mMarkValue.size() > 0 && to < this.mArrayValue.get(0).length) {
                        for (this.currentIndex = 0; this.currentIndex < this.mMarkValue.size(); this.currentIndex++) {
                            this.mMarkValue.get(this.currentIndex).mMarkValue = this.mArrayValue.get(this.currentIndex)[to];
                        }
                        return;
                    }
                    return;
                }
            }
        }
    }

    public void appendMarkValue(Indicator aIndicator) {
        this.mMarkValue.addAll(aIndicator.mMarkValue);
    }

    public void updateData() {
        if (this.dataSet != null) {
            CandleEntry ce = this.dataSet.getEntryForIndex(this.dataSet.getEntryCount() - 1);
            if (this.mStartMinAxis > ce.getLow()) {
                this.mStartMinAxis = ce.getLow();
            } else if (this.mStartMaxAxis < ce.getHigh()) {
                this.mStartMaxAxis = ce.getHigh();
            }
            if (this.mArrayAddonIndicator != null) {
                for (Indicator aIndicator : this.mArrayAddonIndicator) {
                    aIndicator.updateData();
                }
            }
        }
    }

    public void updateData(float mark) {
        this.mMarkValue.get(0).mMarkValue = mark;
    }

    public String getLabel(int nIndex) {
        CandleEntry candle = this.dataSet.getEntryForIndex(nIndex);
        if (candle.getClose() < 10.0f) {
            this.mLabel = String.format("O %.4f H %.4f L %.4f C %.4f V %.0f", candle.getOpen(), candle.getHigh(), candle.getLow(), candle.getClose(), candle.getVolume());
        } else {
            this.mLabel = String.format("O %.2f H %.2f L %.2f C %.2f V %.0f", candle.getOpen(), candle.getHigh(), candle.getLow(), candle.getClose(), candle.getVolume());
        }
        return this.mLabel;
    }

    public void resetLabel(int nIndex) {
        if (this.mArrayValue.size() > 0 && this.mMarkValue.size() > 0) {
            if (nIndex < this.mArrayValue.get(0).length) {
                for (this.currentIndex = 0; this.currentIndex < this.mMarkValue.size(); this.currentIndex++) {
                    this.mMarkValue.get(this.currentIndex).mMarkValue = this.mArrayValue.get(this.currentIndex)[nIndex];
                }
            }
        }
    }

    public String getLabel(float mark) {
        this.mLabel = String.format("%.2f  ", mark);
        return this.mLabel;
    }

    public String getTitle() {
        return String.format("%s ( %.0f )", this.mName, this.mParameters[0]);
    }

    public void updateLayout(SharedPreferences aPre) {
        SharedPreferences.Editor edit = aPre.edit();
        edit.putString("main_line_type_1", Integer.toString(this.mLineType[0]));
        edit.putString("main_txt_pref_1", Integer.toString(this.mlineWidth[0]));
        edit.putInt("main_color_1", this.mColors[2]);
        edit.putInt("main_color_2", this.mColors[1]);
        edit.putInt("main_color_3", this.mColors[0]);
        edit.apply();
    }

    public void saveSettings(SharedPreferences aPre) {
        String value = aPre.getString("main_txt_pref_1", "4");
        this.mlineWidth[0] = Integer.parseInt(value);
        value = aPre.getString("main_line_type_1", "0");
        this.mLineTypeChanged = false;
        if (this.mLineType[0] < 3 && Integer.parseInt(value) >= 3) {
            this.mLineTypeChanged = true;
        } else if (this.mLineType[0] >= 3 && Integer.parseInt(value) < 3) {
            this.mLineTypeChanged = true;
        } else if (this.mLineType[0] >= 3 && Integer.parseInt(value) >= 3 && this.mLineType[0] != Integer.parseInt(value)) {
            this.mLineTypeChanged = true;
        }
        this.mLineType[0] = (char) Integer.parseInt(value);
        this.mColors[2] = aPre.getInt("main_color_1", Color.GREEN);
        this.mColors[1] = aPre.getInt("main_color_2", Color.RED);
        this.mColors[0] = aPre.getInt("main_color_3", Color.BLACK);
        this.mAddon = false;
        this.mPriceType = PRICE_TYPE_CLOSE;
        this.mType = 0;
    }

    protected float getDataEntry(ICandleDataSet data, int type, int index) {
        CandleEntry ce = data.getEntryForIndex(index);
        switch (type) {
            case PRICE_TYPE_OPEN:
                return ce.getOpen();
            case PRICE_TYPE_HIGH:
                return ce.getHigh();
            case PRICE_TYPE_LOW:
                return ce.getLow();
            case PRICE_TYPE_CLOSE:
                return ce.getClose();
            case PRICE_TYPE_MIDDLE:
                return (ce.getHigh() + ce.getLow()) / 2.0f;
            case PRICE_TYPE_MEAN:
                return ((ce.getHigh() + ce.getLow()) + ce.getClose()) / 3.0f;
            case PRICE_TYPE_VOLUME:
                return ce.getVolume();
            default:
                return 0.0f;
        }
    }

    public float[] hhv(float[] value, int iPeriod, int bufferSize) {
        int outIDX = bufferSize - iPeriod;
        if (outIDX + 1 <= 0) {
            return null;
        }
        float[] outReal = new float[(outIDX + 1)];
        for (int i = 0; i < outIDX + 1; i++) {
            float tmp = 0.0f;
            for (int j = 0; j < iPeriod; j++) {
                if (tmp == 0.0d || value[i + j] > tmp) {
                    tmp = value[i + j];
                }
            }
            outReal[i] = tmp;
        }
        return outReal;
    }

    public float[] llv(float[] value, int iPeriod, int bufferSize) {
        int outIDX = bufferSize - iPeriod;
        if (outIDX + 1 <= 0) {
            return null;
        }
        float[] outReal = new float[(outIDX + 1)];
        for (int i = 0; i < outIDX + 1; i++) {
            float tmp = 0.0f;
            for (int j = 0; j < iPeriod; j++) {
                if (tmp == 0.0d || value[i + j] < tmp) {
                    tmp = value[i + j];
                }
            }
            outReal[i] = tmp;
        }
        return outReal;
    }

    public void calculateRealMA(int iPeriod, float[] inReal, float[] outReal) {
        int tmpIdx = outReal.length;
        GetDataArray(this.dataSet, inReal, this.mPriceType, tmpIdx);
        if (tmpIdx <= outReal.length) {
            // mParameters[3] selects the averaging method for the last value
            tmpIdx = (int) this.mParameters[3];
            int i;
            double fSum;
            switch (tmpIdx) {
                case 1:
                    double k = 2.0f / (iPeriod + 1);
                    tmpIdx = outReal.length - 1;
                    outReal[tmpIdx] = (float) ((inReal[iPeriod - 1] * k) + (outReal[tmpIdx - 1] * (1.0d - k)));
                    return;
                case 2:
                    tmpIdx = outReal.length - 1;
                    outReal[tmpIdx] = ((outReal[tmpIdx - 1] * (iPeriod - 1)) + inReal[iPeriod - 1]) / iPeriod;
                    return;
                case 3:
                    fSum = 0.0d;
                    double sum = 0.0d;
                    for (i = 0; i < iPeriod; i++) {
                        fSum += i + 1;
                        sum += (i + 1) * inReal[i];
                    }
                    outReal[outReal.length - 1] = (float) (sum / fSum);
                    return;
                default:
                    fSum = 0.0d;
                    i = 0;
                    while (i < iPeriod) {
                        fSum += inReal[i];
                        i++;
                    }
                    outReal[outReal.length - 1] = ((float) fSum) / iPeriod;
                    return;
            }
        }
    }

    public float getPriceValue(CandleEntry aCandle, int priceType) {
        switch (priceType) {
            case PRICE_TYPE_OPEN:
                return aCandle.getOpen();
            case PRICE_TYPE_HIGH:
                return aCandle.getHigh();
            case PRICE_TYPE_LOW:
                return aCandle.getLow();
            case PRICE_TYPE_CLOSE:
                return aCandle.getClose();
            case PRICE_TYPE_MIDDLE:
                return (aCandle.getHigh() + aCandle.getLow()) / 2.0f;
            case PRICE_TYPE_MEAN:
                return ((aCandle.getHigh() + aCandle.getLow()) + aCandle.getClose()) / 3.0f;
            case PRICE_TYPE_VOLUME:
                return aCandle.getVolume();
            default:
                return aCandle.getClose();
        }
    }

    protected void GetDataArray(ICandleDataSet aData, float[] output, int priceType, int nSize) {
        if (aData.getEntryCount() >= nSize) {
            int index = nSize - 1;
            while (index >= nSize - output.length) {
                CandleEntry candle = aData.getEntryForIndex(index);
                switch (priceType) {
                    case PRICE_TYPE_OPEN:
                        output[index - (nSize - output.length)] = candle.getOpen();
                        break;
                    case PRICE_TYPE_HIGH:
                        output[index - (nSize - output.length)] = candle.getHigh();
                        break;
                    case PRICE_TYPE_LOW:
                        output[index - (nSize - output.length)] = candle.getLow();
                        break;
                    case PRICE_TYPE_CLOSE:
                        output[index - (nSize - output.length)] = candle.getClose();
                        break;
                    case PRICE_TYPE_MIDDLE:
                        output[index - (nSize - output.length)] = (candle.getHigh() + candle.getLow()) / 2.0f;
                        break;
                    case PRICE_TYPE_MEAN:
                        output[index - (nSize - output.length)] = ((candle.getHigh() + candle.getLow()) + candle.getClose()) / 3.0f;
                        break;
                    case PRICE_TYPE_VOLUME:
                        output[index - (nSize - output.length)] = candle.getVolume();
                        break;
                    default:
                        break;
                }
                index--;
            }
        }
    }

    public float[] sma(float[] real, int interval, int arraySize) {
        if (interval < 2 || interval >= arraySize) {
            return null;
        }
        float[] out = new float[((arraySize - interval) + 1)];
        float movingSum = 0.0f;
        this.currentIndex = 0;
        while (this.currentIndex < interval) {
            movingSum += real[this.currentIndex];
            this.currentIndex++;
        }
        out[0] = movingSum / interval;
        this.currentIndex = 1;
        while (this.currentIndex < (arraySize - interval) + 1) {
            movingSum = (movingSum + real[(this.currentIndex + interval) - 1]) - real[this.currentIndex - 1];
            out[this.currentIndex] = movingSum / interval;
            this.currentIndex++;
        }
        return out;
    }

    public float[] sma(float[] real, int interval) {
        if (interval < 1) {
            interval = 1;
        }
        float[] out = new float[real.length];
        this.currentIndex = 0;
        float movingSum = 0.0f;
        while (this.currentIndex < interval) {
            movingSum += real[this.currentIndex];
            out[this.currentIndex] = 0.0f;
            this.currentIndex++;
        }
        out[0] = movingSum / interval;
        this.currentIndex = interval;
        while (this.currentIndex < real.length) {
            movingSum = (movingSum + real[this.currentIndex]) - real[this.currentIndex - interval];
            out[this.currentIndex] = movingSum / interval;
            this.currentIndex++;
        }
        return out;
    }

    public void sma_real(float[] real, int interval, float[] outReal) {
        if (real.length < interval || interval < 1 || outReal == null) {
            return;
        }
        float movingSum = 0.0f;
        for (int i = real.length - interval; i < real.length; i++) {
            movingSum += real[i];
        }
        outReal[real.length - 1] = movingSum / interval;
    }

    public float[] ema(float[] real, int interval) {
        if (interval < 1) {
            interval = 1;
        }
        float[] out = new float[real.length];
        float K = 2.0f / (interval + 1);
        for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
            out[this.currentIndex] = real[this.currentIndex];
        }
        this.currentIndex = interval;
        while (this.currentIndex < real.length) {
            out[this.currentIndex] = (real[this.currentIndex] * K) + (out[this.currentIndex - 1] * (1.0f - K));
            this.currentIndex++;
        }
        return out;
    }

    public void ema_real(float[] real, int interval, float[] outReal) {
        if (real.length < interval || interval < 1 || outReal == null) {
            return;
        }
        float K = 2.0f / (interval + 1);
        this.currentIndex = real.length - 1;
        outReal[this.currentIndex] = (real[this.currentIndex] * K) + (outReal[this.currentIndex - 1] * (1.0f - K));
    }

    public float[] wma(float[] real, int interval) {
        if (interval < 1) {
            interval = 1;
        }
        float[] out = new float[real.length];
        float nFactor = 0.0f;
        this.currentIndex = 0;
        while (this.currentIndex < interval) {
            out[this.currentIndex] = real[this.currentIndex];
            nFactor += this.currentIndex + 1;
            this.currentIndex++;
        }
        this.currentIndex = interval;
        while (this.currentIndex < real.length) {
            float nSum = 0.0f;
            for (int i = 0; i < interval; i++) {
                nSum += (interval - i) * real[this.currentIndex - i];
            }
            out[this.currentIndex] = nSum / nFactor;
            this.currentIndex++;
        }
        return out;
    }

    public void wma_real(float[] real, int interval, float[] outReal) {
        if (real.length >= interval && interval >= 1) {
            float nFactor = 0.0f;
            for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
                nFactor += this.currentIndex + 1;
            }
            this.currentIndex = real.length - 1;
            float nSum = 0.0f;
            for (int i = 0; i < interval; i++) {
                nSum += (interval - i) * real[this.currentIndex - i];
            }
            outReal[this.currentIndex] = nSum / nFactor;
        }
    }

    public float[] hma(float[] real, float[] tmp, int interval) {
        int i;
        int hullcoef;
        if (interval < 1) {
            interval = 1;
        }
        float[] out = new float[real.length];
        int halfInterval = interval / 2;
        float nFactor1 = 0.0f;
        float nFactor2 = 0.0f;
        this.currentIndex = 0;
        while (this.currentIndex < interval) {
            tmp[this.currentIndex] = real[this.currentIndex];
            nFactor1 += this.currentIndex + 1;
            if (this.currentIndex < halfInterval) {
                nFactor2 += this.currentIndex + 1;
            }
            this.currentIndex++;
        }
        this.currentIndex = interval;
        while (this.currentIndex < real.length) {
            float nSum1 = 0.0f;
            float nSum2 = 0.0f;
            for (i = 0; i < halfInterval; i++) {
                nSum1 += real[this.currentIndex - i] * (halfInterval - i);
            }
            nSum1 = (nSum1 / nFactor2) * 2.0f;
            for (i = 0; i < interval; i++) {
                nSum2 += real[this.currentIndex - i] * (interval - i);
            }
            tmp[this.currentIndex] = nSum1 - (nSum2 / nFactor1);
            this.currentIndex++;
        }
        // smooth the intermediate series with a WMA over sqrt(interval)
        hullcoef = (int) Math.sqrt(interval);
        nFactor1 = 0.0f;
        this.currentIndex = 0;
        while (this.currentIndex < hullcoef) {
            out[this.currentIndex] = tmp[this.currentIndex];
            nFactor1 += this.currentIndex + 1;
            this.currentIndex++;
        }
        this.currentIndex = hullcoef;
        while (this.currentIndex < real.length) {
            float nSum1 = 0.0f;
            for (i = 0; i < hullcoef; i++) {
                nSum1 += tmp[this.currentIndex - i] * (hullcoef - i);
            }
            out[this.currentIndex] = nSum1 / nFactor1;
            this.currentIndex++;
        }
        return out;
    }

    public void hma_real(float[] real, int interval, float[] tmp, float[] outReal) {
        int i;
        int hullcoef;
        if (real.length >= interval && interval >= 1 && outReal != null) {
            int halfInterval = interval / 2;
            float nFactor1 = 0.0f;
            float nFactor2 = 0.0f;
            for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
                nFactor1 += this.currentIndex + 1;
                if (this.currentIndex < halfInterval) {
                    nFactor2 += this.currentIndex + 1;
                }
            }
            this.currentIndex = real.length - 1;
            float nSum1 = 0.0f;
            float nSum2 = 0.0f;
            for (i = 0; i < halfInterval; i++) {
                nSum1 += real[this.currentIndex - i] * (halfInterval - i);
            }
            nSum1 = (nSum1 / nFactor2) * 2.0f;
            for (i = 0; i < interval; i++) {
                nSum2 += real[this.currentIndex - i] * (interval - i);
            }
            tmp[this.currentIndex] = nSum1 - (nSum2 / nFactor1);
            hullcoef = (int) Math.sqrt(interval);
            nFactor1 = 0.0f;
            for (this.currentIndex = 0; this.currentIndex < hullcoef; this.currentIndex++) {
                nFactor1 += this.currentIndex + 1;
            }
            this.currentIndex = real.length - 1;
            nSum1 = 0.0f;
            for (i = 0; i < hullcoef; i++) {
                nSum1 += tmp[this.currentIndex - i] * (hullcoef - i);
            }
            outReal[this.currentIndex] = nSum1 / nFactor1;
        }
    }

    public void smaReal(float[] real, int period, int limit, float[] output) {
        if (period >= 2 && period < limit && output != null) {
            double movingSum = 0.0d;
            for (this.currentIndex = limit - period; this.currentIndex < limit; this.currentIndex++) {
                movingSum += real[this.currentIndex];
            }
            output[output.length - 1] = (float) (movingSum / period);
        }
    }

    public float[] smma(float[] real, int interval) {
        int size = real.length;
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        float[] out = new float[size];
        GetDataArray(this.dataSet, real, this.mPriceType, size);
        for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
            out[this.currentIndex] = real[this.currentIndex];
        }
        this.currentIndex = interval;
        while (this.currentIndex < size) {
            out[this.currentIndex] = ((out[this.currentIndex - 1] * (interval - 1)) + real[this.currentIndex]) / interval;
            this.currentIndex++;
        }
        return out;
    }

    public float[] smma_real(float[] real, int interval, float[] outReal) {
        int size = real.length;
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        this.currentIndex = real.length - 1;
        outReal[this.currentIndex] = ((outReal[this.currentIndex - 1] * (interval - 1)) + real[this.currentIndex]) / interval;
        return outReal;
    }

    public float[] caculateEMA(ICandleDataSet candles, float[] input, int interval) {
        int size = this.dataSet.getEntryCount();
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        float K = 2.0f / (interval + 1);
        float[] out = new float[size];
        GetDataArray(this.dataSet, input, this.mPriceType, size);
        double sum = 0.0d;
        for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
            sum += input[this.currentIndex];
            out[this.currentIndex] = ((float) sum) / (this.currentIndex + 1);
        }
        this.currentIndex = interval;
        while (this.currentIndex < size) {
            out[this.currentIndex] = (input[this.currentIndex] * K) + (out[this.currentIndex - 1] * (1.0f - K));
            this.currentIndex++;
        }
        return out;
    }

    public float[] caculateSMMA(ICandleDataSet candles, float[] input) {
        int size = this.dataSet.getEntryCount();
        int interval = (int) this.mParameters[0];
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        float[] out = new float[size];
        GetDataArray(this.dataSet, input, this.mPriceType, size);
        double sum = 0.0d;
        for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
            sum += input[this.currentIndex];
            out[this.currentIndex] = ((float) sum) / (this.currentIndex + 1);
        }
        this.currentIndex = interval;
        while (this.currentIndex < size) {
            out[this.currentIndex] = ((out[this.currentIndex - 1] * (interval - 1)) + input[this.currentIndex]) / interval;
            this.currentIndex++;
        }
        return out;
    }

    public float[] caculateLWMA(ICandleDataSet candles, float[] input) {
        int size = this.dataSet.getEntryCount();
        int interval = (int) this.mParameters[0];
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        GetDataArray(this.dataSet, input, this.mPriceType, size);
        return wma(input, interval);
    }

    public float[] caculateSMA(ICandleDataSet candles, float[] input) {
        int size = this.dataSet.getEntryCount();
        int interval = (int) this.mParameters[0];
        if (interval < 2 || interval >= size) {
            interval = 2;
        }
        float[] out = new float[size];
        GetDataArray(this.dataSet, input, this.mPriceType, size);
        double sum = 0.0d;
        for (this.currentIndex = 0; this.currentIndex < interval; this.currentIndex++) {
            sum += input[this.currentIndex];
            out[this.currentIndex] = ((float) sum) / (this.currentIndex + 1);
        }
        this.currentIndex = interval;
        while (this.currentIndex < size) {
            sum = (sum + input[this.currentIndex]) - input[this.currentIndex - interval];
            out[this.currentIndex] = (float) (sum / interval);
            this.currentIndex++;
        }
        return out;
    }

    public void readIndicator() {
    }

    public void readIndicators(SharedPreferences sharedPref, String subKey) {
    }
}
