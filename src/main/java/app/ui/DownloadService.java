/*
 * Runs downloads as a foreground service: each start shows an ongoing notification, subscribes to
 * AppHelper events and calls checkDownloads. checkDownloads sets rank 1 on pending database
 * downloads, announces them with DOWNLOAD_ADDED and queues a MediaUrlTask for each, then stops the
 * service once no download with status 0 or 1 has rank 0 or 1. The DOWNLOAD_CHECK_STATUS event
 * repeats that check, DELETE_DOWNLOAD removes a database row, and onDestroy unsubscribes.
 */
package app.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import app.epg.AppHelper;
import app.model2.StorageInfo;
import app.task.MediaUrlTask;
import app.task.TaskManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloadService extends Service implements PropertyChangeListener {
  /**
   * True only after a startForeground call has succeeded; it guards every stopForeground call.
   */
  public boolean isForeground = false;

  @Override
  public final IBinder onBind(Intent intent) {
    // Returning null refuses binding, so the service is driven only through start commands and
    // events.
    return null;
  }

  @Override
  public final void onDestroy() {
    AppHelper.log("Download: onDestroy()", false, false, false);
    // Undoes the addUniqueListener call from onStartCommand so no events reach a destroyed
    // service.
    AppHelper.getInstanceFor(this).removeListener(this);

    AppHelper.log("Download: Stopping", false, false, false);
    if (isForeground) stopForeground(true);

    super.onDestroy();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    AppHelper.log("FetchDownloadService: onStartCommand", false, false, false);
    isForeground = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AppHelper.getInstanceFor(this).initNotificationChannels(this);
    }

    AppHelper.getInstanceFor(this).addUniqueListener(this);

    Notification notification;
    try {
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");

      builder.setContentTitle(getResources().getString(R.string.downloading_file)).setContentText("")
        .setSmallIcon(2131231639);

      Intent notificationIntent = new Intent(this, MainActivityTV.class);
      notificationIntent.putExtra("DOWNLOAD", true);
      notificationIntent.setAction("DOWNLOAD");
      TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
      stackBuilder.addParentStack(MainActivityTV.class);
      stackBuilder.addNextIntent(notificationIntent);

      PendingIntent pendingIntent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
        pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      builder.setContentIntent(pendingIntent);
      // Zero maximum and progress with indeterminate set give a moving bar with no percentage.
      builder.setProgress(0, 0, true);

      notification = builder.build();
      // FLAG_NO_CLEAR keeps the notification from being removed by clear-all while the service
      // runs.
      notification.flags |= Notification.FLAG_NO_CLEAR;

      AppHelper.log("FetchDownloadService: startForeground", false, false, false);
      startForeground(2000, notification);
      isForeground = true;
    } catch (Exception e) {
      AppHelper.logException("FetchDownloadService: startForeground ERROR", e);

      try {
        // If building the full notification failed, a bare one with the same channel and id still
        // puts the service in the foreground.
        startForeground(2000, new NotificationCompat.Builder(this, "default").build());
        isForeground = true;
      } catch (Exception ignored) {
      }
    }

    checkDownloads();

    // With START_NOT_STICKY the system does not restart the service on its own after its process
    // is killed.
    return START_NOT_STICKY;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    if ("DELETE_DOWNLOAD".equals(evt.getPropertyName())) {
      StorageInfo item = (StorageInfo) evt.getNewValue();
      AppHelper.getInstanceFor(this).database.deleteDownload(item.summary);
    } else if ("DOWNLOAD_CHECK_STATUS".equals(evt.getPropertyName())) {
      checkDownloads();
    }
  }

  public final void checkDownloads() {
    // The list starts as status 0 for the queueing pass, and status 1 is added before the stop
    // check, so the second query covers both.
    List<Integer> statuses = new ArrayList<Integer>();
    statuses.add(0);

    for (StorageInfo download : AppHelper.getInstanceFor(this).database.getDownloadsByStatus(statuses)) {
      boolean isDownload = false;
      switch (download.getRank()) {
        case 0:
        case 1:
          isDownload = true;
          break;
      }

      if (isDownload) {
        download.rank = 1;
        AppHelper.getInstanceFor(this).database.updateDownload(download);
        AppHelper.getInstanceFor(this).runAsync(download, "DOWNLOAD_ADDED");

        String file = download.summary;
        // summary is split at its last slash, e.g. movies/a.ts gives path movies and file a.ts;
        // without a slash, path and file are both the whole string.
        String path = file;

        if (file.contains("/")) {
          path = file.substring(0, file.lastIndexOf("/"));
          file = file.substring(file.lastIndexOf("/") + 1);
        }

        TaskManager taskManager = TaskManager.getInstanceForContext(this);
        taskManager.addTask(new MediaUrlTask("Start download " + file, file, path, download.subtitle,
          download, AppHelper.dvbAlternate || AppHelper.getInstanceFor(this).iptvAlternate));
      }
    }
    statuses.add(1);

    boolean running = false;
    for (StorageInfo download : AppHelper.getInstanceFor(this).database.getDownloadsByStatus(statuses)) {
      boolean isRunning = false;
      switch (download.getRank()) {
        case 0:
        case 1:
          isRunning = true;
          break;
      }

      if (isRunning) {
        running = true;
        break;
      }
    }

    if (!running) {
      AppHelper.log("Download: Stopping service as no running state detected.", false, false, false);
      AppHelper.log("Download: Stopping", false, false, false);

      if (isForeground) stopForeground(true);

      // stopSelf is reached whether or not the service went into the foreground.
      stopSelf();
    }
  }
}
