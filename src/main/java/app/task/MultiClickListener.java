/*
 * Dialog click handler whose kind chooses the action. Kind 0 queues a contact task; any other kind
 * applies a list choice to a location view.
 */
package app.task;

import android.content.Context;
import android.content.DialogInterface;

import app.player.PlayerHolder;
import holder.ServiceController;
import de.zenrotec.dreamepg.tv.player.R;

import java.io.Serializable;
import java.util.List;

public final class MultiClickListener implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object owner;
    public final int kind;

    /**
     * For kind 0, first is a Context and second the String handed to the new task. Otherwise owner
     * is a ServiceController, and first and second are lists kept in the same order, of keys and
     * of display texts.
     */
    public MultiClickListener(Object owner, Object first, Serializable second, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object second = this.second;
        Object first = this.first;

        switch (this.kind) {
            case 0 -> TaskManager.getInstanceForContext((Context) first).addTask(new ContactAgainTask("Contact", null, (String)second, null));
            default -> {
                // Both lists must be longer than selectedIndex, or the click changes nothing.
                boolean firstCond = ((List<String>)first).size() > ((ServiceController) owner).selectedIndex;
                if (firstCond && ((List<String>)second).size() > ((ServiceController) owner).selectedIndex) {
                    // Example: keys [k0, k1], texts [T0, T1], selectedIndex 1: the view shows T1
                    // and the player location becomes k1.
                    String key2 = ((List<String>)first).get(((ServiceController) owner).selectedIndex);
                    String value2 = ((List<String>)second).get(((ServiceController) owner).selectedIndex);
                    ((ServiceController) owner).findView(R.id.textViewLocation).setText(value2);
                    PlayerHolder.current.location = key2;
                }
            }
        }
    }
}
