package app.ui;

import java.beans.PropertyChangeEvent;

import app.epg.AppHelper;
import app.model2.BaseService;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * An app event the player screen handles on its UI thread; code: 0 play a service, 1 play a
 * movie (new value: the BaseService), 2 and 4 new EPG data for the timeline, 3 timeshift failed
 * (new value: the reason).
 */
public final class PropertyEventTask implements Runnable {
    public final TVVideoActivity activity;
    public final PropertyChangeEvent event;
    public final int code;

    public PropertyEventTask(TVVideoActivity activity, PropertyChangeEvent event, int code) {
        this.activity = activity;
        this.event = event;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 0:
            case 1:
                activity.zapToService((BaseService) event.getNewValue());
                break;
            case 2:
            case 4:
                if (activity.timelineView != null) {
                    activity.timelineView.invalidate();
                }
                break;
            case 3:
                AppHelper.getInstanceFor(activity).showStyledToast(activity, 1, R.color.tv_brand_blue_darker, String.valueOf(event.getNewValue()));
                activity.updateControls();
                break;
            default:
                break;
        }
    }
}
