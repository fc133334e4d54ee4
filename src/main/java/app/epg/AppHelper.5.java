package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;

import app.config.Config;
import app.db.EpgDatabase;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.ServiceReference;
import app.net.HttpRequest;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import app.ui.ProfilePreferences;

public final class AppHelper {

    public static boolean debugEnabled = false;
    public static boolean isLegacyPlayer = false;
    public static boolean customFontScale = false;
    public static boolean skipWifiLock = false;
    public static boolean dvbAlternate = false;
    public static boolean isVModeEnabled = false;
    public static boolean darkDialogs = false;
    public static boolean iptvAlternate = false;
    public static final HashMap instances = new HashMap();
    public static final ArrayList ignoredIds = new ArrayList();
    public static int defaultMaxServices = 1000;
    public static Config dataStore = null;
    public static Logger logger = null;
    /**
     * Holds the number of new locations found by the last directory fetch.
     */
    public static int counter = 0;

    public HashSet activeNotificationIds;
    public ThreadPoolExecutor executor;
    public Bouquet currentBouquet;
    public LocationList locations;
    public boolean isRunning;
    public DreamTimelineView timelineView;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public StreamCheckTask scheduler;
    public HashMap keyedCache;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList changeListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList();
    public WeakReference contextRef = null;
    public WeakReference activityRef = null;
    public boolean enabled;
    public Boolean cachedFlag;
    public final HashMap cache;

    public final boolean isPackageInstalled(String pkgName) {
        try {
            if (contextRef != null && contextRef.get() != null && pkgName != null) {

                final Context context = (Context) contextRef.get();
                final PackageManager pm = context.getPackageManager();
                try {
                    pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                    return true;
                } catch (PackageManager.NameNotFoundException localException) {

                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure other than a missing package is reported as installed. A missing context
            // or a null name gives false.
            return true;
        }
    }

    public final LocationList getMovieLocations(final String dir, final boolean ignored, final boolean filter) {
        // When darkDialogs is set, autoSave is off, so an empty stored list is returned as is
        // instead of being refreshed.
        return loadMovieLocations(dir, ignored, filter, !darkDialogs);
    }

    public final boolean isHbbtvChannelUnused() {
        return "4".equals(getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "3".equals(getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    public final void sendStreamToPlayer(ServiceReference reference, Activity activity, BaseService service) {
        final String channelName = reference.serviceName2;
        final String ref = reference.getReference();

        String eventTitle = "";
        String eventDuration = "";
        String eventStart = "";
        String eventEnd = "";
        String eventBouquet = "";

        if (service != null) {
            eventTitle = service.getName();
            // Integer division: a duration of 5400 gives "90", and anything below 60 gives "0".
            eventDuration = "" + service.duration / 60;
            eventStart = "" + service.getStartMillis();
            eventEnd = "" + service.getEndMillis();

            if (service.parent != null) {
                eventBouquet = service.parent.getName();
            }

        }

        String eventDesc = "";

        if (service != null) {
            eventDesc = service.shortDescription;
            if (eventDesc == null) {
                // A missing short description falls back to the title of the bouquet found by
                // shortName, then to an empty string.
                final Bouquet parentBouquet = this.getInstanceFor(activity).findBouquetByRef(service.shortName);
                if (parentBouquet != null) {
                    eventDesc = parentBouquet.title;
                } else {
                    eventDesc = "";
                }
            }
        }

        String port = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_port_streaming_service", "");
        // A blank or whitespace-only port falls back to 554, the standard RTSP port.
        if (port.trim().length() == 0) {
            port = "554";
        }

        String ip = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", "");

        String m2pUrl = "rtsp://" + ip + ":" + port + "?" + ref;

        // The list is positional: title, URL, "svc", reference, channel name, duration, start,
        // end, bouquet, description, "false", then three nulls.
        this.getInstanceFor(activity).runAsync(Arrays.asList(new String[]{eventTitle, m2pUrl, "svc", ref, channelName, eventDuration, eventStart, eventEnd, eventBouquet, eventDesc, "false", null, null, null}), "STREAM_PLAYER");
    }

    /**
     * Fetches directories when dir is given, refreshes from the receiver when updateFirst is set,
     * and otherwise serves the cached or stored list.
     */
    public final LocationList loadMovieLocations(final String dir, final boolean ignored, final boolean updateFirst, boolean autoSave) {
        if (!iptvAlternate && !dvbAlternate) {
            final EpgDatabase database = this.database;
            if (dir != null && dir.length() > 0) {
                LocationList locations;

                if (ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("follow_symlinks", false)) {

                    locations = Enigma2Connection.getInstance().loadFtpLocations(dir);

                    AppHelper.log("Singleton: Received locations from FTP #: " + locations.paths.size(), false, false, false);

                    final Enigma2Connection sshConnection = Enigma2Connection.getInstance();
                    final boolean followSymlinks = ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("follow_symlinks", false);
                    final ArrayList<String> sshLocations = new ArrayList<String>();
                    try {
                        String trashDir = ProfilePreferences.getInstance().getString3("edittext_trash_dir", "/hdd/movie/.Trash");
                        String baseDir = dir;
                        // Both directories end in "/" so the startsWith and equals checks below
                        // compare like with like.
                        if (!dir.endsWith("/")) {
                            baseDir = dir.concat("/");
                        }
                        if (!trashDir.endsWith("/")) {
                            trashDir = trashDir.concat("/");
                        }
                        // List all directories below the movie dir on the receiver
                        final String command = "find '" + baseDir.replace("'", "'\\''") + "' -type d";
                        sshConnection.runSshCommand(followSymlinks ? command + " -follow" : command);
                        for (String line : sshConnection.commandOutput.toString().split("\n")) {
                            // Output lines outside the base directory, such as error messages, are
                            // ignored.
                            if (line.startsWith(baseDir)) {
                                String path = line.trim();
                                if (!path.endsWith("/")) {
                                    path = path + "/";
                                }
                                if (path != null && path.length() > 0 && !trashDir.equals(path)) {
                                    sshLocations.add(path);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // If SSH failed or found nothing, the requested directory itself is merged,
                    // exactly as passed in.
                    if (sshLocations.size() == 0) {
                        sshLocations.add(dir);
                    }

                    // merged is the same list object as locations.paths, so SSH-only directories
                    // added below also end up in the locations that are saved.
                    ArrayList<String> merged = locations.paths;

                    AppHelper.log("Singleton: Received locations from SSH #: " + merged.size(), false, false, false);

                    Iterator<String> it = sshLocations.iterator();
                    while (it.hasNext()) {
                        String current = it.next();
                        // The whole path must consist of letters, digits, "-", ".", "_", space,
                        // backslash or slash, because matches() tests the entire string. A path
                        // containing a quote or any other character is dropped rather than merged.
                        final Pattern pattern = Pattern.compile("^[-a-zA-Z0-9._ \\\\\\/]+");
                        // The check is an exact string comparison, so "/hdd/movie" and
                        // "/hdd/movie/" are treated as different entries.
                        if (!merged.contains(current)) {
                            if (pattern.matcher(current).matches()) {
                                log("SSH only location: " + current, false, false, false);
                                merged.add(current);
                            }
                        }
                    }


                } else {
                    locations = Enigma2Connection.getInstance().loadFtpLocations(dir);

                    AppHelper.log("Singleton: Received locations from FTP #: " + locations.paths.size(), false, false, false);
                }

                // With a null dir and no update these calls take the cache branch. The calls
                // themselves reassign this.locations and isRunning, and the second call reloads
                // because the ignored value differs.
                final LocationList existingLocations = this.getMovieLocations(null, false, false);
                final LocationList existingSubLocations = this.getMovieLocations(null, true, false);


                int count = 0;
                Iterator<String> it = locations.paths.iterator();

                while (it.hasNext()) {
                    String next = it.next();
                    if (!existingLocations.paths.contains(next)) {
                        count++;
                    }
                }

                AppHelper.counter = count;
                AppHelper.log("Singleton: New locations: " + count, false, false, false);
                // The list is saved only when at least one fetched path is new. A fetch that only
                // lacks entries leaves the stored list as it was.
                if (AppHelper.counter > 0) {
                    database.saveLocations(locations, ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther());
                    final ArrayList<String> array2 = new ArrayList<String>();
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;

                    final ArrayList<String> paths = locations.paths;

                    // Keep only locations that are not direct children of another known location
                    Iterator<String> it2 = paths.iterator();
                    while (it2.hasNext()) {
                        String next2 = it2.next();
                        boolean containsParent = false;

                        Iterator<String> it3 = existingSubLocations.paths.iterator();

                        while (it3.hasNext()) {
                            String parent = it3.next();

                            if (next2.startsWith(parent)) {

                                final String subPath = next2.replace(parent, "");

                                // replace() strips the known location, and split() drops trailing
                                // empty strings. So with parent "/hdd/movie/", "/hdd/movie/a/"
                                // gives "a/", which is 1 part (a direct child), and
                                // "/hdd/movie/a/b/" gives "a/b/", which is 2 parts (kept). A path
                                // equal to parent gives "", which is 1 part, so it also counts as
                                // covered here.
                                if (subPath.split("/").length <= 1) {
                                    containsParent = true;
                                }
                            }
                        }

                        if (!containsParent) {

                            it3 = paths.iterator();

                            while (it3.hasNext()) {

                                String parent = it3.next();

                                // The equality test stops a path from counting as its own parent
                                // within the same fetched list.
                                if (!next2.equals(parent) && next2.startsWith(parent)) {
                                    final String subPath = next2.replace(parent, "");

                                    if (subPath.split("/").length <= 1) {
                                        containsParent = true;
                                    }
                                }

                            }
                        }

                        // When darkDialogs or isVModeEnabled is set, nothing is collected and an
                        // empty top-level list is saved.
                        if (!containsParent && !darkDialogs) {
                            if (!isVModeEnabled) {
                                array2.add(next2);
                            }
                        }
                    }

                    this.getInstanceFor(this.getContext(false)).database.saveTopLevelLocations(array2, false);
                }
            } else if (updateFirst) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    AppHelper.log("You are on the main thread. Avoid network connection here", false, false, false);
                    // permitAll lets the network call below run on the main thread without
                    // StrictMode's network-on-main-thread error. The relaxed policy stays in force
                    // for that thread afterwards.
                    final StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(threadPolicy);
                }

                final LocationList onlineLocations = Enigma2Connection.getInstance().getLocations();
                if (onlineLocations == null || onlineLocations.paths.size() <= 0) {
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;
                } else {
                    this.locations = onlineLocations;
                    AppHelper.log("Singleton: Received locations #: " + this.locations.paths.size(), false, false, false);

                    // Each flag starts from its stored preference and can only be raised by the
                    // loop; these preferences are not written back here.
                    boolean hddMovieExists = ProfilePreferences.getInstance().getBoolean2("hddMovieExists", false);
                    boolean mediaHddMovieExists = ProfilePreferences.getInstance().getBoolean2("mediaHddMovieExists", false);
                    boolean hddTrashDirExists = ProfilePreferences.getInstance().getBoolean2("hddTrashDirExists", false);
                    boolean mediaHddTrashDirExists = ProfilePreferences.getInstance().getBoolean2("mediaHddTrashDirExists", false);
                    boolean hddTrashcanDirExists = ProfilePreferences.getInstance().getBoolean2("hddTrashcanDirExists", false);
                    boolean mediaHddTrashcanDirExists = ProfilePreferences.getInstance().getBoolean2("mediaHddTrashcanDirExists", false);

                    // The trailing slash is added to a local copy only for the comparisons; the
                    // list entries keep their original form.
                    for (String currentPath : (ArrayList<String>) this.locations.paths) {

                        if (!currentPath.endsWith("/")) {
                            currentPath = currentPath + "/";
                        }

                        if (currentPath.equals("/hdd/movie/")) {
                            hddMovieExists = true;
                        }
                        if (currentPath.equals("/media/hdd/movie/")) {
                            mediaHddMovieExists = true;
                        }
                        if (currentPath.equals("/hdd/movie/.Trash/")) {
                            hddTrashDirExists = true;
                        }
                        if (currentPath.equals("/media/hdd/movie/.Trash/")) {
                            mediaHddTrashDirExists = true;
                        }
                        if (currentPath.equals("/hdd/movie/trashcan/")) {
                            hddTrashcanDirExists = true;
                        }
                        if (currentPath.equals("/media/hdd/movie/trashcan/")) {
                            mediaHddTrashcanDirExists = true;
                        }
                    }

                    String movieDir = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_movie_dir", "");

                    if (movieDir == null || movieDir.length() == 0) {
                        String defaultMovieFolder;
                        // "/hdd/movie" is the default unless only "/media/hdd/movie" was found.
                        // With neither found, "/hdd/movie" is still used.
                        if (hddMovieExists || !mediaHddMovieExists) {
                            defaultMovieFolder = "/hdd/movie";
                        } else {
                            defaultMovieFolder = "/media/hdd/movie";
                        }
                        AppHelper.log("Setting default movie dir to: " + defaultMovieFolder, false, false, false);
                        ProfilePreferences.initInstance(this.getContext(false)).putString("edittext_movie_dir", defaultMovieFolder);
                    }

                    String currentTrashDir = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_trash_dir", "");

                    if (currentTrashDir == null || currentTrashDir.length() == 0) {
                        String trashdir;
                        // The first existing candidate wins in this order. If none exists,
                        // "/hdd/movie/.Trash" is used anyway.
                        if (hddTrashDirExists) {
                            trashdir = "/hdd/movie/.Trash";
                        } else if (mediaHddTrashDirExists) {
                            trashdir = "/media/hdd/movie/.Trash";
                        } else if (hddTrashcanDirExists) {
                            trashdir = "/hdd/movie/trashcan";
                        } else if (mediaHddTrashcanDirExists) {
                            trashdir = "/media/hdd/movie/trashcan";
                        } else {
                            trashdir = "/hdd/movie/.Trash";
                        }
                        AppHelper.log("Setting default trash dir to: " + trashdir, false, false, false);
                        ProfilePreferences.initInstance(this.getContext(false)).putString("edittext_trash_dir", trashdir);
                    }

                    database.saveLocations(this.locations, ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther());
                    // Saving and then reloading leaves this.locations in database form, filtered
                    // by ignored. isRunning records which variant is held.
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;
                }
            } else if (this.locations == null || ignored != this.isRunning) {
                this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                if (autoSave && this.locations.paths.size() == 0) {
                    // An empty stored list triggers one refresh from the receiver. The recursive
                    // call takes the update branch, which does not recurse again.
                    this.locations = this.getMovieLocations(dir, ignored, true);
                }
                this.isRunning = ignored;
            }

            return this.locations;
        }

        // In either alternate mode a fixed one-entry list is returned and neither the receiver nor
        // the database is touched.
        final LocationList list = new LocationList();
        list.paths.add("/hdd/movies");
        return list;
    }

    public final boolean isFullVersion() {
        String themeName = this.getThemeName(this.getContext(true));
        boolean full = themeName != null && !themeName.startsWith("light");
        return  full;
    }

    public final boolean sendToAndroidTv(ServiceReference reference, Activity activity, String host, String movieRef, BaseService channel) {
        String openResult;
        boolean success;
        boolean hasVersion;
        try {
            if (reference != null) {
                // A given reference replaces the channel argument with the current event on that
                // service.
                channel = this.getInstanceFor(activity).database.getCurrentEvent(reference.getReference(), reference.serviceName2, activity.getString(de.zenrotec.dreamepg.tv.player.R.string.no_details), false);
            }

            final int playbackCode = getPlaybackCode(activity);

            StringBuilder json = new StringBuilder();
            json.append("http://").append(host).append(':').append(playbackCode);
            final HttpRequest request = new HttpRequest(json.toString());
            request.open();
            // With movieRef set, channel must be non-null. With it unset, reference must be
            // non-null. Otherwise the exception is caught and false is returned.
            if (movieRef != null) {
                request.addParam("action", "PLAY_MOVIE");
                request.addParam("movie_svcref", movieRef);
                request.addParam("svcref", channel.getReference());
            } else {
                request.addParam("svcref", reference.getReference());
                request.addParam("action", "PLAY_SVC");
            }

            if (channel != null) {
                request.addParam("event_title", channel.getName());
                request.addParam("event_desc", channel.getInfo(false));
                request.addParam("event_start", "" + channel.getStartSeconds());
                request.addParam("event_duration", "" + channel.duration / 60);
            }

            request.send();

            String urlName = "";
            if (channel != null) {
                urlName = channel.getName();
            }

            openResult = request.getResponse();
            log("Response: " + openResult, false, false, false);
            // Only a response starting with "OK" counts as success; a null response returns false
            // at once.
            success = openResult != null && openResult.startsWith("OK");
            if (openResult == null) {
                return success;
            }
            hasVersion = openResult.contains("[");
        } catch (Exception e) {
            android.support.v4.media.e_2.w(e, new StringBuilder("Exception while sending to Android TV "), false, false, false);
            return false;
        }
        try {
            if (hasVersion) {
                // This takes the text after the first "[", drops "]" and keeps two characters. "OK
                // [30]" gives 30, which shows the hint. "OK [9]" leaves one character, so
                // substring throws and no hint is shown; the success value is unaffected.
                final String androidVersion = openResult.substring(openResult.indexOf("[") + 1).replace("]", "").substring(0, 2);
                final int intVersion = Integer.parseInt(androidVersion);
                if (intVersion >= 29 && !ProfilePreferences.initInstance(activity).getBoolean2("stream_api29_hint_shown", false)) {
                    this.runAsync(null, "STREAM_AUTOSTART_HINT");
                }
            }
        } catch (Exception ignored) {
        }
        return success;
    }

    public final boolean isOldReceiver() {
        // Without a context reference this is always false.
        return contextRef != null && (
                "1".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                        || "3".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                        || "30".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
        );
    }

    public final boolean isPipEnabled(final Context context) {
        final ProfilePreferences instance = ProfilePreferences.initInstance(context);

        boolean defaultPip = true;

        if (isAndroidTvBox()) {
            if (!"AFTR".equals(Build.MODEL) && !"AFTKA".equals(Build.MODEL) && !"AFTMM".equals(Build.MODEL) && !"AFTGAZL".equals(Build.MODEL)) {
                // On a TV-box build, the default is on only for the four exact models above or a
                // model starting with one of these three prefixes. Every other model defaults to
                // off. The negation on the next line turns the "matches no prefix" test into that
                // result. Outside TV-box builds the default stays on, and a stored "pip_enabled"
                // value always wins.
                defaultPip = Build.MODEL == null || (!Build.MODEL.startsWith("AFTEU") && !Build.MODEL.startsWith("AFTKM") && !Build.MODEL.startsWith("AFTKRT"));
                defaultPip = !defaultPip;
            }
        }

        boolean enabled = instance.getBoolean2("pip_enabled", defaultPip);

        return enabled;
    }

    public final void startSync(final Context context, final boolean ignored) {
        // The Wi-Fi lock needs both the caller's flag and the preference. The wake lock depends
        // only on its preference, which defaults to on.
        this.acquireLocks(context, ignored && ProfilePreferences.initInstance(context).getBoolean2("check_autoupdate_wifi", true), ProfilePreferences.initInstance(context).getBoolean2("check_autoupdate_wakelock", true));
    }

    public final boolean isDemoMode() {
        // The result is computed once per instance; later host changes are not seen while
        // cachedFlag is set.
        if (this.cachedFlag == null) {
            boolean demo= ProfilePreferences.getInstance().getBoolean2("DEMO", false) || "demo-box.example".equals(ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", "")) || "sample-host.example".equals(ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", ""));
            this.cachedFlag = demo;
        }
        return this.cachedFlag;
    }

    public final void acquireLocks(final Context context, final boolean mustACquireWifiLock, final boolean mustAcquireWakeLock) {

        try {


            if (mustAcquireWakeLock) {
                // The old lock is released before the field is overwritten, so a held lock is not
                // left without a reference.
                this.releaseWakeLocks();
                this.wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dreamEPG:SyncWakeLock");

                // A freshly created lock is not yet held, so the acquire branch is the normal
                // path.
                if (this.wakeLock == null || this.wakeLock.isHeld()) {
                    AppHelper.logError("Aquiring wake lock: skipped");
                } else {
                    this.wakeLock.acquire();
                    AppHelper.log("Aquiring wake lock done", false, false, false);
                }


            }

            // Legacy player mode and skipWifiLock both bypass all Wi-Fi handling.
            if (mustACquireWifiLock && !isLegacyPlayer && !skipWifiLock) {
                boolean airplaneModeOn;
                try {
                    airplaneModeOn = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
                } catch (Exception e) {
                    AppHelper.logException("Exception inisAirplaneModeOn", e);
                    // If the airplane-mode setting cannot be read, airplane mode is assumed off.
                    // With it on, no Wi-Fi lock is taken.
                    airplaneModeOn = false;
                }

                if (!airplaneModeOn) {
                    final WifiManager wifiManager;

                    // The WifiManager comes from the registered activity's application context
                    // when one exists, otherwise from the given context.
                    if (this.activityRef == null || this.activityRef.get() == null) {
                        wifiManager = (WifiManager) context.getSystemService("wifi");
                    } else {
                        wifiManager = (WifiManager) ((Activity) this.activityRef.get()).getApplicationContext().getSystemService("wifi");
                    }

                    this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "dreamEPG:SyncWifiLock");
                    this.wifiLock.acquire();

                    wifiManager.setWifiEnabled(true);

                    AppHelper.log("WIFILock held: " + ((this.wifiLock != null) ? Boolean.valueOf(this.wifiLock.isHeld()) : ""), false, false, false);
                    AppHelper.log("WIFI enabled: " + wifiManager.isWifiEnabled(), false, false, false);

                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        AppHelper.log("WIFI connection: " + wifiInfo.getSSID(), false, false, false);
                    }

                    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");

                    if (manager.getActiveNetworkInfo() != null) {
                        AppHelper.log("Connected: " + manager.getActiveNetworkInfo().isConnected(), false, false, false);
                        AppHelper.log("ConnectedOrConnecting: " + manager.getActiveNetworkInfo().isConnectedOrConnecting(), false, false, false);
                    }

                    this.wakeUpWifi(context);
                }

            }

        } catch (Exception e) {
            // Every failure is only logged, so a wake lock taken before the failure stays held.
            AppHelper.logException("Exception in aquireWakeLock", e);
        }
    }

    public final void updateAllMovieLocations(final boolean ignored) {
        // updateFirst is true, so the receiver's location list is refreshed before iterating.
        final LocationList allMovieLocations = this.getInstanceFor(this.getContext(false)).getMovieLocations(null, true, true);
        AppHelper.log("Singleton: Start updating all movie locations: #" + allMovieLocations.paths.size(), false, false, false);
        // Progress runs "PROGRESS_MOVIE_START" with the total, then "PROGRESS_MOVIE_COUNT" with a
        // 1-based index. For 3 paths that is START 3, then COUNT 1, 2, 3, with about 300 ms of
        // pauses.
        this.getInstanceFor(this.getContext(false)).runAsync(allMovieLocations.paths.size(), "PROGRESS_MOVIE_START");
        int n = 1;
        final Iterator<String> iterator = allMovieLocations.paths.iterator();
        while (iterator.hasNext()) {
            String currentPath = iterator.next();
            if (!currentPath.endsWith("/")) {
                currentPath = currentPath + "/";
            }
            this.updateMovies(currentPath, ignored);
            this.getInstanceFor(this.getContext(false)).runAsync(n, "PROGRESS_MOVIE_COUNT");
            ++n;
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
            }
        }

        if (!isVModeEnabled) {

            // The trash directory is scanned only outside the alternate and special modes.
            if (!darkDialogs && !iptvAlternate && !dvbAlternate) {
                this.updateMovies(this.getTrashDir(), ignored);
            }
        }


        this.getInstanceFor(this.getContext(false)).database.cleanupMovies(this.getInstanceFor(this.getContext(false)).getMovieDir(false));

        this.runAsync(null, "MOVIE_DATA_AVAILABLE");
        AppHelper.log("Singleton: Done updating all movie locations: #" + allMovieLocations.paths.size(), false, false, false);
    }

    public final boolean isAndroidTvBox() {
        return "5".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "14".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "15".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "23".equals(this.getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    public final boolean updateAutoTimerList(final boolean ignored) {
        boolean b = false;
        try {
            AppHelper.log("Singleton: Start updating autotimerlist", false, false, false);
            final List autoTimers = Enigma2Connection.getInstance().getAutoTimers();

            if (autoTimers != null) {
                final ArrayList elements = new ArrayList(autoTimers);

                AppHelper.log("Singleton: Received autotimerlist #events: " + elements.size(), false, false, false);

                this.database.saveAutoTimers(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), elements);
                if (ignored) {
                    this.runAsync(this.currentBouquet, "AUTOTIMER_DATA_AVAILABLE");
                }
                AppHelper.log("Singleton: Done saving autotimerlist", false, false, false);

                b = true;

            } else {
                if (ignored) {
                    this.runAsync(this.currentBouquet, "AUTOTIMER_DATA_AVAILABLE");
                }
                // A null list still counts as success when the receiver's last result is empty;
                // any exception gives false.
                if (Enigma2Connection.getInstance().getLastResult() == null || Enigma2Connection.getInstance().getLastResult().length() <= 0) {
                    b = true;
                }
            }
        } catch (Exception ignored2) {
        }
        return b;
    }

    public final void checkStream(final ServiceReference ref, final Activity activity) {
        this.startStreamCheck(ref, activity, true, null);
    }

    public final int getMaxServices() {
        try {
            // Old receivers are capped at 10: "50" gives 10. An unparsable value gives 10 on old
            // receivers and 1000 otherwise.
            int maxServices = Integer.parseInt(ProfilePreferences.initInstance(this.getContext(false)).getString3("max_services", "1000"));
            if (this.isOldReceiver()) {
                maxServices = Math.min(maxServices, 10);
            }
            return maxServices;
        } catch (Exception e) {
            return this.isOldReceiver() ? 10 : 1000;
        }
    }

    public final boolean isHbbtvChannel(final String name) {
        // The channel names are loaded once and kept until the field is reset, so later table
        // changes are not seen. Both the stored names and the queried name are normalized the same
        // way.
        if (this.activeNotificationIds == null) {
            final EpgDatabase database = this.database;
            final HashSet channelNames = new HashSet();
            final Cursor cursor = database.db.query("hbbtv_channels", null, null, null, "name", null, null);
            try {
                // On an empty table, moveToFirst leaves the cursor after the last row and the loop
                // is skipped.
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex("name");
                while (!cursor.isAfterLast()) {
                    channelNames.add(normalizeChannelName(cursor.getString(columnIndex), false, true));
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            this.activeNotificationIds = channelNames;
        }
        final boolean contains = this.activeNotificationIds.contains(normalizeChannelName(name, false, true));
        if (!contains) {
            normalizeChannelName(name, false, true);
        }
        return contains;
    }

    public final void playService(final int n, final Bouquet bouquet) {
        this.saveBouquets(n, true, bouquet);
    }

    public final void startStreamCheck(final ServiceReference taskRef, final Activity activity, final boolean b, final BaseService parentService) {
        AppHelper.log("Start stream check task", false, false, false);

        // Only one stream check runs at a time; an earlier one is cancelled first.
        if (this.scheduler != null) {
            this.scheduler.cancel(true);
        }

        this.scheduler = new StreamCheckTask(this, activity, this, taskRef, b, parentService);

        // Each check gets its own executor: one core thread, at most two threads, and a fair queue
        // of two tasks.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(2, true));
        this.scheduler.executeOnExecutor(threadPoolExecutor, new String[0]);
    }

    public final String getMovieDir(final boolean withTrailingSlash) {
        // The default is "/hdd/movie". Only one trailing separator is handled: "/hdd/movie//"
        // without a slash gives "/hdd/movie/".
        String movieDir = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_movie_dir", "/hdd/movie").trim();
        if (withTrailingSlash && !movieDir.endsWith("/")) {
            movieDir = movieDir.concat("/");
        } else if (!withTrailingSlash && (movieDir.endsWith("/") || movieDir.endsWith("\\"))) {
            movieDir = movieDir.substring(0, movieDir.length() - 1);
        }
        return movieDir;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
