package download;

import android.content.Context;
import android.content.Intent;

import app.epg.AppHelper;
import app.model2.StorageInfo;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.FetchDownloadServiceTV;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The download queue: downloads are rows of the database's downloads table (status 0 queued, 1
 * running, 9 done, -1 failed); processQueue starts the download service, which hands each queued
 * row to the task manager, where DownloadUtil fetches the URL into the row's file.
 */
public final class DownloadQueue {
    public static DownloadQueue instance;

    public final Context context;

    public DownloadQueue(final Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadQueue getInstance(final Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context);
        }
        return instance;
    }

    /** The folder of the downloads ("download_location", else the app's files folder), ending in "/". */
    public final String getDownloadDir() {
        String dir = ProfilePreferences.initInstance(this.context).getString3("download_location", "");
        if (dir == null || dir.length() == 0) {
            dir = this.context.getExternalFilesDir(null) != null ? this.context.getExternalFilesDir(null).getAbsolutePath() : this.context.getFilesDir().getAbsolutePath();
        }
        return dir.endsWith("/") ? dir : dir + "/";
    }

    /** The extension of a file name or URL path (".ts" when it has none). */
    public static String getFileSuffix(final String name) {
        if (name != null) {
            String path = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
            path = path.substring(path.lastIndexOf('/') + 1);
            if (path.lastIndexOf('.') > 0) {
                return path.substring(path.lastIndexOf('.'));
            }
        }
        return ".ts";
    }

    /** Resumes the downloads still queued when the app starts. */
    public final void start() {
        ArrayList<Integer> statuses = new ArrayList<Integer>();
        statuses.add(0);
        statuses.add(1);
        if (AppHelper.getInstanceFor(this.context).database.getDownloadsByStatus(statuses).size() > 0) {
            processQueue();
        }
    }

    public final void processQueue() {
        AppHelper.startServiceSafely(this.context, new Intent(this.context, FetchDownloadServiceTV.class));
    }

    /** Queues the download of a URL under the given name (the file takes the URL's extension). */
    public final void addDownload(final String url, final String name) {
        String uuid = UUID.randomUUID().toString();
        String title = name == null || name.length() == 0 ? url.substring(url.lastIndexOf('/') + 1) : name;
        StorageInfo info = new StorageInfo(uuid, title, url, getDownloadDir() + uuid + getFileSuffix(url), url, title);
        info.prepare();
        AppHelper.getInstanceFor(this.context).database.insertDownload(info);
        AppHelper.log("Download queued: " + url, false, false, false);
        processQueue();
    }

    /** Removes a download (found by its reference or its file) with its file. */
    public final void deleteDownload(final String key) {
        for (StorageInfo info : AppHelper.getInstanceFor(this.context).database.getDownloadsByStatus(new ArrayList<Integer>())) {
            if (key != null && (key.equals(info.note) || key.equals(info.summary))) {
                if (info.summary != null) {
                    new File(info.summary).delete();
                }
                AppHelper.getInstanceFor(this.context).database.deleteDownload(info.summary);
                AppHelper.getInstanceFor(this.context).runAsync(info, "DOWNLOAD_DELETED");
            }
        }
    }
}
