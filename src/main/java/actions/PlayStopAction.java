package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: stop playback.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class PlayStopAction extends Action {

    public PlayStopAction(final Context context) {
        super(8);
        setIcon(context.getResources().getDrawable(R.drawable.ic_media_stop_light));
    }
}
