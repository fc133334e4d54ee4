package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: details of the current channel or movie.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class ChannelPreviousAction extends Action {

    public ChannelPreviousAction(final Context context) {
        super(5);
        setIcon(context.getResources().getDrawable(R.drawable.ic_info_large));
        setLabel1(context.getString(R.string.details));
    }
}
