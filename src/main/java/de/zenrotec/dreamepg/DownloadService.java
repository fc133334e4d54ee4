/*
 * Foreground service that queues one file download. onStartCommand reads the URI, directory, file
 * name, size and id from the intent, shows an ongoing notification and adds a StreamPathTask to
 * the shared TaskManager. It then removes any task named "Stop DownloadService" and queues a new
 * ServiceTask under that name. Binding is not supported.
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

import app.task.ServiceTask;
import app.task.StreamPathTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.tv.player.R;

public class DownloadService extends Service
{    
    @Override
    public final IBinder onBind(Intent intent)
    {
        // Returning null rejects bind requests; the service can only be started.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        String uri = intent.getStringExtra("URI");
        String directory = intent.getStringExtra("DIRECTORY");
        String filename = intent.getStringExtra("FILENAME");
        String size = intent.getStringExtra("SIZE");
        String id = intent.getStringExtra("ID");
        
        try
        {
	        // foreground service
	    	NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
			
			builder.setContentTitle(getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(R.drawable.ic_notify_download);
			Intent settingsIntent = new Intent(this, MainActivityTV.class);
			settingsIntent.putExtra("DOWNLOAD", true); 
			settingsIntent.putExtra("ID", id); 
		    settingsIntent.putExtra("INTENTID", ""+id);
		    settingsIntent.setAction("DOWNLOAD");

		    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		    stackBuilder.addParentStack(MainActivityTV.class);
		    stackBuilder.addNextIntent(settingsIntent);
		    // Tapping the notification opens MainActivityTV with the DOWNLOAD action and id
		    // extras, with its parent activities on the back stack.
		    PendingIntent p = stackBuilder.getPendingIntent(0, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(p);
			// Progress is indeterminate, and FLAG_NO_CLEAR keeps the notification from being
			// removed by clear-all.
			builder.setProgress(0, 0, true);

			Notification n = builder.build();
			n.flags |= Notification.FLAG_NO_CLEAR;
			
			// Any failure while building or posting the notification is ignored, so the download
			// is still queued.
			startForeground(2000, n);
        }
		catch (Exception ex) 
		{

		}
        
        try
        {
            long sizeLong = 0;
            try
            {
                // A missing or non-numeric SIZE leaves the size at 0.
                sizeLong = Long.parseLong(size);
            }
            catch (Exception e)
            {
                
            }
            
            TaskManager tm = TaskManager.getInstanceForContext(this);
            StreamPathTask streamTask = new StreamPathTask("Service download " + filename, filename, directory, uri, sizeLong);

            tm.addTask(streamTask);
        }
        finally
        {
            // This runs in finally, so the stop task is queued again even if queuing the download
            // throws; removing it by name first replaces any earlier one.
            TaskManager.getInstanceForContext(this).removeTask("Stop DownloadService");
            TaskManager.getInstanceForContext(this).addTask(new ServiceTask("Stop DownloadService", 6, this));
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
