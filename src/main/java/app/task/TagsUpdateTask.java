package app.task;

import android.content.Context;

import app.epg.AppHelper;

public final class TagsUpdateTask extends BaseTask {

    protected TagsUpdateTask() {
        super(null, 0);
    }

    @Override
    public final void broadcastFinish(Context context) {
        AppHelper.getInstanceFor(context).runAsync("Tags", "DATA_UPDATE_FINISH_OTHER");
        AppHelper.getInstanceFor(context).runAsync("Tags", "TAGS_UPDATED");
    }
}
