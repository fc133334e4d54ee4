package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import builder.DefaultBuilder;
import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import app.tasks.DispatchRunnable;
import exo.player.ExoMediaPlayer;
import app.epg.AppHelper;
import app.epg.PendingStreams;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.channel.list.LoadTask;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.Broadcaster;
import app.dialog.callbacks.BaseActivity;
import player.CallbackRunnable;
import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialog.callbacks.PlayerEvent;
import app.dialog.callbacks.PlaylistItem;
import recommend.RecommendTask;
import app.task.EpgUpdateTask;
import app.task.TaskManager;
import app.ui.Action2;
import app.ui.DelayedActionTask;
import app.ui.ProfilePreferences;
import app.ui.TVVideoDialogCallback;
import app.ui.TimeshiftManager;
import app.ui.TimeshiftTask;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
	public static BaseService currentChannel;
	public static BaseService pendingEvent;
	public static String pipReference;
	public static String currentServiceRef;
	public static MainActivityTV mainActivity;
	public DelayedActionTask delayedTask;
	public DelayedActionTask backgroundJobs;
	public boolean resumeOnPlay;
	public String retryUrl;
	public boolean longBuffering;
	public int bufferingCount;
	public boolean autostartHandled;
	public boolean hbbtvRunning;
	public boolean bouquetLoading;
	public BaseService lastEvent;
	public boolean destroyed;
	public BaseService savedEvent;
	public boolean infoRequested;
	public boolean zapping;
	public boolean closing;
	public boolean hasFocus;
	public boolean playRequested;
	public Timer epgRefreshTimer = null;
	public boolean controlsVisible = false;
	public boolean pauseOnNextPlay = false;
	// Number of playback errors per stream url
	public final HashMap<String, Integer> extras = new HashMap<>();
	public final ArrayList<Integer> channelHistory = new ArrayList<>();
	public int displayMode = -1;
	public int audioTrack = -1;
	public boolean overlayShown = false;
	public long lastEventTime = 0L;
	public int controlsMode = 0;

	/**
	 * force clears the highlight of every button in channelHistory; otherwise each highlight
	 * follows focus. Any failure, such as a missing view, is only logged.
	 */
	public final void updateMenuButtonStates(boolean force) {
		try {
			if (force) {
				for (int i : channelHistory) {
					Button button = (Button) findViewById(i);
					setButtonHighlight(button, false);
				}
			} else {
				for (int i : channelHistory) {
					Button button = (Button) findViewById(i);
					setButtonHighlight(button, button.isFocused());
				}
			}
		} catch (Exception e) {
			AppHelper.logException("Error in updateMenuButtonState", e);
		}
	}

	/**
	 * Passes if the first check succeeds, else if a content channel's summary is in movieData or
	 * another channel's reference is in openAdapters; a null channel fails. On failure the BUY
	 * screen opens and this activity finishes.
	 */
	public final boolean checkLicense(BaseService channel) {
		boolean result = android.support.v4.media.e_2.A();
		if (!result) {
			if (channel != null && channel.hasContent())
				result = MovieRowAdapter.movieData.contains(channel.summary);
			else
				result = channel != null && BouquetRowAdapter.openAdapters.contains(channel.getReference());
		}
		if (!result) {
			Intent intent = new Intent(TVVideoActivity.this, MainActivityTV.class);
			intent.setAction("BUY");
			startActivity(intent);
			finish();
		}
		return result;
	}

	@Override
	public final void onPlayerEvent(PlayerEvent event) {
		AppHelper.log("--------------------------" + event + "--------------------------",false, false, false);

		if (PlayerEvent.VOUT.equals(event)) {
			try {
				// On a video output change during playback, CallbackRunnable runs one second
				// later.
				if (this.player != null && this.player.isPlaying()) {
					AppHelper.log("VOUT change received",false, false,false );
					new Handler().postDelayed(new CallbackRunnable(this, 2), 1000L);
				}
			} catch (Exception e) {
				AppHelper.logException("Error in onMediaPlayerEvent", e);
			}
		}

		if (PlayerEvent.ERROR.equals(event) || PlayerEvent.TIMEOUT.equals(event)) {
			if (!isTimeshift()) {
				AppHelper.log("Error playing " + player.expandUrlMacros() + " / Details: " + getErrorDetails(),false, false, false);
				playbackFailed = true;
				String url = (player != null) ? player.expandUrlMacros() : "";
				if (!extras.containsKey(url))
					extras.put(url, 0);
				int counter = extras.get(url);
				extras.put(url, ++counter);

				// Retry until this url has failed 10 times, or without limit when the error names
				// an UnrecognizedInputFormatException; a "release timed out" error disables
				// retrying whatever the count.
				boolean retry = extras.get(url) < 10 || (getErrorDetails() != null && getErrorDetails().contains("UnrecognizedInputFormatException"));
				if (getErrorDetails() != null && getErrorDetails().contains("release timed out"))
					retry = false;

				if (!destroyed) {
					if (retry) {
						AppHelper.log("Retrying " + player.expandUrlMacros(),false, false, false);
						retryUrl = player.expandUrlMacros();
						// From the third failure on (counter above 2), wait one second before
						// retrying; this sleep blocks the thread delivering the event.
						if (extras.get(url) > 2) {
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
							}
						}

						// A DefaultBuilder player is stopped first and restarted only in
						// RELEASE_COMPLETE, which checks releasePending; other players restart at
						// once.
						if (player instanceof DefaultBuilder) {
							releasePending = true;
							player.stopMedia(true, false, false);
						} else
							restartAt(0);
					} else if (!player.playlist.isStream && !player.expandUrlMacros().contains(".m3u")) {
						setLoading(false);

						// One fallback load and dialog at a time; bouquetLoading is cleared again
						// on PLAYING.
						if (!bouquetLoading) {
							bouquetLoading = true;
							if (loadTask != null)
								loadTask.cancel(true);
							pendingUrl = "";
							loadTask = new LoadTask(TVVideoActivity.this, 0);
							// Each load gets its own pool: one core thread, at most two, and a
							// fair queue of three tasks.
							loadTask.executeOnExecutor(new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(3, true)), new Void[0]);

							if (hasFocus) {
								MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.video_error_transcode_title,
										R.string.video_error_transcode_msg, R.string.close, R.string.details, null,
										new TVVideoDialogCallback(TVVideoActivity.this, 1));
							} else {
								// The switch_tuner button is offered only while the player is not
								// visible.
								MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.video_error_title,
										R.string.video_error_message, R.string.close, R.string.details,
										!isPlayerVisible() ? Integer.valueOf(R.string.switch_tuner) : null,
										new TVVideoDialogCallback(TVVideoActivity.this, 2));
							}
						}
					}
				}
			} else {
				AppHelper.log("Timeshift: Trying again " + getErrorDetails(),false, false, false);
				retryTimeshift();
			}
		} else if (PlayerEvent.PLAYING.equals(event)) {
			setPlaying(true);
			boolean started = player.isStopped();
			AppHelper.log("playBackStarted",false, false, false);

			setLoading(false);

			int resolution = Integer.parseInt(ProfilePreferences.initInstance(this).getString3("settings_autores", "0"));
			int refresh = Integer.parseInt(ProfilePreferences.initInstance(this).getString3("settings_autorefresh", "0"));
			if (player != null && player.getPlaybackSpeed() > 0.0F) {
				try {
					// The value from getPlaybackSpeed is rounded to two decimals half up, so
					// 23.976 becomes 23.98; no match gives mode -1, and the mode is applied only
					// if it differs from the current one.
					Display.Mode mode = UhdHelper.findMode(player.getSurfaceWidth(), new BigDecimal(player.getPlaybackSpeed()).setScale(2, BigDecimal.ROUND_HALF_UP), resolution, refresh);
					int newMode = mode != null ? mode.modeId : -1;
					if (newMode != UhdHelper.getCurrentMode().modeId)
						applyRefreshRate(newMode);
				} catch (Exception e) {
				}
			}

			if (TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive) {
				if (pauseOnNextPlay) {
					pauseOnNextPlay = false;
					player.pause();
				} else if (TimeshiftManager.getInstance(TVVideoActivity.this).channelId > 0) {
					TimeshiftManager manager = TimeshiftManager.getInstance(TVVideoActivity.this);
					manager.deleteSegments(manager.channelId - 1);
				} else if (TimeshiftManager.getInstance(TVVideoActivity.this).channelId == 0 && controlsVisible)
					player.pause();

				if (resumeOnPlay && player != null && !player.isPlaying()) {
					player.play();
					resumeOnPlay = false;
				}
			}

			// started is read before the state checks above, so it reflects the player as the
			// PLAYING event arrived.
			if (started)
				new Handler().postDelayed(new TimeshiftTask(TVVideoActivity.this, 12), 3000L);

			if (!started) {
				// Refresh the EPG when there is no channel, no end time, the event has ended, or
				// the name is the no_details placeholder.
				if (currentChannel == null || currentChannel.endTime == null || currentChannel.endTime.before(new Date()) || getString(R.string.no_details).equals(currentChannel.getName())) {
					AppHelper.log("Need update for bq: " + currentServiceRef,false, false, false);
					// currentServiceRef is tried as a bouquet title first; a bouquet found by
					// service reference then replaces it with its own title.
					Bouquet bq = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
					if (bq == null) {
						if (currentChannel != null)
							bq = AppHelper.getInstanceFor(this).findBouquetForService(currentChannel.getReference(), true);
						else
							bq = AppHelper.getInstanceFor(this).findBouquetForService(null, true);

						if (bq != null)
							currentServiceRef = bq.title;
					}

					if (bq != null) {
						AppHelper.log("Update for bq: " + currentServiceRef,false, false, false);
						TaskManager.getInstanceForActivity(this).addTaskDelayed(new EpgUpdateTask("Event update bq " + bq.title, bq), 2000);
					}
				}

			}

			if (ProfilePreferences.initInstance(this).getBoolean2("black_zap", false)) {
				if (backgroundJobs != null)
					backgroundJobs.cancel(true);

				// Delay is 0 for online urls, otherwise settings_buffer plus 1500 ms, so 3000 ms
				// with the default of 1500.
				backgroundJobs = new DelayedActionTask(TVVideoActivity.this, isOnlineUrl(streamUrl) ? 0 : ProfilePreferences.initInstance(getApplicationContext()).getInt2(1500, "settings_buffer") + 1500, 1);
				backgroundJobs.executeOnExecutor(AppHelper.getInstanceFor(TVVideoActivity.this).getThreadPool(0), new Void[0]);
			}

			AppHelper.log("----------------------------------------------------------------------",false, false, false);
			player.updateAspectRatio();

			try {
				// An explicitly chosen track wins; otherwise a per-service default applies, and
				// only then the global preference.
				if (audioTrack != -1)
					player.selectAudioTrack(audioTrack);
				else {
					Broadcaster defaultService;
					boolean serviceDefaultAudio = currentChannel != null && (defaultService = AppHelper.getInstanceFor(TVVideoActivity.this).getDefaultService(currentChannel.getReference())) != null && defaultService.defaultAudioTrack >= 0;

					if (serviceDefaultAudio) {
						AppHelper.log("Audio track: Using default",false, false, false);

						Broadcaster service = AppHelper.getInstanceFor(TVVideoActivity.this).getDefaultService(currentChannel.getReference());
						// defaultAudioTrack is a position in the track list, mapped here to that
						// track's code, and used only if that position exists.
						if (service != null && service.defaultAudioTrack >= 0 && player.getAudioTracks().size() > service.defaultAudioTrack) {
							int track = ((IntStringPair) player.getAudioTracks().get(service.defaultAudioTrack)).code;
							if (player.getAudioTrackId() != track)
								player.selectAudioTrack(track);
						}
					} else {
						int track = player.findDefaultTrack(Integer.valueOf(ProfilePreferences.initInstance(this).getString3("default_audio", "0")), ProfilePreferences.initInstance(this).getBoolean2("avoid_narrated", true), ProfilePreferences.initInstance(this).getBoolean2("prefer_ac3", false), false,
								ProfilePreferences.initInstance(this).getBoolean2("prefer_clearvoice", false));

						AppHelper.log("Audio track: Found default " + track,false, false, false);

						// With no preferred match and more than one track, the second listed track
						// is used.
						if (track == -1 && player.getAudioTracks().size() > 1)
							track = ((IntStringPair) player.getAudioTracks().get(1)).code;

						if (player.getAudioTrackId() != track)
							player.selectAudioTrack(track);
					}
				}
			} catch (Exception e) {
				AppHelper.logException("ERROR in activateDefaultAudiotrack", e);
			}

			try {
				if (player != null && player.getAudioDelay() != getAudioDelay()) {
					AppHelper.log("Setting audio delay: " + getAudioDelay(),false, false, false);
					player.setAudioDelay(getAudioDelay());
				}
			} catch (Exception e) {
				AppHelper.logException("ERROR in activateDefaultAudioDelay", e);
			}

			// An explicitly chosen subtitle track wins over every preference below.
			if (displayMode != -1)
				player.selectSubtitleTrack(displayMode);
			else if (ProfilePreferences.initInstance(this).getBoolean2("always_subtitles", false)
					|| isSubtitleAuto()
					|| getSubtitlePreference() != 0) {

				boolean preferDvbSubtitles = ProfilePreferences.initInstance(this).getBoolean2("prefer_dvb_subtitles", false);

				int svcIdx = -1;
				List<IntStringPair> tracks = player.getSubtitleTracks();

				if (tracks != null && !isSubtitleAuto()) {
					if (getSubtitlePreference() != 0 && player.findDefaultTrack(getSubtitlePreference(), false, preferDvbSubtitles, true, true) != -1)
						svcIdx = player.findDefaultTrack(getSubtitlePreference(), false, preferDvbSubtitles, true, true);
					else
						// First usable track, a DVB one if those are preferred
						for (IntStringPair track : tracks) {
							AppHelper.log(track.label,false, false, false);
							if (track.code != -1 && (!preferDvbSubtitles || track.label.toUpperCase().contains("DVB"))) {
								svcIdx = track.code;
								break;
							}
						}
				} else if (tracks != null && tracks.size() > getSubtitleIndexHint())
					svcIdx = tracks.get(getSubtitleIndexHint()).code;

				if (svcIdx != -1 && player.getSubtitleTrackId() != svcIdx) {
					selectSubtitleIndex(svcIdx);
				}
			}

			activateMoviePosition(player);

			if (pipPending && pipPlayer != null) {
				pipPending = false;
				pipPlayer.stopPlayback();
			}

			// Reset the guards so the next STOPPED event or playback error may show its dialog
			// again.
			hbbtvRunning = false;
			bouquetLoading = false;
			retryUrl = null;
			// A successful start clears all per-url error counts, so a later failure starts
			// counting again from zero.
			extras.clear();

			if (isPlayerVisible()) {
				refreshInfo(false, false, true);
				findViewById(R.id.seekBar).requestFocus();
				findViewById(R.id.seekBar).clearFocus();
				focusedId = R.id.seekBar;
				showTimelineOverlay(false, false);
			}

			checkLicense(currentChannel);

			// When closing is set, the one-off audio and subtitle selections are dropped after
			// being applied once.
			if (closing) {
				closing = false;
				displayMode = -1;
				audioTrack = -1;
			}

			findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
		} else if (PlayerEvent.PLAYING_AFTER_PAUSE.equals(event)) {
			setPlaying(true);
			findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
			refreshPlaybackUi();
		} else if (PlayerEvent.PAUSED.equals(event)) {
			setPlaying(false);
			if (ProfilePreferences.initInstance(this).getBoolean2("show_pause_icon", true))
				findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.VISIBLE);

			if (exoPlayer != null && isPlayerVisible()) {
				exoPlayer.pause();
			}
		} else if (PlayerEvent.STOPPED.equals(event)) {
			setPlaying(false);
			// The dialog shows only when no retry, load or earlier dialog is pending; setting
			// hbbtvRunning keeps it from repeating until the next PLAYING event.
			if (!hbbtvRunning && !bouquetLoading && retryUrl == null && !isTimeshift() && isPlayerVisible()) {
				hbbtvRunning = true;

				MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.playback_stopped_title, R.string.playback_stopped_msg, R.string.close, R.string.details_stream_start, R.string.next_event_movie, new TVVideoDialogCallback(TVVideoActivity.this,0));

			}
		} else if (PlayerEvent.ERROR_PIP.equals(event) && pendingEvent != null && !pendingEvent.equals(lastEvent)) {
			AppHelper.log("Retrying PiP",false, false, false);
			lastEvent = pendingEvent;
			playChannel(lastEvent, pipReference);
		} else if (PlayerEvent.ERROR_PIP.equals(event)) {
			MessageDialogFragment.showThreeButtons(TVVideoActivity.this, R.string.pip_error_title, R.string.pip_error_msg,
					R.string.close, null);
			resetPipState();
		} else if (PlayerEvent.PLAYING_PIP.equals(event)) {
			if (pipPlayer != null && pipPlayer.isStopped())
				activateMoviePosition(pipPlayer);
			setLoading(false);
		} else if (PlayerEvent.MOVIEPOSITION_SET.equals(event)) {
			refreshPlaybackUi();
		} else if (PlayerEvent.TELETEXT_SUBTITLES_ENABLED.equals(event)) {
			if (ProfilePreferences.initInstance(this).getBoolean2("teletext2", true)) {
				if (PendingStreams.moveAllPending())
					AppHelper.getInstanceFor(this).runAsync("", "SUBTITLE_AVAILABLE");
				Thread t = new Thread(new DispatchRunnable(this, 13));
				t.start();
			}
		} else if (PlayerEvent.TELETEXT_SUBTITLES_DISABLED.equals(event)) {
			findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
			PendingStreams.moveAllPending();
		} else if (PlayerEvent.PLAYING_SUBTITLES.equals(event)) {
			ExoMediaPlayer exo = exoPlayer;
			if (exo != null) {
				// The index is 100000 plus subtitleOffset, made positive; an offset of 3 gives
				// 100003.
				exo.setSubtitleTrack(Math.abs(Math.abs(-100000) + subtitleOffset));
				refreshPlaybackUi();
			}
		} else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
			// Runs only after a retry stopped a DefaultBuilder player; it replays the last stream
			// with its stored title, flag, mode and cache setting.
			if (releasePending) {
				runOnUiThread(new CallbackRunnable(this, 0));
				releasePending = false;

				resetUrl(streamUrl);
				playStream(playUrl, defaultTitle, playFlag, playMode, playCached);
				resetAfterRelease();
			}
			setLoading(false);
		} else if (PlayerEvent.RELEASE_COMPLETE_PIP.equals(event)) {
			setLoading(false);
		} else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event)) {
			if (player != null && player.engine != null) {
				PlaylistItem item = player.engine;
				String title = item.getTitle();

				if (title == null || title.trim().length() == 0)
					title = currentChannel.getServiceName();

				String reference = currentChannel.getReference();
				String name = title;
				if (player.playlist.items.size() > 1)
					name += " / M3U [" + (player.playlist.index + 1) + "/" + player.playlist.items.size() + "]";

				// Multi-item playlists identify the channel by the item's reference, single ones
				// keep the current channel's.
				BaseService ch = buildChannel(player.playlist.items.size() > 1 ? item.reference : reference, title, name);
				setCurrentService(ch);
				currentChannel = ch;

				BaseService bqService = new BaseService();
				bqService.setName((item.prefix != null ? item.prefix : "") + " " + item.getSuffix());
				currentChannel.parent = bqService;
				currentChannel.favorite = true;
				showChannelInfo(currentChannel);
				updateChannelFromStream(currentChannel, item);

				refreshInfo(false, true, false);

				// Only multi-item playlists start the current item here.
				if (player.playlist.items.size() > 1) {
					player.playUrl(item.reference, item.getTitle(), true, -1, false);
					player.start();
				}
			}
		} else if (PlayerEvent.PREPARING.equals(event)) {
			// Any earlier prepare task is cancelled so only the latest stream's task runs, on its
			// own pool of one to five threads.
			if (prepareTask != null)
				prepareTask.cancel(true);
			prepareTask = new RecommendTask(TVVideoActivity.this, player, !isOnlineUrl(streamUrl));
			playbackFailed = false;
			prepareTask.executeOnExecutor(new ThreadPoolExecutor(1, 5, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(3, true)), new Void[0]);

			// For channels with content, playback is paused once controls appear and autostart
			// handling starts over.
			if (currentChannel != null && currentChannel.hasContent()) {
				PlayerControlsFragment.pendingPause = true;
				autostartHandled = false;
			}
		} else if (PlayerEvent.BUFFERING_AFTER_START.equals(event)) {
			bufferingCount++;
			// longBuffering becomes set after more than 10 buffering events; nothing in this
			// method clears it or the count.
			if (!longBuffering && bufferingCount > 10) {
				longBuffering = true;
			}
		} else if (PlayerEvent.DISPLAY_SETTINGS_CHANGED.equals(event)) {
			runOnUiThread(new TimeshiftTask(this, 10));
		} else if (PlayerEvent.END_REACHED.equals(event)) {
			if (TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive) {
				TimeshiftManager manager = TimeshiftManager.getInstance(TVVideoActivity.this);
				// If the next timeshift segment exists, advance to it and add the played time to
				// startTime; otherwise replay the current segment.
				File file = new File(manager.getSegmentPath(manager.channelId + 1, true));
				if (file.exists()) {
					long playtime = player != null ? player.getPlaybackTime() : 0L;
					TimeshiftManager current = TimeshiftManager.getInstance(TVVideoActivity.this);
					current.channelId++;
					current.startTime += playtime;

					String url = getStreamUrl(TVVideoActivity.this, hasFocus, TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive);

					playStream(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
					runOnUiThread(new TimeshiftTask(this, 9));
					restartAt(-1);
				} else {
					String url = getStreamUrl(TVVideoActivity.this, hasFocus, TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive);

					playStream(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
					restartAt(-1);
				}
			}
		}
	}
}
