/*
 * Drives the chart screen's indicator settings end to end against a local test server, starting
 * each test from the board and a EURUSD chart whose history has arrived. Indicators are added or
 * deleted through ChartSettingsActivity pages opened straight onto one preference fragment, or
 * edited through IndicatorSettingActivity, and the chart screen is then paused and resumed before
 * its panes are checked. Results are checked in three places: the panes the chart holds, the rows
 * the database returns, and a freshly built chart screen that reads them back. Expected indicator
 * values are recomputed here from the chart's own candle data.
 */
package com.lorlelor.midadex;

import static com.lorlelor.midadex.AppTestSupport.openBoard;
import static com.lorlelor.midadex.AppTestSupport.startServer;
import static com.lorlelor.midadex.AppTestSupport.stopServer;
import static com.lorlelor.midadex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.filter.Indicator;
import com.github.welvonor.androidasyncsocketexamples.tcp.Server;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;
import com.travijuu.numberpicker.library.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The chart's settings, its indicator list and each indicator's page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Server server;
    /**
     * Kept as a controller rather than the activity so tests can pause and resume the chart screen
     * after a settings page closes; reopen replaces it with a new one.
     */
    private ActivityController<CandleStickChartActivity> chartScreen;
    private CandleStickChart chart;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        openBoard();
        Global.symbol = "EURUSD";
        chartScreen = Robolectric.buildActivity(CandleStickChartActivity.class).setup();
        chart = (CandleStickChart) chartScreen.get().findViewById(R.id.CanvasId);
        // Tests read chart.mData for entry counts and candles, so they start only after waitFor
        // has seen the history fill it.
        waitFor("the history", () -> chart.mData != null);
    }

    @After
    public void tearDown() throws Exception {
        stopServer(server);
    }

    /**
     * With a fragment class, the standard PreferenceActivity extras open that page alone with the
     * given arguments and no header list; with null the activity shows its headers.
     */
    private ChartSettingsActivity settings(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartSettingsActivity.class);
        if (fragment != null) {
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        }
        return Robolectric.buildActivity(ChartSettingsActivity.class, intent).setup().get();
    }

    /**
     * Returns the first PreferenceFragment attached to the activity's framework fragment manager,
     * failing the test with an AssertionError when none is.
     */
    private static PreferenceFragment shown(ChartSettingsActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        throw new AssertionError("no settings page");
    }

    /** Checks the add page's boxes of these keys and presses Done; the chart comes back in front. */
    private void add(String... keys) {
        ChartSettingsActivity page = settings(ChartSettingsActivity.AddPreferenceFragment.class, null);
        for (String key : keys) ((CheckBoxPreference) shown(page).findPreference("chk_ind_" + key)).setChecked(true);
        // Done is pressed through the menu, and the pause and resume let the chart screen go
        // through onResume before the caller looks at its panes.
        shadowOf(page).clickMenuItem(R.id.viewDone);
        chartScreen.pause().resume();
    }

    /** A fresh start of the chart screen, which reads its indicators back from the database. */
    private void reopen() throws Exception {
        chartScreen = Robolectric.buildActivity(CandleStickChartActivity.class).setup();
        chart = (CandleStickChart) chartScreen.get().findViewById(R.id.CanvasId);
        waitFor("the history", () -> chart.mData != null);
    }

    /** In the colour picker that a tap opened, turns from its presets to Custom, types the colour's hex and presses OK. */
    private static void pick(Activity activity, int color) {
        // Idling the main looper lets the tapped view's dialog fragment be added before the search
        // below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = null;
        // If more than one picker is attached, the last one in the manager's list is used.
        for (Fragment f : activity.getFragmentManager().getFragments())
            if (f instanceof ColorPickerDialog) picker = (ColorPickerDialog) f;
        assertNotNull("the colour picker is open", picker);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        EditText hex = (EditText) dialog.findViewById(R.id.cpv_hex);
        hex.requestFocus();
        // Only the low 24 bits are typed, as six upper-case hex digits, so the alpha byte is
        // dropped: Color.CYAN, 0xFF00FFFF, becomes 00FFFF.
        hex.setText(String.format("%06X", color & 0xFFFFFF));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the picker's result reach the page before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the page of the stored indicator with this key, as its row in the list of headers does. */
    private IndicatorSettingActivity page(String key) {
        Bundle args = new Bundle();
        args.putString("category", key);
        settings(null, null); // the list of headers, which names the indicators
        // The setting page, opened for the key in its category argument, starts
        // IndicatorSettingActivity; that started intent is captured and used to build the page
        // returned.
        ChartSettingsActivity header = settings(ChartSettingsActivity.SettingPreferenceFragment.class, args);
        Intent intent = shadowOf(header).getNextStartedActivity();
        assertEquals(IndicatorSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IndicatorSettingActivity.class, intent).setup().get();
    }

    /**
     * Returns the chart's first indicator of this type, or null when no pane has it.
     */
    private Indicator pane(int type) {
        for (Indicator indicator : chart.getArrayIndicator()) if (indicator.mType == type) return indicator;
        return null;
    }

    /**
     * Reads back what the database now holds through the same dbOper.loadIndicator call, into a
     * new list each time.
     */
    private ArrayList<Indicator> stored() {
        ArrayList<Indicator> rows = new ArrayList<>();
        MainActivity.global.dbOper.loadIndicator(rows);
        return rows;
    }

    @Test
    public void addedIndicatorsAreStoredAndShownInTheirPanes() throws Exception {
        shadowOf(chartScreen.get()).clickMenuItem(R.id.action_chart_settings);
        assertEquals(ChartSettingsActivity.class.getName(),
                shadowOf(chartScreen.get()).getNextStartedActivity().getComponent().getClassName());
        // The add page's indicator category offers 23 choices; building the page here leaves the
        // chart untouched.
        assertEquals(23, ((PreferenceCategory) shown(settings(ChartSettingsActivity.AddPreferenceFragment.class, null))
                .findPreference("indicator")).getPreferenceCount());

        add("MACD", "RSI");
        // Three, not two: one indicator is stored before any is added, and the chart likewise
        // holds one more than the two checked.
        assertEquals(3, stored().size());
        assertEquals(3, chart.getArrayIndicator().size());
        Indicator macd = pane(1), rsi = pane(15);
        assertNotNull(macd);
        assertNotNull(rsi);
        // The RSI's first line carries one value per candle, so its array length equals the entry
        // count.
        assertEquals(chart.mData.getEntryCount(), rsi.mArrayValue.get(0).length);
        // Its pane must be laid out at or below the bottom of the main indicator's pane.
        assertTrue(rsi.mContentRect.top >= chart.getMainIndicator().mContentRect.bottom);
        assertEquals(0.5f, chart.getMainIndicator().mRatio, 1e-6f);
    }

    @Test
    public void aDeletedIndicatorLeavesTheDatabaseAndTheChart() throws Exception {
        add("CCI", "VOL");
        ChartSettingsActivity headers = settings(null, null);
        shadowOf(headers).clickMenuItem(R.id.viewDelete);
        Intent delete = shadowOf(headers).getNextStartedActivity();
        ChartSettingsActivity page = Robolectric.buildActivity(ChartSettingsActivity.class, delete).setup().get();
        // Rows on the delete page are keyed by position from chk_del_0 upward, so the loop walks
        // them until a title starting with Commodity, and relies on such a row being present.
        int cci = 0;
        while (!shown(page).findPreference("chk_del_" + cci).getTitle().toString().startsWith("Commodity")) cci++;
        ((CheckBoxPreference) shown(page).findPreference("chk_del_" + cci)).setChecked(true);
        shadowOf(page).clickMenuItem(R.id.viewRemove);
        chartScreen.pause().resume();
        // One of the three stored indicators is gone; type 12 no longer has a pane while type 2
        // still does.
        assertEquals(2, stored().size());
        assertEquals(null, pane(12));
        assertNotNull(pane(2));

        Bundle volume = new Bundle();
        volume.putString("category", pane(2).mKey);
        settings(null, null);
        ChartSettingsActivity volumePage = settings(ChartSettingsActivity.SettingPreferenceFragment.class, volume);
        PreferenceScreen screen = shown(volumePage).getPreferenceScreen();
        screen.onItemClick(null, null, 1, 0); // "Up colour"
        // The picker was opened by the item click above; after OK and Done the chart must show the
        // new colour, and again after reopen, which reads the database.
        pick(volumePage, Color.CYAN);
        shadowOf(volumePage).clickMenuItem(R.id.viewDone);
        chartScreen.pause().resume();
        assertEquals(Color.CYAN, pane(2).mColors[0]);
        reopen();
        assertEquals(Color.CYAN, pane(2).mColors[0]);

        // Built from the same intent so the recreated activity receives the same fragment extras
        // and arguments.
        ActivityController<ChartSettingsActivity> turned = Robolectric.buildActivity(ChartSettingsActivity.class, volumePage.getIntent()).setup();
        turned.recreate(); // the device is turned
        assertFalse("the volume page stays", turned.get().isFinishing());
    }

    @Test
    public void anIndicatorsPageChangesItsPeriodAndColour() throws Exception {
        add("MA_");
        // The main indicator's first add-on is the one just added; its key reaches its page
        // through the header path in page.
        IndicatorSettingActivity page = page(chart.getMainIndicator().mArrayAddonIndicator.get(0).mKey);
        assertNotNull(page.getActionBar()); // where Done stands
        ((NumberPicker) page.findViewById(R.id.period_picker)).setValue(5);
        page.findViewById(R.id.cpv_color_panel_new_1).performClick();
        pick(page, Color.MAGENTA);
        assertEquals(Color.MAGENTA, ((ColorPanelView) page.findViewById(R.id.cpv_color_panel_new_1)).getColor());
        shadowOf(page).clickMenuItem(R.id.viewDone);
        chartScreen.pause().resume();

        Indicator updated = chart.getMainIndicator().mArrayAddonIndicator.get(0);
        assertEquals(5f, updated.mParameters[0], 0f);
        assertEquals(Color.MAGENTA, updated.mColors[0]);
        // The expected value is the simple average of the last five closes: with last = 99 the
        // loop sums indices 95 to 99 and divides by 5, compared within 1e-4.
        int last = chart.mData.getEntryCount() - 1;
        double sum = 0;
        for (int i = last - 4; i <= last; i++) sum += chart.mData.getDataSetByIndex(0).getEntryForIndex(i).getClose();
        assertEquals(sum / 5, updated.mArrayValue.get(0)[last], 1e-4);
        // The second stored row carries period 5, so the change reached the database as well as
        // the chart.
        assertEquals(5f, stored().get(1).mParameters[0], 0f);
        reopen();
        assertEquals(Color.MAGENTA, chart.getMainIndicator().mArrayAddonIndicator.get(0).mColors[0]);
    }

    @Test
    public void theStochasticPageOpensOnItsDefaultModeAndSwitchesIt() throws Exception {
        add("Stoch");
        IndicatorSettingActivity page = page(pane(16).mKey);
        Spinner mode = (Spinner) page.findViewById(R.id.spinner_price_type);
        assertEquals("Full", mode.getSelectedItem());
        mode.setSelection(0); // Fast: %K is the raw stochastic of the last 14 bars
        shadowOf(page).clickMenuItem(R.id.viewDone);
        chartScreen.pause().resume();

        int last = chart.mData.getEntryCount() - 1;
        // high starts at -Float.MAX_VALUE, the lowest float, because Float.MIN_VALUE is positive.
        float high = -Float.MAX_VALUE, low = Float.MAX_VALUE;
        // Fourteen bars, last - 13 through last, set the range; for example high 1.2000, low
        // 1.1000 and close 1.1500 give a %K of 50.
        for (int i = last - 13; i <= last; i++) {
            high = Math.max(high, chart.mData.getDataSetByIndex(0).getEntryForIndex(i).getHigh());
            low = Math.min(low, chart.mData.getDataSetByIndex(0).getEntryForIndex(i).getLow());
        }
        float close = chart.mData.getDataSetByIndex(0).getEntryForIndex(last).getClose();
        // Compared within 0.01 against the first line's last value, which the Fast mode chosen
        // above must produce.
        assertEquals((close - low) / (high - low) * 100, pane(16).mArrayValue.get(0)[last], 1e-2);
    }

    @Test
    public void anAddedDmiKeepsItsPaneAndValues() throws Exception {
        add("DMI");
        // Reopening makes the pane come from the database rather than from the add page's result.
        reopen();
        Indicator dmi = pane(4);
        assertNotNull(dmi);
        int last = chart.mData.getEntryCount() - 1;
        // All three DMI lines must hold a positive value at the last candle after the reload.
        for (int line = 0; line < 3; line++) assertTrue(dmi.mArrayValue.get(line)[last] > 0);
    }

    @Test
    public void anAddOnsPageOpensAgainAndBackOnTheMainPageItIsTheMainThatIsEdited() throws Exception {
        add("MA_");
        // Built without an intent, the page edits whatever global.indicator names, so that is
        // pointed at the main indicator first.
        MainActivity.global.indicator = chart.getMainIndicator();
        ActivityController<IndicatorSettingActivity> main = Robolectric.buildActivity(IndicatorSettingActivity.class).setup();
        RelativeLayout addons = (RelativeLayout) main.get().findViewById(R.id.addon_layout);
        View entry = null;
        // The add-on's entry is the TextViewCustom whose customData is that very indicator object,
        // compared by identity.
        for (int i = 0; i < addons.getChildCount(); i++)
            if (addons.getChildAt(i) instanceof TextViewCustom
                    && ((TextViewCustom) addons.getChildAt(i)).customData == chart.getMainIndicator().mArrayAddonIndicator.get(0))
                entry = addons.getChildAt(i);
        // Twice, so the add-on page must open again on the second touch and, after each Back,
        // global.indicator must again be the main indicator and not the add-on.
        for (int visit = 0; visit < 2; visit++) {
            main.get().onTouch(entry, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertNotNull("the add-on's page opens", shadowOf(main.get()).getNextStartedActivity());
            main.pause().resume(); // Back from the add-on's page
            assertSame(chart.getMainIndicator(), MainActivity.global.indicator);
        }
    }

    @Test
    public void renkoIsRefusedWhileNotLoggedIn() throws Exception {
        // setUp never calls logIn, so Done with the renko type must show the refusal toast and
        // leave the main indicator's first line type as candles.
        MainActivity.global.indicator = chart.getMainIndicator();
        IndicatorSettingActivity page = Robolectric.buildActivity(IndicatorSettingActivity.class).setup().get();
        ((Spinner) page.findViewById(R.id.spinner_price_type)).setSelection(Indicator.S_TYPE_RENKO);
        shadowOf(page).clickMenuItem(R.id.viewDone);
        assertEquals(page.getString(R.string.no_right_for_renko), ShadowToast.getTextOfLatestToast());
        assertEquals(Indicator.S_TYPE_CANDLE, chart.getMainIndicator().mLineType[0]);
    }
}
