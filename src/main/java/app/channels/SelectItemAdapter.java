/*
 * Array adapter of dialog_select_item rows; its constructor starts a BackgroundTask on pool 0 with
 * this adapter and the bouquet, leaving the adapter empty until then.
 */
package app.channels;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.BackgroundTask;

import de.zenrotec.dreamepg.tv.player.R;

public final class SelectItemAdapter extends ArrayAdapter {
    public SelectItemAdapter(Context context, Bouquet bouquet) {
        super(context, R.layout.dialog_select_item);
        new BackgroundTask(this, getContext(), bouquet, 0).executeOnExecutor(AppHelper.getInstanceFor(this.getContext()).getThreadPool(0), new Void[0]);
    }
}
