/*
 * Carries a Bouquet and, on finish, sends the bouquet update-finished event and then the
 * data-available event. Unlike BouquetsChangedTask, it never sends a change event.
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;
import app.model2.Bouquet;

public final class BouquetsTask extends BackgroundTask {
    public final Bouquet bouquets;

    public BouquetsTask(final String s, final Bouquet bouquets) {
        super(s, 2);
        this.bouquets = bouquets;
    }

    @Override
    public final void broadcastFinish(final Context context) {
        AppHelper.getInstanceFor(context).runAsync("Bouquets", "DATA_UPDATE_FINISH_OTHER");
        AppHelper.getInstanceFor(context).runAsync(null, "BOUQUET_DATA_AVAILABLE");
    }

    public final Bouquet getBouquets() {
        return this.bouquets;
    }
}
