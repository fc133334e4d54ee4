/*
 * Builds the general settings screen from a preference resource and attaches display bindings and
 * change or click listeners to its keys. Some items are hidden depending on expert mode, file
 * logging, device model and picture-in-picture support. The channel-switch key options are shown
 * or hidden by updateButtonVisibility. The timezone list is filled with the stored zone first,
 * then a block of "euro" zones, then the rest. resetDefaults writes fixed values into
 * ProfilePreferences and then restarts the settings activity, so the screen is rebuilt from the
 * new values.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MoreSettingsFragment extends ResettablePreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A "root" argument inflates only the sub-screen under that key with
        // setPreferencesFromResource. Without it, the whole resource named by "preferenceResource"
        // is added.
        final String root = getArguments().getString("root", null);
        int prefResId = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(prefResId);
        } else {
            setPreferencesFromResource(prefResId, root);
        }
        super.onCreatePreferences(savedInstanceState, rootKey);

        BaseSettingsFragment.bindPreference(findPreference("language_id"));
        BaseSettingsFragment.bindPreference(findPreference("update_time_tv"));
        BaseSettingsFragment.bindPreference(findPreference("fontScale"));
        BaseSettingsFragment.bindPreference(findPreference("dpiScale"));

        BaseSettingsFragment.bindPreference(findPreference("change_channels"));
        
        BaseSettingsFragment.bindPreference(findPreference("button_long_up"));
		BaseSettingsFragment.bindPreference(findPreference("button_long_down"));
		BaseSettingsFragment.bindPreference(findPreference("button_long_left"));
		BaseSettingsFragment.bindPreference(findPreference("button_long_right"));
		
		BaseSettingsFragment.bindPreference(findPreference("button_up"));
		BaseSettingsFragment.bindPreference(findPreference("button_down"));
		BaseSettingsFragment.bindPreference(findPreference("button_left"));
		BaseSettingsFragment.bindPreference(findPreference("button_right"));
		
		BaseSettingsFragment.bindPreference(findPreference("button_blue"));
		BaseSettingsFragment.bindPreference(findPreference("button_green"));
		BaseSettingsFragment.bindPreference(findPreference("button_red"));
		BaseSettingsFragment.bindPreference(findPreference("button_yellow"));

        // Scaling options are only shown in expert mode
        ((Preference) findPreference("dpiScale")).setVisible(ProfilePreferences.initInstance(getActivity()).getBoolean2("expertMode", false));
        ((Preference) findPreference("fontScale")).setVisible(ProfilePreferences.initInstance(getActivity()).getBoolean2("expertMode", false));

        ((Preference) findPreference("button_showlog")).setVisible(ProfilePreferences.initInstance(getActivity())
                .getBoolean2("logToFileNew", false));

        ((Preference) findPreference("autostart_boot")).setVisible(!AppHelper.isSpecialModel());
        ((Preference) findPreference("autostart_playback")).setVisible(!AppHelper.isSpecialModel());
        ((Preference) findPreference("button_autoplay_channel")).setVisible(!AppHelper.isSpecialModel());
        ((Preference) findPreference("autostart_pip")).setVisible(BaseSettingsFragment.isPipAvailable(getActivity()));

        // The log viewer's click handler is attached under the same logToFileNew condition that
        // makes the button visible above, so a hidden button gets no handler.
        if (ProfilePreferences.initInstance(getActivity()).getBoolean2("logToFileNew", false))
            ((Preference) findPreference("button_showlog")).setOnPreferenceClickListener(new GuidedStepLogClickListener(this));

        ((Preference) findPreference("change_channels")).setOnPreferenceChangeListener(new ChangeChannelsSummaryListener(this));

        ((Preference) findPreference("logToFileNew")).setOnPreferenceChangeListener(new LogFileChangeListener(this));
        ((Preference) findPreference("use_voice")).setOnPreferenceChangeListener(new VoiceControlChangeListener(this));
        ((Preference) findPreference("language_id")).setOnPreferenceChangeListener(new LanguageChangeListener(this));
        ((Preference) findPreference("autostart_boot")).setOnPreferenceChangeListener(new OverlayPermissionChangeListener(this));
        ((Preference) findPreference("autostart_playback")).setOnPreferenceChangeListener(new AutoplayChannelChangeListener(this));

        // A non-empty stored autoplay channel name is appended to the title on a new line, giving
        // "<autostart_channel text>:\n<name>". An empty name leaves the title as inflated.
        if (ProfilePreferences.initInstance(getActivity()).getString3("autoplay_channel_name", "").length() > 0)
            ((Preference) findPreference("button_autoplay_channel")).setTitle(getActivity().getString(R.string.autostart_channel) + ":\n" + ProfilePreferences.initInstance(getActivity()).getString3("autoplay_channel_name", ""));

        ((Preference) findPreference("button_autoplay_channel")).setOnPreferenceClickListener(new ChannelListClickListener(this));

        ((Preference) findPreference("button_backup")).setOnPreferenceClickListener(new ExportPermissionClickListener(this));
        ((Preference) findPreference("button_restore")).setOnPreferenceClickListener(new ImportPermissionClickListener(this));

        ((Preference) findPreference("button_download_export")).setOnPreferenceClickListener(new GuidedWorkaroundClickListener(this));
        ((Preference) findPreference("button_upload_export")).setOnPreferenceClickListener(new GuidedStepUploadClickListener(this));

        ((Preference) findPreference("webservice_enabled")).setOnPreferenceChangeListener(new WebServiceChangeListener(this));

        // Applies the stored channel-switch mode at creation, using "right" when nothing is
        // stored, so the key options shown match the saved value before any change.
        updateButtonVisibility(ProfilePreferences.initInstance(getActivity()).getString3("change_channels", "right"));

        // Create the list of timezones
		try {
			// languages holds the timezone IDs. description starts as a copy and has each entry
			// rewritten in place, so both arrays stay index-aligned.
			final String[] languages = TimeZone.getAvailableIDs();
			final String[] description = languages.clone();

			// Short zone names are rendered in the stored language_id locale, or "de" when none is
			// stored.
			String languageToLoad = ProfilePreferences.getInstance().getString3("language_id", "de");

			Locale loc2 = new Locale(languageToLoad);
			for (int i = 0; i < languages.length; i++) {
				// Each label is the ID followed by the zone's short name in parentheses. Daylight
				// or standard wording is chosen by whether that zone is in daylight time at this
				// moment.
				description[i] = languages[i] + " (" + TimeZone.getTimeZone(languages[i]).getDisplayName(TimeZone.getTimeZone(languages[i]).inDaylightTime(new Date()), TimeZone.SHORT, loc2) +")";
			}

			List<String> timezonesList = new ArrayList<String>(Arrays.asList(description));
			List<String> timezonesCodeList = new ArrayList<String>(Arrays.asList(languages));
			
			// The current selection falls back to the device's default zone ID when no timezone is
			// stored. indexOf returns -1 when that ID is not in the list.
			String currentTZ = ProfilePreferences.initInstance(getActivity()).getString3("timezone_set", TimeZone.getDefault().getID());
			
			int currentTZPos = timezonesCodeList.indexOf(currentTZ);
			
			int posTZStart = -1;
			int posTZEnd = -1;
			// Finds the first and last label starting with "euro", ignoring case, to mark one
			// contiguous block. Entries between the two that do not match are still inside the
			// block. The bound size-2 leaves the final entry unexamined. Both indexes stay -1 when
			// nothing matches.
			for (int i=0; i<=timezonesList.size()-2; i++) {
				if (timezonesList.get(i).toLowerCase().startsWith("euro")) {
					if (posTZStart == -1) {
						posTZStart = i;
						posTZEnd = i;
					} else
						posTZEnd = i;
				}
			}

			// The new order is the current zone, then the euro block, then all remaining entries
			// in their original order. For example, with current zone X, the result is X, the euro
			// block without X, then the others without X.
			List<String> timezonesListNew = new ArrayList<String>();
			List<String> timezonesCodeListNew = new ArrayList<String>();
			
			// The current zone goes first only when it was found. An ID missing from the list is
			// simply not offered.
			if (currentTZPos >= 0) {
				timezonesCodeListNew.add(currentTZ);
				timezonesListNew.add(timezonesList.get(currentTZPos));
			}
			
			for (int i=posTZStart; i<=posTZEnd; i++) {
				// The current zone is skipped here and in the final loop so that it appears
				// exactly once.
				if (!timezonesCodeList.get(i).equals(currentTZ)) {
					timezonesListNew.add(timezonesList.get(i));
					timezonesCodeListNew.add(timezonesCodeList.get(i));
				}
			}
			
			// Indexes inside the euro block are skipped because they were already added.
			for (int i=0; i<=timezonesList.size()-1; i++) {
				if (i >= posTZStart && i <= posTZEnd)
					continue;
				
				if (!timezonesCodeList.get(i).equals(currentTZ)) {
					timezonesListNew.add(timezonesList.get(i));
					timezonesCodeListNew.add(timezonesCodeList.get(i));
				}
			}

			timezonesList.clear();
			timezonesList.addAll(timezonesListNew);

			timezonesCodeList.clear();
			timezonesCodeList.addAll(timezonesCodeListNew);

            // The labels become the visible entries and the IDs become the stored values. Both
            // come from the same reordered lists, so position i pairs a label with its ID.
            // Failures here are logged, whereas failures earlier in the outer block reach its
            // empty catch and are dropped without a log.
            try {
                ListPreference timezones = (CustomListPreference) findPreference("timezone_set");
                timezones.setEntries(timezonesListNew.toArray(new CharSequence[timezonesListNew.size()]));
                timezones.setEntryValues(timezonesCodeListNew.toArray(new CharSequence[timezonesCodeListNew.size()]));

                BaseSettingsFragment.bindPreference(findPreference("timezone_set"));
            } catch (Exception ex) {
                AppHelper.logException("Exception", ex);
            }
		} catch (Exception ex) {            
		}
    }

    /**
     * The value "up" shows the left and right options, long and short, and hides the up and down
     * ones. Any other value, including "right" or null, does the reverse. The parameter is an
     * Object so a preference change's raw new value can be passed straight in.
     */
    public void updateButtonVisibility(Object newValue) {
		// Show the button options matching the channel switching mode
		findPreference("button_long_up").setVisible(!"up".equals(newValue));
		findPreference("button_long_down").setVisible(!"up".equals(newValue));
		findPreference("button_long_right").setVisible("up".equals(newValue));
		findPreference("button_long_left").setVisible("up".equals(newValue));
		
		findPreference("button_up").setVisible(!"up".equals(newValue));
		findPreference("button_down").setVisible(!"up".equals(newValue));
		findPreference("button_right").setVisible("up".equals(newValue));
		findPreference("button_left").setVisible("up".equals(newValue));
	}

    @Override
    public void resetDefaults() {
        // Restores defaults: the timezone becomes the device default ID at the time of the reset,
        // not a fixed zone.
        ProfilePreferences.initInstance(getActivity()).putString("timezone_set", TimeZone.getDefault().getID());
        ProfilePreferences.initInstance(getActivity()).putString("fontScale", "1.0");

        ProfilePreferences.initInstance(getActivity()).putBoolean("refresh_epg", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("check_dataupdate", true);

        // putInt takes the value first and the key second, so 22 is stored under update_time_tv.
        ProfilePreferences.initInstance(getActivity()).putInt(22, "update_time_tv");
        ProfilePreferences.initInstance(getActivity()).putBoolean("refresh_movies", false);
        ProfilePreferences.initInstance(getActivity()).putBoolean("check_autoupdatedirs", false);

        ProfilePreferences.initInstance(getActivity()).putBoolean("autostart_boot", false);
        ProfilePreferences.initInstance(getActivity()).putBoolean("autostart_playback", false);

        ProfilePreferences.initInstance(getActivity()).putBoolean("use_up_down", false);
        ProfilePreferences.initInstance(getActivity()).putString("change_channels", "right");
        // In the default key mapping, long up and long right get "2", long down and long left get
        // "3", up and right get "0", and down and left get "1".
        ProfilePreferences.initInstance(getActivity()).putString("button_long_up", "2");
        ProfilePreferences.initInstance(getActivity()).putString("button_long_down", "3");
        ProfilePreferences.initInstance(getActivity()).putString("button_long_right", "2");
        ProfilePreferences.initInstance(getActivity()).putString("button_long_left", "3");
        ProfilePreferences.initInstance(getActivity()).putString("button_up", "0");
        ProfilePreferences.initInstance(getActivity()).putString("button_down", "1");
        ProfilePreferences.initInstance(getActivity()).putString("button_right", "0");
        ProfilePreferences.initInstance(getActivity()).putString("button_left", "1");

        ProfilePreferences.initInstance(getActivity()).putBoolean("use_voice", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("webservice_enabled", true);

        ProfilePreferences.initInstance(getActivity()).putBoolean("logToFileNew", false);
        ProfilePreferences.initInstance(getActivity()).putBoolean("sendCrashLog", false);
        ProfilePreferences.initInstance(getActivity()).putBoolean("autostart_pip", false);

        // The write calls must come before this restart. Relaunching SettingsMoreActivity and
        // finishing the current one rebuilds the screen from the freshly written values instead of
        // the stale preference objects.
        Intent intent = new Intent(getActivity(), SettingsMoreActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
