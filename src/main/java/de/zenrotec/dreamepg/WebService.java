/*
 * Service that keeps the web interface server running in the foreground and queues downloads
 * requested through AppHelper events. onCreate and onStartCommand both call
 * startForegroundNotification, which is guarded by foregroundStarted. onStartCommand starts a new
 * WebServer when none exists or the previous one is no longer alive. The service stays registered
 * as an AppHelper listener from onCreate to onDestroy, and propertyChange passes
 * DOWNLOAD_URL_RECEIVED events to DownloadQueue.
 */
package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.epg.AppHelper;
import app.model2.DownloadUrlEvent;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import download.DownloadQueue;
import web.WebServer;

public class WebService extends Service implements PropertyChangeListener {

    /**
     * Static, so a recreated service finds the server started by an earlier instance and reuses it
     * while it is alive.
     */
    public static WebServer webInterfaceServer;

    /**
     * Set when a foreground notification is posted; onStartCommand sets it back to false at its
     * end.
     */
    public boolean foregroundStarted = false;

    public void startForegroundNotification() {
        // Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            AppHelper.getInstanceFor(this).initNotificationChannels(this);

        // The flag is set before the notification is built, so a failure to post still counts as
        // started until onStartCommand clears it.
        if (!this.foregroundStarted) {
            this.foregroundStarted = true;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
            try {
                builder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.webinterface)).setSmallIcon(2131231184);
                // Android 12 and later need FLAG_IMMUTABLE. Tapping the notification opens
                // MainActivityTV.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivityTV.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pIntent);
                startForeground(1001, builder.build());
                AppHelper.log("WebService start foreground", false, false, false);
            } catch (Exception e) {
                AppHelper.logException("Exception starting foreground", e);
            }
        } else
            AppHelper.log("WebService ignore foreground", false, false, false);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppHelper.log("WebService onCreate", false, false, false);


        startForegroundNotification();

        AppHelper.getInstanceFor(this).addUniqueListener(this);
    }

    @Override
    public void onDestroy() {
        AppHelper.log("WebService destroy", false, false, false);
        AppHelper.getInstanceFor(this).removeListener(this);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppHelper.log("WebService start", false, false, false);
        // Right after onCreate this call only logs, because the flag is still true.
        startForegroundNotification();

        // Start the server unless its socket is open and its thread still alive
        if (webInterfaceServer == null || !webInterfaceServer.isAlive()) {
            AppHelper.log("Starting webservice", false, false, false);
            webInterfaceServer = new WebServer(getApplicationContext());
            try {
                webInterfaceServer.start();
            } catch (IOException e) {
                // A failed start is only logged. The object stays in the static field, and the
                // next start command checks isAlive on it again.
                AppHelper.log("ERROR starting webservice " + e.getMessage(), false, false, false);
            }

            AppHelper.log("Webservice started", false, false, false);
        }

        ProfilePreferences.initInstance(this);


        // Reset at the end, so the next start command posts the foreground notification again. For
        // example, onCreate posts, the first onStartCommand only logs and clears the flag, and the
        // second onStartCommand posts again.
        this.foregroundStarted = false;

        // Return START_STICKY. The return value tells the system what to do if this service is killed because of low memory.
        return START_STICKY;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("DOWNLOAD_URL_RECEIVED".equals(evt.getPropertyName())) {
            // The event value must be a DownloadUrlEvent; its key and label are added to the
            // download queue.
            DownloadQueue.getInstance(this).addDownload(((DownloadUrlEvent) evt.getNewValue()).key, ((DownloadUrlEvent) evt.getNewValue()).label);
        }
    }
}
