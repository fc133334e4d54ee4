/*
 * Handles the buttons of DataUpdateDialog, with the behaviour chosen by the action given at
 * construction. Action 0 resets the checkboxes to defaults, saves them, and shows a new
 * DataUpdateDialog with the same activity and fullUpdate flag. For a full update the defaults are
 * a fixed set; otherwise they come from stored preferences. Action 1 cancels the dialog. Every
 * other action saves the settings and, unless fullUpdate is set, restarts BackgroundService with
 * an intent that carries each checkbox state.
 */
package app.dialogs;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;


import de.zenrotec.dreamepg.BackgroundService;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.task.TaskManager;

import java.util.Set;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * 0 resets to defaults and reopens, 1 cancels, and any other value saves and starts the
     * update.
     */
    private final int action;
    private final DataUpdateDialog dialog;

    public UpdateDialogClickListener(DataUpdateDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        int currentAction = this.action;
        DataUpdateDialog dataUpdateDialog = this.dialog;
        switch (currentAction) {
            default: {
                dataUpdateDialog.saveSettings();
                // In full-update mode, confirming only saves the settings; no service is started
                // here.
                if (!dataUpdateDialog.fullUpdate) {
                    Intent intent = new Intent(dataUpdateDialog.getHostActivity(), BackgroundService.class);
                    // 268435456 equals Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(268435456);
                    intent.putExtra("UPDATE_EPG", dataUpdateDialog.epgCheckBox.isChecked());
                    intent.putExtra("UPDATE_TIMER", dataUpdateDialog.timerCheckBox.isChecked());
                    intent.putExtra("UPDATE_MOVIES", dataUpdateDialog.moviesCheckBox.isChecked());
                    intent.putExtra("UPDATE_MOVIELOCATIONS", dataUpdateDialog.movieLocationsCheckBox.isChecked());
                    // True only when both the movies and the movie-locations boxes are unchecked.
                    intent.putExtra("NO_MOVIES_UPDATE", !dataUpdateDialog.movieLocationsCheckBox.isChecked() && !dataUpdateDialog.moviesCheckBox.isChecked());
                    intent.putExtra("UPDATE_TAGS", dataUpdateDialog.tagsCheckBox.isChecked());
                    intent.putExtra("UPDATE_PROVIDER", dataUpdateDialog.providerCheckBox.isChecked());
                    // Renvalia are never requested from this dialog.
                    intent.putExtra("UPDATE_RENVALIA", false);
                    intent.putExtra("UPDATE_BOUQUETS", dataUpdateDialog.bouquetsCheckBox.isChecked());
                    intent.putExtra("UPDATE_COVER", dataUpdateDialog.coverCheckBox.isChecked());
                    // Each bouquet's state is an extra keyed by its title, so bouquets with equal
                    // titles overwrite each other and the last one iterated wins.
                    for (Bouquet bouquet : (Set<Bouquet>)dataUpdateDialog.bouquetChecks.keySet()) {
                        intent.putExtra(bouquet.title, ((CheckBox)dataUpdateDialog.bouquetChecks.get(bouquet)).isChecked());
                    }
                    // Pending tasks are cancelled and the running service is stopped before the
                    // new start, so the update begins from this intent alone.
                    TaskManager.getInstanceForActivity(dataUpdateDialog.getHostActivity()).cancelAll();
                    dataUpdateDialog.getHostActivity().stopService(new Intent(dataUpdateDialog.getHostActivity(), BackgroundService.class));
                    AppHelper.getInstanceFor(dataUpdateDialog.getHostActivity()).startServiceSafely(dataUpdateDialog.getHostActivity(), intent);
                }
                break;
            }
            case 1: {
                dialogInterface.cancel();
                break;
            }
            case 0: {
                // Full-update defaults turn on timer, EPG and bouquets and turn everything else
                // off.
                if (dataUpdateDialog.fullUpdate) {
                    dataUpdateDialog.timerCheckBox.setChecked(true);
                    dataUpdateDialog.moviesCheckBox.setChecked(false);
                    dataUpdateDialog.movieLocationsCheckBox.setChecked(false);
                    dataUpdateDialog.tagsCheckBox.setChecked(false);
                    dataUpdateDialog.providerCheckBox.setChecked(false);
                    dataUpdateDialog.coverCheckBox.setChecked(false);
                    dataUpdateDialog.epgCheckBox.setChecked(true);
                    dataUpdateDialog.bouquetsCheckBox.setChecked(true);
                } else {
                    // Each box takes its stored preference, with defaults of on for timer, movies,
                    // tags, EPG and bouquets and off for movie locations, provider and cover.
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_TIMER", true, dataUpdateDialog.timerCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_MOVIES", true, dataUpdateDialog.moviesCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_MOVIELOCATIONS", false, dataUpdateDialog.movieLocationsCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_TAGS", true, dataUpdateDialog.tagsCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_PROVIDER", false, dataUpdateDialog.providerCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_COVER", false, dataUpdateDialog.coverCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_EPG", true, dataUpdateDialog.epgCheckBox);
                    androidx.mediarouter.media.PreferenceHelpers.checkFromPreference(dataUpdateDialog, "DATAUPDATE_CONTENT_BOUQUETS", true, dataUpdateDialog.bouquetsCheckBox);
                }
                // The reset values are saved first, so the new dialog opens with them.
                dataUpdateDialog.saveSettings();
                FragmentManager fragmentManager = dataUpdateDialog.getFragmentManager();
                DataUpdateDialog dialogFragment = new DataUpdateDialog();
                // Copies the activity and the fullUpdate flag so the reopened dialog behaves like
                // this one.
                dialogFragment.activity = dataUpdateDialog.getActivity();
                dialogFragment.fullUpdate = dataUpdateDialog.fullUpdate;
                dialogFragment.show(fragmentManager, "fragment_dataupdate_dialog");
            }
        }
    }
}
