package player;

import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Player work posted by TVVideoActivity.onPlayerEvent; code 0: a stopped player is about to
 * replay its stream (loading), 2: the video output changed, the surface frame is computed anew.
 */
public final class CallbackRunnable implements Runnable {
    public final TVVideoActivity activity;
    public final int code;

    public CallbackRunnable(TVVideoActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            activity.setLoading(true);
        } else if (code == 2 && activity.player != null) {
            activity.player.updateAspectRatio();
        }
    }
}
