package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: delete the timer of the running event.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class InfoAction extends Action {

    public InfoAction(final Context context) {
        super(7);
        setIcon(context.getResources().getDrawable(R.drawable.ic_delete2));
        setLabel1(context.getString(R.string.menu_delete));
    }
}
