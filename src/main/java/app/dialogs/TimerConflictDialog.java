/*
 * Shows conflicting timers in a RecyclerView and offers to retry adding them. The timers field
 * must be set before creation, because it feeds both the adapter from AdapterFactory and, through
 * ConfirmClickListener kind 0, the retried AddTimerTask. The dialog listens for property changes
 * from onCreateDialog until onDismiss and rebuilds the adapter on "TIMER_STATE_CHANGED".
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AdapterFactory;
import app.adapters.ItemListAdapter;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.ui.DialogCancelListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public final class TimerConflictDialog extends BaseDialogFragment implements PropertyChangeListener {

    public static final int defaultPosition = 0;

    public ItemListAdapter adapter;
    public View dialogView;
    public BaseService timers;
    public RecyclerView list;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppHelper.getInstanceFor(this.getHostActivity()).addUniqueListener(this);
        this.dialogView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_timerconflict_view, null);


        list = dialogView.findViewById(R.id.ListViewTimerConflict);
        // propertyChange repeats this same argument set, so both calls must be changed together.
        adapter = AdapterFactory.createAdapter(
                list,
                0,
                R.layout.listitem_timerconflict,
                false,
                getActivity(),
                null,
                null,
                "TimerConflict",
                true,
                null,
                timers,
                null);

        if (list != null) {
            list.setAdapter(adapter);

            StatefulLayoutManager layoutManager =
                    new StatefulLayoutManager(getActivity());

            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
            list.setHasFixedSize(false);
            list.setItemAnimator(null);

            // A divider is added only when the list has no decoration yet, so repeating this setup
            // never stacks dividers.
            if (list.getItemDecorationCount() == 0)
                list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));

        }

        return (new AlertDialog.Builder(this.getHostActivity(), AppHelper.getInstanceFor(this.getHostActivity()).getAlertDialogTheme())).setTitle(R.string.timer_conflict_detected).setView(this.dialogView).setCancelable(true).setPositiveButton(R.string.try_again, new ConfirmClickListener(this, 0)).setNegativeButton(R.string.cancel, new DialogCancelListener(1)).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is removed on dismiss rather than on destroy, so no refresh reaches a
        // dismissed dialog.
        AppHelper.getInstanceFor(this.getHostActivity()).removeListener(this);
        super.onDismiss(dialog);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("TIMER_STATE_CHANGED".equals(evt.getPropertyName())) {

            // A null adapter means onCreateDialog has not run yet, so earlier events are ignored.
            if (adapter == null)
                return;

            adapter = AdapterFactory.createAdapter(
                    list,
                    0,
                    R.layout.listitem_timerconflict,
                    false,
                    getActivity(),
                    null,
                    null,
                    "TimerConflict",
                    true,
                    null,
                    timers,
                    null);

            // The RecyclerView is looked up again from dialogView. When dialogView is null, list
            // becomes null and the new adapter is not attached.
            if (dialogView != null)
                list = dialogView.findViewById(R.id.ListViewTimerConflict);
            else
                list = null;

            if (list != null)
                list.setAdapter(adapter);
        }
    }
}
