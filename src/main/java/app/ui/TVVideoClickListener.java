/*
 * Handles clicks on the controls of TVVideoActivity, with the stored action code picking the
 * effect. 0 and 1 zap backward and forward, 2 opens the bouquet list and 3 hides the timeline. 4
 * to 7 move the timeline to prime time, to now after clearing its events, or 24 hours back or
 * forward. Any other code opens the timeline settings, behind a PIN dialog when settings
 * protection applies.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.dialogs.PinDialogFragment;
import app.model2.BaseService;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Calendar;

public final class TVVideoClickListener implements View.OnClickListener {
    public final int action;
    public final TVVideoActivity activityView;

    public TVVideoClickListener(TVVideoActivity tVVideoActivity, int action) {
        this.action = action;
        this.activityView =tVVideoActivity;
    }

    @Override
    public final void onClick(View view) {
        Calendar calendar3;
        Calendar calendar2;
        int i = this.action;
        TVVideoActivity activity = activityView;
        PinDialogFragment pinDialogFragment;
        switch (i) {
            case 0:
                activity.zapBackward();
                return;
            case 1:
                activity.zapForward();
                return;
            case 2:
                // bouquetLoading is set before the bouquet list is requested.
                activity.bouquetLoading = true;
                ScreenNavigator.getInstance().showBouquetList(activityView, R.id.mainLayout, false, false, false, true, true, null);
                return;
            case 3: {
                BaseService currentChannel = TVVideoActivity.currentChannel;
                activity.hideTimeline();
                return;
            }
            case 4:
                // Cases 4 to 7 do nothing while there is no timeline view.
                if (activity.timelineView != null) {
                    calendar3 = Calendar.getInstance();
                    // Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE, so the prime-time minute
                    // of day is split into hours and remainder on today's date, e.g. 1215 gives
                    // 20:15.
                    calendar3.set(11, activity.timelineView.getPrimeTimeMinuteOfDay() / 60);
                    calendar3.set(12, activity.timelineView.getPrimeTimeMinuteOfDay() - ((activity.timelineView.getPrimeTimeMinuteOfDay() / 60) * 60));
                    activity.timelineView.scrollToDate(calendar3, true);
                    return;
                }
                return;
            case 5:
                if (activity.timelineView != null) {
                    activity.timelineView.clearEvents();
                    calendar3 = Calendar.getInstance();
                    activity.timelineView.scrollToDate(calendar3, true);
                    return;
                }
                return;
            case 6:
                if (activity.timelineView != null) {
                    // Cloned before shifting so the Calendar returned by getCurrentDate is not
                    // modified.
                    calendar2 = (Calendar) activity.timelineView.getCurrentDate().clone();
                    calendar2.add(11, -24);
                    activity.timelineView.scrollToDate(calendar2, true);
                    return;
                }
                return;
            case 7:
                if (activity.timelineView != null) {
                    calendar2 = (Calendar) activity.timelineView.getCurrentDate().clone();
                    calendar2.add(11, 24);
                    activity.timelineView.scrollToDate(calendar2, true);
                    return;
                }
                return;
            default:
                // A PIN is needed only when password protection and settings protection are both
                // on and no PIN has yet succeeded. The dialog gets pendingAction 9 with the
                // activity as callback, and if showing it throws, the click is dropped without
                // opening settings.
                if (ProfilePreferences.initInstance(activity).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(activity).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(activity).getBoolean2("pin_success", false)) {
                    pinDialogFragment = new PinDialogFragment();
                    pinDialogFragment.step = 2;
                    pinDialogFragment.pendingAction = 9;
                    pinDialogFragment.callback = activity;
                    try {
                        pinDialogFragment.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // With no PIN needed, the session is marked verified before the settings screen
                // starts.
                TVVideoActivity.isPinVerified = true;
                activity.startActivity(new Intent(activity, SettingsTimelineActivity.class));
                return;
        }
    }
}
