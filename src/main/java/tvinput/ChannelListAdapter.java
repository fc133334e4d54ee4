/*
 * Feeds a list view with the channels the setup scan has found. Each entry is a pair of name
 * (first) and display number (second). The list is public and is read afresh on every getCount,
 * getItem and getView call, so changes show after the view is told the data changed.
 */
package tvinput;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The channels found so far by the setup scan: name and display number per row.
 */
public final class ChannelListAdapter extends BaseAdapter {
    public final ArrayList<Pair<String, String>> channels = new ArrayList<Pair<String, String>>();

    @Override
    public int getCount() {
        return this.channels.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.channels.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row position serves as its id, so the ids of later rows shift when an entry is
        // inserted before them.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only a fresh row is inflated from the two-line
            // platform layout. Its upper text (text1) gets the name and the lower text (text2)
            // gets the number.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(this.channels.get(position).first);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(this.channels.get(position).second);
        return convertView;
    }
}
