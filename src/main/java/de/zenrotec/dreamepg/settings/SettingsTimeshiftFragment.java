/*
 * Builds the timeshift settings screen: a preference fragment fills the "timeshift_location" list
 * with storage directories, labels each with free space and an estimated recording time, and
 * accepts a chosen directory only after a write test. The outer fragment listens for AppHelper
 * events from onCreateView until onDestroyView. When a "PERMISSION_WRITE_RESULT" event carries
 * true, it asks the current inner fragment to rebuild the list, so removable volumes appear once
 * storage permission is granted.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import app.settings.BaseSettingsFragment;
import app.epg.AppHelper;
import app.model2.ProviderInfo;
import app.dialog.callbacks.MessageDialogFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingsTimeshiftFragment extends BaseSettingsFragment implements PropertyChangeListener {

    /**
     * Must stay equal to the literal 0 that SettingsTimeshiftActivity.onRequestPermissionsResult
     * checks, or permission results will not reach this screen.
     */
    public final static int PERMISSION_REQUEST_CODE = 0;

    public static class TimeshiftPreferenceFragment extends LeanbackPreferenceFragment {

        /**
         * Called twice on the same list, once for labels and once for paths, so the entries and
         * entry values line up by position, one item per directory.
         */
        public final CharSequence[] buildEntries(List<ProviderInfo> timeshiftDirs, boolean getValues) {
            ArrayList<String> ret = new ArrayList<>();

            for (ProviderInfo file : timeshiftDirs) {
                if (getValues) {
                    ret.add(file.value);
                } else {
                    String availableStorage = "";
                    // -1 means the free space is unknown, either because the SDK is below 18 or
                    // because StatFs threw. The label is then just the directory name.
                    long freeSpace = -1;
                    try {
                        String dir = file.value;
                        StatFs stat = new StatFs(dir);
                        if (Build.VERSION.SDK_INT >= 18)
                            freeSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                    } catch (Exception e) {
                        AppHelper.logException("Exception", e);
                    }

                    String ext = " Min";
                    if (freeSpace != -1) {
                        availableStorage = " (";
                        // The long divisions truncate before the double is formed. For
                        // 5,368,709,120 bytes, /1024/1024 gives 5120 and /1000 gives 5, so minutes
                        // is 5*10/2 = 25. The same bytes give gb = 5120/1000.0 = 5.12, so the
                        // label reads "name (5.1 GB / ~25.0 Min)".
                        double minutes = (freeSpace / 1024 / 1024 / 1000) * 10 / 2;
                        double gb = (freeSpace / 1024 / 1024 / 1000.0);
                        DecimalFormat df = new DecimalFormat("0.0");
                        availableStorage = availableStorage + df.format(gb) + " GB / ~" + df.format(minutes) + ext;
                        availableStorage = availableStorage + ")";
                    }

                    ret.add(file.name + availableStorage);
                }
            }

            return ret.toArray(new CharSequence[ret.size()]);
        }

        /**
         * Downloads is always the first entry. Removable candidates are added only when
         * includeRemovable is true. An exception partway through keeps the entries already
         * collected and returns them.
         */
        public final List<ProviderInfo> getTimeshiftDirs(boolean includeRemovable) {
            ArrayList<ProviderInfo> ret = new ArrayList<>();

            ret.add(new ProviderInfo("Downloads", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), true));

            // Check mounted storage
            if (includeRemovable) {
                try {
                    // Falls back to the TVVideoActivity of instanceRef while the fragment is not attached.
                    // Null entries, such as unmounted volumes, are dropped below.
                    File[] extdirs = getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()).getExternalFilesDirs(null) : getActivity().getExternalFilesDirs(null);

                    // getExternalFilesDirs can return null for volumes that are not available, so
                    // only non-null entries are kept.
                    ArrayList<File> extdirls = new ArrayList<>();
                    for (File f : extdirs)
                        if (f != null) extdirls.add(f);

                    // Every directory directly under /storage/ is also offered. listFiles returns
                    // null when the directory cannot be read, hence the check.
                    File storageDir = new File("/storage/");
                    File[] storageDirs = storageDir.listFiles();
                    if (storageDirs != null)
                        for (File f : storageDirs) if (f.isDirectory()) extdirls.add(f);

                    for (File f : extdirls) {
                        String dirname = f.getPath();
                        AppHelper.log("Timeshift dir: " + dirname, false, false, false);
                        // Creates the app-specific directory if it is missing. The result is
                        // ignored, and the write test in the change listener decides later whether
                        // the directory is usable.
                        f.mkdirs();
                        // Shortens only the display name. A path containing the package name is
                        // cut just before the separator that precedes it, so
                        // "/storage/x/Android/data/<package>/files" is shown as
                        // "/storage/x/Android/data". The stored value stays the full absolute
                        // path.
                        if (dirname.contains(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()).getPackageName() : getActivity().getPackageName()))
                            dirname = dirname.substring(0, dirname.indexOf(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()).getPackageName() : getActivity().getPackageName()) - 1);

                        ret.add(new ProviderInfo(dirname, f.getAbsolutePath(), true));
                        AppHelper.log("Dir: " + f.getParent() + "/" + f.getName() + "/" + f + " Free Space: " + f.getFreeSpace(), false, false, false);
                    }
                } catch (Exception e) {
                    AppHelper.logException("Exception in getTimeshiftDirs", e);
                }
            }

            return ret;
        }

        /**
         * Removable locations are listed only when storage permission is held. Any exception, such
         * as a missing preference, is logged and leaves the list unchanged.
         */
        public void refreshLocations() {
            try {
                CustomListPreference timeshiftLocation = (CustomListPreference) findPreference("timeshift_location");
                List<ProviderInfo> dirs = getTimeshiftDirs(AppHelper.checkStoragePermission(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity()));
                timeshiftLocation.setEntries(buildEntries(dirs, false));
                timeshiftLocation.setEntryValues(buildEntries(dirs, true));

                BaseSettingsFragment.refreshSummary(findPreference("timeshift_location"));
            } catch (Exception e) {
                AppHelper.logException("Exception", e);
            }
        }


        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            // Expects the arguments bundle to carry "preferenceResource". A null "root" inflates
            // the whole resource instead of one subtree.
            String root = getArguments().getString("root", null);
            int prefResId = getArguments().getInt("preferenceResource");
            if (root == null) {
                addPreferencesFromResource(prefResId);
            } else {
                setPreferencesFromResource(prefResId, root);
            }

            CustomListPreference timeshiftLocation = (CustomListPreference) findPreference("timeshift_location");
            // Returning false rejects the new value, so the previously stored location stays
            // selected.
            timeshiftLocation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    TimeshiftManager.getInstance(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity());
                    String dir = (String) value;

                    // Check write access to timeshift directory
                    boolean writeable;
                    try {
                        // Probes writability by creating "timeshift.ts" in the chosen directory
                        // and deleting it if it can be written. A file of that name already
                        // present and writable is deleted as well.
                        String dirWithSlash = !dir.endsWith("/") ? dir + "/" : dir;
                        File testFile = new File(dirWithSlash + "timeshift.ts");
                        if (!testFile.exists()) {
                            testFile.createNewFile();
                        }
                        if (testFile.canWrite()) {
                            testFile.delete();
                            writeable = true;
                        } else {
                            writeable = false;
                        }
                    } catch (Exception e) {
                        AppHelper.logException("Write access", e);
                        writeable = false;
                    }

                    // A writable directory is accepted even when hasFreeSpace reports too little
                    // room. In that case the "timeshift_recommended_space_shown" flag is stored
                    // and a recommendation dialog is shown alongside the accepted change.
                    if (writeable) {
                        BaseSettingsFragment.setSummaryFromValue(preference, value);
                        boolean expected = TimeshiftManager.getInstance(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity()).hasFreeSpace((String) value);
                        if (!expected) {
                            ProfilePreferences.initInstance(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity()).putBoolean("timeshift_recommended_space_shown", true);
                            MessageDialogFragment.showThreeButtons(getActivity(), R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
                        }
                        return true;
                    } else {
                        MessageDialogFragment.showThreeButtons(getActivity(), R.string.directory_not_writable_title, R.string.directory_not_writable_msg, R.string.ok, null);
                        return false;
                    }
                }
            });

            // Display mounted timeshift options
            refreshLocations();

            // These three settings are shown only in advanced mode, and their visibility is set
            // once when the preferences are created.
            Preference dontDeleteTimeshift = (Preference) findPreference("dont_delete_timeshift");
            dontDeleteTimeshift.setVisible(AppHelper.isAdvancedMode());
            Preference timeshiftSplitSize = (Preference) findPreference("timeshift_split_size");
            timeshiftSplitSize.setVisible(AppHelper.isAdvancedMode());

            Preference downloadBufferSize = (Preference) findPreference("download_buffer_size");
            downloadBufferSize.setVisible(AppHelper.isAdvancedMode());
        }
    }

    @Override
    public PreferenceFragment createPreferenceFragment() {
        // propertyChange casts currentFragment to TimeshiftPreferenceFragment, which relies on
        // this method returning that type.
        return new TimeshiftPreferenceFragment();
    }

    @Override
    public int getPreferenceResource() {
        return R.xml.settings_timeshift;
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the removal in onDestroyView, so permission events are handled only while
        // the view exists.
        AppHelper.getInstanceFor(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity()).addUniqueListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        AppHelper.getInstanceFor(getActivity() == null ? ((TVVideoActivity) TVVideoActivity.instanceRef.get()) : getActivity()).listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // async. check for write external storage permission
        if ("PERMISSION_WRITE_RESULT".equals(evt.getPropertyName())) {
            // The activity posts Boolean.TRUE or Boolean.FALSE, so the unboxing cast holds. A
            // false result changes nothing, and the list keeps only the Downloads entry.
            boolean result = (boolean) evt.getNewValue();
            if (result) {
                if (currentFragment != null) ((TimeshiftPreferenceFragment) currentFragment).refreshLocations();
            }
        }
    }
}
