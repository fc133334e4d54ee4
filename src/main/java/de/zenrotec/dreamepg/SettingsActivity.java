/*
 * Builds a header-based settings screen and the preference fragments behind each header, all
 * reading and writing the app's SharedPreferences. Static helpers copy a profile value into a key
 * with a "_profile" suffix before a fragment inflates its XML, bind change listeners to those keys
 * and rewrite preference summaries from the default SharedPreferences. The activity applies its
 * theme before super.onCreate and again on resume, raising a restart flag when the theme id
 * changes, and in onPostCreate puts a toolbar above the list whose title comes from the static
 * currentTitle that each fragment's onCreate sets. Most fragments inflate XML, set up specific
 * listeners, then give any preference still without a change listener the shared default one;
 * every fragment sends the home button to a fresh SettingsActivity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import database.EpgDatabase;
import dialogs.ImportExportDialog;
import app.epg.ActionClickListener;
import app.epg.AppHelper;
import app.listeners.ButtonClickListener;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.ServiceReference;
import app.ui.BasePreferenceActivity;
import app.ui.BasePreferenceFragment;
import app.ui.MoviePreferenceClickListener;
import app.ui.ProfilePreferences;
import app.ui.SettingsChangeListener;
import app.ui.StringPrefListener;
import app.ui.ThemeColorChangeListener;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class SettingsActivity extends BasePreferenceActivity {

	/**
	 * Title shared by the activity and all fragments: each fragment's onCreate overwrites it,
	 * onPostCreate copies it into the toolbar, and back navigation resets it to the main settings
	 * label.
	 */
	public static String currentTitle;
	/**
	 * One listener instance shared by every preference that attachDefaultListener handles, and
	 * installed by hand on the theme type preference in the misc fragment.
	 */
	public static final SettingsChangeListener noChangeListener = new SettingsChangeListener();

	/**
	 * Reads prefName from the profile store, falling back to defaultValue, and writes it under
	 * prefName + "_profile"; for example "MAC" is copied to "MAC_profile". Fragments call this
	 * before addPreferencesFromResource, so the suffixed key already holds the value when the
	 * preference is inflated. commit() writes synchronously, so the value is stored before
	 * inflation starts.
	 */
	public static void storeProfileValue(final Activity context, String prefName, final String defaultValue) {
		ProfilePreferences profPref = ProfilePreferences.initInstance(context);

		// The suffixed key is the one the XML preferences use, while the plain prefName stays the
		// profile's own key.
		String prefNameProfile = prefName + "_profile";
		final String val = ProfilePreferences.getInstance().getString3(prefName, defaultValue);

		SharedPreferences.Editor editor = ProfilePreferences.getInstance().getEditor();
		editor.putString(prefNameProfile, val);
		editor.commit();
	}

	/**
	 * Must run after the XML is inflated, since it looks the preference up by its "_profile" key;
	 * a missing preference is skipped without error. The StringPrefListener gets the plain name
	 * and the refresh flag, and with refresh true the summary is filled now from the stored value.
	 */
	public static void bindProfilePreference(PreferenceFragment frag, String prefName, boolean refresh) {
		String prefNameProfile = prefName + "_profile";

		Preference pref = frag.findPreference(prefNameProfile);

		if (pref != null) {
			pref.setOnPreferenceChangeListener(new StringPrefListener(prefName, refresh));

			// The picon fragment passes false for the FTP password, so its stored value is not
			// written into the summary here.
			if (refresh)
				SettingsActivity.refreshSummary(pref);
		}
	}

	/**
	 * Only installs the shared listener when no listener is set yet, so fragments call it after
	 * wiring their specific listeners and those stay in place. For example in the admin fragment
	 * "number_tuners" gets the default listener, while "language_id" already has its own and only
	 * produces the log line. A null preference is ignored without logging.
	 */
	public static void attachDefaultListener(Preference preference) {
		if (preference != null && preference.getOnPreferenceChangeListener() == null) {
			preference.setOnPreferenceChangeListener(noChangeListener);
			SettingsActivity.refreshSummary(preference);
		} else
			if (preference != null) {
				AppHelper.log("Ignoring settings because already set: " + preference.getTitle(), false, false, false);
			}
	}

	/**
	 * Shortcut with a fallback of 0 for values that turn out to be stored as long.
	 */
	public static void refreshSummary(Preference preference) {
		updateSummaryFromStore(preference, 0);
	}

	/**
	 * Reads the stored value as a String first; SharedPreferences.getString throws
	 * ClassCastException when the key holds another type, and the catch then retries with getLong
	 * and defVal. A missing key yields "" from getString. If both reads fail, for example for a
	 * Boolean value, the summary is left as it was and nothing is rethrown.
	 */
	public static void updateSummaryFromStore(Preference preference, Number defVal) {
		if (preference != null) {
			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
				// For a TimePreference whose key is missing, "" reaches applySummary and its cast
				// to Long throws, so control also lands in the getLong retry below and the summary
				// shows defVal as a time.
				applySummary(preference, preferences.getString(preference.getKey(), ""));
			} catch (Exception e) {
				AppHelper.log("Wrong settings type: " + preference.getTitle(), false, false, false);
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
					// With the EPG prime time default, a missing key gives defVal, for example
					// today at 20:15 in millis, which applySummary then formats as a time.
					applySummary(preference, preferences.getLong(preference.getKey(), defVal.longValue()));
				} catch (Exception e1) {

				}
			}
		}
	}

	/**
	 * Turns a stored value into the summary text: a ListPreference shows the label whose entry
	 * value matches, any other preference shows the raw string. For entry values {"dark","light"}
	 * with labels {"Dark","Light"}, the value "light" finds index 1 and shows "Light"; a value not
	 * among the entry values gives index -1 and the raw string is shown. value must not be null,
	 * since toString is called first.
	 */
	public static void applySummary(Preference preference, Object value) {
		String stringValue = value.toString();

		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			int index = listPreference.findIndexOfValue(stringValue);

			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : stringValue);
		} else
			if (preference instanceof TimePreference) {

				Calendar cal = Calendar.getInstance();
				// A TimePreference needs a Long here; any other type throws ClassCastException,
				// which updateSummaryFromStore catches before retrying with getLong.
				cal.setTimeInMillis((Long) value);
				// The time text uses the formatter from EpgDatabase, the same one that formats
				// times elsewhere in the app.
				preference.setSummary(EpgDatabase.getTimeFormatter().format(cal.getTime()));
			} else {
				preference.setSummary(stringValue);
			}
	}

	@Override
	public final void attachBaseContext(Context newBase) {
		Context context = newBase;

		// The context is replaced with the language-adjusted one before super, so the activity's
		// resources resolve in the chosen language.
		context = AppHelper.updateLanguage(context);
		super.attachBaseContext(context);
	}

	/**
	 * Picks the style for the stored theme id in two passes. The first switch sets the app's main
	 * style and colors the system bars from it; the second sets the matching "Settings" style,
	 * which is the one left in effect. Between them it compares the id with the one recorded last
	 * time and flags a restart when it changed. onCreate calls this before super.onCreate, and
	 * onResume calls it again so a theme changed meanwhile is detected.
	 */
	public final void applyTheme() {
		AppHelper helper = AppHelper.getInstanceFor(this);

		String themeId = helper.getThemeId(this);

		AppHelper.log("Theme: Setting theme " + themeId, false, false, false);

		// change theme
		helper.clearCaches();
		// Unknown ids fall back to the dark style, the same as "dark".
		switch (helper.getThemeId(this)) {
			case "dark":
				setTheme(R.style.Theme_ZenroTec_Material_Dark);
				break;
			case "light":
				setTheme(R.style.Theme_ZenroTec_Material_Light);
				break;
			case "dark_dgrey":
				setTheme(R.style.Theme_ZenroTec_Material_Dark_DarkerGrey);
				break;
			case "dark_grey":
				setTheme(R.style.Theme_ZenroTec_Material_Dark_Grey);
				break;
			case "dark_holo":
				setTheme(R.style.Theme_ZenroTec_Material_Dark_Retro);
				break;
			case "dark_v9":
				setTheme(R.style.Theme_ZenroTec_Material_Dark_V9);
				break;
			case "dark_indigo":
				setTheme(R.style.Theme_ZenroTec_Material_Dark_Indigo);
				break;
			case "amoled":
				setTheme(R.style.Theme_ZenroTec_Material_AMOLED);
				break;
			case "light_teal":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Teal);
				break;
			case "light_cyan":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Cyan);
				break;
			case "light_grey":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Grey);
				break;
			case "light_indigo":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Indigo);
				break;
			case "light_yellow":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Yellow);
				break;
			case "light_red":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Red);
				break;
			case "light_orange":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Orange);
				break;
			case "light_gmail":
				setTheme(R.style.Theme_ZenroTec_Material_Light_DeepOrange);
				break;
			case "light_brown":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Brown);
				break;
			case "light_green":
				setTheme(R.style.Theme_ZenroTec_Material_Light_Green);
				break;
			case "light_dgrey":
				setTheme(R.style.Theme_ZenroTec_Material_Light_DarkGrey);
				break;
			default:
				setTheme(R.style.Theme_ZenroTec_Material_Dark);
				break;
		}

		// The bar color is read from the custom attribute while the first style is active.
		helper.setSystemBarColors(this, helper.getColor2(R.attr.colorPrimaryDarkCustom));

		// flag a restart if the theme has changed

		if (helper.lastUrl != null && !themeId.equals(helper.lastUrl)) {
			// Only a change from a recorded id counts: on the first call lastUrl is null and the
			// id is recorded without raising the flag. From "dark" to "light", for example, this
			// logs, posts THEME_CHANGED and stores RESTART_AFTER_THEME_CHANGE as true in the
			// profile store.
			AppHelper.log("Theme changed from " + helper.lastUrl + " to " + themeId, false, false, false);
			helper.runAsync(null, "THEME_CHANGED");

			ProfilePreferences.initInstance(this).putBoolean("RESTART_AFTER_THEME_CHANGE", true);
		}

		// Recorded on every call, so one theme change raises the flag once and later calls with
		// the same id do nothing.
		helper.lastUrl = themeId;

		AppHelper helper2 = AppHelper.getInstanceFor(this);

		helper2.clearCaches();

		// Same ids as the first switch, mapped to the Settings variants; "dark" and unknown ids
		// keep the plain dark style. Because setTheme is called last here, this style replaces the
		// one chosen above.
		switch (helper2.getThemeId(this)) {
			case "dark":
				setTheme(R.style.Theme_ZenroTec_Material_Dark);
				break;
			case "light":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light);
				break;
			case "dark_dgrey":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark_DarkerGrey);
				break;
			case "dark_grey":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark_Grey);
				break;
			case "dark_holo":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark_Retro);
				break;
			case "dark_v9":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark_V9);
				break;
			case "dark_indigo":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Dark_Indigo);
				break;
			case "amoled":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_AMOLED);
				break;
			case "light_teal":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Teal);
				break;
			case "light_cyan":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Cyan);
				break;
			case "light_grey":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Grey);
				break;
			case "light_indigo":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Indigo);
				break;
			case "light_yellow":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Yellow);
				break;
			case "light_red":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Red);
				break;
			case "light_orange":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Orange);
				break;
			case "light_gmail":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_DeepOrange);
				break;
			case "light_brown":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Brown);
				break;
			case "light_green":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_Green);
				break;
			case "light_dgrey":
				setTheme(R.style.Theme_ZenroTec_Material_Settings_Light_DarkGrey);
				break;
			default:
				setTheme(R.style.Theme_ZenroTec_Material_Dark);
				break;
		}

		// The bars are colored again, this time from colorPrimaryDark resolved against the
		// settings style just set.
		helper2.setSystemBarColors(this, helper2.resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimaryDark));
	}

	/**
	 * PreferenceActivity only instantiates fragments whose class name passes this check, so it
	 * accepts exactly these fifteen names; a new fragment class must be added here or it will not
	 * open.
	 */
	@Override
	public final boolean isValidFragment(String fragmentName) {
		if (PreferenceFragment.class.getName().equals(fragmentName) || EPGPreferenceFragment.class.getName().equals(fragmentName) || TimelinePreferenceFragment.class.getName().equals(fragmentName)
				|| MagazinePreferenceFragment.class.getName().equals(fragmentName) || ProfilePreferenceFragment.class.getName().equals(fragmentName) || BasePreferenceFragment.class.getName().equals(fragmentName)
				|| TimerPreferenceFragment.class.getName().equals(fragmentName) || MoviePreferenceFragment.class.getName().equals(fragmentName) || MiscPreferenceFragment.class.getName().equals(fragmentName)
				|| AdminPreferenceFragment.class.getName().equals(fragmentName) || PiconPreferenceFragment.class.getName().equals(fragmentName) || DataUpdatePreferenceFragment.class.getName().equals(fragmentName)
				|| DecoderPreferenceFragment.class.getName().equals(fragmentName) || ChromecastPreferenceFragment.class.getName().equals(fragmentName) || AudioPreferenceFragment.class.getName().equals(fragmentName))
			return true;
		else
			return false;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Objects.toString(data);
	}

	@Override
	public final void onBackPressed() {
		// super leaves the current fragment first, then the shared title goes back to the main
		// settings label.
		super.onBackPressed();

		isTaskRoot();

		setTitle(currentTitle = getString(R.string.menu_settings));
	}

	@Override
	public final void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views created during creation use it.
		applyTheme();

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			// Shows the up arrow only when the delegate provides an action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// opaque status bar drawn by the window itself
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Lets the window paint the status bar itself, so the colors set in applyTheme become
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Two panes only for screens of size class XLARGE or above; onPostCreate uses the same check
	 * to keep the main settings label as title.
	 */
	@Override
	public final boolean onIsMultiPane() {
		Configuration config = getResources().getConfiguration();
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Every time the screen goes into the background, VIEWSETTINGS_CHANGED is posted through
		// the helper obtained with the application context.
		AppHelper.getInstanceFor(getApplicationContext()).runAsync(null, "VIEWSETTINGS_CHANGED");
	}

	/**
	 * Puts a toolbar above the preference list, using the title chosen by the fragment that was
	 * created last. Any exception while doing so is logged and the screen stays without the
	 * toolbar.
	 */
	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try {
			// A null title happens before any fragment has set one; on XLARGE screens the main
			// label is used regardless of the fragment.
			if (currentTitle == null || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				currentTitle = getString(R.string.menu_settings);
			}

			// get root layout
			LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

			// Inflated with attachToRoot false and then added at index 0, so the toolbar sits
			// above the list rather than after it.
			Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
			root.addView(bar, 0);

			// Navigation clicks go to ButtonClickListener with the activity and the int 5.
			bar.setNavigationOnClickListener(new ButtonClickListener(this, 5));
			bar.setTitle(currentTitle);

			bar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		} catch (Exception e) {
			AppHelper.logException("Exception onPostCreate", e);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs after super.onResume so a theme changed in another screen is noticed and the
		// restart flag is set.
		applyTheme();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * Admin settings: connection data, language, time format, timezone, backup and restore, and
	 * the wizards. It also listens on the AppHelper for property changes from registration in
	 * onCreate until onDestroy, to react when the timezone changes.
	 */
	public static class AdminPreferenceFragment extends PreferenceFragment implements PropertyChangeListener {
		/**
		 * Fills a ListPreference with every timezone id the JVM knows. Entries and entry values
		 * are filled at the same index, so entry i is ids[i] followed by its short display name in
		 * brackets; the name is the daylight variant when the zone is in daylight time at the
		 * moment of the call, rendered in the stored language, which defaults to "de". The default
		 * value is the stored "timezone", or the device zone when none is stored.
		 */
		public static void populateTimezones(ListPreference lp) {
			String[] ids = TimeZone.getAvailableIDs();
			// The clone only gives an array of the same length; every slot is overwritten in the
			// loop.
			String[] list = ids.clone();

			Locale loc = new Locale(ProfilePreferences.getInstance().getString3("language_id", "de"));
			for (int i = 0; i < ids.length; i++) {
				list[i] = ids[i] + " (" + TimeZone.getTimeZone(ids[i]).getDisplayName(TimeZone.getTimeZone(ids[i]).inDaylightTime(new Date()), TimeZone.SHORT, loc) + ")";
			}
			lp.setEntries(list);
			lp.setDefaultValue(ProfilePreferences.getInstance().getString3("timezone", TimeZone.getDefault().getID()));
			lp.setEntryValues(ids);
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Objects.toString(data);

			// Request 1 (the file made for a backup) runs the export. Request 2 asks for confirmation first
			// and runs the import from the "yes" button. A cancelled pick or a missing URI does
			// nothing.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
				// Get the URI of the selected file
				final Uri fileUri = data.getData();
				// A result with no URI is ignored.
				if (fileUri != null) {
					ImportExportDialog importExportDialog = new ImportExportDialog();
					importExportDialog.notifyOnDismiss = true;
					importExportDialog.isExport = true;
					// getActivity() is null once the fragment is detached; the helper's activity
					// is used then.
					Activity context = getActivity();
					if (context == null)
						context = AppHelper.getInstance().getActivity();
					importExportDialog.activity = context;
					importExportDialog.fileUri = fileUri;
					// The dialog gets the export flag, the target file and MainActivityTV as its
					// setup target.
					importExportDialog.setupTarget = MainActivityTV.class;

					try {
						// A failure to show the dialog is only logged; the export does not run
						// then.
						importExportDialog.show(getFragmentManager(), "fragment_import_export");
					} catch (Exception e) {
						AppHelper.logException("Exception showing import/export dialog", e);
					}
				}
			}

			if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
				// Get the URI of the selected file
				Uri fileUri = data.getData();
				if (fileUri != null) {
					// The import runs only from the positive button through ActionClickListener
					// with the helper, activity and file; the negative button has no listener and
					// just closes the dialog.
					final AppHelper appHelper = AppHelper.getInstanceFor(getActivity());
					final Activity activity = getActivity();
					final Uri path = fileUri;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, appHelper.getAlertDialogTheme());
					builder.setTitle(R.string.import_question_title).setMessage(R.string.import_question_msg)
							.setPositiveButton(R.string.yes, new ActionClickListener(appHelper, activity, path)).setNegativeButton(R.string.no, null);

					AlertDialog dialog = builder.create();

					try {
						// As with the export, a failure to show is logged and nothing is imported.
						dialog.show();
					} catch (Exception e) {
						AppHelper.logException("Exception", e);
					}
				}
			}

		}

		/**
		 * Order matters here: profile values are copied to their "_profile" keys, then the XML is
		 * inflated, then those keys are bound, then the specific listeners are set, and only at
		 * the end does attachDefaultListener fill in the rest.
		 */
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// addUniqueListener is used for registration; onDestroy removes the same listener.
			AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);

			// MAC falls back to the manually entered MAC_MANUAL value and then to "".
			SettingsActivity.storeProfileValue(getActivity(), "MAC", ProfilePreferences.initInstance(getActivity())
					.getString3("MAC", ProfilePreferences.initInstance(getActivity()).getString3("MAC_MANUAL", "")));
			// The stored timezone falls back to the device's default zone id.
			SettingsActivity.storeProfileValue(getActivity(), "timezone", ProfilePreferences.initInstance(getActivity()).getString3("timezone", TimeZone.getDefault().getID()));

			addPreferencesFromResource(R.xml.pref_admin);

			SettingsActivity.bindProfilePreference(this, "MAC", true);
			SettingsActivity.bindProfilePreference(this, "timezone", true);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.admin_title);

			// Each specific listener below is followed by a summary refresh so the screen shows
			// the stored value at once.
			Preference prefLang = findPreference("language_id");
			if (prefLang != null) {
				prefLang.setOnPreferenceChangeListener(new AdminLanguageChangeListener(this));
				SettingsActivity.refreshSummary(prefLang);
			}

			Preference prefCheckKeystore = findPreference("ignore_certs");
			if (prefCheckKeystore != null) {
				prefCheckKeystore.setOnPreferenceChangeListener(new AdminEpgEnabledListener(this));
				SettingsActivity.refreshSummary(prefCheckKeystore);
			}

			Preference prefLogNew = findPreference("logToFileNew");
			if (prefLogNew != null) {
				prefLogNew.setOnPreferenceChangeListener(new LogFileChangeListener(this));
				SettingsActivity.refreshSummary(prefLogNew);
			}

			Preference prefImdb = findPreference("imdb_app");
			if (prefImdb != null) {
				prefImdb.setOnPreferenceChangeListener(new ImdbInstalledChangeListener(this));
				SettingsActivity.refreshSummary(prefImdb);
			}

			Preference prefYoutube = findPreference("youtube_app");
			if (prefYoutube != null) {
				prefYoutube.setOnPreferenceChangeListener(new YoutubeInstalledChangeListener(this));
				SettingsActivity.refreshSummary(prefYoutube);
			}

			Preference prefTimeFormat = findPreference("time_format");
			if (prefTimeFormat != null) {
				prefTimeFormat.setOnPreferenceChangeListener(new TimeFormatChangeListener(this));
				SettingsActivity.refreshSummary(prefTimeFormat);
			}

			Preference prefDeleteData = findPreference("button_delete_data");
			if (prefDeleteData != null) {
				prefDeleteData.setOnPreferenceClickListener(new AdminDataDeleteClickListener(this));
			}

			Preference lpTimezone = findPreference("timezone_profile");
			if (lpTimezone != null) {
				// The preference behind "timezone_profile" must be a ListPreference, or this cast
				// throws; its entries are built before the click listener is set.
				ListPreference lp = (ListPreference) lpTimezone;
				populateTimezones(lp);

				// The click listener gets the same ListPreference that was just filled.
				lp.setOnPreferenceClickListener(new AppState(lp));
			}

			Preference buttonRestore = findPreference("button_restore");
			if (buttonRestore != null) {
				buttonRestore.setOnPreferenceClickListener(new BackupClickListener(this));
			}

			Preference buttonExport = findPreference("button_backup");
			if (buttonExport != null) {
				buttonExport.setOnPreferenceClickListener(new BackupExportClickListener(this));
			}

			Preference buttonCheckConnection = findPreference("button_checkconnection");
			if (buttonCheckConnection != null) {
				buttonCheckConnection.setOnPreferenceClickListener(new CheckConnectionClickListener(this));
			}

			Preference buttonWizard = findPreference("button_wizard");
			if (buttonWizard != null) {
				buttonWizard.setOnPreferenceClickListener(new SetupWarningClickListener(this));
			}

			Preference buttonAndroidTV = findPreference("button_androidtv");
			if (buttonAndroidTV != null) {
				buttonAndroidTV.setOnPreferenceClickListener(new AndroidTvWizardClickListener(this));
			}

			Preference portTgl = findPreference("check_https_internal");
			if (portTgl != null) {
				// The HTTPS toggle uses HttpDataSourceFactory as its change listener.
				portTgl.setOnPreferenceChangeListener(new HttpDataSourceFactory(this));
			}

			// The host listener is attached only when the HTTPS toggle was found.
			if (portTgl != null) {
				findPreference("edittext_host_internal").setOnPreferenceChangeListener(new HostChangeListener(this));
			}

			Preference portPref = findPreference("edittext_port_internal");
			if (portPref != null) {
				portPref.setOnPreferenceChangeListener(new StreamingPortChangeListener(this));
			}

			Preference passwdPref = findPreference("edittext_password_internal");
			if (passwdPref != null) {
				passwdPref.setOnPreferenceChangeListener(new PasswordChangeListener(this));
			}

			Preference dataRefreshPref = findPreference("check_dataupdate");
			if (dataRefreshPref != null) {
				dataRefreshPref.setOnPreferenceChangeListener(new AlarmCheckChangeListener(this));
			}

			// Runs after all specific listeners, so "language_id", "time_format", "youtube_app",
			// "imdb_app", "MAC_profile" and "timezone_profile" keep theirs and only log;
			// "number_tuners" is the only one here that gets the shared default.
			SettingsActivity.attachDefaultListener(findPreference("language_id"));
			SettingsActivity.attachDefaultListener(findPreference("time_format"));
			SettingsActivity.attachDefaultListener(findPreference("number_tuners"));
			SettingsActivity.attachDefaultListener(findPreference("MAC_profile"));
			SettingsActivity.attachDefaultListener(findPreference("timezone_profile"));
			findPreference("language_id");
			findPreference("time_format");
			SettingsActivity.attachDefaultListener(findPreference("youtube_app"));
			SettingsActivity.attachDefaultListener(findPreference("imdb_app"));
		}

		@Override
		public final void onDestroy() {
			// The listener is removed before super.onDestroy.
			AppHelper.getInstanceFor(getActivity()).removeListener(this);
			super.onDestroy();
		}

		/**
		 * Home starts a new SettingsActivity instead of popping the fragment, and returns true so
		 * the event goes no further; other items go to the default handling.
		 */
		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public final void propertyChange(PropertyChangeEvent evt) {
			// The new value of a PREFERENCE_CHANGED event carries the changed key; either timezone
			// key makes the database call q1.
			if ("PREFERENCE_CHANGED".equals(evt.getPropertyName())) {
				if ("timezone_profile".equals(evt.getNewValue()) || "timezone".equals(evt.getNewValue()))
					AppHelper.getInstanceFor(getActivity()).database.q1();
			}
		}
	}

	/**
	 * Audio settings: volume, tracks, subtitles, output device, resampler and the two audio delay
	 * lists, whose entries are generated at runtime.
	 */
	public static class AudioPreferenceFragment extends PreferenceFragment {
		/**
		 * Turns each Integer into its decimal string in the same order, for example [-100, 0, 100]
		 * into {"-100", "0", "100"}, so it can serve as list entry values next to labels of the
		 * same length.
		 */
		public static CharSequence[] toCharSequences(ArrayList<Integer> it) {
			final List<String> items = new ArrayList<>();
			for (Integer i : it) {
				items.add(String.valueOf(i));
			}

			return items.toArray(new CharSequence[0]);
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			try {
				// A resampler stored as an int is rewritten as a string under the same key,
				// because list preferences store strings; -999 is the fallback that means no int
				// was found and leaves the key alone. Any exception is swallowed so this step
				// never stops the screen from opening.
				Integer resamplerOld = ProfilePreferences.getInstance().getInt2(-999, "resampler");
				if (resamplerOld != -999) {
					ProfilePreferences.getInstance().removeKey("resampler");
					ProfilePreferences.getInstance().putString("resampler", String.valueOf(resamplerOld));
				}
			} catch (Exception e) {

			}

			addPreferencesFromResource(R.xml.pref_audio);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.tab_audio);

			Preference pref = findPreference("audio_delay_global");
			if (pref != null) {
				// Both delay lists must be CustomListPreferenceCompat for these casts to work.
				CustomListPreferenceCompat pref2 = (CustomListPreferenceCompat) pref;

				// Labels and values come from separate helper calls and are paired by index, so
				// both lists need the same length and order.
				ArrayList<String> vals = AppHelper.getInstanceFor(getActivity()).buildDelayLabels();
				CharSequence[] csvals = new ArrayList<>(vals).toArray(new CharSequence[0]);
				pref2.setEntries(csvals);

				ArrayList<Integer> delays = AppHelper.getInstanceFor(getActivity()).buildDelayValues();
				pref2.setEntryValues(toCharSequences(delays));
			}

			Preference pref2 = findPreference("audio_delay_ac3");
			if (pref2 != null) {
				CustomListPreferenceCompat pref3 = (CustomListPreferenceCompat) pref2;

				ArrayList<String> vals = AppHelper.getInstanceFor(getActivity()).buildDelayLabels();
				CharSequence[] csvals = new ArrayList<>(vals).toArray(new CharSequence[0]);
				pref3.setEntries(csvals);

				ArrayList<Integer> delays = AppHelper.getInstanceFor(getActivity()).buildDelayValues();
				pref3.setEntryValues(toCharSequences(delays));
			}

			// None of these preferences got a specific change listener above, so each one that
			// exists in the XML receives the shared default.
			SettingsActivity.attachDefaultListener(findPreference("default_vol"));
			SettingsActivity.attachDefaultListener(findPreference("default_audio"));
			SettingsActivity.attachDefaultListener(findPreference("default_subtitles"));
			SettingsActivity.attachDefaultListener(findPreference("subtitle_size"));
			SettingsActivity.attachDefaultListener(findPreference("audio_device"));
			SettingsActivity.attachDefaultListener(findPreference("resampler"));
			SettingsActivity.attachDefaultListener(findPreference("audio_delay_global"));
			SettingsActivity.attachDefaultListener(findPreference("audio_delay_ac3"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Chromecast settings: enabling casting, deleting known cast devices and a button that opens
	 * settings.
	 */
	public static class ChromecastPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_chromecast);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.tab_chromecast);

			// "use_chromecast" and "button_delete_tv" are used without null checks, so
			// pref_chromecast must define both.
			Preference chromecast = findPreference("use_chromecast");
			chromecast.setOnPreferenceClickListener(new ChromecastClickListener(this));

			Preference delete = findPreference("button_delete_tv");
			delete.setOnPreferenceClickListener(new DeleteCastDevicesClickListener(this));

			Preference buttonAndroidTV = findPreference("button_androidtv");
			if (buttonAndroidTV != null)
				buttonAndroidTV.setOnPreferenceClickListener(new OpenSettingsClickListener(this));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Data update settings: the update content, interval, time and exact alarm option, each with a
	 * specific listener and an immediate summary refresh.
	 */
	public static class DataUpdatePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_dataupdate);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.dataupdate_title);

			Preference contentPref = findPreference("edittext_dataupdate_content");
			if (contentPref != null) {
				contentPref.setOnPreferenceClickListener(new DataUpdateClickListener(this));
			}

			Preference intervalPref = findPreference("update_interval");
			if (intervalPref != null) {
				intervalPref.setOnPreferenceChangeListener(new AlarmIntervalChangeListener(this));
				SettingsActivity.refreshSummary(intervalPref);
			}

			Preference timePref = findPreference("update_time");
			if (timePref != null) {
				timePref.setOnPreferenceChangeListener(new DataUpdateChangeListener(this));
				SettingsActivity.refreshSummary(timePref);
			}

			Preference exactAlarmsPref = findPreference("use_exact_alarms");
			if (exactAlarmsPref != null) {
				exactAlarmsPref.setOnPreferenceChangeListener(new EnableUpdateChangeListener(this));
				SettingsActivity.refreshSummary(exactAlarmsPref);
			}

			// "update_interval" and "update_time" already have listeners when they exist, so only
			// "zap_before" can get the default here.
			SettingsActivity.attachDefaultListener(findPreference("zap_before"));
			SettingsActivity.attachDefaultListener(findPreference("update_interval"));
			SettingsActivity.attachDefaultListener(findPreference("update_time"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Decoder settings, inflated from one of two XML files depending on the selected player.
	 */
	public static class DecoderPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// When no player is stored the default depends on advanced mode: "EXO" when it is on,
			// "Internal" otherwise. Only the exact value "EXO" loads the EXO XML; every other
			// value loads the VLC one.
			if ("EXO".equals(ProfilePreferences.initInstance(getActivity()).getString3("global_player", AppHelper.getInstanceFor(getActivity()).isAdvancedMode() ? "EXO" : "Internal")))
				addPreferencesFromResource(R.xml.pref_decoder_exo);
			else
				addPreferencesFromResource(R.xml.pref_decoder_vlc);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.tab_decoder);

			Preference player = findPreference("global_player");
			if (player != null) {
				player.setOnPreferenceChangeListener(new StreamingPlayerChangeListener(this));
				SettingsActivity.refreshSummary(player);
			}

			// In debug or advanced mode the zap time, the always-zap option and the stream button
			// are removed from the screen.
			Preference zapTime = findPreference("zap_before");
			if (zapTime != null) {
				if (AppHelper.getInstanceFor(getActivity()).debugEnabled || AppHelper.getInstanceFor(getActivity()).isAdvancedMode()) {
					getPreferenceScreen().removePreference(zapTime);
				}
			}

			Preference alwaysZap = findPreference("check_always_zap");
			if (alwaysZap != null) {
				if (AppHelper.getInstanceFor(getActivity()).debugEnabled || AppHelper.getInstanceFor(getActivity()).isAdvancedMode()) {
					getPreferenceScreen().removePreference(alwaysZap);
				}
			}

			Preference stream = findPreference("button_stream");
			if (stream != null) {
				if (AppHelper.getInstanceFor(getActivity()).debugEnabled || AppHelper.getInstanceFor(getActivity()).isAdvancedMode()) {
					getPreferenceScreen().removePreference(stream);
				}
			}

			if (stream != null) {
				stream.setOnPreferenceClickListener(new StreamProfileClickListener(this));
			}

			// Runs after the player listener, so "global_player" keeps its own and these keys, for
			// whichever XML was loaded, get the shared default.
			SettingsActivity.attachDefaultListener(findPreference("settings_chroma"));
			SettingsActivity.attachDefaultListener(findPreference("settings_deblocking"));
			SettingsActivity.attachDefaultListener(findPreference("opengl"));
			SettingsActivity.attachDefaultListener(findPreference("settings_mpeg2quality"));
			SettingsActivity.attachDefaultListener(findPreference("deinterlacing_mode"));
			SettingsActivity.attachDefaultListener(findPreference("settings_buffer"));
			SettingsActivity.attachDefaultListener(findPreference("settings_hardware"));
			SettingsActivity.attachDefaultListener(findPreference("autohide_time"));
			SettingsActivity.attachDefaultListener(findPreference("default_bright"));
			SettingsActivity.attachDefaultListener(findPreference("orientation"));
			SettingsActivity.attachDefaultListener(findPreference("aspect_ratio"));
			SettingsActivity.attachDefaultListener(findPreference("cast_quality"));
			SettingsActivity.attachDefaultListener(findPreference("m2hwnew"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * EPG settings: radio bouquets, the maximum number of services, prime time and the overview
	 * option.
	 */
	public static class EPGPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_epg);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.EPG);

			Preference updateBouquet = findPreference("check_radio_bq");
			if (updateBouquet != null) {
				updateBouquet.setOnPreferenceChangeListener(new EpgRadioCheckListener(this));
			}

			Preference maxServices = findPreference("max_services");
			if (maxServices != null) {
				maxServices.setOnPreferenceChangeListener(new MaxServicesChangeListener(this));
			}

			Preference primeTimePref = findPreference("prime_time");
			if (primeTimePref != null) {
				primeTimePref.setOnPreferenceChangeListener(new PrimeTimeChangeListener(this));

				// A stored prime time of 0 means none was set; the default is today at
				// 20:15:00.000 in the device's time zone, built with a GregorianCalendar.
				long primeTime = ProfilePreferences.initInstance(getActivity()).getLong2("prime_time", 0);
				if (primeTime == 0) {
					GregorianCalendar gc = new GregorianCalendar();
					gc.set(Calendar.MINUTE, 15);
					gc.set(Calendar.SECOND, 0);
					gc.set(Calendar.MILLISECOND, 0);
					gc.set(Calendar.HOUR_OF_DAY, 20);
					primeTime = gc.getTimeInMillis();
				}

				// The computed time is only the fallback for the summary. A long stored value is
				// read back by the getLong retry, and a missing key leads there too when the
				// preference is a TimePreference.
				SettingsActivity.updateSummaryFromStore(primeTimePref, primeTime);
			}

			Preference primepref = findPreference("check_overview_onlyprime");
			if (primepref != null) {
				primepref.setOnPreferenceChangeListener(new EpgOverviewChangeListener(this));
			}

			// Both keys already have specific listeners when present, so these calls only log.
			SettingsActivity.attachDefaultListener(findPreference("max_services"));
			SettingsActivity.attachDefaultListener(findPreference("prime_time"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Magazine view settings: font, height and width, all with the shared default listener.
	 */
	public static class MagazinePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_magazine);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.magazine);

			SettingsActivity.attachDefaultListener(findPreference("magazine_font"));
			SettingsActivity.attachDefaultListener(findPreference("magazine_height"));

			SettingsActivity.attachDefaultListener(findPreference("magazine_width"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Miscellaneous settings: theme type and colors, custom search and the channel played at
	 * start.
	 */
	public static class MiscPreferenceFragment extends PreferenceFragment {
		public static final int DEFAULT_INDEX = 0;

		/**
		 * Linear search returning the first index whose color equals the given one, or -1 when
		 * none does; for colors {A, B, C} and color B it returns 1. color is unboxed for the
		 * comparison, so it must not be null.
		 */
		public static int findColorIndex(int[] colors, Integer color) {
			int index = 0;
			for (int c : colors) {
				if (c == color)
					return index;

				index++;
			}

			return -1;
		}

		/**
		 * Maps a color picked from the light or the dark palette to a theme id by its position in
		 * that palette. Any themeMode other than "light" uses the dark palette. A match stores the
		 * id as "theme_id"; no match gives "" and leaves "theme_id" as it was.
		 */
		public final void onThemeColorChanged(Object newValue, String themeMode) {
			int themeIndex;
			Integer themeColor = (Integer) newValue;

			String value = "light";

			if (themeMode.equals("light")) {
				int[] newColors = getResources().getIntArray(R.array.picker_colors_light);

				// Light palette positions: 0 light, 1 light_grey, 2 light_teal, 3 light_cyan, 4
				// light_indigo, 5 light_yellow, 6 light_red, 7 light_orange, 8 light_gmail, 9
				// light_brown, 10 light_green, 11 light_dgrey. For example a color at index 2
				// gives "light_teal".
				if (findColorIndex(newColors, themeColor) == 0)
					value = "light";
				else
					if (findColorIndex(newColors, themeColor) == 2)
						value = "light_teal";
					else
						if (findColorIndex(newColors, themeColor) == 3)
							value = "light_cyan";
						else
							if (findColorIndex(newColors, themeColor) == 1)
								value = "light_grey";
							else
								if (findColorIndex(newColors, themeColor) == 4)
									value = "light_indigo";
								else
									if (findColorIndex(newColors, themeColor) == 5)
										value = "light_yellow";
									else
										if (findColorIndex(newColors, themeColor) == 6)
											value = "light_red";
										else
											if (findColorIndex(newColors, themeColor) == 7)
												value = "light_orange";
											else
												if (findColorIndex(newColors, themeColor) == 8)
													value = "light_gmail";
												else
													if (findColorIndex(newColors, themeColor) == 9)
														value = "light_brown";
													else
														if (findColorIndex(newColors, themeColor) == 10)
															value = "light_green";
														else
															if (findColorIndex(newColors, themeColor) == 11)
																value = "light_dgrey";
															else
																value = "";
			} else {
				int[] newColors = getResources().getIntArray(R.array.picker_colors_dark);
				themeIndex = findColorIndex(newColors, themeColor);

				// Dark palette positions: 0 dark, 1 dark_v9, 2 dark_holo, 3 dark_indigo, 4
				// dark_grey, 5 dark_dgrey; any other index gives "".
				if (themeIndex == 1)
					value = "dark_v9";
				else
					if (themeIndex == 0)
						value = "dark";
					else
						if (themeIndex == 2)
							value = "dark_holo";
						else
							if (themeIndex == 3)
								value = "dark_indigo";
							else
								if (themeIndex == 4)
									value = "dark_grey";
								else
									if (themeIndex == 5)
										value = "dark_dgrey";
									else
										value = "";
			}

			if (value.length() > 0) {
				ProfilePreferences.initInstance(getActivity()).putString("theme_id", value);
			}

			// With theme type "auto" the value is also stored per mode, for example
			// "theme_id_light", and unlike "theme_id" this write happens even when the value is
			// "".
			if (ProfilePreferences.initInstance(getActivity()).getString3("theme_id_type", "").equals("auto")) {
				ProfilePreferences.initInstance(getActivity()).putString("theme_id_" + themeMode, value);
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_misc);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.misc_prefs);

			Preference themeButton = findPreference("button_theme");
			if (themeButton != null) {
				themeButton.setOnPreferenceClickListener(new ThemeDialogClickListener(this));
			}

			Preference search = findPreference("button_customsearch");
			if (search != null) {
				search.setOnPreferenceClickListener(new SearchDialogClickListener(this));
			}

			Preference prefTheme = findPreference("theme_id_type");

			// The shared listener is run once by hand with the stored string, then replaced by
			// ThemeChangeListener, so the initial update goes through the shared listener and
			// later changes through the theme listener.
			if (prefTheme != null) {
				prefTheme.setOnPreferenceChangeListener(noChangeListener);
				prefTheme.getOnPreferenceChangeListener().onPreferenceChange(prefTheme, PreferenceManager.getDefaultSharedPreferences(prefTheme.getContext()).getString(prefTheme.getKey(), ""));

				prefTheme.setOnPreferenceChangeListener(new ThemeChangeListener(this));
			}

			// "theme_id_type" already has a listener by now, so only "starttab" and
			// "use_volumekeys" can get the default.
			SettingsActivity.attachDefaultListener(findPreference("theme_id_type"));
			SettingsActivity.attachDefaultListener(findPreference("starttab"));

			SettingsActivity.attachDefaultListener(findPreference("use_volumekeys"));

			// The stored theme type decides which color pickers stay: "amoled" removes both,
			// "auto" keeps both with listeners, "light" keeps only the light picker, and every
			// other value keeps only the dark one. The comparison ignores case and defaults to
			// "light".
			String themeType = ProfilePreferences.initInstance(getActivity()).getString3("theme_id_type", "light");

			if (themeType.equalsIgnoreCase("amoled")) {
				Preference prefThemeColorDark = findPreference("theme_color_dark");
				if (prefThemeColorDark != null) {
					getPreferenceScreen().removePreference(prefThemeColorDark);
				}

				Preference prefThemeColorLight = findPreference("theme_color_light");
				if (prefThemeColorLight != null) {
					getPreferenceScreen().removePreference(prefThemeColorLight);
				}
			} else
				if (themeType.equalsIgnoreCase("auto")) {
					Preference prefThemeColorDark = findPreference("theme_color_light");
					if (prefThemeColorDark != null) {
						prefThemeColorDark.setOnPreferenceChangeListener(new ThemeColorChangeListener(this));
					}

					Preference prefThemeColorLight = findPreference("theme_color_dark");
					if (prefThemeColorLight != null) {
						prefThemeColorLight.setOnPreferenceChangeListener(new ThemeColorChangeListener(this));
					}
				} else
					if (themeType.equalsIgnoreCase("light")) {
						Preference prefThemeColorDark = findPreference("theme_color_dark");
						if (prefThemeColorDark != null) {
							getPreferenceScreen().removePreference(prefThemeColorDark);
						}

						Preference prefThemeColorLight = findPreference("theme_color_light");
						if (prefThemeColorLight != null) {
							prefThemeColorLight.setOnPreferenceChangeListener(new ThemeColorChangeListener(this));
						}
					} else {
						Preference prefThemeColorLight = findPreference("theme_color_light");
						if (prefThemeColorLight != null) {
							getPreferenceScreen().removePreference(prefThemeColorLight);
						}

						Preference prefThemeColorDark = findPreference("theme_color_dark");
						if (prefThemeColorDark != null) {
							prefThemeColorDark.setOnPreferenceChangeListener(new ThemeColorChangeListener(this));
						}
					}

			Preference theme = findPreference("theme_id");

			if (theme != null) {
				theme.setOnPreferenceChangeListener(new ThemeIdChangeListener(this));

				SettingsActivity.refreshSummary(theme);
			}

			// The autoplay preference must be a CustomListPreferenceCompat for this cast.
			CustomListPreferenceCompat autoplay = (CustomListPreferenceCompat) findPreference("autoplay_channel");

			if (autoplay != null) {
				ArrayList<CharSequence> services = new ArrayList<>();
				ArrayList<CharSequence> refs = new ArrayList<>();

				// services of the first bouquet
				ArrayList<Bouquet> bouquets = (ArrayList<Bouquet>) AppHelper.getInstanceFor(getActivity()).getBouquets();

				// Entries are the service names of the first bouquet and entry values their
				// references, filled at the same index; without any bouquet the lists stay empty
				// and no entries are set.
				if (bouquets.size() > 0) {
					ArrayList<ServiceReference> servicesOfBq = (ArrayList<ServiceReference>) AppHelper.getInstanceFor(getActivity()).getServicesOf(bouquets.get(0));

					for (ServiceReference serviceReference : servicesOfBq) {
						services.add(serviceReference.serviceName);
						refs.add(serviceReference.getReference());
					}

					autoplay.setEntryValues(refs.toArray(new CharSequence[refs.size()]));
					autoplay.setEntries(services.toArray(new CharSequence[services.size()]));
				}

				String autoplayRefValue = ProfilePreferences.initInstance(getActivity()).getString3("autoplay_channel_name", "");

				// The summary shows the stored channel name only when one is stored.
				if (autoplayRefValue.length() > 0)
					autoplay.setSummary(ProfilePreferences.initInstance(getActivity()).getString3("autoplay_channel_name", ""));

				// The listener gets the same two lists and the preference, so a chosen value can
				// be matched to its name by index.
				autoplay.setOnPreferenceChangeListener(new AutoplayChannelChangeListener(this, services, refs, autoplay));
			}

			findPreference("theme_color_light");
			findPreference("theme_color_dark");
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Movie settings: movie and trash directories, cover quality, folder scanning, tags and
	 * recording paths.
	 */
	public static class MoviePreferenceFragment extends PreferenceFragment {
		public static final int DEFAULT_INDEX = 0;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The default directories are copied into their "_profile" keys before inflation, like
			// in the other fragments.
			SettingsActivity.storeProfileValue(getActivity(), "edittext_movie_dir", "/media/hdd/movie");
			SettingsActivity.storeProfileValue(getActivity(), "edittext_trash_dir", "/media/hdd/movie/.Trash");

			addPreferencesFromResource(R.xml.pref_movie);

			// Only the trash directory is bound to a StringPrefListener; the movie directory gets
			// its own listener just below.
			SettingsActivity.bindProfilePreference(this, "edittext_trash_dir", true);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.tab_movies2);

			Preference movieDir = findPreference("edittext_movie_dir_profile");
			if (movieDir != null) {
				movieDir.setOnPreferenceChangeListener(new MovieDirChangeListener(this));

				refreshSummary(movieDir);
			}

			Preference prefCover = findPreference("check_use_cover_hq");
			if (prefCover != null) {
				prefCover.setOnPreferenceChangeListener(new MoviePreferenceChangeListener(this));
			}

			Preference prefScanning = findPreference("check_autoupdatedirs");
			if (prefScanning != null) {
				prefScanning.setOnPreferenceChangeListener(new AutoUpdateDirsChangeListener(this));
			}

			Preference prefTags = findPreference("button_edit_tags");
			if (prefTags != null) {
				// The three buttons share MoviePreferenceClickListener and are told apart by the
				// int 0, 1 or 2.
				prefTags.setOnPreferenceClickListener(new MoviePreferenceClickListener(this, 0));
			}

			Preference prefScan = findPreference("movie_update");
			if (prefScan != null) {
				prefScan.setOnPreferenceClickListener(new MoviePreferenceClickListener(this, 1));
			}

			Preference recordingPref = findPreference("button_recording_paths");
			if (recordingPref != null) {
				recordingPref.setOnPreferenceClickListener(new MoviePreferenceClickListener(this, 2));
			}

			// The two directory preferences already have listeners, so the shared default can only
			// land on the sort, free space and skip options.
			SettingsActivity.attachDefaultListener(findPreference("edittext_movie_dir_profile"));
			SettingsActivity.attachDefaultListener(findPreference("edittext_trash_dir_profile"));
			SettingsActivity.attachDefaultListener(findPreference("movie_sort"));
			SettingsActivity.attachDefaultListener(findPreference("movie_freespace"));
			SettingsActivity.attachDefaultListener(findPreference("movie_skip_short"));
			SettingsActivity.attachDefaultListener(findPreference("movie_skip_long"));
			findPreference("edittext_movie_dir");
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Picon settings: the picon directory and the FTP access used to fetch picons, plus update and
	 * player picon buttons.
	 */
	public static class PiconPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			SettingsActivity.storeProfileValue(getActivity(), "edittext_picon_dir", "/usr/share/enigma2/picon");
			SettingsActivity.storeProfileValue(getActivity(), "edittext_user_ftp", "root");
			SettingsActivity.storeProfileValue(getActivity(), "edittext_password_ftp", "");
			// The FTP host falls back to the stored internal host, so a new profile starts with
			// the box's own address.
			SettingsActivity.storeProfileValue(getActivity(), "edittext_host_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""));
			SettingsActivity.storeProfileValue(getActivity(), "edittext_portftp", "21");

			addPreferencesFromResource(R.xml.pref_picon);

			SettingsActivity.bindProfilePreference(this, "edittext_picon_dir", true);
			SettingsActivity.bindProfilePreference(this, "edittext_user_ftp", true);
			// The password is bound with refresh false, so its value is not written into the
			// summary.
			SettingsActivity.bindProfilePreference(this, "edittext_password_ftp", false);
			SettingsActivity.bindProfilePreference(this, "edittext_host_ftp", true);
			SettingsActivity.bindProfilePreference(this, "edittext_portftp", true);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.renvalia_title);

			Preference pref = findPreference("check_usepicons");
			if (pref != null)
				pref.setOnPreferenceClickListener(new PiconClickListener(this));

			Preference updates = findPreference("button_updatepicons");
			if (updates != null) {
				updates.setOnPreferenceClickListener(new PiconUpdateClickListener(this));
			}

			Preference buttonPlayerPicon = findPreference("button_playerpicons");
			if (buttonPlayerPicon != null) {
				buttonPlayerPicon.setOnPreferenceClickListener(new PiconProfileClickListener(this));
			}

			// These use the plain keys, not the "_profile" ones bound above; a key missing from
			// the XML gives null, which attachDefaultListener ignores.
			SettingsActivity.attachDefaultListener(findPreference("edittext_picon_dir"));
			SettingsActivity.attachDefaultListener(findPreference("picon_short_click"));
			SettingsActivity.attachDefaultListener(findPreference("picon_long_click"));
			SettingsActivity.attachDefaultListener(findPreference("edittext_user_ftp"));
			SettingsActivity.attachDefaultListener(findPreference("edittext_host_ftp"));
			SettingsActivity.attachDefaultListener(findPreference("edittext_portftp"));
			SettingsActivity.attachDefaultListener(findPreference("picon_size"));

		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Connection profile buttons for adding, editing and deleting a profile.
	 */
	public static class ProfilePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_profiles);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.pref_connectionprofiles);

			// The three buttons are used without null checks, so pref_profiles must define all of
			// them.
			Preference profileAdd = findPreference("button_profile_new");
			profileAdd.setOnPreferenceClickListener(new ProfileAddClickListener(this));

			Preference profileEdit = findPreference("button_profile_edit");
			profileEdit.setOnPreferenceClickListener(new ProfileEditClickListener(this));

			Preference profileDelete = findPreference("button_profile_delete");
			profileDelete.setOnPreferenceClickListener(new ProfileDeleteClickListener(this));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Timeline settings: font, height, description and event popup click.
	 */
	public static class TimelinePreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_timeline);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.timeline);

			Preference fontPref = findPreference("timeline_font");
			if (fontPref != null) {
				fontPref.setOnPreferenceChangeListener(new TimelineFontChangeListener(this));
				SettingsActivity.refreshSummary(fontPref);
			}

			Preference heightPref = findPreference("timeline_height");
			if (heightPref != null) {
				heightPref.setOnPreferenceChangeListener(new TimelineHeightChangeListener(this));
				SettingsActivity.refreshSummary(heightPref);
			}

			Preference tlDesc = findPreference("timeline_desc");
			if (tlDesc != null) {
				tlDesc.setOnPreferenceChangeListener(new TimelineSettingsChangeListener(this));
			}

			// Font and height already have their own listeners, so only "eventpopup_click" can get
			// the default.
			SettingsActivity.attachDefaultListener(findPreference("timeline_height"));
			SettingsActivity.attachDefaultListener(findPreference("timeline_font"));
			SettingsActivity.attachDefaultListener(findPreference("eventpopup_click"));
			findPreference("timeline_font");
			findPreference("timeline_height");
			findPreference("eventpopup_click");
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Timer settings: VPS, default movie location, autotimer and the margins before and after a
	 * timer.
	 */
	public static class TimerPreferenceFragment extends PreferenceFragment {
		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_timer);

			setHasOptionsMenu(true);

			SettingsActivity.currentTitle = getString(R.string.tab_timer);

			Preference vps = findPreference("check_timer_vps");
			if (vps != null)
				vps.setOnPreferenceChangeListener(new VpsDialogChangeListener(this));

			Preference buttonVps = findPreference("button_vps_services");
			if (buttonVps != null)
				buttonVps.setOnPreferenceClickListener(new VpsDialogClickListener(this));

			Preference movieLoc = findPreference("default_movie_location");
			if (movieLoc != null) {
				// The choices are the default label at index 0 followed by the known movie
				// locations in their order, so two locations give an array of three.
				LocationList list = AppHelper.getInstanceFor(getActivity()).getMovieLocations(null, true, false);
				String[] locations = new String[list.locations.size() + 1];
				locations[0] = getActivity().getString(R.string.location_default);
				int i = 1;
				for (String s : list.locations)
					locations[i++] = s;

				movieLoc.setOnPreferenceClickListener(new MovieLocationClickListener(this, locations));
			}

			Preference timerPref = findPreference("check_autotimer");
			if (timerPref != null) {
				timerPref.setOnPreferenceChangeListener(new AutoTimerChangeListener(this));
			}

			findPreference("timer_before");
			findPreference("timer_after");

			// "default_movie_location" only got a click listener above, so it still receives the
			// shared change listener here.
			SettingsActivity.attachDefaultListener(findPreference("timer_before"));
			SettingsActivity.attachDefaultListener(findPreference("timer_after"));
			SettingsActivity.attachDefaultListener(findPreference("default_movie_location"));
		}

		@Override
		public final boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

	}

}
