/*
 * A bouquet task that announces, on finish, the end of the update and then bouquet data
 * availability. Unless silent is set, it also announces a bouquet change. reload is only carried
 * for readers through isReload.
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;

public final class BouquetsChangedTask extends BackgroundTask {
    public final boolean reload;
    public final boolean silent;

    /**
     * The three-argument form is never silent, so BOUQUET_DATA_CHANGED is always sent for it.
     */
    public BouquetsChangedTask(final String s, final int n, final boolean b) {
        this(s, n, b, false);
    }

    public BouquetsChangedTask(final String s, final int n, final boolean reload,
            final boolean silent) {
        super(s, n);
        this.reload = reload;
        this.silent = silent;
    }

    @Override
    public final void broadcastFinish(final Context context) {
        AppHelper.getInstanceFor(context).runAsync("Bouquets",
                "DATA_UPDATE_FINISH_OTHER");
        AppHelper.getInstanceFor(context).runAsync(null, "BOUQUET_DATA_AVAILABLE");
        if (!this.silent) {
            AppHelper.getInstanceFor(context).runAsync(null,
                    "BOUQUET_DATA_CHANGED");
        }
    }

    public final boolean isReload() {
        return this.reload;
    }
}
