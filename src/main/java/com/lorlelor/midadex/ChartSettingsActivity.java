/*
 * Lists a chart's indicators as preference headers and lets the user open one for editing, tick
 * new ones to add, or tick existing ones to delete, then writes the outcome to shared preferences
 * and the database. onBuildHeaders flattens Global.indicatorArray into the static
 * indicatorArraySetting and rebuilds Global.indicatorMap keyed by mKey. The setting fragment looks
 * its indicator up in that map, the delete fragment lists indicatorArraySetting, and the add and
 * delete fragments clear MainActivity.global.indicator; together with mDelete, that field decides
 * which branch saveSettings takes. The add and delete screens run in fresh instances of this
 * activity started from the menu, so the mode travels between instances through the static fields.
 */
package com.lorlelor.midadex;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.github.mikephil.charting.data.filter.Indicator;
import com.lorlelor.midadex.notimportant.Global;
import com.lorlelor.midadex.notimportant.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartSettingsActivity extends PreferenceActivity {
	List<Header> targetOrig;
	/**
	 * Static so the instance that handles Done or Remove sees the mode chosen from the menu of the
	 * instance that launched it; true selects the delete branch of saveSettings.
	 */
	private static boolean mDelete;
	/**
	 * Rebuilt by onBuildHeaders; the position of each entry is the N in the "chk_del_N" keys
	 * written by DeletePreferenceFragment and read back by saveSettings, so the list must not
	 * change between those two steps.
	 */
	static ArrayList<Indicator> indicatorArraySetting = new ArrayList<Indicator>();
	/**
	 * Opens one indicator: VOL indicators get the pref_vol screen here, while every other named
	 * indicator and the case with no name both close this activity and hand over to
	 * IndicatorSettingActivity with request code 2.
	 */
	public static class SettingPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Opening a single indicator always leaves delete mode, so a later Done updates
			// instead of deleting.
			if(mDelete==true) mDelete = false;
			String chartName = "";
			final Bundle args = getArguments();
			if (args != null) {
				// On a fresh start the name comes only from the arguments; after recreation the
				// saved state wins, with the argument as fallback. If args is null, chartName
				// stays empty rather than null.
				if (savedInstanceState == null) {
					if(chartName.isEmpty() && args != null) chartName = args.getString("category");
				} else {
					if(chartName.isEmpty()) chartName = savedInstanceState.getString("category", args.getString("category"));
				}
			}
			// Null here means the arguments carried no "category" string, which is treated as a
			// request for a brand new indicator.
			if(chartName==null) //new indicator by code
			{
				Intent newIndicator = new Intent(getActivity(), IndicatorSettingActivity.class);
				getActivity().finish();

				if(MainActivity.global.indicator!=null) {
                    Indicator inc = MainActivity.global.indicator;
					MainActivity.global.indicator = inc;
				}

				startActivityForResult(newIndicator, 2);
				return;
			}

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// A non-empty name selects the indicator that onBuildHeaders stored under that key;
			// the empty name falls back to whatever indicator is already selected.
			if(!chartName.isEmpty()) {
				MainActivity.global.indicator = Global.indicatorMap.get(chartName);
			} else
				if(MainActivity.global.indicator.mKey != null) chartName = MainActivity.global.indicator.mKey;
			if(chartName == null) return;
			// Any key containing "VOL" is edited in place; the indicator first refreshes its
			// stored layout values so the screen loaded next shows them.
			if(chartName.contains("VOL")) {
				if(MainActivity.global.indicator != null) MainActivity.global.indicator.updateLayout(sharedPref);
				addPreferencesFromResource(R.xml.pref_vol);
			} else {
				getActivity().finish();
				Intent newIndicator = new Intent(getActivity(), IndicatorSettingActivity.class);
				if(MainActivity.global.indicator!=null) {
                    Indicator inc = MainActivity.global.indicator;
					MainActivity.global.indicator = inc;
				}
				// The indicator key is passed to IndicatorSettingActivity as the intent data.
				newIndicator.setData(Uri.parse(chartName));
				startActivityForResult(newIndicator, 2);
			}
			setHasOptionsMenu(true);
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			// While a detail screen is open only Done is offered; each item is checked for null
			// because the menu may not contain it.
			if(menu.findItem(R.id.viewDelete)!=null) menu.findItem(R.id.viewDelete).setVisible(false);
			if(menu.findItem(R.id.viewNew)!=null) menu.findItem(R.id.viewNew).setVisible(false);
			if(menu.findItem(R.id.viewDone)!=null) menu.findItem(R.id.viewDone).setVisible(true);
		}

	}

	/**
	 * Shows one unticked checkbox per indicator type, titled from list_indicators and keyed
	 * "chk_ind_<abrev>" from list_indicator_abrev. The two arrays are read in parallel, so the
	 * abbreviation array must be at least as long as the title array.
	 */
	public static class AddPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notification);
			// A null selection makes saveSettings take its insert branch.
			MainActivity.global.indicator = null;
			String[] list_keys = getResources().getStringArray(R.array.list_indicators);
			String[] list_abrevs = getResources().getStringArray(R.array.list_indicator_abrev);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPref.edit();
			PreferenceCategory addIndicator= (PreferenceCategory) findPreference("indicator");
			int index = 0;
			for(String key:list_keys) {
				CheckBoxPreference cb = new CheckBoxPreference(getActivity());
				cb.setTitle(key);
				key = "chk_ind_"+list_abrevs[index];
				// Each stored flag is reset to false before the box is shown, so ticks left over
				// from an earlier visit are not inserted again.
				editor.putBoolean(key, false);
				editor.apply();
				cb.setKey(key);
				cb.setChecked(false);
				addIndicator.addPreference(cb);
				index++;
			}
			setHasOptionsMenu(true);
			getActivity().setTitle(getResources().getString(R.string.add_indicator));
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			if(menu.findItem(R.id.viewDelete)!=null) menu.findItem(R.id.viewDelete).setVisible(false);
			if(menu.findItem(R.id.viewNew)!=null) menu.findItem(R.id.viewNew).setVisible(false);
			if(menu.findItem(R.id.viewDone)!=null) menu.findItem(R.id.viewDone).setVisible(true);
		}
	}

	/**
	 * Offers one checkbox per entry of indicatorArraySetting; the same list must already have been
	 * built by onBuildHeaders, because the box keys are positions in it.
	 */
	public static class DeletePreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_notification);
			PreferenceCategory delIndicatorCategory= (PreferenceCategory) findPreference("indicator");
			MainActivity.global.indicator = null;
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPref.edit();
			int index = 0;
			// Counts repeated names so equal names stay distinguishable: three indicators named X
			// are titled "X", "X 2" and "X 3".
			Map<String, Integer> map = new HashMap<String, Integer>();
			for(Indicator indicator:indicatorArraySetting)
			{
				String key = indicator.mName;
				String labelKeyTitle = key;
				Integer value = map.get(key);
				if (value != null) {
					labelKeyTitle = indicator.mName + " " + (value + 1);
					map.put(indicator.mName, value + 1);
				} else {
					labelKeyTitle = indicator.mName;
					map.put(indicator.mName, new Integer(1));
				}
				CheckBoxPreference cb = new CheckBoxPreference(getActivity());
				cb.setTitle(labelKeyTitle);
				// The key holds the position, not the name, so saveSettings can map a tick
				// straight back to a list entry.
				key = "chk_del_"+index;
				editor.putBoolean(key, false);
				editor.apply();
				cb.setKey(key);
				cb.setChecked(false);
				delIndicatorCategory.addPreference(cb);
				index++;
			}
			setHasOptionsMenu(true);
			getActivity().setTitle(getResources().getString(R.string.del_indicator));
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			if(menu.findItem(R.id.viewDelete)!=null) menu.findItem(R.id.viewDelete).setVisible(false);
			if(menu.findItem(R.id.viewNew)!=null) menu.findItem(R.id.viewNew).setVisible(false);
			if(menu.findItem(R.id.viewDone)!=null) menu.findItem(R.id.viewDone).setVisible(false);
			// Only Remove is offered here; it triggers the same save-and-return path as Done.
			if(menu.findItem(R.id.viewRemove)!=null) menu.findItem(R.id.viewRemove).setVisible(true);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The header list offers Delete and New and hides Done.
		if(menu.findItem(R.id.viewDelete)!=null) menu.findItem(R.id.viewDelete).setVisible(true);
		if(menu.findItem(R.id.viewNew)!=null) menu.findItem(R.id.viewNew).setVisible(true);
		if(menu.findItem(R.id.viewDone)!=null) menu.findItem(R.id.viewDone).setVisible(false);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chartsetting, menu);
		// Done and Remove start hidden; the fragments show them when a detail screen is active.
		if(menu.findItem(R.id.viewDone)!=null) menu.findItem(R.id.viewDone).setVisible(false);
		if(menu.findItem(R.id.viewRemove)!=null) menu.findItem(R.id.viewRemove).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.viewDelete) {
			// The flag is set before the new instance starts, so its saveSettings takes the delete
			// branch.
			mDelete = true;
			Intent intent = new Intent(ChartSettingsActivity.this, ChartSettingsActivity.class);
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, DeletePreferenceFragment.class.getName());
			intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
			startActivity(intent);
		}
		else if (id == R.id.viewNew) {
			mDelete = false;
			Intent intent = new Intent(ChartSettingsActivity.this, ChartSettingsActivity.class);
			intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AddPreferenceFragment.class.getName());
			intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
			startActivity(intent);
		}
		else if (id == R.id.viewDone || id == R.id.viewRemove) {
			saveSettings();
			mDelete = false;
			finish();
			startActivity(new Intent(getApplicationContext(), CandleStickChartActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * True when the size bits of screenLayout are XLARGE or larger; onIsMultiPane then shows
	 * headers and detail side by side.
	 */
	private static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public boolean onIsMultiPane() {
		return isXLargeTablet(this);
	}

	/**
	 * Rebuilds the shared list and map from Global.indicatorArray, then makes one header per entry
	 * plus a final "+" header. For a type-0 indicator with add-ons, the add-ons are added before
	 * the indicator itself; that order fixes the delete positions.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		Header header, headerOther;
		Bundle bundle;

		indicatorArraySetting.clear();

		for(Indicator indicator: Global.indicatorArray){
			if(indicator.mType == 0 && indicator.mArrayAddonIndicator != null)
				for(Indicator inc : indicator.mArrayAddonIndicator)
					indicatorArraySetting.add(inc);
			indicatorArraySetting.add(indicator);
		}

		// The map is cleared so keys of indicators that no longer exist do not remain; two entries
		// with the same mKey leave only the later one.
		Global.indicatorMap.clear();
		Map<String, Integer> map = new HashMap<String, Integer>();
		for(Indicator indicator:indicatorArraySetting)
		{
			header = new Header();
			String labelKeyTitle;
			String key = indicator.mName;
			Integer value = map.get(key);
			if (value != null) {
				labelKeyTitle = indicator.mName + " " + (value + 1);
				header.title = labelKeyTitle;
				map.put(indicator.mName, value + 1);
			} else {
				labelKeyTitle = indicator.mName;
				header.title = labelKeyTitle;
				map.put(indicator.mName, new Integer(1));
			}
			header.summary = "";
			header.fragment = SettingPreferenceFragment.class.getName();
			bundle = new Bundle();
			// SettingPreferenceFragment reads this "category" argument to find the indicator again
			// in Global.indicatorMap.
			bundle.putString("category", indicator.mKey);
			Global.indicatorMap.put(indicator.mKey, indicator);
			header.fragmentArguments = bundle;
			target.add(header);
		}
		//add new indicator
		headerOther = new Header();
		// This header opens AddPreferenceFragment, so its "+" category never reaches
		// SettingPreferenceFragment through the headers.
		headerOther.title = "+";
		headerOther.summary = "Add new indicators";
		headerOther.fragment = AddPreferenceFragment.class.getName();
		bundle = new Bundle();
		bundle.putString("category", "+");
		headerOther.fragmentArguments = bundle;
		target.add(headerOther);
		targetOrig = target;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is only logged; default handling still runs because the call falls through to
		// super.
		case KeyEvent.KEYCODE_BACK:
			Log.d(this.getClass().getName(), "back button pressed");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * invalidateHeaders makes the activity call onBuildHeaders again, which refreshes
	 * indicatorArraySetting and Global.indicatorMap.
	 */
	protected void onLoadSettings() {
		invalidateHeaders();
	}

	/**
	 * Only these fragment classes may be opened from EXTRA_SHOW_FRAGMENT or headers; the activity
	 * rejects any other class name.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		if (PreferenceFragment.class.getName().equals(fragmentName)
				|| SettingPreferenceFragment.class.getName().equals(fragmentName)
				|| AddPreferenceFragment.class.getName().equals(fragmentName)
				|| DeletePreferenceFragment.class.getName().equals(fragmentName))
			return true;
		else return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs one of three branches: delete the ticked entries, update the selected indicator, or
	 * insert every ticked new indicator type. Each change sets Global.indicatorChange.
	 */
	public void saveSettings() {
		String[] list_abrevs = getResources().getStringArray(R.array.list_indicator_abrev);

		int addAfterIndicator = indicatorArraySetting.size();

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();

		if(mDelete == true)
		{
			// Walks from the last position down so that removing an entry does not shift the
			// positions still to be checked against their "chk_del_N" flags.
			int index = indicatorArraySetting.size()-1;
			for(; index>=0; index--) //delete indicators here
			{
				Boolean chk_del = sharedPref.getBoolean("chk_del_"+index, false);
				if(chk_del==true)
				{
					MainActivity.global.dbOper.deleteIndicator(indicatorArraySetting.get(index));
					indicatorArraySetting.remove(index);
				}
			}

			Global.indicatorChange = true;
			// Returning here skips the count update below, so "chk_ind_count" is left as it was.
			return;
		}

		if(MainActivity.global.indicator != null)
		{
			MainActivity.global.indicator.saveSettings(sharedPref);
			MainActivity.global.dbOper.updateIndicator(MainActivity.global.indicator); //update
		}
		else //add new indicator
		{
			// New indicators are numbered from the current list size. With 3 existing indicators
			// and types A and B ticked, the keys become "chk_ind_A_3" and "chk_ind_B_4", stored
			// under "chk_ind_3" and "chk_ind_4", and the count becomes 5.
			for (String indicator : list_abrevs) {
				String chk_indicator = "chk_ind_"+indicator;
				boolean exist = sharedPref.contains(chk_indicator);
				if(exist == true) exist = sharedPref.getBoolean(chk_indicator, false);
				if(exist == true)
				{
					chk_indicator =chk_indicator+"_"+addAfterIndicator;
					Indicator inc = MainActivity.global.readIndicators(sharedPref, chk_indicator);
					// When readIndicators returns null, that type is skipped and the number is not
					// used up.
					if(inc!=null) {
						inc.saveSettings(sharedPref);
						inc.mAbrev = indicator;
						inc.mChartID = MainActivity.global.mChart.mIndex;
						MainActivity.global.dbOper.insertIndicator(inc);
						Global.indicatorChange = true;
						editor.putString("chk_ind_"+addAfterIndicator, chk_indicator);
						addAfterIndicator++;
						Global.indicatorChange = true;
					}
				}
			}
		}

		// In the update branch nothing is added, so the count written is the current list size.
		editor.putInt("chk_ind_count", addAfterIndicator); //addAfterIndicator is actual number of created indicators
		editor.apply();
	}

	/**
	 * Keeps a preference's summary in step with its value: lists show the label of the chosen
	 * entry, ringtones show their title or the silent text, and other types show the raw string.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();

			if (preference instanceof CheckBoxPreference) {
				onHandleSetting(preference, value);
			}
			else if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);
				// A value that is not among the list's entries clears the summary.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			}
			else if (preference instanceof RingtonePreference) {
				if (TextUtils.isEmpty(stringValue)) {
					preference.setSummary(R.string.pref_ringtone_silent);
				}
				else {
					Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
					// A URI that RingtoneManager cannot resolve leaves the summary empty.
					if (ringtone == null) {
						preference.setSummary(null);
					}
					else {
						String name = ringtone.getTitle(preference.getContext());
						preference.setSummary(name);
					}
				}
			}
			else {
				preference.setSummary(stringValue);
			}
			// Returning true lets the new value be stored.
			return true;
		}
	};

	private static void onHandleSetting(Preference preference, Object value)
	{
	}

	/**
	 * Sets the listener and then calls it once with the stored value, so the summary is correct
	 * before the user changes anything.
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		// Keys containing "chk_" are stored as booleans and others as strings, so each kind is
		// read with the matching getter.
		if(preference.getKey().contains("chk_")) {
			sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
					PreferenceManager
					.getDefaultSharedPreferences(preference.getContext())
					.getBoolean(preference.getKey(), false));
		} else
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PreferenceManager
				.getDefaultSharedPreferences(preference.getContext())
				.getString(preference.getKey(), ""));
	}

	/**
	 * Request code 2 is the one the setting fragment uses for IndicatorSettingActivity; its result
	 * also finishes this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) finish();
	}
}
