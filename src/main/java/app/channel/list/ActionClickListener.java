/*
 * Dispatches a click to one of several behaviours picked by the action code given at construction.
 * The three untyped references mean whatever that action needs: an activity and a service
 * reference for queuing a data update, a service list with a playable and its view for selection,
 * a player holder with two lists for a choice dialog, or a service and a text field for showing
 * info. Each branch casts the fields itself. A caller must therefore pass objects of the types its
 * action code expects, or the click fails with a ClassCastException.
 */
package app.channel.list;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.media.Playable;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.task.DataUpdateDialogTask;
import app.task.DataUpdateFinishedTask;
import app.task.TaskManager;
import app.ui.ListPresenter;
import app.ui.PlayerHolder;
import app.ui.ServiceList;
import app.util.AppUtils;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

public final class ActionClickListener implements View.OnClickListener {

    public final Object owner;
    public final Object primary;
    public final Object secondary;
    /**
     * Chooses the branch in onClick. Any value other than 0 to 4 falls through to the default
     * branch.
     */
    public final int action;

    public ActionClickListener(final Object obj, final Object obj2, final Object obj3, final int sel) {
        action = sel;
        owner = obj;
        primary = obj2;
        secondary = obj3;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0:
                throw null;
            case 1:
                final Activity activity = (Activity) primary;
                // The update dialog task is added before the finished task, on the same activity's
                // task manager, so the finished marker is queued after the update.
                TaskManager.getInstanceForActivity(activity).addTask(new DataUpdateDialogTask("Data update", 4, (ServiceReference) secondary, false, false, false, true, true));
                TaskManager.getInstanceForActivity(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                break;
            // Does the same as action 1: the same two tasks, added in the same order.
            case 2:
                final Activity activity2 = (Activity) primary;
                TaskManager.getInstanceForActivity(activity2).addTask(new DataUpdateDialogTask("Data update", 4, (ServiceReference) secondary, false, false, false, true, true));
                TaskManager.getInstanceForActivity(activity2).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
                break;
            case 3:
                final ServiceList serviceListFragment = (ServiceList) owner;
                // With nothing selected, a click leaves selection mode: the selection is cleared,
                // the presenter is reset and the clicked playable is selected in it. Otherwise the
                // click only toggles this item within the current selection.
                if (serviceListFragment.getSelectedItems().size() == 0) {
                    serviceListFragment.clearSelection();
                    final ListPresenter listPresenter = (ListPresenter) serviceListFragment.presenter;
                    // If there is no presenter, only the selection is cleared.
                    if (listPresenter != null) {
                        listPresenter.reset();
                        final boolean active = AppUtils.active;
                        listPresenter.select((Playable) primary, false);
                    }
                } else {
                    serviceListFragment.toggleSelection((View) secondary, (Playable) primary);
                }
                break;
            case 4:
                ((PlayerHolder) owner).showChoiceDialog(R.id.textViewRepeat, (List) primary, (List) secondary, 1);
                break;
            default:
                final BaseService baseService = (BaseService) primary;
                // A null service leaves the text field as it was.
                if (baseService != null) {
                    ((EditText) secondary).setText(baseService.getInfo(false));
                    break;
                }
                break;

        }
    }
}
