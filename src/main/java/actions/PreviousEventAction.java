package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: previous channel.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class PreviousEventAction extends Action {

    public PreviousEventAction(final Context context) {
        super(10);
        setIcon(context.getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_skip_previous));
        setLabel1(context.getString(R.string.prev_event));
    }
}
