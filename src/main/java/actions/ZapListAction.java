package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: zap list.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class ZapListAction extends Action {

    public ZapListAction(final Context context) {
        super(12);
        setIcon(context.getResources().getDrawable(R.drawable.ic_view_list_white_48dp));
        setLabel1(context.getString(R.string.zap));
    }
}
