/*
 * Handles the exact-alarm dialog. Action 0 opens the system screen that grants exact alarms to
 * this package; any other action sets the use_exact_alarms preference to false.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.ui.ProfilePreferences;

public final class ExactAlarmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public ExactAlarmClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        Activity activity = this.activity;
        switch (action) {
            case 0:
                // Request code 12345 is the value the activity's onActivityResult will receive for
                // this screen.
                activity.startActivityForResult(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", Uri.parse("package:" + activity.getPackageName())), 12345);
                break;
            default:
                ProfilePreferences.initInstance(activity).putBoolean("use_exact_alarms", false);
        }

    }
}
