package app.ui;

import java.util.Timer;

import app.epg.AppHelper;
import app.tasks.DispatchRunnable;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * UI work of the player screen, posted by its event handlers; code selects it: 0, 1 event data
 * of the current service changed, 2, 3 timer or timeline settings changed, 4 free space below
 * the recommendation, 5 timeshift file cancelled, 6 timeshift started, 7 timeshift download
 * started, 8, 9 the next timeshift file plays, 10 display mode changed, 11 sleep time reached,
 * 12 playback started a while ago.
 */
public final class TimeshiftTask implements Runnable {
    public final TVVideoActivity activity;
    public final int code;

    public TimeshiftTask(TVVideoActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
            case 1:
                activity.updateEventInfo(TVVideoActivity.currentChannel);
                activity.updateControls();
                break;
            case 2:
            case 3:
                if (activity.timelineView != null) {
                    activity.timelineView.invalidate();
                }
                break;
            case 4:
                AppHelper.getInstanceFor(activity).showStyledToast(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.timeshift_recommended_msg));
                break;
            case 5:
                activity.findViewById(R.id.imageViewTimeshiftPause).setVisibility(android.view.View.GONE);
                activity.updateControls();
                break;
            case 6:
                new DispatchRunnable(this, 8).run();
                activity.updateControls();
                break;
            case 7:
                activity.showPlaybackControls();
                break;
            case 8:
            case 9:
                activity.updateControls();
                break;
            case 10:
                if (activity.player != null) {
                    activity.player.updateAspectRatio();
                }
                break;
            case 11:
                // the screen closes a minute after the notice
                AppHelper.getInstanceFor(activity).showStyledToast(activity, 1, R.color.tv_brand_blue_darker, activity.getString(R.string.menu_sleep_timer_1));
                new Timer().schedule(new TimedUiTask(this, 1), 60000L);
                break;
            case 12:
                new DispatchRunnable(this, 11).run();
                break;
            default:
                break;
        }
    }
}
