package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: aspect ratio of the picture.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class AspectRatioAction extends Action {

    public AspectRatioAction(final Context context) {
        super(1);
        setIcon(context.getResources().getDrawable(R.drawable.ic_action_show));
        setLabel1(context.getString(R.string.dialog_aspect));
    }
}
