/*
 * Handles clicks on the debug dialog's buttons, dispatching on actionId. 0 copies the app database
 * to the downloads output. 1 refreshes recommendations and queues an HbbTV update. 2 clears the
 * last EPG sync and reschedules jobs. 3 cancels tasks, wipes stored data and restarts the
 * activity. 4, or any other id, toggles expert mode. Cases 0 and 1 use the owner's activity field,
 * which DebugDialog sets in setHostActivity; the other cases use getHostActivity.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import app.backup.PreferencesBackup;
import app.epg.AppHelper;
import app.store.TvRecommendations;
import app.task.HbbtvUpdateTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.util.FileUtils;
import de.zenrotec.dreamepg.MainFragmentTV;

import java.io.File;
import java.io.OutputStream;

public final class DebugActionListener implements android.view.View.OnClickListener {
   public final DebugDialog owner;
    public final int actionId;
    public DebugActionListener(DebugDialog owner, int actionId) {
      this.actionId = actionId;
      this.owner = owner;
   }
    @Override
    public void onClick(View view) {
            switch (this.actionId) {
                case 0: {
                    // Copying runs only when storage permission is granted; otherwise the click
                    // does nothing. The output name is the backup file name with ".bkp" replaced
                    // by ".db".
                    if (AppHelper.getInstanceFor(owner.activity).checkStoragePermission(owner.activity)) {
                        OutputStream os = PreferencesBackup.openDownloadsOutput(owner.activity, AppHelper.getBackupFileName().replace(".bkp", ".db"));

                        try {
                            // Builds an absolute path to the database file in the app's private
                            // databases directory from the package name.
                            File sourceFile = new File("/data/data/" + owner.activity.getPackageName() + "/databases/database.db");
                            FileUtils.copyFile(sourceFile, os);
                            os.close();
                            Toast.makeText(owner.activity, "Database successfully copied to external storage: " + AppHelper.getInstanceFor(owner.activity).getDownloadPath(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            AppHelper.logException("Exception", e);
                            try {
                                if (os != null) {
                                    os.close();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }


                    break;
                }
                case 1: {
                    TvRecommendations.updateRecommendations(owner.activity);
                    ProfilePreferences.initInstance(owner.activity).putString("last_hbbtv_update", "");
                    ProfilePreferences.initInstance(owner.activity).putString("hbbtv_update", "");
                    TaskManager.getInstanceForActivity(owner.activity).addTask(new HbbtvUpdateTask(true));

                    break;
                }
                case 2: {
                    ProfilePreferences.initInstance(owner.getHostActivity()).putString("LAST_EPG_SYNC", null);
                    TvRecommendations.scheduleJobsAfterBoot2(owner.getHostActivity());
                    AppHelper.getInstanceFor(owner.getHostActivity()).runAsync(null, "DATA_UPDATE_FINISHED");

                    break;
                }
                case 3: {
                    // The order is: cancel queued tasks, clear the database, drop the sync key,
                    // reset the static refresh time, then post "RESTART_ACTIVITY".
                    TaskManager.getInstanceForActivity(owner.getHostActivity()).cancelAll();
                    AppHelper.getInstanceFor(owner.getHostActivity()).database.clearData();
                    ProfilePreferences.initInstance(owner.getHostActivity()).removeKey("LAST_EPG_SYNC");
                    MainFragmentTV.lastRefreshTime = null;
                    AppHelper.getInstance().runAsync(null, "RESTART_ACTIVITY");

                    break;
                }
                case 4:
                default:
                    // Reads expertMode with a default of false and writes the inverse, so the
                    // first press turns it on.
                    ProfilePreferences.initInstance(owner.getHostActivity()).putBoolean("expertMode",!ProfilePreferences.initInstance(owner.getHostActivity()).getBoolean2("expertMode", false));
                    break;
            }
        }
}
