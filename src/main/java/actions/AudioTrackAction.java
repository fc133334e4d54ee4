package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: list of the audio tracks.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class AudioTrackAction extends Action {

    public AudioTrackAction(final Context context) {
        super(2);
        setIcon(context.getResources().getDrawable(R.drawable.ic_audiotrack_light));
        setLabel1(context.getString(R.string.audio_track));
    }
}
