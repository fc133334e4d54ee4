/*
 * Movie link task whose execute has an effect only when the pending flag is set.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;
import app.ui.ListPresenter;

public final class MovieLinkTask extends BackgroundTask {

    public final boolean local;
    public final boolean remote;
    public String url;
    public String title;
    public boolean pending;

    /**
     * Always local with a null url and pending false, so execute does nothing for tasks built this
     * way.
     */
    public MovieLinkTask(String name, boolean remote, String title) {
        super(name, 4);
        this.local = true;
        this.remote = remote;
        this.url = null;
        this.title = title;
    }

    /**
     * Leaves title and url null, and the name is always "Movie Link".
     */
    public MovieLinkTask(int kind, boolean local, boolean remote, boolean pending) {
        super("Movie Link", kind);
        this.local = local;
        this.remote = remote;
        this.pending = pending;
    }

    @Override
    public final void execute(Activity activity) {
        // Posts a finish message keyed "Timer", then a refresh message keyed by ListPresenter's
        // class string.
        if (pending) {
            AppHelper.getInstanceFor(activity).runAsync("Timer", "DATA_UPDATE_FINISH_OTHER");
            AppHelper.getInstanceFor(activity).runAsync(ListPresenter.class.toString(), "REFRESH_FINISHED");
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isRemote() {
        return this.remote;
    }

    public final boolean isLocal() {
        return this.local;
    }
}
