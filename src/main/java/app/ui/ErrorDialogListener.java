/*
 * Handles the two extra buttons of the connection-error alert built by ConnectionErrorDialog. Mode
 * 0 opens a help page through a VIEW intent. Any other mode queues a support-contact task. Its
 * text gathers the stored result flag, the connection's last error and last result, the dialog
 * message and every line in AppHelper's global list.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.task.ContactAgainTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ConnectionErrorDialog dialog;

    public ErrorDialogListener(ConnectionErrorDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (mode) {
            case 0:
                String helpLink = dialog.host.context.getString(R.string.help_link_setup);
                ProfileChangeListener host = dialog.host;
                AppHelper.getInstanceFor(host.context);
                boolean useLegacy = AppHelper.isLegacyPlayer;
                // The legacy-player flag read just above picks the player setup link instead of
                // the general setup link.
                String link = useLegacy ? host.context.getString(R.string.help_link_setup_player) : helpLink;
                host.context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(link)));
                return;
            default:
                Activity activity;
                ConnectionErrorDialog d = dialog;
                Context context = d.host.context;
                // A context that is not an Activity leaves activity null, and that null is passed
                // on to TaskManager and to the task.
                if (context instanceof Activity) activity = (Activity) context;
                else activity = null;
                AppHelper.getInstanceFor(context);
                String content = "\nResult: " + d.sendSupport + " \nDevice Error: " +
                        Enigma2Connection.getInstance().lastError + "\n" + d.message + "\n" +
                        Enigma2Connection.getInstance().getLastResult() + "\n";
                StringBuilder log = new StringBuilder();
                // The global list is iterated as a CopyOnWriteArrayList, so the loop walks a
                // snapshot and lines added meanwhile cannot break it.
                for (String line : (CopyOnWriteArrayList<String>) AppHelper.globalListeners) {
                    log.append(line);
                    log.append("\n");
                }
                content = content + log.toString();
                TaskManager taskManager = TaskManager.getInstanceForActivity(activity);
                taskManager.addTask(new ContactAgainTask("Contact support", "Connection", content,
                        activity));
        }
    }
}
