package com.lorlelor.midadex;

import static com.lorlelor.midadex.notimportant.MainActivity.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.filter.Indicator;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.travijuu.numberpicker.library.NumberPicker;
import com.wangjie.rapidfloatingactionbutton.util.RFABTextUtil;
import com.lorlelor.midadex.notimportant.Global;

public class IndicatorSettingActivity extends Activity
		implements ColorPickerDialogListener, View.OnClickListener, View.OnTouchListener
{

	private ColorPickerView colorPickerView;
	final private int DIALOG_ID = 0;
	final private int DIALOG_ID1 = 1;
	final private int DIALOG_ID2 = 2;
	final private int DIALOG_ID3 = 3;
	final private int DIALOG_IDUPPER = 4;
	final private int DIALOG_IDLOWER = 5;
	private ColorPanelView newColorPanelView;
	private ColorPanelView newColorPanelView1;
	private ColorPanelView newColorPanelView2;
	private ColorPanelView newColorPanelView3;
	private ColorPanelView newColorPanelViewUpper;
	private ColorPanelView newColorPanelViewLower;
	private Indicator indicator;
	Indicator mIndicator;

	private void setContentViewLayout()
	{
		mIndicator = global.indicator;
		switch (global.indicator.mType)
		{
			case 0:   // main indicator
				setContentView(R.layout.activity_indicator_main);
				break;
			case 1:	// macd
				setContentView(R.layout.activity_indicator_macd);
				break;
			case 3:
				setContentView(R.layout.activity_indicator_setting);
				break;
			case 4:    // ADX
				setContentView(R.layout.activity_indicator_adx);
				break;
			case 5:    // BB
				setContentView(R.layout.activity_indicator_bb);
				break;
			case 6:	// po
				setContentView(R.layout.activity_indicator_macd);
				((TextView) findViewById(R.id.test_period2)).setText(getResources().getString(R.string.signal_line));
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.po));
				break;
			case 7:
				setContentView(R.layout.activity_indicator_pvt);
				break;
			case 8:	// obv
				setContentView(R.layout.activity_indicator_pvt);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.obv));
				break;
			case 9:
				setContentView(R.layout.activity_indicator_cmo);
				break;
			case 10:
				setContentView(R.layout.activity_indicator_cmo);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.cci));
				break;
			case 11: // mom
				setContentView(R.layout.activity_indicator_cmo);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.mom));
				break;
			case 12:
				setContentView(R.layout.activity_indicator_cci);
				break;
			case 13: // mfi
				setContentView(R.layout.activity_indicator_cci);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.mfl));
				break;
			case 14:	// WILLR
				setContentView(R.layout.activity_indicator_cci);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.wr));
				break;
			case 15:	// RSI
				setContentView(R.layout.activity_indicator_cci);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.rsi));
				break;
			case 16:	//STOCH
				setContentView(R.layout.activity_indicator_stoch);
				break;
			case 17:
				setContentView(R.layout.activity_indicator_stochrsi);
				break;
			case 18:
				setContentView(R.layout.activity_indicator_uo);
				break;
			case 19:
			case 20:
				setContentView(R.layout.activity_indicator_sar);
				break;
			case 21:
				setContentView(R.layout.activity_indicator_kc);
				break;
			case 22:	// DEMA
				setContentView(R.layout.activity_indicator_setting);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.dema));
				break;
			case 23:	// TEMA
				setContentView(R.layout.activity_indicator_setting);
				((TextView) findViewById(R.id.setting_lineColor)).setText(getResources().getString(R.string.tema));
				break;
            }
		}

		@Override
		protected void onCreate (Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentViewLayout();

	        newColorPanelView = (ColorPanelView) findViewById(R.id.cpv_color_panel_new_1);
			if (newColorPanelView != null)
	        	newColorPanelView.setOnClickListener(this);
	        newColorPanelView1 = (ColorPanelView) findViewById(R.id.cpv_color_panel_new_2);
			if (newColorPanelView1 != null)
				newColorPanelView1.setOnClickListener(this);
	        newColorPanelView2 = (ColorPanelView) findViewById(R.id.cpv_color_panel_new_3);
			if (newColorPanelView2 != null)
				newColorPanelView2.setOnClickListener(this);
	        newColorPanelView3 = (ColorPanelView) findViewById(R.id.cpv_color_panel_new_4);
			if (newColorPanelView3 != null)
				newColorPanelView3.setOnClickListener(this);

	        newColorPanelViewUpper = (ColorPanelView) findViewById(R.id.cpv_color_panel_upper);
			if (newColorPanelViewUpper != null)
				newColorPanelViewUpper.setOnClickListener(this);
	        newColorPanelViewLower = (ColorPanelView) findViewById(R.id.cpv_color_panel_lower);
			if (newColorPanelViewLower != null)
				newColorPanelViewLower.setOnClickListener(this);

			final NumberPicker lineWidth = (NumberPicker) findViewById(R.id.line_width);
			if (lineWidth != null)
				lineWidth.setMin(1);

			Spinner methodType = (Spinner) findViewById(R.id.setting_method_type);
			if (methodType != null) { // Apply the adapter to the spinner
				ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
						R.array.pref_MA_type_titles,
						android.R.layout.simple_spinner_item);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				methodType.setAdapter(mAdapter);
			}

			Spinner lineType = (Spinner)findViewById(R.id.spinner_line_type);
			if (lineType != null) { // Apply the adapter to the spinner
				ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
						R.array.pref_line_types,
						R.layout.spinner_item);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				lineType.setAdapter(mAdapter);
			}

			Spinner lineType1 = (Spinner)findViewById(R.id.spinner_line_type1);
			if (lineType1 != null) { // Apply the adapter to the spinner
				ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
						R.array.pref_line_types,
						R.layout.spinner_item);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				lineType1.setAdapter(mAdapter);
				lineType1.setAdapter(mAdapter);
			}

			Spinner lineType2 = (Spinner)findViewById(R.id.spinner_line_type2);
			if (lineType2 != null) { // Apply the adapter to the spinner
				ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
						R.array.pref_line_types,
						R.layout.spinner_item);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				lineType2.setAdapter(mAdapter);
			}

			Spinner priceType = (Spinner) findViewById(R.id.spinner_price_type);

			if (global.indicator.mType == 0) // main indicator
			{
				ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
						R.array.pref_chart_type_titles,
						android.R.layout.simple_spinner_item);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				priceType.setAdapter(mAdapter);

				String strChartType = getResources().getString(R.string.pref_chart_type);
				priceType.setPrompt(strChartType);
				priceType.setContentDescription(strChartType);				//for accessibility
				priceType.setAdapter(mAdapter);
				priceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
					{
						EditText edit = (EditText) findViewById(R.id.edit_pips);
						if (pos == 5)
						{
							edit.setVisibility(View.VISIBLE);
							edit.setText(String.format("%d", (int) global.indicator.mParameters[1]));
						} else
							edit.setVisibility(View.INVISIBLE);
						setFillColor(pos);
						return;
					}

					@Override
					public void onNothingSelected (AdapterView < ? > parent)
					{
					}
				});
			}
			else {
				if (priceType != null) {

					ArrayAdapter<CharSequence> mAdapter;
					if (global.indicator.mType == 16)
						mAdapter = ArrayAdapter.createFromResource(this,
							R.array.pref_stoch_type,
							android.R.layout.simple_spinner_item);
					else
						mAdapter = ArrayAdapter.createFromResource(this,
							R.array.pref_price_type_titles,
							android.R.layout.simple_spinner_item);
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					priceType.setAdapter(mAdapter);

					priceType.setPrompt("Price Type");
					priceType.setContentDescription("Price Type");

					priceType.setAdapter(mAdapter);
				}
			}

			setTitle(String.format("%s %s", global.indicator.mName, getResources().getString(R.string.settings)));
			resetIndicators();
			readSettings();
		}

		private void setFillColor (int selected)
		{
			if (selected < 0)
				selected = global.indicator.mLineType[0];

			TextView backColor = (TextView) findViewById(R.id.setting_backColor);
			if (selected == 2) // fill below line
			{
				if (backColor != null)
					backColor.setVisibility(View.VISIBLE);
				if (newColorPanelView3 != null)
					newColorPanelView3.setVisibility(View.VISIBLE);
			}
			else {
				if (backColor != null)
					backColor.setVisibility(View.INVISIBLE);
				if (newColorPanelView3 != null)
					newColorPanelView3.setVisibility(View.INVISIBLE);
			}
		}

		private void resetIndicators ()
		{
			int height = RFABTextUtil.dip2px(this, 50);
			int leftMargin = RFABTextUtil.dip2px(this, 10);

			RelativeLayout layout = findViewById(R.id.addon_layout);

			TextViewCustom btnAdd = findViewById(R.id.setting_indicator_title);
			if (btnAdd != null)
			{
				btnAdd.setCustomImage(R.drawable.plus);		// + sign
				btnAdd.setOnTouchListener(this);
			}

			// row counter shared by both lists so the entries stack below each other
			int cnt = 1;
			if (global.indicator.mArrayAddonIndicator != null && global.indicator.mArrayAddonIndicator.size() > 0)
			{
				layout.setVisibility(View.VISIBLE);
				for (Indicator addonIndicator : global.indicator.mArrayAddonIndicator)
				{
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					relativeParams.setMargins(leftMargin, cnt * height, relativeParams.rightMargin, relativeParams.bottomMargin);			// already 0

					TextViewCustom btnIndicator = new TextViewCustom (this);
					btnIndicator.customData = addonIndicator;

					btnIndicator.setText(addonIndicator.getTitle());
					btnIndicator.setLayoutParams(relativeParams);

					btnIndicator.setTextSize(16);
					layout.addView(btnIndicator);
					btnIndicator.setOnTouchListener(this);
					cnt++;
				}
			}

			if (global.indicator.mType == 0 && global.mChart.getArrayIndicator().size() > 0)
			{
				layout.setVisibility(View.VISIBLE);
				for (Indicator addonIndicator : global.mChart.getArrayIndicator())
				{
					if (addonIndicator == global.indicator)
						continue;
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
					relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					relativeParams.setMargins(leftMargin, cnt * height, relativeParams.rightMargin, relativeParams.bottomMargin);			// already 0

					TextViewCustom btnIndicator = new TextViewCustom (this);
					btnIndicator.customData = addonIndicator;

					btnIndicator.setText(addonIndicator.getTitle());
					btnIndicator.setLayoutParams(relativeParams);

					btnIndicator.setTextSize(16);
					layout.addView(btnIndicator);
					btnIndicator.setOnTouchListener(this);
					cnt++;
				}
			}
		}

		private void deleteIndicator (Indicator addonIndicator)
		{
			if (global.indicator == null)
				global.indicator = mIndicator;

			if (addonIndicator != null)
			{
				if (global.indicator.mArrayAddonIndicator != null)
					global.indicator.mArrayAddonIndicator.remove(addonIndicator);
				global.mChart.getArrayIndicator().remove(addonIndicator);
				global.dbOper.deleteIndicator(addonIndicator);
			}

			RelativeLayout layout = (RelativeLayout)findViewById(R.id.addon_layout);

			int cnt = layout.getChildCount();
			for (int i = cnt - 1; i >= 0; i--)
			{
				View v = layout.getChildAt(i);

				if (v.getId() != R.id.setting_indicator_title && v.getId() != R.id.setting_separator)
				{
					if (v != null &&  addonIndicator != null)
						layout.removeView(v);
				}
				else
				{
					if (v.getId() == R.id.setting_indicator_title)
					{
						TextViewCustom btnAdd = (TextViewCustom) v;
						if (btnAdd.isClose())
						{
							if (bEnterPlus)			// avoid double touch
								break;
							btnAdd.setClose(false);
							bEnterPlus = true;

							Intent i1 = new Intent(this, ChartSettingsActivity.class);
							i1.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ChartSettingsActivity.AddPreferenceFragment.class.getName());
							i1.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
							startActivity(i1);
							return;
						}
					}
				}

			}
			if (addonIndicator != null)
				resetIndicators();
		}

		@Override
		protected void onResume ()
		{
			super.onResume();
			bEnterPlus = false;
			mHotItem = null;		// an entry opened before can be opened again

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.addon_layout);
			if (layout != null)
			{
				int cnt = layout.getChildCount();
				for (int i = cnt - 1; i >= 0; i--)
				{
					View v = layout.getChildAt(i);
					if (v instanceof TextViewCustom)
						((TextViewCustom)v).setClose(false);
				}
			}

			// back from an add-on's page, this page's indicator is the current one again
			global.indicator = mIndicator;
		}

		private View mHotItem = null;
		boolean bEnterPlus = false;		// to avoid double enter

		@Override
		public boolean onTouch (View v, MotionEvent event)
		{
			TextViewCustom t = (TextViewCustom) v;
			Indicator addonIndicator = (Indicator) t.customData;

			if (t.isClose())			// touch the x
			{
				deleteIndicator(addonIndicator);
				return true;
			}

			if (mHotItem == v)
				return false;

			mHotItem = v;

			if (v.getId() == R.id.setting_indicator_title)
				return true;

			global.indicator = (Indicator) t.customData;
			startActivity(new Intent(this, IndicatorSettingActivity.class));
			return true;
		}

		@Override
		public void onColorSelected (int dialogId, int color)
		{
			switch (dialogId)
			{
				case DIALOG_ID:
					if (newColorPanelView != null)
						newColorPanelView.setColor(color);
					break;
				case DIALOG_ID1:
					if (newColorPanelView1 != null)
						newColorPanelView1.setColor(color);
					break;
				case DIALOG_ID2:
					if (newColorPanelView2 != null)
						newColorPanelView2.setColor(color);
					break;
				case DIALOG_ID3:
					if (newColorPanelView3 != null)
						newColorPanelView3.setColor(color);
					break;
				case DIALOG_IDUPPER:
					if (newColorPanelViewUpper != null)
						newColorPanelViewUpper.setColor(color);
					break;
				case DIALOG_IDLOWER:
					if (newColorPanelViewLower != null)
						newColorPanelViewLower.setColor(color);
			}
		}

		@Override
		public void onDialogDismissed (int dialogId)
		{
		}

		@Override
		public void onClick (View v)
		{
			int id = v.getId();
			if (id == R.id.cpv_color_panel_new_1)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_ID).setColor(global.indicator.mColors[0])
						.setShowAlphaSlider(false).show(this);
			}
			else if (id == R.id.cpv_color_panel_new_2)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_ID1).setColor(global.indicator.mColors[1])
						.setShowAlphaSlider(false).show(this);
			}
			else if (id == R.id.cpv_color_panel_new_3)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_ID2).setColor(global.indicator.mColors[2])
						.setShowAlphaSlider(false).show(this);
			}
			else if (id == R.id.cpv_color_panel_new_4)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_ID3).setColor(global.indicator.mBackgroundColor)
						.setShowAlphaSlider(true).show(this);
			}
			else if (id == R.id.cpv_color_panel_upper)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_IDUPPER).setColor(global.indicator.mDownColor)
						.setShowAlphaSlider(false).show(this);
			}
			else if (id == R.id.cpv_color_panel_lower)
			{
				ColorPickerDialog.newBuilder().setDialogType(1)
						.setAllowPresets(false).setDialogId(DIALOG_IDLOWER).setColor(global.indicator.mUpColor)
						.setShowAlphaSlider(false).show(this);
			}
		}



		@Override
		public boolean onKeyDown (int keyCode, KeyEvent event)
		{
			mHotItem = null;
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onCreateOptionsMenu (Menu m) 
		{
			getMenuInflater().inflate(R.menu.done, m);

			MenuItem mi = m.findItem(R.id.viewForex);
			mi.setVisible(false);
			mi = m.findItem(R.id.viewForex2);
			mi.setVisible(false);
			mi = m.findItem(R.id.viewCrypto2);
			mi.setVisible(false);
			mi = m.findItem(R.id.viewCrypto);
			mi.setVisible(false);
			return true;
		}

		private void saveSettings ()
		{
			NumberPicker lineWidth = (NumberPicker) findViewById(R.id.line_width);
			if (lineWidth != null)
				global.indicator.mlineWidth[0] = (int) lineWidth.getValue();

			if (global.indicator.mType != 0) // Non-main indicator
			{
				Spinner ma_type = (Spinner) findViewById(R.id.setting_method_type);
				if (ma_type != null)
					global.indicator.mParameters[3] = ma_type.getSelectedItemPosition();

				NumberPicker period = (NumberPicker) findViewById(R.id.period_picker);
				if (period != null)
					global.indicator.mParameters[0] = (int) period.getValue();

				period = (NumberPicker) findViewById(R.id.period1_picker);
				if (period != null)
					global.indicator.mParameters[1] = (int) period.getValue();

				period = (NumberPicker) findViewById(R.id.period2_picker);
				if (period != null)
					global.indicator.mParameters[2] = (int) period.getValue();

				period = (NumberPicker) findViewById(R.id.period3_picker);
				if (period != null)
					global.indicator.mParameters[3] = (int) period.getValue();

				NumberPicker line_width_picker = (NumberPicker) findViewById(R.id.line_width_picker);
				if (line_width_picker != null)
					global.indicator.mlineWidth[0] = (int) line_width_picker.getValue();

				line_width_picker = (NumberPicker) findViewById(R.id.line_width_picker1);
				if (line_width_picker != null)
					global.indicator.mlineWidth[1] = (int) line_width_picker.getValue();

				line_width_picker = (NumberPicker) findViewById(R.id.line_width_picker2);
				if (line_width_picker != null)
					global.indicator.mlineWidth[2] = (int) line_width_picker.getValue();

				line_width_picker = (NumberPicker) findViewById(R.id.upper_line_width_picker);
				if (line_width_picker != null)
					global.indicator.mUpperBandLineWidth = (int) line_width_picker.getValue();

				line_width_picker = (NumberPicker) findViewById(R.id.lower_line_width_picker);
				if (line_width_picker != null)
					global.indicator.mLowerBandLineWidth = (int) line_width_picker.getValue();

				final Spinner priceType = (Spinner) findViewById(R.id.spinner_price_type);
				if (priceType != null)
				{
					if (global.indicator.mType == 16)			// stochastic
						global.indicator.mParameters[3] = priceType.getSelectedItemPosition();
					else
						global.indicator.mPriceType = priceType.getSelectedItemPosition();
				}

				final Spinner lineType = (Spinner) findViewById(R.id.spinner_line_type);
				if (lineType != null)
					global.indicator.mLineType[0] = (char) lineType.getSelectedItemPosition();

				final Spinner lineType1 = (Spinner) findViewById(R.id.spinner_line_type1);
				if (lineType1 != null)
					global.indicator.mLineType[1] = (char) lineType1.getSelectedItemPosition();

				final Spinner lineType2 = (Spinner) findViewById(R.id.spinner_line_type2);
				if (lineType2 != null)
					global.indicator.mLineType[2] = (char) lineType2.getSelectedItemPosition();

				final EditText edit = (EditText) findViewById(R.id.edit_pips);
				if (edit != null)
				{
					String pips = edit.getText().toString();
					if (!pips.isEmpty())
						global.indicator.mUpperBand = Integer.parseInt(pips);
				}
				final EditText edit1 = (EditText) findViewById(R.id.edit_pips1);
				if (edit1 != null)
				{
					String pips = edit1.getText().toString();
					if (!pips.isEmpty())
						global.indicator.mLowerBand = Integer.parseInt(pips);
				}
			}
			else  // main indicator
			{
				final Spinner priceType = (Spinner) findViewById(R.id.spinner_price_type);
				char selected = (char) priceType.getSelectedItemPosition();

				if (!Global.login && (selected == Indicator.S_TYPE_RENKO || selected == Indicator.S_TYPE_3LINE))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.no_right_for_renko), Toast.LENGTH_SHORT).show();
					selected = Indicator.S_TYPE_CANDLE;
				}
				global.indicator.mLineTypeChanged = false;
				if (global.indicator.mLineType[0] < 3 && selected >= 3)		// if type changed, need recalculate
					global.indicator.mLineTypeChanged = true;
				else if (global.indicator.mLineType[0] >= 3 && selected < 3)
					global.indicator.mLineTypeChanged = true;
				else if (global.indicator.mLineType[0] >= 3 && selected >= 3 && global.indicator.mLineType[0] != selected)
					global.indicator.mLineTypeChanged = true;

				global.indicator.mLineType[0] = selected;
				if (selected == Indicator.S_TYPE_RENKO)
				{
					String pips = ((EditText) findViewById(R.id.edit_pips)).getText().toString();
					if (!pips.isEmpty())
						if (global.indicator.mParameters[1] != Integer.parseInt(pips)) // may need to recalculate if range changes
						{
							global.indicator.mParameters[1] = Integer.parseInt(pips);
							global.indicator.mLineTypeChanged = true;
						}
				}
			}

			global.indicator.mColors[0] = newColorPanelView.getColor();
			if (newColorPanelView1 != null)
				global.indicator.mColors[1] = newColorPanelView1.getColor();
			if (newColorPanelView2 != null)
				global.indicator.mColors[2] = newColorPanelView2.getColor();
			if (newColorPanelView3 != null)
				global.indicator.mBackgroundColor = newColorPanelView3.getColor();
			if (newColorPanelViewUpper != null)
				global.indicator.mDownColor = newColorPanelViewUpper.getColor();
			if (newColorPanelViewLower != null)
				global.indicator.mUpColor = newColorPanelViewLower.getColor();

			global.dbOper.updateIndicator(global.indicator);

			finish();
		}


		private void readSettings ()
		{
			NumberPicker np = (NumberPicker) findViewById(R.id.period_picker);
			if (np != null)
				np.setValue((int) global.indicator.mParameters[0]);
			np = (NumberPicker) findViewById(R.id.period1_picker);
			if (np != null)
				np.setValue((int) global.indicator.mParameters[1]);
			np = (NumberPicker) findViewById(R.id.period2_picker);
			if (np != null)
				np.setValue((int) global.indicator.mParameters[2]);
			np = (NumberPicker) findViewById(R.id.period3_picker);
			if (np != null)
				np.setValue((int) global.indicator.mParameters[3]);

			Spinner method_spinner = (Spinner) findViewById(R.id.setting_method_type);
			if (method_spinner != null)
				method_spinner.setSelection((int) global.indicator.mParameters[3]);

			np = (NumberPicker) findViewById(R.id.line_width_picker);
			if (np != null)
				np.setValue(global.indicator.mlineWidth[0]);
			np = (NumberPicker) findViewById(R.id.line_width_picker1);
			if (np != null)
				np.setValue(global.indicator.mlineWidth[1]);
			np = (NumberPicker) findViewById(R.id.line_width_picker2);
			if (np != null)
				np.setValue(global.indicator.mlineWidth[2]);
			np = (NumberPicker) findViewById(R.id.upper_line_width_picker);
			if (np != null)
				np.setValue(global.indicator.mUpperBandLineWidth);
			np = (NumberPicker) findViewById(R.id.lower_line_width_picker);
			if (np != null)
				np.setValue(global.indicator.mLowerBandLineWidth);

			final Spinner lineType = (Spinner) findViewById(R.id.spinner_line_type);
			if (lineType != null)
				lineType.setSelection(global.indicator.mLineType[0]);

			final Spinner lineType1 = (Spinner) findViewById(R.id.spinner_line_type1);
			if (lineType1 != null)
				lineType1.setSelection(global.indicator.mLineType[1]);

			final Spinner lineType2 = (Spinner) findViewById(R.id.spinner_line_type2);
			if (lineType2 != null)
				lineType2.setSelection(global.indicator.mLineType[2]);

			final Spinner priceType = (Spinner) findViewById(R.id.spinner_price_type);
			if (global.indicator.mType == 0) {
					priceType.setSelection(global.indicator.mLineType[0]);
				EditText edit = (EditText) findViewById(R.id.edit_pips);
				if (global.indicator.mLineType[0] == Indicator.S_TYPE_RENKO)
				{
					edit.setVisibility(View.VISIBLE);
					edit.setText(String.format("%d", (int) global.indicator.mParameters[1]));
				} else
				{
					setFillColor(-1);
					edit.setVisibility(View.INVISIBLE);
				}
			}
			else 
			{
				if (priceType != null)
				{
					if (global.indicator.mType == 16)
						priceType.setSelection((int) global.indicator.mParameters[3]);
					else
						priceType.setSelection(global.indicator.mPriceType);
				}

				final EditText edit = (EditText) findViewById(R.id.edit_pips);
				if (edit != null)
					edit.setText(String.format("%d", (int) global.indicator.mUpperBand));
				final EditText edit1 = (EditText) findViewById(R.id.edit_pips1);
				if (edit1 != null)
					edit1.setText(String.format("%d", (int) global.indicator.mLowerBand));
			}

			final NumberPicker lineWidth = (NumberPicker) findViewById(R.id.line_width);
			if (lineWidth != null)
			{
				lineWidth.setType(2);
				lineWidth.setValue(global.indicator.mlineWidth[0]);
			}

			newColorPanelView.setColor(global.indicator.mColors[0]);
			if (newColorPanelView1 != null)
				newColorPanelView1.setColor(global.indicator.mColors[1]);
			if (newColorPanelView2 != null)
				newColorPanelView2.setColor(global.indicator.mColors[2]);
			if (newColorPanelView3 != null)
				newColorPanelView3.setColor(global.indicator.mBackgroundColor);
			if (newColorPanelViewUpper != null)
				newColorPanelViewUpper.setColor(global.indicator.mDownColor);
			if (newColorPanelViewLower != null)
				newColorPanelViewLower.setColor(global.indicator.mUpColor);
		}

		@Override
		public boolean onOptionsItemSelected (MenuItem item)
		{
			if (item.getItemId() == R.id.viewDone)
			{
				mHotItem = null;
				saveSettings();
				finish();

				Intent intent = new Intent(getApplicationContext(), CandleStickChartActivity.class);
				// clear the activities above the chart
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			return true;
		}

		public void popAlertDialog (final String str, final Indicator gp)
		{
		}


	}
