/*
 * Settings screen that restarts the activity when display options change. When the first
 * preference screen starts, the current value of each watched option is copied into the fields.
 * When the view is destroyed, each option is read again with the same key and default and
 * compared. Any difference posts a RESTART_ACTIVITY request through AppHelper. Booleans mostly
 * come from PreferenceHelpers, while ints, the theme and the HbbTV row come from
 * ProfilePreferences.
 */
package de.zenrotec.dreamepg.settings;

import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.PreferenceFragment;

import app.dialog.callbacks.BaseActivity;
import app.epg.AppHelper;
import app.settings.BaseSettingsFragment;
import app.settings.MainSettingsFragment;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsViewFragment extends BaseSettingsFragment {

    /**
     * Theme at the time the screen opened; it is static, so every instance shares it and code
     * outside the fragment can read it.
     */
    public static String themeId;
    /**
     * These snapshot fields hold each option's value at screen start and mean nothing until
     * onPreferenceStartInitialScreen has run.
     */
    public boolean showCoverTv;
    public int loadBq;
    public int loadLocations;
    public boolean tunerState;
	public boolean showSubdirs;

	public boolean timelineButton;

	public boolean listButton;

	public boolean timerList;

    public boolean groupSelectionButton;

	public boolean showChannelNoCard;

	public boolean showPowerRow;
	public boolean showProfileRow;

	public boolean compactMode;

	public boolean showRadio;

	public boolean hbbtvRow;
	
	public int timeFormat;

	public boolean channelListButton;

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new MainSettingsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_view;
    }

    @Override
    public final void onDestroyView() {
		// Each comparison must use the same key and default as its snapshot, or an unset key could
		// read differently and force a needless restart. Example: show_cover_tv was false at start
		// and the user turns it on, so false != true sets restartReq.
		boolean restartReq = false;

		if (showCoverTv != PreferenceHelpers.getBoolean(this, "show_cover_tv", false) || showSubdirs != PreferenceHelpers.getBoolean(this, "show_subdirs", false) || loadBq != ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_bq") || loadLocations != ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_locations") || tunerState != PreferenceHelpers.getBoolean(this, "tunerstate", true)
				|| timelineButton != PreferenceHelpers.getBoolean(this, "timeline_button", true) || listButton != PreferenceHelpers.getBoolean(this, "list_button", true) || timerList != PreferenceHelpers.getBoolean(this, "timer_list", true) || channelListButton != PreferenceHelpers.getBoolean(this, "channel_list_button", true) || showPowerRow != PreferenceHelpers.getBoolean(this, "show_power_row", true)
					|| showProfileRow != PreferenceHelpers.getBoolean(this, "show_profile_row", true)
                || hbbtvRow != ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.initInstance(getActivity()).getString3("language_id", "de").equals("de"))
                || timeFormat != ProfilePreferences.initInstance(getActivity()).getInt2(0, "time_format") || showChannelNoCard != PreferenceHelpers.getBoolean(this, "show_channel_no_card", true) || compactMode != PreferenceHelpers.getBoolean(this, "compact_mode", true) || showRadio != PreferenceHelpers.getBoolean(this, "show_radio", true) || groupSelectionButton != PreferenceHelpers.getBoolean(this, "group_selection_button", true))
			restartReq = true;

		if (restartReq)
			AppHelper.getInstanceFor(getActivity()).runAsync(null, "RESTART_ACTIVITY");

		super.onDestroyView();
    }

    /**
     * Fills in the HbbTV defaults, lets the base class set up the screen, then records the
     * starting snapshot.
     */
    @Override
    public final void onPreferenceStartInitialScreen() {
        // Writes back the stored value, or the default from BaseActivity.hideVideoByDefault when
        // none is stored, so the key is stored from now on.
        ProfilePreferences.initInstance(getActivity()).putBoolean("hbbtv_hide_video", ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_hide_video", BaseActivity.hideVideoByDefault()));
        // hbbtv_row defaults to true only when language_id is "de", which is also the default when
        // language_id is unset; for example, language_id "en" with no stored hbbtv_row stores
        // false.
        ProfilePreferences.initInstance(getActivity()).putBoolean("hbbtv_row", ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.initInstance(getActivity()).getString3("language_id", "de").equals("de")));

        super.onPreferenceStartInitialScreen();
		// The snapshot is taken after the writes above, so hbbtv_row below reads the value just
		// stored.
		SettingsViewFragment.themeId = ProfilePreferences.initInstance(getActivity()).getString3("theme_id", "blue");
		showCoverTv = PreferenceHelpers.getBoolean(this, "show_cover_tv", false);
		tunerState = PreferenceHelpers.getBoolean(this, "tunerstate", true);
		showSubdirs = PreferenceHelpers.getBoolean(this, "show_subdirs", false);
		loadBq = ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_bq");
		loadLocations = ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_locations");
		timelineButton = PreferenceHelpers.getBoolean(this, "timeline_button", true);
		listButton = PreferenceHelpers.getBoolean(this, "list_button", true);
		timerList = PreferenceHelpers.getBoolean(this, "timer_list", true);

        channelListButton= PreferenceHelpers.getBoolean(this, "channel_list_button", true);

		showPowerRow = PreferenceHelpers.getBoolean(this, "show_power_row", true);
			showProfileRow = PreferenceHelpers.getBoolean(this, "show_profile_row", true);
            hbbtvRow = ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_row", ProfilePreferences.initInstance(getActivity()).getString3("language_id", "de").equals("de"));
        timeFormat = ProfilePreferences.initInstance(getActivity()).getInt2(0, "time_format");
        showChannelNoCard = PreferenceHelpers.getBoolean(this, "show_channel_no_card", true);

        compactMode = PreferenceHelpers.getBoolean(this, "compact_mode", true);

        showRadio = PreferenceHelpers.getBoolean(this, "show_radio", true);
        groupSelectionButton = PreferenceHelpers.getBoolean(this, "group_selection_button", true);
    }
}
