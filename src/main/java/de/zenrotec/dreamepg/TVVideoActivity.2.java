package de.zenrotec.dreamepg;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import app.channels.BaseListAdapter;
import de.zenrotec.dreamepg.tv.player.R;
import device.BuildProps;
import device.DefaultBuilder;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.epg.PendingStreams;
import exo.player.ExoMediaPlayer;
import format.DateFormatter;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.dialog.callbacks.BaseActivity;
import player.PlayerSettings;
import app.ui.Action2;
import app.ui.DelayedActionTask;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {

	public static BaseService currentChannel;
	public static BaseService pendingEvent;
	public static String pipReference;
	public static WeakReference activityRef;
	public static MainActivityTV mainActivity;
	public static boolean externalPlayerStarted;
	public static boolean isPinVerified;

	public DelayedActionTask previousTask;
	public boolean timeshiftRunning;
	public int bufferingCount;
	public boolean closing;
	public BaseService lastEvent;
	public boolean hbbtvRunning;
	public boolean m_hasFocus;
	public final DateFormatter timeFormat = DateFormatter.getInstance("HH:mm");
	public Timer epgRefreshTimer = null;
	public Date m_lastInteraction = new Date();
	public boolean controlsVisible = false;
	public boolean epgLoaded = false;
	public long lastTimeToastShown = 0L;

	public final void startPip(final BaseService service, final String reference) {
		AppHelper.log("PiP: Start", false, false, false);
		setPipActive(true);
		pendingEvent = service;
		pipReference = reference;

		if (pipPlayer != null) {
			pipPlayer.playUrl(resolveStreamUrl(this, m_hasFocus, false, service), service.getServiceName(), service.favorite, service.duration, service.hasContent());
			pipPlayer.stopPlayback();
		} else {
			PlayerSettings playerSettings = createPlayerSettings();

			String decoder = ProfilePreferences.initInstance(this).getString3("pip_decoder", "-1");

			boolean amazonFireTV3 = false;
			// Brand detection only applies while the pip_decoder preference is still "-1"; any
			// explicit choice skips this check.
			if ("-1".equals(decoder))
				amazonFireTV3 = ("Xiaomi".equalsIgnoreCase(BuildProps.getSystemProperty("ro.product.brand")));

			if (amazonFireTV3) {
				playerSettings.useExo = true;
			} else {
				String brand = BuildProps.getSystemProperty("ro.product.brand");
				// The third clause ignores the decoder preference, so for that brand (apart from
				// the two excluded models) a choice of SOFTWARE, VLC or EXO has no effect and the
				// non-Exo path with decodingMode 2 is always used.
				boolean amazon = (("-1".equals(decoder) && "Xiaomi".equalsIgnoreCase(brand) && Build.MODEL.toUpperCase().contains("MITV")) ||
						("-1".equals(decoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL")) ||
						("Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL")));

				if (amazon) {
					playerSettings.useExo = false;
					playerSettings.decodingMode = 2;

				} else {
					// SOFTWARE means softwareDecoding on the Exo backend, and decodingMode 2 on
					// the other backend.
					if ("SOFTWARE".equals(decoder)) {
						if (playerSettings.useExo)
							playerSettings.softwareDecoding = true;
						else
							playerSettings.decodingMode = 2;

					} else if ("VLC".equals(decoder)) {
						playerSettings.useExo = false;
					} else if ("EXO".equals(decoder)) {
						playerSettings.useExo = true;
					}
				}
			}

			// Holds the id of the surface chosen below; its size and margins are set from this id
			// later on.
			int rel = 0;
			if (playerSettings.useExo) {
				// On the Exo path only the Exo surface is filled in; the VLC surfaces and the
				// subtitle view get empty references.
				playerSettings.vlcSurface = new WeakReference<Surface>(null);
				playerSettings.vlcSurfaceView = new WeakReference<SurfaceView>(null);

				playerSettings.subtitleView = new WeakReference<>(null);

				playerSettings.exoSurfaceView = new WeakReference<SurfaceView>((SurfaceView) this.findViewById(R.id.player_surface_pip));
				playerSettings.exoSurface = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_pip))
						.getHolder().getSurface());
				rel = R.id.player_surface_pip;
			} else {
				rel = R.id.player_surface_vlc_pip;
				playerSettings.vlcSurface = new WeakReference<Surface>(
						((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
				playerSettings.vlcSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)));
			}

			playerSettings.aspectMode = 0;
			// pip_size 0, 1 and 2 (default 1) give 16:9 sizes of 320x180, 640x360 and 960x540; any
			// other value leaves width and height at 0.
			int w = 0;
			int h = 0;
			int size = ProfilePreferences.initInstance(this).getInt(1, "pip_size");
			if (size == 0) {
				w = 320;
				h = 180;
			} else if (size == 1) {
				w = 640;
				h = 360;
			} else if (size == 2) {
				w = 960;
				h = 540;
			}
			playerSettings.surfaceWidth = w;
			playerSettings.videoWidth = w;
			playerSettings.displayWidth = w;

			playerSettings.surfaceHeight = h;
			playerSettings.displayHeight = h;
			this.findViewById(rel).getLayoutParams().width = w;
			this.findViewById(rel).getLayoutParams().height = h;

			// pip_pos 0 to 3 (default 2) places the window top-left, top-right, bottom-right or
			// bottom-left, inset by pip_border (default 50). For example, on a 1920x1080 screen
			// with size 1 and pos 2, left = 1920-640-50 = 1230 and top = 1080-360-50 = 670. Other
			// values keep both margins at 0.
			int top = 0;
			int left = 0;
			int pos = ProfilePreferences.initInstance(this).getInt(2, "pip_pos");
			int border = ProfilePreferences.initInstance(this).getInt(50, "pip_border");
			if (pos == 0) {
				top = border;
				left = border;
			} else if (pos == 1) {
				top = border;
				left = getScreenWidth() - w - border;
			} else if (pos == 2) {
				top = getScreenHeight() - h - border;
				left = getScreenWidth() - w - border;
			} else if (pos == 3) {
				top = getScreenHeight() - h - border;
				left = border;
			}
			((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).setMargins(left,
					top,
					((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).rightMargin,
					((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).bottomMargin);

			// The player class must match the surface chosen above, so both decisions use the same
			// settings.
			if (usesExoPlayer(playerSettings)) {
				pipPlayer = new ExoMediaPlayer(this);
			} else {
				pipPlayer = new DefaultBuilder(this);
			}

			pipPlayer.initialize(this, playerSettings, this, true, false);

			// Only the Exo PiP surface is moved to the top of its siblings.
			if (usesExoPlayer(playerSettings))
				this.findViewById(R.id.player_surface_pip).bringToFront();

			pipPlayer.playUrl(resolveStreamUrl(this, m_hasFocus, false, service), service.getServiceName(), service.favorite, service.duration, service.hasContent());
			pipPlayer.start();
			pipPlayer.release();
		}

		SurfaceView prevVideo = (SurfaceView) this.findViewById(R.id.player_surface_pip);
		prevVideo.setZOrderMediaOverlay(false);

		// Brought to the front after the PiP surface so the progress bar stays above it.
		findViewById(R.id.progressBarLayout).bringToFront();
		findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);

	}

	@Override
	public final boolean isSeekable() {
		// Seeking is possible for recorded content, or for live channels while timeshift is
		// active.
		return (currentChannel != null && currentChannel.hasContent()) || isTimeshiftActive();
	}

	public final void showPlaybackControls() {

		releaseFragments();

		player.startOffset = getStartOffset();

		// Seekable playback gets the timeshift controls with the seek bar focused; otherwise the
		// info bar is shown only if no overlay is already open.
		if (isSeekable()) {
			focusedViewId = R.id.seekBar;
			showTimeshiftControls(false, false);
		} else if (!isOverlayShown()) {
			((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);
			TableRow buttonRow;

			buttonRow = (TableRow) this.findViewById(R.id.tableRowHelp);

			this.findViewById(R.id.detailsLayout).setVisibility(View.GONE);
			buttonRow.setVisibility(View.GONE);

			showInfoBar(false, false, true);
		}

		updateControls();

	}

	public final void updateEventInfo(BaseService event) {
		if (event!=null)
		{
			// Show record indicator in menu, if current event is timed
			if (AppHelper.getInstanceFor(TVVideoActivity.this).findMatchingTimer(event, false)!=null && !isSeekable())
				findViewById(R.id.imageRecord).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.imageRecord).setVisibility(View.GONE);

			String subtitle = "";
			// Gives "HH:mm - name" from the end time for non-favorite events, e.g. "21:15 - Next
			// show"; otherwise the bare parent name, unless it is the no-details text.
			if (event.parent != null && event.endTime!=null && !event.favorite && event.parent.getName().length()>0)
				subtitle=timeFormat.format(event.endTime) + " - " + event.parent.getName();
			else if (event.parent != null && !event.parent.getName().equals(getString(R.string.no_details)))
				subtitle=event.parent.getName();

			Bitmap picon = event.logo;
			if (picon == null)
				picon = AppHelper.getInstanceFor(this).loadPicon(event.getReference(), false, false);
			// Recordings fall back to a movie icon; live services fall back to a cast icon with
			// the service name drawn on it.
			if (event.hasContent()) {
				if (picon == null)
					picon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_movies_white_48dp);

				String mainTitle = event.getName();
				event.getInfo(false);

				// duration/60*60 rounds down to whole minutes, e.g. 3725 s gives 3720 s.
				setEventInfo(mainTitle, "", event.startTime, event.endTime, picon, event.hasContent(),event.duration/60*60);

			} else
			{
				if (picon == null) {
					String serviceName = "";
					picon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_cast_white_48dp);
					Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
					serviceName = event.getServiceName();
					// Names longer than 12 characters are cut to 12 plus "...".
					if (serviceName != null && serviceName.length() > 12)
						serviceName = serviceName.substring(0, 12) + "...";

					// Paint: Write on Logo
					int textColor = getResources().getColor(R.color.white); // white text color
					int itemHeight = BaseListAdapter.itemHeight;

					Paint p = new Paint();
					Bitmap bitmap;
					try {
						// Only reached if decoding the icon resource failed; a blank 192x110
						// bitmap is used instead.
						if (picon == null) {
							bitmap = Bitmap.createBitmap(192, 110, Bitmap.Config.ARGB_8888);

							p.setTextSize(20);
						} else {
							// Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is drawn
							// on rather than the decoded icon.
							bitmap = picon.copy(Bitmap.Config.ARGB_8888, true);

							p.setTextSize(20);
						}

						Canvas canvas = new Canvas(bitmap);

						TextPaint textPaint = new TextPaint(p);

						textPaint.setAntiAlias(true);

						textPaint.setTypeface(font);
						textPaint.setColor(textColor);



						p.setTypeface(font);
						if (serviceName == null)
							serviceName = "";
						// Layout width 192 matches the blank bitmap width, so the text is centred
						// across it; line spacing is 0.8.
						StaticLayout layout = new StaticLayout(serviceName, textPaint, 192,
								Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, true);

						canvas.save();

						// Shifts down by 110/2 - 20/2 - 3 = 42 px so a single 20 px line sits near
						// the vertical middle.
						canvas.translate(0, 110 / 2.0f - 20 / 2.0f - 3);

						// Clips to 192x110 so long names that wrap to several lines do not draw
						// outside the logo area.
						Rect r = new Rect(0, 0, 192, 110);
						canvas.clipRect(r);

						layout.draw(canvas);
						canvas.restore();

						canvas.drawBitmap(bitmap, 0, 0, p);

					} catch (OutOfMemoryError e) {
						bitmap = null;
					}

					picon = bitmap;

				}

				String mainTitle = "";
				// Prefixes the start time, e.g. "20:15 - Title", only when a start time exists,
				// the event is not a favorite and the name is not empty.
				if (event.startTime!=null && !event.favorite && event.getName().length()>0)
					mainTitle = mainTitle + timeFormat.format(event.startTime) + " - ";
				mainTitle = mainTitle + event.getName();

				event.getInfo(false);

				setEventInfo(mainTitle, subtitle, event.startTime, event.endTime, picon, event.hasContent(),event.duration/60*60);

			}


			if (ProfilePreferences.initInstance(this).getBoolean2("show_channel_no_video", false))
			{
				// The channel number is hidden for seekable playback and for number 0.
				findViewById(R.id.textViewChannelNo).setVisibility(isSeekable() || event.number == 0 ? View.GONE : View.VISIBLE);
				((TextView)findViewById(R.id.textViewChannelNo)).setText(String.valueOf(event.number));
			}
		}
	}

	@Override
	public final boolean isSystemPipSupported() {
		// System PiP needs the EPG not loaded, API 24 or higher and the platform PiP feature; the
		// preference defaults to on, except on Android TV boxes.
		return !epgLoaded &&

				(Build.VERSION.SDK_INT >= 24 ? (Build.VERSION.SDK_INT >= 24 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) : false) &&
				ProfilePreferences.initInstance(this).getBoolean2("system_pip_enabled", !AppHelper.getInstanceFor(TVVideoActivity.this).isAndroidTvBox());
	}

	public final void setEventInfo(String title, String extraInfo, Date time, Date timeEnd, Bitmap bitmap, boolean timeshift, int duration) {
		// An empty title shows the no-details text. Title and extra info are capped at 50
		// characters plus "...".
		if (title == null || title.length() == 0)
			title = getString(R.string.no_details);

		if (title == null)
			title = "";
		if (extraInfo == null)
			extraInfo = "";

		startTime = time;
		endTime = timeEnd;
		contentPlayback = timeshift;
		this.duration = duration;

		TextView textViewTitleXi = (TextView) this.findViewById(R.id.textViewTitle);
		if (textViewTitleXi != null)
		{
			if (title.length()>50)
				title = title.substring(0,50) + "...";
			textViewTitleXi.setText(title);
		}

		if (extraInfo.length()>50)
			extraInfo = extraInfo.substring(0,50) + "...";
		// Next Event
		TextView textViewTitleNextXi = (TextView) this.findViewById(R.id.textViewTitleNext);
		TableLayout bottomRow = (TableLayout) this.findViewById(R.id.tableLayoutBottom2);
		// With no extra info the next-event line is hidden and the bottom table gets 20 px of top
		// padding.
		if (extraInfo.length() == 0) {
			textViewTitleNextXi.setVisibility(View.GONE);
			bottomRow.setPadding(0,20,0,0);
		} else
		{
			bottomRow.setPadding(0,0,0,0);
			textViewTitleNextXi.setVisibility(View.VISIBLE);
			textViewTitleNextXi.setText(extraInfo);
		}

		ImageView imagePiconXi = (ImageView) this.findViewById(R.id.imagePicon);

		imagePiconXi.setImageBitmap(bitmap);

		refreshProgress();
	}

	@Override
	public final boolean isTeletextAvailable() {
		if (ProfilePreferences.initInstance(this).getBoolean2("use_teletext", true))
		{
			if (this.player != null && this.player.hasTeletext())
				return true;
		}
		return false;
	}

	@Override
	public final boolean isTeletextFullscreen() {
		return (ProfilePreferences.initInstance(this).getBoolean2("teletext_fullscreen", false));
	}

	public final void restartPlayer(int delay) {

		PendingStreams.moveAllPending();

		findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);

		if (subtitlePlayer != null) {
			findViewById(R.id.exo_subtitles).setVisibility(View.GONE);
			subtitlePlayer.shutdown(true, false, true);
			subtitlePlayer = null;
			subtitleTrackIndex = -1;
		}

		PlayerSettings newS = createPlayerSettings();
		// A change of decoding mode or backend needs a full player shutdown flagged with
		// playerRestart; other restarts reuse the player through a delayed task.
		if (currentSettings.decodingMode != newS.decodingMode || currentSettings.useExo != newS.useExo) {
			playerRestart = true;
			currentSettings = createPlayerSettings();
			player.shutdown(true, false, false);
		} else {

			bufferingCount = 0;

			// Cancels a still pending earlier restart, so quick successive zaps do not stack
			// restarts.
			if (previousTask != null)
				previousTask.cancel(true);

			// black_zap hides the video while switching, but only for non-negative delays.
			if (ProfilePreferences.initInstance(this).getBoolean2("black_zap", false) && delay>=0)
				player.showVideo(false);

			previousTask = new DelayedActionTask(this, delay, 0);
			previousTask.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
		}
	}

	@Override
	public final boolean isTimeshiftActive() {
		return TimeshiftManager.getInstance(this).timeshiftActive;
	}

	public final void saveAspectRatio(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null) {
				broadcasterService = new Broadcaster(currentChannel.getReference(), type, -1, -1, null, -1, -1);

			} else
				broadcasterService.aspectRatio = type;

			AppHelper.getInstanceFor(this).removeDefaultService(broadcasterService);
		}
	}

	@Override
	public final boolean playPause() {
		boolean playing = false;
		if (currentChannel != null) {

			if (currentChannel.hasContent())
				playing = togglePlayback();
			else if (TimeshiftManager.getInstance(this).isEnabled()) {

				// If timeshift is "always on", start it directly
				if (ProfilePreferences.initInstance(this).getBoolean2("timeshift_direct", false))
				{
					// The toggle result is kept in timeshiftRunning and also passed to
					// setTimeshiftPlaying.
					setTimeshiftPlaying(timeshiftRunning = togglePlayback());
					playing = timeshiftRunning;
				} else {
					// If timeshift needs to be started
					if (!TimeshiftManager.getInstance(this).timeshiftActive) {
						if (AppHelper.getInstanceFor(TVVideoActivity.this).checkStoragePermission(this))
							startTimeshift();
						else
							isPinVerified = true;
						// Returns early, so this path leaves the wake locks and the media session
						// state unchanged.
						return false;
					} else {
						// If timeshift is running, but paused, resume it
						if (TimeshiftManager.getInstance(this).timeshiftActive
								&& TimeshiftManager.getInstance(this).paused)
							playing = togglePlayback();
						else
							playing = false;
					}
				}
			}
		}

		// Wake locks are held only while playing and are released in every other case.
		if (playing)
			AppHelper.getInstanceFor(this).acquireLocks(getApplicationContext(), false, true);
		else
			AppHelper.getInstanceFor(this).releaseWakeLocks();

		if (mediaSession!=null) {
			// Reports playing or paused at the current position with speed 1.
			mediaSession.a.k(new PlaybackStateCompat(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position, 0L, 1f, 895L, 0, null, SystemClock.elapsedRealtime(), new ArrayList<PlaybackStateCompat.CustomAction>(), -1L, null));
		}
		return playing;
	}

	public final void saveSubtitleTrack(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null)
				broadcasterService = new Broadcaster(currentChannel.getReference(), -1, -1, -1, null, -1, type);
			else
				broadcasterService.subtitleTrack = type;

			AppHelper.getInstanceFor(this).removeDefaultService(broadcasterService);
		}
	}

	@Override
	public final void zapForward() {

		pendingSeek = false;

		BaseService service = getServiceEvent(false, true);
		if (service == null)
			return;

		if (!checkLicense(service))
			return;

		// While timeshift is running, seek instead of changing the channel
		if (TimeshiftManager.getInstance(this).timeshiftActive || timeshiftRunning) {
			seekBy(getSeekStep(0));

		} else {
			setCurrentService(service);
			currentChannel = service;
			player.startOffset = getStartOffset();
			// The checked zap is used only for references that are not stream URLs and only when
			// either zap check preference is on.
			if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
				zapWithCheck(currentChannel);
			} else {
				playStream(getStreamUrl(TVVideoActivity.this, m_hasFocus, false), currentChannel.getServiceName(),
						currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());

				updateEventInfo(currentChannel);

				showInfoBar(false, false, true);
				// A delay of 0 starts the restart task without waiting.
				restartPlayer(0);
			}
		}
	}

	public final void saveAudioTrack(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null)
				broadcasterService = new Broadcaster(currentChannel.getReference(), -1, type, -1, null, -1, -1);
			else
				broadcasterService.audioTrack = type;

			AppHelper.getInstanceFor(this).removeDefaultService(broadcasterService);
		}
	}

	@Override
	public final void zapBackward() {

		pendingSeek = false;

		BaseService service = getServiceEvent(true, false);
		if (service == null)
			return;

		if (!checkLicense(service))
			return;

		// While timeshift is running, seek instead of changing the channel
		if (!TimeshiftManager.getInstance(this).timeshiftActive && !timeshiftRunning) {
			setCurrentService(service);
			currentChannel = service;
			player.startOffset = getStartOffset();
			if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
				zapWithCheck(currentChannel);
			} else {
				playStream(getStreamUrl(TVVideoActivity.this, m_hasFocus, false), currentChannel.getServiceName(),
						currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());

				updateEventInfo(currentChannel);

				showInfoBar(false, false, true);
				restartPlayer(0);
			}

		} else {

			seekBy(getSeekStep(0) * -1);

		}

	}

}
