package app.list;

import android.view.View;

import app.model2.BaseService;

/**
 * Told when a row of a cursor list is clicked.
 */
public interface AdapterCallback {
    void onItemClick(View view, BaseService item);
}
