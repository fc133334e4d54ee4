/*
 * Abstract base for the TV player screen. playUrl normalises the stream address, lazily creates a
 * media player through startPlayback and hands the URL to it, while subclasses supply settings,
 * screen size, playback state and metadata through the abstract methods. The class also handles
 * the work around playback: audio focus, media session state, attaching teletext,
 * picture-in-picture changes and refresh-rate switching through a lazily created UhdHelper.
 * onPause and onDestroy tear down the shared task fields, and onDestroy also releases the
 * receiver, listener and audio-focus fields. Several methods cast this to TVVideoActivity or
 * BaseActivity, so a concrete subclass must be both.
 */
package app.dialog.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import app.channel.list.LoadTask;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.tasks.DispatchRunnable;
import app.tvrecommend.RecommendTask;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import receiver.ScanReceiver;
import exo.player.ExoMediaPlayer;
import app.teletext.TeletextCache;
import app.teletext.TeletextView;
import display.DisplayChangeListener;
import display.DisplayModeListener;
import display.ModeHandler;
import display.UhdHelper;
import builder.DefaultBuilder;
import app.ui.ProfilePreferences;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

public abstract class BasePlayerActivity extends Activity implements PlayerCallback, DisplayModeListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Address handed to the player. shouldUseExoPlayer reads this field, not the settings, to pick
	 * the player type, so it must hold the target URL before startPlayback runs.
	 */
	public String streamUrl;
	public String channelId;
	/**
	 * Final, and reported as the playback position in every media session state that
	 * updateMediaSession builds.
	 */
	public final long timeoutMs = 36000000L;
	public PlayerSettings currentSource;
	public LoadTask pollTask;
	/**
	 * Created on the first playUrl and replaced by startPlayback. getDelayMillis, togglePlayPause,
	 * setupTeletext and getDisplayTitle use it without a null check, so playUrl must have run
	 * before them.
	 */
	public MediaPlayerBase player;
	public MediaPlayerBase secondaryPlayer;
	public ExoMediaPlayer exoPlayer;
	public RecommendTask monitorMediaPlayerTask;
	public String channelName;
	public String subtitle = "";
	public TeletextView teletextView;
	public boolean liveStream;
	public android.support.v4.media.session.MediaSessionCompat mediaSession;
	public boolean prepared;
	public boolean monitorCancelled = false;

	/**
	 * Static, so every instance shares it. It gates onAudioFocusChange and is reset in onDestroy.
	 */
	public static boolean pipActive;

	public boolean startPaused;

	public boolean teletextAttached;

	public ScanReceiver pipReceiver;
	public int playbackStarted;
	public long lastUpdateTime = 0;
	public int streamType;
	/**
	 * Audio delay saved when focus is lost in picture-in-picture. The value -1 means nothing is
	 * saved, and a saved value below zero is treated the same way, so the restore steps skip it.
	 */
	public int savedPlayerMode = -1;
	/**
	 * Subtitle track that was active when picture-in-picture began, restored on leaving it. The
	 * value -1 means none was saved.
	 */
	public int savedWindowMode = -1;
	public UhdHelper displayModeManager;
	/**
	 * Kept so onDestroy can abandon the same request. It is only set on API 26 and above.
	 */
	private AudioFocusRequest audioFocusRequest;

	/**
	 * Back, Escape and gamepad B all count as one back action.
	 */
	public static boolean isBackKey(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B);
	}

	/**
	 * Centre, Menu, Enter, numpad Enter, Select and gamepad A all count as one confirm action.
	 */
	public static boolean isSelectKey(int keyCode) {
		return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A);
	}

	/**
	 * Stores the request in fields and creates a player only when none exists, then prepares the
	 * media. Later calls reuse the same player, so the player-type choice is made only once per
	 * player instance.
	 */
	public final void playUrl(String url, String channelId, boolean isLive, int streamType, boolean startPaused) {
		this.streamUrl = url;

		// Every occurrence of the loopback address is replaced by the internal host from the
		// profile settings. When that setting is absent, the default is the loopback address
		// itself, so the URL stays unchanged.
		if (this.streamUrl != null && this.streamUrl.contains("127.0.0.1"))
			this.streamUrl = this.streamUrl.replace("127.0.0.1", ProfilePreferences.getInstance().getString3("edittext_host_internal", "127.0.0.1"));

		this.liveStream = isLive;
		this.channelId = channelId;
		this.startPaused = startPaused;
		this.streamType = streamType;

		// streamUrl has already been assigned at this point, which startPlayback needs in order to
		// choose the player type.
		if (player == null)
			startPlayback(createPlayerSettings());
		// The last flag is true only when a current channel exists and its reference is a stream
		// URL.
		player.prepareMedia(streamUrl, isLive, channelId, startPaused, this.streamType, TVVideoActivity.currentChannel != null ? Enigma2Connection.isStreamUrl(TVVideoActivity.currentChannel.getReference()) : false);
	}

	/**
	 * Overwrites the player field without releasing the previous player. A caller that holds a
	 * live player must release it first, as reconnectRtsp does.
	 */
	public final void startPlayback(PlayerSettings src) {
		currentSource = src;
		if (shouldUseExoPlayer(currentSource))
			player = new ExoMediaPlayer(this);
		else
			player = new DefaultBuilder(this);

		// This check allows N and above, but requestAudioFocus only sends a request on O and
		// above. On N it just builds the attributes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			requestAudioFocus();

		// This activity is passed as both the context and the callback that receives player
		// events.
		player.initialize(BasePlayerActivity.this, currentSource, BasePlayerActivity.this,false, false);
	}

	public final boolean isInPipMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return isInPictureInPictureMode();
		return false;
	}

	/**
	 * Asks for full media focus and accepts a delayed grant. Focus changes arrive in
	 * onAudioFocusChange through a Handler bound to the calling thread's looper. If that thread
	 * has no looper, the exception is caught and logged like any other failure, and playback goes
	 * on without focus.
	 */
	public final void requestAudioFocus() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
											.setUsage(AudioAttributes.USAGE_MEDIA)
											.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
											.build();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
						.setAudioAttributes(playbackAttributes)
						.setAcceptsDelayedFocusGain(true)
						.setOnAudioFocusChangeListener(this, new Handler())
						.build();

				final Object mFocusLock = new Object();

				// Stored before the request is made, so onDestroy abandons it whatever the result.
				audioFocusRequest = focusRequest;
				int res = audioManager.requestAudioFocus(focusRequest);
				// The result is only logged. startPlayback goes on to initialize the player
				// whether focus was granted, refused or delayed.
				synchronized (mFocusLock) {
					if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
						AppHelper.log("Audio focus failed", false, false, false);
					} else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						AppHelper.log("Audio focus granted", false, false, false);
					} else if (res == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
						AppHelper.log("Audio focus delayed", false, false, false);
					}
				}
			}
		} catch (Exception e) {
			AppHelper.logException("Audio Focus error", e);
		}
	}

	/**
	 * monitorCancelled is set even when no task exists. The field is cleared after cancel(true),
	 * so a repeated call only sets the flag again.
	 */
	public final void cancelMonitorTask() {
		AppHelper.log("cancelMonitorMediaPlayerTask", false, false, false);
		monitorCancelled = true;
		if (monitorMediaPlayerTask != null) {
			monitorMediaPlayerTask.cancel(true);
			monitorMediaPlayerTask = null;
		}
	}

	/**
	 * Does nothing while teletextAttached is true. Otherwise it stops playback, replaces any old
	 * teletext view with a new hidden one sized for the screen, points the page cache at the
	 * current channel, starts a dispatch thread and mutes the player.
	 */
	public final void setupTeletext() {
		if (!teletextAttached) {
			String newKey = TeletextCache.currentKey;
			String key = TVVideoActivity.currentChannel != null ? TVVideoActivity.currentChannel.getReference() : null;

			// Cached pages belong to one channel reference. A missing key or a different one
			// empties both page collections before the view is rebuilt.
			if (newKey == null || !newKey.equals(key)) {
				TeletextCache.readyPages.clear();
				TeletextCache.pending.clear();
			}

			stopPlayback();

			if (teletextView != null)
				((RelativeLayout) findViewById(R.id.mainLayout)).removeView(teletextView);

			TVVideoActivity activity = (TVVideoActivity) this;
			teletextView = new TeletextView(activity, activity, activity, TVVideoActivity.currentChannel != null ? TVVideoActivity.currentChannel.getServiceName() : null, !isSmallScreen(), AppHelper.getInstanceFor(activity).getDisplayWidth(true, activity), AppHelper.getInstanceFor(activity).getDisplayHeight(true, activity));
			teletextView.setVisibility(View.GONE);

			if (ProfilePreferences.initInstance(activity).getBoolean2("teletext_transparent", false)) {
				teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black_trans));
			} else {
				teletextView.setBackgroundColor(getResources().getColor(R.color.teletext_black));
			}

			teletextView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			if (!isSmallScreen()) {
				// On a large screen the width is 40 character offsets, so an offset of 24 gives
				// 960. The height is the shorter screen side, and the view is docked on the right.
				teletextView.getLayoutParams().width = teletextView.getCharOffset() * 40;
				teletextView.getLayoutParams().height = getScreenHeight() > getScreenWidth() ? getScreenWidth() : getScreenHeight();

				((RelativeLayout.LayoutParams) teletextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				// On a small screen the width is the longer screen side, with a left border of
				// 100.
				teletextView.getLayoutParams().width = getScreenHeight() > getScreenWidth() ? getScreenHeight() : getScreenWidth();
				teletextView.setBorderLeft(100);
			}

			((RelativeLayout) findViewById(R.id.mainLayout)).addView(teletextView);
			teletextView.setBold(ProfilePreferences.initInstance(activity).getBoolean2("teletext_bold", false));
			teletextView.setTransparent(ProfilePreferences.initInstance(activity).getBoolean2("teletext_transparent", false));
			teletextView.setSmall(!isSmallScreen());
			teletextAttached = true;

			((BaseActivity) this).setTeletextEnabled(true);

			newKey = TVVideoActivity.currentChannel != null ? TVVideoActivity.currentChannel.getReference() : null;
			if (TeletextCache.currentKey == null || !TeletextCache.currentKey.equals(newKey)) {
				TeletextCache.readyPages.clear();
				TeletextCache.pending.clear();
			}

			// The key is recorded after the comparison, so the next setup compares against this
			// channel.
			TeletextCache.currentKey = newKey;
			TeletextCache.attach(this);
			Thread t = new Thread(new DispatchRunnable(BasePlayerActivity.this, 28));
			t.start();

			player.setMute(true);
		}
	}

	/**
	 * Scales the player's buffered position by 1000, so 4 becomes 4000.
	 */
	public final long getDelayMillis() {
		return player.getBufferedPosition() * 1000L;
	}

	/**
	 * Created lazily with this activity as its listener. onDestroy clears the listener but keeps
	 * the instance.
	 */
	public final UhdHelper getDisplayModeManager() {
		if (displayModeManager == null) {
			displayModeManager = new UhdHelper(this);
			displayModeManager.displayModeListener = this;
		}
		return displayModeManager;
	}

	/**
	 * Returns true when playback is now running. Under time shift, pausing marks the shift paused
	 * and clears hasNextEvent. Resuming reverses this and hides the controls flag.
	 */
	public final boolean togglePlayPause() {
		if (player.isPlaying()) {
			AppHelper.log("Playing -> Pause", false, false, false);
			if (isTimeshiftActive()) {
				setTimeshiftPaused(true);
				((TVVideoActivity) this).hasNextEvent = false;
			}
			player.pause();
			return false;
		} else {
			AppHelper.log("Pause -> Playing", false, false, false);
			if (isTimeshiftActive()) {
				((TVVideoActivity) this).hasNextEvent = true;
				((TVVideoActivity) this).controlsVisible = false;
				setTimeshiftPaused(false);
			}

			player.play();
			return true;
		}
	}

	/**
	 * Does nothing when there is no session. Otherwise it publishes playing or paused at speed
	 * 1.0, stamped with the current elapsed realtime, plus the metadata the subclass builds.
	 * Errors are logged, not thrown.
	 */
	public final void updateMediaSession(boolean playing) {
		try {
			if (mediaSession != null) {
				AppHelper.log("MediaSession TV: Update", false, false, false);
				PlaybackStateCompat state = new PlaybackStateCompat.Builder().setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
						timeoutMs, 1.0f, SystemClock.elapsedRealtime()).setActions(895L).build();
				mediaSession.setPlaybackState(state);
				mediaSession.setMetadata(createMediaMetadata());
			}
		} catch (Exception e) {
			AppHelper.logException("MediaSession update error", e);
		}
	}

	/**
	 * Called before every startPlayback from playUrl and reconnectRtsp, so each new player gets
	 * freshly built settings.
	 */
	public abstract PlayerSettings createPlayerSettings();

	/**
	 * URLs starting with rtsp:, rtp:, rtmp: or udp: fall back to DefaultBuilder even when the
	 * settings request ExoMediaPlayer. For example, an rtsp: URL with useExoPlayer true returns
	 * false. Any other URL, or a null one, follows the setting.
	 */
	public final boolean shouldUseExoPlayer(PlayerSettings src) {
		if (streamUrl != null && (streamUrl.startsWith("rtsp:") || streamUrl.startsWith("rtp:") || streamUrl.startsWith("rtmp:") ||
				streamUrl.startsWith("udp:")) && src.useExoPlayer) {
			AppHelper.log("Ignoring ExoPlayer request for RTSP url. Using VLC.", false, false, false);
			return false;
		}
		return src.useExoPlayer;
	}

	public abstract int getScreenWidth();

	public abstract int getScreenHeight();

	public abstract long getPosition();

	public abstract boolean isPaused();

	public abstract void showControls();

	public abstract void hideControls();

	public abstract boolean isTeletextAvailable();

	public abstract boolean isSmallScreen();

	public abstract void stopPlayback();

	public abstract void setTeletextEnabled(boolean enabled);

	public abstract boolean isAudioOnly();

	public abstract MediaMetadataCompat createMediaMetadata();

	public abstract boolean hasSubtitles();

	public abstract boolean isTimeshiftActive();

	public abstract boolean isSeekable();

	public abstract void setTimeshiftPaused(boolean b);

	public abstract void setTeletextPage(int i);

	@Override
	public abstract void onPlayerEvent(PlayerEvent event);

	@Override
	public abstract void error(String msg);

	@Override
	public final void onTeletextPage(int page) {
		if (teletextView != null) {
			if (((Integer) page).equals(teletextView.waitingPage)) {
				teletextView.callback.debug("Teletext: Loading page after waiting " + page);
				teletextView.loadPage(teletextView.waitingPage, false, false);
			} else if (teletextView.waitingPage == null && ((Integer) page).equals(teletextView.page) && teletextView.pendingPage == null) {
				teletextView.callback.debug("Teletext: Loading page " + page);
				teletextView.loadPage(teletextView.page, false, false);
			}

			Integer currentPage = teletextView.getCurrentPage();
			// When the arrived page is the one on screen, runOnUiThread runs the refresh directly
			// if already on the UI thread and otherwise posts it there.
			if (currentPage.equals(page)) {
				runOnUiThread(new UiRunnable(this, 1));
			}
		}
	}

	/**
	 * Picks a size from the message length, using thresholds that depend on LEADING_MARGIN, then
	 * divides by 1.5 when the screen is under 1200 high. Lengths 80 to 89 end at 20 because the
	 * 90-or-more test comes first. For example, margin 16 and length 85 give 20, then about 13.33
	 * at height 1080. With margin 19, only lengths under 90 change the default of 20.
	 */
	public static float computeTextSize(BasePlayerActivity activity, String message, int LEADING_MARGIN, int screenHeight) {
		float fontSize = 20;
		if (LEADING_MARGIN == 16) {
			if (message.length() < 60) {
				fontSize = 30;
			} else {
				if (message.length() >= 60 && message.length() < 80) {
					fontSize = 25;
				} else if (message.length() >= 90) {
					fontSize = 15;
				} else if (message.length() >= 80) {
					fontSize = 20;
				}
			}
		} else if (LEADING_MARGIN == 19) {
			if (message.length() < 90) {
				fontSize = 25;
			}
		} else if (LEADING_MARGIN == 13) {
			if (message.length() < 50) {
				fontSize = 35;
			} else if (message.length() < 60) {
				fontSize = 30;
			} else {
				if (message.length() >= 60 && message.length() < 80) {
					fontSize = 25;
				} else if (message.length() >= 90) {
					fontSize = 15;
				} else if (message.length() >= 80) {
					fontSize = 20;
				}
			}
		} else if (LEADING_MARGIN == 10) {
			if (message.length() < 40) {
				fontSize = 40;
			} else if (message.length() < 60) {
				fontSize = 30;
			} else {
				if (message.length() >= 60 && message.length() < 80) {
					fontSize = 25;
				} else if (message.length() >= 90) {
					fontSize = 15;
				} else if (message.length() >= 80) {
					fontSize = 20;
				}
			}
		} else {
			if (message.length() < 60) {
				fontSize = 30;
			} else if (message.length() >= 60 && message.length() < 80) {
				fontSize = 25;
			} else if (message.length() >= 90) {
				fontSize = 15;
			} else if (message.length() >= 80) {
				fontSize = 20;
			}
		}

		if (screenHeight < 1200) {
			fontSize /= 1.5f;
		}
		return fontSize;
	}

	/**
	 * The value -1 asks for a mode in the 50 Hz family and -3 for one in the 60 Hz family, at the
	 * current width. Nothing happens if the current rate is already 25 or 50 (for -1), or 30 or 60
	 * (for -3). A value of 0 or more is used directly as a mode id, and other negative values are
	 * ignored.
	 */
	public final void adjustRefreshRate(int which) {
		UhdHelper helper = getDisplayModeManager();

		if (which == -3 || which == -1) {
			// The int cast truncates, so a 59.94 Hz mode counts as 59, does not match 60, and a
			// search still runs.
			if ((which != -3 || (int) helper.getCurrentMode().refreshRate != 30 && (int) helper.getCurrentMode().refreshRate != 60) && (which != -1 || (int) helper.getCurrentMode().refreshRate != 25 && (int) helper.getCurrentMode().refreshRate != 50)) {
				Display.Mode mode = helper.findMode(helper.getCurrentMode().width, new BigDecimal(which == -1 ? 50 : 60), 2, 0);

				// When no mode is found, the id -1 goes on to setDisplayMode, which handles it
				// like any unsupported id.
				int id = mode == null ? -1 : mode.modeId;
				if (id != helper.getCurrentMode().modeId) {
					setDisplayMode(id);
				}
			}
		} else if (which >= 0) {
			if (which != helper.getCurrentMode().modeId) {
				setDisplayMode(which);
			}
		}
	}

	/**
	 * Checks the request in order: a supported device, no switch already running, a known current
	 * mode that differs from the target, and a target among the supported modes. Each failed check
	 * posts message 3 to the mode handler and returns. If all pass, it marks a switch in progress,
	 * registers the overlay receiver and a display listener, finds preferredDisplayModeId on the
	 * window's layout params by reflection and applies the mode through the helper.
	 */
	public final void setDisplayMode(int id) {
		if (id != getDisplayModeManager().getCurrentMode().modeId) {
			AppHelper.log("Display: Changing to mode " + id + " from " + getDisplayModeManager().getCurrentMode().modeId, false, false, false);
			UhdHelper helper = displayModeManager;

			Window window = getWindow();

			String model = Build.MODEL;

			ModeHandler modeHandler = helper.modeHandler;
			modeHandler.displayModeListener = helper.displayModeListener;

			boolean supportedVersion = false;
			int sdkVersion = Build.VERSION.SDK_INT;
			// On API 21 and 22, only devices with an AFT model prefix and a matching manufacturer
			// qualify. Every other API level is accepted.
			if (sdkVersion == 21 || sdkVersion == 22) {
				supportedVersion = model.startsWith("AFT") && "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
			} else {
				supportedVersion = true;
			}

			if (!supportedVersion) {
				Log.i("dreamPlayer", "Attempt to set preferred Display mode on an unsupported device: " + model);
				modeHandler.sendMessage(modeHandler.obtainMessage(3,
						1, 1, null));
				return;
			}

			String manufacturer = Build.MANUFACTURER;
			if (model.startsWith("AFT")) {
				"Amazon".equalsIgnoreCase(manufacturer);
			}

			// Only one switch may run at a time. The flag is set further down, only after all
			// checks pass.
			if (helper.switchInProgress.get()) {
				Log.e("dreamPlayer", "setPreferredDisplayModeId is already in progress! Cannot set another while it is in progress");
				modeHandler.sendMessage(modeHandler.obtainMessage(3,
						null));
				return;
			}

			Display.Mode currentMode = helper.getCurrentMode();
			if (currentMode == null || currentMode.modeId == id) {
				Log.i("dreamPlayer", "Current mode id same as mode id requested or is Null. Aborting.");
				modeHandler.sendMessage(modeHandler.obtainMessage(3,
						1, 1, currentMode));
				return;
			}

			Display.Mode[] supportedModes = helper.getSupportedModes();

			boolean supportedMode = false;
			for (int i = 0; i < supportedModes.length; i++) {
				if (supportedModes[i].modeId == id) {
					supportedMode = true;
					break;
				}

			}

			if (!supportedMode) {
				Log.e("dreamPlayer", "Requested mode id not among the supported Mode Id.");
				modeHandler.sendMessage(modeHandler.obtainMessage(3,
						1, 1, null));
				return;
			}

			helper.switchInProgress.set(true);
			// Recorded on the handler, which also receives the display listener callbacks
			// registered just below.
			modeHandler.requestedModeId = id;

			Context context = (Context) helper.contextRef.get();

			context.registerReceiver(
					helper.overlayReceiver, new IntentFilter("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED"));

			if (helper.displayManager != null) {
				helper.displayListener = new DisplayChangeListener(helper);
				helper.displayManager.registerDisplayListener(helper.displayListener, modeHandler);
			}

			helper.overlayRegistered = true;
			helper.window = window;
			helper.overlaySupported = false;

			// The field is looked up on the runtime class of the window's attributes. If it is
			// missing, the error is logged and message 3 is posted.
			Field preferredDisplayMode = null;
			Class<?> _layoutParams = window.getAttributes().getClass();

			try {
				preferredDisplayMode = _layoutParams.getDeclaredField("preferredDisplayModeId");
			} catch (Exception e3) {
				Log.e("dreamPlayer", e3.getLocalizedMessage());
				modeHandler.sendMessage(modeHandler.obtainMessage(3,
						1, 1, null));
				return;
			}

			if (helper.overlaySupported) {
				helper.waitingForOverlay = false;
				Intent overlayIntent = new Intent("com.amazon.tv.notification.modeswitch_overlay.action.ENABLE");
				Context snoozyContext = (Context) helper.contextRef.get();
				snoozyContext.sendBroadcast(overlayIntent);
				Log.i("dreamPlayer", "Sending the broadcast to display overlay");
				modeHandler.sendMessageDelayed(modeHandler.obtainMessage(
						5), 2000);
			} else {
				helper.applyPreferredMode(id, preferredDisplayMode);
			}
		}
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Acts only in picture-in-picture. On a permanent loss, the current audio delay is saved
		// and set to 0. On a gain, the saved value is restored and the marker reset to -1. Any
		// other change, including a transient loss, is only logged.
		if (pipActive) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				AppHelper.log("Audio focus changed: Lost focus", false, false, false);
				if (player != null) {
					savedPlayerMode = (int) player.getAudioDelay();
					player.setAudioDelay(0);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				AppHelper.log("Audio focus changed: Gained focus", false, false, false);
				if (player != null && savedPlayerMode > -1)
					player.setAudioDelay(savedPlayerMode);
				savedPlayerMode = -1;
			} else {
				AppHelper.log("Audio focus changed: " + focusChange, false, false, false);
			}
		}
	}

	@Override
	public void onDestroy() {
		cancelMonitorTask();
		if (pollTask != null) {
			pollTask.cancel(true);
			pollTask = null;
		}
		if (displayModeManager != null) {
			displayModeManager.displayModeListener = null;
		}
		if (player != null) {
			player.listener = null;
		}
		if (pipReceiver != null) {
			unregisterReceiver(pipReceiver);
			pipReceiver = null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(audioFocusRequest);
			audioFocusRequest = null;
		}
		pipActive = false;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The background tasks are stopped on every pause. Nothing here recreates them, so
		// whatever resumes playback has to start them again.
		cancelMonitorTask();
		if (pollTask != null) {
			pollTask.cancel(true);
			pollTask = null;
		}
		super.onPause();
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		AppHelper.log("PiP: Changed -> PiP Active: " + isInPictureInPictureMode, false, false, false);
		// Any earlier receiver is unregistered before a new one may be registered, so at most one
		// is active across changes.
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

		pipActive = isInPictureInPictureMode;

		if (pipReceiver != null) {
			unregisterReceiver(pipReceiver);
			pipReceiver = null;
		}

		if(isInPictureInPictureMode) {
			if (player != null) {
				// The configuration gives sizes in dp, so they are converted to pixels for the
				// player.
				player.setVideoSize(AppHelper.dpToPixels(newConfig.screenWidthDp), AppHelper.dpToPixels(newConfig.screenHeightDp));
				// Only a real track is saved, so -1 from the player leaves an earlier saved track
				// in place.
				if (player.getSubtitleTrackId() != -1)
					savedWindowMode = player.getSubtitleTrackId();
				player.selectSubtitleTrack(-1);
			}

			pipReceiver = new ScanReceiver(this, 3);
			registerReceiver(pipReceiver, new IntentFilter("media_control"));
		} else {
			if (player != null) {
				TVVideoActivity activity = (TVVideoActivity) this;
				player.setVideoSize(AppHelper.getInstanceFor(activity).getDisplayWidth(true, activity), AppHelper.getInstanceFor(activity).getDisplayHeight(true, activity));
				if (savedPlayerMode > -1)
					player.setAudioDelay(savedPlayerMode);
				if (savedWindowMode != -1) {
					player.selectSubtitleTrack(savedWindowMode);
					savedWindowMode = -1;
				}
			}

			// Cleared even when there is no player, so a stale audio delay is never restored on a
			// later return.
			savedPlayerMode = -1;
			stopPlayback();
		}
	}

	public final void reconnectRtsp() {
		if (player == null)
			return;
		// Without a URL, or with one that does not start with rt, the current player is simply
		// started. The rt prefix covers rtsp:, rtp: and rtmp:.
		if (player.expandUrlMacros() == null || !player.expandUrlMacros().startsWith("rt")) {
			player.start();
			return;
		}
		if (player instanceof ExoMediaPlayer) {
			// The URL, live flag, source tag and start time are read from the old player first,
			// because startPlayback replaces the player field.
			String url = player.expandUrlMacros();
			boolean live = player.isLive;
			String channel = player.sourceTag;
			int startTime = player.startTime;
			// The old player is released before startPlayback replaces it.
			player.releaseMedia(true);
			startPlayback(createPlayerSettings());
			player.prepareMedia(url, false, channel, live, startTime, TVVideoActivity.currentChannel != null ? Enigma2Connection.isStreamUrl(TVVideoActivity.currentChannel.getReference()) : false);
		}
		player.start();
	}

	/**
	 * Prefers the player's referer, then channelName, each followed by a newline and the subtitle.
	 * Only a blank result falls back to the expanded URL. A null referer and channelName with an
	 * empty subtitle give "URL: " followed by the URL. A set channelName with an empty subtitle
	 * keeps the name and a trailing newline.
	 */
	public final String getDisplayTitle() {
		String title = "";
		if (player.referer != null) {
			title = player.referer + "\n" + subtitle;
		} else if (channelName != null) {
			title = channelName + "\n" + subtitle;
		} else
			title = subtitle;
		if (title == null || title.trim().length() == 0) {
			if (player != null)
				title = "URL: " + player.expandUrlMacros();
		}

		return title;
	}

	public abstract ConnectionStatus getPlaybackInfo();
}
