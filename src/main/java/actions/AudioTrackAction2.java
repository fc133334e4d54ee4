package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: next audio track.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class AudioTrackAction2 extends Action {

    public AudioTrackAction2(final Context context) {
        super(3);
        setIcon(context.getResources().getDrawable(R.drawable.ic_audio_large));
        setLabel1(context.getString(R.string.audio_track));
    }
}
