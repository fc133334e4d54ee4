/*
 * Runnable for the main TV activity that does one UI job chosen by its action code. It can hide
 * the bottom status text, warn about a wrong time zone, or ask whether existing per-channel
 * decoder settings should be kept.
 */
package app.ui;

import android.database.Cursor;
import android.view.View;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class MainActivityTask implements Runnable {
    public final MainActivityTV activity;
    public final int action;



    public MainActivityTask(MainActivityTV mainActivityTV, int action) {
        this.action = action;
        this.activity = mainActivityTV;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Failures such as a missing status view are swallowed, so this case cannot throw
                // on the UI thread.
                try {
                    activity.findViewById(R.id.bottomLayoutStatusText).setVisibility(View.INVISIBLE);
                } catch (Exception e) {

                }
                break;
            case 1:
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    Date date = new Date();

                    // The message ends with the default time-zone ID and the current local time,
                    // e.g. "Europe/Berlin (14:05)", for comparison with the real time.
                    MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.wrong_timezone_title), activity.getString(R.string.wrong_timezone_msg) + "\n" + TimeZone.getDefault().getID() + " (" + dateFormat.format(date) + ")", activity.getString(R.string.ok), null, null, null);
                }
                break;
            default:
                // ask whether existing decoder settings of the channels should be kept
                Cursor cursor = AppHelper.getInstanceFor(activity).database.db.query("default_services", null, "player IS NOT NULL OR (hw IS NOT NULL AND hw != -1)", null, null, null, null);
                int count = 0;

                // The cursor is closed in finally even if getCount throws; only the row count is
                // used.
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }

                // With no row that has a player or a hardware value other than -1, no dialog is
                // shown.
                if (count > 0) {
                    MessageDialogFragment.showFiveButtons(activity, R.string.decoder_title, R.string.channel_settings_exist, R.string.keep_settings, null, R.string.remove_settings, new DialogActionListener(this, 0x1d));
                }
                
                break;
        }
    }
}
