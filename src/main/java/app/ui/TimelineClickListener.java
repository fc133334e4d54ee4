/*
 * Carries out one timeline-screen action on click, chosen by the code given at construction. Codes
 * 0 and 1 open the bouquet list or hide the menu, and 2 to 5 scroll the timeline view, to prime
 * time, to now, or one day back or forward. Any other code opens timeline settings, which may
 * first need a PIN. Each scrolling case does nothing if the activity has no timeline view.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;
import app.dialogs.PinDialogFragment;

import java.util.Calendar;

public final class TimelineClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final TimelineActivity activity;

    public TimelineClickListener(TimelineActivity timelineActivity, int i) {
		this.action = i;
        this.activity = timelineActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
        	case 0:
            this.activity.keysBlocked = true;
            ScreenNavigator.getInstance().showBouquetList(this.activity, R.id.mainLayout, false, false, false, true, true, null);
            return;
        	case 1:
            int i3 = TimelineActivity.STATE_IDLE;
            this.activity.hideMenu();
            return;
        	case 2:
            if (this.activity.timelineView != null) {
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE; the prime-time minute of
                // day is split into both, for example 1215 becomes 20:15 on today's date.
                calendar.set(11, this.activity.timelineView.getPrimeTimeMinuteOfDay() / 60);
                calendar.set(12, this.activity.timelineView.getPrimeTimeMinuteOfDay() - ((this.activity.timelineView.getPrimeTimeMinuteOfDay() / 60) * 60));
                this.activity.timelineView.setInitWithNowDate(false);
                this.activity.timelineView.scrollToDate(calendar, true);
                return;
            }
            return;
        	case 3:
            if (this.activity.timelineView != null) {
                this.activity.timelineView.resetPosition();
                Calendar calendar2 = Calendar.getInstance();
                // Unlike the other scroll cases, jumping to now resets the position and keeps the
                // view following the current time.
                this.activity.timelineView.setInitWithNowDate(true);
                this.activity.timelineView.scrollToDate(calendar2, true);
                return;
            }
            return;
        	case 4:
            if (this.activity.timelineView != null) {
                // The current date is cloned so that shifting by 24 hours leaves the view's own
                // calendar untouched until scrollToDate.
                Calendar calendar2 = (Calendar) this.activity.timelineView.getCurrentDate().clone();
                calendar2.add(11, -24);
                this.activity.timelineView.setInitWithNowDate(false);
                this.activity.timelineView.scrollToDate(calendar2, true);
                return;
            }
            return;
        	case 5:
            if (this.activity.timelineView != null) {
                Calendar calendar2 = (Calendar) this.activity.timelineView.getCurrentDate().clone();
                calendar2.add(11, 24);
                this.activity.timelineView.setInitWithNowDate(false);
                this.activity.timelineView.scrollToDate(calendar2, true);
                return;
            }
            return;
            default:
            // A PIN is asked only when both password protection and settings protection are on,
            // and a stored successful PIN skips the dialog.
            if (ProfilePreferences.initInstance(this.activity).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(this.activity).getBoolean2("check_password_protect_settings", false)) {
                if (ProfilePreferences.initInstance(this.activity).getBoolean2("pin_success", false)) {
                    TVVideoActivity.isPinVerified = true;
                    this.activity.startActivity(new Intent(this.activity, SettingsTimelineActivity.class));
                    return;
                }
                PinDialogFragment timelineListItemDialogFragment = new PinDialogFragment();
                timelineListItemDialogFragment.step = 2;
                timelineListItemDialogFragment.pendingAction = 9;
                timelineListItemDialogFragment.activity = this.activity;
                try {
                    // If the dialog cannot be shown, settings are not opened.
                    timelineListItemDialogFragment.show(this.activity.getFragmentManager(), "fragment_change_pin_dialog");
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            TVVideoActivity.isPinVerified = true;
            this.activity.startActivity(new Intent(this.activity, SettingsTimelineActivity.class));
            return;
        }
    }
}
