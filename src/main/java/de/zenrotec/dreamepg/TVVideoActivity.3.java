package de.zenrotec.dreamepg;

import android.app.Fragment;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import data.EpgDatabase;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import app.model2.BaseService;
import app.model2.Bouquet;
import model.HbbTvApp;
import app.model2.MovieInfo;
import app.model2.ServiceReference;
import model.ServiceSettings;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.MessageDialogFragment;
import app.task.DownloadTimeshiftTask;
import task.MovieInfoTask;
import app.task.TaskManager;
import app.ui.Action2;
import app.ui.DialogClickListener;
import app.ui.DialogHost;
import app.ui.FadeAction;
import app.ui.FocusChangeListener;
import app.ui.MenuTouchListener;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TVVideoClickListener;
import app.ui.TVVideoDialogCallback;
import app.ui.TimeshiftManager;
import app.ui.VideoKeyDialogAction;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {

	public static BaseService currentChannel;
	public static String currentServiceRef;
	public static boolean skipPositionRestore;
	public static WeakReference activityRef;
	public static MainActivityTV mainActivity;
	public static boolean isActive;
	public boolean buttonBarVisible;
	public boolean longBuffering;
	public boolean timeshiftStarting;
	public boolean bufferingReported;
	public int bufferingCount;
	public boolean controlsVisible;
	public MovieInfo channelSource;
	public boolean hbbtvRunning;
	public BaseService lastEvent;
	public DialogHost activeDialog;
	public WebView hbbtvWebView;
	public BaseService previousChannel;
	public boolean blockMenu;
	public boolean changeChannelsUp;
	public boolean backgroundPlayback;
	public boolean alternativeStream;
	public boolean timeshiftPaused;
	public DreamTimelineTVView timelineView;
	public long audioDelay = -1L;
	public Integer lastEventId = null;
	public Date lastInteraction = new Date();
	public boolean closing = false;
	public final ArrayList channelHistory = new ArrayList<>();
	public int displayMode = -1;
	public int audioTrack = -1;
	public long keyDownTime = 0L;
	public boolean inputLocked = false;

	/**
	 * Global settings go to the profile preferences, and a null or empty player removes the key
	 * there. Per-channel settings are saved only when a channel is set. A new entry uses -1 for
	 * every field not given.
	 */
	public final void savePlayerSettings(int hardwareMode, String player, boolean global) {
		if (global) {
			if (player != null && player.length() > 0) {
				ProfilePreferences.initInstance(this).putString("global_player", player);
			} else {
				ProfilePreferences.initInstance(this).remove("global_player");
			}
			ProfilePreferences.initInstance(this).putInt(hardwareMode, "settings_hardware");
		} else if (currentChannel != null) {
			ServiceSettings settings = AppHelper.getInstanceFor(this).getServiceSettings(currentChannel.getReference());
			if (settings == null) {
				settings = new ServiceSettings(currentChannel.getReference(), -1, -1, -1, player, hardwareMode, -1);
			} else {
				settings.player = player;
				settings.hardwareMode = hardwareMode;
			}
			AppHelper.getInstanceFor(this).saveServiceSettings(settings);
		}
	}

	/**
	 * This creates or updates the channel's settings entry; nothing is saved when no channel is
	 * set.
	 */
	public final void saveServiceAspectRatio(int aspectRatio) {
		if (currentChannel != null) {
			ServiceSettings settings = AppHelper.getInstanceFor(this).getServiceSettings(currentChannel.getReference());
			if (settings == null) {
				settings = new ServiceSettings(currentChannel.getReference(), -1, -1, aspectRatio, null, -1, -1);
			} else {
				settings.aspectRatio = aspectRatio;
			}
			AppHelper.getInstanceFor(this).saveServiceSettings(settings);
		}
	}

	public final void setAudioDelay(int delay) {
		audioDelay = delay;
		AppHelper.log("Setting audio delay: " + delay, false, false, false);
	}

	/**
	 * The outgoing channel becomes previousChannel unless previousChannel already has the same
	 * reference. currentChannel is static, so the change is seen by every instance.
	 */
	public final void setCurrentChannel(BaseService channel) {
		if (currentChannel != null) {
			BaseService previous = previousChannel;
			if (previous == null || !previous.getReference().equals(currentChannel.getReference())) {
				currentChannel.getServiceName();
				previousChannel = currentChannel;
			}
		}
		currentChannel = channel;
	}

	@Override
	public final void showPauseIcon(boolean visible) {
		findViewById(R.id.imageViewTimeshiftPause).setVisibility(
				visible && ProfilePreferences.initInstance(this).getBoolean2("show_pause_icon", true) ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public final void openChannelList() {

		if (currentChannel != null && currentChannel.hasContent()) {

			// This guard keeps the get(0) below valid. Without bouquets the list cannot open.
			if (AppHelper.getInstance().getBouquets().size() <= 0) {
				MessageDialogFragment.showThreeButtons(this, R.string.bouquets,
						R.string.bouquets_disabled, R.string.close, null);
				return;
			}
			// For content with a movie, the first bouquet's title becomes the list selection.
			currentServiceRef = ((Bouquet) AppHelper.getInstance().getBouquets().get(0)).title;
			ScreenNavigator.getInstance().getCachedHolder(this, currentServiceRef);
		}

		if (!ProfilePreferences.initInstance(this).getBoolean2("pip_hint_shown", false)) {

			// The flag is written before the dialog shows, so the hint appears at most once. On
			// that first call the channel list is not opened from here.
			ProfilePreferences.initInstance(this).putBoolean("pip_hint_shown", true);

			MessageDialogFragment.showFiveButtons(this, R.string.pip_hint_title, R.string.pip_hint_msg,
					R.string.ok, null, null, new TVVideoDialogCallback(this, 3));
		} else {
			ScreenNavigator.getInstance().showChannelListKeeping(this, R.id.mainLayout, false, currentServiceRef,
					false, true, true);
		}
	}

	public final void showPlaybackControls() {

		// Controls are never shown over the main list.
		if (ScreenNavigator.mainListShown) {
			return;
		}

		try {

			resetHideTimer();

			// Any fragment still held is released before the shared instance is added again.
			if (activityRef != null && activityRef.get() != null) {
				releaseFragments();
			}

			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

			if (PlayerControlsFragment.instance == null) {
				PlayerControlsFragment.instance = new PlayerControlsFragment();
			}

			PlayerControlsFragment.instance.setHostActivity(this);
			activityRef = new WeakReference(PlayerControlsFragment.instance);
			((PlayerControlsFragment) activityRef.get()).currentRowIndex = R.id.mainLayout;
			((PlayerControlsFragment) activityRef.get()).callback = new FadeAction(2);
			this.getFragmentManager().beginTransaction()
					.add(mainLayout.getId(), (Fragment) activityRef.get(), "PlayBackControls").commit();

			ImageView eventImage = (ImageView) mainLayout.findViewById(com.unnamed.b.atv.R.id.image);
			if (eventImage != null) {
				eventImage.getLayoutParams().width = 100;
			}

			TextView textCurrentTime = ((TextView) findViewById(R.id.textViewCurrentTime));

			String nowString = EpgDatabase.getTimeFormatter().format(new Date());
			textCurrentTime.setText(nowString);

			findViewById(R.id.layoutTime).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			android.support.v4.media.e_2.w(e, new StringBuilder("Exception in showPlaybackControls "), false,
					false, false);
		}

	}

	@Override
	public final void seekRelative(int amount) {
		// A zero duration takes the relative-position path. Large jumps move 5% and small ones 1%
		// of the position range, e.g. amount -60 gives -0.05.
		if (getDuration() == 0L) {
			float step;
			if (Math.abs(amount) > 30) {
				step = 0.05F;
			} else {
				step = 0.01F;
			}
			if (amount < 0) {
				step *= -1.0F;
			}
			MediaPlayerBase player = this.player;
			if (player != null && currentChannel != null) {
				float position = player.getPosition() + step;
				player.setPosition(currentChannel.duration, position);
			}
		} else {
			MediaPlayerBase player = this.player;
			player.logDebug("POSITION: clearMoviePosition " + player.getMediaKey());
			// A manual seek drops the stored position for this media key before seeking.
			MediaPlayerBase.moviePositions.remove(player.getMediaKey());
			// Playback is resumed first when paused, so the seek applies to a running player.
			if (!this.player.isPlaying()) {
				this.player.play();
			}
			this.player.seekBy(amount, isTimeshiftMode(), getTimeshiftOffset());
		}
		Reference controlsRef = activityRef;
		if (controlsRef != null && controlsRef.get() != null) {
			((PlayerControlsFragment) activityRef.get()).updateProgress();
		}
		if (!ScreenNavigator.mainListShown) {
			findViewById(R.id.seekBar).requestFocus();
			findViewById(R.id.seekBar).clearFocus();
			// The seek bar is recorded as the focused control even though its focus was just
			// cleared.
			focusedViewId = R.id.seekBar;
			updateControls(false, false);
			showInfoBar(true, false, false);
		}
	}

	public final void showTimelineView() {

		AppHelper.log("showTimelineView", false, false, false);

		// A reload of the timeline is flagged only when the selected bouquet title differs from
		// the one it shows.
		if (currentServiceRef != null && currentServiceRef.length() > 0
				&& !currentServiceRef.equals(DreamTimelineTVView.currentBouquet)) {
			AppHelper.log("Changing bouquet", false, false, false);
			DreamTimelineTVView.currentBouquet = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
			DreamTimelineTVView.reloadNeeded = true;
		}

		DreamTimelineTVView.setParentActivity(this);
		DreamTimelineTVView.openedFromPlayer = true;
		AppHelper.getInstanceFor(this).currentActivity = new WeakReference<>(this);

		// The list is not cleared first, so each call appends these button IDs again.
		channelHistory.add(R.id.buttonClose);
		channelHistory.add(R.id.buttonBq);
		channelHistory.add(R.id.buttonPrime);
		channelHistory.add(R.id.buttonSettings);
		channelHistory.add(R.id.buttonNow);
		channelHistory.add(R.id.buttonMinusDay);
		channelHistory.add(R.id.buttonPlusDay);

		try {

			if (DreamTimelineTVView.currentBouquet != null) {
				((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.currentBouquet.title);
			}

			findViewById(R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 0));

			findViewById(R.id.buttonBq).setOnClickListener(new TVVideoClickListener(this, 2));
			findViewById(R.id.buttonClose).setOnClickListener(new TVVideoClickListener(this, 3));
			findViewById(R.id.buttonPrime).setOnClickListener(new TVVideoClickListener(this, 4));
			findViewById(R.id.buttonNow).setOnClickListener(new TVVideoClickListener(this, 5));
			findViewById(R.id.buttonMinusDay).setOnClickListener(new TVVideoClickListener(this, 6));
			findViewById(R.id.buttonPlusDay).setOnClickListener(new TVVideoClickListener(this, 7));
			findViewById(R.id.buttonSettings).setOnClickListener(new TVVideoClickListener(this, 8));
		} catch (Exception e) {
		}

		updateTrackInfo();
	}

	@Override
	public final boolean isConnectionReady() {
		return AppHelper.getInstanceFor(this).isConnectionReady(this);
	}

	public final void startHbbTv(BaseService service) {
		if (service == null) {
			return;
		}
		if (AppHelper.needsDisplayScale()) {
			AppHelper.applyDisplayScale(this, 1.2F);
		}
		resetHideTimer();
		ArrayList apps = AppHelper.getInstanceFor(this).database.getHbbTvApps(service.getServiceName());
		// With no apps nothing happens. One app opens directly, and several open a chooser by
		// name.
		if (apps.size() > 0) {
			(hbbtvWebView = new WebView(this)).setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			((RelativeLayout) findViewById(R.id.mainLayout)).addView(hbbtvWebView);
			// The view starts hidden; the launched app is given it together with the menu layout.
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(
					AppHelper.getInstanceFor(this).getThemeColor(this, com.unnamed.b.atv.R.attr.colorPrimary));
			if (apps.size() == 1) {
				activeDialog = new DialogHost();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();
				activeDialog.show(this, (HbbTvApp) apps.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				// Focus is requested again after the app is shown.
				hbbtvWebView.requestFocus();
				// The video is hidden only when the profile setting says so, with the platform
				// default as the fallback.
				if (ProfilePreferences.initInstance(this).getBoolean2("hbbtv_hide_video",
						BaseActivity.hideVideoByDefault())) {
					player.hideVideo();
					player.updateVideoLayout(false, false, false);
				}
			} else {
				// Several apps: let the user pick one by name
				ArrayList appNames = new ArrayList<>();
				for (HbbTvApp app : (ArrayList<HbbTvApp>) apps) {
					appNames.add(app.name);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
				builder.setTitle(R.string.hbbtv_choose_url);
				builder.setItems((CharSequence[]) appNames.toArray(new CharSequence[appNames.size()]),
						new DialogClickListener(this, apps, 0));
				builder.setPositiveButton(R.string.cancel, null);
				builder.create().show();
			}
		}
	}

	public final void startStream() {
		AppHelper.log("Start startStream", false, false, false);
		// Buffering state and pending track choices are reset for every new stream.
		longBuffering = false;
		bufferingReported = false;
		bufferingCount = 0;
		pendingAudioTrack = -1;
		pendingSubtitleTrack = -1;
		String serviceName = null;
		if (currentChannel != null) {
			updateServiceInfo(currentChannel);
			serviceName = currentChannel.getServiceName();
			// A missing name is taken from the stored service reference. A channel without content
			// is then replaced by its current EPG event when one exists.
			if (serviceName == null || serviceName.length() == 0) {
				ServiceReference reference = AppHelper.getInstanceFor(this).findServiceReference(null,
						currentChannel.getReference());
				if (reference != null) {
					serviceName = reference.serviceName2;
					currentChannel.setServiceName(serviceName);
					if (!currentChannel.hasContent()) {
						BaseService event = AppHelper.getInstanceFor(this).database.getCurrentEvent(
								currentChannel.getReference(), currentChannel.getServiceName(),
								getString(R.string.no_details), false);
						if (event != null) {
							setCurrentChannel(event);
							currentChannel = event;
							updateServiceInfo(event);
						}
					}
				}
			}
		}
		String url = getStreamUrl(this, alternativeStream, TimeshiftManager.getInstance(this).timeshiftActive);
		AppHelper.log("Start startStream URL: " + url, false, false, false);
		// Movie info is loaded only for content, and only while load_movie_pos is on (default
		// true).
		if (currentChannel != null && currentChannel.hasContent()
				&& ProfilePreferences.initInstance(this).getBoolean2("load_movie_pos", true)) {
			TaskManager.getInstance(this).addTask(
					new MovieInfoTask("Movie info task " + currentChannel.moviePath, currentChannel.moviePath));
		}
		boolean isMovie = currentChannel != null && currentChannel.hasContent();
		// A missing channel opens with duration 0, not as a movie.
		openStream(url, serviceName, false, currentChannel != null ? currentChannel.duration : 0, isMovie);
		// With either zap setting on, the receiver is also switched after the stream is opened.
		if (ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false)
				|| ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) {
			zapToChannel(this, currentChannel);
		}
		AppHelper.log("Start playMedia", false, false, false);
		resetHideTimer();
		selectSurface(isMainSurfaceActive());
		showVideoSurface();
	}

	public final void activateMoviePosition(MediaPlayerBase player) {
		try {
			// This is a one-shot flag: it skips a single restore and clears itself, so the next
			// call restores normally.
			if (skipPositionRestore) {
				skipPositionRestore = false;
				return;
			}
			if (player != null) {
				MovieInfo movieInfo = channelSource;
				if (movieInfo != null) {
					HashMap cuts = movieInfo.cuts;
					Integer cutType = 3;
					Long seconds = null;
					Long mark;
					if (cuts.containsKey(cutType)) {
						// Only the first mark stored under key 3 is used. An empty list there
						// throws, and the catch below logs it, so no position is restored.
						mark = (Long) ((List) cuts.get(cutType)).get(0);
					} else {
						mark = null;
					}
					// Cut marks are given in 90 kHz ticks
					if (mark != null) {
						// Cut marks are divided down to whole seconds and truncated, e.g.
						// 2,745,000 ticks / 90000 = 30 seconds.
						seconds = mark / 90000L;
					}
					AppHelper.log("Setting movieposition based on cuts " + seconds, false, false, false);
					if (seconds != null) {
						markPositionRestored();
						player.seekToSeconds(seconds.intValue());
					}
				} else {
					if (currentChannel != null) {
						Float progress = currentChannel.progress;
						if (progress != null && progress > 0.0F) {
							AppHelper.log("Setting movieposition based on progress", false, false, false);
							markPositionRestored();
							// Progress is a percentage turned into a fraction and set slightly
							// early, e.g. 50 becomes 0.5 - 0.001 = 0.499 of the duration.
							float position = currentChannel.progress / 100.0F - 0.001F;
							player.setPosition(currentChannel.duration, position);
							return;
						}
					}
					// Elapsed minutes count only once the event has started, and are sent in
					// seconds, e.g. 12 minutes seeks to 720.
					if ((currentChannel != null && currentChannel.eventStarted ? currentChannel.elapsedMinutes : 0) != 0) {
						AppHelper.log("Setting movieposition based on progress from event", false, false, false);
						markPositionRestored();
						player.seekToSeconds(
								(currentChannel != null && currentChannel.eventStarted ? currentChannel.elapsedMinutes : 0)
										* 60);
					}
				}
			}
		} catch (Exception e) {
			AppHelper.logException("ERROR in activateMoviePosition", e);
		}
	}

	public final void startTimeshift() {
		// Below API 29 the directory counts as set by default, so the setup dialog appears only on
		// newer systems until the flag is stored.
		if (ProfilePreferences.initInstance(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < 29)) {
			timeshiftPaused = false;
			MediaPlayerBase player = this.player;
			if (player != null) {
				displayMode = player.getDisplayMode();
				audioTrack = this.player.getAudioTrack();
			}
			TimeshiftManager manager = TimeshiftManager.getInstance(this);
			String reference = currentChannel.getReference();
			AppHelper helper = AppHelper.getInstanceFor(manager.context);
			Boolean disabled = Boolean.FALSE;
			// Session state is reset before the download task starts.
			helper.notifyChange(disabled, "TIMESHIFT_STARTED");
			manager.timeshiftActive = true;
			manager.stopRequested = false;
			manager.bufferedBytes = 0L;
			manager.sessionId = android.support.v4.media.e_2.c();
			AppHelper.timeshiftReady = false;
			manager.segmentCount = 0;
			String dir = manager.getTimeshiftDir();
			manager.prepareDir();
			// Low space only raises a notice, and timeshift still starts.
			if (!TimeshiftManager.hasEnoughSpace(dir)) {
				AppHelper.getInstanceFor(manager.context).notifyChange(disabled, "TIMESHIFT_RECOMMENDED_SPACE");
			}
			TaskManager.getBackgroundInstance(manager.context)
					.addTask(new DownloadTimeshiftTask(dir, reference, manager.callback, manager.progressCallback));
		} else {
			MessageDialogFragment.showFiveButtons(this, R.string.timeshift_dir_setup_title,
					R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel,
					new TVVideoDialogCallback(this, 4));
		}
	}

	@Override
	public final void zapToChannelNumber(final int eventAction) {

		ArrayList s = AppHelper.getInstanceFor(this).getServicesByRef(currentServiceRef);

		// Numbers are 1-based, e.g. 3 selects index 2; zero, negative or too-large numbers are
		// ignored.
		if (s.size() <= eventAction - 1 || eventAction <= 0) {
			return;
		}

		BaseService switchChannel = new BaseService();
		switchChannel.setReference(((ServiceReference) s.get(eventAction - 1)).getReference());
		switchChannel.setServiceName(((ServiceReference) s.get(eventAction - 1)).serviceName2);

		switchChannel.setName("");

		BaseService switchChannelDetails = AppHelper.getInstanceFor(this).database.getCurrentEvent(
				switchChannel.getReference(), switchChannel.serviceName, getString(R.string.no_details),
				AppHelper.getInstanceFor(this).fullEventDetails);
		// The current EPG event is preferred; otherwise the bare service is used with an empty
		// name.
		if (switchChannelDetails != null) {
			zapToService(switchChannelDetails);
		} else {
			zapToService(switchChannel);
		}

	}

	public final void confirmStopTimeshift(int keyCode, KeyEvent event, BaseService channel, int action) {
		Integer titleId = R.string.stop_timeshift_title;
		// The same string serves as both title and message.
		MessageDialogFragment.showFiveButtons(this, titleId, titleId, R.string.yes, null, R.string.no,
				new VideoKeyDialogAction(this, event, keyCode, action, channel));
	}

	public final void updateButtonHighlight(Button button, boolean valid) {

		if (valid) {
			button.setTextColor(this.getResources().getColor(R.color.yellow));
		} else {
			button.setTextColor(this.getResources().getColor(R.color.white));
		}

		// The focus listener is attached only once per button.
		if (button.getOnFocusChangeListener() == null) {
			button.setOnFocusChangeListener(new FocusChangeListener(this, 0));
		}
	}

	public final void zapToService(BaseService channel) {
		if (canZapTo(channel)) {
			// While timeshift is active or starting, the user must confirm stopping it before the
			// zap.
			if (!TimeshiftManager.getInstance(this).timeshiftActive && !timeshiftStarting) {
				setCurrentChannel(channel);
				currentChannel = channel;
				if (channel != null) {
					// The buffer size is refreshed before each zap.
					player.bufferSize = getPlayerBufferSize();
					// With either zap setting on, the stream is not opened here; the zap is done
					// in the background.
					if (!ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false)
							&& !ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) {
						String url = getStreamUrl(this, alternativeStream, false);
						boolean radio = currentChannel.radio;
						String serviceName = currentChannel.getServiceName();
						boolean isMovie = currentChannel.hasContent();
						openStream(url, serviceName, radio, currentChannel.duration, isMovie);
						updateServiceInfo(currentChannel);
						showInfoBar(false, false, true);
						showChannelInfo(0);
					} else {
						zapInBackground(currentChannel);
					}
				}
			} else {
				confirmStopTimeshift(0, null, channel, 3);
			}
		}
	}

}
