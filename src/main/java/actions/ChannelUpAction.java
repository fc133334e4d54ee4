package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: next channel.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class ChannelUpAction extends Action {

    public ChannelUpAction(final Context context) {
        super(6);
        setIcon(context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_skip_next));
        setLabel1(context.getString(R.string.channels));
    }
}
