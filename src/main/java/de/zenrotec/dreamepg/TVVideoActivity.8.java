package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.ConnectionStatus;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialog.callbacks.PipHelper;
import app.dialog.callbacks.SubtitleHost;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.MovieInfo;
import app.model2.NetworkConfig;
import app.model2.ScheduleOptions;
import app.model2.ServiceReference;
import app.model2.TimerStatus;
import app.ui.Action2;
import app.ui.DelayedActionTask;
import app.ui.ProfilePreferences;
import app.ui.PropertyEventTask;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import app.ui.TimeshiftTask;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Activity that plays the current channel or movie and reacts to app-wide property events; each
 * event name selects one branch below, and most UI work is posted to the UI thread because events
 * can arrive on other threads.
 */
public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
    public static BaseService currentChannel;
    public static String currentServiceRef;
    public static MainActivityTV mainActivity;
    public static boolean externalPlayerStarted;
    public static boolean isPinVerified;
    public static boolean active;
    public static boolean isInitialized;
    public static final String TAG;
    public DelayedActionTask backgroundJobs;
    public DelayedActionTask previousTask;
    public boolean hasFocus;
    public MovieInfo channelSource;
    public boolean inputLocked;
    public boolean buttonBarVisible;
    public boolean backgroundPlayback;
    public boolean bouquetLoading;
    public boolean closing;
    public boolean useAlternateStream;
    public DreamTimelineTVView timelineView;

    public Timer hideTimer = null;
    public Timer epgRefreshTimer = null;
    public Date lastInteraction = new Date();
    public boolean controlsVisible = false;
    public boolean pauseOnNextPlay = false;
    public final ArrayList channelHistory = new ArrayList<Integer>();
    public int displayMode = -1;
    public int audioTrack = -1;
    public boolean epgLoaded = false;
    public long keyDownTime = 0;

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Leaving picture-in-picture always finishes this activity; a non-null value also marks
        // the app as initialized first.
        if ("STOP_PIP".equals(propertyChangeEvent.getPropertyName())) {
            PipHelper.pipActive = false;
            if (propertyChangeEvent.getNewValue() != null) {
                isInitialized = true;
            }
            this.finish();
        } else if ("SUBTITLE_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            String subtitlePath = (String) propertyChangeEvent.getNewValue();
            int subtitleSize = ProfilePreferences.initInstance(this).getInt2(16, "subtitle_size");
            boolean subtitleBG = ProfilePreferences.initInstance(this).getBoolean2("subtitle_background", true);
            boolean subtitleBold = ProfilePreferences.initInstance(this).getBoolean2("subtitle_bold", false);
            boolean subtitleOneLine = ProfilePreferences.initInstance(this).getBoolean2("subtitle_oneline", false);
            this.runOnUiThread(new SubtitleHost(this, subtitlePath, subtitleOneLine, subtitleSize, subtitleBG, subtitleBold));
        } else if ("TELETEXT_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            // Teletext is always refreshed, but it is shown again only if it was active.
            if (!isTeletextActive()) {
                refreshTeletext();
            } else {
                refreshTeletext();
                showTeletext();
            }
        } else if ("PLAY_MOVIE_PAUSE".equals(propertyChangeEvent.getPropertyName())) {
            if (this.player != null) {
                // The value must be a non-null Boolean. True pauses and false resumes; the event
                // is ignored when there is no player.
                if ((Boolean) propertyChangeEvent.getNewValue()) {
                    this.player.pause();
                } else {
                    this.player.play();
                }
            }
        } else if ("PLAY_MOVIE_ACTION".equals(propertyChangeEvent.getPropertyName())) {
            if (isMoviePlayback()) {
                // Forward skips use the durations at slots 0 (short) and 2 (long); backward skips
                // negate the same values.
                if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_FWD_SHORT")) {
                    seekBy(getSkipDuration(0) * 1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_FWD_LONG")) {
                    seekBy(getSkipDuration(2) * 1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_PREV_SHORT")) {
                    seekBy(getSkipDuration(0) * -1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_PREV_LONG")) {
                    seekBy(getSkipDuration(2) * -1);
                }
            }
        } else if ("PLAY_MOVIE_POSITION".equals(propertyChangeEvent.getPropertyName())) {
            if (isMoviePlayback() && this.player != null && currentChannel != null) {
                this.player.setSubtitleTrack((Integer) propertyChangeEvent.getNewValue());
            }
        } else if ("HBBTV_MUTE".equals(propertyChangeEvent.getPropertyName())) {
            setVolume(0);
        } else if ("EPG_SINGLE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            if (this.timelineView != null && active) {
                this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 4));
            }
            if (currentChannel != null) {
                // The info bar is only refreshed when the EPG update is for the service now
                // playing.
                if (propertyChangeEvent.getNewValue() != null && ((ServiceReference) propertyChangeEvent.getNewValue()).getReference().equals(currentChannel.getReference())) {
                    AppHelper.log("Property change received: EPG_SINGLE_DATA_AVAILABLE for this service", false, false, false);

                    this.runOnUiThread(new TimeshiftTask(this, 0));
                }
            }
        } else if ("PLAY_SERVICE_DIRECT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 0));
        } else if ("MOVIE_INFO_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            this.channelSource = (MovieInfo) propertyChangeEvent.getNewValue();
        } else if ("PLAY_MOVIE_DIRECT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 1));
        } else if ("EVENTLIST_NOW_NEXT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new TimeshiftTask(this, 1));
        } else if (this.timelineView != null && active && ("TIMER_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName()) || "TIMER_REMOVED".equals(propertyChangeEvent.getPropertyName()) || "TIMER_STATE_CHANGED".equals(propertyChangeEvent.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(propertyChangeEvent.getPropertyName()))) {
            this.runOnUiThread(new TimeshiftTask(this, 2));
        } else if (this.timelineView != null && active && "EPG_SINGLE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 2));
        } else if (this.timelineView != null && active && "TIMELINE_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new TimeshiftTask(this, 3));
        } else if ("DECODER_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            if (currentChannel != null) {
                // Restarts the current stream so new decoder settings take effect. The UI update
                // below runs even when no channel is set.
                String url = getStreamUrl(this, useAlternateStream, false);
                playStream(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
                showChannelInfo(currentChannel);
                updateInfoBar(false, true, false);
            }

            scheduleUiUpdate(0);
        } else if ("HIDE_UI".equals(propertyChangeEvent.getPropertyName())) {
            // The time layout may be absent from the current layout; any exception is ignored.
            try {
                this.findViewById(R.id.layoutTime).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(propertyChangeEvent.getPropertyName())) {
            // The flag is saved before the notice is posted, so the notice appears only once per
            // profile.
            if (!ProfilePreferences.initInstance(this).getBoolean2("timeshift_recommended_space_shown", false)) {
                ProfilePreferences.initInstance(this).putBoolean("timeshift_recommended_space_shown", true);
                runOnUiThread(new TimeshiftTask(this, 4));
            }
        } else if ("TIMESHIFT_FILE_SWITCHED".equals(propertyChangeEvent.getPropertyName())) {
            TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
            // Worked example: segmentCount 5 with playbackSegment 2 jumps playback to segment 4,
            // then deletes segment 3. Older segments are not deleted here.
            timeshiftManager.segmentCount = (Integer) propertyChangeEvent.getNewValue();
            // Playback lags behind the newest segment: jump ahead to it
            if (timeshiftManager.playbackSegment < timeshiftManager.segmentCount - 1) {
                // Playback is moved to the newest segment only when it lags more than one segment
                // behind; being on the last or second-to-last segment changes nothing.
                timeshiftManager.playbackSegment = timeshiftManager.segmentCount - 1;
                AppHelper.getInstanceFor(timeshiftManager.context).fireEvent(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
                try {
                    // Blocks the thread that delivered this event for one second, so the switch
                    // fired above has time to act before the segment it replaced is deleted. An
                    // interrupt only shortens the wait.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                timeshiftManager.deleteSegment(timeshiftManager.playbackSegment - 1);
            }
        } else if ("TIMESHIFT_FAILED".equals(propertyChangeEvent.getPropertyName())) {
            // Timeshift is stopped before the failure is reported on the UI thread.
            TimeshiftManager.getInstance(this).stop();
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 3));
        } else if ("TIMESHIFT_FILE_CANCELLED".equals(propertyChangeEvent.getPropertyName())) {
            runOnUiThread(new TimeshiftTask(this, 5));
        } else if ("PERMISSION_WRITE_RESULT".equals(propertyChangeEvent.getPropertyName())) {
            // Any write-permission result resets PIN verification. The stream restarts only when
            // permission was granted and a channel is set.
            isPinVerified = false;
            if ((Boolean) propertyChangeEvent.getNewValue()) {
                if (currentChannel != null) {
                    this.startStream();
                }
            }
        } else if ("TIMESHIFT_STARTED".equals(propertyChangeEvent.getPropertyName())) {
            runOnUiThread(new TimeshiftTask(this, 6));
        } else if ("TIMESHIFT_STOPPED".equals(propertyChangeEvent.getPropertyName())) {
            closing = true;
        } else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(propertyChangeEvent.getPropertyName())) {
            TimeshiftManager.getInstance(this).downloadRunning = true;
            controlsVisible = true;
            AppHelper.log("Timeshift started event", false, false, false);
            runOnUiThread(new TimeshiftTask(this, 7));
        } else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(propertyChangeEvent.getPropertyName())) {
            // Keeps playback paused after the file switch if it was paused or there was no player;
            // the paused timeshift state also shapes the URL.
            pauseOnNextPlay = player == null || !player.isPlaying();
            String url = getStreamUrl(this, useAlternateStream, TimeshiftManager.getInstance(this).paused);
            playStream(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
            scheduleUiUpdate(0);
            this.runOnUiThread(new TimeshiftTask(this, 8));
        } else if ("PIN_SUCCESS".equals(propertyChangeEvent.getPropertyName())) {
            // The integer says which action the PIN unlocked: 5 unlocks a bouquet, 6 and 9 open
            // settings, 7 and 8 open lists, 10 to 14 act on the event-details service, and 15 and
            // 16 act on the current channel.
            if ((Integer) propertyChangeEvent.getNewValue() == 5) {
                this.unlockBouquet();
                Set<String> unlockedBQS = androidx.mediarouter.media.c_2.j(ProfilePreferences.initInstance(this), "unlocked_bqs");
                // The unlocked bouquet's reference is added to the stored set so the unlock
                // persists.
                unlockedBQS.add(AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef).reference);
                ProfilePreferences.initInstance(this).putStringSet("unlocked_bqs", unlockedBQS);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 6) {
                // Set before opening settings so the settings screen does not ask for the PIN
                // again.
                isPinVerified = true;

                this.startActivity(new Intent(this, SettingsAllActivity.class));
            } else if ((Integer) propertyChangeEvent.getNewValue() == 7) {
                this.openMovieList();
                this.releaseFragments();
            } else if ((Integer) propertyChangeEvent.getNewValue() == 8) {
                this.openTimerList();
                this.releaseFragments();
            } else if ((Integer) propertyChangeEvent.getNewValue() == 9) {
                isPinVerified = true;

                this.startActivity(new Intent(this, SettingsTimelineActivity.class));
            } else if ((Integer) propertyChangeEvent.getNewValue() == 10) {
                TVVideoActivity.addTimer(this, EventDetailsFragment.selectedService);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 11) {
                TVVideoActivity.deleteTimer(this, EventDetailsFragment.selectedService);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 12) {
                TVVideoActivity.disableTimer(this, EventDetailsFragment.selectedService);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 13) {
                TVVideoActivity.enableTimer(this, EventDetailsFragment.selectedService);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 14) {
                TVVideoActivity.deleteMovie(this, EventDetailsFragment.selectedService);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 15) {
                TVVideoActivity.addTimer(this, TVVideoActivity.currentChannel);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 16) {
                TVVideoActivity.deleteTimer(this, TVVideoActivity.currentChannel);
            }
        } else if ("MULTISELECT_SELECTED".equals(propertyChangeEvent.getPropertyName())) {
            ScheduleOptions selection = (ScheduleOptions) propertyChangeEvent.getNewValue();
            // Types: 0 aspect ratio, 1 audio track, 2 streaming format, 3 player. Without
            // "remember", -1 is saved so no choice is kept.
            if (selection.type == 0) {
                List<String> aspectNames = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
                // The aspect ID comes from a parallel array at the same index as the display name;
                // both arrays must stay the same length and order.
                int aspectId = Integer.valueOf(Arrays.asList(getResources().getStringArray(R.array.aspect_values_id)).get(selection.index));
                if (selection.remember) {
                    saveAspectRatio(aspectId);
                } else {
                    this.saveAspectRatio(-1);
                }

                AppHelper.log("ASPECT: Setting aspect ratio: " + aspectId + " (" + aspectNames.get(selection.index) + ")", false, false, false);
                this.player.aspectMode = aspectId;
                this.player.updateAspectRatio();
                this.refreshControls();
            } else if (selection.type == 1) {
                if (selection.remember) {
                    saveAudioTrack(selection.index);
                } else {
                    this.saveAudioTrack(-1);
                }
                // values holds the track IDs at the same indices as the labels shown.
                audioTrackId = selection.values[selection.index];
                boolean selected = this.player.selectAudioTrack((audioTrackId));
                Log.i(TAG, "Setting audio track: " + this.player.getAudioTrackId() + " Result: " + selected);
                this.refreshControls();
            } else if (selection.type == 2) {
                if (selection.remember) {
                    saveVideoFormat(selection.index);
                } else {
                    this.saveVideoFormat(-1);
                }
                streamingFormat = selection.values[selection.index];
                this.applyStreamingFormat(streamingFormat);
                this.releaseFragments();
                this.refreshControls();
            } else if (selection.type == 3) {
                String playerPackage = null;
                int playerId = -1;

                // Indices below 6 are internal decoder IDs, 6 is ExoPlayer, and 7 to 14 are
                // external player packages. Index 3 also gets a package name while keeping decoder
                // ID 3. Any other index leaves the package null.
                if (selection.index == 6) {
                    playerPackage = "EXO";
                } else if (selection.index == 3) {
                    playerPackage = "SOFTWARE";
                } else if (selection.index == 7) {
                    playerPackage = "com.mxtech.videoplayer.ad";
                } else if (selection.index == 8) {
                    playerPackage = "com.mxtech.videoplayer.pro";
                } else if (selection.index == 9) {
                    playerPackage = "org.videolan.vlc";
                } else if (selection.index == 10) {
                    playerPackage = "org.videolan.vlc.debug";
                } else if (selection.index == 11) {
                    playerPackage = "com.archos.mediacenter.videofree";
                } else if (selection.index == 12) {
                    playerPackage = "com.archos.mediacenter.video";
                } else if (selection.index == 13) {
                    playerPackage = "com.bsplayer.bspandroid.free";
                } else if (selection.index == 14) {
                    playerPackage = "com.bsplayer.bspandroid.full";

                }

                if (selection.index < 6) {
                    playerId = selection.index;
                }

                // With "remember", internal choices are always saved, but an external player is
                // saved only if installed; otherwise the earlier setting is kept.
                if (selection.remember && (selection.index < 7 || AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage))) {
                    this.savePlayerSettings(playerId, playerPackage, false);
                } else {
                    if (!selection.remember) {
                        this.savePlayerSettings(-1, null, false);
                    }
                }

                // The movie-specific setting is only ever set here, never cleared.
                if (selection.rememberForMovies && (selection.index < 7 || AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage))) {
                    this.savePlayerSettings(playerId, playerPackage, true);
                }
                Log.i(TAG, "Setting player to: " + playerPackage + " / " + playerId);
                streamStarted = false;
                // Internal players restart by stopping media with restartPending set; external
                // players take over the stream directly.
                if (selection.index < 7) {
                    if (selection.index == 6) {
                        playerSettings.useExoPlayer = true;
                    } else {
                        playerSettings.useExoPlayer = false;
                        playerSettings.decoderType = playerId;
                    }
                    restartPending = true;
                    this.player.stopMedia(true, false, false);
                } else {
                    if (AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage)) {
                        player.setPlaying(true);
                        startPlayer(this, TVVideoActivity.currentChannel, null, playerPackage);
                    } else {
                        // The message names the player by its label at the selected index.
                        MessageDialogFragment.showWithStrings(this, getString(R.string.app_notinstalled_title), MessageFormat.format(getString(R.string.app_not_installed_msg), selection.labels[selection.index]), getString(R.string.close), null, null, null);
                    }
                }

                this.refreshControls();

            }


        } else if (this.timelineView != null && "TIMELINE_MENU_HELP".equals(propertyChangeEvent.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        } else if (this.timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(propertyChangeEvent.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
        } else if (this.timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(propertyChangeEvent.getPropertyName())) {
            backgroundPlayback = true;
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            // Each entry is used as a view ID and made focusable while the menu is open.
            Iterator ch = channelHistory.iterator();
            while (ch.hasNext()) {
                View view = findViewById((Integer) ch.next());
                view.setFocusable(true);

            }
            Button buttonBouquet = findViewById(R.id.buttonBq);
            buttonBouquet.requestFocus();
            updateMenuButtonStates(false);

            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            // Draws the menu above the timeline.
            findViewById(R.id.layoutTimelineMenu).bringToFront();
        } else if (this.timelineView != null && "BOUQUET_SELECTED".equals(propertyChangeEvent.getPropertyName())) {
            ScreenNavigator.detailsOverlayShown = false;
            backgroundPlayback = false;
            // The value may be a Bouquet or a bouquet title. A null value skips the reload but
            // still clears bouquetLoading.
            if (propertyChangeEvent.getNewValue() != null) {
                Bouquet bouquet = null;
                if (propertyChangeEvent.getNewValue() instanceof Bouquet) {
                    bouquet = (Bouquet) propertyChangeEvent.getNewValue();
                } else {
                    bouquet = AppHelper.getInstanceFor(this).findBouquetByTitle((String) propertyChangeEvent.getNewValue());
                }

                DreamTimelineTVView.selectedBouquet = bouquet;
                // A title with no match leaves the button text unchanged, but the timeline still
                // reloads.
                if (DreamTimelineTVView.selectedBouquet != null) {
                    Button buttonBouquet = findViewById(R.id.buttonBq);
                    buttonBouquet.setText(DreamTimelineTVView.selectedBouquet.title);
                }

                closeTimelineMenu();


                // The timeline reloads starting from the current time.
                this.timelineView.setInitWithNowDate(true);

                this.timelineView.reload();
            }
            bouquetLoading = false;
        }
    }

    @Override
    public final ConnectionStatus getPlaybackInfo() {
        ConnectionStatus connectionInfo = new ConnectionStatus();

        // Without a player the stream URL is empty rather than null.
        String streamUrl = (player != null) ? player.expandUrlMacros() : "";
        connectionInfo.streamUrl = streamUrl;

        NetworkConfig networkInfo = Enigma2Connection.getInstance().getDeviceInfoSafe();

        connectionInfo.streamPassword = ProfilePreferences.initInstance(this).getString3("edittext_password_stream", "");
        connectionInfo.internalPassword = ProfilePreferences.initInstance(this).getString3("edittext_password_internal", "");
        connectionInfo.transcodePassword = ProfilePreferences.initInstance(this).getString3("edittext_password_transcode", "");
        connectionInfo.localIp = AppHelper.getLocalIpAddress();
        // The scheme is stripped so only host, port and path remain.
        connectionInfo.streamingHost = ProfilePreferences.getInstance().getString3("edittext_host_streaming", "").replace("http://", "").replace("https://", "");

        // Without device info only noConnection is set; the stream URL, passwords, local IP and
        // streaming host filled above are still returned.
        if (networkInfo != null) {
            connectionInfo.noConnection = false;

            // Network Info
            connectionInfo.gateway = networkInfo.gateway;
            connectionInfo.network = networkInfo.name + " " + networkInfo.mask;

            // Status Info
            TimerStatus status = AppHelper.getInstanceFor(this).getStatus(this);

            connectionInfo.receiverInfo = status.info;

            // The receiver counts as active whenever it is not in standby.
            connectionInfo.receiverActive = !status.inStandby;

            connectionInfo.activeTimerCount = AppHelper.filterActiveEntries(AppHelper.getInstanceFor(this).getTimerList()).size();

            // Stream Info
            if (this.player != null) {
                String host = connectionInfo.streamingHost;
                // Fallback ports used when the URL cannot be parsed: the movie port defaults to
                // "80" and the service port to "8001".
                String port = (isMoviePlayback()) ? ProfilePreferences.getInstance().getString3("edittext_port_streaming_movie", "80") : ProfilePreferences.getInstance().getString3("edittext_port_streaming_service", "8001");
                MediaPlayerBase mpc = this.player;
                String url = mpc.expandUrlMacros();
                // Only http, https and rtsp URLs are parsed; any other scheme keeps the configured
                // host and the default port.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) {
                    String hostTmp = url.replace("http://", "").replace("https://", "").replace("rtsp://", "");

                    String passwordStream = connectionInfo.streamPassword;
                    String passwordEmu = connectionInfo.internalPassword;
                    String passwordTransode = connectionInfo.transcodePassword;
                    // Masks each non-empty password, including the colon before it, so credentials
                    // in a user:password@host URL are not reported. Example:
                    // "user:secret@box:8001/x" becomes "user***@box:8001/x".
                    if (passwordStream.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordStream, "***");
                    if (passwordEmu.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordEmu, "***");
                    if (passwordTransode.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordTransode, "***");

                    // After masking, the first colon should be the port separator. Example:
                    // "user***@box:8001/x" gives host "box", after the "@", and port "8001", cut
                    // at the first "/".
                    if (hostTmp.indexOf(":") > 0) {
                        // Split host and port
                        String hostString = hostTmp.substring(0, hostTmp.indexOf(":"));
                        if (hostString.contains("@"))
                            hostString = hostString.substring(hostString.indexOf("@") + 1);
                        host = hostString;
                        String portString = hostTmp.substring(hostTmp.indexOf(":") + 1);
                        if (portString.contains("/"))
                            portString = portString.substring(0, portString.indexOf("/"));
                        port = portString;
                        // Reachability is only checked when a port was parsed; otherwise
                        // streamReachable keeps its default value. The https flag comes from the
                        // URL scheme.
                        connectionInfo.streamReachable = Enigma2Connection.getInstance().isReachableFast(host, port, mpc.expandUrlMacros().startsWith("https://"));

                    }
                }
                connectionInfo.streamHost = host;
                connectionInfo.streamPort = port;
            }

            connectionInfo.playerName = ProfilePreferences.initInstance(this).getString3("global_player", "Internal");
            // Movies report their own name and live services report the service name; the field is
            // empty when no channel is set.
            connectionInfo.serviceName = (currentChannel != null) ? ((isMoviePlayback()) ? currentChannel.getName() : currentChannel.getServiceName()) : "";
            connectionInfo.deviceInfo = Build.DEVICE + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.MANUFACTURER + " - " + Build.BRAND;
            // Defaults when unset: buffer 1000, OpenGL mode -1, hardware mode 0.
            connectionInfo.bufferSize = ProfilePreferences.initInstance(this).getInt2(1000, "settings_buffer");
            connectionInfo.openGlMode = ProfilePreferences.initInstance(this).getInt2(-1, "opengl_tv");
            connectionInfo.hardwareMode = ProfilePreferences.initInstance(this).getInt2(0, "settings_hardware");
        } else {
            connectionInfo.noConnection = true;
        }

        return connectionInfo;
    }
}
