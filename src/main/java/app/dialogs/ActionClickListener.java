/*
 * Handles button clicks on dialogs about recording locations. The action code fixed at
 * construction picks the behaviour, which reads or changes state on the GlobalPlayerListener
 * owner. Codes 0 and 1 only dismiss the dialog, and 2 passes LOCATIONS_ADDED to AppHelper.runAsync
 * and cancels the dialog. Code 3 reconciles the owner's location lists with the database and
 * queues follow-up tasks. Codes 4 and 5 queue ServiceFlagTask work, and any other code does
 * nothing. Work is handed to AppHelper.runAsync or a TaskManager queue rather than done inside the
 * click.
 */
package app.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.epg.AppHelper;
import app.task.LocationsChangedTask;
import app.task.PlaceholderTask;
import app.task.RecordingUpdateTask;
import app.task.ServiceFlagTask;
import app.task.TaskManager;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the switch branch in onClick. ActionTouchListener creates instances with 4, 5 and 6,
     * and 6 falls through to the default branch.
     */
    public final int action;
    public final GlobalPlayerListener owner;

    public ActionClickListener(GlobalPlayerListener globalPlayerListener, int action) {
        this.action = action;
        this.owner = globalPlayerListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        GlobalPlayerListener globalPlayerListener = this.owner;
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
                dialogInterface.cancel();
                return;
            case 3:
                // A location counts as new when collectLocations returns it and it is either
                // unknown or listed as enabled. For example, with known [A, B], enabled [B] and
                // current [B, C], both B and C count as new, and A is ignored.
                ArrayList currentLocations = globalPlayerListener.collectLocations();
                List<String> known = globalPlayerListener.knownLocations;
                List<String> enabled = globalPlayerListener.enabledLocations;
                ArrayList arrayList = new ArrayList();
                // locations that are new or were re-enabled
                for (Object string : currentLocations) {
                    String location = (String) string;
                    if (!known.contains(location) || enabled.contains(location)) {
                        arrayList.add(location);
                    }
                }
                ArrayList<String> filtered = globalPlayerListener.filterLocations(globalPlayerListener.configuredLocations, false);
                // Collects known locations that the location adapter no longer holds, plus
                // filtered configured locations that are not enabled. A location that meets both
                // tests is added twice.
                ArrayList removedLocations = new ArrayList();
                for (String knownLocation : known) {
                    if (!globalPlayerListener.locationAdapter.locations.contains(knownLocation)) {
                        removedLocations.add(knownLocation);
                        AppHelper.log("Deleted location: " + knownLocation, false, false, false);
                    }
                }
                for (String str : filtered) {
                    if (!globalPlayerListener.enabledLocations.contains(str)) {
                        removedLocations.add(str);
                        AppHelper.log("Disabled location: " + str, false, false, false);
                    }
                }
                // Locations are reloaded here before any task is queued, and reloaded again after
                // any database removal below.
                AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).loadLocations(true);
                if (arrayList.size() > 0) {
                    AppHelper.log("New locations: " + arrayList.size(), false, false, false);
                    AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).getClass();
                    // On a non-legacy player, the progress dialog is requested and each new
                    // location then gets its own RecordingUpdateTask. The LocationsChangedTask and
                    // the LOCATIONS_ADDED call run in either case.
                    if (!AppHelper.isLegacyPlayer) {
                        AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).runAsync(null, "SHOW_MOVIE_PROGRESS_DIALOG");
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            String newLocation = (String) it.next();
                            TaskManager.getInstanceForActivity(globalPlayerListener.getActivity()).addTask(new RecordingUpdateTask(5, "Movie Update " + newLocation, newLocation, false, false));
                        }
                    }
                    TaskManager.getInstanceForActivity(globalPlayerListener.getActivity()).addTask(new LocationsChangedTask());
                    AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
                }
                if (removedLocations.size() > 0) {
                    AppHelper.log("Deleted locations: " + removedLocations.size(), false, false, false);
                    // Removal from the database comes before the reload and the LOCATIONS_ADDED
                    // call, so both follow the reduced set.
                    AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).database.removeLocations(removedLocations);
                    AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).loadLocations(true);
                    AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
                }
                // Queued on every pass through action 3, whether or not anything changed. This
                // branch does not itself dismiss or cancel the dialog.
                TaskManager.getInstanceForActivity(globalPlayerListener.getActivity()).addTask(new PlaceholderTask("Duplication locations", 5));
                return;
            case 4:
                // Announces LOCATIONS_DATA_SEARCH_STARTED before queuing the removal task. Action
                // 5 queues a similar ServiceFlagTask with its last flag false and makes no
                // runAsync call.
                AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).runAsync(null, "LOCATIONS_DATA_SEARCH_STARTED");
                TaskManager.getInstanceForActivity(globalPlayerListener.getHostActivity()).addTask(new ServiceFlagTask("Location Remove Old", null, true, true));
                return;
            case 5:
                TaskManager.getInstanceForActivity(globalPlayerListener.getHostActivity()).addTask(new ServiceFlagTask("Location Reinit", null, true, false));
                return;
            default:
                return;
        }
    }
}
