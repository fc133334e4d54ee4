/*
 * Requests a recordings update for a path. When the work is finished, broadcastFinish posts a data
 * update message keyed "Aufnahmen".
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;

public final class RecordingUpdateTask extends BackgroundTask {

    public final String path;
    public final boolean force;
    public final boolean extended;

    /**
     * Takes name before kind, the reverse of the other constructor, and sets extended to false.
     */
    public RecordingUpdateTask(String name, int kind, String path, boolean force) {
        this(kind, name, path, force, false);
    }

    public RecordingUpdateTask(int kind, String name, String path, boolean force, boolean extended) {
        super(name, kind);
        this.path = path;
        this.force = force;
        this.extended = extended;
    }

    @Override
    public final void broadcastFinish(Context context) {
        // Only broadcastFinish is overridden; execute stays the empty base hook.
        AppHelper.getInstanceFor(context).runAsync("Aufnahmen", "DATA_UPDATE_FINISH_OTHER");
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isExtended() {
        return this.extended;
    }

    public final boolean isForce() {
        return this.force;
    }
}
