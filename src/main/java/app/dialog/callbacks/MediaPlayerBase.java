/*
 * Shared base for the media player implementations. Subclasses provide the engine through the
 * abstract methods at the end, and this base class turns incoming URLs into mediaUrl in
 * prepareMedia, rewrites raw track labels into localized display names, and picks a default audio
 * or subtitle track from user preferences. It also sizes the surface view for the chosen aspect
 * mode. Several methods branch on whether the instance is an ExoMediaPlayer, because the two
 * engine families label tracks differently. Events from subclasses go through dispatchEvent, which
 * tracks error state and remaps events for picture-in-picture and subtitle instances before they
 * reach the listener. Most helpers read contextRef and settings without null checks, so both must
 * be set before those helpers run.
 */
package app.dialog.callbacks;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import de.zenrotec.dreamepg.tv.player.R;

import exo.player.ExoMediaPlayer;

import builder.DefaultBuilder;

import task.ActionHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

// Common base of the player implementations
public abstract class MediaPlayerBase {

    // all about position saving:
    public static final HashMap<String, Float> positions = new HashMap<String, Float>();

    /**
     * Playlist buffer filled by the M3uTask that prepareMedia starts; a non-continuous prepare
     * clears its entries and resets its complete flag.
     */
    public final PlaybackBuffer buffer = new PlaybackBuffer();

    /**
     * The URL exactly as passed to prepareMedia, never trimmed or expanded; getSourceUrl builds
     * part URLs from it and hasNextPart compares against it.
     */
    public String baseUrl;
    /**
     * Copied from the setupPermission argument of prepareMedia.
     */
    public boolean isLive;
    /**
     * The playable URL after prepareMedia trimmed or encoded it; expandUrlMacros rewrites it in
     * place, so it can differ from baseUrl.
     */
    public String mediaUrl;
    /**
     * Held weakly so the player does not keep the Context reachable; stays null when the
     * constructor gets a null Context, and the localization helpers call get() on it without
     * checks, so they need a live Context.
     */
    public WeakReference<Context> contextRef;
    /**
     * Pending stop task for players that are not ExoMediaPlayer; stopMedia only starts a new one
     * while this is null, and its finish wait ends early once it is null again.
     */
    public ActionHolder prepareTask;
    public String referer;
    /**
     * Receives debug text, errors, progress and player events; each call site in this class checks
     * it for null first, so a player without a listener stays silent.
     */
    public PlayerCallback listener;
    /**
     * Read without null checks by hasNextPart, getDisplayWidth, getDisplayHeight and
     * updateAspectRatio, so it must be assigned before any of them run.
     */
    public PlayerSettings settings;
    /**
     * Latest playlist analysis; prepareMedia cancels the previous one before replacing it.
     */
    public M3uTask m3uTask;
    /**
     * Tag of the last prepareMedia call, which also strips a trailing ":tag" suffix from the URL.
     */
    public String sourceTag;
    /**
     * Mode flags that steer dispatchEvent; for forwarding, timeshift and recording win over
     * picture-in-picture, which wins over subtitles.
     */
    public boolean inPip;
    public boolean inTimeshift;
    public boolean inRecording;
    public boolean inSubtitles;
    /**
     * Selects the branch in updateAspectRatio; 0 is best fit, modes 8 and 9 change behaviour with
     * orientation, and unlisted values reach the last check there.
     */
    public int aspectMode = 0;
    /**
     * Last size stored by setVideoSize; while null, getDisplayWidth and getDisplayHeight fall back
     * to the screen size from settings.
     */
    public Integer videoWidth;
    public Integer videoHeight;

    /**
     * Set by an ERROR event and cleared by PLAYING; while set, dispatchEvent drops STOPPED events.
     */
    public boolean hadError;
    /**
     * Set to the playlist URL when an M3uTask is started and cleared by every non-continuous
     * prepare.
     */
    public String lastM3uUrl;

    /**
     * Copy of the startTime argument of the last prepareMedia call.
     */
    public int startTime;

    public PlaylistItem engine;

    /**
     * Reset to 1 by every prepareMedia; getSourceUrl treats values below 2 as the base URL itself.
     */
    public int sourceIndex;

    /**
     * With a null Context, contextRef stays null, so the localization and track-selection helpers
     * that read it cannot be used on such an instance.
     */
    public MediaPlayerBase(Context ctx) {
        if (ctx != null) {
            contextRef = new WeakReference<>(ctx);
        }
    }

    /**
     * Case-insensitive substring test for either marker; null gives false, and "channel-3Sat"
     * lowercases to contain "3sat" and gives true. localizeAudioTrack uses it to relabel
     * multi-language tracks on matching channels.
     */
    public final static boolean containsZdf(String url) {

        if (url != null && (url.toLowerCase().contains("zdf") || url.toLowerCase().contains("3sat"))) {
            return true;
        }

        return false;

    }

    /**
     * Turns a raw subtitle label into display text; null passes through. Exo labels first go
     * through localizeLanguage and then have caption, DVB and ID3 markers replaced. Labels from
     * other engines get English words swapped for resources, square brackets turned into
     * parentheses and unknown-language marks removed. A label with the caption marker is replaced
     * whole, so any language text in it is dropped.
     */
    public final String localizeSubtitle(String subtitle) {

        if (subtitle != null) {

            if (this instanceof ExoMediaPlayer) {

                subtitle = localizeLanguage(subtitle);

                if (subtitle.contains("(cea-608)")) {
                    subtitle = contextRef.get().getString(R.string.teletext_subtitles);
                }

                subtitle = subtitle.replace("(dvbsubs)", "DVB");
                subtitle = subtitle.replace("- (", "(");
                subtitle = subtitle.replace("(id3)", contextRef.get().getString(R.string.subtitles));

            } else {

                subtitle = subtitle.replace("subtitles", contextRef.get().getString(R.string.subtitles));
                subtitle = subtitle.replace("hearing impaired", "SDH");
                subtitle = subtitle.replace("Disable", contextRef.get().getString(R.string.disable_subtitles));
                subtitle = subtitle.replace("German", contextRef.get().getString(R.string.audio_german));
                subtitle = subtitle.replace("English", contextRef.get().getString(R.string.audio_english));
                subtitle = subtitle.replace("French", contextRef.get().getString(R.string.audio_french));
                subtitle = subtitle.replace("Portuguese", contextRef.get().getString(R.string.audio_portuguese));
                subtitle = subtitle.replace("Polish", contextRef.get().getString(R.string.audio_polish));
                subtitle = subtitle.replace("[", "(");
                subtitle = subtitle.replace("]", ")");
                subtitle = subtitle.replace("(???)", "");
                subtitle = subtitle.replace("???", "");

                // Removes a dangling dash together with the character before it, e.g. "Deutsch - "
                // ends in "-" once trimmed, its last dash is at index 8, and substring(0, 7) gives
                // "Deutsch".
                if (subtitle.trim().endsWith("-")) {
                    subtitle = subtitle.substring(0, subtitle.lastIndexOf("-") - 1);
                }

                // Teletext labels become the localized teletext text plus everything from the last
                // dash on, e.g. "Teletext - 150" gives the resource text followed by " - 150".
                if (subtitle.contains("Teletext")) {
                    if (subtitle.contains("-")) {
                        subtitle = contextRef.get().getString(R.string.teletext_subtitles) + " " + subtitle.substring(subtitle.lastIndexOf("-"));
                    } else {
                        subtitle = contextRef.get().getString(R.string.teletext_subtitles);
                    }
                }

                // Runs again after the trim and the teletext rewrite so that any "- (" they leave
                // is also joined into "(".
                subtitle = subtitle.replace("- (", "(");

            }

        }

        return subtitle;

    }

    /**
     * Stops playback in one of two ways. ExoMediaPlayer stops on the calling thread, releases
     * media only when startNext is set (always with true), and always dispatches RELEASE_COMPLETE.
     * Other players start an ActionHolder on a fresh executor, but only if none is pending. With
     * finish set, the caller then blocks for up to 30 × 100 ms = 3 s until prepareTask is null
     * again, and afterwards releases media with notifyDisconnected when startNext is set. Without
     * finish, nothing more happens here.
     */
    public final void stopMedia(boolean startNext, boolean finish, boolean notifyDisconnected) {

        if (this instanceof ExoMediaPlayer) {

            // ExoPlayer must run on UI thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The thread problem is only reported through the listener; the stop still runs on
                // the current thread.
                reportError("stopMediaAsync for ExoPlayer not in UI thread");
            }

            setPlaying(false);
            if (startNext) {
                releaseMedia(true);
            }
            dispatchEvent(PlayerEvent.RELEASE_COMPLETE);

        } else {

            if (prepareTask == null) {

                prepareTask = new ActionHolder(this);
                prepareTask.executeOnExecutor(newTaskExecutor());

                if (finish) {
                    // Interruptions are swallowed, so the wait lasts until prepareTask clears or
                    // all 30 ticks of 100 ms are used.
                    int counts = 30;
                    while (prepareTask != null && counts > 0) {
                        try {
                            Thread.sleep(100);
                        } catch (final InterruptedException e) {
                        }
                        counts--;
                    }

                    if (startNext) {
                        releaseMedia(notifyDisconnected);
                    }

                }

            }

        }

    }

    /**
     * Builds a new pool on each call, with one core thread, at most two threads and a fair queue
     * of two tasks. Because core threads may time out, an idle pool's thread ends after one minute
     * even though nothing here shuts the pool down.
     */
    private static ThreadPoolExecutor newTaskExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Exo labels get the language-code rewriting of localizeLanguage, while other engines only
     * have "Track" and "Disable" replaced by resources; null passes through.
     */
    public final String localizeVideoTrack(String track) {

        if (track != null) {

            if (this instanceof ExoMediaPlayer) {

                track = localizeLanguage(track);

            } else {

                track = track.replace("Track", contextRef.get().getString(R.string.video_track));
                track = track.replace("Disable", contextRef.get().getString(R.string.disable_video));

            }

        }

        return track;

    }

    /**
     * Case-insensitive substring match of the label against each keyword. A null label or an empty
     * list gives false. Keywords match anywhere in the label, so "es" hits any label containing
     * those two letters in a row.
     */
    public static boolean matchesAnyKeyword(String track, ArrayList<String> keywords) {

        for (String keyword : keywords) {

            if (track != null && track.toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }

        }

        return false;

    }

    /**
     * Counts a name as an audio-description track when its lowercase form contains "nar",
     * "impaired" or "audio description", or when it contains the localized impaired or clear-voice
     * string exactly as written. Callers in this class check the name for null first.
     */
    public final boolean isAudioImpaired(String name) {
        return name.toLowerCase().contains("nar") || name.toLowerCase().contains("impaired") || name.toLowerCase().contains("audio description") || name.contains(contextRef.get().getString(R.string.audio_impaired)) || name.contains(contextRef.get().getString(R.string.audio_clear_voice));
    }

    /**
     * Compares the display size, which is the screen size from settings until setVideoSize stores
     * a video size and that size afterwards.
     */
    public final boolean isLandscape() {
        return getDisplayWidth() > getDisplayHeight();
    }

    // Checks whether a second part of the local file exists
    public final boolean hasNextPart() {

        if (settings.playFileParts) {
            String url = mediaUrl;
            if (url != null && url.startsWith("file://") && !getSourceUrl(2).equals(baseUrl) && new File(getSourceUrl(2).replace("file://", "")).exists()) {
                return true;
            }
        }

        return false;

    }

    /**
     * Forwards to listener.debug; unlike the abstract logDebug, it does nothing when no listener
     * is set.
     */
    public void logInfo(String info) {
        if (listener != null) {
            listener.debug(info);
        }

    }

    /**
     * Without a listener nothing happens here, not even the logging or the hadError update.
     * Otherwise the event is logged under the active mode, and hadError is updated. A STOPPED that
     * arrives after an ERROR is dropped until a PLAYING clears the flag. Forwarding then depends
     * on mode: timeshift or recording pass events unchanged, and picture-in-picture maps error and
     * end to ERROR_PIP. Subtitle players only pass PLAYING, as PLAYING_SUBTITLES, and the main
     * player passes everything.
     */
    public final void dispatchEvent(PlayerEvent event) {

        if (listener != null) {

            if (inPip) {
                logDebug("------- mediaPlayer PiP EVENT: " + event + " ------------------");
            } else if (inTimeshift) {
                logDebug("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
            } else if (inRecording) {
                logDebug("------- mediaPlayer Timeshift EVENT: " + event + " ------------------");
            } else if (inSubtitles) {
                logDebug("------- mediaPlayer Subtitles EVENT: " + event + " ------------------");
            } else {
                logDebug("------- mediaPlayer EVENT: " + event + " ------------------");
            }

            // The flag is set before forwarding, so the ERROR itself is still delivered.
            if (PlayerEvent.ERROR.equals(event)) {
                hadError = true;
            } else if (PlayerEvent.PLAYING.equals(event)) {
                hadError = false;
            } else if (PlayerEvent.STOPPED.equals(event)) {
                if (hadError) {
                    return;
                }
            }

            if (inTimeshift || inRecording) {
                listener.onPlayerEvent(event);
            } else if (inPip) {
                // Any event other than error, end, playing and release complete is swallowed for
                // picture-in-picture.
                if (PlayerEvent.ERROR.equals(event) || PlayerEvent.END_REACHED.equals(event)) {
                    listener.onPlayerEvent(PlayerEvent.ERROR_PIP);
                } else if (PlayerEvent.PLAYING.equals(event)) {
                    listener.onPlayerEvent(PlayerEvent.PLAYING_PIP);
                } else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
                    listener.onPlayerEvent(PlayerEvent.RELEASE_COMPLETE_PIP);
                }
            } else if (inSubtitles) {
                if (PlayerEvent.PLAYING.equals(event)) {
                    listener.onPlayerEvent(PlayerEvent.PLAYING_SUBTITLES);
                }
            } else {
                if (listener != null) {
                    listener.onPlayerEvent(event);
                }
            }
        }

    }

    /**
     * Sends the text to listener.error only; it neither sets hadError nor dispatches an ERROR
     * event.
     */
    public void reportError(String error) {
        if (listener != null) {
            listener.error(error);
        }
    }

    /**
     * Replaces bracketed language codes with localized names from string resources through a fixed
     * series of literal replacements, e.g. "Audio [eng]" becomes "Audio " plus the English
     * resource text. Codes not listed stay in brackets, and "[null]" is removed at the end. The
     * argument must not be null; callers here check it first.
     */
    public final String localizeLanguage(String track) {

        // Localize language
        track = track.replace("[deu]", contextRef.get().getString(R.string.audio_german));
        track = track.replace("[de]", contextRef.get().getString(R.string.audio_german));
        track = track.replace("[ger]", contextRef.get().getString(R.string.audio_german));

        track = track.replace("[eng]", contextRef.get().getString(R.string.audio_english));
        track = track.replace("[en]", contextRef.get().getString(R.string.audio_english));
        track = track.replace("[nar]", contextRef.get().getString(R.string.audio_impaired));
        track = track.replace("[mis]", contextRef.get().getString(R.string.audio_impaired));

        track = track.replace("[mul]", contextRef.get().getString(R.string.audio_multi));
        track = track.replace("[und]", contextRef.get().getString(R.string.audio_multi));
        track = track.replace("[???]", contextRef.get().getString(R.string.audio_multi));

        track = track.replace("[fre]", contextRef.get().getString(R.string.audio_french));
        track = track.replace("[fr]", contextRef.get().getString(R.string.audio_french));
        track = track.replace("[fra]", contextRef.get().getString(R.string.audio_french));

        track = track.replace("[pol]", contextRef.get().getString(R.string.audio_polish));
        track = track.replace("[pl]", contextRef.get().getString(R.string.audio_polish));

        track = track.replace("[por]", contextRef.get().getString(R.string.audio_portuguese));
        track = track.replace("[pt]", contextRef.get().getString(R.string.audio_portuguese));

        track = track.replace("[spa]", contextRef.get().getString(R.string.audio_spanish));
        track = track.replace("[es]", contextRef.get().getString(R.string.audio_spanish));

        track = track.replace("[cze]", contextRef.get().getString(R.string.audio_czech));
        track = track.replace("[cz]", contextRef.get().getString(R.string.audio_czech));

        track = track.replace("[slo]", contextRef.get().getString(R.string.audio_slovak));
        track = track.replace("[sl]", contextRef.get().getString(R.string.audio_slovak));
        track = track.replace("[slk]", contextRef.get().getString(R.string.audio_slovak));

        track = track.replace("[fin]", contextRef.get().getString(R.string.audio_finish));
        track = track.replace("[fin]", contextRef.get().getString(R.string.audio_finish));
        track = track.replace("[fi]", contextRef.get().getString(R.string.audio_finish));

        track = track.replace("[mk]", contextRef.get().getString(R.string.audio_macedonian));
        track = track.replace("[hbs-hrv]", contextRef.get().getString(R.string.audio_croatian));

        // additional iso languages
        track = track.replace("[sv]", contextRef.get().getString(R.string.audio_swedish));
        track = track.replace("[da]", contextRef.get().getString(R.string.audio_danish));
        track = track.replace("[no]", contextRef.get().getString(R.string.audio_norwegian));
        track = track.replace("[ro]", contextRef.get().getString(R.string.audio_romenian));
        track = track.replace("[org]", contextRef.get().getString(R.string.audio_original));
        track = track.replace("[qaa]", contextRef.get().getString(R.string.audio_original));
        track = track.replace("[el]", contextRef.get().getString(R.string.audio_greek));
        track = track.replace("[et]", contextRef.get().getString(R.string.audio_estonian));

        track = track.replace("[null]", "");

        return track;

    }

    /**
     * Builds the display name of an audio track; null passes through, and channelId only matters
     * for the multi-language marker. Exo labels have a "[mul]" marker turned into clear voice on
     * channels that containsZdf accepts, match the clear-voice phrase case-insensitively, and then
     * go through localizeLanguage. Labels from other engines get English words replaced, brackets
     * dropped and a trailing "- mul" rewritten.
     */
    public final String localizeAudioTrack(String track, String channelId) {

        if (track != null) {

            if (this instanceof ExoMediaPlayer) {

                track = track.replace("(LATM)", "LATM");

                // Must run before localizeLanguage, which would otherwise turn "[mul]" into the
                // generic multi-language text.
                if (track.contains("[mul]") && MediaPlayerBase.containsZdf(channelId)) {
                    track = track.replace("[mul]", contextRef.get().getString(R.string.audio_clear_voice));
                }

                // The bracketed form is replaced first so its brackets go with it, and the next
                // check catches plain occurrences; quoteReplacement keeps any $ or backslash in
                // the resource text literal.
                if (track.toLowerCase().contains("[klare sprache]")) {
                    track = track.replaceAll("(?i)\\[klare sprache\\]", Matcher.quoteReplacement(contextRef.get().getString(R.string.audio_clear_voice)));
                }

                if (track.toLowerCase().contains("klare sprache")) {
                    track = track.replaceAll("(?i)klare sprache", Matcher.quoteReplacement(contextRef.get().getString(R.string.audio_clear_voice)));
                }

                track = localizeLanguage(track);

                track = track.replace("mpeg-L2", "MPEG2");
                // Plain case-sensitive replace: lowercase "ac3" gets the longer label, while
                // uppercase "AC3" is left as is.
                track = track.replace("ac3", "Dolby Digital AC3");
                track = track.replace("[qks]", contextRef.get().getString(R.string.audio_clear_voice));

            } else {

                track = track.replace("clean effects - ", "");

                track = track.replace("German", contextRef.get().getString(R.string.audio_german));
                track = track.replace("English", contextRef.get().getString(R.string.audio_english));
                track = track.replace("French", contextRef.get().getString(R.string.audio_french));

                track = track.replace("Polish", contextRef.get().getString(R.string.audio_polish));
                track = track.replace("Portuguese", contextRef.get().getString(R.string.audio_portuguese));

                track = track.replace("[NAR]", contextRef.get().getString(R.string.audio_impaired));

                track = track.replace("[nar]", contextRef.get().getString(R.string.audio_impaired));
                track = track.replace("Audio description for the visually impaired", contextRef.get().getString(R.string.audio_impaired));

                track = track.replace("Clean audio for the hearing impaired", contextRef.get().getString(R.string.audio_clear_voice));

                track = track.replace("Disable", contextRef.get().getString(R.string.disable_audio));
                track = track.replace("Track", contextRef.get().getString(R.string.audio_track));

                // Brackets are only stripped after "[NAR]" and "[nar]" were replaced; done
                // earlier, those markers would no longer match.
                track = track.replace("[", "");
                track = track.replace("]", "");

                // Runs after bracket removal, so "[qab]" and plain "qab" both become the numbered
                // track text.
                track = track.replace("qab", contextRef.get().getString(R.string.audio_track) + " 1");
                track = track.replace("qac", contextRef.get().getString(R.string.audio_track) + " 2");
                track = track.replace("(???)", "");
                track = track.replace("???", "");

                // Only a label that ends exactly in "- mul" is rewritten, e.g. "Deutsch - mul"
                // becomes "Deutsch - multi", or gets the clear-voice text on channels accepted by
                // containsZdf.
                if (track.endsWith("- mul")) {
                    if (MediaPlayerBase.containsZdf(channelId)) {
                        track = track.replace("- mul", " - " + contextRef.get().getString(R.string.audio_clear_voice));
                    } else {
                        track = track.replace("- mul", "- multi");
                    }
                }

                // The same dangling-dash trim as in localizeSubtitle runs last, so it also catches
                // a dash left behind when "???" was removed.
                if (track.trim().endsWith("-")) {
                    track = track.substring(0, track.lastIndexOf("-") - 1);
                }

            }

        }

        return track;

    }

    /**
     * Sizes the surface view and the optional video view for the current aspectMode, then hands
     * the frame to the subclass. The area used is getDisplayWidth by getDisplayHeight, and the
     * content ratio comes from getAspectRatio. Each mode sets either a fixed frame size,
     * MATCH_PARENT on one or both axes, or zoom factors. Picture-in-picture skips the layout and
     * passes the area straight to onSurfaceSizeChanged. Unless the surface view is null, exactly
     * one of setSurfaceZoom, updateSurfaceZoom or onSurfaceSizeChanged runs at the end.
     */
    public void updateAspectRatio() {

        logDebug("ASPECT: Current Ratio: " + aspectMode + " PiP: " + inPip);

        View player = getSurfaceView();
        if (player == null) {
            return;
        }

        int newVideoWidth = getVideoWidth();
        int newVideoHeight = getVideoHeight();

        int surfaceWidth = getDisplayWidth();
        int surfaceHeight = getDisplayHeight();

        // Area ratio, compared with the content ratio to decide which axis limits the picture.
        double displayRatio = (double) surfaceWidth / (double) surfaceHeight;
        double surfaceRatio = getAspectRatio();

        logDebug("ASPECT: Display Aspect Ratio: " + displayRatio);
        logDebug("ASPECT: Display Screen Width: " + surfaceWidth);
        logDebug("ASPECT: Display Screen Height: " + surfaceHeight);
        logDebug("ASPECT: Display Width: " + newVideoWidth);
        logDebug("ASPECT: Display Height: " + newVideoHeight);

        if (inPip) {
            onSurfaceSizeChanged(surfaceWidth, surfaceHeight);
            return;
        }

        // frame fills the parent horizontally / vertically
        boolean matchWidth = false;
        boolean matchHeight = false;
        boolean calculated = false;
        boolean useDefaultAspect = false;
        double scaleX = 0.0;
        double scaleY = 0.0;

        // Best fit: when the area is narrower than the content, width is filled and height
        // follows. E.g. a 1000x1000 area with ratio 16/9 gives 1000x562 matched to width, and a
        // 1920x800 area gives 1422x800 matched to height. Modes 8 and 9 use this in portrait.
        if (aspectMode == 0 || (!isLandscape() && (aspectMode == 8 || aspectMode == 9))) {

            // best fit
            if (displayRatio < surfaceRatio) {
                newVideoHeight = (int) (surfaceWidth / surfaceRatio);
                newVideoWidth = surfaceWidth;
                matchWidth = true;
            } else {
                newVideoWidth = (int) (surfaceHeight * surfaceRatio);
                newVideoHeight = surfaceHeight;
                matchHeight = true;
            }

            // The one-pixel trim reaches the layout only when height is matched, since a
            // width-matched frame uses MATCH_PARENT horizontally; onSurfaceSizeChanged receives
            // the trimmed width either way.
            if (settings.trimWidth && this instanceof DefaultBuilder) {
                newVideoWidth = newVideoWidth - 1;
            }

        } else if (aspectMode == 1) {

            // Fills the width whatever the shape, so a content ratio smaller than the area ratio
            // yields a frame taller than the area.
            newVideoHeight = (int) (surfaceWidth / surfaceRatio);
            newVideoWidth = surfaceWidth;
            matchWidth = true;

        } else if (aspectMode == 2) {

            // Fills the height whatever the shape, so a content ratio larger than the area ratio
            // yields a frame wider than the area.
            newVideoWidth = (int) (surfaceHeight * surfaceRatio);
            newVideoHeight = surfaceHeight;
            matchHeight = true;

        } else if (aspectMode == 3 || (isLandscape() && aspectMode == 8)) {

            // Stretches over both axes and ignores the content ratio; mode 8 in landscape also
            // lands here.
            newVideoWidth = surfaceWidth;
            newVideoHeight = surfaceHeight;
            matchWidth = true;
            matchHeight = true;

        } else if (aspectMode == 4) {

            // 16:9
            if (displayRatio < (16.0 / 9.0)) {
                newVideoHeight = (int) (surfaceWidth / (16.0 / 9.0));
                newVideoWidth = surfaceWidth;
                matchWidth = true;
            } else {
                newVideoWidth = (int) (surfaceHeight * (16.0 / 9.0));
                newVideoHeight = surfaceHeight;
                matchHeight = true;
            }

        } else if (aspectMode == 5) {

            // 4:3
            boolean isDefaultBuilder = this instanceof DefaultBuilder;
            // Fixed ratio of 4/3, e.g. a 1920x1080 area gives 1440x1080 matched to height.
            if (displayRatio < (4.0 / 3.0)) {
                newVideoHeight = (int) (surfaceWidth / (4.0 / 3.0));
                newVideoWidth = surfaceWidth;
                matchWidth = true;
            } else {
                newVideoWidth = (int) (surfaceHeight * (4.0 / 3.0));
                newVideoHeight = surfaceHeight;
                matchHeight = true;
            }

        } else if (aspectMode == 6) {

            // Native size: the frame takes the video's own pixel size with no axis matched, so it
            // is laid out at exactly that size.
            newVideoWidth = getVideoWidth();
            newVideoHeight = getVideoHeight();

        } else if (aspectMode == 10) {
            // The fixed zoom modes keep the full area as the frame and pass scale factors to
            // setSurfaceZoom, e.g. this mode stretches only vertically by 1.33. Their match flags
            // stay false, so the explicit-size layout branch applies.
            newVideoWidth = surfaceWidth;
            newVideoHeight = surfaceHeight;
            scaleX = 1.0;
            scaleY = 1.33;
            calculated = true;
        } else if (aspectMode == 11) {
            newVideoWidth = surfaceWidth;
            newVideoHeight = surfaceHeight;
            scaleX = 1.32;
            scaleY = 1.32;
            calculated = true;
        } else if (aspectMode == 12) {
            newVideoWidth = surfaceWidth;
            newVideoHeight = surfaceHeight;
            scaleX = 1.32;
            scaleY = 1.0;
            calculated = true;
        } else if (aspectMode == 13) {
            newVideoWidth = surfaceWidth;
            newVideoHeight = surfaceHeight;
            scaleX = 1.3;
            scaleY = 1.3;
            calculated = true;
        } else if (aspectMode == 7 || (aspectMode == 9 && isLandscape())) {

            // Default aspect: the view fills the parent and updateSurfaceZoom decides the picture
            // size.
            useDefaultAspect = true;
            matchWidth = true;
            matchHeight = true;

        } else if (newVideoWidth == surfaceWidth && newVideoHeight == surfaceHeight) {
            matchWidth = true;
            matchHeight = true;
        }

        int frameWidth = surfaceWidth;
        int frameHeight = surfaceHeight;

        // With no video height yet, the computed size is ignored and the frame falls back to the
        // full area, matched on both axes except in modes 1 and 2, which keep their single matched
        // axis.
        if (getVideoHeight() == 0) {
            if (aspectMode != 1 && aspectMode != 2) {
                logDebug("Video height was 0. MatchXMatch");
                matchHeight = true;
                matchWidth = true;
            }
        } else {
            frameWidth = newVideoWidth;
            frameHeight = newVideoHeight;
        }

        if (matchWidth && matchHeight) {

            logDebug("ASPECT: Setting surface frame to MatchXMatch");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // -1 is the value of RelativeLayout.TRUE; centring keeps a frame smaller than the
            // parent in the middle with equal bars on both sides.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            player.setLayoutParams(params);

            if (getVideoView() != null) {
                getVideoView().setLayoutParams(params);
            }

        } else if (matchWidth) {

            logDebug("ASPECT: Setting surface frame to MatchX" + frameHeight);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frameHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            player.setLayoutParams(params);

            if (getVideoView() != null) {
                getVideoView().setLayoutParams(params);
            }

        } else if (matchHeight) {

            logDebug("ASPECT: Setting surface frame to " + frameWidth + "XMatch");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            player.setLayoutParams(params);

            if (getVideoView() != null) {
                getVideoView().setLayoutParams(params);
            }

        } else {

            logDebug("ASPECT: Setting surface frame to " + frameWidth + "x" + frameHeight);

            player.getLayoutParams().width = frameWidth;
            player.getLayoutParams().height = frameHeight;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            player.setLayoutParams(params);

            if (getVideoView() != null) {
                getVideoView().setLayoutParams(params);
            }

        }

        // Zoom modes pass the frame and their factors together, while the other modes report the
        // computed frame size, which can differ from what MATCH_PARENT gives on screen.
        if (calculated) {
            setSurfaceZoom(frameWidth, frameHeight, scaleX, scaleY);
        } else if (useDefaultAspect) {
            updateSurfaceZoom();
        } else {
            onSurfaceSizeChanged(frameWidth, frameHeight);
        }

    }

    /**
     * Loading means preparing only; buffering does not count here.
     */
    public boolean isLoading() {
        return isPreparing();
    }

    /**
     * Picks the track to select and returns its code, or -1 when nothing fits. lang selects a
     * keyword list that is matched against labels, with 0 meaning any language; a value outside 0
     * to 15 leaves the list empty, so the language-matched passes find nothing. In subtitle mode
     * useAC3First means preferring DVB subtitles. In audio mode the passes run in this order:
     * clear voice, audio description, AC3 in the language, any track in the language, AC3 in any
     * language, and finally any track that is not audio description.
     */
    public final int findDefaultTrack(int lang, boolean fallbackNoImpaired, boolean useAC3First, boolean useSubtitles, boolean useVoiceFX) {

        ArrayList<String> id = new ArrayList<String>();

        if (lang == 1) {
            id.add("german");
            id.add("deutsch");
            id.add("allem");
        } else if (lang == 2) {
            id.add("english");
            id.add("englisch");
            id.add("anglais");
            id.add("orig");
            id.add("org");
            id.add("original");
        } else if (lang == 3) {
            id.add("fran");
            id.add("fra");
            id.add("french");
        } else if (lang == 4) {
            id.add("ita");
        } else if (lang == 5) {
            id.add("fin");
        } else if (lang == 6) {
            id.add("pol");
        } else if (lang == 7) {
            id.add("span");
            id.add("es");
        } else if (lang == 8) {
            id.add("ces");
            id.add("cze");
            id.add("cz");
        } else if (lang == 9) {
            id.add("ron");
            id.add("rum");
        } else if (lang == 10) {
            id.add("rus");
            id.add("ru");
        } else if (lang == 11) {
            id.add("nor");
            id.add("nno");
        } else if (lang == 12) {
            id.add("hun");
            id.add("hu");
            id.add("hup");
        } else if (lang == 13) {
            id.add("dan");
            id.add("da");
            id.add("dansk");
        } else if (lang == 14) {
            id.add("por");
        } else if (lang == 15) {
            id.add("gr");
        }

        int defaultTrack = -1;

        if (useSubtitles) {

            Iterator<IntStringPair> iTracks = getSubtitleTracks().iterator();
            while (iTracks.hasNext()) {

                IntStringPair track = iTracks.next();

                // Every label that fits the language updates defaultTrack, so without a DVB hit
                // the loop ends holding the last fitting track.
                if (track.label != null && (lang == 0 || matchesAnyKeyword(track.label, id))) {
                    String thisTrackName = track.label;
                    int thisTrackId = track.code;
                    defaultTrack = thisTrackId;

                    // Without the DVB preference, the first fitting subtitle wins at once.
                    if (!useAC3First) {
                        logDebug("Subtitle track default: " + thisTrackName + " ID: " + thisTrackId);
                        return thisTrackId;
                    }

                    // prefer DVB subtitles
                    if (thisTrackName.toUpperCase().contains("DVB")) {
                        logDebug("Subtitle track default DVB: " + thisTrackName + " ID: " + thisTrackId);
                        return thisTrackId;
                    }

                }

            }

            logDebug("Subtitle track default fallback: " + defaultTrack);
            return defaultTrack;

        } else {

            // check Clear voice
            if (useVoiceFX) {
                Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                while (impaired.hasNext()) {
                    IntStringPair track = impaired.next();

                    boolean hitQks = track.label != null && track.label.toLowerCase().contains("qks");
                    if (!hitQks && track.label != null) {
                        hitQks = track.label.contains(contextRef.get().getString(R.string.audio_clear_voice));
                    }

                    if (hitQks) {
                        logDebug("Audio track Clear voice: " + track.label);
                        return track.code;
                    }

                }
            }

            // Only when the current track is itself audio description does the search look for
            // another such track, first with AC3 when that is preferred.
            if (!fallbackNoImpaired) {
                String input = getAudioTrackName();
                if (input != null && isAudioImpaired(input)) {

                    // check AC3
                    if (useAC3First) {

                        Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                        int trackIndex = 0;
                        while (impaired.hasNext()) {
                            IntStringPair track = impaired.next();
                            // Index 0 is skipped, so the first listed track never wins these
                            // audio-description passes.
                            if (trackIndex > 0 && track.label != null && track.label.contains("AC3") && isAudioImpaired(track.label)) {
                                logDebug("Audio track NAR AC3: " + track.label);
                                return track.code;
                            }
                            trackIndex++;
                        }

                    }

                    Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                    int trackIndex = 0;
                    while (impaired.hasNext()) {
                        IntStringPair track = impaired.next();
                        if (trackIndex > 0 && track.label != null && isAudioImpaired(track.label)) {
                            logDebug("Audio track NAR: " + track.label);
                            return track.code;
                        }
                        trackIndex++;
                    }
                }
            }

            // check AC3
            if (useAC3First) {
                Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                while (impaired.hasNext()) {

                    IntStringPair track = impaired.next();

                    // Tracks with code -1 are skipped, and with fallbackNoImpaired set,
                    // audio-description tracks are left out as well.
                    if (track.code != -1 && track.label != null && track.label.contains("AC3") && (lang == 0 || matchesAnyKeyword(track.label, id)) && (!fallbackNoImpaired || !isAudioImpaired(track.label))) {
                        logDebug("Audio track default: AC3: " + track.label);
                        return track.code;
                    }

                }
            }

            Iterator<IntStringPair> iTracks = getAudioTracks().iterator();
            while (iTracks.hasNext()) {

                IntStringPair track = iTracks.next();

                if (track.code != -1 && track.label != null && (lang == 0 || matchesAnyKeyword(track.label, id)) && (!fallbackNoImpaired || !isAudioImpaired(track.label))) {
                    logDebug("Audio track default: " + track.label);
                    return track.code;
                }

            }

            // check AC3
            if (useAC3First) {
                // AC3 without the language condition, reached only when no track fits the
                // language.
                Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                while (impaired.hasNext()) {

                    IntStringPair track = impaired.next();

                    if (track.code != -1 && track.label != null && track.label.contains("AC3") && (!fallbackNoImpaired || !isAudioImpaired(track.label))) {
                        logDebug("Audio track default: AC3: " + track.label);
                        return track.code;
                    }

                }
            }

            // Last resort: the first track whose label does not count as audio description, with
            // no language, AC3 or code check.
            if (fallbackNoImpaired) {
                Iterator<IntStringPair> impaired = getAudioTracks().iterator();
                while (impaired.hasNext()) {
                    IntStringPair track = impaired.next();
                    if (track.label != null && !isAudioImpaired(track.label)) {
                        logDebug("Audio track default: " + track.label);
                        return track.code;
                    }

                }
            }

        }

        // No audio track found
        return -1;

    }

    /**
     * Stores the progress in positions under the macro-expanded URL, then reports progress and
     * seconds to the listener. Nothing is saved for subtitle players, without a listener, or when
     * progress is exactly 0. The first expandUrlMacros call, inside the log line, already writes
     * the random values into mediaUrl, so the stored key matches the logged one.
     */
    public final void savePosition() {

        if (listener != null && !inSubtitles && getProgress() != 0) {

            logDebug("POS: Saving movie position " + getProgress() + " for " + expandUrlMacros());

            positions.put(expandUrlMacros(), getProgress());
            listener.onProgress(getProgress(), getPositionSeconds());
        }

    }

    /**
     * Replaces placeholders in mediaUrl and writes the result back, so each placeholder is
     * resolved once per prepared URL and later calls return the same string. The two random
     * placeholders get nextInt(99999999) + 10000000, a value from 10000000 to 109999998, which can
     * have nine digits. Both app placeholders get getUserAgent().
     */
    public final String expandUrlMacros() {

        if (mediaUrl != null) {
            mediaUrl = mediaUrl.replace("{PSID}", String.valueOf(new Random().nextInt(99999999) + 10000000));
            mediaUrl = mediaUrl.replace("{TARGETOPT}", String.valueOf(new Random().nextInt(99999999) + 10000000));
            mediaUrl = mediaUrl.replace("{APP_DOMAIN}", getUserAgent());
            mediaUrl = mediaUrl.replace("{APP_NAME}", getUserAgent());
        }

        return mediaUrl;

    }

    /**
     * Discards prepareMedia's result and never URL-encodes; the arguments are passed to
     * prepareMedia in a different order.
     */
    public final void playUrl(String url, String tag, boolean continious, int startTime, boolean setupPermission) {
        prepareMedia(url, continious, tag, setupPermission, startTime, false);
    }

    /**
     * Resets the per-URL state, stores the URL in mediaUrl after trimming it, and returns
     * {continuous, started}. A fresh request on a player that is not an ExoMediaPlayer, for a URL
     * containing ".m3u", starts an M3uTask and returns both flags true. Otherwise a ".ts:" suffix
     * or a trailing ":tag" is cut off the URL. handleEncoding then percent-encodes a URL that is
     * not yet encoded.
     */
    public final boolean[] prepareMedia(String uri, boolean continious, String tag, boolean setupPermission, int startTime, boolean handleEncoding) {

        logInfo("Media URL: " + uri + " - " + continious + " - " + tag + " - " + setupPermission + " - " + startTime);

        mediaUrl = uri;
        baseUrl = uri;
        sourceIndex = 1;

        isLive = setupPermission;
        this.startTime = startTime;

        sourceTag = tag;

        // Only a fresh request drops the buffered playlist; continuous calls keep it.
        if (!continious) {
            lastM3uUrl = null;
            buffer.entries.clear();
            buffer.complete = false;
        }

        boolean started = false;

        if (!continious && mediaUrl != null && mediaUrl.toLowerCase().contains(".m3u") && !(this instanceof ExoMediaPlayer)) {

            lastM3uUrl = uri;

            continious = true;
            started = true;

            // analyze m3u
            if (m3uTask != null) {
                m3uTask.cancel(true);
            }

            m3uTask = new M3uTask(this, buffer, mediaUrl, tag);
            m3uTask.executeOnExecutor(newTaskExecutor());

        } else {

            if (mediaUrl == null || mediaUrl.length() == 0) {
                mediaUrl = uri;
            }

            // Cuts everything after ".ts" when a ".ts:" suffix is present, e.g. "/rec/a.ts:123"
            // becomes "/rec/a.ts"; the +3 keeps ".ts" itself.
            if (mediaUrl != null && mediaUrl.toLowerCase().contains(".ts:")) {
                mediaUrl = mediaUrl.substring(0, mediaUrl.toLowerCase().lastIndexOf(".ts:") + 3);
            }

            // With tag "hd", "stream:hd" becomes "stream".
            if (tag != null && mediaUrl != null && mediaUrl.endsWith(":" + tag)) {
                mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf(":" + tag));
            }

        }

        // Encodes only a URL that decodes to itself, meaning it holds no percent escapes yet; the
        // listed characters stay literal so the scheme, path and query structure survive, and a
        // space becomes %20.
        if (handleEncoding && mediaUrl != null && mediaUrl.equals(Uri.decode(mediaUrl))) {
            mediaUrl = Uri.encode(mediaUrl, ":/?=@&,");
        }

        return new boolean[]{continious, started};

    }

    /**
     * Codes below 2 give baseUrl itself, and higher codes append "-[n]", e.g. code 3 on
     * "/rec/a.ts" gives "/rec/a.ts-[3]".
     */
    public final String getSourceUrl(int code) {

        if (code < 2) {
            return baseUrl;
        }

        return baseUrl + "-[" + code + "]";

    }

    /**
     * Stores the size and re-runs updateAspectRatio only when width or height actually changed, so
     * repeated reports cause no relayout; the Integer fields are unboxed for != after the null
     * checks, so values compare numerically.
     */
    public final void setVideoSize(int width, int height) {

        if (videoWidth == null || videoWidth != width || videoHeight == null || videoHeight != height) {

            videoWidth = width;
            videoHeight = height;

            updateAspectRatio();

        }

    }

    /**
     * Once a video size is set, this returns the video height rather than the screen height; only
     * the width fallback honours customWidth.
     */
    public final int getDisplayHeight() {

        if (videoHeight == null) {
            return settings.screenHeight;
        }

        return videoHeight;

    }

    public final int getDisplayWidth() {
        if (videoWidth == null) {

            // Before a video size is known, customWidth wins unless it is -1, which selects the
            // screen width from settings.
            int width = settings.customWidth;

            if (width == -1) {
                width = settings.screenWidth;
            }

            return width;
        }
        return videoWidth;
    }

    // Audio delay in ms; players that cannot shift the audio keep the value for the settings screen
    public long audioDelay;

    public String lastErrorMessage;

    public long getAudioDelay() {
        return audioDelay;
    }

    public void setAudioDelay(long delay) {
        audioDelay = delay;
    }

    public abstract void initialize(Context context, PlayerSettings settings, PlayerCallback listener, boolean pip, boolean exoPlayerStreams);

    public abstract void start();

    /**
     * stopMedia calls this with false on ExoMediaPlayer before any release.
     */
    public abstract void setPlaying(boolean playing);

    /**
     * Called by stopMedia: Exo players always pass true, other players pass notifyDisconnected.
     */
    public abstract void releaseMedia(boolean release);

    public abstract boolean isPlaying();

    public abstract void play();

    public abstract void pause();

    public abstract boolean isStopped();

    /**
     * Also serves as the answer of isLoading.
     */
    public abstract boolean isPreparing();

    public abstract boolean isBuffering();

    /**
     * updateAspectRatio and findDefaultTrack log through this whether or not a listener is set.
     */
    public abstract void logDebug(String message);

    /**
     * Fills both app placeholders in expandUrlMacros; String.replace throws on a null replacement,
     * so this must not return null while mediaUrl is set.
     */
    public abstract String getUserAgent();

    /**
     * Scanned by findDefaultTrack, which returns an entry's code as the track id.
     */
    public abstract ArrayList<IntStringPair> getSubtitleTracks();

    /**
     * Scanned repeatedly by findDefaultTrack in list order, so the order decides which of several
     * fitting tracks wins.
     */
    public abstract ArrayList<IntStringPair> getAudioTracks();

    public abstract ArrayList<IntStringPair> getVideoTracks();

    public abstract int getAudioTrackId();

    public abstract int getSubtitleTrackId();

    /**
     * findDefaultTrack looks for another audio-description track only when this name itself counts
     * as audio description.
     */
    public abstract String getAudioTrackName();

    public abstract boolean selectAudioTrack(int track);

    public abstract boolean selectSubtitleTrack(int track);

    public abstract boolean hasTeletext();

    /**
     * A null surface view makes updateAspectRatio return without any layout.
     */
    public abstract SurfaceView getSurfaceView();

    /**
     * Optional; when non-null it receives the same layout params as the surface view.
     */
    public abstract View getVideoView();

    public abstract int getVideoWidth();

    /**
     * A result of 0 makes updateAspectRatio lay out the full area instead of the computed size.
     */
    public abstract int getVideoHeight();

    /**
     * Content ratio as width over height, used by best fit and modes 1 and 2.
     */
    public abstract double getAspectRatio();

    public abstract float getFrameRate();

    /**
     * Final frame size from updateAspectRatio for every mode except the zoom and default-aspect
     * modes; picture-in-picture gets the raw area.
     */
    public abstract void onSurfaceSizeChanged(int width, int height);

    public abstract void updateSurfaceZoom();

    /**
     * Receives the frame size and the fixed factors of modes 10 to 13.
     */
    public abstract void setSurfaceZoom(int maxWidth, int maxHeight, double scaleX, double scaleY);

    public abstract void setVideoSurface(Surface surface);

    public abstract void showVideo();

    public abstract void hideVideo();

    public abstract void showSurface();

    public abstract void setSurfaceHidden(boolean visible);

    /**
     * savePosition stores this as the value in positions and treats exactly 0 as nothing to save.
     */
    public abstract float getProgress();

    /**
     * Passed with the progress to listener.onProgress by savePosition.
     */
    public abstract int getPositionSeconds();

    public abstract long getDurationSeconds();

    public abstract int getBufferedPercent();

    public abstract long getBufferedPosition();

    public abstract void seekToSeconds(int seconds);

    public abstract void seekBy(int seconds, boolean cancelRunning, long movieLength);

    public abstract void setPosition(long duration, float position);

    public abstract float getPlaybackSpeedValue();

    public abstract void setPlaybackSpeed(float speed);

    public abstract void setMute(boolean mute);

    public abstract void setVolumeOverride(int level);
}
