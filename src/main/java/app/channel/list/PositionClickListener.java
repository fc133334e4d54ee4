/*
 * Handles the three position controls of a bouquet detail row: move the service one place up, move
 * it one place down, or open a dialog to enter a new place. Each move is queued on the activity's
 * TaskManager as a ScheduleTask. The task is labelled with the service reference and target index,
 * and it carries the adapter's bouquet and a flag that is true for non-radio bouquets. The dialog
 * receives the current position in one-based form.
 */
package app.channel.list;

import android.app.FragmentManager;
import android.view.View;

import app.dialogs.PositionDialog;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.task.ScheduleTask;
import app.task.TaskManager;

public final class PositionClickListener implements View.OnClickListener {

    public final int action;
    public final BouquetDetailAdapter adapter;
    public final ServiceReference service;

    public PositionClickListener(final BouquetDetailAdapter adapter, final ServiceReference bouquetDetailService, final int sel) {
        action = sel;
        this.adapter = adapter;
        service = bouquetDetailService;
    }

    @Override
    public final void onClick(final View view) {
        Bouquet bouquet;
        PositionDialog positionDialog;
        FragmentManager fragmentManager;
        int i2;
        switch (action) {
            case 0:
                final TaskManager instanceForActivity = TaskManager.getInstanceForActivity(adapter.activity);
                final StringBuilder sb = new StringBuilder("Move svc ");
                sb.append(service.getReference());
                sb.append(" to ");
                // The target is index - 1. The up control exists only when index > 0, so index 3
                // moves to 2 and the target from the list is never negative.
                sb.append(service.index - 1);
                final String string = sb.toString();
                final ServiceReference s = this.service;
                final int n = s.index - 1;
                final Bouquet bouquet2 = adapter.bouquet;
                // The last argument is the negation of the bouquet's radio flag.
                instanceForActivity.addTask(new ScheduleTask(string, s, bouquet2, n, !bouquet2.radio));
                break;
            case 1:
                final TaskManager instanceForActivity2 = TaskManager.getInstanceForActivity(adapter.activity);
                final StringBuilder sb2 = new StringBuilder("Move svc ");
                sb2.append(service.getReference());
                sb2.append(" to ");
                sb2.append(service.index + 1);
                final String string2 = sb2.toString();
                final ServiceReference s2 = this.service;
                // The target is index + 1, offered only above the last row; for example, index 3
                // of 5 moves to 4.
                final int n2 = s2.index + 1;
                final Bouquet bouquet3 = adapter.bouquet;
                instanceForActivity2.addTask(new ScheduleTask(string2, s2, bouquet3, n2, !bouquet3.radio));
                break;
            default:
                bouquet = adapter.bouquet;
                // The dialog shows the one-based position, so index 0 appears as 1.
                i2 = service.index + 1;
                fragmentManager = adapter.activity.getFragmentManager();
                positionDialog = new PositionDialog();
                try {
                    positionDialog.position = i2;
                    positionDialog.service = bouquet;
                    positionDialog.offsetEnabled = false;
                    positionDialog.settings = service;
                    // Any exception while setting up or showing the dialog is swallowed, and the
                    // click then does nothing.
                    positionDialog.show(fragmentManager, "fragment_pos_dialog");
                } catch (Exception ex) {

                }
                break;
        }
    }
}
