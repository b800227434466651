/*
 * Holds process-wide app state as the Application subclass: static flags, maps, a trade manager
 * and socket clients, plus a few instance fields. It builds chart indicators from preference keys
 * or from existing indicators, gives each new one the next free mIndex, and splits a fractional
 * mRatio among the indicators in a list. It reads quotes from the shared client and positions from
 * the shared trade manager, and opens the order dialog through OrderDialog's static fields. It
 * also encrypts and decrypts strings with AES under a key built from a fixed string, carrying the
 * ciphertext as Base64.
 */
package com.lorlelor.midadex.notimportant;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleQuote;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.mikephil.charting.utils.DBOperation;
import com.github.welvonor.androidasyncsocketexamples.tcp.Client;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.lorlelor.midadex.custom.Position;
import com.lorlelor.midadex.custom.Trade;
import com.lorlelor.midadex.custom.TradeManager;
import com.lorlelor.midadex.indicators.IndicatorADX;
import com.lorlelor.midadex.indicators.IndicatorBB;
import com.lorlelor.midadex.indicators.IndicatorCCI;
import com.lorlelor.midadex.indicators.IndicatorCMO;
import com.lorlelor.midadex.indicators.IndicatorDEMA;
import com.lorlelor.midadex.indicators.IndicatorKC;
import com.lorlelor.midadex.indicators.IndicatorMA;
import com.lorlelor.midadex.indicators.IndicatorMACD;
import com.lorlelor.midadex.indicators.IndicatorMFL;
import com.lorlelor.midadex.indicators.IndicatorMOM;
import com.lorlelor.midadex.indicators.IndicatorOBV;
import com.lorlelor.midadex.indicators.IndicatorPO;
import com.lorlelor.midadex.indicators.IndicatorPVT;
import com.lorlelor.midadex.indicators.IndicatorParaSAR;
import com.lorlelor.midadex.indicators.IndicatorROC;
import com.lorlelor.midadex.indicators.IndicatorRSI;
import com.lorlelor.midadex.indicators.IndicatorSAR;
import com.lorlelor.midadex.indicators.IndicatorStoch;
import com.lorlelor.midadex.indicators.IndicatorStochRSI;
import com.lorlelor.midadex.indicators.IndicatorTEMA;
import com.lorlelor.midadex.indicators.IndicatorUO;
import com.lorlelor.midadex.indicators.IndicatorVolume;
import com.lorlelor.midadex.indicators.IndicatorWR;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Global extends Application{

    public static int version = 10;
    public static boolean login;
    public static String symbol;
    public Indicator indicator;
    public static int time;
    public static int date;
    public CandleStickChart mChart;
    public static boolean symbolChange = true;
    public static boolean indicatorChange = true;
    public static CandleData mData;
    /**
     * Final and static, so every caller shares one TradeManager; getPosition reads its
     * positionMap.
     */
    public static final TradeManager tradeManager= new TradeManager();
    public static Map<String,Boolean> symbolMap = new HashMap<>();
    public static Map<String,Indicator> indicatorMap = new HashMap<>();
    /**
     * readIndicators appends to this list in load order, scans it for the highest mIndex, and
     * rewrites the mRatio of its entries; the entry at position 0 receives any leftover share.
     */
    public static ArrayList<Indicator> indicatorArray = new ArrayList<>();
    public static Map<Integer,ArrayList<Indicator>> indicatorsMap = new HashMap<>();
    public static Point screenSize = new Point();
    public DBOperation dbOper = new DBOperation();
    public static Server server;
    public static Client client,clientQuote, clientOrder;
    public static Map<Integer,CandleData> mDataMap= new HashMap<>();

    /**
     * Splits the share among the given indicators using a unit of 1/(n+1). An empty list is left
     * untouched.
     */
    public void resetRatio(ArrayList<Indicator> indicators){
            if(indicators.size()>0){
            int length = indicators.size();
            float ratio = 1f/(length+1), totalRatio =0;
            Indicator mIndicator;
            // indicators with mType 0 get twice the share of the others
            for(int i=0; i<length; i++){
                mIndicator = indicators.get(i);
                // Any mType of zero or below takes the double share.
                if(mIndicator.mType>0){
                    mIndicator.mRatio = ratio;
                    totalRatio+=ratio;
                }
                else{
                    mIndicator.mRatio = 2*ratio;
                    totalRatio+= 2*ratio;
                }
            }
            // Gives the leftover to the first indicator so the shares add up to 1. With three
            // indicators of positive type, each gets 0.25, the total is 0.75, and the first ends
            // at 0.5. With two of type zero and one positive, the total is 1.25, and no entry is
            // reduced.
            if(totalRatio<1)
                indicators.get(0).mRatio += 1-totalRatio;
        }
    }

    /**
     * Builds the indicator named by key, hands it the preferences through its own readIndicators,
     * and appends it to indicatorArray with a fresh index. Returns null, with nothing added, when
     * key matches no known name.
     */
    public Indicator readIndicators(SharedPreferences settings, String key){
        Indicator mIndicator = createIndicator(key);
        if(mIndicator==null) return null;
        mIndicator.mKey =key;
        mIndicator.readIndicators(settings, key);
        int indicatorLength = indicatorArray.size(), index = 0;
        // The new index is one above the largest mIndex found among existing indicators and their
        // add-ons. When the list is empty, index stays 0 and the first indicator gets 1.
        for(Indicator ind: indicatorArray) {
            if(ind.mIndex>index) index = ind.mIndex;
            if(ind.mArrayAddonIndicator!=null)
                for (Indicator ind1 : ind.mArrayAddonIndicator)
                    if (ind1.mIndex > index) index = ind1.mIndex;
        }
        mIndicator.mIndex = index+1;
        indicatorArray.add(mIndicator);
        // The loop covers only the indicatorLength entries that existed before the append, so the
        // newly added indicator keeps whatever mRatio it already had. With two earlier entries,
        // the unit is 1/3: a type-zero one gets 2/3 and a positive-type one gets 1/3.
        if(indicatorArray.size()>1){
            int length = indicatorLength;
            float ratio = 1f/(length+1);
            float totalRatio = 0;
            for(int i=0; i<length; i++){
                if(indicatorArray.get(i).mType>0){
                    indicatorArray.get(i).mRatio = ratio;
                    totalRatio+=ratio;
                }
                else{
                    indicatorArray.get(i).mRatio = 2*ratio;
                    totalRatio+= 2*ratio;
                }
            }
            if(totalRatio<1) indicatorArray.get(0).mRatio += 1-totalRatio;
        }
       return mIndicator;
    }


    public CandleQuote getQuote(String symbol){
        // Throws NullPointerException if client has not been assigned. Otherwise returns whatever
        // quoteMap holds for the symbol.
        return client.quoteMap.get(symbol);
    }

    public static Position getPosition(int orderNo){
        // The int is autoboxed to look up the position stored under that order number.
        return tradeManager.positionMap.get(orderNo);
    }

    /**
     * These are static fields of OrderDialog, shared by every dialog instance, so they must be set
     * before the dialog reads them.
     */
    public void setOrderDialog(Position mPosition, Trade mTrade){
        OrderDialog.mPosition = mPosition;
        OrderDialog.mTrade = mTrade;
    }

    public void showOrderDialog(FragmentActivity activity, CharSequence title, CandleQuote mQuote, char ticket, int indexNo){
        // Does nothing while OrderDialog.orderOnce is true.
        if(!OrderDialog.orderOnce) {
            OrderDialog dialog = new OrderDialog();
            // DialogFragment.show only commits a fragment transaction, so setAction runs before
            // the dialog's views are created.
            dialog.show(activity.getSupportFragmentManager(), "Order Ticket");
            // Casting title to String throws ClassCastException when a CharSequence that is not a
            // String is passed.
            dialog.setAction((String) title, ticket, mQuote, indexNo);
        }
    }

    /**
     * Maps the numeric mType to its subclass through the subclass's copy constructor. Type 0, or
     * any type outside 1 to 23, yields a plain Indicator copy.
     */
    public Indicator createIndicator(Indicator mIndicator){
            switch (mIndicator.mType) {
                case 1:
                    return new IndicatorMACD(mIndicator);
                case 2:
                    return new IndicatorVolume(mIndicator);
                case 3:
                    return new IndicatorMA(mIndicator);
                case 4:
                    return new IndicatorADX(mIndicator);
                case 5:
                    return new IndicatorBB(mIndicator);
                case 6:
                    return new IndicatorPO(mIndicator);
                case 7:
                    return new IndicatorPVT(mIndicator);
                case 8:
                    return new IndicatorOBV(mIndicator);
                case 9:
                    return new IndicatorCMO(mIndicator);
                case 10:
                    return new IndicatorROC(mIndicator);
                case 11:
                    return new IndicatorMOM(mIndicator);
                case 12:
                    return new IndicatorCCI(mIndicator);
                case 13:
                    return new IndicatorMFL(mIndicator);
                case 14:
                    return new IndicatorWR(mIndicator);
                case 15:
                    return new IndicatorRSI(mIndicator);
                case 16:
                    return new IndicatorStoch(mIndicator);
                case 17:
                    return new IndicatorStochRSI(mIndicator);
                case 18:
                    return new IndicatorUO(mIndicator);
                case 19:
                    return new IndicatorSAR(mIndicator);
                case 20:
                    return new IndicatorParaSAR(mIndicator);
                case 21:
                    return new IndicatorKC(mIndicator);
                case 22:
                    return new IndicatorDEMA(mIndicator);
                case 23:
                    return new IndicatorTEMA(mIndicator);
                default:
                    return new Indicator(mIndicator);
            }
    }

    /**
     * Chooses the indicator from substrings of key with case-sensitive contains checks. Returns
     * null when nothing matches.
     */
    public Indicator createIndicator(String key){
        Indicator mIndicator = null;
        // This check stands apart from the else-if chain below, so a key holding both "MAIN" and
        // another name ends up with the later indicator, and the ratio of 1 is lost.
        if(key.contains("MAIN")){
            mIndicator = new Indicator("Main Chart");
            mIndicator.mRatio = 1f;
        }
        if(key.contains("MACD")){
            mIndicator = new IndicatorMACD("MACD");
        }
        else if(key.contains("VOL")){
            mIndicator = new IndicatorVolume("Volume");
        }
        else if(key.contains("DEMA")){
            mIndicator = new IndicatorDEMA("Double EMA");
        }
        else if(key.contains("TEMA")){
            mIndicator = new IndicatorTEMA("Triple EMA");
        }
        else if(key.contains("MA_")){
            mIndicator = new IndicatorMA("Move Average");
        }
        else if(key.contains("DMI")){
            mIndicator = new IndicatorADX("Directional Movement Index");
        }
        else if(key.contains("BB")){
            mIndicator = new IndicatorBB("Bollinger Band");
        }
        else if(key.contains("PO")){
            mIndicator = new IndicatorPO("Percentage Oscillator");
        }
        else if(key.contains("PVT")){
            mIndicator = new IndicatorPVT("Price Movement Trend");
        }
        else if(key.contains("OBV")){
            mIndicator = new IndicatorOBV("On-balance Volume");
        }
        else if(key.contains("CMO")){
            mIndicator = new IndicatorCMO("Chande Momentum Oscillator");
        }
        else if(key.contains("ROC")){
            mIndicator = new IndicatorROC("Rate of Change");
        }
        else if(key.contains("MOM")){
            mIndicator = new IndicatorMOM("Momentum");
        }
        else if(key.contains("CCI")){
            mIndicator = new IndicatorCCI("Commodity Channel Index");
        }
        else if(key.contains("MFL")){
            mIndicator = new IndicatorMFL("Money Flow");
        }
        else if(key.contains("W%R")){
            mIndicator = new IndicatorWR("William % R");
        }
        else if(key.contains("StochRSI")){
            mIndicator = new IndicatorStochRSI("Stochastic RSI");
        }
        else if(key.contains("Stoch")){
            mIndicator = new IndicatorStoch("Stochastic");
        }
        else if(key.contains("RSI")){
            mIndicator = new IndicatorRSI("Relative Strength Index");
        }
        else if(key.contains("UO")){
            mIndicator = new IndicatorUO("Ulitmate Oscillator");
        }
        else if(key.contains("ParaSAR")){
            mIndicator = new IndicatorParaSAR("Parabolic SAR");
        }
        else if(key.contains("SAR")){
            mIndicator = new IndicatorSAR("Stop And Reverse");
        }
        else if(key.contains("KeltC")){
            mIndicator = new IndicatorKC("Keltner Channel");
        }
        return mIndicator;
    }

    /**
     * Algorithm name passed to SecretKeySpec when the key is built.
     */
    private static final String AES = "AES";

    /**
     * Builds the key from the bytes of a fixed string in the platform default charset. The key is
     * the same on every call, so encryptMsg and decryptMsg agree.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        String mString = "YOUR_AES_KEY_16B";
        return new SecretKeySpec(mString.getBytes(), AES);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String encryptMsg(String message)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            InvalidParameterSpecException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException,
            InvalidKeySpecException {
        SecretKey secret = generateKey();
        // With ECB and PKCS5 padding, no IV is needed, and the output is always a whole number of
        // 16-byte blocks. A 5-byte message gives 16 bytes, and a 16-byte message gives 32, because
        // a full padding block is added.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret);
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        // Android's Base64.DEFAULT inserts line breaks into the encoded text; decryptMsg decodes
        // with the same flag.
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String decryptMsg(String cipherText)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        SecretKey secret = generateKey();
        // Reverses encryptMsg in the opposite order: Base64 decode, then AES decrypt, then UTF-8
        // decode.
        byte[] decodedValue = Base64.decode(cipherText, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret);
        // doFinal throws BadPaddingException when the padding check fails, for example on altered
        // ciphertext.
        return new String(cipher.doFinal(decodedValue), "UTF-8");
    }


}
