/*
 * Describes a picon download, either for every service in a bouquet or for a single service
 * reference, with the targets kept in renvalia. After running, execute posts PICON_DOWNLOADED or
 * PICON_DOWNLOADED_FAILED depending on finished. The payload is the bouquet when one was given and
 * the single service otherwise.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;

import java.util.ArrayList;
import java.util.List;

public final class PiconDownloadTask extends BackgroundTask {
    public final ArrayList<ServiceReference> renvalia;
    public Bouquet bouquet = null;
    public ServiceReference picon;

    /**
     * Takes the bouquet's service list as returned, so bouquet must be non-null here. picon stays
     * null.
     */
    public PiconDownloadTask(final String s, final Bouquet bouquet) {
        super(s, 4);
        this.renvalia = bouquet.getServices();
        this.bouquet = bouquet;
    }

    /**
     * Wraps the single reference in a new one-element list so getRenvalia returns a list for both
     * forms. bouquet stays null.
     */
    public PiconDownloadTask(final String s, final ServiceReference picon) {
        super(s, 5);
        (this.renvalia = new ArrayList<ServiceReference>()).add(picon);
        this.picon = picon;
    }

    @Override
    public final void execute(final Activity activity) {
        final boolean finished = this.finished;
        final BaseService picon = this.picon;
        final Bouquet bouquet = this.bouquet;
        if (finished) {
            final android.content.Context context = activity;
            // Whenever a bouquet is set, it is the payload in both outcomes.
            if (bouquet != null) {
                AppHelper.getInstanceFor(context).runAsync(bouquet, "PICON_DOWNLOADED");
            } else {
                AppHelper.getInstanceFor(context).runAsync(picon, "PICON_DOWNLOADED");
            }
        } else {
            final android.content.Context context2 = activity;
            if (bouquet != null) {
                AppHelper.getInstanceFor(context2).runAsync(bouquet, "PICON_DOWNLOADED_FAILED");
            } else {
                AppHelper.getInstanceFor(context2).runAsync(picon, "PICON_DOWNLOADED_FAILED");
            }
        }
    }

    public final List<ServiceReference> getRenvalia() {
        return this.renvalia;
    }
}
