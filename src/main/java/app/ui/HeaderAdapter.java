/*
 * Binds each preference header into the platform's two-line list row: the title goes on the first
 * line and the summary on the second, and recycled rows are reused. In two-pane mode the row whose
 * position equals the shared selected-header index is drawn as activated, so the user can see
 * which header's page is open.
 */
package app.ui;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of the settings headers: title and summary of each; in two-pane mode the selected header
 * stays marked.
 */
public final class HeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {
    public final boolean multiPane;

    public HeaderAdapter(final Context context, final List<PreferenceActivity.Header> headers, final boolean multiPane) {
        // The layout id 0 is never inflated by the base class, because getView below builds or
        // reuses its own row.
        super(context, 0, headers);
        this.multiPane = multiPane;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        final PreferenceActivity.Header header = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(header.getTitle(getContext().getResources()));
        final CharSequence summary = header.getSummary(getContext().getResources());
        final TextView summaryView = (TextView) view.findViewById(android.R.id.text2);
        summaryView.setText(summary);
        // A null or empty summary collapses the second line, so a header with only a title keeps a
        // single-line height.
        summaryView.setVisibility(summary != null && summary.length() > 0 ? View.VISIBLE : View.GONE);
        // The static index is read on every bind, so after it changes the list has to redraw
        // before the mark moves. In single-pane mode no row is activated.
        view.setActivated(this.multiPane && position == BasePreferenceActivity.selectedHeader);
        return view;
    }
}
