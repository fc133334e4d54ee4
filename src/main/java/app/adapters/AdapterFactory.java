/*
 * Returns an ItemListAdapter built from the view, layout, activity, tag and timer; every other
 * argument is ignored, including viewType, readOnly and filter.
 */
package app.adapters;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.BaseService;

/**
 * Builds the list adapters of the dialogs.
 */
public final class AdapterFactory {
    public static ItemListAdapter createAdapter(RecyclerView view, int viewType, int layoutRes, boolean readOnly, Activity activity, Object owner, Object controller, String tag, boolean smartUpdate, Object filter, BaseService timer, Object extra) {
        return new ItemListAdapter(view, layoutRes, activity, tag, timer);
    }
}
