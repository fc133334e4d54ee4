/*
 * Backs the "more" settings screen by handing MoreSettingsFragment and the settings_more XML to
 * BaseSettingsFragment. When the initial screen starts, it snapshots a set of stored preferences.
 * On view teardown it compares that snapshot with the stored values and decides whether to exit
 * the process, restart MainActivityTV, or reset the OSD help flag. Between onCreateView and
 * onDestroyView it is an AppHelper listener that handles autoplay-channel selection and the
 * storage-permission events posted by SettingsMoreActivity. On export it either prompts to
 * overwrite or runs the backup. onPreferenceStartInitialScreen must fill the snapshot fields
 * before onDestroyView dereferences them.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import app.backup.PreferencesBackup;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.settings.BaseSettingsFragment;
import app.settings.ImportDialogCallback;
import app.settings.MoreSettingsFragment;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import app.util.FileUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TimeZone;

import config.EpgConfig;

public class SettingsMoreFragment extends BaseSettingsFragment implements PropertyChangeListener {
    /**
     * Value of logToFileNew when the screen started. onDestroyView restarts only if this was false
     * and the stored value is now true.
     */
    public boolean logToFile = false;
    /**
     * Snapshots of stored preference strings taken in onPreferenceStartInitialScreen and compared
     * on teardown. Each key is read with the same default in both places, so a key that is still
     * unset never looks changed.
     */
    public String timezone, fontScale, dpiScale, changeChannels, buttonLongUp, buttonLongDown, buttonLongLeft, buttonLongRight, buttonUp, buttonDown,
            buttonLeft, buttonRight, buttonBlue, buttonGreen, buttonRed, buttonYellow;

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new MoreSettingsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_more;
    }

    /**
     * Builds a full PreferencesBackup named by AppHelper.getBackupFileName, picks the optional
     * sections from AppHelper flags, and writes it without prompting. It then shows a success or
     * failure dialog. propertyChange calls it directly when no backup with that name exists in
     * Downloads.
     */
    public final void runExport() {
        final PreferencesBackup backup = new PreferencesBackup(AppHelper.getBackupFileName());
        backup.exportAll = true;
        // IPTV data is included when dvbAlternate is set or advanced mode is on, and excluded
        // otherwise.
        backup.exportIptv = AppHelper.getInstanceFor(getActivity()).dvbAlternate == true ? true
                : (AppHelper.getInstanceFor(getActivity()).isAdvancedMode() ? true : false);
        // Default services and downloads are exported only when needsStoragePermission is set.
        backup.exportDefaultServices = AppHelper.getInstanceFor(getActivity()).needsStoragePermission;
        backup.exportDownloads = AppHelper.getInstanceFor(getActivity()).needsStoragePermission;
        // Locations are excluded if any of dvbAlternate, iptvAlternate or darkDialogs is set.
        // exportLocations is true only when all three are false.
        backup.exportLocations = AppHelper.getInstanceFor(getActivity()).dvbAlternate == true ? false
                : (AppHelper.getInstanceFor(getActivity()).iptvAlternate == true ? false
                        : (AppHelper.getInstanceFor(getActivity()).darkDialogs ? false : true));

        // Both dialog branches replace %s with getDownloadPath() directly concatenated with the
        // backup file name. No separator is inserted here.
        if (backup.exportPreferencesToFileSilently(this.getActivity())) {
            MessageDialogFragment.showWithStrings(this.getActivity(), getActivity().getString(R.string.export_success_title),
                    getActivity().getString(R.string.export_success_msg_tv).replace("%s",
                            AppHelper.getInstanceFor(getActivity()).getDownloadPath() + AppHelper.getBackupFileName()),
                    getActivity().getString(R.string.ok), null, null, null);
        } else
            MessageDialogFragment.showWithStrings(this.getActivity(), getActivity().getString(R.string.export_failed_title),
                    getActivity().getString(R.string.export_failed_tv_msg).replace("%s",
                            AppHelper.getInstanceFor(getActivity()).getDownloadPath() + AppHelper.getBackupFileName()),
                    getActivity().getString(R.string.ok), null, null, null);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Registers for AppHelper events while the view exists. This is paired with removeListener
        // at the end of onDestroyView.
        AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // The checks below run in order before unregistering: ignore_certs sync, timezone,
        // log-to-file, font scale, DPI scale, then key mapping.
        AppHelper helper = AppHelper.getInstanceFor(getActivity());
        Activity activity = getActivity();
        EpgConfig epgConfig = helper.engine;
        // The engine may be null. Only when it is present is ignoreCerts refreshed from
        // ignore_certs, with a default of false.
        if (epgConfig != null) {
            epgConfig.ignoreCerts = ProfilePreferences.initInstance(activity).getBoolean2("ignore_certs", false);
        }

        // A null snapshot skips this check. When the stored timezone_set differs from the
        // snapshot, it is logged and synced, and then System.exit(0) ends the process. None of the
        // later checks, the listener removal or super.onDestroyView run in that case.
        if (timezone != null && !timezone.equals(ProfilePreferences.initInstance(getActivity()).getString3("timezone_set", ""))) {
            AppHelper.log("Timezone: " + ProfilePreferences.initInstance(getActivity()).getString3("timezone_set", ""), false, false, false);
            AppHelper.getInstanceFor(getActivity()).syncTimezone();

            System.exit(0);
        }

        // Restarts only when logging was off at start and is on now. Switching logging off does
        // not restart.
        if (!logToFile && ProfilePreferences.initInstance(getActivity()).getBoolean2("logToFileNew", false)) {
            AppHelper.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // A change sets customFontScale and clears currentTitle and dpiSetting before restarting
        // MainActivityTV and finishing the current activity.
        if (!fontScale.equals(ProfilePreferences.initInstance(getActivity()).getString3("fontScale", "1.0"))) {
            AppHelper.customFontScale = true;
            AppHelper.currentTitle = null;
            AppHelper.dpiSetting = null;

            // Restart to apply changes
            AppHelper.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // Independent of the font-scale branch. If both values changed, the reset, restartActivity
        // and finish each run twice.
        if (!dpiScale.equals(ProfilePreferences.initInstance(getActivity()).getString3("dpiScale", "-1"))) {
            AppHelper.customFontScale = true;
            AppHelper.currentTitle = null;
            AppHelper.dpiSetting = null;

            // Restart to apply changes
            AppHelper.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        }

        // If change_channels or any of the twelve button mappings differs from its snapshot,
        // help_osd_v9 is set to false. Nothing here sets it back to true.
        if (!changeChannels.equals(ProfilePreferences.initInstance(getActivity()).getString3("change_channels", "right"))
                || !buttonLongUp.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_long_up", "2"))
                || !buttonLongDown.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_long_down", "3"))
                || !buttonLongLeft.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_long_left", "3"))
                || !buttonLongRight.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_long_right", "2"))
                || !buttonUp.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_up", "0"))
                || !buttonDown.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_down", "1"))
                || !buttonLeft.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_left", "1"))
                || !buttonRight.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_right", "0"))
                || !buttonBlue.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_blue", "2"))
                || !buttonGreen.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_green", "3"))
                || !buttonRed.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_red", "5"))
                || !buttonYellow.equals(ProfilePreferences.initInstance(getActivity()).getString3("button_yellow", "6")))
            ProfilePreferences.initInstance(getActivity()).putBoolean("help_osd_v9", false);

        // Runs after all checks, matching addUniqueListener in onCreateView.
        AppHelper.getInstanceFor(getActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        // Seeds timezone_set with the device's default zone ID, such as Europe/Berlin, when it is
        // empty. The snapshot below then holds a concrete ID rather than an empty string.
        if (ProfilePreferences.initInstance(getActivity()).getString3("timezone_set", "").length() == 0)
            ProfilePreferences.initInstance(getActivity()).putString("timezone_set", TimeZone.getDefault().getID());

        // These values form the baseline that onDestroyView compares against. Each uses the same
        // key and default as that comparison.
        timezone = ProfilePreferences.initInstance(getActivity()).getString3("timezone_set", "");
        fontScale = ProfilePreferences.initInstance(getActivity()).getString3("fontScale", "1.0");
        dpiScale = ProfilePreferences.initInstance(getActivity()).getString3("dpiScale", "-1");
        logToFile = ProfilePreferences.initInstance(getActivity()).getBoolean2("logToFileNew", false);
        changeChannels = ProfilePreferences.initInstance(getActivity()).getString3("change_channels", "right");

        buttonLongUp = ProfilePreferences.initInstance(getActivity()).getString3("button_long_up", "2");
        buttonLongDown = ProfilePreferences.initInstance(getActivity()).getString3("button_long_down", "3");
        buttonLongLeft = ProfilePreferences.initInstance(getActivity()).getString3("button_long_left", "3");
        buttonLongRight = ProfilePreferences.initInstance(getActivity()).getString3("button_long_right", "2");
        buttonUp = ProfilePreferences.initInstance(getActivity()).getString3("button_up", "0");
        buttonDown = ProfilePreferences.initInstance(getActivity()).getString3("button_down", "1");
        buttonLeft = ProfilePreferences.initInstance(getActivity()).getString3("button_left", "1");
        buttonRight = ProfilePreferences.initInstance(getActivity()).getString3("button_right", "0");
        buttonBlue = ProfilePreferences.initInstance(getActivity()).getString3("button_blue", "2");
        buttonGreen = ProfilePreferences.initInstance(getActivity()).getString3("button_green", "3");
        buttonRed = ProfilePreferences.initInstance(getActivity()).getString3("button_red", "5");
        buttonYellow = ProfilePreferences.initInstance(getActivity()).getString3("button_yellow", "6");

        super.onPreferenceStartInitialScreen();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // START_CHANNEL_SELECTED carries a BaseService. Its reference and name are stored as the
        // autoplay channel. The button_autoplay_channel title becomes the autostart label, a
        // newline and the name. Autostart playback is switched on, and SettingsMoreActivity is
        // started again.
        if ("START_CHANNEL_SELECTED".equals(event.getPropertyName())) {
            ProfilePreferences.initInstance(getActivity()).putString("autoplay_channel", ((BaseService) event.getNewValue()).getReference());
            ProfilePreferences.initInstance(getActivity()).putString("autoplay_channel_name", ((BaseService) event.getNewValue()).getServiceName());
            findPreference("button_autoplay_channel").setTitle(getActivity().getString(R.string.autostart_channel) + ":\n"
                    + ProfilePreferences.initInstance(getActivity()).getString3("autoplay_channel_name", ""));
            ProfilePreferences.initInstance(getActivity()).putBoolean("autostart_playback", true);
            Intent intent = new Intent(getActivity(), SettingsMoreActivity.class);
            getActivity().startActivity(intent);
        } else if ("PERMISSION_WRITE_RESULT_EXPORT".equals(event.getPropertyName())) {
            // New export already exists?
            if (FileUtils.findFile(getActivity(), Environment.DIRECTORY_DOWNLOADS, AppHelper.getBackupFileName()) != null)
                MessageDialogFragment.showFiveButtons(this.getActivity(), R.string.export_overwrite_title, R.string.export_overwrite_msg, R.string.yes, null,
                        R.string.no, new ImportDialogCallback(this, 0));
            else
                runExport();
        } else if ("PERMISSION_WRITE_RESULT_IMPORT".equals(event.getPropertyName())) {
            // Import always asks for confirmation. Export asks only when a file with the backup
            // name already exists in Downloads and otherwise calls runExport directly.
            // ImportDialogCallback is built with 1 here and with 0 for the export prompt.
            MessageDialogFragment.showFiveButtons(this.getActivity(), R.string.import_overwrite_title, R.string.import_overwrite_msg, R.string.yes, null,
                    R.string.no, new ImportDialogCallback(this, 1));
        }
    }
}
