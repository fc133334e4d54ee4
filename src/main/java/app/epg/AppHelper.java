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
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.tv.player.R;
import db.EpgDatabase;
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

import timers.Timer2;
import app.ui.ProfilePreferences;
import engine.EpgConfig;
import store.Config;

public final class AppHelper {

	public static final DateFormatter TIME_FORMAT = DateFormatter.getInstance("HH:mm:ss", new Locale("de"));

	public static boolean dataLoaded = false;
	public static final CopyOnWriteArrayList globalListeners = new CopyOnWriteArrayList();
	public static boolean isRefreshing = false;
	public static boolean isReady = false;

	public static AppHelper instance = null;

	public static boolean isRunning = false;
	public static boolean extendedLogging = false;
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
	public static boolean debugLogging = false;
	public static boolean isBrandingMznet = false;

	public static String currentChannelName = null;
	public static String currentTitle = null;
	public static Float cachedScale = null;
	public static String dpiSetting = null;

	public static final HashMap instances = new HashMap();
	public static final HashMap lookupCache = new HashMap();
	public static HashMap cacheMap = null;
	public static final ArrayList ignoredIds = new ArrayList();
	public static int defaultMaxServices = 1000;
	public static Config dataStore = null;
	public static Logger logger = null;
	public static int counter = 0;

	public HashSet idSet;
	public ThreadPoolExecutor executor;
	public ThreadPoolExecutor secondaryExecutor;
	public String cachedText;
	public Broadcaster broadcaster;
	public CopyOnWriteArrayList entries;
	public TimedLabel timedLabel;
	public boolean active;
	public DreamTimelineView timelineView;
	public DreamMagazineView magazineView;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;
	public SessionState sessionState;
	public boolean enabled;
	public List items;
	public HashMap valueMap;
	public Integer cachedNumber;
	public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
	public final HashMap colorCache = new HashMap();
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
	public boolean busy2 = false;
	public Boolean cachedFlag = null;
	public final HashMap keyedCache = new HashMap();

	/**
	 * Sets the shared static instance before anything else, so code run later in this constructor
	 * can already reach it through the static field.
	 */
	public AppHelper(Context context) {
		instance = this;
		if (context != null) {
			contextRef = new WeakReference(context);
			// For an Activity, contextRef keeps the Activity's base context rather than the
			// Activity itself. activityRef keeps the Activity, weakly.
			if (context instanceof Activity) {
				activityRef = new WeakReference((Activity) context);
				contextRef = new WeakReference(((Activity) activityRef.get()).getBaseContext());
			}
		}
		// Only runs when resources and application info are available. Otherwise the logging flag
		// keeps its current static value.
		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
			// Extended logging turns on when the dbg string is "1", or else when the version name
			// ends in "_debug". Package lookup failures are ignored.
			setExtendedLogging(context, "1".equals(context.getString(R.string.dbg)));
			try {
				final String versionName = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				busy2 = versionName.endsWith("_debug");
				if (!extendedLogging) {
					setExtendedLogging(context, busy2);
				}
			} catch (final Exception ignored) {
			}
		} else {
			setExtendedLogging(context, extendedLogging);
		}

		// The static product flags come from the app_version_code string. Order matters:
		// isLegacyPlayer and needsStoragePermission read flags assigned above them. Without a
		// usable context, every flag keeps its previous value.
		if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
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
			isLegacyPlayer = "7".equals(getString2(R.string.app_version_code))
					|| isLandscape || busy || isVModeEnabled || iptvPlayer;
			debugEnabled = "7".equals(getString2(R.string.app_version_code)) || isLandscape;
			needsStoragePermission = "8".equals(getString2(R.string.app_version_code))
					|| "9".equals(getString2(R.string.app_version_code))
					|| isAndroidTvBox() || darkDialogs || dvbAlternate || iptvAlternate;
		}

		// The context must be non-null: contextRef is dereferenced here and below with no null
		// check.
		if (!busy2) {
			ProfilePreferences.initInstance((Context) contextRef.get())
					.getBoolean2("debug_ext", false);
		}
		debugLogging = ProfilePreferences.initInstance((Context) contextRef.get())
				.getBoolean2("logToFileNew", false);
		ProfilePreferences.initInstance((Context) contextRef.get())
				.getBoolean2("BRANDING_MZNET", false);

		if (context != null) {
			database = new EpgDatabase(context);
			try {
				// The database object is kept even if opening fails, so writableDatabase can stay
				// unset. Write-ahead logging is switched on only after a successful open.
				database.writableDatabase = database.getWritableDatabase();
				database.setWriteAheadLoggingEnabled(true);
			} catch (final Exception e) {
				logException("Exception getting writable database", e);
			}
			initSsl(context);
		}
	}

	/**
	 * Steps from -3000 to 3000 in 25 ms, giving 241 entries. This must stay in step with
	 * buildDelayValues so the indexes line up.
	 */
	public static ArrayList buildDelayLabels() {
		final ArrayList result = new ArrayList();
		for (int i = -3000; i <= 3000; i += 25) {
			result.add(i + " ms");
		}
		return result;
	}

	public static ArrayList buildDelayValues() {
		final ArrayList result = new ArrayList();
		for (int i = -3000; i <= 3000; i += 25) {
			result.add(Integer.valueOf(i));
		}
		return result;
	}

	/**
	 * The first matching branch wins, and the flags overlap. For example, busy also sets
	 * isLegacyPlayer, yet the result is "dvbPlayer.bkp".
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
	 * Diagonal in inches. Example: 1920x1080 px at 160 dpi gives 12 x 6.75 in, about 13.77. Any
	 * failure returns 0.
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
	 * A separator is added only once the builder holds text, so an empty first item adds no
	 * leading " / ". ["", "A"] gives "A".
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
	 * On a read error the lines read so far are returned. The reader is always closed, which also
	 * closes the stream. An exception from close is still thrown.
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
	 * The name must not be null. Uppercasing comes first, so the later replacements work on
	 * uppercase text. The result is lowercased.
	 */
	public static String normalizeChannelKey(String name) {
		name = name.toUpperCase();
		name = name.replace("[HD+]", "");
		name = name.replace("(06-20)", "");
		name = name.replace("_", "");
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
		// "FHD DE" must be replaced before "HD DE". Otherwise "X FHD DE" would end up as "XFHD"
		// instead of "XHD".
		name = name.replace("FHD DE", "HD");
		name = name.replace("HD DE", "HD");
		// This has to run while spaces are still present, so " DE" is only removed as a separate
		// word.
		name = name.replace(" DE", "");
		name = name.replace(" ", "");
		return name.toLowerCase();
	}

	/**
	 * A null name gives "". Every step works on the uppercased name, so the literal patterns are
	 * uppercase.
	 */
	public static String normalizeChannelName(String name, boolean stripPrefixes, boolean smartreveryHints) {
		if (name == null) {
			return "";
		}

		name = name.toUpperCase();

		if (stripPrefixes) {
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

			// A leading tag up to index 5 that ends in '|' is dropped, and a second tag of the
			// same kind is dropped as well. "DE | ZDF" becomes "ZDF".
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
			if (name.contains(":")) {
				final int index = name.indexOf(":");
				if (index <= 5) {
					name = name.substring(index + 1).trim();
				}
			}
		}

		// Drops a two-character extension after the last dot. "NAME.DE" becomes "NAME".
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
		// Drops a trailing two-character word. "ZDF XY" becomes "ZDF". The suffix checks run again
		// after this because that cut can expose " HD" or " SD".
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

		// For ORF names, a trailing single character after a space is removed. "ORF2 W" becomes
		// "ORF2". startsWith ensures length of at least 3, so the substring cannot go out of
		// range.
		if (name.startsWith("ORF") && " ".equals(name.substring(name.length() - 2, name.length() - 1))) {
			name = name.substring(0, name.length() - 2);
		}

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
		// Separators and spaces are removed last, after all the replacements that contain spaces
		// have run.
		name = name.replace("/", "");
		name = name.replace("'", "");
		name = name.replace(".", "");
		name = name.replace("-", "");
		name = name.replace("_", "");
		name = name.replace(" ", "");

		if (stripPrefixes) {
			name = name.replace("CHANNEL", "");
			// Each of "JR" and "EN" is stripped at most once, and only at the end.
			if (name.endsWith("JR")) {
				name = name.substring(0, name.lastIndexOf("JR"));
			}
			if (name.endsWith("EN")) {
				name = name.substring(0, name.lastIndexOf("EN"));
			}
		}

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

		// The final uppercase also covers the lowercase "rbb" inserted above.
		return name.toUpperCase().trim();
	}

	/**
	 * A limit of 0 means no truncation. A negative limit makes substring throw. A null or "N/A"
	 * result (any case) becomes "". The N/A check runs after truncation.
	 */
	public static String concatLimited(String primary, String secondary, int limit) {
		String result;
		if (primary == null || primary.length() == 0) {
			result = secondary;
		} else if (secondary == null || secondary.length() == 0 || secondary.equals(primary)) {
			result = primary;
		} else {
			result = android.support.v4.media.e_2.C(primary, " ", secondary);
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
	 * Returns true whenever no check applies: flag off, SDK below 23, or no activity. Returns
	 * false only when a permission request was just started.
	 */
	public static boolean checkStoragePermission(Activity activity) {
		boolean result = true;
		if (needsStoragePermission && Build.VERSION.SDK_INT >= 23 && activity != null) {
			final int permission = androidx.vectordrawable.graphics.drawable.a_2.a(activity);
			if (permission == -1) {
				result = false;
				androidx.core.widget.b.o(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
			}
		}
		return result;
	}

	public static void requestExactAlarmPermission(final Activity activity, boolean requestIfNeeded) {
		if (Build.VERSION.SDK_INT >= 34) {
			final AlarmManager alarmManager = (AlarmManager) activity.getSystemService("alarm");
			// The "asked" flag is stored before the dialog is shown, even when requestIfNeeded is
			// false, so the dialog appears at most once. Every later call with the permission
			// still missing opens the system settings screen directly.
			if (!alarmManager.canScheduleExactAlarms()) {
				if (!ProfilePreferences.initInstance(activity).getBoolean2("use_exact_alarms_asked", false)) {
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

	public static boolean requestStoragePermission(Activity activity, int requestCode) {
		boolean result = true;
		if (needsStoragePermission && Build.VERSION.SDK_INT >= 23 && activity != null) {
			final int permission = androidx.vectordrawable.graphics.drawable.a_2.a(activity);
			if (permission == -1) {
				result = false;
				activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
						requestCode);
			}
		}
		return result;
	}

	public static void restartApp(final Activity activity) {
		// Outside legacy hardware, both branches end the process with exit code 0. The only
		// difference is the log text, which depends on whether an activity was found.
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
	 * Keeps timers that started strictly before now and end strictly after now, excluding status
	 * 1. A null list gives an empty result.
	 */
	public static ArrayList filterActiveEntries(List list) {
		final Date now = new Date();
		final ArrayList result = new ArrayList();
		if (list != null) {
			for (Timer2 entry : (List<Timer2>) list) {
				final boolean completed = entry.status == 1;
				if (!completed && entry.startTime != null && entry.startTime.before(now)
						&& entry.endTime != null && entry.endTime.after(now)) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * The value is cached in EpgDatabase.timezoneOffset and computed only once, so later DST
	 * changes are not picked up until it is cleared. It is the device offset minus the saved zone
	 * offset, in ms. Example: UTC+2 device and UTC+1 saved gives 3600000. Any failure caches 0.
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

	public static void setAlarm(AlarmManager alarmManager, Date startTime, PendingIntent pendingIntent) {
		try {
			// From SDK 34, without exact-alarm permission, an alarm clock is used instead.
			// Failures are only logged, and only when a logger exists.
			if (Build.VERSION.SDK_INT >= 34) {
				if (alarmManager.canScheduleExactAlarms()) {
					log("Alarm: Set exact alarm Android 14", false, false, false);
					androidx.vectordrawable.graphics.drawable.a_2.k(alarmManager, startTime.getTime(), pendingIntent);
				} else {
					log("Alarm: Set fallback alarm Android 14", false, false, false);
					alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(startTime.getTime(), pendingIntent), pendingIntent);
				}
			} else if (Build.VERSION.SDK_INT >= 23) {
				log("Alarm: Set alarm M", false, false, false);
				androidx.vectordrawable.graphics.drawable.a_2.k(alarmManager, startTime.getTime(), pendingIntent);
			} else {
				alarmManager.setExact(0, startTime.getTime(), pendingIntent);
			}
		} catch (final Exception e) {
			if (logger != null) {
				logger.info("Exception in setAlarm", e);
			}
		}
	}

	public static String cleanTitle(String title) {
		try {
			if (title == null) {
				return "";
			}
			// Cuts the title one character before the SxxEyy marker, which drops the separator in
			// front of it. "Show S01E02" becomes "Show".
			final Pattern pattern = Pattern.compile("S[0-9][0-9]E[0-9][0-9]");
			final Matcher matcher = pattern.matcher(title);
			if (matcher.find()) {
				title = matcher.replaceAll("XXXXXX");
				title = title.substring(0, title.indexOf("XXXXXX") - 1);
			}
			if (title.contains("(")) {
				// "Tatort (Wh.)" becomes "Tatort". The character before "(" is dropped too.
				title = title.substring(0, title.indexOf("(") - 1);
			}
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

	public static String getDownloadPath() {
		// Always ends with a separator, so callers can append a file name directly.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath() + File.separator;
	}

}
