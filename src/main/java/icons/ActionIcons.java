/*
 * Factory methods that wrap Android's built-in media drawables as Icon objects for the given
 * context.
 */
package icons;

import android.content.Context;
import android.graphics.drawable.Icon;

/**
 * Icons of the picture-in-picture remote actions (TVVideoActivity.buildRemoteActions).
 */
public final class ActionIcons {

    /**
     * Only static methods, so there are no instances.
     */
    private ActionIcons() {
    }

    public static Icon rewind(Context context) {
        return Icon.createWithResource(context, android.R.drawable.ic_media_rew);
    }

    public static Icon playPause(Context context) {
        // Always the pause drawable, whatever the playback state.
        return Icon.createWithResource(context, android.R.drawable.ic_media_pause);
    }

    public static Icon forward(Context context) {
        return Icon.createWithResource(context, android.R.drawable.ic_media_ff);
    }

    public static Icon previous(Context context) {
        return Icon.createWithResource(context, android.R.drawable.ic_media_previous);
    }

    public static Icon next(Context context) {
        return Icon.createWithResource(context, android.R.drawable.ic_media_next);
    }
}
