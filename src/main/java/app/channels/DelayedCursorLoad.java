/*
 * Starts a CursorLoadTask for a BouquetRowAdapter when posted, passing the scan time from the
 * previous load.
 */
package app.channels;

import android.content.Context;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class DelayedCursorLoad implements Runnable {
    public final long requestTime;
    public final BouquetRowAdapter owner;

    public DelayedCursorLoad(BouquetRowAdapter owner, long time) {
        this.owner = owner;
        requestTime = time;
    }

    @Override
    public final void run() {
        BouquetRowAdapter owner = this.owner;
        if (owner.loadTask == null) {
            owner.loadTask = new CursorLoadTask(owner, (Context) owner.activityRef.get(), owner.bouquet, owner.showRenvalia, owner.showDescriptions, owner.deferUpdates, requestTime, ProfilePreferences.getInstance().getBoolean2("compact_mode", true));
            owner.loadTask.executeOnExecutor(AppHelper.getInstanceFor((Context) owner.activityRef.get()).getThreadPool(1), new Void[0]);
        }
    }
}
