package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: record the running event (adds a timer).
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class BackwardEventAction extends Action {

    public BackwardEventAction(final Context context) {
        super(4);
        setIcon(context.getResources().getDrawable(R.drawable.tuner_record));
        setLabel1(context.getString(R.string.menu_record_1));
    }
}
