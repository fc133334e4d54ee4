/*
 * Process-wide holder of timeshift state and of the on-disk segment files of a timeshift
 * recording. getInstance returns one shared instance and refreshes its context. The storage
 * directory comes from the timeshift_location profile setting, with the public Downloads folder as
 * fallback, and segment paths are built inside it. Each deletion helper honours the
 * dont_delete_timeshift setting, and stop() notifies the app, removes the files and clears the
 * active and paused flags.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TimeshiftService;

import java.io.File;
import java.util.Date;

public final class TimeshiftManager {
    public static TimeshiftManager instance;
    public Context context;
    public long lastPosition;
    public long offset = 0L;
    public int channelId;
    public int currentSegment;
    public final Class mainActivityClass;
    public final Class serviceClass;
    public boolean timeshiftActive;
    public boolean paused;
    // state of the running timeshift download: played time of earlier segments (ms), bytes
    // buffered, start of the session, whether a stop was asked for and the download runs
    public long startTime;
    public long bufferedBytes;
    public long sessionId;
    public boolean stopRequested;
    public boolean downloadRunning;

    public TimeshiftManager(Context context) {
        this.context = context;
        mainActivityClass = MainActivityTV.class;
        serviceClass = TimeshiftService.class;
    }

    /**
     * Lazily creates the singleton with the first context. A later non-null context replaces the
     * stored one and a null context keeps it, so a first call with null leaves context null.
     */
    public static TimeshiftManager getInstance(Context context) {
        if (instance == null) {
            instance = new TimeshiftManager(context);
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    public static boolean hasFreeSpace(String path) {
        try {
            // 4194304000 bytes is 4000 × 1048576, i.e. 4000 MiB; anything at or below that, or any
            // error reading the path, counts as not enough space.
            return new File(path).getFreeSpace() > 4194304000L;
        } catch (Exception e) {
            AppHelper.logException("Free space", e);
            return false;
        }
    }

    /**
     * Probes write access by creating timeshift.ts in the directory, adding a missing trailing
     * slash first. The probe is deleted only when writable, so an already existing writable
     * timeshift.ts there is deleted too.
     */
    public static boolean canWriteTo(String path) {
        try {
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            File file = new File(path + "timeshift.ts");
            if (!file.exists()) {
                file.createNewFile();
            }
            if (file.canWrite()) {
                file.delete();
                return true;
            }
            return false;
        } catch (Exception e) {
            AppHelper.logException("Write access", e);
            return false;
        }
    }

    public final void deleteSegments(int maxSegments) {
        if (ProfilePreferences.initInstance(context).getBoolean2("dont_delete_timeshift", false)) {
            return;
        }
        // The bound is inclusive and starts at segment 0: maxSegments 3 checks timeshift.ts,
        // timeshift1.ts, timeshift2.ts and timeshift3.ts.
        for (int i = 0; i <= maxSegments; i++) {
            if (new File(getSegmentPath(i, true)).exists()) {
                new File(getSegmentPath(i, true)).delete();
            }
        }
    }

    public final void deleteSegment(int i) {
        if (!ProfilePreferences.initInstance(context).getBoolean2("dont_delete_timeshift", false)) {
            new File(getSegmentPath(i, true)).delete();
        }
    }

    public final void deleteAllFiles() {
        if (ProfilePreferences.initInstance(context).getBoolean2("dont_delete_timeshift", false)) {
            return;
        }
        // Sweeps every file in the storage directory that TimeshiftFileFilter accepts, catching
        // segments beyond the counted range; listFiles yields null if the directory cannot be
        // listed.
        TimeshiftFileFilter filter = new TimeshiftFileFilter();
        File[] listFiles = new File(getStorageDirectory()).listFiles(filter);
        if (listFiles != null) {
            for (File file : listFiles) {
                file.delete();
            }
        }
    }

    public final String getSegmentPath(int i, boolean isLocalFile) {
        if (isLocalFile) {
            if (i > 0) {
                return getStorageDirectory() + "timeshift" + i + ".ts";
            }
            return getStorageDirectory() + "timeshift.ts";
        } else {
            if (i > 0) {
                return "file://" + getStorageDirectory() + "timeshift" + i + ".ts";
            }
            return "file://" + getStorageDirectory() + "timeshift.ts";
        }
    }

    public final String getStorageDirectory() {
        String absolutePath;
        // The literal value "Downloads" is an alias for the public Downloads folder, which is also
        // the default when nothing is set.
        String string3 = ProfilePreferences.initInstance(context).getString3("timeshift_location", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        if ("Downloads".equals(string3)) {
            string3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        try {
            File file = new File(string3);
            // mkdirs creates the configured directory if it can. If the directory still does not
            // exist afterwards, the Downloads folder is used instead, while an exception keeps the
            // configured path.
            file.mkdirs();
            absolutePath = string3;
            if (!file.exists()) {
                AppHelper.log("Using fallback timeshift location because configured location is not available: " + string3, false, false, false);
                absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } catch (Exception e) {
            absolutePath = string3;
        }
        String str = absolutePath;
        // The result always ends in a slash, so callers can append file names directly.
        if (!absolutePath.endsWith("/")) {
            str = absolutePath + "/";
        }
        return str;
    }

    public final long getLastTimestamp() {
        // Prefers the recorded segment start time for the current channelId in
        // DownloadUtil.segmentStartTimes, falling back to lastPosition when the map is null or has
        // no entry.
        return (DownloadUtil.segmentStartTimes == null || !DownloadUtil.segmentStartTimes.containsKey(channelId)) ? lastPosition : ((Date) DownloadUtil.segmentStartTimes.get(channelId)).getTime();
    }

    public final boolean isEnabled() {
        // Disabled while a timeshift is running and not paused
        boolean z = !(timeshiftActive && !paused);
        // For example, active and paused gives true if use_timeshift is on (default true); active
        // and not paused gives false whatever the setting.
        return ProfilePreferences.initInstance(context).getBoolean2("use_timeshift", true) && z;
    }

    public final void stop() {
        AppHelper.log("StopTimeshift", false, false, false);
        // Listeners get TIMESHIFT_STOPPED before any file is deleted. deleteSegments removes
        // segments 0 through currentSegment, then deleteAllFiles removes any remaining matching
        // files, and both do nothing when dont_delete_timeshift is set.
        AppHelper.isReady = true;
        AppHelper.getInstanceFor(context).runAsync(null, "TIMESHIFT_STOPPED");
        deleteSegments(currentSegment);
        deleteAllFiles();
        timeshiftActive = false;
        paused = false;
    }
}
