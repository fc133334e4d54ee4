/*
 * Holds app-wide state and helpers in one AppHelper singleton. Static switches, set once in the
 * constructor from the app_version_code string, choose file names, log tags, ports and features
 * for each build, while instance methods work with the EpgDatabase, the receiver through
 * Enigma2Connection and the profile preferences. getInstanceFor hands out the instance and builds
 * a new one when none exists or the current one has no database; it also keeps weak references to
 * the latest activity and a context. Bouquets, timers, locations, picon ids and theme lookups are
 * cached in fields and rebuilt after update methods such as updateTimerList, updateEventList,
 * updateMovies or saveBouquets fetch from the receiver and write the database. Those updates then
 * announce their result through runAsync with event names such as TIMER_DATA_AVAILABLE or
 * ERROR_OCCURED. Logging goes to logcat, an in-memory history and, when enabled, a log4j file.
 */
package app.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import androidx.appcompat.app.AlertDialog;
import app.model2.Broadcaster;
import app.model2.TimedLabel;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.tv.player.R;
import format.DateFormatter;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import app.ui.ProfilePreferences;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.FolderNode;
import app.model2.ServiceReference;
import config.EpgConfig;
import database.EpgDatabase;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import org.apache.log4j.Level;
import settings.GlobalFlags;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;
import app.model2.LabelHolder;
import app.model2.LocationList;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import app.task.MovieLinkTask;
import app.task.TaskManager;
import app.task.TaskRunner;
import android.graphics.drawable.Drawable;
import app.model2.ProviderGroup;
import app.model2.TimerStatus;
import app.util.AppUtils;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import java.util.Calendar;
import java.util.GregorianCalendar;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import app.config.Config;
import app.net.HttpRequest;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import android.content.ContentValues;
import ftp.FtpClient;
import org.apache.commons.net.ftp.FTPFile;
import util.DateUtils;
import androidx.core.app.NotificationCompat;
import app.enigma2.parse.TypedElementHandler;
import app.model2.MovieRecord;
import app.search.SearchRequest;
import app.ui.BaseActivity;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.LinkedHashSet;
import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import app.model2.Range;
import java.security.SecureRandom;
import java.util.Objects;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import app.task.AndroidTvFailedTask;
import app.task.StandbyZapTask;
import app.task.StreamPlayTask;
import data.EventLogger2;
import app.model2.Timer2;
import app.ui.ActionClickListener;

public final class AppHelper {


	public static boolean dataLoaded = false;
	public static boolean isRefreshing = false;
	public static boolean isReady = false;

	/**
	 * The current singleton. The constructor stores itself here before anything else, and
	 * getInstanceFor replaces it whenever it is null or its database is null, which is the case
	 * after construction with a null context.
	 */
	public static AppHelper instance = null;

	/**
	 * Verbose logging switch set through setExtendedLogging. Together with debugLogging it makes
	 * isDebugEnabled true, and log writes nothing unless one of the two is on or the call forces
	 * it.
	 */
	public static boolean extendedLogging = false;
	/**
	 * The switches from here to iptvAlternate, except extendedLogging, are computed once in the
	 * constructor by comparing the app_version_code string with literal codes. Later code only
	 * reads them, for example getBackupFileName, getLogFileName, getPlaybackCode and the tag
	 * chosen in log.
	 */
	public static boolean isLegacyPlayer = false;
	public static boolean debugEnabled = false;
	public static boolean isLandscape = false;
	public static boolean needsStoragePermission = false;
	public static boolean isVersion1Or2 = false;
	public static boolean busy = false;
	public static boolean dvbAlternate = false;
	public static boolean isVModeEnabled = false;
	public static boolean darkDialogs = false;
	public static boolean iptvPlayer = false;
	public static boolean iptvAlternate = false;
	/**
	 * Set from the logToFileNew preference in the constructor. When true, log also appends each
	 * non-trace message to the log4j file at getLogFilePath.
	 */
	public static boolean debugLogging = false;
	public static boolean isBrandingMznet = false;

	/**
	 * Despite its name, this holds the app's files directory path ending in "/". getInstanceFor
	 * fills it the first time it gets a context, and initPaths sets it again; getLogFilePath puts
	 * the log file name after it.
	 */
	public static String currentChannelName = null;
	/**
	 * Holds the fontScale preference text. It is read on the first applyFontScale call and kept
	 * for the rest of the process, so a later preference change is not seen by applyFontScale.
	 */
	public static String currentTitle = null;
	/**
	 * System font scale seen by the first applyFontScale call. It stays null if reading the
	 * configuration failed, and applyFontScale treats null like 1.0 when deciding whether to
	 * return early.
	 */
	public static Float cachedScale = null;
	/**
	 * The dpiScale preference text, read once by applyFontScale. "-1" leaves densityDpi alone; any
	 * other value is parsed as the new density and must be an integer.
	 */
	public static String dpiSetting = null;

	public static final HashMap instances = new HashMap();
	public static final HashMap lookupCache = new HashMap();
	public static HashMap cacheMap = null;
	public static final ArrayList ignoredIds = new ArrayList();
	public static int defaultMaxServices = 1000;
	/**
	 * log4j configuration created by the first file-log write in log. It uses the path from
	 * getLogFilePath, DEBUG level, a size limit of 1048576 bytes (1 MiB) and no logcat output.
	 */
	public static Config dataStore = null;
	/**
	 * Stays null until log has set up file logging. setAlarm checks for null before using it, so
	 * alarm exceptions are silently dropped while file logging has never run.
	 */
	public static Logger logger = null;

	public HashSet idSet;
	/**
	 * General pool handed out by getThreadPool(0). It is created on first demand and replaced by a
	 * fresh pool once more than 90 of its threads are busy.
	 */
	public ThreadPoolExecutor executor;
	public ThreadPoolExecutor secondaryExecutor;
	public String cachedText;
	public Broadcaster broadcaster;
	public CopyOnWriteArrayList entries;
	public TimedLabel timedLabel;
	public boolean active;
	public DreamTimelineTVView timelineView;
	public DreamMagazineView magazineView;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;
	public boolean enabled;
	public List items;
	public HashMap valueMap;
	public Integer cachedNumber;
	/**
	 * PropertyChangeListeners added through addListener, addUniqueListener and putListener. The
	 * copy-on-write list lets listeners be added or removed while another thread iterates over it.
	 */
	public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	/**
	 * Maps a theme attribute id to a resolved colour value. resolveColor fills it from whichever
	 * activity asks first, and clearResourceCaches does not empty it.
	 */
	public final HashMap colorCache = new HashMap();
	public final HashMap attrCache = new HashMap();
	public final HashMap byName = new HashMap();
	/**
	 * Re-entry guard of updateTimerList. It is true while a timer update runs, so a second caller
	 * in that time logs and returns false instead of fetching again.
	 */
	public boolean initialized = false;
	/**
	 * Opened in the constructor only when a context is given. A failure to get the writable
	 * database is logged but leaves this field non-null, so getInstanceFor keeps the instance.
	 */
	public EpgDatabase database = null;
	/**
	 * Despite its name, this is the limited bouquet list. fetchLimitedBouquets fills it,
	 * getLimitedBouquets locks on it and returns a copy, and loadBouquets and clearBouquetCache
	 * empty it so the next read reloads.
	 */
	public final CopyOnWriteArrayList changeListeners = new CopyOnWriteArrayList();
	public Date firstSlot = null;
	/**
	 * True for builds whose versionName ends in "_debug"; in that case the constructor also turns
	 * extended logging on.
	 */
	public boolean busy2 = false;
	/** Surface mode handed to the players of the live-channel sessions (PlayerSettings.surfaceMode). */
	public int defaultSurfaceMode;
	/**
	 * Memo of isDemoMode. Once set, later preference changes do not alter the answer for this
	 * instance.
	 */
	public Boolean cachedFlag = null;
	/**
	 * Maps a key to a listener for putListener, so each key holds at most one registered listener.
	 */
	public final HashMap keyedCache = new HashMap();

	/**
	 * Builds the singleton. It records the context, sets the logging and build switches, reads the
	 * logging preferences, opens the database and installs the SSL trust setup. getInstanceFor
	 * calls it when no usable instance exists.
	 */
	public AppHelper(Context context) {
		// Stored before any other step, so the object is already the singleton even if a later
		// step throws.
		instance = this;
		if (context != null) {
			contextRef = new WeakReference(context);
			// For an activity, activityRef keeps the activity itself while contextRef is switched
			// to its base context.
			if (context instanceof Activity) {
				activityRef = new WeakReference((Activity) context);
				contextRef = new WeakReference(((Activity) activityRef.get()).getBaseContext());
			}
		}
		// Without resources or application info, the build switches below keep their previous
		// values and only the logging flag is applied again.
		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			// A dbg string of "1" turns extended logging on. Otherwise a debug versionName (busy2)
			// can still turn it on a few lines below.
			setExtendedLogging(context, "1".equals(context.getString(R.string.dbg)));
			try {
				final String versionName = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				// If the package lookup throws, busy2 stays false and extended logging keeps the
				// value from the dbg string.
				busy2 = versionName.endsWith("_debug");
				if (!extendedLogging) {
					setExtendedLogging(context, busy2);
				}
			} catch (final Exception ignored) {
			}
		} else {
			setExtendedLogging(context, extendedLogging);
		}

		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			// Every switch compares the same app_version_code string against literal codes. For
			// example, code "32" sets isLandscape, and because isLegacyPlayer and debugEnabled
			// both include isLandscape, they become true as well.
			isVersion1Or2 = "1".equals(getString2(R.string.app_version_code))
					|| "2".equals(getString2(R.string.app_version_code));
			busy = "10".equals(getString2(R.string.app_version_code))
					|| "18".equals(getString2(R.string.app_version_code));
			dvbAlternate = "15".equals(getString2(R.string.app_version_code))
					|| "16".equals(getString2(R.string.app_version_code));
			isVModeEnabled = "11".equals(getString2(R.string.app_version_code));
			darkDialogs = "12".equals(getString2(R.string.app_version_code))
					|| "14".equals(getString2(R.string.app_version_code))
					|| "17".equals(getString2(R.string.app_version_code));
			iptvPlayer = "20".equals(getString2(R.string.app_version_code));
			iptvAlternate = "21".equals(getString2(R.string.app_version_code))
					|| "22".equals(getString2(R.string.app_version_code))
					|| "23".equals(getString2(R.string.app_version_code));
			isLandscape = "32".equals(getString2(R.string.app_version_code));
			// Derived from switches computed just above (isLandscape, busy, isVModeEnabled,
			// iptvPlayer), so this assignment must stay after them.
			isLegacyPlayer = "7".equals(getString2(R.string.app_version_code))
					|| isLandscape || busy || isVModeEnabled || iptvPlayer;
			debugEnabled = "7".equals(getString2(R.string.app_version_code)) || isLandscape;
			// Also depends on isAndroidTvBox, which reads app_version_code through the contextRef
			// set at the top, and on darkDialogs, dvbAlternate and iptvAlternate from above.
			needsStoragePermission = "8".equals(getString2(R.string.app_version_code))
					|| "9".equals(getString2(R.string.app_version_code))
					|| isAndroidTvBox() || darkDialogs || dvbAlternate || iptvAlternate;
		}

		if (!busy2) {
			ProfilePreferences.initInstance((Context) contextRef.get())
					.getBoolean2("debug_ext", false);
		}
		// File logging follows this preference only at construction time. Changing the preference
		// later has no effect on debugLogging until a new instance is built.
		debugLogging = ProfilePreferences.initInstance((Context) contextRef.get())
				.getBoolean2("logToFileNew", false);
		ProfilePreferences.initInstance((Context) contextRef.get())
				.getBoolean2("BRANDING_MZNET", false);

		if (context != null) {
			// Write-ahead logging is switched on right after the writable database is opened. If
			// opening fails, the exception is only logged.
			database = new EpgDatabase(context);
			try {
				database.writableDatabase = database.getWritableDatabase();
				database.setWriteAheadLoggingEnabled(true);
			} catch (final Exception e) {
				logException("Exception getting writable database", e);
			}
			// Sets up the trust manager. If it stays unset here, getInstanceFor calls initSsl
			// again while engine is still null.
			initSsl(context);
		}
	}

	/**
	 * Labels for a delay picker: 241 entries from "-3000 ms" to "3000 ms" in 25 ms steps, so index
	 * 120 is "0 ms". The entries line up index by index with buildDelayValues.
	 */
	public static ArrayList buildDelayLabels() {
		final ArrayList result = new ArrayList();
		for (int i = -3000; i <= 3000; i += 25) {
			result.add(i + " ms");
		}
		return result;
	}

	/**
	 * The same 241 steps as buildDelayLabels, as Integers, so a picker position maps straight to a
	 * millisecond value: index 0 to -3000 and index 240 to 3000.
	 */
	public static ArrayList buildDelayValues() {
		final ArrayList result = new ArrayList();
		for (int i = -3000; i <= 3000; i += 25) {
			result.add(Integer.valueOf(i));
		}
		return result;
	}

	/**
	 * The first matching switch wins. DVB builds come first, then the tvhPlayer builds
	 * (isVModeEnabled, darkDialogs), then IPTV, then the player builds, and dreamEPG.bkp for all
	 * others.
	 */
	public static String getBackupFileName() {
		final String fileName;
		if (busy || dvbAlternate) {
			fileName = "dvbPlayer.bkp";
		} else if (isVModeEnabled || darkDialogs) {
			fileName = "tvhPlayer.bkp";
		} else if (iptvPlayer || iptvAlternate) {
			fileName = "iptvPlayer.bkp";
		} else if (isLegacyPlayer || needsStoragePermission) {
			fileName = "dreamPlayer.bkp";
		} else {
			fileName = "dreamEPG.bkp";
		}
		return fileName;
	}

	/**
	 * Diagonal in inches from pixel counts divided by dpi on each axis. For 1920 by 1080 pixels at
	 * 160 dpi that is 12 by 6.75 inches, about 13.77. Any failure, such as a null activity, is
	 * logged and gives 0.
	 */
	public static double getScreenSizeInch(Activity activity) {
		try {
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
			final float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
			return Math.sqrt(yInches * yInches + xInches * xInches);
		} catch (final Exception e) {
			logException("Error in getScreenSizeInch", e);
			return 0D;
		}
	}

	/**
	 * Separators go only between items, so ["a", "b"] gives "a / b". Because the check looks at
	 * the text built so far, an empty first item adds no separator: ["", "b"] gives "b".
	 */
	public static String joinWithSlash(ArrayList list) {
		final StringBuilder builder = new StringBuilder();
		for (String item : (ArrayList<String>) list) {
			if (builder.length() != 0) {
				builder.append(" / ");
			}
			builder.append(item);
		}
		return builder.toString();
	}

	/**
	 * Same rule as joinWithSlash with a single space as separator; an empty list gives "".
	 */
	public static String joinWithSpace(List list) {
		final StringBuilder builder = new StringBuilder();
		for (String item : (List<String>) list) {
			if (builder.length() != 0) {
				builder.append(" ");
			}
			builder.append(item);
		}
		return builder.toString();
	}

	/**
	 * Reads with the platform default charset until the end of the stream. A read error is logged
	 * and the lines read so far are returned; the reader, and with it the stream, is closed in
	 * every case.
	 */
	public static ArrayList readLines(InputStream inputStream) throws IOException {
		final ArrayList lines = new ArrayList();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			while (true) {
				final String line = reader.readLine();
				if (line == null) {
					break;
				}
				lines.add(line);
			}
		} catch (final Exception e) {
			logException("Exception readStream", e);
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * Builds a picon file key. The name is uppercased, provider tags and punctuation are dropped
	 * or spelled out, spaces are removed last, and the result is lowercased. For "Kanal HD+" the
	 * "+" becomes "plus", giving "KANAL HDplus", then "KANALHDplus", and finally "kanalhdplus".
	 */
	public static String normalizeChannelKey(String name) {
		name = name.toUpperCase();
		name = name.replace("[HD+]", "");
		name = name.replace("(06-20)", "");
		name = name.replace("_", "");
		// Umlauts are replaced after uppercasing, so only the uppercase forms are needed for names
		// written in either case.
		name = name.replace("\u00c4", "AE");
		name = name.replace("\u00d6", "OE");
		name = name.replace("\u00dc", "UE");
		name = name.replace("(S)", "");
		name = name.replace("\u00df", "SS");
		name = name.replace("!", "");
		name = name.replace("/", "");
		name = name.replace("-", "");
		name = name.replace(".", "");
		name = name.replace("\u00c9", "E");
		name = name.replace("\u00e9", "e");
		name = name.replace("\u00e0", "a");
		name = name.replace("\u00c0", "A");
		name = name.replace("\u00c8", "E");
		name = name.replace("\u00e8", "e");
		name = name.replace("+", "plus");
		name = name.replace("*", "star");
		name = name.replace("&", "and");
		name = name.replace("[", "");
		name = name.replace("]", "");
		name = name.replace("(", "");
		name = name.replace(")", "");
		// Order matters here: "FHD DE" and "HD DE" are collapsed before the bare " DE" is removed,
		// and all three need the spaces that are deleted on the following lines.
		name = name.replace("FHD DE", "HD");
		name = name.replace("HD DE", "HD");
		name = name.replace(" DE", "");
		name = name.replace(" ", "");
		return name.toLowerCase();
	}

	/**
	 * Reduces a channel name to an uppercase key without spaces or punctuation, so names from
	 * different sources can be matched, for example by isHbbtvChannel and findPiconName. null
	 * gives "".
	 */
	public static String normalizeChannelName(String name, boolean stripPrefixes, boolean smartreveryHints) {
		if (name == null) {
			return "";
		}

		name = name.toUpperCase();

		if (stripPrefixes) {
			// name is already uppercase, so each literal is uppercased before matching; these
			// regional channel names collapse to their short form.
			name = name.replace("MTV Germany".toUpperCase(), "MTV");
			name = name.replace("ZDFinfokanal".toUpperCase(), "ZDFINFO");
			name = name.replace("WDR Duisburg".toUpperCase(), "WDR");
			name = name.replace("MDR S-Anhalt".toUpperCase(), "MDR");
			name = name.replace("MDR Sachsen-Anhalt".toUpperCase(), "MDR");
			name = name.replace("BR Fernsehen S\u00fcd".toUpperCase(), "BR");
			name = name.replace("BR Fernsehen Nord".toUpperCase(), "BR");
			name = name.replace("SR Fernsehen".toUpperCase(), "SR");
			name = name.replace("NDR Niedersachsen".toUpperCase(), "NDR");
			name = name.replace("NDR Fernsehen NDS".toUpperCase(), "NDR");
			name = name.replace("SWR Baden-W\u00fcrttemberg".toUpperCase(), "SWR");
			name = name.replace("rbb berlin".toUpperCase(), "RBB");
			name = name.replace("HEVC".toUpperCase(), "");

			// Provider prefixes before "|" are dropped when the bar is within the first six
			// characters, up to two of them. For "DE| KANAL HD" the bar is at index 2, leaving "
			// KANAL HD", which is trimmed to "KANAL HD"; the " HD" step below then gives "KANAL".
			if (name.contains("|")) {
				int index = name.indexOf("|");
				if (index <= 5) {
					name = name.substring(index + 1);
					index = name.indexOf("|");
					if (index > 0 && index <= 5) {
						name = name.substring(index + 1).trim();
					} else {
						name = name.trim();
					}
				}
			}
			// A prefix ending in ":" within the first six characters is dropped the same way, so
			// "DE: KANAL" becomes "KANAL".
			if (name.contains(":")) {
				final int index = name.indexOf(":");
				if (index <= 5) {
					name = name.substring(index + 1).trim();
				}
			}
		}

		// A dot three characters from the end cuts off a two-letter tail: "KANAL.DE" becomes
		// "KANAL".
		if (name.contains(".") && name.lastIndexOf(".") == name.length() - 3) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		if (name.endsWith(" HD")) {
			name = name.substring(0, name.lastIndexOf(" HD"));
		}
		if (name.endsWith(" SD")) {
			name = name.substring(0, name.lastIndexOf(" SD"));
		}
		if (name.endsWith(" FHD")) {
			name = name.substring(0, name.lastIndexOf(" FHD"));
		}
		// Any final two-character word is dropped, so "KANAL DE" becomes "KANAL". This step sits
		// between two rounds of quality-suffix removal, so "KANAL HD DE" loses " DE" here and "
		// HD" in the next round.
		if (name.contains(" ") && name.lastIndexOf(" ") == name.length() - 3) {
			name = name.substring(0, name.lastIndexOf(" "));
		}

		if (name.endsWith(" HD")) {
			name = name.substring(0, name.lastIndexOf(" HD"));
		}
		if (name.endsWith(" FHD")) {
			name = name.substring(0, name.lastIndexOf(" FHD"));
		}
		if (name.endsWith(" SD")) {
			name = name.substring(0, name.lastIndexOf(" SD"));
		}
		if (name.endsWith(" 4K")) {
			name = name.substring(0, name.lastIndexOf(" 4K"));
		}
		if (name.endsWith(" A")) {
			name = name.substring(0, name.lastIndexOf(" A"));
		}
		if (name.endsWith(" AT")) {
			name = name.substring(0, name.lastIndexOf(" AT"));
		}
		if (name.endsWith(" AUSTRIA")) {
			name = name.substring(0, name.lastIndexOf(" AUSTRIA"));
		}

		// Names starting with the three-letter prefix checked here lose a final single-character
		// word; a name ending in " W" loses those two characters.
		if (name.startsWith("ORF") && " ".equals(name.substring(name.length() - 2, name.length() - 1))) {
			name = name.substring(0, name.length() - 2);
		}

		// Regional suffixes and spelled-out numbers are removed or collapsed while spaces are
		// still present. The replacements run in the order written, so an earlier one can change
		// what a later one sees.
		name = name.replace(" K\u00d6LN", "");
		name = name.replace("ORF2ST", "ORF2");
		name = name.replace("SWR FERNSEHEN", "SWR");
		name = name.replace("BR FERNSEHEN", "BR");
		name = name.replace("WDR FERNSEHEN", "WDR");
		name = name.replace("RTL NITRO", "NITRO");
		name = name.replace("RTLNITRO", "NITRO");
		name = name.replace(" S\u00dcD", "");
		name = name.replace(" NORD", "");
		name = name.replace("NDR FS", "NDR");
		name = name.replace(" BONN", "");
		name = name.replace(" SACHSEN", "");
		name = name.replace(" S-ANHALT", "");
		name = name.replace(" TH\u00dcRINGEN", "");
		name = name.replace(" WIEN", "");
		name = name.replace(" NIEDER\u00d6STERREICH", "");
		name = name.replace(" OBER\u00d6STERREICH", "");
		name = name.replace(" OESTERREICH", "");
		name = name.replace(" \u00d6STERREICH", "");
		name = name.replace(" K\u00c4RNTEN", "");
		name = name.replace(" SALZBURG", "");
		name = name.replace(" STEIERMARK", "");
		name = name.replace(" TIROL", "");
		name = name.replace(" VORARLBERG", "");
		name = name.replace(" BURGENLAND", "");
		name = name.replace(" EINS", "1");
		name = name.replace(" ZWEI", "2");
		name = name.replace("RTLZWEI", "RTL2");
		name = name.replace("RTLII", "RTL2");
		name = name.replace("RTL II", "RTL2");
		name = name.replace(" BRANDENBURG", "");
		name = name.replace(" NIEDERSACHSEN", "");
		name = name.replace("DISNEY CHANNEL", "DISNEY");
		name = name.replace(" BERLIN", "");
		name = name.replace(" RP", "");
		name = name.replace(" BW", "");
		name = name.replace(" MV", "");
		name = name.replace(" NDS", "");
		name = name.replace("PROSIEBEN", "PRO7");
		name = name.replace(" DEUTSCHLAND", "");
		name = name.replace("RTL TELEVISION", "RTL");
		name = name.replace("WDR HD", "WDR");
		name = name.replace("SERVUS TV", "SERVUS");
		name = name.replace("SERVUSTV", "SERVUS");
		// Punctuation and spaces are removed last, after every pattern above that contains them
		// has run.
		name = name.replace("/", "");
		name = name.replace("'", "");
		name = name.replace(".", "");
		name = name.replace("-", "");
		name = name.replace("_", "");
		name = name.replace(" ", "");

		// With stripPrefixes, the compacted name also loses "CHANNEL" and a trailing "JR" or "EN".
		if (stripPrefixes) {
			name = name.replace("CHANNEL", "");
			if (name.endsWith("JR")) {
				name = name.substring(0, name.lastIndexOf("JR"));
			}
			if (name.endsWith("EN")) {
				name = name.substring(0, name.lastIndexOf("EN"));
			}
		}

		// Extra aliases applied to the already compacted name. The final toUpperCase means the
		// lowercase "rbb" replacement still ends up uppercase.
		if (smartreveryHints) {
			name = name.replace("BAYERISCHES FS", "BR");
			name = name.replace("BAYERISCHES FERNSEHEN", "BR");
			name = name.replace("HR-FERNSEHEN", "HR");
			name = name.replace("RBBKULTUR", "rbb");
			name = name.replace("RTLII", "RTLZWEI");
			name = name.replace("RTL TELEVISION", "RTL");
			name = name.replace("RTLTELEVISION", "RTL");
			name = name.replace("KABEL EINS", "KABELEINS");
			name = name.replace("KABEL1", "KABELEINS");
			name = name.replace("88.8", "");
		}

		return name.toUpperCase().trim();
	}

	/**
	 * Joins two texts with a space, taking only one when the other is empty or both are equal,
	 * then cuts to limit characters (0 means no limit). "Abend" and "Krimi" with limit 8 give
	 * "Abend Krimi", then "Abend Kr". null, and "N/A" in any case, give ""; the N/A test runs
	 * after cutting.
	 */
	public static String concatLimited(String primary, String secondary, int limit) {
		String result;
		if (primary == null || primary.length() == 0) {
			result = secondary;
		} else if (secondary == null || secondary.length() == 0 || secondary.equals(primary)) {
			result = primary;
		} else {
			result = primary + " " + secondary;
		}

		if (result != null && result.length() > limit && limit != 0) {
			result = result.substring(0, limit);
		}

		if (result == null) {
			return "";
		} else if (result.equalsIgnoreCase("N/A")) {
			return "";
		} else {
			return result;
		}
	}

	/**
	 * Only builds with needsStoragePermission on API 23 or later are checked; elsewhere the answer
	 * is true. When the permission is denied (result -1), a request with code 0 is started and
	 * false is returned; the user's answer arrives later in the activity's permission callback.
	 */
	public static boolean checkStoragePermission(Activity activity) {
		boolean result = true;
		if (needsStoragePermission && Build.VERSION.SDK_INT >= 23 && activity != null) {
			final int permission = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if (permission == -1) {
				result = false;
				activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
			}
		}
		return result;
	}

	/**
	 * Acts only on API 34 and later, and only while exact alarms are not allowed. The first such
	 * call records use_exact_alarms_asked and, if requestIfNeeded is set, shows an explanation
	 * dialog whose buttons are ExactAlarmClickListener cases 0 and 1. Every later call opens the
	 * system exact-alarm settings page for this package with request code 12345.
	 */
	public static void requestExactAlarmPermission(final Activity activity, boolean requestIfNeeded) {
		if (Build.VERSION.SDK_INT >= 34) {
			final AlarmManager alarmManager = (AlarmManager) activity.getSystemService("alarm");
			if (!alarmManager.canScheduleExactAlarms()) {
				if (!ProfilePreferences.initInstance(activity).getBoolean2("use_exact_alarms_asked", false)) {
					// The flag is stored before the dialog, and even when requestIfNeeded is
					// false, so the next call goes straight to the settings page.
					ProfilePreferences.initInstance(activity).putBoolean("use_exact_alarms_asked", true);
					if (requestIfNeeded) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(activity, getInstanceFor(activity).getAlertDialogTheme());
						builder.setTitle(R.string.notifications_exact_title);
						builder.setMessage(R.string.notifications_exact_msg);
						builder.setPositiveButton(R.string.ok, new ExactAlarmClickListener(activity, 0));
						builder.setNegativeButton(R.string.ignore, new ExactAlarmClickListener(activity, 1));
						final Dialog dialog = builder.create();
						try {
							dialog.show();
						} catch (final Exception ignored) {
						}
					}
				} else {
					final Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
							Uri.parse("package:" + activity.getPackageName()));
					activity.startActivityForResult(intent, 12345);
				}
			}
		}
	}

	/**
	 * Same check as checkStoragePermission, but with the caller's request code, so the activity
	 * can tell the answers apart in its callback.
	 */
	public static boolean requestStoragePermission(Activity activity, int requestCode) {
		boolean result = true;
		if (needsStoragePermission && Build.VERSION.SDK_INT >= 23 && activity != null) {
			final int permission = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if (permission == -1) {
				result = false;
				activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
						requestCode);
			}
		}
		return result;
	}

	/** True while the first setup has not been completed. */
	public static boolean isInSetup() {
		return !ProfilePreferences.getInstance().getBoolean2("setup_complete", false);
	}

	/** Ends the setup: opens the screen target (an activity class) and closes the setup screen. */
	public static void finishSetup(final Activity activity, final Object target) {
		if (target instanceof Class) {
			activity.startActivity(new Intent(activity, (Class) target));
		}
		activity.finish();
	}

	/**
	 * On the device model that isLegacyHardware matches, a non-cancelable dialog asks the user to
	 * restart by hand. Otherwise the process ends with System.exit(0) in both branches; only the
	 * logged text differs, depending on whether an activity was found.
	 */
	public static void restartApp(final Activity activity) {
		if (getInstanceFor(activity).isLegacyHardware()) {
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity, getInstanceFor(activity).getAlertDialogTheme());
				builder.setTitle(R.string.chrome_restart_title);
				builder.setMessage(R.string.chrome_restart_msg);
				builder.setPositiveButton(R.string.ok, null);
				final Dialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();
			} catch (final Exception ignored) {
			}
		} else {
			Activity targetActivity = getInstanceFor(null).getActivity();
			if (targetActivity == null) {
				targetActivity = activity;
			}
			if (targetActivity != null) {
				log("Restart cancelled, not right activity", false, false, false);
				System.exit(0);
			} else {
				log("Restart cancelled, no activity", false, false, false);
				System.exit(0);
			}
		}
	}

	/**
	 * Starts cls with the intent flags shown and finishes the caller. Any failure, including a
	 * null activity or class, is logged instead of thrown.
	 */
	public static void restartActivity(Activity activity, Class cls) {
		try {
			log("Restarting app and starting class ".concat(cls.getSimpleName()), false, false, false);
			final Intent intent = new Intent(activity, cls);
			intent.addFlags(268468224);
			activity.startActivity(intent);
			activity.finish();
		} catch (final Exception e) {
			logException("Exception restarting app", e);
		}
	}

	/**
	 * Keeps the timers running at this moment: state other than 1 (treated as completed), start
	 * strictly before now and end strictly after now. A timer from 20:00 to 21:00 is kept at 20:30
	 * but not at exactly 20:00; timers missing either time are skipped.
	 */
	public static ArrayList filterActiveEntries(List list) {
		final Date now = new Date();
		final ArrayList result = new ArrayList();
		if (list != null) {
			for (Timer2 entry : (List<Timer2>) list) {
				final boolean completed = entry.state == 1;
				if (!completed && entry.startTime != null && entry.startTime.before(now)
						&& entry.endTime != null && entry.endTime.after(now)) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Offset in milliseconds between the device zone and the saved zone, computed once and cached
	 * in EpgDatabase.timezoneOffset. With the device at UTC+2 and the saved zone at UTC+1 it is
	 * 7200000 - 3600000 = 3600000. Any failure caches 0, and the value stays until something sets
	 * the cache back to null.
	 */
	public static int getTimezoneOffset() {
		if (EpgDatabase.timezoneOffset == null) {
			try {
				final Date now = new Date();
				final int serverOffset = getSavedTimeZone().getOffset(now.getTime());
				final TimeZone defaultTimeZone = TimeZone.getDefault();
				EpgDatabase.timezoneOffset = defaultTimeZone.getOffset(now.getTime()) - serverOffset;
			} catch (final Exception e) {
				EpgDatabase.timezoneOffset = 0;
			}
		}
		return EpgDatabase.timezoneOffset;
	}

	/**
	 * Picks the alarm call by API level. From 34, an exact idle-allowed alarm is used when
	 * permitted, otherwise an alarm clock entry that uses the same PendingIntent as its show
	 * intent. From 23 to 33 the exact idle-allowed call is used, and older versions use setExact
	 * with type 0.
	 */
	public static void setAlarm(AlarmManager alarmManager, Date startTime, PendingIntent pendingIntent) {
		try {
			if (Build.VERSION.SDK_INT >= 34) {
				if (alarmManager.canScheduleExactAlarms()) {
					log("Alarm: Set exact alarm Android 14", false, false, false);
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime.getTime(), pendingIntent);
				} else {
					log("Alarm: Set fallback alarm Android 14", false, false, false);
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(startTime.getTime(), pendingIntent), pendingIntent);
				}
			} else if (Build.VERSION.SDK_INT >= 23) {
				log("Alarm: Set alarm M", false, false, false);
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime.getTime(), pendingIntent);
			} else {
				alarmManager.setExact(0, startTime.getTime(), pendingIntent);
			}
		} catch (final Exception e) {
			if (logger != null) {
				logger.info("Exception in setAlarm", e);
			}
		}
	}

	/**
	 * Shortens a programme title for matching. It removes everything from an SxxEyy marker on,
	 * everything from the first "(" on, and up to two short prefixes before "|". "Abend S01E02
	 * Teil" becomes "Abend", "Film (2020)" becomes "Film", and null gives "".
	 */
	public static String cleanTitle(String title) {
		try {
			if (title == null) {
				return "";
			}
			final Pattern pattern = Pattern.compile("S[0-9][0-9]E[0-9][0-9]");
			final Matcher matcher = pattern.matcher(title);
			if (matcher.find()) {
				title = matcher.replaceAll("XXXXXX");
				// The cut also drops the one character just before the marker. Any exception in
				// this block is swallowed, and title is returned as it stands at that point.
				title = title.substring(0, title.indexOf("XXXXXX") - 1);
			}
			if (title.contains("(")) {
				title = title.substring(0, title.indexOf("(") - 1);
			}
			// Same prefix rule as normalizeChannelName, so "DE|Abend" becomes "Abend".
			if (title.contains("|")) {
				int index = title.indexOf("|");
				if (index <= 5) {
					title = title.substring(index + 1);
					index = title.indexOf("|");
					if (index > 0 && index <= 5) {
						return title.substring(index + 1).trim();
					}
					return title.trim();
				}
			}
		} catch (final Exception ignored) {
		}
		return title;
	}

	public static void setExtendedLogging(Context context, boolean enabled) {
		extendedLogging = enabled;
		if (enabled) {
			ProfilePreferences.initInstance(context)
					.getBoolean2("extended_logging", false);
		}
	}

	/**
	 * Public Downloads directory with a trailing separator, so a file name can be appended
	 * directly.
	 */
	public static String getDownloadPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath() + File.separator;
	}

    /**
     * Formats the time stamp put before each line of the in-memory log history.
     */
    public static final DateFormatter TIME_FORMAT = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));
    /**
     * Despite its name, this holds the in-memory log history. log appends a time-stamped line
     * while debug logging is on and drops the oldest line once more than 200 are held, so the list
     * never exceeds 201 entries.
     */
    public static final CopyOnWriteArrayList globalListeners = new CopyOnWriteArrayList();
    /**
     * Makes applyFontScale change the configuration even when both the font and dpi preferences
     * are at their defaults.
     */
    public static boolean customFontScale = false;
    /**
     * Set by initialize for the TV app. It changes the log tag and log file name, puts the log
     * file in public Downloads below API 29, and makes the static loadPicon use the tv folder.
     */
    public static boolean isTvMode = false;
    /**
     * Set by updateLanguage only on the path that updates resources in place (below API 24) or has
     * no resources; the API 24 path returns before reaching it.
     */
    public static boolean languageApplied = false;
    /**
     * Payload sent with the TIMER_DATA_AVAILABLE and AUTOTIMER_DATA_AVAILABLE events.
     */
    public Bouquet currentBouquet;
    public CopyOnWriteArrayList listeners2;
    public Integer cachedId;

    /**
     * Plain dialog with one OK button that only closes it. If showing fails, for example because
     * the activity is finishing, nothing is shown and nothing is reported.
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
     * Zone id from the timezone preference. When it is empty, the device zone id is stored, so
     * later changes to the device zone do not move it until the preference is rewritten, as
     * syncTimezone does. An unknown id makes TimeZone.getTimeZone return GMT.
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
     * Port of the player app on the other device, chosen by build switches in this order:
     * darkDialogs or isVModeEnabled give 6769, dvbAlternate or busy give 6768, the IPTV builds
     * (isAdvancedMode) give 6770, and all others give 6767. The getInstanceFor calls make sure the
     * constructor, which sets these switches, has run.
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
     * Returns a non-loopback IPv4 address of this device, in interface enumeration order. With
     * exactly one address it is returned; with several, the first one not excluded below;
     * otherwise the first found. No address, or an error, gives null.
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
     * Only checks and never requests; unlike checkStoragePermission it applies to every build.
     * Below API 23 the permission is granted at install time, so the answer is true.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            return activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != -1;
        }
        return true;
    }

    /**
     * Creates and shows a progress dialog with the please-wait title; a null activity gives null.
     * A failure to show is logged, and the unshown dialog is still returned.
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

    /**
     * Same as getInstanceFor(null), but logs an error naming a method a few frames up the stack
     * when the instance has no context reference yet.
     */
    public static AppHelper getInstance() {
        AppHelper helper = getInstanceFor(null);
        if (helper.contextRef == null) {
            Log.e("dreamEPG", "!!!! getInstance without context !!!! " + Thread.currentThread().getStackTrace()[4].getMethodName());
        }
        return helper;
    }

    /**
     * Sets the decor view's system UI visibility to the flag value shown; failures such as a
     * missing window are ignored.
     */
    public static void hideSystemUi(Activity activity) {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(3846);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the singleton, building a new one when none exists or the current one has no
     * database. Each call with an activity makes that activity the new activityRef, while
     * contextRef is filled only when it is null, so the first context stays. The files path and
     * the SSL setup are completed the first time a usable context arrives.
     */
    public static AppHelper getInstanceFor(Context context) {
        AppHelper current = instance;
        if (current == null || current.database == null) {
            instance = new AppHelper(context);
        }
        if (context instanceof Activity) {
            instance.activityRef = new WeakReference((Activity) context);
        }
        if (instance.contextRef == null) {
            // With a null context this stores a reference to null; getContext then falls back to
            // activityRef.
            instance.contextRef = new WeakReference(context);
        }
        if (context != null && currentChannelName == null) {
            // Filled only once, from the first non-null context; initPaths can set it again later.
            currentChannelName = context.getFilesDir().getAbsolutePath() + "/";
        }
        // Retries the SSL setup on every call until it has succeeded once for this instance.
        if (!(instance.engine != null)) {
            instance.initSsl(context);
        }
        return instance;
    }

    /**
     * From API 26 the service is started as a foreground service. Any exception leads to one retry
     * with plain startService, and a second failure is only logged.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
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
     * First entry of getExternalFilesDirs, the primary external storage, with a trailing
     * separator; null when the array is empty.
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
     * isVersion1Or2 builds get three channels, "default", "timer" and "searchrequests";
     * executeSearchRequests posts to the last one. Other builds get only "default", named after
     * the app. Any failure is logged.
     */
    public static void initNotificationChannels(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (notificationManager != null) {
                if (isVersion1Or2) {
                    NotificationChannel appChannel = new NotificationChannel("default", context.getString(R.string.app_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    appChannel.setDescription(context.getString(R.string.app_notifications_msg));
                    notificationManager.createNotificationChannel(appChannel);
                    NotificationChannel timerChannel = new NotificationChannel("timer", context.getString(R.string.timer_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    timerChannel.setDescription(context.getString(R.string.timer_notifications_msg));
                    notificationManager.createNotificationChannel(timerChannel);
                    NotificationChannel srChannel = new NotificationChannel("searchrequests", context.getString(R.string.sr_notifications_title), NotificationManager.IMPORTANCE_DEFAULT);
                    srChannel.setDescription(context.getString(R.string.sr_notifications_msg));
                    notificationManager.createNotificationChannel(srChannel);
                } else {
                    NotificationChannel channel = new NotificationChannel("default", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(context.getString(R.string.app_name));
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            logException("Error in initNotificationChannels", e);
        }
    }

    /**
     * Appends the exception's text and message, and logs the result as an error only when a
     * throwable is given.
     */
    public static void logException(String str, Throwable th) {
        if (th != null) {
            str = str + " - Exception: " + th + " " + th.getMessage();
        }
        log(str, false, th != null, false);
    }

    /**
     * Reads a remote text file line by line into a list; any failure is logged and null is
     * returned.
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

    /**
     * Plays a URL through Enigma2Connection.startStream without a service reference and returns
     * startStream's result.
     */
    public static boolean startPlayback(String url, Activity activity, boolean forcePlayer, String serviceName, BaseService baseService) {
        return Enigma2Connection.getInstance().startStream(activity, baseService, null, url, serviceName, forcePlayer);
    }

    /**
     * Writes a message when file logging, debug logging or force is on. The tag follows the same
     * build order as getLogFileName, and the error and trace flags pick the logcat level. Trace
     * messages stay out of the history and the file, and the first file write sets up log4j.
     */
    public static void log(String message, boolean force, boolean isError, boolean isTrace) {
        String tag;
        if (debugLogging || isDebugEnabled() || force) {
            // An empty or null message skips logcat and the history, but still reaches the file
            // step below when file logging is on.
            if (message != null && message.length() > 0) {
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
                    // Oldest line removed first, so the history keeps the most recent messages in
                    // arrival order.
                    if (history.size() > 200) {
                        history.remove(0);
                    }
                    history.add(TIME_FORMAT.format(new Date()) + " " + message);
                }
            }
            // Errors while setting up or writing the file are swallowed, so a file failure never
            // reaches the caller.
            if (debugLogging && !isTrace) {
                try {
                    // Set up only once per process; the path is fixed at this moment, so later
                    // changes to isTvMode or the files path do not move the file.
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

    /**
     * External streams, as Enigma2Connection.isExternalStream decides, go to an outside player
     * through a VIEW intent with a video MIME type; all others go through startStream with the
     * service reference. For a service named "Kanal", a URL ending in ":Kanal" loses those six
     * characters.
     */
    public static boolean playStream(ServiceReference serviceReference, Activity activity, boolean forcePlayer, BaseService baseService) {
        Enigma2Connection connection = Enigma2Connection.getInstance();
        String reference = serviceReference.getReference();
        boolean started;
        if (Enigma2Connection.isExternalStream(reference)) {
            String serviceName = serviceReference.serviceName;
            Intent intent = new Intent("android.intent.action.VIEW");
            String url = Enigma2Connection.buildStreamUrl(reference, serviceName);
            // Drop a trailing ":<serviceName>" from the stream URL
            String streamUrl = serviceName != null && url.endsWith(":".concat(serviceName)) ? url.substring(0, url.lastIndexOf(":".concat(serviceName))) : url;
            log("Stream URL: " + streamUrl + "'", false, false, false);
            intent.setDataAndType(Uri.parse(streamUrl), "video/*");
            started = Enigma2Connection.startExternalPlayer(intent, activity, null, streamUrl, null, null, baseService, forcePlayer, reference, serviceName, true);
        } else {
            started = connection.startStream(activity, baseService, reference, null, serviceReference.serviceName, forcePlayer);
        }
        return started;
    }

    public static void logError(String str) {
        log(str, false, true, false);
    }

    /**
     * Font scaling capped at 2.0.
     */
    public static Context applyDefaultFontScale(Context context) {
        return applyFontScale(context, 2.0f);
    }

    /**
     * Returns a context whose configuration carries the saved font scale, capped at maxFontScale,
     * and the saved density if one is set. With defaults and a system scale of 1.0 (or unknown),
     * the given context is returned unchanged. Any error, such as an unparsable preference, also
     * returns it unchanged.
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
            // Only a fully default state returns early. With the preference at "1.0" but a system
            // scale of 1.3, the code goes on and sets the scale to 1.0, overriding the system
            // value.
            if ("1.0".equals(currentTitle) && "-1".equals(dpiSetting) && !customFontScale) {
                Float systemScale = cachedScale;
                if (systemScale == null || systemScale.floatValue() == 1.0f) {
                    return context;
                }
            }
            // The smaller of the saved scale and the cap wins: "1.3" with a cap of 2.0 gives 1.3,
            // and "2.5" gives 2.0.
            float savedScale = Float.parseFloat(currentTitle);
            if (!(savedScale > maxFontScale)) {
                maxFontScale = savedScale;
            }
            log("adjustFontSize " + maxFontScale, false, false, false);
            Configuration configuration = context.getResources().getConfiguration();
            log("Screen: Current DPI Size " + configuration.densityDpi, false, false, false);
            log("Screen: Current Font Scale " + configuration.fontScale, false, false, false);
            configuration.fontScale = maxFontScale;
            // densityDpi changes only when the dpi preference is not "-1". The value must parse as
            // an integer, or the whole method falls back to the original context.
            if (!"-1".equals(dpiSetting)) {
                log("adjustDpiSize " + dpiSetting, false, false, false);
                configuration.densityDpi = Integer.parseInt(dpiSetting);
            }
            return context.createConfigurationContext(configuration);
        } catch (Exception e) {
            logException("Exception in adjustFontSize", e);
            return context;
        }
    }

    /**
     * Same priority as getBackupFileName, except that the last case also uses dreamPlayer.log in
     * TV mode.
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

    /**
     * TV mode below API 29 writes to public Downloads; everything else goes to the files directory
     * held in currentChannelName.
     */
    public static String getLogFilePath() {
        if (!isTvMode || Build.VERSION.SDK_INT >= 29) {
            return currentChannelName + getLogFileName();
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getLogFileName();
    }

    /**
     * Joins every line with the system line separator, including one after the last line; the
     * reader is not closed here.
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
     * Identifiers in order of preference: MAC addresses of wlan0, then those of all interfaces,
     * then ANDROID_ID in uppercase when an activity is given. The list can come back empty.
     */
    public static ArrayList getDeviceIds(Activity activity) {
        ArrayList macAddressList = getMacAddressList(true);
        if (macAddressList.size() == 0) {
            macAddressList = getMacAddressList(false);
        }
        if (macAddressList.size() == 0 && activity != null) {
            // A failure here, such as a null ANDROID_ID, leaves the list empty.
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
     * Maps actions 0 to 4 to literal power state codes sent to the receiver, while action 5
     * reboots through an SSH command and returns that result directly. Success means a non-empty
     * reply list; any other action gives false.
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
     * Formats each interface's hardware address as uppercase hex pairs joined by ":". Bytes 0A, 1B
     * and -1 give "0A:1B:FF", since %02X prints a negative byte as its unsigned value. Interfaces
     * without an address are skipped, and with wlanOnly only wlan0 is read.
     */
    public static ArrayList getMacAddressList(boolean wlanOnly) {
        ArrayList addresses = new ArrayList();
        try {
            // Relaxes the calling thread's StrictMode policy so the interface lookups are allowed;
            // the policy stays relaxed for that thread afterwards.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0") || !wlanOnly) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        StringBuilder builder = new StringBuilder();
                        if (hardwareAddress != null) {
                            for (byte b : hardwareAddress) {
                                builder.append(String.format("%02X:", Byte.valueOf(b)));
                            }
                            if (builder.length() > 0) {
                                // Removes the colon left after the last pair.
                                builder.deleteCharAt(builder.length() - 1);
                            }
                        }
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
     * A message mentioning ENETUNREACH, in any case, becomes the localized no-connection text, or
     * "" without a context. Other messages pass through unchanged, and null becomes "".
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
     * Downloads a picon bitmap from a remote folder chosen by the light flag, or from the tv
     * folder in TV mode when an instance exists. An empty or null name, a network error or an
     * undecodable stream gives null.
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

    /**
     * Current time shifted back by getTimezoneOffset, so an offset of 3600000 gives a time one
     * hour before the device clock. addTimerAlarms uses it as "now" when comparing timer times.
     */
    public static Date getServerDate() {
        return new Date(System.currentTimeMillis() - getTimezoneOffset());
    }

    public static boolean isPlayerMode() {
        return isLegacyPlayer;
    }

    /**
     * Scales by the system display density and truncates: 10 dp at density 1.5 gives 15, and at
     * 1.33 gives 13.
     */
    public static int dpToPixels(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Depth-first search for the node whose path is the direct parent of the target's path. For
     * target "/hdd/movie/a/", a node "/hdd/movie/" matches, because the rest "a/" minus its last
     * character holds no "/". For "/hdd/movie/a/b/" the rest "a/b" does, so the search continues
     * into the children.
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
     * Maps the normalized key plus ".png" to the original file name, the form findPiconName looks
     * up. When two files share a key, the later one stays in the map.
     */
    public static HashMap buildFileNameMap(ArrayList fileNames) {
        HashMap map = new HashMap();
        if (fileNames != null) {
            Iterator it = fileNames.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                // "Kanal HD.png" gives the key "kanalhd.png" and keeps "Kanal HD.png" as its
                // value.
                map.put(normalizeChannelKey(str.toLowerCase().replace(".png", "")) + ".png", str);
            }
        }
        return map;
    }

    public static boolean isDvbAlternate() {
        return dvbAlternate;
    }

    /**
     * Uses the language_id preference, or picks one of the supported device languages (English for
     * any other) and stores it, so later calls do not pick again. The default Locale is replaced
     * for the whole process.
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
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.setLocale(locale);
            if (context != null && context.getResources() != null) {
                // From API 24 a new configuration context is returned to the caller; older
                // versions update the resources in place and return the same context.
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
     * Tries progressively looser keys against a map from buildFileNameMap and returns the first
     * hit. "Kanal 1 HD" gives "kanal1hd.png", then "kanalhd1.png" with the number moved after hd,
     * then "kanalhd.png" without digits, then "kanal.png" without hd, and last the lowercase
     * normalizeChannelName form "kanal1.png". null if none matches.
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
        // Every digit is removed here, so names differing only by number share this key and the
        // first map entry found for it.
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

    /**
     * R mode switch read by isRModeOn. When on, loadPicon asks for the non-dark variant, saved
     * timers use filter mode, and bouquets listed in excluded_bouquets leave the limited list.
     */
    public static boolean rModeEnabled = false;
    /**
     * Second pool, handed out by getThreadPool(1) and built under the same rules as executor.
     */
    public ThreadPoolExecutor backgroundExecutor;
    public String lastUrl;
    /**
     * Cached movie locations. isRunning records which flag they were loaded with, so
     * loadMovieLocations reloads when asked for the other one.
     */
    public LocationList locations;
    public boolean isRunning;
    /**
     * True while getLimitedBouquets runs. loadBouquets, clearBouquetCache and saveBouquets leave
     * the cached lists alone while it is set.
     */
    public boolean updating;
    /**
     * Despite its name, this holds the genre table of getGenreName, built on first use and
     * extended by every range fallback it resolves.
     */
    public List channels;

    /**
     * The IPTV builds. getLimitedBouquets skips its lock for them, and getPlaybackCode gives them
     * 6770.
     */
    public static boolean isAdvancedMode() {
        return iptvPlayer || iptvAlternate;
    }

    /**
     * True when the fontScale preference is anything but "1.0"; the preference is read fresh on
     * each call.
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

    public static String stripSpecialChars(String text) {
        return text != null ? text.replace(Character.toString((char) 138), " ").replace("\u0087", "").replace("\u0086", "") : text;
    }

    public static boolean isVModeOn() {
        return isVModeEnabled;
    }

    public static boolean isWModeOn() {
        return darkDialogs;
    }

    /** Set by preparePiconColors when the dark picon variant is off: its colours stay as they are. */
    public static boolean piconColorFixDisabled = false;

    /** R mode loads the light picon variant, which has no dark background to recolour. */
    public static boolean skipPiconColorFix() {
        return rModeEnabled;
    }

    public final void preparePiconColors() {
        piconColorFixDisabled = !ProfilePreferences.getInstance().getBoolean2("picon_darktheme", true);
    }

    /** The TV box builds have no phone apps for searches: the detail page opens web pages instead. */
    public final boolean useBrowserOnly() {
        return isAndroidTvBox();
    }

    /**
     * Screen height in pixels for the given activity, or for the one in activityRef; realSize
     * includes the system bars. If the reflective call fails, getSize is used, and without an
     * activity the result is 0.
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

    /** The Chromecast, which is restarted by hand (restartApp) and gets larger timeline defaults. */
    public final boolean isLegacyHardware() {
        return "Chromecast".equalsIgnoreCase(Build.MODEL);
    }

    public final boolean isLegacyVersion() {
        return "9".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "12".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "16".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "21".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    /**
     * Fetches timers from the receiver, stores them when needed, rebuilds the cached list and the
     * notification alarms, and returns whether a change was seen. A call made while another is
     * running returns false at once.
     */
    public final boolean updateTimerList(boolean notify, boolean checkChanges) {
        EpgDatabase database = this.database;
        if (!this.initialized) {
            this.initialized = true;
            boolean changed = false;
            try {
                log("Singleton: Start updating timerlist", false, false, false);
                // VPS is checked only when check_timer_vps is on and vps_openwebif is off.
                boolean checkVps = ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false)
                        && !ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("vps_openwebif", false);
                List timerList;
                if (checkChanges && checkVps) {
                    // A list without VPS details is compared with the database first. When nothing
                    // changed the method returns early (the finally block still clears the guard);
                    // otherwise the list is fetched again with the VPS setting.
                    changed = this.hasTimerChanges(Enigma2Connection.getInstance().getTimerList(false, false));
                    if (!changed) {
                        return false;
                    }
                    timerList = Enigma2Connection.getInstance().getTimerList(
                            ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false), false);
                } else {
                    timerList = Enigma2Connection.getInstance().getTimerList(
                            ProfilePreferences.initInstance(this.getActivity()).getBoolean2("check_timer_vps", false), false);
                    changed = false;
                }

                if (timerList != null) {
                    if (checkChanges) {
                        // With checkChanges, the result reports whether the stored timers differ;
                        // without it, any received list counts as a change.
                        changed = this.hasTimerChanges(timerList);
                    } else {
                        changed = true;
                    }

                    log("Singleton: Received timerlist #events: " + timerList.size(), false, false, false);
                    if (!checkChanges || changed) {
                        // Player builds and R mode save with filter mode on.
                        boolean filterMode = isLegacyPlayer || rModeEnabled;
                        database.saveTimers(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), timerList, false, filterMode);
                        (this.timers = new CopyOnWriteArrayList<>()).addAll(EpgDatabase.toTimerList(database.getTimers(0)));
                        log("Singleton: Done saving timerlist " + this.timers.size(), false, false, false);
                        if (checkChanges) {
                            TaskManager.getInstanceForActivity(this.getActivity()).addTask(new MovieLinkTask(4, true, false, false));
                        }
                    }

                    // Alarms are rebuilt from the cached list even when nothing was saved, so
                    // every received list refreshes them.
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
                // Cleared in finally, so neither an exception nor the early return can leave later
                // updates blocked.
                this.initialized = false;
            }
            return changed;
        }

        log("Skipping timer update because already running", false, false, false);
        return false;
    }

    /**
     * Screen height minus the status bar height taken from the platform dimen resource, for
     * example 1920 - 63 = 1857. Without an activity, or when the resource is missing, nothing is
     * subtracted.
     */
    public final int getStatusBarAdjustedHeight() {
        int height = this.getScreenHeight();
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

    /**
     * Uses the cached timer list only; the database is read just when that list was never built.
     */
    public final boolean hasTimer(BaseService service) {
        return this.findMatchingTimer(service, false) != null;
    }

    /**
     * Copies timezone_set into the timezone preference when they differ, then makes that zone the
     * process default if the device default differs. A missing timezone_set compares as equal to
     * the current default, so in that case the zone is not changed.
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
                TimeZone.setDefault(TimeZone.getTimeZone(ProfilePreferences.initInstance(this.getActivity()).getString3("timezone_set", "")));
            } catch (Exception e) {
                logException("Exception setting timezone", e);
            }
        }

    }

    /**
     * Uses HD icons on screens wider or taller than 1700 pixels, or when alwaysHDIcon forces them.
     */
    public final boolean useHdIcons() {
        return this.getScreenWidth() > 1700 || this.getScreenHeight() > 1700 || ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("alwaysHDIcon", false);
    }

    /**
     * The second argument is ignored; this is loadPicon with neither flag set.
     */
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

    /**
     * Large picons need HD icons and a maxPiconWidth above 200 (the default is 100).
     */
    public final boolean isPiconWidthLarge() {
        return this.useHdIcons() && ProfilePreferences.initInstance(this.getContext(false)).getLong2("maxPiconWidth", 100L) > 200L;
    }

    /**
     * Chooses the variant flag passed to getPicon. For themeDependent with picon_darktheme on, the
     * flag is true exactly when the theme id starts with "light" (isFullVersion false), and false
     * with the preference off. Otherwise forceDark gives true. Without it the flag is false in R
     * mode, with picon_darktheme off, or with a light theme, and true in the remaining case.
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
     * Width counterpart of getDisplayHeight, with the same fallbacks and 0 without an activity.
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
     * Tries to bring WiFi back when network type 1, which the log lines call WiFi, is neither
     * connected nor connecting. It enables WiFi, reconnects and waits 5 s, then scans and waits 10
     * s. The calling thread is blocked for up to 15 s, so it must not run on the main thread; all
     * errors are logged.
     */
    public final void wakeUpWifi(Context context) {
        try {
            WifiManager wifiManager;
            if (this.activityRef != null && this.activityRef.get() != null) {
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

    /**
     * Linear search over getBouquets by exact reference; a null ref or no match gives null.
     */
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

    /**
     * Splits the comma-separated VPS_SERVICES preference. An empty preference gives a list holding
     * one empty string, as String.split does.
     */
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
     * Loads the locations of the current profile with the flag true and records that flag in
     * isRunning, then sends both the available and the changed events when notify is set.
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
     * Returns the first bouquet holding a service with this exact reference; errors during the
     * walk are ignored. If nothing is found, fallbackToFirst gives the first bouquet or, when
     * there is none, a new Bouquet(0); otherwise the result is null.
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
     * Case-insensitive name search over copies of the limited bouquets and their services, so
     * changes made by other threads do not disturb the walk; the first match wins.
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
                    if (name.equalsIgnoreCase(service.serviceName)) {
                        return service;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Replaces the cached timer list with the database rows of profile 0.
     */
    public final void refreshCachedTimers() {
        log("Refresh cached timer list", false, false, false);
        (this.timers = new CopyOnWriteArrayList<>()).addAll(EpgDatabase.toTimerList(this.database.getTimers(0)));
    }

    /**
     * Exact, case-sensitive title match among the limited bouquets.
     */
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
     * Searches the limited bouquets for a service whose reference or provider equals ref: all
     * bouquets when bouquet is null, otherwise only those with the same reference. The labeled
     * continue moves to the next bouquet once a service list is exhausted.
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

    /**
     * Picon caches are not touched here; deleteAllRenvalia clears those.
     */
    public final void clearCaches() {
        EpgDatabase database = this.database;
        database.serviceCache.clear();
        database.eventCache.clear();
        database.nameCache.clear();
        database.cachedEntry = null;
    }

    /**
     * Bouquet of the first service with the same reference. A null service, or any other error,
     * gives null.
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
     * Unless an update is running, drops the limited list and the database's bouquet cache and
     * rebuilds them, passing errorOnEmpty to the database read. BOUQUET_DATA_AVAILABLE is sent in
     * either case.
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
     * Fills the limited list if it is empty and returns a copy. For non-IPTV builds the work runs
     * under the list's monitor, so concurrent callers wait instead of filling it twice; updating
     * is cleared in finally even on errors.
     */
    public final List getLimitedBouquets(int profileId, boolean refresh, boolean errorOnEmpty) {
        this.updating = true;
        getInstanceFor(this.getContext(false)).getClass();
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
     * Reference of the first service, in allServices of each full bouquet, whose name matches
     * case-insensitively; null when there is none. getBouquets runs first because it fills the
     * bouquets field when the limited list was empty.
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
                        } while (!name.equalsIgnoreCase(service.serviceName));

                        return service.getReference();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Limited bouquets of the current profile, loading them if needed, but without raising the
     * empty-result error.
     */
    public final ArrayList<Bouquet> getBouquets() {
        return (ArrayList<Bouquet>) this.getLimitedBouquets(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), true, false);
    }

    /**
     * Selectable services of the limited bouquet equal to the given one; null when it is absent.
     * refresh is off, so an empty list does not start a download.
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
     * Works only when the limited list is empty. It reads the stored bouquets and asks the
     * receiver through saveBouquets when nothing is stored and refresh is set. If the list is
     * still empty after that, it is filled from the rows read at the start.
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
                // A read error leaves storedBouquets null, which also leads to the receiver
                // request when refresh is set.
                if ((storedBouquets == null || storedBouquets.size() == 0) && refresh) {
                    log("Updating bqs: ", false, false, false);
                    this.saveBouquets(profileId, false, null);
                }
            } catch (Exception e) {
                logException("ERROR: BQ Update error 2", e);
            }

            if (limitedBouquets.size() == 0 && storedBouquets != null) {
                log("Using offline limitedBouquets with size " + storedBouquets.size(), false, false, false);
                limitedBouquets.clear();
                limitedBouquets.addAll(storedBouquets);
            }

            // The full bouquets field mirrors the list before the trimming and exclusions below.
            this.bouquets.clear();
            this.bouquets.addAll(limitedBouquets);
            // only the first bouquet is kept in the limited list
            if (this.isOldReceiver() && limitedBouquets.size() > 1) {
                try {
                    limitedBouquets.subList(1, limitedBouquets.size()).clear();
                } catch (Exception e) {
                }
            }

            // Player builds and R mode also drop the bouquets listed in excluded_bouquets. The
            // loop runs backward so removals do not shift indexes still to be checked.
            if (isLegacyPlayer || rModeEnabled) {
                try {
                    Set excluded = ProfilePreferences.initInstance(this.getContext(false)).getStringSet2("excluded_bouquets", null);
                    if (excluded != null && excluded.size() > 0) {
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
     * Like getServicesOf, but matching the reference or the title against a string.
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
     * Releases and forgets both locks. A failure, such as releasing a lock that is not held, is
     * logged and skips the remaining step.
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

    /**
     * Colour for a theme attribute, resolved against the current activity.
     */
    public final int getColor2(int id) {
        Activity activity = null;
        if (this.activityRef != null) {
            activity = (Activity) this.activityRef.get();
        }
        return resolveColor(activity, id);
    }

    /**
     * Tag names from the tags table, sorted by name; an empty list when there is no database or no
     * rows.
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
                label.label = cursor.getString(columnIndex);
                result.add(label);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Resolves a theme attribute to a colour through the activity's theme and caches it by
     * attribute id; later calls reuse the cached value whatever activity they pass. Without an
     * activity, or on failure, the result is 0.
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
        log("EXCEPTION getColorResourceID for id " + id + " can not be fulfilled because not Mainactivity", false, false, false);
        return 0;
    }

    /**
     * Theme id from preferences, read through the given context, else the activity, else the
     * stored context. When theme_id_type is "auto", the night bits of uiMode (mask 48) choose
     * theme_id_light for 16 and theme_id_dark for 32; any other value keeps theme_id.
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
     * preferActivity puts the activity first. Otherwise the stored context is tried first and the
     * activity second; null when both references are gone.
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
     * Pools use a SynchronousQueue, so each task needs a free or new thread. Up to 100 tasks run
     * at once, idle threads beyond the first end after 3 s, and under the default handler a 101st
     * concurrent task is rejected. A replaced pool is not shut down here; its running tasks finish
     * on their own threads.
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

        if (type == 0) {
            // Busy pools above 10 threads or 10 queue entries are only logged.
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
     * Same clearing as loadBouquets, without the reload and the event, and skipped while an update
     * runs.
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

    public static boolean flagK = false;
    public static boolean flagN = false;
    /**
     * liteMode and backgroundMode turn off timer notification alarms and the WiFi level lookup in
     * getStatus; liteMode also leaves the running-timer list out of the status.
     */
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
    public static boolean hideMovieList = false;
    // Extra options handed to the player (PlayerSettings.playerOptions); none are set
    public static String playerOptions = null;
    public static Float storedFloat = null;
    public static final HashMap sharedMap = new HashMap();
    // Notification id -> timer for which a notification alarm is scheduled
    public static final HashMap notificationTimers = new HashMap();
    /**
     * Lazy copy of the default_services table keyed by service reference. removeDefaultService and
     * saveServiceSettings set it back to null, so the next getDefaultService reloads it.
     */
    public static HashMap defaultServices = null;
    /**
     * Timer ids for which addTimerAlarms never schedules a notification.
     */
    public static final ArrayList ignoredTimerIds = new ArrayList();
    public static int baseId = 1000;
    public static Config appConfig = null;
    /**
     * Despite its name, this holds the normalized channel names of the hbbtv_channels table,
     * loaded by isHbbtvChannel and dropped by clearActiveNotificationIds.
     */
    public HashSet activeNotificationIds;
    /**
     * First bouquet remembered by getDefaultBouquet; no other method in this class reassigns it.
     */
    public Bouquet defaultBouquet;
    /**
     * Cached timers. getTimerList builds the list lazily, updateTimerList and refreshCachedTimers
     * replace it as a whole, and addTimerAlarms and findMatchingTimer read it.
     */
    public CopyOnWriteArrayList<Timer2> timers;
    /**
     * setDefaultColor stores a colour resource id here, not a colour value.
     */
    public Integer brandColor;
    public final CopyOnWriteArrayList services = new CopyOnWriteArrayList();
    public final HashMap resourceCache = new HashMap();
    /**
     * Maps a theme attribute to a resource id, filled by getDrawableForAttr and getAttrResourceId
     * and emptied by clearResourceCaches.
     */
    public final HashMap<Integer, Integer> attrResourceIds = new HashMap<>();
    /**
     * Jump-list labels per offset, built by getOverviewItems.
     */
    public final HashMap<Integer, ArrayList<TimedLabel>> overviewCache = new HashMap<>();
    public final CopyOnWriteArrayList serviceLists = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList groupLists = new CopyOnWriteArrayList();
    public WeakReference<Context> contextRef = null;
    /**
     * First hourly slot of the most recently built overview.
     */
    public Date overviewStart = null;

    /**
     * Builds the time jump list: "soon" and today's prime time (unless singlePrimeDay), then
     * "now", then 336 hourly slots, 14 days, starting at the next full hour in the saved zone,
     * plus a prime-time entry on each later day. With forceCache, a cached list for the offset is
     * returned as is; otherwise a new list replaces it in the cache before it is filled.
     */
    public final ArrayList<TimedLabel> getOverviewItems(int offset, boolean forceCache, boolean singlePrimeDay, boolean resetHour) {
        HashMap<Integer, ArrayList<TimedLabel>> hashMap = this.overviewCache;
        ArrayList<TimedLabel> arrayList = hashMap.get(offset);
        if (!forceCache || arrayList == null) {
            arrayList = new ArrayList<>();
            hashMap.remove(offset);
            hashMap.put(offset, arrayList);
            // prime_time holds a millisecond value whose hour and minute set prime time; 0 keeps
            // 20:15.
            long j = ProfilePreferences.initInstance(getContext(false)).getLong2("prime_time", 0L);
            // Hourly slots are limited to the prime day when check_overview_onlyprime is on or
            // singlePrimeDay is asked for.
            boolean z = ProfilePreferences.initInstance(getContext(false)).getBoolean2("check_overview_onlyprime", true) || singlePrimeDay;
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
            // Day of year of today in the device zone, used as the prime day.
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
            // Without resetHour the count starts from the current full hour, so at 15:40 the first
            // slot is 16:00. With it the 12-hour field is also zeroed, moving 15:40 back to 12:00
            // and making 13:00 the first slot.
            if (resetHour) {
                gregorianCalendar3.set(10, 0);
            }
            int i3 = 0;
            while (i3 < 336) {
                gregorianCalendar3.add(11, 1);
                if (i3 == 0) {
                    this.overviewStart = gregorianCalendar3.getTime();
                }
                // An hourly slot is listed when no prime limit applies, when it falls on the prime
                // day, or when it is before 04:00 on the next day; singlePrimeDay lists no hourly
                // slots.
                if ((!z || gregorianCalendar3.get(6) == i2 || (gregorianCalendar3.get(6) == i2 + 1 && gregorianCalendar3.get(11) < 4)) && !singlePrimeDay) {
                    String str = getInstanceFor(getContext(false)).formatDate(gregorianCalendar3.getTime(), true) + " " + EpgDatabase.getClockFormatter().format(gregorianCalendar3.getTime());
                    Date timeInMillis2 = gregorianCalendar3.getTime();
                    arrayList.add(new TimedLabel(timeInMillis2, str));
                }
                // At the prime hour on any later day, or on any day with singlePrimeDay, a prime
                // entry is added with the prime minute. The minute is then reset so the loop keeps
                // stepping whole hours; with prime 20:15, the 20:00 slot adds an entry at 20:15
                // labelled with the date and the prime text.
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

    /**
     * Short date form: formatDateFull with only the second flag set, giving today, tomorrow or the
     * short date.
     */
    public final String formatDate(Date date, boolean z) {
        return formatDateTime(date, z, false, false, false, false);
    }

    /**
     * Jump list for offset 0; the flag is passed as forceCache.
     */
    public final ArrayList<TimedLabel> getDefaultOverview(boolean z) {
        return getOverviewItems(0, z, false, false);
    }

    /**
     * Drops the hbbtv name set, so the next isHbbtvChannel reloads the table.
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

    /**
     * Dates that fall today or tomorrow by day key always give "today" or "tomorrow", in the short
     * form when z6 is set. Other dates pick the format from the flags in this order: z2 long date,
     * z with z3 hour and weekday, z short date, z4 short date, z5 time, else the default format.
     * null gives "".
     */
    public final String formatDateFull(Date date, boolean z, boolean z2, boolean z3, boolean z4, boolean z5, boolean z6) {
        if (date != null) {
            Date date2 = new Date();
            String format = EpgDatabase.getDayKeyFormatter().format(date2);
            String format2 = EpgDatabase.getDayKeyFormatter().format(date);
            Calendar instance = Calendar.getInstance();
            // Tomorrow is today plus one day of the year, in the device zone.
            instance.add(6, 1);
            String format3 = EpgDatabase.getDayKeyFormatter().format(instance.getTime());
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
                // Formatters are created lazily into EpgDatabase statics and then shared by all
                // callers.
                if (EpgDatabase.longDateFormat == null) {
                    EpgDatabase.longDateFormat = DateFormatter.create(EpgDatabase.getPattern(9), EpgDatabase.getLocale());
                }
                return EpgDatabase.longDateFormat.format(date);
            } else if (z) {
                if (z3) {
                    if (z6) {
                        StringBuilder sb = new StringBuilder();
                        // The first two characters of the hour format, followed by the weekday.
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

    /**
     * Finds a pending timer (state other than 1) on the same service that covers the whole event:
     * timer start at or before the event start and timer end at or after its end. References are
     * compared up to and including the first colon of "::", so "A:B::Name" and "A:B::Other" both
     * compare as "A:B:". A second matching timer is returned as soon as it is found; otherwise the
     * single match or null.
     */
    public final Timer2 findMatchingTimer(BaseService baseService, boolean z) {
        Timer2 timer2 = null;
        CopyOnWriteArrayList<Timer2> timerList = getTimerList();
        // getTimerList returns the cached list itself, so with z the database rows are appended to
        // that shared cache.
        if (z) {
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
                if (next.state != 1) {
                    String str = next.getReference();
                    if (str.contains("::")) {
                        str = str.substring(0, str.indexOf("::") + 1);
                    }
                    String reference = baseService.getReference();
                    if (reference.contains("::")) {
                        reference = reference.substring(0, reference.indexOf("::") + 1);
                    }
                    if (str.equals(reference) && baseService.startTime != null && baseService.endTime != null && next.startTime != null && next.endTime != null) {
                        long j = baseService.getStartMillis();
                        // An event time of 0 stands for now, so an event without a start or end is
                        // checked against the current moment.
                        if (j == 0) {
                            j = System.currentTimeMillis();
                        }
                        long j2 = baseService.getEndMillis();
                        if (j2 == 0) {
                            j2 = System.currentTimeMillis();
                        }
                        if (next.getStartMillis() <= j && next.getEndMillis() >= j2) {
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

    /**
     * First bouquet, looked up once and then kept. An empty result is logged and returns null, and
     * the lookup is repeated on the next call.
     */
    public final Bouquet getDefaultBouquet() {
        if (this.defaultBouquet == null) {
            List<Bouquet> bouquets = getBouquets();
            if (bouquets.size() > 0) {
                this.defaultBouquet = bouquets.get(0);
            }
            if (this.defaultBouquet == null) {
                log("ERROR: Default bouquet seems to be empty. Size: " + bouquets.size(), false, false, false);
            }
        }
        return this.defaultBouquet;
    }

    /**
     * Never returns null; the database is read only when the cache has not been built yet.
     */
    public final CopyOnWriteArrayList<Timer2> getTimerList() {
        if (this.timers == null) {
            this.timers = new CopyOnWriteArrayList<>();
            // Loaded from the database once; updateTimerList and refreshCachedTimers replace the list.
            this.timers.addAll(EpgDatabase.convertTimers(this.database.getTimerItems(0)));
        }
        return this.timers;
    }

    /**
     * String resource from the stored context, else from the activity, else "" when neither
     * reference is alive.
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

    /**
     * The first call loads the whole default_services table into the static map; every later call
     * is a map lookup. Unknown references, and every reference when the table is empty, give null.
     */
    public final Broadcaster getDefaultService(String str) {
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

    /**
     * Deletes the row and drops the cache, so the next lookup reads the table again.
     */
    public final void removeDefaultService(Broadcaster service) {
        this.database.deleteDefaultService(service);
        defaultServices = null;
    }

    // Stores a service's player settings (one row per reference) and drops the cached table.
    public final void saveServiceSettings(Broadcaster service) {
        ContentValues values = new ContentValues();
        values.put("serviceref", service.getReference());
        values.put("aspect", service.aspectRatio);
        values.put("audio", service.audioTrack);
        values.put("subtitle", service.subtitleTrack);
        values.put("player", service.player);
        values.put("hw", service.hardwareDecoding);
        values.put("delay", service.audioDelay);
        this.database.db.replace("default_services", null, values);
        defaultServices = null;
    }

    /**
     * Theme ids starting with "light" get the light dialog style; all others get the dark one.
     */
    public final int getAlertDialogTheme() {
        if (getThemeId(getContext(true)).startsWith("light")) {
            return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        }
        return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
    }

    /**
     * Drawable for a theme attribute of the current activity, with the attribute's resource id
     * cached; null without an activity.
     */
    public final Drawable getDrawableForAttr(int i2) {
        WeakReference weakReference = this.activityRef;
        if (weakReference != null && weakReference.get() != null) {
            final HashMap hashMap = this.attrResourceIds;
            if (!hashMap.containsKey(i2)) {
                hashMap.put(i2, ((Activity) this.activityRef.get()).getTheme().obtainStyledAttributes(new int[]{i2}).getResourceId(0, 0));
            }
            return ((Activity) this.activityRef.get()).getResources().getDrawable(((Integer) hashMap.get(i2)).intValue());
        }
        return null;
    }

    /**
     * Resource id behind a theme attribute, cached after the first lookup. It is 0 without an
     * activity or when the theme does not set the attribute.
     */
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

    /**
     * Trash directory from preferences, with a trailing "/" added when missing.
     */
    public final String getTrashDir() {
        String string3 = ProfilePreferences.initInstance(getContext(false)).getString3("edittext_trash_dir", "/hdd/movie/.Trash");
        if (!string3.endsWith("/")) {
            return string3 + "/";
        }
        return string3;
    }

    public final void setDefaultColor() {
        this.brandColor = Integer.valueOf(R.color.tv_brand_blue_darker);
    }

    /**
     * Builds the receiver status from its about data: item count, whether the box is on, a WiFi
     * signal level from 0 to 4 (or -1), the ethernet flag and, unless liteMode, the timers running
     * now. Without about data a default status with literal values is returned.
     */
    public final TimerStatus getStatus(Activity context) {
        ProviderGroup deviceAbout = Enigma2Connection.getInstance().getDeviceAbout();
        if (deviceAbout != null) {
            int size = deviceAbout.items.size();
            boolean isBoxOn = Enigma2Connection.getInstance().isBoxOn();
            boolean z = false;
            if (!isBoxOn) {
                // Evaluated only when the box is off: true when no service is named like the about
                // data's type.
                z = getInstanceFor(getContext(false)).findServiceByName(deviceAbout.type) == null;
            }
            boolean z2 = false;
            int i2 = -1;
            try {
                if (!liteMode && !backgroundMode) {
                    // Five levels, so calculateSignalLevel returns 0 to 4. The lookup is skipped
                    // in lite and background modes, where the level stays -1.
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
        return new TimerStatus(0, true, null, true, false, -1, false);
    }

    /**
     * Rebuilds the notification alarms for timers. Tracked ids whose notification is not currently
     * shown for a still-existing timer are cancelled and forgotten, except ignoreId. Then, if
     * check_timer_notification is on, alarms are set for the first upcoming timer and the timers
     * that overlap it.
     */
    public final void addTimerAlarms(Integer num) {
        HashMap hashMap2 = notificationTimers;
        // Lite and background modes leave all alarms as they are.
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
                // Active notifications can only be listed from API 23. Below that none are kept,
                // so every tracked id except ignoreId is cancelled.
                if (Build.VERSION.SDK_INT >= 23) {
                    int i3 = 0;
                    while (i3 < notificationManager.getActiveNotifications().length) {
                        int id = notificationManager.getActiveNotifications()[i3].getId();
                        if (hashMap2.containsKey(id)) {
                            Timer2 timer22 = (Timer2) hashMap2.get(id);
                            Iterator it4 = this.timers.iterator();
                            boolean z3 = false;
                            while (it4.hasNext()) {
                                // A shown notification is kept when its timer is still present in
                                // the cached list.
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
                        // Cancelling matches a PendingIntent by receiver class and request code,
                        // not by extras. Both codes used for a timer are therefore cancelled here:
                        // id for the notify alarm and id + 1000 for the cancel alarm set by
                        // cancelTimerAlarm.
                        PendingIntent broadcast = PendingIntent.getBroadcast(context, intValue, intent2, sdkInt >= 31 ? 201326592 : 134217728);
                        notificationManager.cancel(num2.intValue());
                        alarmManager2.cancel(broadcast);
                        alarmManager2.cancel(PendingIntent.getBroadcast(getContext(false), num2.intValue() + 1000, intent2, sdkInt >= 31 ? 201326592 : 134217728));
                        arrayList3.add(num2);
                    }
                }
                // Removal happens after the loop over keySet, so the map is not changed while it
                // is being iterated.
                for (Integer num2 : (ArrayList<Integer>) arrayList3) {
                    hashMap2.remove(num2);
                }
            } catch (Exception e4) {
                logException("Exception cancelling timers ", e4);
            }
            if (ProfilePreferences.initInstance(getContext(false)).getBoolean2("check_timer_notification", true)) {
                getTimerList();
                CopyOnWriteArrayList<Timer2> timerList = this.timers;
                if (timerList != null && timerList.size() > 0) {
                    Date serverDate = getServerDate();
                    Timer2 timer23 = null;
                    // Timers are taken in list order. The first one ending after now becomes
                    // timer23, and the method returns at the first later timer that does not
                    // overlap it.
                    for (Timer2 timer24 : this.timers) {
                        boolean z4 = false;
                        Iterator it8 = ignoredTimerIds.iterator();
                        while (it8.hasNext()) {
                            Integer num3 = (Integer) it8.next();
                            if (timer24 != null && num3 != null && timer24.id == num3.intValue()) {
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
                                return;
                            }
                            if (timer24.startTime == null) {
                                return;
                            }
                            if (timer23.endTime == null || !timer24.startTime.before(timer23.endTime)) {
                                return;
                            }
                        }
                        if (timer24.endTime != null && timer24.endTime.after(serverDate)) {
                            // A timer whose notification is still shown, or the ignored id, gets
                            // no new alarm but still becomes timer23.
                            if (!arrayList2.contains(timer24.id) && timer24.id != ignoreId) {
                                log("Add timer notification " + timer24.id, false, false, false);
                                int id2 = timer24.id;
                                Date date = timer24.startTime;
                                Date serverDate2 = getServerDate();
                                // A start time already in the past is moved to five seconds after
                                // the server time, so the alarm still fires.
                                if (date.before(serverDate2)) {
                                    Calendar instance = Calendar.getInstance();
                                    instance.setTime(serverDate2);
                                    instance.add(13, 5);
                                    date = instance.getTime();
                                }
                                Intent intent3 = new Intent(getContext(false), NotificationAlarmReceiver.class);
                                intent3.putExtra("timerid", id2);
                                intent3.putExtra("action", "NOTIFY");
                                androidx.mediarouter.media.PreferenceHelpers.appendAndLog(new StringBuilder("Adding title "), timer24.name, false, false, false);
                                intent3.putExtra("title", timer24.name);
                                String str2;
                                // Description text: a single non-empty info is used as is. With
                                // both, equal or contained texts give the longer one, otherwise
                                // both are joined by a space; primary "Krimi" and secondary
                                // "Krimi, 2020" give "Krimi, 2020".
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
                                PendingIntent broadcast2 = PendingIntent.getBroadcast(getContext(false), id2, intent3, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
                                // The timer is recorded under its id before the alarm is set, so
                                // the cleanup at the top of the next run finds it.
                                hashMap2.put(id2, timer24);
                                AlarmManager alarmManager3 = (AlarmManager) getContext(false).getSystemService("alarm");
                                log(new StringBuilder("Adding notification alarm ID ").append(id2).append(" Timer: ").append(timer24.name).append(" Time: ").append(EpgDatabase.getIsoFormatter().formatIso(date.getTime())).toString(), false, false, false);
                                setAlarm(alarmManager3, date, broadcast2);
                            }
                            timer23 = timer24;
                        }
                    }
                }
            }
        }
    }


    /**
     * Lets acquireLocks skip the WiFi lock.
     */
    public static boolean skipWifiLock = false;
    /**
     * Number of locations found by the last directory-based loadMovieLocations that were not
     * stored before.
     */
    public static int counter = 0;

    /**
     * Current stream check task; startStreamCheck cancels it before starting the next one.
     */
    public StreamCheckTask scheduler;

    /**
     * true when the package is installed. false without a context or name, or when the package
     * manager does not know the package; any other exception gives true.
     */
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
            return true;
        }
    }

    /**
     * autoSave is on for all builds except the darkDialogs ones.
     */
    public final LocationList getMovieLocations(final String dir, final boolean ignored, final boolean filter) {
        return loadMovieLocations(dir, ignored, filter, !darkDialogs);
    }

    public final boolean isHbbtvChannelUnused() {
        return "4".equals(getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "3".equals(getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    /**
     * Sends the service to the in-app player as an RTSP URL built from the internal host, the
     * streaming port (554 when empty) and the reference after "?". The STREAM_PLAYER payload is a
     * 14-element list with values in set positions and the last three null; a 5400-second event
     * gives the duration "90".
     */
    public final void sendStreamToPlayer(ServiceReference reference, Activity activity, BaseService service) {
        final String channelName = reference.serviceName;
        final String ref = reference.getReference();

        String eventTitle = "";
        String eventDuration = "";
        String eventStart = "";
        String eventEnd = "";
        String eventBouquet = "";

        if (service != null) {
            eventTitle = service.getName();
            eventDuration = "" + service.duration / 60;
            eventStart = "" + service.getStartMillis();
            eventEnd = "" + service.getEndMillis();

            if (service.parent != null) {
                eventBouquet = service.parent.getName();
            }

        }

        String eventDesc = "";

        // Without a short description, the title of a bouquet whose reference equals the event's
        // shortName is used, else "".
        if (service != null) {
            eventDesc = service.shortDescription;
            if (eventDesc == null) {
                final Bouquet parentBouquet = this.getInstanceFor(activity).findBouquetByRef(service.shortName);
                if (parentBouquet != null) {
                    eventDesc = parentBouquet.title;
                } else {
                    eventDesc = "";
                }
            }
        }

        String port = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_port_streaming_service", "");
        if (port.trim().length() == 0) {
            port = "554";
        }

        String ip = ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", "");

        String m2pUrl = "rtsp://" + ip + ":" + port + "?" + ref;

        this.getInstanceFor(activity).runAsync(Arrays.asList(new String[]{eventTitle, m2pUrl, "svc", ref, channelName, eventDuration, eventStart, eventEnd, eventBouquet, eventDesc, "false", null, null, null}), "STREAM_PLAYER");
    }

    /**
     * Chooses its source from the arguments. IPTV-alternate and DVB-alternate builds get a literal
     * list. A directory reads the receiver's folders over FTP, plus SSH when following symlinks,
     * and saves them if new ones appear. With no directory and updateFirst, the receiver's list is
     * fetched and also used to set default movie and trash directories. Otherwise the stored list
     * is reloaded when needed.
     */
    public final LocationList loadMovieLocations(final String dir, final boolean ignored, final boolean updateFirst, boolean autoSave) {
        if (!iptvAlternate && !dvbAlternate) {
            final EpgDatabase database = this.database;
            if (dir != null && dir.length() > 0) {
                LocationList locations;

                if (ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("follow_symlinks", false)) {

                    // With follow_symlinks, the FTP list is extended by directories that find
                    // reports over SSH but FTP did not.
                    locations = Enigma2Connection.getInstance().loadFtpLocations(dir);

                    AppHelper.log("Singleton: Received locations from FTP #: " + locations.locations.size(), false, false, false);

                    final Enigma2Connection sshConnection = Enigma2Connection.getInstance();
                    final boolean followSymlinks = ProfilePreferences.initInstance(this.getContext(false)).getBoolean2("follow_symlinks", false);
                    final ArrayList<String> sshLocations = new ArrayList<String>();
                    try {
                        String trashDir = ProfilePreferences.getInstance().getString3("edittext_trash_dir", "/hdd/movie/.Trash");
                        String baseDir = dir;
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
                            // Only lines under the base directory count, and the trash directory
                            // is left out.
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
                    // If SSH found nothing, the given directory itself is the only SSH entry.
                    if (sshLocations.size() == 0) {
                        sshLocations.add(dir);
                    }

                    // merged is the same list object as locations.locations, so SSH-only directories
                    // added below also end up in the locations that are saved.
                    ArrayList<String> merged = locations.locations;

                    AppHelper.log("Singleton: Received locations from SSH #: " + merged.size(), false, false, false);

                    Iterator<String> it = sshLocations.iterator();
                    while (it.hasNext()) {
                        String current = it.next();
                        // Only names made of ASCII letters, digits, ".", "_", "-", spaces and
                        // slashes or backslashes are added, so "/hdd/movie/Krimis/" passes but a
                        // folder with an umlaut does not.
                        final Pattern pattern = Pattern.compile("^[-a-zA-Z0-9._ \\\\\\/]+");
                        if (!merged.contains(current)) {
                            if (pattern.matcher(current).matches()) {
                                log("SSH only location: " + current, false, false, false);
                                merged.add(current);
                            }
                        }
                    }


                } else {
                    locations = Enigma2Connection.getInstance().loadFtpLocations(dir);

                    AppHelper.log("Singleton: Received locations from FTP #: " + locations.locations.size(), false, false, false);
                }

                // Both calls go through loadMovieLocations with no directory and updateFirst off,
                // so they can reload this.locations from the database and leave isRunning true. An
                // empty stored list can also start the online refresh through autoSave.
                final LocationList existingLocations = this.getMovieLocations(null, false, false);
                final LocationList existingSubLocations = this.getMovieLocations(null, true, false);


                // Counts the locations that are not already stored; only a positive count leads to
                // saving.
                int count = 0;
                Iterator<String> it = locations.locations.iterator();

                while (it.hasNext()) {
                    String next = it.next();
                    if (!existingLocations.locations.contains(next)) {
                        count++;
                    }
                }

                AppHelper.counter = count;
                AppHelper.log("Singleton: New locations: " + count, false, false, false);
                if (AppHelper.counter > 0) {
                    database.saveLocations(locations, ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther());
                    final ArrayList<String> array2 = new ArrayList<String>();
                    // The reload uses the ignored flag, and isRunning records it.
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;

                    final ArrayList<String> paths = locations.locations;

                    // Keep only locations that are not direct children of another known location
                    Iterator<String> it2 = paths.iterator();
                    while (it2.hasNext()) {
                        String next2 = it2.next();
                        boolean containsParent = false;

                        Iterator<String> it3 = existingSubLocations.locations.iterator();

                        while (it3.hasNext()) {
                            String parent = it3.next();

                            // A path counts as a direct child of a known location when the text
                            // after that location has at most one segment. With "/hdd/movie/"
                            // known, "/hdd/movie/Krimi/" leaves "Krimi/", one segment, so it is
                            // not top level; "/hdd/movie/Krimi/Alt/" leaves two segments.
                            if (next2.startsWith(parent)) {

                                final String subPath = next2.replace(parent, "");

                                if (subPath.split("/").length <= 1) {
                                    containsParent = true;
                                }
                            }
                        }

                        if (!containsParent) {

                            // The new list itself is searched for a parent only when no stored
                            // location is one.
                            it3 = paths.iterator();

                            while (it3.hasNext()) {

                                String parent = it3.next();

                                if (!next2.equals(parent) && next2.startsWith(parent)) {
                                    final String subPath = next2.replace(parent, "");

                                    if (subPath.split("/").length <= 1) {
                                        containsParent = true;
                                    }
                                }

                            }
                        }

                        // darkDialogs and isVModeEnabled builds save no top-level entries.
                        if (!containsParent && !darkDialogs) {
                            if (!isVModeEnabled) {
                                array2.add(next2);
                            }
                        }
                    }

                    // Gets an empty list when every new path has a parent.
                    this.getInstanceFor(this.getContext(false)).database.saveTopLevelLocations(array2, false);
                }
            } else if (updateFirst) {
                // Network calls follow, so on the main thread the StrictMode policy is relaxed
                // first.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    AppHelper.log("You are on the main thread. Avoid network connection here", false, false, false);
                    final StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(threadPolicy);
                }

                final LocationList onlineLocations = Enigma2Connection.getInstance().getLocations();
                // An empty or failed online list falls back to the stored locations.
                if (onlineLocations == null || onlineLocations.locations.size() <= 0) {
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;
                } else {
                    this.locations = onlineLocations;
                    AppHelper.log("Singleton: Received locations #: " + this.locations.locations.size(), false, false, false);

                    // The stored flags only provide starting values; they are updated from the
                    // list below but not written back.
                    boolean hddMovieExists = ProfilePreferences.getInstance().getBoolean2("hddMovieExists", false);
                    boolean mediaHddMovieExists = ProfilePreferences.getInstance().getBoolean2("mediaHddMovieExists", false);
                    boolean hddTrashDirExists = ProfilePreferences.getInstance().getBoolean2("hddTrashDirExists", false);
                    boolean mediaHddTrashDirExists = ProfilePreferences.getInstance().getBoolean2("mediaHddTrashDirExists", false);
                    boolean hddTrashcanDirExists = ProfilePreferences.getInstance().getBoolean2("hddTrashcanDirExists", false);
                    boolean mediaHddTrashcanDirExists = ProfilePreferences.getInstance().getBoolean2("mediaHddTrashcanDirExists", false);

                    for (String currentPath : (ArrayList<String>) this.locations.locations) {

                        // A trailing "/" is added before comparing, so "/hdd/movie" and
                        // "/hdd/movie/" are treated alike.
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

                    // Defaults are set only when the preference is empty: "/hdd/movie" unless only
                    // "/media/hdd/movie" was seen.
                    if (movieDir == null || movieDir.length() == 0) {
                        String defaultMovieFolder;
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
                        // Trash default: the first existing of .Trash and trashcan under either
                        // root, else "/hdd/movie/.Trash".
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

                    // Saved and then read back, so this.locations holds the stored form.
                    database.saveLocations(this.locations, ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther());
                    this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                    this.isRunning = ignored;
                }
            } else if (this.locations == null || ignored != this.isRunning) {
                this.locations = database.loadLocations(ProfilePreferences.initInstance(this.getContext(false)).getProfileIdIfOther(), ignored);
                // An empty stored list starts one online refresh through getMovieLocations with
                // updateFirst. Here dir is null or empty, so that call takes the updateFirst
                // branch rather than this one again.
                if (autoSave && this.locations.locations.size() == 0) {
                    this.locations = this.getMovieLocations(dir, ignored, true);
                }
                this.isRunning = ignored;
            }

            return this.locations;
        }

        // The IPTV-alternate and DVB-alternate builds get the literal "/hdd/movies" list.
        final LocationList list = new LocationList();
        list.locations.add("/hdd/movies");
        return list;
    }

    /**
     * true when the current theme id does not start with "light"; loadPicon and setSystemBarColors
     * use it as their dark-theme test.
     */
    public final boolean isFullVersion() {
        String themeName = this.getThemeId(this.getContext(true));
        boolean full = themeName != null && !themeName.startsWith("light");
        return  full;
    }

    /**
     * Asks the player app on another device at host to play a service or, with movieRef, a
     * recording. The request goes to the port from getPlaybackCode, with event details when known.
     * Success means the reply starts with "OK", and a bracketed version of 29 or more sends the
     * autostart hint event until the hint has been marked as shown.
     */
    public final boolean sendToAndroidTv(ServiceReference reference, Activity activity, String host, String movieRef, BaseService channel) {
        String openResult;
        boolean success;
        boolean hasVersion;
        try {
            if (reference != null) {
                // With a service reference, channel is replaced by the service's current event
                // from the database.
                channel = this.getInstanceFor(activity).database.getCurrentEvent(reference.getReference(), reference.serviceName, activity.getString(de.zenrotec.dreamepg.tv.player.R.string.no_details), false);
            }

            final int playbackCode = getPlaybackCode(activity);

            StringBuilder json = new StringBuilder();
            json.append("http://").append(host).append(':').append(playbackCode);
            final HttpRequest request = new HttpRequest(json.toString());
            request.open();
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
            // A null reply gives false without looking for a version.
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
                // Reads two characters after "[", so "OK [30]" gives 30. A one-digit value such as
                // "[9]" makes substring throw; the exception is ignored and no hint is sent.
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

    /**
     * true for app_version_code 1, 3 or 30 once a context reference exists. Such builds keep only
     * the first bouquet, cap services at 10, and read bouquets from the receiver in
     * updateRenvalia.
     */
    public final boolean isOldReceiver() {
        return contextRef != null && (
                "1".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                        || "3".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                        || "30".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
        );
    }

    /**
     * Returns the pip_enabled preference with a model-dependent default. Outside the TV box builds
     * the default is on. On them it is on for the four exact model names listed and for models
     * starting with the three prefixes, and off for all other models.
     */
    public final boolean isPipEnabled(final Context context) {
        final ProfilePreferences instance = ProfilePreferences.initInstance(context);

        boolean defaultPip = true;

        if (isAndroidTvBox()) {
            if (!"AFTR".equals(Build.MODEL) && !"AFTKA".equals(Build.MODEL) && !"AFTMM".equals(Build.MODEL) && !"AFTGAZL".equals(Build.MODEL)) {
                defaultPip = Build.MODEL == null || (!Build.MODEL.startsWith("AFTEU") && !Build.MODEL.startsWith("AFTKM") && !Build.MODEL.startsWith("AFTKRT"));
                defaultPip = !defaultPip;
            }
        }

        boolean enabled = instance.getBoolean2("pip_enabled", defaultPip);

        return enabled;
    }

    /**
     * The WiFi lock is taken only when asked for and check_autoupdate_wifi is on; the wake lock
     * follows check_autoupdate_wakelock.
     */
    public final void startSync(final Context context, final boolean ignored) {
        this.acquireLocks(context, ignored && ProfilePreferences.initInstance(context).getBoolean2("check_autoupdate_wifi", true), ProfilePreferences.initInstance(context).getBoolean2("check_autoupdate_wakelock", true));
    }

    /**
     * Demo mode applies when the DEMO preference is set or the internal host is one of the two
     * literal demo host names; it is computed once per instance.
     */
    public final boolean isDemoMode() {
        if (this.cachedFlag == null) {
            boolean demo= ProfilePreferences.getInstance().getBoolean2("DEMO", false) || "demo-box.example".equals(ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", "")) || "sample-host.example".equals(ProfilePreferences.initInstance(this.getContext(false)).getString3("edittext_host_internal", ""));
            this.cachedFlag = demo;
        }
        return this.cachedFlag;
    }

    /**
     * Takes a partial wake lock, which has no timeout and stays held until releaseWakeLocks.
     * Outside airplane mode, player builds and skipWifiLock it also takes a full WiFi lock,
     * enables WiFi and calls wakeUpWifi, which can block for up to 15 s. Errors are logged.
     */
    public final void acquireLocks(final Context context, final boolean mustACquireWifiLock, final boolean mustAcquireWakeLock) {

        try {


            if (mustAcquireWakeLock) {
                // Releases both existing locks, the WiFi one included, before the new wake lock is
                // created.
                this.releaseWakeLocks();
                this.wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dreamEPG:SyncWakeLock");

                if (this.wakeLock == null || this.wakeLock.isHeld()) {
                    AppHelper.logError("Aquiring wake lock: skipped");
                } else {
                    this.wakeLock.acquire();
                    AppHelper.log("Aquiring wake lock done", false, false, false);
                }


            }

            if (mustACquireWifiLock && !isLegacyPlayer && !skipWifiLock) {
                boolean airplaneModeOn;
                try {
                    airplaneModeOn = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
                } catch (Exception e) {
                    AppHelper.logException("Exception inisAirplaneModeOn", e);
                    airplaneModeOn = false;
                }

                if (!airplaneModeOn) {
                    final WifiManager wifiManager;

                    if (this.activityRef == null || this.activityRef.get() == null) {
                        wifiManager = (WifiManager) context.getSystemService("wifi");
                    } else {
                        wifiManager = (WifiManager) ((Activity) this.activityRef.get()).getApplicationContext().getSystemService("wifi");
                    }

                    // A new WiFi lock is created on every call that gets this far; the previous
                    // one is only released when a wake lock was also requested.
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
            AppHelper.logException("Exception in aquireWakeLock", e);
        }
    }

    /**
     * Refreshes the movie list of every stored location, sending PROGRESS_MOVIE_START with the
     * count and PROGRESS_MOVIE_COUNT from 1 upward after each location, with a 100 ms pause
     * between them. The trash directory follows except for isVModeEnabled, darkDialogs,
     * iptvAlternate and dvbAlternate builds. Then cleanupMovies runs with the movie directory and
     * MOVIE_DATA_AVAILABLE is sent.
     */
    public final void updateAllMovieLocations(final boolean ignored) {
        final LocationList allMovieLocations = this.getInstanceFor(this.getContext(false)).getMovieLocations(null, true, true);
        AppHelper.log("Singleton: Start updating all movie locations: #" + allMovieLocations.locations.size(), false, false, false);
        this.getInstanceFor(this.getContext(false)).runAsync(allMovieLocations.locations.size(), "PROGRESS_MOVIE_START");
        int n = 1;
        final Iterator<String> iterator = allMovieLocations.locations.iterator();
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

            if (!darkDialogs && !iptvAlternate && !dvbAlternate) {
                this.updateMovies(this.getTrashDir(), ignored);
            }
        }


        this.getInstanceFor(this.getContext(false)).database.cleanupMovies(this.getInstanceFor(this.getContext(false)).getMovieDir(false));

        this.runAsync(null, "MOVIE_DATA_AVAILABLE");
        AppHelper.log("Singleton: Done updating all movie locations: #" + allMovieLocations.locations.size(), false, false, false);
    }

    public final boolean isAndroidTvBox() {
        return "5".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "14".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "15".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code))
                || "23".equals(this.getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code));
    }

    /**
     * Fetches auto timers and saves them for the current profile; the flag only controls the
     * AUTOTIMER_DATA_AVAILABLE event. Returns true after a save, or when nothing came back and the
     * connection's last result is empty; any exception gives false.
     */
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

    /**
     * max_services as an integer, capped at 10 for old receivers. An unparsable value gives 10 for
     * old receivers and 1000 otherwise.
     */
    public final int getMaxServices() {
        try {
            int maxServices = Integer.parseInt(ProfilePreferences.initInstance(this.getContext(false)).getString3("max_services", "1000"));
            if (this.isOldReceiver()) {
                maxServices = Math.min(maxServices, 10);
            }
            return maxServices;
        } catch (Exception e) {
            return this.isOldReceiver() ? 10 : 1000;
        }
    }

    /**
     * On first use, loads every name in hbbtv_channels, normalized with the second alias table,
     * into a set; then checks the normalized name against that set.
     */
    public final boolean isHbbtvChannel(final String name) {
        if (this.activeNotificationIds == null) {
            final EpgDatabase database = this.database;
            final HashSet channelNames = new HashSet();
            final Cursor cursor = database.db.query("hbbtv_channels", null, null, null, "name", null, null);
            try {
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

    /**
     * Calls saveBouquets with n as the profile id and saveToDb set.
     */
    public final void playService(final int n, final Bouquet bouquet) {
        this.saveBouquets(n, true, bouquet);
    }

    /**
     * Cancels any running check, then starts a new StreamCheckTask on its own small pool: one core
     * thread that may end after a minute idle, at most two threads, and a fair queue of two.
     */
    public final void startStreamCheck(final ServiceReference taskRef, final Activity activity, final boolean b, final BaseService parentService) {
        AppHelper.log("Start stream check task", false, false, false);

        if (this.scheduler != null) {
            this.scheduler.cancel(true);
        }

        this.scheduler = new StreamCheckTask(this, activity, this, taskRef, b, parentService);

        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(2, true));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        this.scheduler.executeOnExecutor(threadPoolExecutor, new String[0]);
    }

    /**
     * Movie directory from preferences, trimmed, with the trailing "/" added or removed:
     * "/hdd/movie/" with false gives "/hdd/movie". A trailing backslash is also removed when
     * false.
     */
    public final String getMovieDir(final boolean withTrailingSlash) {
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

    public CopyOnWriteArrayList itemList;
    public TaskRunner taskRunner;
    /**
     * Bouquets kept for saveBouquets: copied in as the fallback when the receiver returns nothing,
     * and cleared after a save.
     */
    public final CopyOnWriteArrayList<Bouquet> changeListeners2 = new CopyOnWriteArrayList<>();
    /**
     * Full bouquet list as read by fetchLimitedBouquets, before the limited list is trimmed;
     * getServiceRefByName walks this list.
     */
    public final CopyOnWriteArrayList<Bouquet> bouquets = new CopyOnWriteArrayList<>();

    /**
     * Downloads bouquets from the receiver and saves them for profile bouquetId; nothing happens
     * when the profile preferences report changed or the FTP host check fails. Received bouquets
     * get positions 0, 1, 2 and so on in order, and if none arrive the previous changeListeners2
     * content is saved again. After saving, the caches are rebuilt unless an update is running,
     * and BOUQUET_DATA_AVAILABLE is sent.
     */
    public final void saveBouquets(int bouquetId, boolean saveToDb, Bouquet bouquet) {
        if (bouquet != null) {
            bouquet.toString();
        }
        try {
            ArrayList<Bouquet> newBouquets = new ArrayList<>();
            if (changeListeners2 != null) {
                newBouquets.addAll(changeListeners2);
            }
            if (!ProfilePreferences.initInstance(getContext(false)).changed) {
                if (Enigma2Connection.getInstance().checkFtpHost(ProfilePreferences.getInstance().getString3("edittext_host_internal", ""))) {
                    // The receiver is contacted next, so the main thread's StrictMode policy is
                    // relaxed first.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
                        android.os.StrictMode.ThreadPolicy newPolicy = builder.permitAll().build();
                        StrictMode.setThreadPolicy(newPolicy);
                        log("Disabled strict mode", false, false, false);
                    }
                    List<Bouquet> receivedBouquets = Enigma2Connection.getInstance().getBouquets(getContext(false), saveToDb);
                    if (receivedBouquets != null && receivedBouquets.size() > 0) {
                        newBouquets.clear();
                        newBouquets.addAll(receivedBouquets);
                        int position = 0;
                        for (Bouquet record : receivedBouquets) {
                            record.position = position;
                            position++;
                        }
                    }

                    if (newBouquets.size() > 0) {
                        log("Saving " + newBouquets.size() + " to database. Profile: " + bouquetId, false, false, false);
                        for (Bouquet bouquet2 : newBouquets) {
                            String title = bouquet2.title;
                            bouquet2.getServices().size();
                        }
                        EpgDatabase epgDatabase = database;
                        // The save holds the database object's monitor, so concurrent saves
                        // through the same object do not interleave.
                        synchronized (epgDatabase) {
                            epgDatabase.saveBouquets(bouquetId, newBouquets, false, false);
                        }
                        // While getLimitedBouquets runs, the caches are left alone; the event
                        // below is still sent.
                        if (!updating) {
                            changeListeners2.clear();
                            bouquets.clear();
                            clearBouquetCache();
                            getBouquets();
                        }
                        getInstanceFor(getContext(false)).runAsync(null, "BOUQUET_DATA_AVAILABLE");
                    }
                }
            }
        } catch (Exception e) {
            android.support.v4.media.e_2.w(e, new StringBuilder("ERROR: BQ: Update error"), true, false, false);
        }
        if (bouquet != null) {
            bouquet.toString();
        }
    }

    /**
     * Empties the renvalia table, then the three picon caches and the current picon.
     */
    public final void deleteAllRenvalia() {
        log("Deleting all renvalia", false, false, false);
        EpgDatabase epgDatabase = database;
        try {
            epgDatabase.sqlDatabase.delete("renvalia", null, null);
        } catch (Exception e) {
            // the in-memory caches are cleared even if the table delete fails
        }
        epgDatabase.piconCache.clear();
        epgDatabase.piconNameCache.clear();
        epgDatabase.piconFileCache.clear();
        epgDatabase.currentPicon = null;
    }

    /**
     * Same as saveBouquets without a bouquet; the third flag is not read.
     */
    public final void updateBouquets(int bouquetId, boolean saveToDb, boolean unusedFlag) {
        saveBouquets(bouquetId, saveToDb, null);
    }

    /**
     * Finds cover images for recordings over FTP and stores them. For a reference ending in
     * ":/hdd/movie/a.ts", the path "/hdd/movie/a.ts" gives the base "/hdd/movie/a", and "a.jpg",
     * "a.png" and their umlaut-encoded forms are tried in that order. onlyMissing limits the
     * search to rows without a cover.
     */
    public final void loadCoverFiles(boolean onlyMissing) {
        EpgDatabase epgDatabase = database;
        Cursor cursor = epgDatabase.queryMovies(0, null);
        int columnIndex = cursor.getColumnIndex("servicereffile");
        int columnIndex2 = cursor.getColumnIndex("cover");

        List<String> serviceRefs = new ArrayList<>();
        // All references are collected and the cursor closed before the slow FTP work starts.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getBlob(columnIndex2) == null || !onlyMissing) {
                serviceRefs.add(cursor.getString(columnIndex));
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        log("Singleton: Searching for cover for movies count: " + serviceRefs.size(), false, false, false);
        Enigma2Connection enigma2Connection = Enigma2Connection.getInstance();

        Context context = getContext(false);
        log("getAndSaveCoverFiles", false, false, false);

        String coverPath = "";

        FtpClient owlTerminalApi = enigma2Connection.openFtp();
        if (owlTerminalApi == null) {
            log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
            return;
        }

        try {
            owlTerminalApi.connect();
            owlTerminalApi.enterPassiveMode();
            owlTerminalApi.setBinaryMode();

            int count = 0;
            // PROGRESS_COVER_START carries the total, and PROGRESS_COVER_COUNT is sent before each
            // item, starting at 0.
            getInstanceFor(context).runAsync(Integer.valueOf(serviceRefs.size()), "PROGRESS_COVER_START");
            for (String serviceRef : serviceRefs) {
                try {
                    getInstanceFor(context).runAsync(Integer.valueOf(count), "PROGRESS_COVER_COUNT");
                    count++;
                    coverPath = serviceRef.substring(serviceRef.indexOf(":/") + 1);
                    if (coverPath.lastIndexOf(".") > 0) {
                        String basePath = coverPath.substring(0, coverPath.lastIndexOf("."));
                        String coverFile = basePath + ".jpg";
                        FTPFile fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);

                        if (fetchCoverRemoteFile == null) {
                            coverFile = basePath + ".png";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile == null) {
                            coverFile = Enigma2Connection.encodeUmlauts(basePath) + ".jpg";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile == null) {
                            coverFile = Enigma2Connection.encodeUmlauts(basePath) + ".png";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile != null) {
                            log("getAndSaveCoverFiles: Cover found " + coverFile, false, false, false);
                            Bitmap safeBitmap = Enigma2Connection.getSafeBitmap(fetchCoverRemoteFile, owlTerminalApi, coverFile, 500, false, 500);
                            // completePendingCommand finishes the transfer on the FTP control
                            // connection before the next file lookup.
                            owlTerminalApi.completePendingCommand();
                            epgDatabase.saveCover(serviceRef, safeBitmap);
                        }
                    }
                } catch (Exception e) {
                    // After a failure on one recording, the connection is dropped and a new one is
                    // taken from openFtp and set up as the first. If that fails, the remaining
                    // covers are skipped; otherwise the loop continues with the next entry.
                    log("Exception loading cover: " + coverPath, false, false, false);
                    try {
                        owlTerminalApi.disconnect();
                    } catch (IOException e2) {
                        // the connection is replaced below anyway
                    }
                    owlTerminalApi = enigma2Connection.openFtp();
                    owlTerminalApi.connect();
                    owlTerminalApi.enterPassiveMode();
                    owlTerminalApi.setBinaryMode();
                } catch (OutOfMemoryError e) {
                    log("Exception loading cover: Out of memory " + coverPath, false, false, false);
                }
            }
        } catch (Exception e) {
            log("Exception loading cover: " + coverPath, false, false, false);
        } catch (OutOfMemoryError e) {
            log("Exception loading cover: Out of memory " + coverPath, false, false, false);
        } finally {
            try {
                owlTerminalApi.disconnect();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Fetches one service's events, replaces its current and future rows, and returns whether any
     * events came back. Background updates never zap. The zap_before preference picks the fetch:
     * "3" always zaps, "7" always streams, and "1" or "5" retry with zapping or streaming when
     * fewer than two events arrive.
     */
    public final boolean updateEventList(String serviceName, ServiceReference serviceReference, boolean zap, boolean zapStream, boolean notifyListeners, boolean backgroundUpdate) {
        int profileIdIfOther = ProfilePreferences.initInstance(getContext(false)).getProfileIdIfOther();
        log("Singleton: Start updating eventlist for " + serviceName, false, false, false);
        String zapBefore = ProfilePreferences.getInstance().getString3("zap_before", "0");
        List<BaseService> eventList = Enigma2Connection.getInstance().getEventList(serviceReference, !backgroundUpdate && (zap || "3".equals(zapBefore)),
                !backgroundUpdate && (zapStream || "7".equals(zapBefore)));
        boolean hasEvents;
        if (eventList != null && "1".equals(zapBefore) && eventList.size() < 2 && !zap && !backgroundUpdate) {
            StringBuilder sb2 = new StringBuilder("Singleton: Received empty eventlist for ");
            sb2.append(serviceName);
            sb2.append(" Trying with zapping.");
            log(sb2.toString(), false, false, false);
            eventList = Enigma2Connection.getInstance().getEventList(serviceReference, true, false);
        } else if (eventList != null && "5".equals(zapBefore) && eventList.size() < 2 && !zap && !backgroundUpdate) {
            StringBuilder sb3 = new StringBuilder("Singleton: Received empty eventlist for ");
            sb3.append(serviceName);
            sb3.append(" Trying with zapping (stream).");
            log(sb3.toString(), false, false, false);
            eventList = Enigma2Connection.getInstance().getEventList(serviceReference, false, true);
        }

        if (eventList != null) {
            StringBuilder sb4 = new StringBuilder("Singleton: Received eventlist for ");
            sb4.append(serviceName);
            sb4.append(" #events: ");
            sb4.append(eventList.size());
            log(sb4.toString(), false, false, false);
            hasEvents = eventList.size() != 0;

            EpgDatabase epgDatabase = database;
            Context context = epgDatabase.context;
            // epg_data_days is the number of past days whose ended events are kept.
            int parseInt = Integer.parseInt(ProfilePreferences.initInstance(context).getString3("epg_data_days", "1"));
            String now = EpgDatabase.getDateFormat().format(new Date());
            // Rows of this service are deleted if they have not ended yet (or have no end) or
            // ended more than that many days ago, so recent history stays. With 1 day at 12:00,
            // rows that ended between 12:00 yesterday and now remain. The dates are compared as
            // formatted strings, which relies on getDateFormat text sorting by time.
            StringBuilder sb = new StringBuilder("serviceref=\"" + EpgDatabase.escape(serviceReference.getReference()) + "\"");
            sb.append(" AND (end IS NULL OR end >= \"");
            sb.append(now);
            sb.append("\" OR end < \"");
            sb.append(EpgDatabase.getDateFormat().format(DateUtils.add(new Date(), 5, -parseInt)));
            sb.append("\")");
            // Profile filter matching the pid written below: -1 means every profile except 999,
            // 999 means only 999, 0 means rows without a pid, and any other id means that pid.
            if (profileIdIfOther == -1) {
                sb.append(" AND (pid != 999 OR pid IS NULL)");
            } else if (profileIdIfOther == 999) {
                sb.append(" AND pid = 999");
            } else if (profileIdIfOther == 0) {
                sb.append(" AND (pid IS NULL)");
            } else {
                sb.append(" AND (pid = ");
                sb.append(profileIdIfOther);
                sb.append(")");
            }
            // Start times of rows marked sr = 1 are read before the delete, so new rows with the
            // same start get the mark back.
            ArrayList<String> srStarts = new ArrayList<>();
            String srQuery = sb + " AND sr = 1";
            Cursor query = epgDatabase.sqlDatabase.query("events", null, srQuery, null, null, null, null);
            try {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    srStarts.add(query.getString(query.getColumnIndex("start")));
                    query.moveToNext();
                }
            } catch (Throwable th) {
                if (query != null) {
                    query.close();
                }
                throw th;
            }
            query.close();
            // The delete and the inserts run in one non-exclusive transaction.
            epgDatabase.sqlDatabase.beginTransactionNonExclusive();
            try {
                try {
                    epgDatabase.sqlDatabase.delete("events", sb.toString(), null);
                } catch (Exception e) {
                    log(e.getMessage(), false, false, false);
                }

                Date date = new Date();
                HashMap<Bouquet, Integer> sortTable = new HashMap<>();
                // Position of the service in each bouquet that holds it, used as sortorder.
                for (Bouquet bouquet : (List<Bouquet>) getInstanceFor(context).getBouquets()) {
                    // indexOfService reads the selectable services without loading them
                    bouquet.getSelectableServices();
                    int serviceIndex = bouquet.indexOfService(serviceReference);
                    if (serviceIndex >= 0) {
                        sortTable.put(bouquet, serviceIndex);
                    }
                }

                ArrayList<ContentValues> rows = new ArrayList<>();
                long lastEnd = 0L;
                // Events are adjusted against the end of the last kept one. With a previous end of
                // 21:00, an event from 20:50 to 22:00 starts at 21:00 with a duration of 3600 s;
                // one from 20:30 to 20:55 is dropped, as is a zero-length event exactly at 21:00.
                for (int i = 0; i < eventList.size(); i++) {
                    BaseService storeEvent = eventList.get(i);
                    ContentValues contentValues = new ContentValues();

                    boolean patchEntryTimes = false;
                    if (storeEvent.getStartMillis() < lastEnd) {
                        if (storeEvent.getEndMillis() < lastEnd) {
                            patchEntryTimes = true;
                        } else {
                            // overlapping event: let it start where the previous one ended
                            storeEvent.startTime = new Date(lastEnd);
                            storeEvent.startMinutes = BaseService.toMinutes(storeEvent.startTime);
                            Date endTime = storeEvent.endTime;
                            if (endTime != null && storeEvent.startTime != null) {
                                storeEvent.duration = (int) ((endTime.getTime() - storeEvent.startTime.getTime()) / 1000L);
                            }
                        }
                    }
                    if (storeEvent.getStartMillis() == lastEnd && storeEvent.getEndMillis() == lastEnd) {
                        patchEntryTimes = true;
                    }

                    if (!patchEntryTimes) {
                        contentValues.put("timestamp", EpgDatabase.getDateFormat().format(date));
                        contentValues.put("eventid", storeEvent.tag);
                        if (storeEvent.startTime != null) {
                            contentValues.put("start", EpgDatabase.getDateFormat().format(storeEvent.startTime));
                        }
                        if (storeEvent.endTime != null) {
                            contentValues.put("end", EpgDatabase.getDateFormat().format(storeEvent.endTime));
                            // lastEnd only advances for events that have an end time.
                            lastEnd = storeEvent.getEndMillis();
                        }

                        // duration is held in seconds on the event and stored in minutes.
                        contentValues.put("duration", Integer.valueOf(storeEvent.duration / 60));
                        contentValues.put("currenttime", storeEvent.group);
                        contentValues.put("title", storeEvent.getName());
                        contentValues.put("description", storeEvent.primaryInfo);
                        contentValues.put("description_extended", storeEvent.secondaryInfo);
                        contentValues.put("serviceref", serviceReference.getReference());
                        contentValues.put("servicename", storeEvent.getServiceName());
                        if (storeEvent.episodeNumber != null) {
                            contentValues.put("genre", storeEvent.episodeNumber);
                        }
                        if (profileIdIfOther == 999) {
                            contentValues.put("pid", (Integer) 999);
                        } else if (!(profileIdIfOther == -1 || profileIdIfOther == 0)) {
                            contentValues.put("pid", Integer.valueOf(profileIdIfOther));
                        }
                        if (srStarts.contains(EpgDatabase.getDateFormat().format(storeEvent.startTime))) {
                            contentValues.put("sr", (Integer) 1);
                        }

                        // The next list entry supplies nextevent when its tag is a number, and
                        // nextevent_title unless its tag is "none".
                        if (i < eventList.size() - 1) {
                            BaseService storeEvent2 = eventList.get(i + 1);
                            String nextTag = storeEvent2.tag;
                            try {
                                if (nextTag != null && !nextTag.equalsIgnoreCase("none")) {
                                    contentValues.put("nextevent", Integer.valueOf(Integer.parseInt(nextTag)));
                                }
                                if (nextTag == null || !nextTag.equalsIgnoreCase("none")) {
                                    contentValues.put("nextevent_title", storeEvent2.getName());
                                }
                            } catch (NumberFormatException e) {
                                // an unparsable next event id leaves out both next event columns
                            }
                        }
                    }

                    // One row is written per bouquet that contains the service, with that bouquet's
                    // index as sortorder. A service in no bouquet gets no rows, nor does a dropped event.
                    for (Bouquet bouquet : patchEntryTimes ? Collections.<Bouquet>emptySet() : sortTable.keySet()) {
                        ContentValues contentValues2 = new ContentValues(contentValues);
                        contentValues2.put("sortorder", sortTable.get(bouquet));
                        contentValues2.put("bouquet", bouquet.title);
                        rows.add(contentValues2);
                    }
                }
                // Rows are inserted only after all of them are built, inside the open transaction.
                for (ContentValues contentValues3 : rows) {
                    epgDatabase.sqlDatabase.insert("events", null, contentValues3);
                }

                androidx.mediarouter.media.PreferenceHelpers.appendAndLog(new StringBuilder("Saved ").append(rows.size())
                        .append(" events to database for service "), serviceReference.serviceName, false, false, false);
                epgDatabase.sqlDatabase.setTransactionSuccessful();
            } finally {
                // Ended on every path, so an exception on the way leaves no transaction open to
                // lock out later writers; without setTransactionSuccessful it rolls back.
                try {
                    epgDatabase.sqlDatabase.endTransaction();
                } catch (Exception e) {
                    logException("Exception", e);
                }
            }
            // Background updates mark the service as updated and then run the saved search
            // requests.
            if (backgroundUpdate) {
                epgDatabase.markServiceUpdated(serviceReference.getReference(), null);
            }
            if (notifyListeners) {
                runAsync(serviceReference, "EPG_SINGLE_DATA_AVAILABLE");
            }
            StringBuilder sb5 = new StringBuilder("Singleton: Done saving eventlist for ");
            sb5.append(serviceName);
            log(sb5.toString(), false, false, false);
            if (backgroundUpdate) {
                executeSearchRequests(contextRef.get());
            }
        } else {
            log("Singleton: Empty eventlist for " + serviceName, false, false, false);
            runAsync("Singleton: Empty eventlist for " + serviceName, "ERROR_OCCURED");
            hasEvents = false;
        }
        // A 100 ms pause follows every update, on every path.
        try {
            int apiLevel = Build.VERSION.SDK_INT;
            Thread.sleep(100L);
        } catch (InterruptedException e2) {
        }
        return hasEvents;
    }
    public static boolean hasSchedule = false;
    // Notification id per search request title
    public static final HashMap<String, Integer> notificationIds = new HashMap<>();
    /**
     * Counter for search request notification ids; it only ever increases.
     */
    public static int mNotificationId = 1000;
    public Integer cachedScreenHeight;
    public WeakReference<Activity> activityRef = null;

    // Execute searches
    public final void executeSearchRequests(Context context) {
        log("Singleton: ExecuteSearchRequests", false, false, false);

        ArrayList<SearchRequest> searchRequests = new ArrayList<>();
        Cursor requestCursor = database.getSearchRequestsCursor();
        try {
            requestCursor.moveToFirst();
            while (!requestCursor.isAfterLast()) {
                SearchRequest request = new SearchRequest();
                request.title = requestCursor.getString(requestCursor.getColumnIndex("title"));
                request.match = requestCursor.getString(requestCursor.getColumnIndex("match"));
                // bouquets is stored as a comma-separated list; an empty value leaves
                // request.bouquets empty.
                String bouquets = requestCursor.getString(requestCursor.getColumnIndex("bouquets"));
                if (bouquets != null && bouquets.length() != 0) {
                    Collections.addAll(request.bouquets, bouquets.split(","));
                } else {
                    request.bouquets.clear();
                }
                request.setServiceRefs(requestCursor.getString(requestCursor.getColumnIndex("servicerefs")));
                request.setExclude(requestCursor.getString(requestCursor.getColumnIndex("exclude")));
                request.setInclude(requestCursor.getString(requestCursor.getColumnIndex("include")));
                request.setEnabled(requestCursor.getString(requestCursor.getColumnIndex("enabled")));
                request.dateFrom = requestCursor.getString(requestCursor.getColumnIndex("dt_from"));
                request.dateTo = requestCursor.getString(requestCursor.getColumnIndex("dt_to"));
                request.type = requestCursor.getInt(requestCursor.getColumnIndex("type"));
                request.fullText = requestCursor.getInt(requestCursor.getColumnIndex("fulltext")) == 1;
                request.lastBegin = requestCursor.getString(requestCursor.getColumnIndex("lastbegin"));
                request.endTime = requestCursor.getString(requestCursor.getColumnIndex("endtime"));
                searchRequests.add(request);
                requestCursor.moveToNext();
            }
        } finally {
            requestCursor.close();
        }

        for (SearchRequest searchRequest : searchRequests) {
            if (!searchRequest.active)
                continue;

            Cursor cursor = database.getSearchResultsCursor(searchRequest, true);

            if (cursor != null) {
                try {
                    int count = cursor.getCount();
                    MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_msg), count);

                    if (count > 0) {
                        String contentText = MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_msg), count);
                        if (count == 1)
                            contentText = context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found1_msg);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "searchrequests")
                                .setSmallIcon(2131231312)
                                .setContentTitle(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_title_inbox) + " " + searchRequest.title)
                                .setContentText(contentText);
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        inboxStyle.setBigContentTitle(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_result) + " '" + searchRequest.title + "'");

                        cursor.moveToFirst();

                        for (int x = 0; x < count; x++) {
                            if (x < 5) {
                                try {
                                    String eventTitle = cursor.getString(cursor.getColumnIndex("title"));
                                    String serviceName = cursor.getString(cursor.getColumnIndex("servicename"));

                                    // A start that does not parse drops that line, but the cursor
                                    // still moves on.
                                    inboxStyle.addLine(EpgDatabase.getTimeFormatter().format(EpgDatabase.getDateFormatter().parse(cursor.getString(cursor.getColumnIndex("start")))) + " - " + eventTitle + " (" + serviceName + ")");
                                } catch (ParseException e) {}

                                cursor.moveToNext();
                            } else {
                                inboxStyle.addLine(MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_more), count - x));
                                break;
                            }
                        }

                        inboxStyle.setSummaryText(contentText);
                        mBuilder.setStyle(inboxStyle);

                        // Reusing the id stored for the same title makes notify replace that
                        // request's earlier notification instead of adding another. A new title
                        // takes the next counter value, so the first one gets 1001; the counter
                        // itself only moves on.
                        int notificationId;
                        if (notificationIds.containsKey(searchRequest.title)) {
                            notificationId = notificationIds.get(searchRequest.title);
                            log("Using existing notfication ID " + notificationId, false, false, false);
                        }
                        else {
                            notificationId = ++mNotificationId;
                            notificationIds.put(searchRequest.title, notificationId);
                            log("Using new notfication ID " + notificationId, false, false, false);
                        }

                        Intent resultIntent = new Intent(context, MainActivityTV.class);
                        resultIntent.setAction("INTENT_SEARCHREQUEST");

                        // The request code notificationId keeps the pending intents of different
                        // requests apart, and FLAG_UPDATE_CURRENT replaces the extras of an
                        // existing one for the same request.
                        resultIntent.putExtra("INTENTID", EpgDatabase.getDateFormatter().format(new Date()));
                        resultIntent.putExtra("INTENT_SEARCHREQUEST", true);
                        resultIntent.putExtra("title", searchRequest.title);
                        resultIntent.putExtra("title2", "TEST");
                        log("Adding search request title " + searchRequest.title, false, false, false);


                        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            flags |= PendingIntent.FLAG_IMMUTABLE;

                        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, flags);
                        mBuilder.setContentIntent(resultPendingIntent);
                        mBuilder.setAutoCancel(true);

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(notificationId, mBuilder.build());

                        // The run is recorded only after the notification is posted.
                        database.updateRequestRun(searchRequest);
                    }
                } catch (Exception e) {} finally {
                    cursor.close();
                }
            }
        }
    }

    // Renvalia
    public final boolean hasPicon(String id) {
        EpgDatabase db = this.database;
        // Load the ids of all services with a picon once
        if (db.piconIds == null) {
            db.piconIds = new HashSet<>();
            Cursor cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
                    null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    db.piconIds.add(cursor.getString(cursor.getColumnIndex("serviceid")));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return db.piconIds.contains(id);
    }

    public final int updateLocations(String requestURL) {
        log("Updating locations from " + requestURL, false, false, false);
        LocationList locationList = getInstanceFor(getContext(false)).getMovieLocations(requestURL, true, true);
        log("Singleton: Received locations #" + locationList.locations.size(), false, false, false);

        this.runAsync(locationList, "LOCATIONS_DATA_AVAILABLE");

        return locationList.locations.size();
    }

    public final int getAlertDialogTheme2() {
        if (getThemeId(getContext(true)).startsWith("light"))
            return de.zenrotec.dreamepg.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        else
            return de.zenrotec.dreamepg.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
    }

    // Update movies
    public final void updateMovies(String locationId, boolean runAsync) {
        log("Movies: Start updating movielist for " + locationId, false, false, false);
        List<MovieRecord> movieList = Enigma2Connection.getInstance().getMovieList(locationId, false);

        if (movieList != null) {
            log("Movies: Received movieList for " + locationId + " #movies: " + movieList.size(), false, false, false);

            for (MovieRecord m : movieList) {
                // Paths under /media/hdd/movie are rewritten to the /hdd/movie form when the
                // location uses it. For example, "/media/hdd/movie/a.ts" becomes
                // "/hdd/movie/a.ts".
                if (locationId != null && locationId.startsWith("/hdd/movie") && m.fileName != null && m.fileName.startsWith("/media/hdd/movie")) {
                    m.fileName = m.fileName.replace("/media/hdd/movie", "/hdd/movie");
                    m.dirPath = m.dirPath.replace("/media/hdd/movie", "/hdd/movie");
                    m.movieRef = m.movieRef.replace("/media/hdd/movie", "/hdd/movie");
                }
            }

            int profile = ProfilePreferences.initInstance(getContext(false)).getProfileIdIfOther();
            this.database.saveMovies(movieList, locationId, profile, true);

            log("Movies: Done saving movielist for " + locationId, false, false, false);

            if (runAsync)
                this.runAsync(locationId, "MOVIE_DATA_AVAILABLE");
        }
        else {
            log("Movies: Empty eventlist for " + locationId, false, false, false);
            this.runAsync("Singleton: Empty movielist for " + locationId, "ERROR_OCCURED");
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    public final Activity getActivity() {
        if (activityRef != null)
            return activityRef.get();
        else
            return null;
    }

    public final int getScreenHeight() {
        return getDisplayHeight(false, getActivity());
    }

    public final String getAppIdentifier() {
        String id = "";
        id = "de.zenrotec.dreamepg.tv." + getString2(de.zenrotec.dreamepg.tv.player.R.string.app_version_code);

        return id;
    }

    // Update tags
    public final void updateTags() {
        log("Singleton: Start updating tags", false, false, false);

        Enigma2Connection updateTask = Enigma2Connection.getInstance();
        List<LabelHolder> tags = null;
        try {
            tags = updateTask.getData("/web/gettags", new TypedElementHandler("e2tag", 8));
        } catch (Exception e) {}

        if (tags != null) {
            log("Singleton: Received tags #" + tags.size(), false, false, false);

            SQLiteDatabase db = database.db;
            db.beginTransactionNonExclusive();
            db.delete("tags", null, null);

            Date date = new Date();

            ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();

            for (LabelHolder tag : tags) {
                String tagName = tag.label.replace("\"", "");

                ContentValues values = new ContentValues();
                values.put("timestamp", EpgDatabase.getDateFormatter().format(date));
                values.put("tagname", tagName);

                contentValues.add(values);
            }

            for (ContentValues values : contentValues) {
                db.insert("tags", null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            this.runAsync(tags, "TAGS_DATA_AVAILABLE");
        }
        else
            getTags();
    }

    // Update renvalia
    public final void updateRenvalia(boolean allProfiles) {
        // Runs only when renvalia are enabled and setup is complete.
        if (ProfilePreferences.getInstance().getBoolean2("check_usepicons", true) && ProfilePreferences.getInstance().getBoolean2("setup_complete", false)) {
            List<Bouquet> bouquetList = null;
            List<ServiceReference> servicesList = new ArrayList<ServiceReference>();

            if (isOldReceiver()) {
                try {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        log("Disabled strict mode", false, false, false);
                    }

                    bouquetList = Enigma2Connection.getInstance().getBouquets(this.getContext(false), false);
                } catch (Exception e) {
                    bouquetList = getInstanceFor(this.getContext(false)).database.loadBouquets(0, true, false);
                }
            }
            else {
                bouquetList = getInstanceFor(this.getContext(false)).database.loadBouquets(0, true, false);

                if (allProfiles) {
                    ArrayList<String> profiles = ProfilePreferences.initInstance(this.getContext(false)).getProfileIds();

                    for (String profile : profiles) {
                        if (Integer.parseInt(profile) != 0)
                            bouquetList.addAll(getInstanceFor(this.getContext(false)).database.loadBouquets(Integer.parseInt(profile), true, false));
                    }
                }
            }

            if (bouquetList != null) {
                for (Bouquet bouquet : bouquetList) {
                    bouquet.loadServices();
                    List<ServiceReference> bouquetServices = bouquet.services;

                    if (isOldReceiver()) {
                        bouquet.loadServices();
                        bouquetServices = bouquet.allServices;
                    }

                    for (ServiceReference serviceReference : bouquetServices) {
                        if (!servicesList.contains(serviceReference))
                            servicesList.add(serviceReference);
                    }

                }

                EpgDatabase db = database;
                Context context = db.context;

                try {
                    final Set<String> serviceReferences = new LinkedHashSet<>();
                    for (ServiceReference serviceReference : servicesList) {
                        String reference = serviceReference.getReference();

                        serviceReferences.add(reference);
                    }

                    ArrayList<String> location = new ArrayList<>(serviceReferences);
                    String locationsForSql = EpgDatabase.toSqlList(location);
                    Cursor cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "serviceid IN(" + locationsForSql + ")",
                            null, null /* group by */, null /* filters by row groups */, null /* sort order */);

                    try {
                        Enigma2Connection.piconCount = 0;

                        if (cursor.getCount() != serviceReferences.size()) {
                            HashMap<String, String> serviceMapping = EpgDatabase.mapRenvalia(cursor, servicesList);

                            log("Renvalia: Get renvalia for services " + serviceMapping.size(), false, false, false);

                            if (ProfilePreferences.initInstance(context).getBoolean2("use_receiver", false)) {
                                Enigma2Connection.getInstance().updateRenvalia(serviceMapping, context, serviceMapping.size(), db);
                            }
                            if (ProfilePreferences.initInstance(context).getBoolean2("download_renvalia", true)) {
                                // The query is run again so the download step sees renvalia the
                                // receiver step may have just stored.
                                cursor.close();
                                cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "serviceid IN(" + locationsForSql + ")",
                                        null, null /* group by */, null /* filters by row groups */, null /* sort order */);
                                serviceMapping = EpgDatabase.mapRenvalia(cursor, servicesList);

                                Enigma2Connection.getInstance().downloadRenvalia(serviceMapping, context, serviceMapping.size(), db);
                            }

                            ProfilePreferences.initInstance(context).putBoolean("maxPiconWidthUpdated", true);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                } catch (OutOfMemoryError e) {
                    AppHelper.log("OutOfMemory while loading renvalia", false, false, false);
                } catch (Exception e) {
                    AppHelper.log("Exception while loading renvalia " + e.getMessage(), false, false, false);
                }
            }
        }
    }

    public final ArrayList<ServiceReference> getServiceList() {
        ArrayList<ServiceReference> allServices = new ArrayList<ServiceReference>();

        List<Bouquet> bouquets = getInstanceFor(this.getContext(false)).getBouquets();

        for (Bouquet b : bouquets) {
            b.loadServices();
            allServices.addAll(b.services);
        }

        return allServices;
    }

    public final String readLicense(Context context, int resId) {
        BufferedReader in = null;
        String license = null;

        contextRef = new WeakReference<>(context);

        try {
            InputStream raw = context.getResources().openRawResource(resId);
            if (raw == null) {
                throw new IOException("Error opening license file.");
            }
            in = new BufferedReader(new InputStreamReader(raw));
            license = readAllLines(in);

            // Backgroundcolor
            license = license.replace("<div style=\"REPLACE\">", "<div style=\"background-color:#ffffff;color:#000000\">");

            // Remove text
            if (license.contains("<PREMIUM>") && license.contains("</PREMIUM>")) {
                license = license.substring(0, license.indexOf("<PREMIUM>")) + license.substring(license.indexOf("</PREMIUM>") + 10);
            }

            return license;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignored, not much we can do anyway.
                }
            }
        }
    }

    public final void setSystemBarColors(Activity activity, int backgroundColor) {
        try {
            if (activity != null) {
                activity.getWindow().setStatusBarColor(backgroundColor);

                // Set navigation bar color
                if (isFullVersion()) {
                    int colorBackground = resolveColor(activity, de.zenrotec.dreamepg.tv.player.R.attr.colorListBackground);
                    activity.getWindow().setNavigationBarColor(colorBackground);
                }
            }
        } catch (Exception e) {
            // Do nothing, no error reporting needed
        }
    }

    public static boolean useHtmlEnabled = false;
    public static boolean brandingEnabled = false;
    public static String pendingMessage = null;
    public static Float fontScale = null;
    public static final HashMap sharedCache = new HashMap<>();
    public static final ArrayList sharedItems = new ArrayList<>();
    public static int defaultDelay = 1000;
    public HashMap cache;
    public final HashMap valueCache = new HashMap<>();
    // The current event is read with the next one as its parent (EpgDatabase.getCurrentEvent), for the info bar
    public boolean fullEventDetails = true;
    // Lets an Amazon build run on other devices (MainActivityTV.checkTvEnvironment); never set
    public boolean ignoreStoreCheck;
    // The data-update notification without a screen to open (BackgroundService); never set
    public boolean simpleNotification;
    // The single-service EPG reads a 24-hour window instead of all events (SingleEpgAdapter); never set
    public boolean multiDay;
    // Timeline and magazine queue an EPG update for channels with few events (EpgLoadTask); never set
    public boolean autoEpgUpdate;

    /** The TV app: its log file name and picon folder (isTvMode). */
    public final void initialize() {
        isTvMode = true;
    }

    /** The files directory that log file names are put in (getLogFilePath). */
    public final void initPaths() {
        currentChannelName = getContext(false).getFilesDir().getAbsolutePath() + "/";
    }

    public final HashMap getCachedValues() {
        return this.valueCache;
    }

    public final boolean isConnectionReady(final Context context) {
        final NetworkInfo info = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    public EpgConfig engine = null;
    public final CopyOnWriteArrayList pendingItems = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList activeItems = new CopyOnWriteArrayList<>();

    public final Integer getGenreCode(String genre) {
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
        PendingIntent alarmIntentPI = PendingIntent.getBroadcast(getContext(false), id + 1000, alarmIntent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
        log(new StringBuilder("Adding notification cancel alarm ID ").append(id).append(": ")
                .append(EpgDatabase.getDateFormatter().formatTime(date.getTime())).toString(), false, false, false);
        setAlarm(alarmManager, date, alarmIntentPI);
    }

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
            ProfilePreferences.initInstance(act).putBoolean("help_2", true);

            showAlertDialog(R.string.help_didyouknow,
                    R.string.help_timeline_click,
                    getInstanceFor(getActivity()).getAlertDialogTheme(),
                    act);
        }
    }

    public final void addMovieLocation(String location) {
        if (location != null && location.length() > 0) {
            // Locations always end with a slash and carry no quotes
            String normalized = (!location.endsWith("/") ? location.concat("/") : location).replace("'", "").replace("\"", "");
            LocationList locationList = getMovieLocations(null, false, false);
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

    public final boolean hasTimerChanges(List<?> timeritems) {
        if (timeritems != null && timeritems.size() > 0) {
            // Create list of timers found in DB
            List<Timer2> timerlist = EpgDatabase.readTimers(this.database.queryTimers(0));

            List<String> elementsProcessed = new ArrayList<String>();
            Date current = new Date();
            for (Object currentO : timeritems) {
                Timer2 currentItem = (Timer2) currentO;
                boolean isCompleted = currentItem.state == 1;
                if (!isCompleted && currentItem.endTime.after(current)) {
                    elementsProcessed.add(currentItem.reference + EpgDatabase.getDateFormatter().formatDate(currentItem.startTime) + EpgDatabase.getDateFormatter().formatDate(currentItem.endTime));
                }
            }

            // First check if we have timers that are no longer necessary and thus have been removed
            if (elementsProcessed.size() != timerlist.size()) {
                return true;
            }
            for (Timer2 timer : timerlist) {
                if (!elementsProcessed.contains(timer.reference + EpgDatabase.getTimerDateFormatter().formatDate(timer.startTime) + EpgDatabase.getTimerDateFormatter().formatDate(timer.endTime))) {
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

    public final void putListener(PropertyChangeListener listener, String key) {
        if (keyedCache.containsKey(key)) {
            removeListener((PropertyChangeListener) keyedCache.get(key));
        }
        addListener(listener);
        keyedCache.put(key, listener);
    }

    public final void runAsync(final Object rtr, String updateType) {
        Objects.toString(rtr);
        (new android.support.v4.media.EventDispatch(this, updateType, rtr, 1)).run();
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
            refName = ref.serviceName;
        }
        if (androidtv) {
            TaskManager.getInstanceForActivity(activity).addTask(new StandbyZapTask("Zap" + refName, 2, ref, false, true));
            // The stream is queued one second after the zap, from the main looper.
            TaskManager.getInstanceForActivity(activity).addTaskDelayed(new StreamPlayTask("Stream " + refName, ref, oscam, sat, pp, activity), 1000);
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
                TaskManager.getInstanceForActivity(activity).addTask(new AndroidTvFailedTask("Stream Android TV " + refName, ref, packageAndroidTv));
            } else {
                TaskManager.getInstanceForActivity(activity).addTask(new StreamPlayTask("Stream " + refName, ref, oscam, sat, pp, null));
            }
        }
    }

    public final void initSsl(Context context) {
        try {
            if (engine == null && context != null && !context.getClass().getSimpleName().equals("ReceiverRestrictedContext") && !context.getClass().getSimpleName().equals("ContextImpl")) {
                EpgConfig.keyStoreDir = "private";
                EpgConfig.keyStoreFile = "sslkeys.bks";

                SSLContext ctx = SSLContext.getInstance("TLS");

                engine = new EpgConfig(context);
                engine.ignoreCerts = ProfilePreferences.initInstance(context).getBoolean2("ignore_certs", false);
                ctx.init(null, new X509TrustManager[]{engine}, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                EpgConfig tmf = engine;
                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                if (defaultVerifier == null) {
                    throw new IllegalArgumentException("The default verifier may not be null");
                }
                HttpsURLConnection.setDefaultHostnameVerifier(tmf.hostnameVerifier(defaultVerifier));
            }
        } catch (Exception e) {
            logException("SSL: Error in MemorizingTrustManager", e);
        }
    }

    public final Object[] buildFolderTree(boolean forImport) {
        List<String> imported = new ArrayList<String>();
        if (forImport) {
            imported = getInstanceFor(getContext(false)).database.loadMovieLocations(ProfilePreferences.getInstance().getProfileIdIfOther(), true).locations;
        }
        ArrayList<FolderNode> mMovieDirs = new ArrayList<FolderNode>();
        LocationList locationList = getMovieLocations(null, (forImport ? false : true), false);
        ArrayList<String> dirs = new ArrayList<String>(locationList.locations);
        Collections.sort(dirs);
        String main = getMovieDir(true);
        for (int index = dirs.size()-1; index >=0; index--) {
            String current = (String) dirs.get(index);
            if ((index > 0) && (LocationList.isSameLocation(current, main))) {
                dirs.remove(index);
                dirs.add(0, main);
            }
        }
        int i = 0;
        for (String loc : dirs) {
            FolderNode current = new FolderNode(loc, i, (!forImport || imported.contains(loc)));
            FolderNode cur = findMatchingNode(mMovieDirs, current);
            if (cur == null) {
                while (loc.endsWith("/") && cur == null) {
                    loc = loc.substring(0, loc.length() - 1);
                    if (loc.contains("/")) {
                        loc = loc.substring(0, loc.lastIndexOf("/") + 1);
                    }
                    if (loc.equals("/") || loc.length() <= 0) {
                        mMovieDirs.add(current);
                        break;
                    }
                    // Do we have a parent node?
                    FolderNode parentNode = new FolderNode(loc, -1, false);
                    parentNode.placeholder = true;
                    cur = findMatchingNode(mMovieDirs, parentNode);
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

        return new Object[] {mMovieDirs2, dirs};
    }

}
