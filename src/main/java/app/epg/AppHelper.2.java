package app.epg;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.FolderNode;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;
import config.EpgConfig;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import format.DateFormatter;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import logging.Config;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import settings.GlobalFlags;

public final class AppHelper {
    /**
     * Timestamps for the in-memory log history.
     */
    public static final DateFormatter TIME_FORMAT = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));
    /**
     * Despite its name, this list holds the in-memory log history that log() writes, not
     * listeners.
     */
    public static final CopyOnWriteArrayList globalListeners = new CopyOnWriteArrayList();
    public static AppHelper instance = null;
    public static boolean customFontScale = false;
    public static boolean extendedLogging = false;
    public static boolean isLegacyPlayer = false;
    public static boolean isTvMode = false;
    public static boolean isVersion1Or2 = false;
    public static boolean busy = false;
    public static boolean dvbAlternate = false;
    public static boolean isVModeEnabled = false;
    public static boolean darkDialogs = false;
    public static boolean iptvPlayer = false;
    public static boolean iptvAlternate = false;
    public static boolean debugLogging = false;
    public static boolean languageApplied = false;
    public static String currentChannelName = null;
    public static String currentTitle = null;
    public static Float cachedScale = null;
    public static String dpiSetting = null;
    public static final HashMap instances = new HashMap();
    public static final HashMap lookupCache = new HashMap();
    public static HashMap cacheMap = null;
    public static Config dataStore = null;
    public static Logger logger = null;
    public static int counter = 0;
    public Bouquet currentBouquet;
    public CopyOnWriteArrayList listeners2;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public Integer cachedId;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final HashMap attrCache = new HashMap();
    public final HashMap byName = new HashMap();
    public EpgConfig engine = null;
    public boolean initialized = false;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList changeListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList();
    public WeakReference contextRef = null;
    public Date firstSlot = null;
    public WeakReference activityRef = null;
    public boolean busy2;

    /**
     * A failure to show is ignored. The OK button only dismisses the dialog.
     */
    public static void showAlertDialog(int titleRes, int messageRes, int themeRes, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeRes);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The first call stores the device zone, so later device zone changes do not apply until the
     * preference is cleared. Unknown IDs resolve to GMT.
     */
    public static TimeZone getSavedTimeZone() {
        String timeZoneId = ProfilePreferences.getInstance().getString3("timezone", "");
        if (timeZoneId.length() == 0) {
            timeZoneId = TimeZone.getDefault().getID();
            ProfilePreferences.getInstance().putString("timezone", timeZoneId);
        }
        return TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * Flags are checked in a fixed order, and the first one set decides the code. darkDialogs or
     * isVModeEnabled gives 6769. dvbAlternate or busy gives 6768. isAdvancedMode() or
     * iptvAlternate gives 6770. Otherwise the result is 6767. Each check is preceded by
     * getInstanceFor so the singleton exists.
     */
    public static int getPlaybackCode(Context context) {
        getInstanceFor(context);
        if (!darkDialogs) {
            getInstanceFor(context);
            if (!isVModeEnabled) {
                getInstanceFor(context);
                if (!dvbAlternate) {
                    getInstanceFor(context);
                    if (!busy) {
                        getInstanceFor(context);
                        if (!isAdvancedMode()) {
                            getInstanceFor(context);
                            if (!iptvAlternate) {
                                return 6767;
                            }
                        }
                        return 6770;
                    }
                }
                return 6768;
            }
        }
        return 6769;
    }

    /**
     * Returns a non-loopback IPv4 address. A single candidate is returned as is. With several, the
     * first that is not one of the two fixed addresses is returned, falling back to the first.
     * Returns null when there is none or on any exception.
     */
    public static String getLocalIpAddress() {
        try {
            ArrayList addresses = new ArrayList();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        addresses.add(address);
                    }
                }
            }
            if (addresses.size() == 1) {
                return ((InetAddress) addresses.get(0)).getHostAddress();
            }
            // With several addresses, skip the two fixed ones if another is available
            if (addresses.size() > 0) {
                Iterator it = addresses.iterator();
                while (it.hasNext()) {
                    InetAddress inetAddress = (InetAddress) it.next();
                    if (!inetAddress.getHostAddress().equals("192.168.1.49") && !inetAddress.getHostAddress().equals("192.168.49.1")) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            if (addresses.size() > 0) {
                return ((InetAddress) addresses.get(0)).getHostAddress();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runtime permissions start at API 23, so older devices always report true. A result of -1
     * counts as denied.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            return androidx.vectordrawable.graphics.drawable.a_2.a(activity) != -1;
        }
        return true;
    }

    /**
     * Returns null when there is no activity. If showing fails, the error is logged and the dialog
     * is still returned.
     */
    public static ProgressDialog showProgressDialog(int messageRes, int themeRes, Activity activity) {
        ProgressDialog progressDialog = null;
        if (activity != null) {
            progressDialog = new ProgressDialog(activity, themeRes);
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(activity.getString(messageRes));
            try {
                progressDialog.show();
                progressDialog.getWindow().setGravity(17);
            } catch (Exception e) {
                log("Exception showProgressDialog", false, false, false);
            }
        }
        return progressDialog;
    }

    public static AppHelper getInstance() {
        AppHelper helper = getInstanceFor(null);
        if (helper.contextRef == null) {
            Log.e("dreamEPG", "!!!! getInstance without context !!!! " + Thread.currentThread().getStackTrace()[4].getMethodName());
        }
        return helper;
    }

    public static void hideSystemUi(Activity activity) {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(3846);
        } catch (Exception e) {
        }
    }

    /**
     * A missing instance, or one without a database, is replaced by a fresh one, which drops all
     * state held on the old object.
     */
    public static AppHelper getInstanceFor(Context context) {
        AppHelper current = instance;
        if (current == null || current.database == null) {
            instance = new AppHelper(context);
        }
        // activityRef follows the latest Activity passed in. contextRef is only set while it is
        // still null.
        if (context instanceof Activity) {
            instance.activityRef = new WeakReference((Activity) context);
        }
        if (instance.contextRef == null) {
            instance.contextRef = new WeakReference(context);
        }
        // Set once, from the first non-null context, to the files directory with a trailing "/".
        // getLogFilePath prefixes log file names with it.
        if (context != null && currentChannelName == null) {
            currentChannelName = context.getFilesDir().getAbsolutePath() + "/";
        }
        // Retried on every call until engine has been set.
        if (!(instance.engine != null)) {
            instance.initSsl(context);
        }
        return instance;
    }

    /**
     * From API 26 a different start path is used. Any failure falls back to a plain startService,
     * and a second failure is only logged.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                com.google.android.material.navigation.a_2.o(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            log("Exception in startService. Fallback.", false, false, false);
            try {
                context.startService(intent);
            } catch (Exception e2) {
                log("Exception in startService 2", false, false, false);
            }
        }
    }

    public static void logInfo(String str) {
        log(str, false, false, false);
    }

    /**
     * Uses the first external files directory, with a trailing separator. Returns null when none
     * is reported.
     */
    public static String getExternalFilesPath(Context context) {
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(externalFilesDirs[0].getAbsolutePath());
        sb.append(File.separator);
        return sb.toString();
    }

    /**
     * isVersion1Or2 creates three channels (app, timer, sr). Otherwise one channel is named after
     * the app. Errors are logged, not thrown.
     */
    public static void initNotificationChannels(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notificationManager != null) {
                if (isVersion1Or2) {
                    androidx.core.app.c_2.q();
                    NotificationChannel appChannel = androidx.media3.exoplayer.a_2.y(context.getString(R.string.app_notifications_title));
                    appChannel.setDescription(context.getString(R.string.app_notifications_msg));
                    androidx.media3.exoplayer.a_2.n(appChannel);
                    notificationManager.createNotificationChannel(appChannel);
                    androidx.core.app.c_2.q();
                    NotificationChannel timerChannel = androidx.media3.exoplayer.a_2.A(context.getString(R.string.timer_notifications_title));
                    timerChannel.setDescription(context.getString(R.string.timer_notifications_msg));
                    androidx.media3.exoplayer.a_2.n(timerChannel);
                    notificationManager.createNotificationChannel(timerChannel);
                    androidx.core.app.c_2.q();
                    NotificationChannel srChannel = androidx.media3.exoplayer.a_2.c(context.getString(R.string.sr_notifications_title));
                    srChannel.setDescription(context.getString(R.string.sr_notifications_msg));
                    androidx.media3.exoplayer.a_2.n(srChannel);
                    notificationManager.createNotificationChannel(srChannel);
                } else {
                    androidx.core.app.c_2.q();
                    NotificationChannel channel = androidx.media3.exoplayer.a_2.y(context.getString(R.string.app_name));
                    channel.setDescription(context.getString(R.string.app_name));
                    androidx.media3.exoplayer.a_2.n(channel);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            logException("Error in initNotificationChannels", e);
        }
    }

    /**
     * A non-null throwable makes this an error-level entry, with its text appended.
     */
    public static void logException(String str, Throwable th) {
        if (th != null) {
            str = str + " - Exception: " + th + " " + th.getMessage();
        }
        log(str, false, th != null, false);
    }

    /**
     * Returns null on any failure. The stream is closed whether or not reading succeeds.
     */
    public static ArrayList loadInternetFileList() {
        try {
            log("Loading internet file list", false, false, false);
            InputStream openStream = new URL("https://renvalia-host.example/images/renvalia/2.0/filename.txt").openStream();
            try {
                return readLines(openStream);
            } finally {
                openStream.close();
            }
        } catch (Exception e) {
            logException("Exception loading internet file list", e);
            return null;
        }
    }

    public static boolean startPlayback(String url, Activity activity, boolean forcePlayer, String serviceName, BaseService baseService) {
        return Enigma2Connection.getInstance().startStream(activity, baseService, null, url, serviceName, forcePlayer);
    }

    public static void log(String message, boolean force, boolean isError, boolean isTrace) {
        String tag;
        // Nothing is logged unless debug or extended logging is on, or force is set.
        if (debugLogging || isDebugEnabled() || force) {
            if (message != null && message.length() > 0) {
                // The tag precedence matches getLogFileName: DVB flags, then TVH, then IPTV, then
                // player/EPG. Keep the two in step.
                if (dvbAlternate || busy) {
                    tag = "dreamPlayerDVB";
                } else if (isVModeEnabled || darkDialogs) {
                    tag = "dreamPlayerTVH";
                } else if (iptvPlayer || iptvAlternate) {
                    tag = "dreamPlayerIPTV";
                } else {
                    tag = (isLegacyPlayer || isTvMode) ? "dreamPlayer" : "dreamEPG";
                }
                if (isError) {
                    Log.e(tag, "ERROR: " + message);
                } else if (isTrace) {
                    Log.d(tag, "TRACE: " + message);
                } else {
                    Log.i(tag, message);
                }
                // Keep the most recent log lines in memory
                if (isDebugEnabled() && !isTrace) {
                    CopyOnWriteArrayList history = globalListeners;
                    if (history.size() > 200) {
                        history.remove(0);
                    }
                    history.add(TIME_FORMAT.format(new Date()) + " " + message);
                }
            }
            // Only debugLogging writes to the file. extendedLogging and force reach logcat only,
            // and trace lines never go to the file. This block also runs for empty messages.
            if (debugLogging && !isTrace) {
                try {
                    // The file logger is set up once, on first use. Its path comes from the mode
                    // flags at that moment, and its size limit is 1048576 bytes (1024 × 1024).
                    if (dataStore == null) {
                        Config config = new Config();
                        dataStore = config;
                        config.fileName = getLogFilePath();
                        dataStore.rootLevel = Level.DEBUG;
                        Config configurator = dataStore;
                        configurator.maxFileSize = 1048576L;
                        configurator.logCatEnabled = false;
                        configurator.configure();
                        logger = Logger.getLogger(AppHelper.class);
                    }
                    logger.info(message);
                } catch (Exception e) {
                }
            }
        }
    }

    public static boolean playStream(ServiceReference serviceReference, Activity activity, boolean forcePlayer, BaseService baseService) {
        Enigma2Connection connection = Enigma2Connection.getInstance();
        String reference = serviceReference.getReference();
        boolean started;
        if (Enigma2Connection.isExternalStream(reference)) {
            String serviceName = serviceReference.serviceName2;
            Intent intent = new Intent("android.intent.action.VIEW");
            String url = Enigma2Connection.buildStreamUrl(reference, serviceName);
            // Drop a trailing ":<serviceName>" from the stream URL
            String streamUrl = serviceName != null && url.endsWith(":".concat(serviceName)) ? url.substring(0, url.lastIndexOf(":".concat(serviceName))) : url;
            log(android.support.v4.media.e_2.j("Stream URL: ", streamUrl, "'"), false, false, false);
            intent.setDataAndType(Uri.parse(streamUrl), "video/*");
            started = Enigma2Connection.startExternalPlayer(intent, activity, null, streamUrl, null, null, baseService, forcePlayer, reference, serviceName, true);
        } else {
            started = connection.startStream(activity, baseService, reference, null, serviceReference.serviceName2, forcePlayer);
        }
        return started;
    }

    public static void logError(String str) {
        log(str, false, true, false);
    }

    public static Context applyDefaultFontScale(Context context) {
        return applyFontScale(context, 2.0f);
    }

    /**
     * The saved font scale, system font scale and dpi setting are read once per process and cached
     * in statics, so later preference changes need those fields cleared.
     */
    public static Context applyFontScale(Context context, float maxFontScale) {
        try {
            if (currentTitle == null) {
                currentTitle = ProfilePreferences.initInstance(context).getString3("fontScale", "1.0");
                try {
                    cachedScale = Float.valueOf(context.getResources().getConfiguration().fontScale);
                } catch (Exception e) {
                }
            }
            if (dpiSetting == null) {
                dpiSetting = ProfilePreferences.initInstance(context).getString3("dpiScale", "-1");
            }
            // With every setting at its default and a system scale of 1.0 (or unknown), the
            // original context is returned untouched.
            if ("1.0".equals(currentTitle) && "-1".equals(dpiSetting) && !customFontScale) {
                Float systemScale = cachedScale;
                if (systemScale == null || systemScale.floatValue() == 1.0f) {
                    return context;
                }
            }
            // The saved scale is capped at maxFontScale. Example: a saved 2.5 with a max of 2.0
            // gives 2.0, and a saved 1.3 stays 1.3.
            float savedScale = Float.parseFloat(currentTitle);
            if (!(savedScale > maxFontScale)) {
                maxFontScale = savedScale;
            }
            log("adjustFontSize " + maxFontScale, false, false, false);
            Configuration configuration = context.getResources().getConfiguration();
            log("Screen: Current DPI Size " + configuration.densityDpi, false, false, false);
            log("Screen: Current Font Scale " + configuration.fontScale, false, false, false);
            configuration.fontScale = maxFontScale;
            if (!"-1".equals(dpiSetting)) {
                log("adjustDpiSize " + dpiSetting, false, false, false);
                configuration.densityDpi = Integer.parseInt(dpiSetting);
            }
            // Any parse or resource failure falls through to the catch and returns the original
            // context.
            return context.createConfigurationContext(configuration);
        } catch (Exception e) {
            logException("Exception in adjustFontSize", e);
            return context;
        }
    }

    /**
     * Same precedence as the tag choice in log(). The first matching flag group decides the file.
     */
    public static String getLogFileName() {
        if (busy || dvbAlternate) {
            return "dvbPlayer.log";
        }
        if (isVModeEnabled || darkDialogs) {
            return "tvhPlayer.log";
        }
        if (iptvPlayer || iptvAlternate) {
            return "iptvPlayer.log";
        }
        return (isLegacyPlayer || isTvMode) ? "dreamPlayer.log" : "dreamEPG.log";
    }

    public static String getLogFilePath() {
        if (!isTvMode || Build.VERSION.SDK_INT >= 29) {
            return currentChannelName + getLogFileName();
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getLogFileName();
    }

    /**
     * A line separator follows every line, the last one included. An empty reader gives "".
     */
    public static String readAllLines(BufferedReader bufferedReader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String property = System.getProperty("line.separator");
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                return sb.toString();
            }
            sb.append(line);
            sb.append(property);
        }
    }

    /**
     * Prefers wlan0 MAC addresses, then any interface, then the upper-cased android_id. The list
     * can still be empty.
     */
    public static ArrayList getDeviceIds(Activity activity) {
        ArrayList macAddressList = getMacAddressList(true);
        if (macAddressList.size() == 0) {
            macAddressList = getMacAddressList(false);
        }
        if (macAddressList.size() == 0 && activity != null) {
            try {
                macAddressList.add(Settings.Secure.getString(activity.getContentResolver(), "android_id").toUpperCase());
            } catch (Exception e) {
            }
        }
        return macAddressList;
    }

    public static boolean isSpecialModel() {
        String str = Build.MODEL;
        return str != null && str.toUpperCase().equalsIgnoreCase("AEOHY");
    }

    /**
     * Actions 0 to 4 map to power states 5, 6, 2, 4 and 3. Action 5 reboots through an SSH
     * command. Other values return false. Success means a non-empty result.
     */
    public static boolean runPowerAction(int action) {
        Enigma2Connection enigma2Connection = Enigma2Connection.getInstance();
        List result;
        if (action == 0) {
            result = enigma2Connection.setPowerState(5);
        } else if (action == 1) {
            result = enigma2Connection.setPowerState(6);
        } else if (action == 2) {
            result = enigma2Connection.setPowerState(2);
        } else if (action == 3) {
            result = enigma2Connection.setPowerState(4);
        } else if (action == 4) {
            result = enigma2Connection.setPowerState(3);
        } else {
            if (action == 5) {
                return enigma2Connection.executeSshCommand("shutdown -r now");
            }
            result = null;
        }
        return result != null && result.size() > 0;
    }

    /**
     * The relaxed thread policy stays in force on the calling thread after this returns.
     */
    public static ArrayList getMacAddressList(boolean wlanOnly) {
        ArrayList addresses = new ArrayList();
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0") || !wlanOnly) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        StringBuilder builder = new StringBuilder();
                        if (hardwareAddress != null) {
                            // Each byte becomes two upper-case hex digits with a colon, and the
                            // last colon is removed. Example: bytes 0x0A, 0x1B give "0A:1B".
                            for (byte b : hardwareAddress) {
                                builder.append(String.format("%02X:", Byte.valueOf(b)));
                            }
                            if (builder.length() > 0) {
                                builder.deleteCharAt(builder.length() - 1);
                            }
                        }
                        // Interfaces without a hardware address are skipped. On an error the
                        // addresses collected so far are still returned.
                        if (builder.toString().trim().length() > 0) {
                            addresses.add(builder.toString());
                        }
                    }
                }
            } catch (Exception e) {
                logException("MAC", e);
            }
        } catch (Exception ex) {
            logException("MAC", ex);
        }
        return addresses;
    }

    /**
     * Null gives "". Messages containing ENETUNREACH (any case) become the no-connection text, or
     * "" without a context. Anything else is returned unchanged.
     */
    public static String getErrorMessage(Context context, String str) {
        if (str == null) {
            return "";
        }
        if (str.toUpperCase().contains("ENETUNREACH")) {
            String message = "";
            if (context != null) {
                message = context.getString(R.string.no_connection_msg);
            } else {
                boolean flag = GlobalFlags.enabled;
            }
            return message;
        }
        return str;
    }

    public static boolean isDebugEnabled() {
        return extendedLogging || debugLogging;
    }

    /**
     * TV mode overrides the light folder, but only once an instance exists. Empty names and
     * failures give null.
     */
    public static Bitmap loadPicon(String str, boolean light) {
        if (str != null && str.length() > 0) {
            try {
                String folder = light ? "phone_light" : "phone";
                if (instance != null) {
                    getInstance();
                    if (isTvMode) {
                        folder = "tv";
                    }
                }
                InputStream openStream = new URL("https://renvalia-host.example/images/renvalia/2.0/" + folder + "/" + str).openStream();
                try {
                    return BitmapFactory.decodeStream(openStream);
                } finally {
                    if (openStream != null) {
                        openStream.close();
                    }
                }
            } catch (Exception e) {
                logException("Exception loading picon", e);
                return null;
            }
        }
        return null;
    }

    public static Date getServerDate() {
        return new Date(android.support.v4.media.e_2.c() - getTimezoneOffset());
    }

    public static boolean isPlayerMode() {
        return isLegacyPlayer;
    }

    /**
     * Truncates, and uses the system density rather than an overridden one. Example: a density of
     * 1.5 and 3 dp give 4.
     */
    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Depth-first search: each node is tested before its children, and the first match wins.
     * Example: parent "/a/" and target "/a/b/" leave "b/", which is a match; target "/a/b/c/"
     * leaves "b/c/", which is not. Nodes or targets with empty paths never match.
     */
    public static FolderNode findMatchingNode(ArrayList nodes, FolderNode target) {
        boolean matches;
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            FolderNode node = (FolderNode) it.next();
            String parentPath = node.path;
            String targetPath = target.path;
            // A match is a direct child: the rest of the path holds no further "/" before its last character
            if (parentPath.length() <= 0 || targetPath.length() <= 0 || !targetPath.startsWith(parentPath) || targetPath.length() <= parentPath.length()) {
                matches = false;
            } else {
                String rest = targetPath.substring(parentPath.length());
                matches = !rest.substring(0, rest.length() - 1).contains("/");
            }
            if (matches) {
                return node;
            }
            FolderNode found = findMatchingNode(node.children, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean isDvbPlayer() {
        return busy;
    }

    /**
     * The key is the normalized lower-case name with ".png" removed and then re-added, and the
     * value is the original file name. When two names normalize alike, the later one wins. A null
     * list gives an empty map.
     */
    public static HashMap buildFileNameMap(ArrayList fileNames) {
        HashMap map = new HashMap();
        if (fileNames != null) {
            Iterator it = fileNames.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                map.put(normalizeChannelKey(str.toLowerCase().replace(".png", "")) + ".png", str);
            }
        }
        return map;
    }

    public static boolean isDvbAlternate() {
        return dvbAlternate;
    }

    /**
     * With no saved language, the device language is used if it is one of the listed ones and "en"
     * otherwise. The choice is then persisted, so later device changes are ignored.
     */
    public static Context updateLanguage(Context context) {
        try {
            String languageId = ProfilePreferences.initInstance(context).getString3("language_id", "");
            if (languageId == null || languageId.length() == 0) {
                String language = Locale.getDefault().getLanguage();
                if ("de".equalsIgnoreCase(language)) {
                    languageId = "de";
                } else if ("it".equalsIgnoreCase(language)) {
                    languageId = "it";
                } else if ("pt".equalsIgnoreCase(language)) {
                    languageId = "pt";
                } else if ("fr".equalsIgnoreCase(language)) {
                    languageId = "fr";
                } else if ("pl".equalsIgnoreCase(language)) {
                    languageId = "pl";
                } else if ("es".equalsIgnoreCase(language)) {
                    languageId = "es";
                } else if ("nl".equalsIgnoreCase(language)) {
                    languageId = "nl";
                } else if ("ru".equalsIgnoreCase(language)) {
                    languageId = "ru";
                } else if ("sk".equalsIgnoreCase(language)) {
                    languageId = "sk";
                } else {
                    languageId = "en";
                }
                log("Setting language to load: " + languageId, false, false, false);
                ProfilePreferences.initInstance(context).putString("language_id", languageId);
            }
            log("Loading language: " + languageId, false, false, false);
            Locale locale = new Locale(languageId);
            // Changes the JVM-wide default locale, not just this context.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            if (context != null && context.getResources() != null) {
                // From API 24 a configuration context is returned. Below that, resources are
                // updated in place and the same context is returned.
                if (Build.VERSION.SDK_INT >= 24) {
                    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
                    return context.createConfigurationContext(configuration);
                }
                context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            }
            languageApplied = true;
            return context;
        } catch (Exception e) {
            logException("Exception in updateLanguage", e);
            return context;
        }
    }

    /**
     * Lookup keys get looser step by step, and the first hit wins, so the order of the steps
     * decides which file is chosen. Example: a key of "sport2hd.png" is tried as "sporthd2.png",
     * then "sporthd.png", then "sport.png", and finally as the normalized channel name.
     */
    public static String findPiconName(String str, Map map) {
        String key = normalizeChannelKey(str) + ".png";
        if (map.containsKey(key)) {
            return (String) map.get(key);
        }
        String swapped = key.replace("1hd", "hd1").replace("2hd", "hd2").replace("3hd", "hd3").replace("4hd", "hd4").replace("5hd", "hd5").replace("6hd", "hd6").replace("7hd", "hd7").replace("8hd", "hd8").replace("9hd", "hd9").replace("10hd", "hd10").replace("11hd", "hd11").replace("12hd", "hd12").replace("alt_", "");
        if (map.containsKey(swapped)) {
            return (String) map.get(swapped);
        }
        String aliased = swapped.replace("scotland", "scot").replace("skybundesliga", "skysportbundesliga");
        if (map.containsKey(aliased)) {
            return (String) map.get(aliased);
        }
        // Strips every digit and space anywhere in the key, including the ".png" suffix area.
        String withoutDigits = aliased.replace("1", "").replace("2", "").replace("3", "").replace("4", "").replace("5", "").replace("6", "").replace("7", "").replace("8", "").replace("9", "").replace("0", "").replace(" ", "");
        if (map.containsKey(withoutDigits)) {
            return (String) map.get(withoutDigits);
        }
        String withoutHd = withoutDigits.replace("hd.png", ".png");
        if (map.containsKey(withoutHd)) {
            return (String) map.get(withoutHd);
        }
        String nameKey = normalizeChannelName(str, false, false).toLowerCase() + ".png";
        if (map.containsKey(nameKey)) {
            return (String) map.get(nameKey);
        }
        return null;
    }
}
