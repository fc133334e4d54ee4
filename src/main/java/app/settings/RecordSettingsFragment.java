/*
 * Builds the recording and timeshift settings screen and wires listeners for directory choice,
 * path management and FAT32 options. When storage permission is present, the timeshift and
 * download location lists are filled by getTimeshiftDirs and buildEntryLabels. Labels show free
 * space, while values hold the raw paths. The default movie location list is filled from
 * AppHelper's movie locations. resetDefaults writes fixed values and restarts the settings
 * activity to show them.
 */
package app.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import app.epg.AppHelper;
import app.model2.LocationList;
import app.model2.ProviderInfo;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class RecordSettingsFragment extends ResettablePreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A "root" argument inflates only that sub-screen. Otherwise the whole resource named by
        // "preferenceResource" is added.
        final String root = getArguments().getString("root", null);
        int prefResId = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(prefResId);
        } else {
            setPreferencesFromResource(prefResId, root);
        }
        super.onCreatePreferences(savedInstanceState, rootKey);

        // Timeshift
        ((CustomListPreference) findPreference("timeshift_location")).setOnPreferenceChangeListener(new TimeshiftDirChangeListener(this));

        // Recordings
        findPreference("download_location").setOnPreferenceChangeListener(new RecordingDirChangeListener(this));

        // Click listeners are set alongside the change listeners on the same location keys, so
        // each key reacts both to being opened and to a new value.
        findPreference("download_location").setOnPreferenceClickListener(new DownloadLocationClickListener(this));
        findPreference("timeshift_location").setOnPreferenceClickListener(new TimeshiftLocationClickListener(this));
        findPreference("buttonDownloadDirect").setOnPreferenceClickListener(new RecordingDirClickListener(this));
        findPreference("buttonManagePaths").setOnPreferenceClickListener(new RecordingPathClickListener(this));

        // FAT32 recording
        findPreference("fat32_recording").setOnPreferenceChangeListener(new Fat32WarningChangeListener(this));

        // FAT32 timeshift
        findPreference("fat32_timeshift").setOnPreferenceChangeListener(new Fat32WarningChangeListenerAlt(this));

        // The fragment's activity is used when attached, otherwise TVVideoActivity.mainActivity.
        // Without storage permission, both directory lists keep their inflated entries.
        if (AppHelper.getInstanceFor(getActivity() != null ? getActivity() : TVVideoActivity.mainActivity).hasStoragePermission(getActivity())) {
            updateDirPreference("timeshift_location", true);
            updateDirPreference("download_location", false);
        }

        // Populate the list with movie locations
        try {
            CustomListPreference listPreference = (CustomListPreference) findPreference("default_movie_location");
            LocationList movieLocations = AppHelper.getInstanceFor(getActivity()).getMovieLocations(null, true, false);

            // One extra slot at index 0 holds the localized "default" label ahead of the movie
            // location paths.
            CharSequence[] entries = new CharSequence[movieLocations.locations.size()+1];
            entries[0] = getActivity().getString(R.string.location_default);

            int i=1;
            for (String path : movieLocations.locations) {
                entries[i] = path;
                i++;
            }

            // The same array serves as labels and values, so choosing the first item stores the
            // localized default label text itself.
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entries);

            BaseSettingsFragment.bindPreference(findPreference("default_movie_location"));
        } catch (Exception ex) {
            AppHelper.logException("Exception", ex);
        }

        BaseSettingsFragment.bindPreference(findPreference("timer_before"));
        BaseSettingsFragment.bindPreference(findPreference("timer_after"));

        BaseSettingsFragment.bindPreference(findPreference("record_jump"));
        BaseSettingsFragment.bindPreference(findPreference("record_jump_1_3"));
        BaseSettingsFragment.bindPreference(findPreference("record_jump_4_6"));
        BaseSettingsFragment.bindPreference(findPreference("record_jump_7_9"));
    }

    /**
     * Fills the list preference under key with storage directories. Whether external directories
     * are included depends on the result of checkStoragePermission. Any failure is logged and
     * leaves the preference as it was.
     */
    public void updateDirPreference(String key, boolean forTimeshift) {
        try {
            CustomListPreference preferences = (CustomListPreference) findPreference(key);
            ArrayList<ProviderInfo> dirs = getTimeshiftDirs(AppHelper.getInstanceFor(getActivity() != null ? getActivity() : TVVideoActivity.mainActivity).checkStoragePermission(getActivity() != null ? getActivity() : TVVideoActivity.mainActivity), forTimeshift);
            // Labels and values are built from the same dirs list, so position i of each refers to
            // the same directory.
            preferences.setEntries(buildEntryLabels(dirs, false));
            preferences.setEntryValues(buildEntryLabels(dirs, true));
            BaseSettingsFragment.bindPreference(findPreference(key));
        } catch (Exception ex) {
            AppHelper.logException("Exception", ex);
        }
    }

    /**
     * Turns directories into list strings. With value true, each item is the raw path. With value
     * false, each item is the name, plus free space when it can be measured. The output order
     * matches dirs.
     */
    public static CharSequence[] buildEntryLabels(ArrayList<ProviderInfo> dirs, boolean value) {
        ArrayList<String> results = new ArrayList<>();
        for (ProviderInfo pInfo : dirs) {
            String dir = pInfo.value;
            String description = pInfo.name;
            long freeSpace;
            if (!value) {
                try {
                    StatFs frStat = new StatFs(dir);
                    // Free bytes are available blocks times block size.
                    freeSpace = frStat.getAvailableBlocksLong()
                            * frStat.getBlockSizeLong();
                } catch (Exception ex) {
                    AppHelper.logException("Exception", ex);
                    // -1 marks free space as unknown, and the label is then the bare name.
                    freeSpace = -1;
                }
                if (freeSpace != -1) {
                    // Free space in MB
                    int freeMB = (int) (freeSpace / 1024.0 / 1024.0);
                    NumberFormat format = new DecimalFormat("0.0");
                    // With the enabled flag set, 12345 MB becomes "name (12.3 GB / ~60.0 Min)". GB
                    // is 12345/1000.0, and the minutes use integer steps: 12345/1000 = 12, times
                    // 10 is 120, halved is 60. Without the flag, only "name (12.3 GB)" is shown.
                    description = description + " (" + (pInfo.enabled ? format.format(freeMB / 1000.0) + " GB / ~" + format.format(freeMB / 1000 * 10 / 2) + " Min" : format.format(freeMB / 1000.0) + " GB") + ")";
                }
                results.add(description);
            }
            else
                results.add(dir);
        }

        return results.toArray(new CharSequence[results.size()]);
    }

    /**
     * Returns the candidate recording directories, starting with the public Downloads folder. With
     * useExternal, app-specific external directories are added, plus, below API 29, the
     * subdirectories of /storage/. Each added directory is created if missing and given a
     * shortened display name.
     */
    public ArrayList<ProviderInfo> getTimeshiftDirs(boolean useExternal, boolean forTimeshift) {
        ArrayList<ProviderInfo> results = new ArrayList<>();
        // Downloads is added before the try block, so it is present even when scanning the other
        // storage fails.
        results.add(new ProviderInfo("Downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), forTimeshift));

        try {
            if (useExternal) {
                // getExternalFilesDirs can return null for storage that is not mounted, so null
                // entries are dropped.
                File[] dirs = (getActivity() != null ? getActivity() : TVVideoActivity.mainActivity).getExternalFilesDirs(null);
                ArrayList<File> listDirs = new ArrayList<>();
                for (File f : dirs) {
                    if (f != null)
                        listDirs.add(f);
                }

                if (Build.VERSION.SDK_INT < 29) {
                    // If /storage/ cannot be listed, only the dirs found so far are offered.
                    File[] storageDirs = new File("/storage/").listFiles();
                    if (storageDirs != null)
                        for (File dir : storageDirs)
                            if (dir.isDirectory())
                                listDirs.add(dir);
                }

                for (File file : listDirs) {
                    AppHelper.log("Timeshift dir: " + file.getPath(), false, false, false);
                    // Each directory is created before it is offered, so the chosen path exists
                    // for writing.
                    file.mkdirs();
                    String displayName = file.getPath();
                    // The display name is cut just before the separator that precedes the package
                    // name. For example, ".../Android/data/<package>/files" is shown as
                    // ".../Android/data".
                    if (displayName.contains((getActivity() != null ? getActivity() : TVVideoActivity.mainActivity).getPackageName()))
                        displayName = file.getPath().substring(0, file.getPath().indexOf((getActivity() != null ? getActivity() : TVVideoActivity.mainActivity).getPackageName()) - 1);

                    results.add(new ProviderInfo(displayName, file.getAbsolutePath(), forTimeshift));
                    AppHelper.log("Dir: " + file.getParent() + "/" + file.getName() + "/" + file + " Free Space: " + file.getFreeSpace(), false, false, false);
                }
            }
        } catch (Exception ex) {
            // A failure here keeps the directories already added, including Downloads.
            AppHelper.logException("Exception in getTimeshiftDirs",ex);
        }

        return results;

    }

    @Override
    public void resetDefaults() {
        // Restores the recording and timeshift defaults.
        ProfilePreferences.initInstance(getActivity()).putBoolean("movie_direct", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("save_movie_pos", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("load_movie_pos", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("fat32_recording", true);

        ProfilePreferences.initInstance(getActivity()).putBoolean("use_timeshift", true);
        ProfilePreferences.initInstance(getActivity()).putBoolean("fat32_timeshift", true);

        // Both location keys get the literal "Downloads".
        ProfilePreferences.initInstance(getActivity()).putString("download_location", "Downloads");
        ProfilePreferences.initInstance(getActivity()).putString("timeshift_location", "Downloads");

        // putInt takes the value first and the key second. timer_before becomes 2 and timer_after
        // becomes 7, and the jump keys become 30, 30, 60 and 300.
        ProfilePreferences.initInstance(getActivity()).putInt(2, "timer_before");
        ProfilePreferences.initInstance(getActivity()).putInt(7, "timer_after");

        ProfilePreferences.initInstance(getActivity()).putInt(30, "record_jump");
        ProfilePreferences.initInstance(getActivity()).putInt(30, "record_jump_1_3");
        ProfilePreferences.initInstance(getActivity()).putInt(60, "record_jump_4_6");
        ProfilePreferences.initInstance(getActivity()).putInt(300, "record_jump_7_9");

        // Relaunches SettingsRecordActivity and finishes the current one, so the screen is rebuilt
        // from the values written above.
        Intent intent = new Intent(getActivity(), SettingsRecordActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
