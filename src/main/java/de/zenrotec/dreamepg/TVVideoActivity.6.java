package de.zenrotec.dreamepg;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import app.data.EpgDatabase;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialog.callbacks.ViewHolderState;
import app.dialogs.PinDialogFragment;
import app.epg.AppHelper;
import app.epg.PendingStreams;
import app.model2.BaseService;
import app.model2.ServiceReference;
import de.zenrotec.dreamepg.tv.player.R;
import filter.ThemeHelper;
import app.ui.Action2;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TVVideoClickListener;
import app.ui.TVVideoDialogCallback;
import app.ui.TimedUiTask;
import app.ui.TimeshiftManager;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Full-screen player screen. The static fields outlive each instance; onDestroy resets alive,
 * active, activityRef and isInitialized.
 */
public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
	public static BaseService currentChannel;
	public static String currentServiceRef;
	public static WeakReference activityRef;
	public static boolean externalPlayerStarted;
	public static boolean isPinVerified;
	public static boolean active;
	public static boolean isInitialized;
	public static boolean alive;
	public static boolean autoZap;
	public boolean buttonBarVisible;
	public boolean blockMenu;
	public boolean changeChannelsUp;
	public boolean destroyed;
	public boolean hasFocus;
	public boolean defaultVolumeApplied;
	public Timer hideTimer = null;
	public Timer epgRefreshTimer = null;

	public boolean isFullscreen = false;
	public int displayMode = -1;
	public boolean epgLoaded = false;
	public long lastTimestamp = 0L;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.getInstanceFor(this);
		ThemeHelper.getInstance();

		AppHelper.log("TVVideoActivity start", false, false, false);

		// The PIN must be entered again for every new activity instance.
		isPinVerified = false;

		AppHelper.getInstanceFor(this).hideSystemUi(this);
		alive = true;
		defaultVolumeApplied = false;
		AppHelper.getInstanceFor(this).addUniqueListener(this);

		ThemeHelper.getInstance().applyTheme(this);

		changeChannelsUp = ProfilePreferences.initInstance(this).getString3("change_channels", "right").equals("up");
		try {
			// An unparsable preference skips setDisplayMode and leaves displayMode at -1.
			setDisplayMode(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("defaultDisplayMode", "-1")));
		} catch (Exception e) {
		}

		Intent intent = null;
		if ((null != (intent = getIntent())) && (null != getIntent().getData())) {
			List<String> segments = getIntent().getData().getPathSegments();
			if ((segments.size() >= 2) && (TextUtils.equals(segments.get(0), "play"))) {
				String reference = segments.get(1).replace(";", "/");
				boolean movie = (segments.size() >= 5) && ("1".equals(segments.get(2)));
				BaseService service = new BaseService();
				// currentChannel is set before the bouquet lookups so that the movie branch can
				// fill in its summary and image flag.
				setCurrentService(service);
				TVVideoActivity.currentChannel = service;
				ServiceReference svcRef = AppHelper.getInstanceFor(this).findServiceInBouquet(null, reference);
				if (null != svcRef) {
					androidx.mediarouter.media.c_2.o(new StringBuilder("Svc to play: "), svcRef.serviceName2, false, false, false);
					TVVideoActivity.currentChannel.setName("");
					TVVideoActivity.currentChannel.setReference(reference);
					TVVideoActivity.currentChannel.setServiceName(svcRef.serviceName2);
				}
				TVVideoActivity.currentServiceRef = AppHelper.getInstanceFor(this).findBouquetForService(reference, true).reference2;
				if (movie) {
					String server = segments.get(3).replace(";", "/");
					String file = segments.get(4);
					androidx.mediarouter.media.c_2.o(new StringBuilder("WatchNext/Recommendations: Movie to play: ")
							.append(reference).append("/").append(server).append("/"), file, false, false, false);
					TVVideoActivity.currentChannel.summary = server;
					TVVideoActivity.currentChannel.hasImage = true;
					service = null;
					// The movie is looked up by its "file" column, matched against the server
					// segment. Segment 4 is only logged.
					String sql = "file = \"" + EpgDatabase.escapeSql(server) + "\"";
					final Cursor cursor = AppHelper.getInstanceFor(this).database.db.query("movies", null, sql, null, null, null, null, null);
					try{
						// Only the first matching row is used; any further duplicates are ignored.
						cursor.moveToFirst();

						if (!cursor.isAfterLast()) {
							service = new BaseService();
							service.setName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
							service.setReference(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
							service.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
							service.setPrimaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("description")));
							service.setSecondaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
							service.summary = cursor.getString(cursor.getColumnIndexOrThrow("file"));
							service.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
							service.note = cursor.getString(cursor.getColumnIndexOrThrow("servicereffile"));
							service.duration = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
							service.updateEndTime();
							service.setFolder(cursor.getString(cursor.getColumnIndexOrThrow("location")));
							try {
								service.setStartTime(EpgDatabase.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
							} catch (ParseException e) {
							}
							Integer i = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("seen")));
							if (null != i) {
								service.setProgress(i);
							}
							Float f = Float.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("seenpercent")));
							if (null != f) {
								service.setProgressFloat(f);
							}
						}
					} finally {
						cursor.close();
					}
					// If no movie row matches, currentChannel becomes null and onCreate returns
					// before the stream, the timers and the media session are set up.
					TVVideoActivity.currentChannel = service;
					if (null == TVVideoActivity.currentChannel) {
						return;
					}
				} else {
					AppHelper.log("WatchNext/Recommendations: Svc to play: " + reference, false, false, false);
					Set<String> protectedBouquets = androidx.mediarouter.media.c_2.j(ProfilePreferences.getInstance(), "protected_bqs");
					Set<String> unlockedBouquets = androidx.mediarouter.media.c_2.j(ProfilePreferences.getInstance(), "unlocked_bqs");
					String bouquetTitle = (AppHelper.getInstanceFor(this).findBouquetByTitle(TVVideoActivity.currentServiceRef) != null) ?
							AppHelper.getInstanceFor(this).findBouquetByTitle(TVVideoActivity.currentServiceRef).title : "";
					// A protected bouquet that is not unlocked shows the PIN dialog and leaves
					// onCreate before any stream is started. If the dialog cannot be shown,
					// nothing plays.
					if(protectedBouquets.contains(bouquetTitle) && !unlockedBouquets.contains(bouquetTitle)){
						PinDialogFragment pin = new PinDialogFragment();
						pin.mode = 2;
						pin.requestCode = 5;
						pin.callback = this;
						try {
							pin.show(getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
						return;
					}
				}

				String preferredPlayer = TVVideoActivity.getPreferredPlayer(this, TVVideoActivity.currentChannel);
				// null, "EXO" and "SOFTWARE" keep playback in this activity. Any other value hands
				// the channel to that external player and skips the rest of setup.
				if (preferredPlayer != null && !"EXO".equals(preferredPlayer) && !"SOFTWARE".equals(preferredPlayer)) {
					TVVideoActivity.playInExternalPlayer(this, TVVideoActivity.currentChannel, preferredPlayer);
					return;
				}
			}
		}

		// hasFocus holds the transcoding_enabled preference here. With behaviour 1 the user picks
		// stream or transcode in a dialog instead of the stream starting directly.
		this.hasFocus = ProfilePreferences.initInstance(this).getBoolean2("transcoding_enabled", false);
		int transcodingOption = ProfilePreferences.initInstance(this).getInt2(0, "transcoding_behaviour");

		if (this.hasFocus && transcodingOption == 1) {
			MessageDialogFragment.showFiveButtons(this, R.string.stream_or_transcode, R.string.stream_or_transcode_msg, R.string.stream_or_transcode_stream, null, R.string.stream_or_transcode_transcode, new TVVideoDialogCallback(this, 5));
		} else {
			startStream();
		}


		String sleeptimer = ProfilePreferences.initInstance(this).getString3("sleeptimer", "");
		String sleeptimerManual = ProfilePreferences.initInstance(this).getString3("sleeptimer_manual", "");
		// isFullscreen is set when a sleep timer is configured ("0" or empty means off) or a
		// manual one is pending. onDestroy clears the manual value.
		this.isFullscreen = (sleeptimer.length() > 0 && !"0".equals(sleeptimer)) || sleeptimerManual.length() > 0;

		try {
			// Cancel any earlier timer so the minute task never runs twice.
			if (this.hideTimer != null) {
				this.hideTimer.cancel();
			}
			this.hideTimer = new Timer();
			TimedUiTask task = new TimedUiTask(this, 0);
			// First run just after the next full minute, then every minute
			int delay = 1000 * (60 - new Date().getSeconds() + 1);
			// Date.getSeconds() can return up to 61 during a leap second, which makes the delay 0;
			// in that case the first run waits a full minute instead. At 45 seconds past the
			// minute the delay is 1000 * (60 - 45 + 1) = 16000 ms.
			if (delay <= 0) {
				delay = 60000;
			}
			this.hideTimer.schedule(task, delay, 60000);
		} catch (Exception e) {
			android.support.v4.media.e_2.w(e, new StringBuilder("Timer exception: "), false, false, false);
		}

		// The OSD help is shown only once per profile. The flag is stored before the overlay
		// appears, so a failure while showing it does not repeat it.
		if (!ProfilePreferences.initInstance(this).getBoolean2("help_osd_v9", false)) {
			ProfilePreferences.initInstance(this).putBoolean("help_osd_v9", true);

			boolean changeChannelsUp = this.changeChannelsUp;
			int keyUp = ProfilePreferences.initInstance(this).getInt2(0, "button_up");
			int keyLongUp = ProfilePreferences.initInstance(this).getInt2(2, "button_long_up");
			int keyDown = ProfilePreferences.initInstance(this).getInt2(1, "button_down");
			int keyLongDown = ProfilePreferences.initInstance(this).getInt2(3, "button_long_down");
			int keyRight = ProfilePreferences.initInstance(this).getInt2(0, "button_right");
			int keyLongRight = ProfilePreferences.initInstance(this).getInt2(2, "button_long_right");
			int keyLeft = ProfilePreferences.initInstance(this).getInt2(1, "button_left");
			int keyLongLeft = ProfilePreferences.initInstance(this).getInt2(3, "button_long_left");

			ImageView ivHelp = findViewById(R.id.imageViewHelp);
			View layoutHelp = findViewById(R.id.layoutHelp);

			ivHelp.setVisibility(View.VISIBLE);
			ivHelp.bringToFront();
			layoutHelp.setVisibility(View.VISIBLE);
			layoutHelp.bringToFront();

			ivHelp.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.osd_help, getTheme()));

			// When channels change with up/down, left/right show the configured short and long
			// actions and the vertical long labels are hidden. The other mode is the mirror image.
			if (changeChannelsUp) {
				((TextView)findViewById(R.id.textViewHelpTopLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setVisibility(View.VISIBLE);

				((TextView)findViewById(R.id.textViewHelpBottom)).setText(R.string.help_channel_prev);
				((TextView)findViewById(R.id.textViewHelpTop)).setText(R.string.help_channel_next);

				((TextView)findViewById(R.id.textViewHelpRight)).setText(getActionLabelRes(keyRight));
				((TextView)findViewById(R.id.textViewHelpRightLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongRight)));
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(getActionLabelRes(keyLeft));
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongLeft)));

			} else {
				((TextView)findViewById(R.id.textViewHelpTopLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setVisibility(View.GONE);

				((TextView)findViewById(R.id.textViewHelpLeft)).setText(R.string.help_channel_prev);
				((TextView)findViewById(R.id.textViewHelpRight)).setText(R.string.help_channel_next);

				((TextView)findViewById(R.id.textViewHelpTop)).setText(getActionLabelRes(keyUp));
				((TextView)findViewById(R.id.textViewHelpTopLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongUp)));
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(getActionLabelRes(keyDown));
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongDown)));

			}
			Timer t = new Timer();
			// First run after 7 s, then every 5 s. The task receives its own timer.
			t.schedule(new ViewHolderState(this, ivHelp, layoutHelp, t), 7000, 5000);
		}

		((ImageButton)findViewById(R.id.imageButtonServicePrev)).setOnClickListener(new TVVideoClickListener(this, 0));
		((ImageButton)findViewById(R.id.imageButtonServiceNext)).setOnClickListener(new TVVideoClickListener(this, 1));

		if (null != TVVideoActivity.currentChannel) {
			if (!TVVideoActivity.currentChannel.hasContent()) {
				ScreenNavigator.getInstance().getCachedHolder(this, TVVideoActivity.currentServiceRef);
			}
		}

		AppHelper appHelper = AppHelper.getInstanceFor(this);
		appHelper.acquireLocks(getApplicationContext(), false, true);

		// Voice control defaults to on, so the media session is normally created.
		if (ProfilePreferences.initInstance(this).getBoolean2("use_voice", true) || isMediaSessionEnabled()) {
			AppHelper.log("MediaSession TV: Create", false, false, false);
			this.mediaSession = new android.support.v4.media.session.i0_2(this, BasePlayerActivity.class.getSimpleName(), null, null);
			this.mediaSession.d(new android.support.v4.media.session.t_2(this, 2), null);
			this.mediaSession.a.m();
			updateSessionState(true);
			this.mediaSession.c(true);
		}

		// Re-applied because the movie branch may have replaced currentChannel with the database
		// entry.
		setCurrentService(TVVideoActivity.currentChannel);

		// autoZap is one-shot and is cleared before picture-in-picture is entered.
		if (TVVideoActivity.autoZap) {
			TVVideoActivity.autoZap = false;
			enterPictureInPicture();
		}
	}

	@Override
	public final void onDestroy() {

		alive = false;
		setPlaying(false);
		AppHelper.getInstanceFor(this).removeListener(this);

		active = false;
		destroyed = true;
		ScreenNavigator.detailsOverlayShown = false;
		ScreenNavigator.getInstance().cachedHolder = null;

		TVVideoActivity.activityRef = null;

		ScreenNavigator.getInstance().removeTimerList(this);

		try {
			// Clearing the manual sleep timer keeps the next start from turning it on again.
			ProfilePreferences.initInstance(this).putString("sleeptimer_manual", "");
			if (this.hideTimer != null) {
				this.hideTimer.cancel();
			}
			if (this.epgRefreshTimer != null) {
				this.epgRefreshTimer.cancel();
			}
		} catch (Exception e) {
		}

		// Timeshift is stopped only when neither blockMenu nor isInitialized is set.
		if (!blockMenu && !TVVideoActivity.isInitialized) {
			TimeshiftManager.getInstance(this).stop();
		}

		if (TVVideoActivity.currentChannel != null) {
			// The last reference played is kept for the next start.
			ProfilePreferences.initInstance(this).putString("last_channel", TVVideoActivity.currentChannel.getReference());
		}

		TVVideoActivity.alive = false;
		AppHelper appHelper = AppHelper.getInstanceFor(this);
		appHelper.releaseWakeLocks();

		// The session is released and nulled so the check stays valid if onDestroy runs again.
		if (null != mediaSession) {
			this.mediaSession.a.release();
			mediaSession = null;
		}

		// The shared timeshift manager is cleared unless isInitialized is set; the flag is reset here.
		if (TVVideoActivity.isInitialized) {
			TVVideoActivity.isInitialized = false;
		} else {
			TimeshiftManager timeshiftMgr = TimeshiftManager.instance;
			if (null != timeshiftMgr) {
				timeshiftMgr.context = null;
				TimeshiftManager.instance = null;
			}
		}

		// Runs after locks and the media session are released, just before the superclass
		// teardown.
		PendingStreams.moveAllPending();

		super.onDestroy();
	}

}
