package app.search;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import app.channels.BaseListAdapter;
import app.list.EmptyViewHelper;

/**
 * Cursor list of search results: querySearch runs off the main thread (app.channels.BackgroundTask
 * mode 4), and the result cursor replaces the shown one; listKey keeps the scroll position.
 */
public abstract class SearchResultAdapter extends BaseListAdapter {
    public String listKey;
    public EmptyViewHelper emptyViewHelper;
    public Object emptyViewSource;
    public View rootView;

    public SearchResultAdapter(Activity activity, int layout, ListView listView, View rootView, String listKey) {
        super(activity, layout, new String[0], new int[0], activity, null, listView, null);
        this.rootView = rootView;
        this.listKey = listKey;
    }

    public abstract Cursor querySearch();
}
