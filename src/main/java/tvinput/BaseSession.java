/*
 * Base TV input session that tracks parental-rating state and answers the time-shift callbacks.
 * Background work is posted to workHandler, which runs on the looper of
 * RichTvInputService.channelThread. messageHandler runs on the constructing thread's looper and
 * delivers its messages to this object as the Handler.Callback. Pausing, or setting a speed other
 * than 1.0, removes pending message 1001. Play posts a j_2 built from this session and the URI to
 * workHandler.
 */
package tvinput;

import android.content.Context;
import android.media.PlaybackParams;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.media.j_2;
import android.util.Log;

import de.zenrotec.dreamepg.rich.RichTvInputService;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public abstract class BaseSession extends TvInputService.Session
		implements Handler.Callback {
	public final HashSet<TvContentRating> blockedRatings = new HashSet();
	public final Context context;
	public TvContentRating currentRating;
	public final TvInputManager tvInputManager;
	public final Handler workHandler;
	public final Handler messageHandler;
	public static final int NO_VALUE = 0;
	
	public BaseSession(Context paramContext) {
		super(paramContext);
		TimeUnit.MINUTES.toMillis(5L);
		this.context = paramContext;
		this.tvInputManager = ((TvInputManager) paramContext
				.getSystemService("tv_input"));
		this.currentRating = null;
		// RichTvInputService.channelThread must be non-null before any session is constructed, or
		// this line throws.
		this.workHandler = new Handler(RichTvInputService.channelThread.getLooper());
		// Binds to the constructing thread's looper, so constructing on a thread without a looper
		// throws.
		this.messageHandler = new Handler(this);
	}


	public final boolean unblockAll() {
		allowRating(null);
		return true;
	}
	
	/**
	 * A rating that differs from a non-null currentRating is ignored; otherwise currentRating is
	 * cleared, a non-null rating is added to blockedRatings, and content is reported as allowed.
	 * Example: currentRating R1 with rating R2 returns at once, while R1 or null proceeds.
	 */
	public final void allowRating(TvContentRating rating) {
		if (rating != null && currentRating != null && !rating.equals(currentRating)) {
			return;
		}
		currentRating = null;
		if (rating != null)
			blockedRatings.add(rating);
		notifyContentAllowed();
	}

	@Override
	public final long onTimeShiftGetCurrentPosition() {
		// Long.MIN_VALUE is the framework's invalid time-shift time; both position queries return
		// it.
		return Long.MIN_VALUE;
	}

	@Override
	public final long onTimeShiftGetStartPosition() {
		return Long.MIN_VALUE;
	}

	@Override
	public final void onTimeShiftPause() {
		messageHandler.removeMessages(1001);
		workHandler.removeCallbacks(null);
	}


	@Override
	public final void onTimeShiftPlay(Uri paramUri) {
		Log.d("RichTvInputService", "onTimeShiftPlay " + paramUri);
		j_2 task = new j_2(this, paramUri, 8);
		workHandler.post(task);
	}

	@Override
	public final void onTimeShiftResume() {
		Log.d("RichTvInputService", "Resume playback of program");
	}


	@Override
	public final void onTimeShiftSeekTo(long paramLong) {
		Log.d("RichTvInputService", "Seeking to the position: " + paramLong);
	}


	@Override
	public final void onTimeShiftSetPlaybackParams(PlaybackParams paramPlaybackParams) {
		if (paramPlaybackParams.getSpeed() != 1.0F) {
			messageHandler.removeMessages(1001);
			this.workHandler.removeCallbacks(null);
		}
		Log.d("RichTvInputService", "Set playback speed to " + paramPlaybackParams.getSpeed());
	}


	@Override
	public final void onUnblockContent(TvContentRating rating) {
		// A null rating empties blockedRatings first; with parental controls off, unblockAll then
		// repeats allowRating(null), so notifyContentAllowed can fire twice.
		if (rating == null) {
			blockedRatings.clear();
		}
		allowRating(rating);
		if (!tvInputManager.isParentalControlsEnabled()) {
			unblockAll();
		}
		Log.w("RichTvInputService", "Failed to get program info for null. Try to do an EPG sync.");
	}
}
