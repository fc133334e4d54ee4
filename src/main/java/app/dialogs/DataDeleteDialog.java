/*
 * Shows a delete-data dialog whose layout holds one check box per kind of stored data, and keeps a
 * reference to each box in a public field. On OK, a DialogClickListener with code 14 receives this
 * dialog and the host activity. Cancel goes to an ActionClickListener with code 9. The boxes stay
 * reachable through these fields after the dialog is built.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class DataDeleteDialog extends BaseDialogFragment {
    public CheckBox bouquetsBox;
    public CheckBox coverBox;
    public CheckBox epgBox;
    public CheckBox locationsBox;
    public CheckBox moviesBox;
    public CheckBox renvaliaBox;
    public CheckBox providerBox;
    public CheckBox searchHistoryBox;
    public CheckBox timerBox;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        Activity activity = getHostActivity();
        // The host activity is taken once here and handed to the OK listener.
        View dialogView = inflater.inflate(R.layout.fragment_dialog_datadelete, null);
        
        // These fields are assigned only here, so they stay null until onCreateDialog has run.
        this.epgBox = (CheckBox) dialogView.findViewById(R.id.checkBoxEPG);
        this.moviesBox = (CheckBox) dialogView.findViewById(R.id.checkBoxMovies);
        this.timerBox = (CheckBox) dialogView.findViewById(R.id.checkBoxTimer);
        this.renvaliaBox = (CheckBox) dialogView.findViewById(R.id.checkBoxRenvalia);
        this.coverBox = (CheckBox) dialogView.findViewById(R.id.checkBoxCover);
        this.searchHistoryBox = (CheckBox) dialogView.findViewById(R.id.checkBoxSearchHistory);
        this.bouquetsBox = (CheckBox) dialogView.findViewById(R.id.checkBoxBouquets);
        this.providerBox = (CheckBox) dialogView.findViewById(R.id.checkBoxProvider);
        this.locationsBox = (CheckBox) dialogView.findViewById(R.id.checkBoxLocations);

        return new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme())
                .setTitle(R.string.delete_data)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogClickListener(this, activity, 14))
                .setNegativeButton(R.string.cancel, new ActionClickListener(this, 9))
                .create();
    }
}
