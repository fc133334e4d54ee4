package app.ui;

import android.app.Fragment;
import android.view.View;

import app.media.Playable;

import java.util.Collection;

/**
 * A list of services with multi-selection; its presenter shows the entries.
 */
public abstract class ServiceList extends Fragment {
    public ListPresenter presenter;

    public abstract Collection getSelectedItems();

    public abstract void clearSelection();

    public abstract void toggleSelection(View view, Playable item);
}
