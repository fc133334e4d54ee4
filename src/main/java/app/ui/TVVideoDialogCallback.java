/*
 * Reacts to dialogs of TVVideoActivity, one action code per instance choosing what each
 * DialogListener callback does. Showing can resume playback or open an error-details message wired
 * to a DialogActionListener. The action button can zap to the next channel, re-tune the current
 * one and resume a second later, or restart the stream with focus. Closing can leave the player,
 * reopen the channel list, open recording settings or restart the stream without focus; dismissal
 * does nothing.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import app.dialog.callbacks.DialogListener;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.channels.RowCursorMapper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ChannelBrowseFragment;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.tv.player.R;

public final class TVVideoDialogCallback implements DialogListener {
    public final int action;
    public final TVVideoActivity activityView;

    public TVVideoDialogCallback(TVVideoActivity tVVideoActivity, int action) {
        this.action = action;
        this.activityView = tVVideoActivity;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        int i = this.action;
        final TVVideoActivity activity = this.activityView;
        switch (i) {
            case 0:
                TVVideoActivity.isActive = true;
                activity.resumePlayback();
                return;
            case 1:
                // Details dialog with OK and switch-tuner buttons, wired to a DialogActionListener
                // built with this callback and index 0.
                MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.details), activity.getErrorDetails(), activity.getString(R.string.ok), activity.getString(R.string.switch_tuner), null, new DialogActionListener(this, 0));
                return;
            case 2:
                // The switch-tuner button text is passed only while the player is not visible.
                MessageDialogFragment.showWithStrings(activity, activity.getString(R.string.details), activity.getErrorDetails(), activity.getString(R.string.ok), !activity.isPlayerVisible() ? activity.getString(R.string.switch_tuner) : null, null, new DialogActionListener(this, 1));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDialogDismissed() {
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        int i = this.action;
        final TVVideoActivity activity = this.activityView;
        switch (i) {
            case 0: {
                // Scans the rows from getMovies(3, ...) under the browse filter for the one whose
                // servicereffile equals the current channel's note, then reads the row after it.
                // Example: rows A, B, C with C current give A; with no match nextChannel stays
                // null and no zap happens. The cursor is closed in finally even if reading a row
                // throws.
                Cursor cursor = AppHelper.getInstanceFor(activity).database.getMovies(3, ChannelBrowseFragment.filterText, null, false);
                BaseService nextChannel;
                try {
                    cursor.moveToFirst();
                    while (true) {
                        if (cursor.isAfterLast()) {
                            nextChannel = null;
                            break;
                        }
                        String serviceRef = cursor.getString(cursor.getColumnIndexOrThrow("servicereffile"));
                        if (TVVideoActivity.currentChannel.note.equals(serviceRef)) {
                            // Take the service after the current one, wrapping around to the first
                            if (!cursor.isAfterLast()) {
                                cursor.moveToNext();
                                if (cursor.isAfterLast()) {
                                    cursor.moveToFirst();
                                }
                            } else {
                                cursor.moveToFirst();
                            }
                            nextChannel = RowCursorMapper.readDownload(cursor);
                            break;
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
                if (nextChannel != null) {
                    activity.zapToService(nextChannel);
                }
                return;
            }
            case 1:
                // Both delayed callbacks are posted to the main looper, so resumePlayback and
                // dismiss run on the UI thread whichever thread called this.
                TVVideoActivity.zapToChannel(activity, TVVideoActivity.currentChannel);
                // Waits one second after zapping before resuming playback, without blocking the
                // calling thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    activity.resumePlayback();
                    dialog.dismiss();
                }, 1000);
                return;
            case 2:
                TVVideoActivity.zapToChannel(activity, TVVideoActivity.currentChannel);
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    activity.resumePlayback();
                    dialog.dismiss();
                }, 1000);
                return;
            // Cases 3 and 5 restart the stream with hasFocus set; closing a case-5 dialog restarts
            // it with hasFocus cleared, so its two buttons differ only in that flag.
            case 3:
                activity.hasFocus = true;
                activity.startStream();
                return;
            case 5:
                activity.hasFocus = true;
                activity.startStream();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDialogClosed(Dialog dialog) {
        int i = this.action;
        final TVVideoActivity activity = this.activityView;
        switch (i) {
            // Closing with action 0 ends the player; actions 1 and 2 leave everything as it is.
            case 0:
                dialog.dismiss();
                activity.finish();
                return;
            case 1:
            case 2:
                break;
            case 3: {
                ScreenNavigator navigator = ScreenNavigator.getInstance();
                BaseService currentChannel = TVVideoActivity.currentChannel;
                // Reopens the channel list in mainLayout, passing the current service reference
                // along.
                navigator.showChannelListKeeping(activity, R.id.mainLayout, false, TVVideoActivity.currentServiceRef, false, true, false);
                break;
            }
            case 4:
                activity.epgLoaded = true;
                Intent intent = new Intent(activity, SettingsRecordActivity.class);
                activity.startActivity(intent);
                return;
            case 5:
                activity.hasFocus = false;
                activity.startStream();
                return;
            default: {
                // Any other action leaves the player, stopping an active timeshift through
                // TimeshiftManager before dismissing and finishing.
                BaseService currentChannel = TVVideoActivity.currentChannel;
                if (activity.isTimeshiftActive()) {
                    TimeshiftManager.getInstance(activity).stop();
                }
                dialog.dismiss();
                activity.finish();
                return;
            }
        }
    }
}
