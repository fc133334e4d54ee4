/*
 * Reports a failed stream as a kind 2 task. An unfinished task shows the connection's last result
 * as an error, and every run then posts the stream finished message with no service.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import de.zenrotec.dreamepg.tv.player.R;

public final class StreamFailedTask extends BackgroundTask {

    public final BaseService event;
    public final String target;
    public final boolean flag;
    public final String extra;

    /**
     * target, flag, extra and event are only stored here and read back by the getters.
     */
    public StreamFailedTask(String name, String target, boolean flag, String extra, BaseService event) {
        super(name, 2);
        this.target = target;
        this.flag = flag;
        this.extra = extra;
        this.event = event;
    }

    @Override
    public final void execute(Activity activity) {
        if (!this.finished) {
            AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.stream_failed), Enigma2Connection.getInstance().getLastResult(), true);
        }
        // Posted whether or not the error was shown.
        AppHelper.getInstanceFor(activity).runAsync(null, "CONTROL_STREAM_FINISHED");
    }

    public final BaseService getEvent() {
        return this.event;
    }

    public final String getTarget() {
        return this.target;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
