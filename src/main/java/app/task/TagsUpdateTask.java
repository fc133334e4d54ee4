/*
 * Tags update task whose finish hook posts two messages keyed "Tags": first the data update
 * finish, then the tags updated message.
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;

public final class TagsUpdateTask extends BackgroundTask {

    public TagsUpdateTask(final String name, final int kind) {
        super(name, kind);
    }

    @Override
    public final void broadcastFinish(Context context) {
        AppHelper.getInstanceFor(context).runAsync("Tags", "DATA_UPDATE_FINISH_OTHER");
        AppHelper.getInstanceFor(context).runAsync("Tags", "TAGS_UPDATED");
    }
}
