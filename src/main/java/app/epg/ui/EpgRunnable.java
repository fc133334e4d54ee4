/*
 * Runs one of two actions on an EpgSingleFragment: mode 0 refreshes the handler at the shared
 * static pageIndex and is skipped when there is no handler; any other mode sets the fragment
 * loading.
 */
package app.epg.ui;

public final class EpgRunnable implements Runnable {

  public final int mode;

  public final EpgSingleFragment owner;

  @Override
  public void run() {
    switch (mode) {
      case 0:
        if (owner.getHandler() != null) {
          owner.getHandler().refresh(EpgSingleFragment.pageIndex);
        }
        return;
      default:
    }
    owner.setLoading(true);
  }

  public EpgRunnable(EpgSingleFragment fragment, int mode) {
    this.mode = mode;
    owner = fragment;
  }

}
