package app.dialog.callbacks;

/**
 * Work a player screen posts to its UI thread; kind 1: show the teletext page that just arrived.
 */
public final class UiRunnable implements Runnable {
    public final BasePlayerActivity activity;
    public final int kind;

    public UiRunnable(BasePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1 && activity.teletextView != null) {
            activity.teletextView.invalidate();
        }
    }
}
