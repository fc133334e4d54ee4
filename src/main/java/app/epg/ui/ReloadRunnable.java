/*
 * Clears every cached page of the event's list controller, then reloads the event's list.
 */
package app.epg.ui;

import app.list.EpgListController;

public final class ReloadRunnable implements Runnable {

  public final Event owner;

  @Override
  public void run() {
    EpgListController listener = owner.listController;

    // Passing null clears the whole page cache rather than a single index.
    if (listener != null) {
      ((EpgSingleFragment) listener).onItemRemoved(null);
    }

    owner.reloadList();

    if (owner.getCurrentBouquet() != null) {
      String title = owner.getCurrentBouquet().title;
    }
    throw null;
  }

  public ReloadRunnable(Event ev) {
    owner = ev;
  }
}
