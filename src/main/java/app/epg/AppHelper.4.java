package app.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import appconfig.Config;
import config.EpgConfig;
import data.EpgDatabase;
import dates.DateFormatter;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.Broadcaster;
import app.model2.ProviderGroup;
import app.model2.TimedLabel;
import app.model2.TimerStatus;
import app.ui.ProfilePreferences;
import timer.Timer2;
import util.AppUtils;

import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import de.zenrotec.dreamepg.tv.player.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static fields are shared by every instance, while the caches below belong to each instance.
 */
public final class AppHelper {

    public static boolean flagK = false;
    public static boolean flagN = false;
    public static boolean liteMode = false;
    public static boolean flagP = false;
    public static boolean backgroundMode = false;
    public static boolean flagS = false;
    public static boolean flagT = false;
    public static boolean flagU = false;
    public static boolean flagV = false;
    public static boolean flagW = false;
    public static boolean flagX = false;
    public static boolean flagY = false;
    public static Float storedFloat = null;
    public static final HashMap sharedMap = new HashMap();
    // Notification id -> timer for which a notification alarm is scheduled
    public static final HashMap notificationTimers = new HashMap();
    public static HashMap defaultServices = null;
    public static final ArrayList ignoredTimerIds = new ArrayList();
    public static int baseId = 1000;
    public static Config appConfig = null;
    public HashSet activeNotificationIds;
    public Bouquet defaultBouquet;
    public CopyOnWriteArrayList<Timer2> timers;
    public boolean enabled;
    public PowerManager.WakeLock wakeLock;
    public Integer brandColor;
    public final CopyOnWriteArrayList services = new CopyOnWriteArrayList();
    public final HashMap resourceCache = new HashMap();
    public final HashMap<Integer, Integer> attrResourceIds = new HashMap<>();
    public final HashMap<Integer, ArrayList<TimedLabel>> overviewCache = new HashMap<>();
    public EpgConfig epgConfig = null;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList serviceLists = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList groupLists = new CopyOnWriteArrayList();
    public WeakReference<Context> contextRef = null;
    public Date overviewStart = null;
    public WeakReference activityRef = null;
    public Boolean cachedFlag;

    public final ArrayList<TimedLabel> getOverviewItems(int offset, boolean forceCache, boolean singlePrimeDay, boolean resetHour) {
        HashMap<Integer, ArrayList<TimedLabel>> hashMap = this.overviewCache;
        ArrayList<TimedLabel> arrayList = hashMap.get(offset);
        // With forceCache the cached list for this offset is reused. Otherwise it is rebuilt. The
        // new list is stored before it is filled, so readers of the cache can see it while it
        // grows.
        if (!forceCache || arrayList == null) {
            arrayList = new ArrayList<>();
            hashMap.remove(offset);
            hashMap.put(offset, arrayList);
            // A prime time of 0 means none is stored, and the default of 20:15 applies. Only the
            // hour and minute of the stored value are used.
            long j = ProfilePreferences.getInstance(getContext(false)).getLong2("prime_time", 0L);
            boolean z = ProfilePreferences.getInstance(getContext(false)).getBoolean2("check_overview_onlyprime", true) || singlePrimeDay;
            int hourOfDay = 20;
            int minute = 15;
            if (j > 0) {
                Calendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTimeInMillis(j);
                hourOfDay = gregorianCalendar.get(11);
                minute = gregorianCalendar.get(12);
            }
            Calendar gregorianCalendar2 = new GregorianCalendar();
            gregorianCalendar2.set(11, hourOfDay);
            gregorianCalendar2.set(12, minute);
            gregorianCalendar2.set(13, 0);
            gregorianCalendar2.set(14, 0);
            int i2 = gregorianCalendar2.get(6);
            if (!singlePrimeDay) {
                String string2 = getString2(R.string.soon);
                Date time = new Date();
                arrayList.add(new TimedLabel(time, string2));
                String string3 = getString2(R.string.prime);
                Date timeInMillis = gregorianCalendar2.getTime();
                arrayList.add(new TimedLabel(timeInMillis, string3));
            }
            String string4 = getString2(R.string.now);
            Date date = new Date();
            arrayList.add(new TimedLabel(date, string4));
            GregorianCalendar gregorianCalendar3 = new GregorianCalendar(getSavedTimeZone());
            gregorianCalendar3.set(12, 0);
            gregorianCalendar3.set(13, 0);
            gregorianCalendar3.set(14, 0);
            if (resetHour) {
                // Field 10 is HOUR, the 12-hour field. In the afternoon this lands on noon rather
                // than midnight, so the first row is 13:00.
                gregorianCalendar3.set(10, 0);
            }
            int i3 = 0;
            // 336 steps of one hour cover 14 days.
            while (i3 < 336) {
                gregorianCalendar3.add(11, 1);
                if (i3 == 0) {
                    // overviewStart is the first full hour after the current hour. At 14:37
                    // without resetHour it is 15:00.
                    this.overviewStart = gregorianCalendar3.getTime();
                }
                // Hourly rows are added on every hour unless only prime time is wanted. In that
                // case they run only from now until before 04:00 of the next day. With prime time
                // at 20:15 and a start at 14:00, the last hourly row is 03:00.
                if ((!z || gregorianCalendar3.get(6) == i2 || (gregorianCalendar3.get(6) == i2 + 1 && gregorianCalendar3.get(11) < 4)) && !singlePrimeDay) {
                    String str = getInstanceFor(getContext(false)).formatDate(gregorianCalendar3.getTime(), true) + " " + EpgDatabase.getClockFormatter().format(gregorianCalendar3.getTime());
                    Date timeInMillis2 = gregorianCalendar3.getTime();
                    arrayList.add(new TimedLabel(timeInMillis2, str));
                }
                // A prime row is added for every later day at the prime hour. When singlePrimeDay
                // is set, today gets one too. The minute is restored to 0 afterwards so the hourly
                // stepping stays on full hours.
                if (gregorianCalendar3.get(11) == hourOfDay && (gregorianCalendar3.get(6) != i2 || singlePrimeDay)) {
                    gregorianCalendar3.set(12, minute);
                    String str2 = getInstanceFor(getContext(false)).formatDate(gregorianCalendar3.getTime(), true) + " " + getString2(R.string.prime);
                    Date timeInMillis3 = gregorianCalendar3.getTime();
                    arrayList.add(new TimedLabel(timeInMillis3, str2));
                    gregorianCalendar3.set(12, 0);
                }
                i3++;
            }
        }
        return arrayList;
    }

    public final void clearResourceCaches() {
        this.resourceCache.clear();
        this.attrResourceIds.clear();
    }

    public final String formatDate(Date date, boolean z) {
        return formatDateTime(date, z, false, false, false, false);
    }

    public final ArrayList<TimedLabel> getDefaultOverview(boolean z) {
        return getOverviewItems(0, z, false, false);
    }

    /**
     * After this the set is null, not empty, so readers must check for null.
     */
    public final void clearActiveNotificationIds() {
        HashSet hashSet = this.activeNotificationIds;
        if (hashSet != null) {
            hashSet.clear();
            this.activeNotificationIds = null;
        }
    }

    public final String formatDateTime(Date date, boolean z, boolean z2, boolean z3, boolean z4, boolean z5) {
        return formatDateFull(date, z, z2, z3, z4, z5, false);
    }

    public final Timer2 findTimer(BaseService baseService) {
        return findMatchingTimer(baseService, false);
    }

    public final String formatDateFull(Date date, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6) {
        // A null date gives an empty string.
        if (date != null) {
            Date date2 = new Date();
            String format = EpgDatabase.getDayKeyFormatter().format(date2);
            String format2 = EpgDatabase.getDayKeyFormatter().format(date);
            Calendar instance = Calendar.getInstance();
            instance.add(6, 1);
            String format3 = EpgDatabase.getDayKeyFormatter().format(instance.getTime());
            // Today and tomorrow take priority over every formatting flag. The comparison uses the
            // day key of the device clock.
            if (format.equals(format2)) {
                if (z6) {
                    return getString2(R.string.today_short);
                }
                return getString2(R.string.today);
            } else if (format3.equals(format2)) {
                if (z6) {
                    return getString2(R.string.tomorrow_short);
                }
                return getString2(R.string.tomorrow);
            } else if (z2) {
                if (EpgDatabase.longDateFormat == null) {
                    EpgDatabase.longDateFormat = DateFormatter.create(EpgDatabase.getPattern(9), EpgDatabase.getLocale());
                }
                return EpgDatabase.longDateFormat.format(date);
            } else if (z) {
                // The hour text is cut to its first two characters, so the hour formatter must
                // produce at least two.
                if (z3) {
                    if (z6) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(EpgDatabase.getHourFormatter().format(date).substring(0, 2));
                        sb.append(" ");
                        if (EpgDatabase.weekdayFormat == null) {
                            EpgDatabase.weekdayFormat = DateFormatter.create(EpgDatabase.getPattern(11), EpgDatabase.getLocale());
                        }
                        sb.append(EpgDatabase.weekdayFormat.format(date));
                        return sb.toString();
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(EpgDatabase.getHourFormatter().format(date).substring(0, 2));
                    sb2.append(" ");
                    if (EpgDatabase.weekdayFormat == null) {
                        EpgDatabase.weekdayFormat = DateFormatter.create(EpgDatabase.getPattern(11), EpgDatabase.getLocale());
                    }
                    sb2.append(EpgDatabase.weekdayFormat.format(date));
                    return sb2.toString();
                }
                if (EpgDatabase.shortDateFormat == null) {
                    EpgDatabase.shortDateFormat = DateFormatter.create(EpgDatabase.getPattern(7), EpgDatabase.getLocale());
                }
                return EpgDatabase.shortDateFormat.format(date);
            } else if (z4) {
                if (EpgDatabase.shortDateFormat == null) {
                    EpgDatabase.shortDateFormat = DateFormatter.create(EpgDatabase.getPattern(7), EpgDatabase.getLocale());
                }
                return EpgDatabase.shortDateFormat.format(date);
            } else if (z5) {
                return EpgDatabase.getTimeFormatter().format(date);
            } else {
                return EpgDatabase.getDefaultFormatter().format(date);
            }
        }
        return "";
    }

    public final Timer2 findMatchingTimer(BaseService baseService, boolean z) {
        Timer2 timer2 = null;
        CopyOnWriteArrayList<Timer2> timerList = getTimerList();
        if (z) {
            // This appends to the cached list that getTimerList returns, not to a copy. Repeated
            // calls with z set add the database timers again.
            timerList.addAll(EpgDatabase.convertTimers(this.database.getTimerItems(0)));
        }
        int i2 = 2;
        ProfilePreferences.getInstance().getInt2(i2, "timer_before");
        int i3 = 7;
        ProfilePreferences.getInstance().getInt2(i3, "timer_after");
        if (timerList != null && baseService != null) {
            Iterator<Timer2> it = timerList.iterator();
            while (it.hasNext()) {
                Timer2 next = it.next();
                // Timers in state 1 are never matched.
                if (next.state != 1) {
                    String str = next.getServiceRef();
                    // References are compared only up to and including the first ':' of "::". For
                    // example, "1:0:19::name" becomes "1:0:19:".
                    if (str.contains("::")) {
                        str = str.substring(0, str.indexOf("::") + 1);
                    }
                    String reference = baseService.getReference();
                    if (reference.contains("::")) {
                        reference = reference.substring(0, reference.indexOf("::") + 1);
                    }
                    if (str.equals(reference) && baseService.begin != null && baseService.end != null && next.beginTime != null && next.endTime != null) {
                        long j = baseService.beginMillis;
                        if (j == 0) {
                            j = android.support.v4.media.e_2.c();
                        }
                        long j2 = baseService.endMillis;
                        if (j2 == 0) {
                            j2 = android.support.v4.media.e_2.c();
                        }
                        // A timer matches only if it covers the whole program. When a second match
                        // is found it is returned at once. Otherwise the single match or null is
                        // returned.
                        if (next.startTimestamp <= j && next.endTimestamp >= j2) {
                            if (timer2 != null) {
                                return next;
                            }
                            timer2 = next;
                        }
                    }
                }
            }
        }
        return timer2;
    }

    public final Bouquet getDefaultBouquet() {
        if (this.defaultBouquet == null) {
            List<Bouquet> bouquets = getBouquets();
            if (bouquets.size() > 0) {
                this.defaultBouquet = bouquets.get(0);
            }
            // With no bouquets the field stays null and the next call tries again.
            if (this.defaultBouquet == null) {
                log("ERROR: Default bouquet seems to be empty. Size: " + bouquets.size(), false, false, false);
            }
        }
        return this.defaultBouquet;
    }

    public final CopyOnWriteArrayList<Timer2> getTimerList() {
        if (this.timers == null) {
            this.timers = new CopyOnWriteArrayList<>();
            // The timers are loaded from the database only once. Later changes in the database are
            // not seen until this field is reset.
            this.timers.addAll(EpgDatabase.convertTimers(this.database.getAutoTimerItems(0)));
        }
        return this.timers;
    }

    /**
     * The stored context is tried first, then the activity. If both are gone, the result is "".
     */
    public final String getString2(int i2) {
        WeakReference<Context> weakReference = this.contextRef;
        if (weakReference != null && weakReference.get() != null) {
            return this.contextRef.get().getString(i2);
        }
        WeakReference weakReference2 = this.activityRef;
        if (weakReference2 != null && weakReference2.get() != null) {
            return ((Activity) this.activityRef.get()).getString(i2);
        }
        if (AppUtils.enabled) {
            return "";
        }
        return "";
    }

    public final Broadcaster getDefaultService(String str) {
        // The table is read once into a static map shared by all instances, and later lookups
        // never touch the database.
        if (defaultServices == null) {
            defaultServices = new HashMap();
            Cursor query = this.database.db.query("default_services", null, null, null, null, null, null);
            try {
                query.moveToFirst();
                int columnIndexOrThrow = query.getColumnIndexOrThrow("serviceref");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("aspect");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("audio");
                int columnIndexOrThrow4 = query.getColumnIndexOrThrow("subtitle");
                int columnIndexOrThrow5 = query.getColumnIndexOrThrow("player");
                int columnIndexOrThrow6 = query.getColumnIndexOrThrow("hw");
                int columnIndexOrThrow7 = query.getColumnIndexOrThrow("delay");
                while (!query.isAfterLast()) {
                    // A reference that appears twice keeps its last row. An unknown reference
                    // returns null.
                    defaultServices.put(query.getString(columnIndexOrThrow), new Broadcaster(query.getString(columnIndexOrThrow), query.getInt(columnIndexOrThrow2), query.getInt(columnIndexOrThrow3), query.getInt(columnIndexOrThrow4), query.getString(columnIndexOrThrow5), query.getInt(columnIndexOrThrow6), query.getInt(columnIndexOrThrow7)));
                    query.moveToNext();
                }
                return (Broadcaster) defaultServices.get(str);
            } finally {
                query.close();
            }
        } else {
            return (Broadcaster) defaultServices.get(str);
        }
    }

    public final void removeDefaultService(Broadcaster service) {
        this.database.deleteDefaultService(service);
        // Clearing the shared cache forces the next lookup to reload the whole table.
        defaultServices = null;
    }

    public final int getAlertDialogTheme() {
        if (getThemeId(getContext(true)).startsWith("light")) {
            return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        }
        return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
    }

    public final Drawable getDrawableForAttr(int i2) {
        WeakReference weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            final HashMap hashMap = this.attrResourceIds;
            // Resolved attribute ids are cached until clearResourceCaches runs. An attribute the
            // theme does not set is cached as 0.
            if (!hashMap.containsKey(i2)) {
                hashMap.put(i2, ((Activity) this.activityRef.get()).getTheme().obtainStyledAttributes(new int[]{i2}).getResourceId(0, 0));
            }
            return ((Activity) this.activityRef.get()).getResources().getDrawable(((Integer) hashMap.get(i2)).intValue());
        }
        return null;
    }

    public final int getAttrResourceId(int i2) {
        WeakReference weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            final HashMap hashMap = this.attrResourceIds;
            if (!hashMap.containsKey(i2)) {
                hashMap.put(i2, ((Activity) this.activityRef.get()).getTheme().obtainStyledAttributes(new int[]{i2}).getResourceId(0, 0));
            }
            return ((Integer) hashMap.get(i2)).intValue();
        }
        return 0;
    }

    public final String getTrashDir() {
        String string3 = ProfilePreferences.getInstance(getContext(false)).getString3("edittext_trash_dir", "/hdd/movie/.Trash");
        // A trailing slash is added so callers can append file names directly. For example,
        // "/hdd/movie/.Trash" becomes "/hdd/movie/.Trash/".
        if (!string3.endsWith("/")) {
            return string3 + "/";
        }
        return string3;
    }

    public final void setDefaultColor() {
        this.brandColor = Integer.valueOf(R.color.tv_brand_blue_darker);
    }

    public final TimerStatus getStatus(Activity context) {
        ProviderGroup deviceAbout = Enigma2Connection.getInstance().getDeviceAbout();
        if (deviceAbout != null) {
            int size = deviceAbout.items.size();
            boolean isBoxOn = Enigma2Connection.getInstance().isBoxOn();
            boolean z = false;
            if (!isBoxOn) {
                // This is only computed when the box is off. It is true when the device type
                // matches no known service name.
                z = getInstanceFor(getContext(false)).findServiceByName(deviceAbout.type) == null;
            }
            boolean z2 = false;
            int i2 = -1;
            try {
                if (!liteMode && !backgroundMode) {
                    // The level is in the range 0 to 4. It stays -1 in lite or background mode, or
                    // when reading it fails.
                    i2 = WifiManager.calculateSignalLevel(((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getRssi(), 5);
                }
                // Type 9 is an ethernet connection
                if (((ConnectivityManager) getContext(false).getSystemService("connectivity")).getActiveNetworkInfo().getType() == 9) {
                    z2 = true;
                }
            } catch (Exception unused) {
            }
            boolean z4 = false;
            getInstanceFor(context).getClass();
            if (!liteMode) {
                AppHelper helper = getInstanceFor(getContext(false));
                List timerList = Enigma2Connection.getInstance().getTimerList(false, false);
                helper.getClass();
                return new TimerStatus(size, isBoxOn, filterActiveEntries(timerList), z4, z, i2, z2);
            }
            return new TimerStatus(size, isBoxOn, null, z4, z, i2, z2);
        }
        // Without device information the status reports the box as on, with no timers.
        return new TimerStatus(0, true, null, true, false, -1, false);
    }

    public final void addTimerAlarms(Integer num) {
        HashMap hashMap2 = notificationTimers;
        // In lite or background mode nothing is cancelled or scheduled, and the map stays as it
        // is.
        if (!liteMode && !backgroundMode) {
            int ignoreId;
            if (num != null) {
                ignoreId = num.intValue();
            } else {
                ignoreId = -1;
            }
            log("addAlarmForNextTimerEvents() Ignore: " + ignoreId, false, false, false);
            ArrayList arrayList2 = new ArrayList();
            try {
                NotificationManager notificationManager = (NotificationManager) getContext(false).getSystemService("notification");
                // getActiveNotifications exists only from API 23. Below that, nothing counts as
                // active, so every mapped id except ignoreId is cancelled.
                if (Build.VERSION.SDK_INT >= 23) {
                    int i3 = 0;
                    while (i3 < notificationManager.getActiveNotifications().length) {
                        int id = notificationManager.getActiveNotifications()[i3].getId();
                        // Only notifications this helper scheduled are considered. One is kept
                        // only while its timer still matches a timer in the current list. Every
                        // other mapped id except ignoreId is cancelled below.
                        if (hashMap2.containsKey(id)) {
                            Timer2 timer22 = (Timer2) hashMap2.get(id);
                            Iterator it4 = this.timers.iterator();
                            boolean z3 = false;
                            while (it4.hasNext()) {
                                if (((Timer2) it4.next()).isSameRecording(timer22)) {
                                    z3 = true;
                                }
                            }
                            if (z3) {
                                arrayList2.add(Integer.valueOf(id));
                                log("Active notifications ignored " + notificationManager.getActiveNotifications()[i3].getId(), false, false, false);
                            }
                        }
                        i3++;
                    }
                }
                AlarmManager alarmManager2 = (AlarmManager) getContext(false).getSystemService("alarm");
                ArrayList arrayList3 = new ArrayList();
                for (Integer num2 : (Set<Integer>) hashMap2.keySet()) {
                    if (!arrayList2.contains(num2) && num2.intValue() != ignoreId) {
                        log("Cancelling timer because it is not active " + num2, false, false, false);
                        Intent intent2 = new Intent(getContext(false), NotificationAlarmReceiver.class);
                        Context context = getContext(false);
                        int intValue = num2.intValue();
                        int sdkInt = Build.VERSION.SDK_INT;
                        // On API 31 and later, 201326592 is FLAG_UPDATE_CURRENT plus
                        // FLAG_IMMUTABLE, because a PendingIntent must declare its mutability
                        // there. Older versions get FLAG_UPDATE_CURRENT alone. The request code,
                        // not the extras, is what makes these intents match the ones created when
                        // the alarms were scheduled.
                        PendingIntent broadcast = PendingIntent.getBroadcast(context, intValue, intent2, sdkInt >= 31 ? 201326592 : 134217728);
                        notificationManager.cancel(num2.intValue());
                        alarmManager2.cancel(broadcast);
                        // Each notification id may also own a second alarm under id + 1000, so
                        // both request codes are cancelled. Changing that offset elsewhere would
                        // leave stray alarms behind.
                        alarmManager2.cancel(PendingIntent.getBroadcast(getContext(false), num2.intValue() + 1000, intent2, sdkInt >= 31 ? 201326592 : 134217728));
                        arrayList3.add(num2);
                    }
                }
                // Keys are removed only after the keySet loop ends. Removing them inside the loop
                // would throw ConcurrentModificationException on the HashMap.
                for (Integer num2 : (ArrayList<Integer>) arrayList3) {
                    hashMap2.remove(num2);
                }
            } catch (Exception e4) {
                logException("Exception cancelling timers ", e4);
            }
            if (ProfilePreferences.getInstance(getContext(false)).getBoolean2("check_timer_notification", true)) {
                getTimerList();
                CopyOnWriteArrayList<Timer2> timerList = this.timers;
                if (timerList != null && timerList.size() > 0) {
                    Date serverDate = getServerDate();
                    Timer2 timer23 = null;
                    for (Timer2 timer24 : this.timers) {
                        boolean z4 = false;
                        Iterator it8 = ignoredTimerIds.iterator();
                        while (it8.hasNext()) {
                            Integer num3 = (Integer) it8.next();
                            if (timer24 != null && num3 != null && timer24.getId() == num3.intValue()) {
                                z4 = true;
                                break;
                            }
                        }
                        if (z4) {
                            continue;
                        }
                        boolean alreadyScheduled = false;
                        Iterator it9 = hashMap2.keySet().iterator();
                        while (it9.hasNext()) {
                            Timer2 timer25 = (Timer2) hashMap2.get((Integer) it9.next());
                            if (timer25 != null && timer25.isSameRecording(timer24)) {
                                alreadyScheduled = true;
                                break;
                            }
                        }
                        if (alreadyScheduled) {
                            continue;
                        }
                        // After the first scheduled timer only overlapping timers are added
                        if (timer23 != null) {
                            if (timer24.endTime == null || !timer24.endTime.after(serverDate)) {
                                // This return ends the whole method, not just this timer. Every
                                // later timer in the list is skipped on this call, so the list
                                // order decides which alarms get scheduled.
                                return;
                            }
                            if (timer24.beginTime == null) {
                                return;
                            }
                            if (timer23.endTime == null || !timer24.beginTime.before(timer23.endTime)) {
                                return;
                            }
                        }
                        if (timer24.endTime != null && timer24.endTime.after(serverDate)) {
                            // The alarm is created only when no active notification already
                            // carries this id and the id is not the ignored one. Either way the
                            // timer still becomes the reference for the overlap check.
                            if (!arrayList2.contains(timer24.getId()) && timer24.getId() != ignoreId) {
                                log("Add timer notification " + timer24.getId(), false, false, false);
                                int id2 = timer24.getId();
                                Date date = timer24.beginTime;
                                Date serverDate2 = getServerDate();
                                // A timer that has already started but not yet ended is notified 5
                                // seconds after the current server time. For example, a server
                                // time of 20:00:00 gives an alarm at 20:00:05.
                                if (date.before(serverDate2)) {
                                    Calendar instance = Calendar.getInstance();
                                    instance.setTime(serverDate2);
                                    instance.add(13, 5);
                                    date = instance.getTime();
                                }
                                Intent intent3 = new Intent(getContext(false), NotificationAlarmReceiver.class);
                                intent3.putExtra("timerid", id2);
                                intent3.putExtra("action", "NOTIFY");
                                androidx.mediarouter.media.c_2.o(new StringBuilder("Adding title "), timer24.title, false, false, false);
                                intent3.putExtra("title", timer24.title);
                                String str2;
                                // When one text contains the other, the longer one is used.
                                // Otherwise both are joined with a space, and a missing value
                                // becomes "". For example, "News" and "News at 8" give "News at
                                // 8".
                                String primaryInfo = timer24.primaryInfo;
                                if (primaryInfo != null && primaryInfo.length() != 0) {
                                    String secondaryInfo = timer24.secondaryInfo;
                                    if (secondaryInfo != null && secondaryInfo.length() != 0) {
                                        if (!timer24.secondaryInfo.equals(timer24.primaryInfo)) {
                                            if (timer24.primaryInfo.contains(timer24.secondaryInfo)) {
                                                str2 = timer24.primaryInfo;
                                            } else if (timer24.secondaryInfo.contains(timer24.primaryInfo)) {
                                                str2 = timer24.secondaryInfo;
                                            } else {
                                                str2 = timer24.primaryInfo + " " + timer24.secondaryInfo;
                                            }
                                        } else {
                                            str2 = timer24.primaryInfo;
                                            if (str2 == null) {
                                                str2 = "";
                                            }
                                        }
                                    } else {
                                        str2 = timer24.primaryInfo;
                                        if (str2 == null) {
                                            str2 = "";
                                        }
                                    }
                                } else {
                                    str2 = timer24.secondaryInfo;
                                    if (str2 == null) {
                                        str2 = "";
                                    }
                                }
                                intent3.putExtra("desc", str2);
                                intent3.putExtra("start", EpgDatabase.getIsoFormatter().formatIso(date.getTime()));
                                if (timer24.endTime != null) {
                                    intent3.putExtra("end", EpgDatabase.getIsoFormatter().formatIso(timer24.endTime.getTime()));
                                }
                                // The timer id is both the request code and the map key.
                                // Scheduling the same id again replaces the extras of the pending
                                // alarm instead of adding a second one.
                                PendingIntent broadcast2 = PendingIntent.getBroadcast(getContext(false), id2, intent3, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
                                hashMap2.put(id2, timer24);
                                AlarmManager alarmManager3 = (AlarmManager) getContext(false).getSystemService("alarm");
                                log(android.support.v4.media.e_2.p("Adding notification alarm ID ", id2, " Timer: ").append(timer24.title).append(" Time: ").append(EpgDatabase.getIsoFormatter().formatIso(date.getTime())).toString(), false, false, false);
                                setAlarm(alarmManager3, date, broadcast2);
                            }
                            // This tracks the latest future timer, not the first one. Each later
                            // timer is compared against the end of the timer just before it.
                            timer23 = timer24;
                        }
                    }
                }
            }
        }
    }

}
