package app.epg;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

import db.EpgDatabase;
import format.DateFormatter;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LabelHolder;
import app.model2.LocationList;
import app.model2.ServiceReference;

import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.task.MovieLinkTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class AppHelper {
    /**
     * Fixed 24-hour pattern, e.g. 14:05:09.
     */
    public static final DateFormatter TIME_FORMAT = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));

    public static boolean dataLoaded = false;
    public static final CopyOnWriteArrayList globalListeners = new CopyOnWriteArrayList<>();
    public static boolean isRefreshing = false;
    public static boolean isReady = false;
    public static AppHelper instance = null;
    public static boolean extendedLogging = false;
    public static boolean isLegacyPlayer = false;
    public static boolean debugEnabled = false;
    public static boolean isLandscape = false;
    public static boolean rModeEnabled = false;
    public static boolean isVModeEnabled = false;
    public static boolean darkDialogs = false;
    public static boolean iptvPlayer = false;
    public static boolean iptvAlternate = false;
    public static String dpiSetting = null;
    public static final HashMap instances = new HashMap<>();
    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor backgroundExecutor;
    public String lastUrl;
    public Bouquet currentBouquet;
    public CopyOnWriteArrayList listeners2;
    public LocationList locations;
    public boolean isRunning;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public boolean updating;
    public List channels;
    public Integer cachedId;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public final HashMap colorCache = new HashMap<>();
    public boolean initialized = false;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList changeListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList bouquets = new CopyOnWriteArrayList<>();
    public WeakReference contextRef = null;
    public WeakReference activityRef = null;
    public boolean busy2;
    public Boolean cachedFlag;
    public final HashMap keyedCache;

    /**
     * Also decides whether getLimitedBouquets locks the bouquet cache.
     */
    public static boolean isAdvancedMode() {
        return iptvPlayer || iptvAlternate;
    }

    /**
     * Any stored value other than the exact string "1.0" counts as scaled, "1.00" included.
     */
    public static boolean isFontScaled(Activity activity) {
        String fontScale = ProfilePreferences.initInstance(activity).getString3("fontScale", "1.0");
        return !"1.0".equals(fontScale);
    }

    public static boolean isYModeOn() {
        return iptvAlternate;
    }

    public static boolean isRModeOn() {
        return rModeEnabled;
    }

    /**
     * char 138 becomes a space, and U+0087 and U+0086 are removed. null is returned unchanged.
     */
    public static String stripSpecialChars(String text) {
        return text != null ? text.replace(Character.toString((char) 138), " ").replace("\u0087", "").replace("\u0086", "") : text;
    }

    public static boolean isVModeOn() {
        return isVModeEnabled;
    }

    public static boolean isWModeOn() {
        return darkDialogs;
    }

    /**
     * Falls back to the stored activity when none is passed, and returns 0 when neither exists.
     * getRealSize or getSize is reached by reflection. Any failure there falls back to the direct
     * getSize call.
     */
    public final int getDisplayHeight(boolean realSize, Activity activity) {
        if (activity == null) {
            Reference ref = this.activityRef;
            if (ref != null) {
                activity = (Activity) ref.get();
            }
        }

        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                activity.isInMultiWindowMode();
            }

            WindowManager windowManager = activity.getWindowManager();

            try {
                Point point = new Point();
                if (realSize) {
                    Display.class.getMethod("getRealSize", Point.class).invoke(windowManager.getDefaultDisplay(), point);
                } else {
                    Display.class.getMethod("getSize", Point.class).invoke(windowManager.getDefaultDisplay(), point);
                }

                return point.y;
            } catch (Exception e) {
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                return point.y;
            }
        }

        return 0;
    }

    public final boolean isLegacyVersion() {
        return "9".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "12".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "16".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "21".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    /**
     * Runs at most one timer update at a time. The initialized flag is the guard: a call made
     * while one is running logs and returns false. Returns true only when the timer list was saved
     * because something changed, or because checkChanges was false. An exception inside is
     * swallowed, and the result is whatever changed held at that moment.
     */
    public final boolean updateTimerList(boolean notify, boolean checkChanges) {
        EpgDatabase database = this.database;
        if (!this.initialized) {
            this.initialized = true;
            boolean changed = false;
            try {
                log("Singleton: Start updating timerlist", false, false, false);
                boolean checkVps = ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false)
                        && !ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("vps_openwebif", false);
                List timerList;
                // With VPS checking on, the list is fetched once without VPS data just to compare.
                // When nothing changed it returns early. Otherwise it fetches again with the VPS
                // flag, so the costlier fetch only happens for real changes.
                if (checkChanges && checkVps) {
                    changed = this.hasTimerChanges(ChannelUpdateTask.getInstance().getTimerList(false, false));
                    if (!changed) {
                        return false;
                    }
                    timerList = ChannelUpdateTask.getInstance().getTimerList(
                            ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false), false);
                } else {
                    timerList = ChannelUpdateTask.getInstance().getTimerList(
                            ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false), false);
                    changed = false;
                }

                if (timerList != null) {
                    if (checkChanges) {
                        changed = this.hasTimerChanges(timerList);
                    } else {
                        changed = true;
                    }

                    log("Singleton: Received timerlist #events: " + timerList.size(), false, false, false);
                    // The database is written only when a change was detected or checking is off.
                    // The cached list is then replaced with a fresh copy read back from the
                    // database.
                    if (!checkChanges || changed) {
                        boolean filterMode = isLegacyPlayer || rModeEnabled;
                        database.saveTimers(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), timerList, false, filterMode);
                        (this.listeners2 = new CopyOnWriteArrayList<>()).addAll(EpgDatabase.toTimerList(database.getTimers(0)));
                        log("Singleton: Done saving timerlist " + this.listeners2.size(), false, false, false);
                        if (checkChanges) {
                            TaskManager.getInstanceForActivity(this.getActivity()).addTask(new MovieLinkTask(4, true, false, false));
                        }
                    }

                    // Alarms are re-armed on every successful fetch, even when nothing was saved.
                    this.addTimerAlarms(null);
                    if (notify) {
                        this.runAsync(this.currentBouquet, "TIMER_DATA_AVAILABLE");
                    }
                } else {
                    log("Singleton: Empty timerlist", false, false, false);
                    if (notify) {
                        this.runAsync("Singleton: Empty timerlist", "ERROR_OCCURED");
                    }
                }
            } catch (Exception e) {
            } finally {
                // Clearing the flag in finally lets the next update run even after an exception or
                // the early return for "no changes".
                this.initialized = false;
            }
            return changed;
        }

        log("Skipping timer update because already running", false, false, false);
        return false;
    }

    /**
     * Subtracts the system status_bar_height dimension from getActivityColor(). If the activity is
     * gone or the lookup fails, nothing is subtracted. Example: 1080 and 63 px give 1017.
     */
    public final int getStatusBarAdjustedHeight() {
        int height = this.getActivityColor();
        try {
            Reference ref = this.activityRef;
            if (ref != null && ref.get() != null) {
                this.activityRef.get();
            }
        } catch (Exception e) {
        }

        int statusBarHeight = 0;
        int availableHeight = height - 0;
        try {
            Reference ref = this.activityRef;
            if (ref != null && ref.get() != null) {
                int identifier = ((Activity) this.activityRef.get()).getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                if (identifier > 0) {
                    statusBarHeight = ((Activity) this.activityRef.get()).getResources().getDimensionPixelSize(identifier);
                }
            }
        } catch (Exception e) {
        }

        return availableHeight - statusBarHeight;
    }

    public final boolean hasTimer(BaseService service) {
        return this.findMatchingTimer(service, false) != null;
    }

    /**
     * Mirrors timezone_set into the timezone preference, then changes the JVM default zone only
     * when it differs. When timezone_set is unset, its default is the current zone ID, so nothing
     * changes.
     */
    public final void syncTimezone() {
        String timezone = ProfilePreferences.getInstance().getString3("timezone_set", "");
        if (!timezone.equals(ProfilePreferences.getInstance().getString3("timezone", ""))) {
            ProfilePreferences.getInstance().putString("timezone", timezone);
        }

        boolean sameTimezone = TimeZone.getDefault().getID().equals(ProfilePreferences.initInstance(this.getActivity()).getString3("timezone_set", TimeZone.getDefault().getID()));
        if (!sameTimezone) {
            log("Changing timezone as current timezone " + TimeZone.getDefault().getID()
                    + " differs from timezone to set: " + ProfilePreferences.initInstance(this.getActivity()).getString3("timezone_set", ""),
                    false, false, false);

            try {
                // TimeZone.getTimeZone returns GMT for an unknown ID rather than failing.
                TimeZone.setDefault(TimeZone.getTimeZone(ProfilePreferences.initInstance(this.getActivity()).getString3("timezone_set", "")));
            } catch (Exception e) {
                logException("Exception setting timezone", e);
            }
        }

    }

    /**
     * 1700 px is the threshold. A 1920×1080 screen gives true from its width alone.
     */
    public final boolean useHdIcons() {
        return this.getScreenWidth() > 1700 || this.getActivityColor() > 1700 || ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("alwaysHDIcon", false);
    }

    public final Bitmap getPicon(String serviceRef, boolean unused) {
        return this.loadPicon(serviceRef, false, false);
    }

    public final int getScreenWidth() {
        Activity activity = null;
        Reference ref = this.activityRef;
        if (ref != null) {
            activity = (Activity) ref.get();
        }

        return this.getDisplayWidth(false, activity);
    }

    public final boolean isPiconWidthLarge() {
        // Needs HD icons and maxPiconWidth above 200. The default of 100 gives false.
        return this.useHdIcons() && ProfilePreferences.initInstance(this.getContext(false)).getLong2("maxPiconWidth", 100L) > 200L;
    }

    /**
     * With themeDependent, the dark-theme preference (default on) picks the variant. The second
     * argument to getPicon is then true only when isFullVersion() is false. Otherwise the dark
     * variant is used when forceDark is set. Without forceDark, it is used only if R mode is off,
     * the preference is on and isFullVersion() is true.
     */
    public final Bitmap loadPicon(String serviceRef, boolean forceDark, boolean themeDependent) {
        EpgDatabase database = this.database;
        if (themeDependent) {
            if (ProfilePreferences.getInstance().getBoolean2("picon_darktheme", true)) {
                return database.getPicon(serviceRef, !getInstanceFor(this.getContext(false)).isFullVersion());
            }
            return database.getPicon(serviceRef, false);
        }

        if (!forceDark) {
            getInstance();
            if (rModeEnabled || !ProfilePreferences.getInstance().getBoolean2("picon_darktheme", true) || !getInstanceFor(this.getContext(false)).isFullVersion()) {
                return database.getPicon(serviceRef, false);
            }
        }

        return database.getPicon(serviceRef, true);
    }

    /**
     * Same lookup as getDisplayHeight, returning the x size instead of y.
     */
    public final int getDisplayWidth(boolean realSize, Activity activity) {
        if (activity == null) {
            Reference ref = this.activityRef;
            if (ref != null) {
                activity = (Activity) ref.get();
            }
        }

        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                activity.isInMultiWindowMode();
            }

            WindowManager windowManager = activity.getWindowManager();

            try {
                Point point = new Point();
                if (realSize) {
                    Display.class.getMethod("getRealSize", Point.class).invoke(windowManager.getDefaultDisplay(), point);
                } else {
                    Display.class.getMethod("getSize", Point.class).invoke(windowManager.getDefaultDisplay(), point);
                }

                return point.x;
            } catch (Exception e) {
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                return point.x;
            }
        }

        return 0;
    }

    /**
     * Blocks the calling thread for up to 15 s (a 5 s wait, then a 10 s wait), so call it off the
     * UI thread. Network type 1 is ConnectivityManager.TYPE_WIFI. Nothing happens when the device
     * reports no WiFi network info. Any exception is logged, not thrown.
     */
    public final void wakeUpWifi(Context context) {
        try {
            WifiManager wifiManager;
            if (this.activityRef != null && this.activityRef.get() != null) {
                // The application context is used for the WifiManager, taken from the stored
                // activity when one is alive, else from the given context.
                wifiManager = (WifiManager) ((Activity) this.activityRef.get()).getApplicationContext().getSystemService("wifi");
            } else {
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
            if (networkInfo != null && !networkInfo.isConnectedOrConnecting()) {
                log("WiFi not connected or connecting. Trying to reconnect...", false, false, false);
                wifiManager.setWifiEnabled(true);
                wifiManager.reconnect();
                wifiManager.pingSupplicant();
                Thread.sleep(5000L);
            }

            if (networkInfo != null && !networkInfo.isConnectedOrConnecting()) {
                log("WiFi not connected or connecting. Starting scan...", false, false, false);
                wifiManager.setWifiEnabled(true);
                wifiManager.startScan();
                wifiManager.pingSupplicant();
                Thread.sleep(10000L);
                if (!networkInfo.isConnectedOrConnecting()) {
                    log("WiFi not connected or connecting.", false, false, false);
                }
            }
        } catch (Exception e) {
            android.support.v4.media.e_2.w(e, new StringBuilder("Exception wakeUpWifi "), false, false, false);
        }

    }

    public final Bouquet findBouquetByRef(String ref) {
        if (ref != null) {
            Iterator bouquetIterator = this.getBouquets().iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet bouquet = (Bouquet) bouquetIterator.next();
                if (ref.equals(bouquet.reference)) {
                    return bouquet;
                }
            }
        }

        return null;
    }

    public final ArrayList getVpsServices() {
        ArrayList result = new ArrayList();
        String[] services = ProfilePreferences.initInstance(this.getActivity()).getString3("VPS_SERVICES", "").split(",");
        int count = services.length;

        for (int index = 0; index < count; ++index) {
            String service = services[index];
            // "#31#" stands for a comma inside a stored service entry
            result.add(service.replace("#31#", ","));
        }

        return result;
    }

    /**
     * isRunning is set before the events fire. AVAILABLE is sent before CHANGED.
     */
    public final void loadLocations(boolean notify) {
        int profileId = ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther();
        this.locations = this.database.getLocations(profileId, true);
        this.isRunning = true;
        if (notify) {
            this.runAsync(this.locations, "LOCATIONS_DATA_AVAILABLE");
            this.runAsync(this.locations, "LOCATIONS_DATA_CHANGED");
        }

    }

    /**
     * Exceptions during the scan are swallowed and treated as "not found". With fallbackToFirst
     * the result is never null: the first bouquet, or new Bouquet(0) when there are none.
     */
    public final Bouquet findBouquetForService(String serviceRef, boolean fallbackToFirst) {
        try {
            if (serviceRef != null) {
                Iterator bouquetIterator = this.getBouquets().iterator();

                while (bouquetIterator.hasNext()) {
                    Bouquet bouquet = (Bouquet) bouquetIterator.next();
                    Iterator serviceIterator = bouquet.getServices().iterator();

                    while (serviceIterator.hasNext()) {
                        ServiceReference service = (ServiceReference) serviceIterator.next();
                        if (serviceRef.equals(service.getReference())) {
                            return bouquet;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        if (fallbackToFirst) {
            List bouquetList = this.getBouquets();
            return bouquetList.size() > 0 ? (Bouquet) bouquetList.get(0) : new Bouquet(0);
        } else {
            return null;
        }
    }

    /**
     * Iterates over copies, so concurrent changes to the lists cannot break the loop. Names
     * compare case-insensitively, and the first match in bouquet order wins.
     */
    public final ServiceReference findServiceByName(String name) {
        if (name != null) {
            List bouquetList = this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, true);
            Iterator bouquetIterator = (new CopyOnWriteArrayList(bouquetList)).iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet bouquet = (Bouquet) bouquetIterator.next();
                Iterator serviceIterator = (new CopyOnWriteArrayList(bouquet.getServices())).iterator();

                while (serviceIterator.hasNext()) {
                    ServiceReference service = (ServiceReference) serviceIterator.next();
                    if (name.equalsIgnoreCase(service.serviceName2)) {
                        return service;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Assigns a new list rather than clearing the old one, so code holding the old list keeps a
     * complete copy.
     */
    public final void refreshCachedTimers() {
        log("Refresh cached timer list", false, false, false);
        (this.listeners2 = new CopyOnWriteArrayList<>()).addAll(EpgDatabase.toTimerList(this.database.getTimers(0)));
    }

    public final Bouquet findBouquetByTitle(String title) {
        if (title != null) {
            Iterator bouquetIterator = this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, true).iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet bouquet = (Bouquet) bouquetIterator.next();
                if (bouquet != null && title.equals(bouquet.title)) {
                    return bouquet;
                }
            }
        }

        return null;
    }

    /**
     * A null bouquet searches all bouquets. A service matches on its reference or its provider,
     * and null entries are skipped.
     */
    public final ServiceReference findServiceInBouquet(Bouquet bouquet, String ref) {
        if (ref != null) {
            Iterator bouquetIterator = (new CopyOnWriteArrayList(this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, true))).iterator();

            bouquetLoop:
            while (bouquetIterator.hasNext()) {
                Bouquet candidate = (Bouquet) bouquetIterator.next();
                if (bouquet == null || candidate.reference.equals(bouquet.reference)) {
                    Iterator serviceIterator = candidate.getServices().iterator();

                    while (true) {
                        ServiceReference service;
                        do {
                            if (!serviceIterator.hasNext()) {
                                continue bouquetLoop;
                            }

                            service = (ServiceReference) serviceIterator.next();
                        } while (service == null || !ref.equals(service.getReference()) && !ref.equals(service.provider));

                        return service;
                    }
                }
            }
        }

        return null;
    }

    public final void clearCaches() {
        EpgDatabase database = this.database;
        database.serviceCache.clear();
        database.eventCache.clear();
        database.nameCache.clear();
        database.cachedEntry = null;
    }

    /**
     * Any exception, including a null service, gives null.
     */
    public final Bouquet findBouquetOf(ServiceReference service) {
        try {
            Iterator bouquetIterator = this.getBouquets().iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet bouquet = (Bouquet) bouquetIterator.next();
                Iterator serviceIterator = bouquet.getServices().iterator();

                while (serviceIterator.hasNext()) {
                    ServiceReference candidate = (ServiceReference) serviceIterator.next();
                    if (service.getReference().equals(candidate.getReference())) {
                        return bouquet;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    public final ServiceReference findServiceByRef(String ref) {
        return this.findServiceInBouquet(null, ref);
    }

    /**
     * The BOUQUET_DATA_AVAILABLE event is always sent, even when the reload is skipped because a
     * fetch is running.
     */
    public final void loadBouquets(boolean errorOnEmpty) {
        if (!this.updating) {
            this.changeListeners.clear();
            this.database.cachedBouquets = null;
            this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, errorOnEmpty);
        }

        getInstanceFor(this.getContext(false)).runAsync(null, "BOUQUET_DATA_AVAILABLE");
    }

    /**
     * updating stays true for the whole fetch, and loadBouquets and clearBouquetCache skip
     * clearing while it is set. The result is a fresh ArrayList, so later clears of the cache do
     * not affect a list a caller is iterating.
     */
    public final List getLimitedBouquets(int profileId, boolean refresh, boolean errorOnEmpty) {
        this.updating = true;
        getInstanceFor(this.getContext(false)).getClass();
        // In the advanced modes the fetch runs without locking the cached list.
        boolean synchronize = !isAdvancedMode();
        try {
            if (synchronize) {
                synchronized (this.changeListeners) {
                    this.fetchLimitedBouquets(profileId, refresh, errorOnEmpty);
                }
            } else {
                this.fetchLimitedBouquets(profileId, refresh, errorOnEmpty);
            }
        } finally {
            this.updating = false;
        }

        return new ArrayList(this.changeListeners);
    }

    /**
     * getBouquets() is called only to refresh the bouquets field read next. The search covers
     * allServices, not only the selectable ones.
     */
    public final String getServiceRefByName(String name) {
        if (name != null) {
            getBouquets();
            CopyOnWriteArrayList bouquetList = this.bouquets;
            if (bouquetList != null) {
                Iterator bouquetIterator = bouquetList.iterator();

                bouquetLoop:
                while (bouquetIterator.hasNext()) {
                    Bouquet bouquet = (Bouquet) bouquetIterator.next();
                    bouquet.getServices();
                    Iterator serviceIterator = bouquet.allServices.iterator();

                    while (true) {
                        ServiceReference service;
                        do {
                            if (!serviceIterator.hasNext()) {
                                continue bouquetLoop;
                            }

                            service = (ServiceReference) serviceIterator.next();
                        } while (!name.equalsIgnoreCase(service.serviceName2));

                        return service.getReference();
                    }
                }
            }
        }

        return null;
    }

    public final List getBouquets() {
        return this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, false);
    }

    /**
     * refresh is false here, so an empty store does not trigger a fetch from the receiver.
     * Bouquets match by equals().
     */
    public final ArrayList getServicesOf(Bouquet bouquet) {
        if (bouquet != null) {
            Iterator bouquetIterator = this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), false, true).iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet currentBouquet = (Bouquet) bouquetIterator.next();
                if (bouquet.equals(currentBouquet)) {
                    currentBouquet.getServices();
                    return currentBouquet.selectableServices;
                }
            }
        }

        return null;
    }

    public final void removeListener(PropertyChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Does nothing while the cached list is non-empty, so an empty cache is the only trigger for a
     * reload. The stored bouquets are read first. A refresh from the receiver (saveBouquets) is
     * attempted only when that read gave nothing and refresh is true.
     */
    public final void fetchLimitedBouquets(int profileId, boolean refresh, boolean errorOnEmpty) {
        CopyOnWriteArrayList limitedBouquets = this.changeListeners;
        if (limitedBouquets.size() == 0) {
            log("Limited bq size 0 Refreshing", false, false, false);

            List storedBouquets;
            try {
                storedBouquets = this.database.getBouquets(profileId, false, errorOnEmpty);
            } catch (Exception e) {
                logException("ERROR: BQ Update error 1", e);
                storedBouquets = null;
            }

            try {
                if ((storedBouquets == null || storedBouquets.size() == 0) && refresh) {
                    log("Updating bqs: ", false, false, false);
                    this.saveBouquets(profileId, false, null);
                }
            } catch (Exception e) {
                logException("ERROR: BQ Update error 2", e);
            }

            // The size is checked again after the refresh attempt. The stored copy fills the list
            // only if it is still empty at that point.
            if (limitedBouquets.size() == 0 && storedBouquets != null) {
                log("Using offline limitedBouquets with size " + storedBouquets.size(), false, false, false);
                limitedBouquets.clear();
                limitedBouquets.addAll(storedBouquets);
            }

            // bouquets receives the full list before trimming and exclusions. Lookups that read
            // bouquets therefore still see every bouquet.
            this.bouquets.clear();
            this.bouquets.addAll(limitedBouquets);
            // only the first bouquet is kept in the limited list
            if (this.isOldReceiver() && limitedBouquets.size() > 1) {
                try {
                    // subList(...).clear() trims the cached list in place, keeping element 0.
                    limitedBouquets.subList(1, limitedBouquets.size()).clear();
                } catch (Exception e) {
                }
            }

            if (isLegacyPlayer || rModeEnabled) {
                try {
                    Set excluded = ProfilePreferences.initInstance(this.getContext(false)).getStringSet2("excluded_bouquets", null);
                    if (excluded != null && excluded.size() > 0) {
                        // Walking backwards keeps the indices of unvisited entries stable while
                        // entries are removed. For example, with 5 bouquets, removing index 3 does
                        // not shift 0 to 2.
                        for (int index = limitedBouquets.size() - 1; index >= 0; --index) {
                            if (excluded.contains(((Bouquet) limitedBouquets.get(index)).reference)) {
                                limitedBouquets.remove(index);
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        }

    }

    /**
     * Matches on reference or title. Returns the selectable services of the first hit, or null.
     */
    public final ArrayList getServicesByRef(String ref) {
        if (ref != null) {
            Iterator bouquetIterator = this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), false, true).iterator();

            while (bouquetIterator.hasNext()) {
                Bouquet currentBouquet = (Bouquet) bouquetIterator.next();
                if (ref.equals(currentBouquet.reference) || ref.equals(currentBouquet.title)) {
                    currentBouquet.getServices();
                    return currentBouquet.selectableServices;
                }
            }
        }

        return null;
    }

    /**
     * The fields are nulled after release, so a second call does nothing.
     */
    public final void releaseWakeLocks() {
        try {
            if (this.wakeLock != null) {
                log("Removing wakelock", false, false, false);
                this.wakeLock.release();
                this.wakeLock = null;
            }

            if (this.wifiLock != null) {
                log("Removing wakelock wifi", false, false, false);
                this.wifiLock.release();
                this.wifiLock = null;
            }
        } catch (Exception e) {
            android.support.v4.media.e_2.w(e, new StringBuilder("ERROR removing Wakelock: "), false, false, false);
        }

    }

    public final int getColor2(int id) {
        Activity activity = null;
        if (this.activityRef != null) {
            activity = (Activity) this.activityRef.get();
        }
        return resolveColor(activity, id);
    }

    /**
     * Sorted by tagname. The result is empty when there is no database or no rows, and the cursor
     * is closed either way.
     */
    public final ArrayList getTags() {
        ArrayList result = new ArrayList();
        SQLiteDatabase db = this.database.db;
        Cursor cursor = null;
        if (db != null) {
            cursor = db.query("tags", null, null, null, null, null, "tagname");
        }

        if (cursor != null && cursor.getCount() > 0) {
            int columnIndex = cursor.getColumnIndex("tagname");

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                LabelHolder label = new LabelHolder();
                label.name = cursor.getString(columnIndex);
                result.add(label);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Colors are cached per attribute id on the first successful lookup. The attribute is resolved
     * through the activity theme to a resource id, then to a color. Returns 0 with no activity or
     * on any failure.
     */
    public final int resolveColor(Activity activity, int id) {
        try {
            if (activity != null) {
                if (!this.colorCache.containsKey(id)) {
                    int resId = activity.getTheme().obtainStyledAttributes(new int[]{id}).getResourceId(0, 0);
                    this.colorCache.put(id, activity.getResources().getColor(resId));
                }

                return (Integer) this.colorCache.get(id);
            } else {
                log("getColorResourceID for id " + id + " can not be fulfilled because not Mainactivity", false, false, false);
                return 0;
            }
        } catch (Exception e) {
        }
        log(android.support.v4.media.e_2.e("EXCEPTION getColorResourceID for id ", id,
                " can not be fulfilled because not Mainactivity"), false, false, false);
        return 0;
    }

    /**
     * The context is resolved as the argument first, then the stored activity, then the stored
     * context.
     */
    public final String getThemeId(Context context) {
        Context ctx = context;
        if (ctx == null) {
            if (this.activityRef != null && this.activityRef.get() != null) {
                ctx = (Context) this.activityRef.get();
            }
        }

        if (ctx == null) {
            if (this.contextRef != null && this.contextRef.get() != null) {
                ctx = (Context) this.contextRef.get();
            }
        }

        String themeId = ProfilePreferences.initInstance(ctx).getString3("theme_id", "light");
        if ("auto".equals(ProfilePreferences.initInstance(ctx).getString3("theme_id_type", "auto")) && ctx != null && ctx.getResources() != null && ctx.getResources().getConfiguration() != null) {
            try {
                // uiMode & 48 is the night-mode mask (0x30). 16 means night mode off and 32 means
                // night mode on. Any other value falls through to theme_id.
                int nightMode = ctx.getResources().getConfiguration().uiMode & 48;
                if (nightMode == 16) {
                    return ProfilePreferences.initInstance(ctx).getString3("theme_id_light", "light");
                }

                if (nightMode == 32) {
                    return ProfilePreferences.initInstance(ctx).getString3("theme_id_dark", "dark");
                }
            } catch (Exception e) {
            }
        }

        return themeId;
    }

    /**
     * With preferActivity the live activity wins. Otherwise the stored context is tried before the
     * activity. Returns null when both references are cleared.
     */
    public final Context getContext(boolean preferActivity) {
        if (preferActivity) {
            Reference activity = this.activityRef;
            if (activity != null && activity.get() != null) {
                return (Context) this.activityRef.get();
            }
        }

        Reference ref = this.contextRef;
        if (ref != null && ref.get() != null) {
            return (Context) this.contextRef.get();
        } else {
            ref = this.activityRef;
            return ref != null && ref.get() != null ? (Context) this.activityRef.get() : null;
        }

    }

    /**
     * Each pool has 1 core thread, up to 100 threads and a 3 s idle timeout. It uses a
     * SynchronousQueue, so tasks are handed straight to a thread rather than queued. Above 90
     * active threads, a new pool is created for later tasks. Tasks already running keep their
     * threads.
     */
    public final ThreadPoolExecutor getThreadPool(int type) {
        // type 0 is the general pool, 1 the UI pool; a missing or overloaded pool is replaced
        if ((type == 0 && this.executor == null) || (this.executor != null && this.executor.getActiveCount() > 90)) {
            this.executor = new ThreadPoolExecutor(1, 100, 3L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            log("ThreadPool: Creating new threadpool", false, false, false);
        } else if ((type == 1 && this.backgroundExecutor == null) || (this.backgroundExecutor != null && this.backgroundExecutor.getActiveCount() > 90)) {
            this.backgroundExecutor = new ThreadPoolExecutor(1, 100, 3L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            log("ThreadPool: Creating new threadpool for UI", false, false, false);
        }

        // Any type other than 0 returns the UI pool, which can be null when it was never created.
        if (type == 0) {
            if (this.executor.getActiveCount() > 10) {
                log("ThreadPool: Number of threads: " + this.executor.getActiveCount(), false, false, false);
            }

            if (this.executor.getQueue().size() > 10) {
                log("ThreadPool: Number of queue entries: " + this.executor.getActiveCount(), false, false, false);
            }

            return this.executor;
        } else {
            if (this.backgroundExecutor != null) {
                if (this.backgroundExecutor.getActiveCount() > 10) {
                    log("ThreadPoolUI: Number of threads: " + this.backgroundExecutor.getActiveCount(), false, false, false);
                }

                if (this.backgroundExecutor.getQueue().size() > 10) {
                    log("ThreadPoolUI: Number of queue entries: " + this.backgroundExecutor.getActiveCount(), false, false, false);
                }
            }

            return this.backgroundExecutor;
        }
    }

    /**
     * Skipped while a fetch is running, so the list being filled is not emptied mid-fetch.
     */
    public final void clearBouquetCache() {
        if (!this.updating) {
            this.changeListeners.clear();
            this.database.cachedBouquets = null;
        }

    }

    public final EpgDatabase getDatabase() {
        return this.database;
    }
}
