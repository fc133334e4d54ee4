package app.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.model2.BaseService;
import app.model2.FolderNode;
import app.model2.LocationList;
import app.model2.Range;
import app.model2.ServiceReference;

import db.EpgDatabase;

import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import app.task.AndroidTvFailedTask;
import app.task.StandbyZapTask;
import app.task.StreamPlayTask;
import app.task.TaskManager;

import data.EventLogger2;
import data.Timer2;

import app.ui.ActionClickListener;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;

public final class Event {

    public static boolean useHtmlEnabled = false;
    public static boolean extendedLogging = false;
    public static boolean debugEnabled = false;
    public static boolean brandingEnabled = false;
    public static String pendingMessage = null;
    public static Float fontScale = null;
    public static final HashMap sharedCache = new HashMap<>();
    public static final ArrayList sharedItems = new ArrayList<>();
    public static int defaultDelay = 1000;
    public List channels;
    public HashMap cache;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public final HashMap valueCache = new HashMap<>();
    public final HashMap lookupCache = new HashMap<>();
    public l3.d_2 engine = null;
    public boolean enabled = false;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList pendingItems = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList activeItems = new CopyOnWriteArrayList<>();
    public WeakReference activityRef = null;
    public final HashMap keyedCache;

    public final Integer getGenreCode(String genre) {
        // Returns null for null or empty input. Otherwise it returns a code that getGenreName
        // turns into a label, for example 34 to genre_news_magazine.
        if (genre == null || genre.length() == 0) return null;
        if (cache == null) {
            cache = new HashMap();
            cache.put("Information", Integer.valueOf(32));
            cache.put("Magazin", Integer.valueOf(34));
            cache.put("Boulevardmagazin", Integer.valueOf(34));
            cache.put("Reportage", Integer.valueOf(32));
            cache.put("Infotainment", Integer.valueOf(32));
            cache.put("Wetter", Integer.valueOf(32));
            cache.put("Kurznachrichten", Integer.valueOf(32));
            cache.put("Boulevard-Magazin", Integer.valueOf(34));
            cache.put("Dokutainment", Integer.valueOf(34));
            cache.put("Doku-Reihe", Integer.valueOf(34));
            cache.put("Reportagereihe", Integer.valueOf(34));
            cache.put("Service", Integer.valueOf(34));
            cache.put("Scripted", Integer.valueOf(128));
            cache.put("Reality", Integer.valueOf(128));
            cache.put("Scripted Reality", Integer.valueOf(128));
            cache.put("Reality-TV", Integer.valueOf(128));
            cache.put("Reality-Doku", Integer.valueOf(128));
            cache.put("Krankenhaus-Serie", Integer.valueOf(128));
            cache.put("Reality-Dokusoap", Integer.valueOf(128));
            cache.put("Doku-Soap", Integer.valueOf(128));
            cache.put("Doku-Serie", Integer.valueOf(128));
            cache.put("Doku-Experiment", Integer.valueOf(128));
            cache.put("Dokumentation", Integer.valueOf(128));
            cache.put("Arzt-Serie", Integer.valueOf(128));
            cache.put("Telenovela", Integer.valueOf(128));
            cache.put("Late Night Show", Integer.valueOf(48));
            cache.put("Show", Integer.valueOf(48));
            cache.put("Musikshow", Integer.valueOf(48));
            cache.put("Quiz-Show", Integer.valueOf(48));
            cache.put("Clipshow", Integer.valueOf(48));
            cache.put("Casting-Show", Integer.valueOf(48));
            cache.put("Gala", Integer.valueOf(51));
            cache.put("Talk", Integer.valueOf(51));
            cache.put("Crime-Serie", Integer.valueOf(17));
            cache.put("Fantasy", Integer.valueOf(19));
            cache.put("Fantastisch", Integer.valueOf(19));
            cache.put("Mystery", Integer.valueOf(19));
            cache.put("Science-Fiction", Integer.valueOf(19));
            cache.put("Komödie", Integer.valueOf(20));
            cache.put("Romantic Comedy", Integer.valueOf(22));
            cache.put("Fernsehfilm", Integer.valueOf(16));
            cache.put("Fernsehserie", Integer.valueOf(16));
            cache.put("Spielfilm", Integer.valueOf(16));
            cache.put("Thriller", Integer.valueOf(17));
            cache.put("Thriller-Serie", Integer.valueOf(17));
            cache.put("Comedy", Integer.valueOf(20));
            cache.put("Drama", Integer.valueOf(21));
            cache.put("Dramedy", Integer.valueOf(21));
            cache.put("Action", Integer.valueOf(17));
            cache.put("Action-Serie", Integer.valueOf(17));
            cache.put("Krimi", Integer.valueOf(17));
            cache.put("Krimi-Serie", Integer.valueOf(17));
            cache.put("Abenteuer", Integer.valueOf(18));
            cache.put("Western", Integer.valueOf(18));
            cache.put("Monumentalfilm", Integer.valueOf(23));
            cache.put("Sitcom", Integer.valueOf(131));
            cache.put("Wissensmagazin", Integer.valueOf(144));
            cache.put("Koch-Doku", Integer.valueOf(165));
            cache.put("Kochshow", Integer.valueOf(165));
            cache.put("Sport", Integer.valueOf(64));
            cache.put("Zeichentrick", Integer.valueOf(80));
            cache.put("Animation", Integer.valueOf(80));
            cache.put("Familie", Integer.valueOf(80));
            cache.put("Märchenfilm", Integer.valueOf(80));
            cache.put("Kinderfilm", Integer.valueOf(80));
            cache.put("Familienfilm", Integer.valueOf(80));
        }
        // An unknown label falls back to the text after its first hyphen, for example
        // "Familien-Komödie" to "Komödie" to 20. The space rule applies only when there is no
        // hyphen, and only one fallback step is tried. If nothing matches, the result is null.
        if (!cache.containsKey(genre) && genre.contains("-")) {
            return (Integer)
                    cache.get(genre.substring(genre.indexOf("-")+1));
        } else if (!cache.containsKey(genre) && genre.contains(" ")) {
            return (Integer)
                    cache.get(genre.substring(genre.indexOf(" ")+1));
        } else {
            return (Integer) cache.get(genre);
        }
    }

    public final void showError(Activity activity, String action, String ex, boolean forceAlert) {
        try {
            // The match is case-insensitive, and an unreachable network always gets a dialog
            // rather than a toast. Any exception, including a null message, is swallowed and
            // nothing is shown.
            if (ex.toLowerCase().contains("ENETUNREACH".toLowerCase()))
                forceAlert = true;

            ex = getErrorMessage(getContext(false), ex);
            if (forceAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
                builder.setTitle(action);
                builder.setMessage(ex);
                builder.setPositiveButton(R.string.close, new ActionClickListener(this, 5));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast.makeText(activity, action + ": " + ex, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex1) {
        }
    }

    public final void cancelTimerAlarm(int id, Date date) {
        Intent alarmIntent = new Intent(getContext(false),
                NotificationAlarmReceiver.class);
        alarmIntent.putExtra("timerid", id);
        alarmIntent.putExtra("action", "CANCEL");
        // A request code of id + 1000 together with FLAG_UPDATE_CURRENT means that repeating the
        // call for the same id updates one pending intent instead of adding another. Android 12
        // (API 31) and later require a mutability flag, hence FLAG_IMMUTABLE. date must not be
        // null.
        PendingIntent alarmIntentPI = PendingIntent.getBroadcast(getContext(false), id + 1000, alarmIntent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
        log(android.support.v4.media.e_2.p("Adding notification cancel alarm ID ", id, ": ")
                .append(EpgDatabase.getDateFormatter().formatTime(date.getTime())).toString(), false, false, false);
        setAlarm(alarmManager, date, alarmIntentPI);
    }

    /**
     * minValue holds the genre code and maxValue holds the string resource id. A null code, or a
     * code below 16 with no exact entry, yields genre_unknown when force is set and null
     * otherwise.
     */
    public final String getGenreName(Context c, Integer genrecode, boolean force) {
        if (genrecode != null) {
            if (channels == null) {
                channels = new ArrayList();
                channels.add(new Range(1, R.string.genre_movie));
                channels.add(new Range(2, R.string.genre_news));
                channels.add(new Range(3, R.string.genre_show));
                channels.add(new Range(4, R.string.genre_sports));
                channels.add(new Range(5, R.string.genre_children));
                channels.add(new Range(6, R.string.genre_music));
                channels.add(new Range(7, R.string.genre_arts));
                channels.add(new Range(8, R.string.genre_social));
                channels.add(new Range(9, R.string.genre_education));
                channels.add(new Range(10, R.string.genre_hobby));
                channels.add(new Range(16, R.string.genre_movie));
                channels.add(new Range(17, R.string.genre_movie_detective));
                channels.add(new Range(18, R.string.genre_movie_adventure));
                channels.add(new Range(19, R.string.genre_movie_scifi));
                channels.add(new Range(20, R.string.genre_movie_comedy));
                channels.add(new Range(21, R.string.genre_movie_soap));
                channels.add(new Range(22, R.string.genre_movie_romance));
                channels.add(new Range(23, R.string.genre_movie_history));
                channels.add(new Range(24, R.string.genre_movie));
                channels.add(new Range(32, R.string.genre_news));
                channels.add(new Range(34, R.string.genre_news_magazine));
                channels.add(new Range(35, R.string.genre_news_docu));
                channels.add(new Range(36, R.string.genre_news_debate));
                channels.add(new Range(48, R.string.genre_show));
                channels.add(new Range(50, R.string.genre_show_variety));
                channels.add(new Range(51, R.string.genre_show_talk));
                channels.add(new Range(64, R.string.genre_sports));
                channels.add(new Range(66, R.string.genre_sports_mag));
                channels.add(new Range(67, R.string.genre_sports_soccer));
                channels.add(new Range(80, R.string.genre_children));
                channels.add(new Range(81, R.string.genre_children_preschool));
                channels.add(new Range(82, R.string.genre_children_entertainment));
                channels.add(new Range(96, R.string.genre_music));
                channels.add(new Range(112, R.string.genre_arts));
                channels.add(new Range(118, R.string.genre_arts_cinema));
                channels.add(new Range(128, R.string.genre_social));
                channels.add(new Range(130, R.string.genre_social));
                channels.add(new Range(131, R.string.genre_sitcom));
                channels.add(new Range(144, R.string.genre_education));
                channels.add(new Range(145, R.string.genre_education_nature));
                channels.add(new Range(147, R.string.genre_education_medicine));
                channels.add(new Range(149, R.string.genre_education_spiritual));
                channels.add(new Range(150, R.string.genre_education));
                channels.add(new Range(160, R.string.genre_hobby));
                channels.add(new Range(161, R.string.genre_hobby_travel));
                channels.add(new Range(165, R.string.genre_hobby_cooking));
                channels.add(new Range(175, R.string.genre_hobby));
            }

            Range r = null;
            Iterator<Range> it = channels.iterator();
            while (it.hasNext()) {
                Range temp = it.next();
                if (temp.minValue == genrecode.intValue()) {
                    r = temp;
                    break;
                }
            }
            // With no exact match, the code falls into its 16-wide band, for example 100 maps to
            // music (96 to 111). The result is appended to the table so the next lookup hits
            // directly.
            if (r == null) {
                if (genrecode.intValue() >= 160) {
                    r = new Range(genrecode.intValue(), R.string.genre_hobby);
                } else if (genrecode.intValue() >= 144) {
                    r = new Range(genrecode.intValue(), R.string.genre_education);
                } else if (genrecode.intValue() >= 128) {
                    r = new Range(genrecode.intValue(), R.string.genre_social);
                } else if (genrecode.intValue() >= 112) {
                    r = new Range(genrecode.intValue(), R.string.genre_arts);
                } else if (genrecode.intValue() >= 96) {
                    r = new Range(genrecode.intValue(), R.string.genre_music);
                } else if (genrecode.intValue() >= 80) {
                    r = new Range(genrecode.intValue(), R.string.genre_children);
                } else if (genrecode.intValue() >= 64) {
                    r = new Range(genrecode.intValue(), R.string.genre_sports);
                } else if (genrecode.intValue() >= 48) {
                    r = new Range(genrecode.intValue(), R.string.genre_show);
                } else if (genrecode.intValue() >= 32) {
                    r = new Range(genrecode.intValue(), R.string.genre_news);
                } else if (genrecode.intValue() >= 16) {
                    r = new Range(genrecode.intValue(), R.string.genre_movie);
                }
                if (r != null) {
                    channels.add(r);
                }
            }
            if (r != null) {
                return c.getString(r.maxValue);
            }
        }
        return force ? c.getString(R.string.genre_unknown) : null;
    }

    public final void showTimelineHelp(Activity act) {
        // Timeline help
        if (!ProfilePreferences.initInstance(act).getBoolean2("help_2", false)) {
            // The flag is saved before the dialog appears, so the hint shows at most once even if
            // showing it fails.
            ProfilePreferences.initInstance(act).putBoolean("help_2", true);

            showAlertDialog(R.string.help_didyouknow,
                    R.string.help_timeline_click,
                    Event.getInstance(getActivity()).getAlertDialogTheme(),
                    act);
        }
    }

    public final void addMovieLocation(String location) {
        if (location != null && location.length() > 0) {
            // Locations always end with a slash and carry no quotes
            String normalized = (!location.endsWith("/") ? location.concat("/") : location).replace("'", "").replace("\"", "");
            LocationList locationList = getMovieLocations(null, false, false);
            // The duplicate check compares exact strings after normalising, and the database is
            // written only when a location is new. Null or empty input is ignored.
            if (!locationList.locations.contains(normalized)) {
                locationList.locations.add(normalized);
                int profileId = ProfilePreferences.initInstance(getContext(false)).getProfileIdIfOther();
                database.saveMovieLocations(locationList, profileId);
            }
        }
    }

    public final void addListener(PropertyChangeListener listener) {
        int z = this.listeners.size();
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    public final String getInstallerName() {
        try {
            Application app = ((Activity) this.activityRef.get()).getApplication();
            Context c = (Context) this.activityRef.get();
            PackageManager p = app.getPackageManager();

            // On API 30 and later, getInstallSourceInfo is tried first, and a failure falls
            // through to the older call. The result may be null when no installer is recorded. A
            // missing activity or any other exception returns "".
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    String installingPkg = p.getInstallSourceInfo(c.getPackageName()).getInstallingPackageName();
                    return installingPkg;
                } catch (Exception e) {
                    String test = e.getMessage();
                }
            }
            String installingPkg = p.getInstallerPackageName(app.getPackageName());
            return installingPkg;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns false for a null or empty list, even if the database still holds timers.
     */
    public final boolean hasTimerChanges(List<?> timeritems) {
        if (timeritems != null && timeritems.size() > 0) {
            // Create list of timers found in DB
            List<Timer2> timerlist = EpgDatabase.readTimers(this.database.queryTimers(0));

            List<String> elementsProcessed = new ArrayList<String>();
            Date current = new Date();
            for (Object currentO : timeritems) {
                Timer2 currentItem = (Timer2) currentO;
                // Only timers that are not completed (state 1) and still end in the future are
                // compared. Each key joins the service ref with the formatted start and end.
                boolean isCompleted = currentItem.state == 1;
                if (!isCompleted && currentItem.end.after(current)) {
                    elementsProcessed.add(currentItem.serviceRef + EpgDatabase.getDateFormatter().formatDate(currentItem.start) + EpgDatabase.getDateFormatter().formatDate(currentItem.end));
                }
            }

            // First check if we have timers that are no longer necessary and thus have been removed
            if (elementsProcessed.size() != timerlist.size()) {
                elementsProcessed.size();
                timerlist.size();
                return true;
            }
            for (Timer2 timer : timerlist) {
                if (!elementsProcessed.contains(timer.serviceRef + EpgDatabase.getTimerDateFormatter().formatDate(timer.start) + EpgDatabase.getTimerDateFormatter().formatDate(timer.end))) {
                    EpgDatabase.getTimerDateFormatter().formatDate(timer.start);
                    EpgDatabase.getTimerDateFormatter().formatDate(timer.end);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final ProgressDialog createProgressDialog(Activity act, int message) {
        return showProgressDialog(message, this.getAlertDialogTheme2(), act);
    }

    public final void addUniqueListener(PropertyChangeListener listener) {
        int z = this.listeners.size();
        if (!this.listeners.contains(listener)) {
            // Runs backwards so that removing by index does not skip the next listener. Any other
            // listener of the same runtime class is dropped first. If this exact listener is
            // already present, nothing changes.
            for (int i = this.listeners.size() - 1; i >= 0; i--) {
                if (this.listeners.get(i).getClass().equals(listener.getClass())) {
                    this.listeners.remove(i);
                }
            }
            this.listeners.add(listener);
        }
    }

    public final void showStyledToast(Context c, int length, int drawable, String text) {
        try {
            Toast t = Toast.makeText(c, text, length);
            // Styling is best effort. On newer platforms Toast.getView() returns null for plain
            // text toasts, and the toast is then shown unstyled.
            try {
                t.getView().getBackground().setTintList(ContextCompat.getColorStateList(c, drawable));
                ((TextView) t.getView().findViewById(android.R.id.message)).setTextColor(getColor2(R.attr.colorTextMain));
                t.getView().findViewById(android.R.id.message).setAlpha(1.0F);
            } catch (Exception e) {
            }
            t.show();
        } catch (Exception e) {
            logException("showToastStyled", e);
        }
    }

    /**
     * Keeps one listener per key, and a new one replaces the one stored before. addListener
     * ignores a listener that is already registered, so the key still maps to it.
     */
    public final void putListener(PropertyChangeListener listener, String key) {
        if (keyedCache.containsKey(key)) {
            removeListener((PropertyChangeListener) keyedCache.get(key));
        }
        addListener(listener);
        keyedCache.put(key, listener);
    }

    public final void runAsync(final Object rtr, String updateType) {
        Objects.toString(rtr);
        (new android.support.v4.media.i_2(this, updateType, rtr, 1)).run();
    }

    @Override
    public final void finalize() throws Throwable {
        this.database.close();
        super.finalize();
    }

    public final void zapOrStream(Activity activity, int hasTuner, ServiceReference ref, boolean oscam, boolean androidtv, boolean sat, String packageAndroidTv, BaseService pp) {
        EventLogger2 el = BaseActivity.currentService;
        String refName = "Unknown";
        if (ref != null) {
            refName = ref.serviceName2;
        }
        if (androidtv) {
            TaskManager.getInstanceForActivity(activity).addTask(new StandbyZapTask(android.support.v4.media.e_2.B("Zap", refName), 2, ref, false, true));
            try {
                // The sleep blocks the calling thread for one second between queueing the zap and
                // queueing the stream.
                Thread.sleep(1000L);
            } catch (Exception ex) {
            }
            TaskManager.getInstanceForActivity(activity).addTask(new StreamPlayTask(android.support.v4.media.e_2.B("Stream ", refName), ref, oscam, sat, pp, activity));
        } else if (hasTuner < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, getAlertDialogTheme());
            builder.setTitle(R.string.zap);
            builder.setMessage(R.string.only_one_tuner);
            builder.setPositiveButton(R.string.yes, new ZapClickListener(this, activity, refName, ref, oscam, sat,0));
            builder.setNegativeButton(R.string.no, new ZapClickListener(this, ref, activity, refName, oscam, sat));
            builder.setNeutralButton(R.string.always, new ZapClickListener(this, activity, refName, ref, oscam, sat,2));
            try {
                builder.create().show();
            } catch (Exception e) {
            }
        } else if (ref != null) {
            if (packageAndroidTv != null) {
                TaskManager.getInstanceForActivity(activity).addTask(new AndroidTvFailedTask(android.support.v4.media.e_2.B("Stream Android TV ", refName), ref, packageAndroidTv));
            } else {
                TaskManager.getInstanceForActivity(activity).addTask(new StreamPlayTask(android.support.v4.media.e_2.B("Stream ", refName), ref, oscam, sat, pp, null));
            }
        }
    }

    public final void initSsl(Context context) {
        try {
            if (engine == null && context != null && !context.getClass().getSimpleName().equals("ReceiverRestrictedContext") && !context.getClass().getSimpleName().equals("ContextImpl")) {
                l3.d_2.j = "private";
                l3.d_2.k = "sslkeys.bks";

                SSLContext ctx = SSLContext.getInstance("TLS");

                engine = new l3.d_2(context);
                // The "ignore_certs" preference is read only here, so changing it later has no
                // effect on an engine that is already built.
                engine.h = ProfilePreferences.initInstance(context).getBoolean2("ignore_certs", false);
                ctx.init(null, new X509TrustManager[]{engine}, new SecureRandom());
                // This replaces the process-wide default for every HttpsURLConnection, not just
                // connections made by this class.
                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                l3.d_2 tmf = engine;
                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                if (defaultVerifier == null) {
                    throw new IllegalArgumentException("The default verifier may not be null");
                }
                // The wrapper gets the previous default verifier, which is why a null default is
                // rejected above.
                HttpsURLConnection.setDefaultHostnameVerifier(new l3.c_2(tmf, defaultVerifier));
            }
        } catch (Exception e) {
            logException("SSL: Error in MemorizingTrustManager", e);
        }
    }

    public final Object[] buildFolderTree(boolean forImport) {
        List<String> imported = new ArrayList<String>();
        if (forImport) {
            imported = getInstance(getContext(false)).database.loadMovieLocations(ProfilePreferences.getInstance().getProfileIdIfOther(), true).locations;
        }
        ArrayList<FolderNode> mMovieDirs = new ArrayList<FolderNode>();
        LocationList locationList = getMovieLocations(null, (forImport ? false : true), false);
        ArrayList<String> dirs = new ArrayList<String>(locationList.locations);
        Collections.sort(dirs);
        String main = getMovieDir(true);
        // Walks backwards so that removing an index does not disturb entries not yet visited. A
        // later entry matching the main directory is replaced by getMovieDir's own string and
        // moved to the front. An entry already at index 0 is left in place.
        for (int index = dirs.size()-1; index >=0; index--) {
            String current = (String) dirs.get(index);
            if ((index > 0) && (LocationList.isSameLocation(current, main))) {
                dirs.remove(index);
                dirs.add(0, main);
            }
        }
        int i = 0;
        for (String loc : dirs) {
            // i is the entry's position in the reordered dirs list. When importing, only locations
            // already stored are checked; otherwise every entry is checked.
            FolderNode current = new FolderNode(loc, i, (!forImport || imported.contains(loc)));
            FolderNode cur = findMatchingNode(mMovieDirs, current);
            if (cur == null) {
                // Climbs one directory per pass, for example "/media/hdd/movie/" to "/media/hdd/"
                // to "/media/" to "/". Each level gets an unchecked placeholder with index -1 that
                // wraps the chain built so far.
                while (loc.endsWith("/") && cur == null) {
                    loc = loc.substring(0, loc.length() - 1);
                    if (loc.contains("/")) {
                        loc = loc.substring(0, loc.lastIndexOf("/") + 1);
                    }
                    // At the top, the whole placeholder chain becomes a new root.
                    if (loc.equals("/") || loc.length() <= 0) {
                        mMovieDirs.add(current);
                        break;
                    }
                    // Do we have a parent node?
                    FolderNode parentNode = new FolderNode(loc, -1, false);
                    parentNode.placeholder = true;
                    cur = findMatchingNode(mMovieDirs, parentNode);
                    // An existing ancestor ends the climb, and the chain is hung beneath it.
                    if (cur != null) {
                        // We found the parent node
                        cur.children.add(parentNode);
                    }
                    parentNode.children.add(current);
                    current = parentNode;
                }
            } else {
                cur.children.add(current);
            }
            i++;
        }

        // Do we have root nodes without selectable entries? Then make them the root
        ArrayList<FolderNode> mMovieDirs2 = new ArrayList<FolderNode>();
        for (FolderNode node : mMovieDirs) {
            boolean root = false;
            FolderNode cur = node;
            FolderNode lastKnown = node;
            // Collapses a root chain of single-child placeholders down to the first real or
            // branching node. For example, /media/ -> /media/hdd/ -> /media/hdd/movie/ yields the
            // root /media/hdd/movie/.
            while (cur.placeholder && cur.children.size() == 1) {
                cur = (FolderNode) cur.children.get(0);
                root = true;
            }
            if (root) {
                // This has to be the new root node
                mMovieDirs2.add(cur);
            } else {
                mMovieDirs2.add(lastKnown);
            }
        }

        // Index 0 holds the root FolderNodes, and index 1 holds the ordered location strings.
        return new Object[] {mMovieDirs2, dirs};
    }

}
