/*
 * Foreground service that, on each start command, reads the download URI, directory, file name,
 * size and id from the intent, shows an ongoing download notification, and hands the work to
 * TaskManager as a MediaPathTask. It then queues a ServiceTask named "Stop Timeshiftservice". The
 * finally block schedules that task even if queueing the download throws.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.epg.AppHelper;
import app.task.MediaPathTask;
import app.task.ServiceTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.tv.player.R;

public class TimeshiftService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All extras are read as Strings, including SIZE, which is parsed into a long below.
        String uri = intent.getStringExtra("URI");
        String directory = intent.getStringExtra("DIRECTORY");
        String filename = intent.getStringExtra("FILENAME");
        String size = intent.getStringExtra("SIZE");
        String id = intent.getStringExtra("ID");

        // Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppHelper.getInstanceFor(this).initNotificationChannels(this);
        // Start notification

        NotificationCompat.Builder builder = null;
        try {
            // Any failure while building or posting the notification is logged, and the download
            // is still queued.
            builder = new NotificationCompat.Builder(this, "default");
            builder.setContentTitle(this.getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(2131231639);
            Intent topLevelIntent = new Intent(this, MainActivityTV.class);
            // Tapping the notification opens MainActivityTV, with DOWNLOAD and the id set, on top
            // of its parent stack.
            topLevelIntent.putExtra("DOWNLOAD", true);
            topLevelIntent.putExtra("ID", id);
            topLevelIntent.putExtra("INTENTID", "" + id);
            topLevelIntent.setAction("DOWNLOAD");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivityTV.class);
            stackBuilder.addNextIntent(topLevelIntent);
            // Android 12 and later require a mutability flag, so FLAG_IMMUTABLE is added there.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setProgress(0, 0, true);
            Notification notification = builder.build();
            // FLAG_NO_CLEAR keeps the user from dismissing the notification.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(2000, notification);
        } catch (Exception e) {
            AppHelper.logException("TimeshiftService: could not start foreground notification", e);
        }

        try {
            long l = 0;
            try {
                // A missing or non-numeric SIZE leaves the size at 0; for example, both null and
                // "abc" give 0.
                l = Long.valueOf(size);
            } catch (Exception e) {
                // Ignore
            }

            AppHelper.log("Starting timeshift", false, false, false);
            TaskManager.getInstanceForContext(this).addTask(new MediaPathTask("Start timeshift download " + filename, filename, directory, uri, l));
        } finally {
            // Any task queued under this name is removed before a new one is added.
            TaskManager.getInstanceForContext(this).removeTask("Stop Timeshiftservice");
            TaskManager.getInstanceForContext(this).addTask(new ServiceTask("Stop Timeshiftservice", 6, this));
        }

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service.
        return START_NOT_STICKY;
    }
}
