/*
 * Lists bouquet titles for selection, filled by a mode-0 BackgroundTask started on thread pool 0
 * as soon as the adapter is built.
 */
package app.channels;

import android.content.Context;
import android.widget.ArrayAdapter;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class ChannelListAdapter extends ArrayAdapter<String> {
    /**
     * Kept in the same order as the adapter rows, so a row position indexes the matching bouquet.
     */
    public final ArrayList bouquets = new ArrayList();

    public final ArrayList titles = new ArrayList();

    public ChannelListAdapter(Context context) {
        super(context, R.layout.dialog_select_item);
        BackgroundTask backgroundTask = new BackgroundTask(this, getContext(), 0);
        backgroundTask.executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new Void[0]);
    }
}
