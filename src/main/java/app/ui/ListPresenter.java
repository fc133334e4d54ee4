package app.ui;

import app.media.Playable;

/**
 * Presents a service list; its class name tags the REFRESH_FINISHED event of the list refreshes.
 */
public interface ListPresenter {
    /** Drops the current selection. */
    void reset();

    /** Selects the entry, scrolling to it when scroll is set. */
    void select(Playable item, boolean scroll);
}
