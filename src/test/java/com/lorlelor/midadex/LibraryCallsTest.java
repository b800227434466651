/*
 * Calls the app's custom formatters, scatter shape renderer, easing function, list row item and
 * Global's message encryption directly, without the trading server. Each test builds the object,
 * calls it with fixed inputs and compares the result with literal values, null standing in for
 * arguments the call does not need.
 */
package com.lorlelor.midadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lorlelor.midadex.custom.CustomScatterShapeRenderer;
import com.lorlelor.midadex.custom.MyAxisValueFormatter;
import com.lorlelor.midadex.custom.MyCustomXAxisValueFormatter;
import com.lorlelor.midadex.custom.MyEasingFunction;
import com.lorlelor.midadex.custom.MyFillFormatter;
import com.lorlelor.midadex.custom.MyValueFormatter;
import com.lorlelor.midadex.listviewitems.LineChartItem;
import com.lorlelor.midadex.notimportant.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/** The public classes that a chart library's caller uses. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void formattersWriteWhatTheirPatternsSay() {
        assertEquals("1,234.6 $", new MyAxisValueFormatter().getFormattedValue(1234.56f, null));
        assertEquals("0.0 $", new MyValueFormatter().getFormattedValue(0f, null, 0, null));
        assertEquals(12.5f, new MyFillFormatter(12.5f).getFillLinePosition(null, null), 0f);

        ViewPortHandler viewPort = new ViewPortHandler();
        MyCustomXAxisValueFormatter x = new MyCustomXAxisValueFormatter(viewPort);
        // At the viewport's initial X scale of 1 the full number is formatted.
        assertEquals("1,234.5", x.getFormattedValue(1234.5f, null));
        viewPort.setScaleX(2f);
        // Scales 2, 4 and 6 produce "2", "3" and "4" for the same value, so the output follows the
        // zoom level, not only the value.
        assertEquals("2", x.getFormattedValue(1234.5f, null));
        viewPort.setScaleX(4f);
        assertEquals("3", x.getFormattedValue(1234.5f, null));
        viewPort.setScaleX(6f);
        assertEquals("4", x.getFormattedValue(1234.5f, null));
    }

    @Test
    public void theShapeRendererDrawsOneDiagonalAndEasingIsLinear() {
        final ArrayList<float[]> lines = new ArrayList<>();
        // Records each drawLine call's endpoints instead of drawing, so the renderer's geometry
        // can be compared.
        Canvas recording = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(new float[]{startX, startY, stopX, stopY});
            }
        };
        // Every method call on the proxy returns 10f, so any size the renderer reads from the data
        // set is 10.
        IScatterDataSet dataSet = (IScatterDataSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IScatterDataSet.class}, (proxy, method, args) -> 10f);
        new CustomScatterShapeRenderer().renderShape(recording, dataSet, new ViewPortHandler(), 50, 50, new Paint());
        assertEquals(1, lines.size());
        // One line from (45, 45) to (55, 55): the centre 50 plus and minus half of the size 10.
        assertTrue(java.util.Arrays.equals(new float[]{45, 45, 55, 55}, lines.get(0)));

        assertEquals(0.37f, new MyEasingFunction().getInterpolation(0.37f), 0f);
    }

    @Test
    public void lineChartItemShowsItsDataInItsRow() {
        // A plain Activity is enough as the context that inflates the row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LineData data = new LineData();
        LineChartItem item = new LineChartItem(data, activity);
        // A null convertView makes the item build a new row holding the chart.
        View row = item.getView(0, null, activity);
        LineChart chart = (LineChart) row.findViewById(R.id.chart);
        assertTrue(chart.getData() == data);
        assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
        // Passing the row back in must return the same view.
        assertTrue(item.getView(0, row, activity) == row);
        assertEquals(1, item.getItemType());
    }

    @Test
    public void aesRoundTrip() throws Exception {
        // The round trip must restore the plaintext, and different plaintexts must give different
        // ciphertexts.
        String cipher = Global.encryptMsg("Buy EURUSD 1000");
        assertEquals("Buy EURUSD 1000", Global.decryptMsg(cipher));
        assertNotEquals(cipher, Global.encryptMsg("Sell EURUSD 1000"));
        assertNotEquals("Buy EURUSD 1000", cipher.trim());
    }
}
