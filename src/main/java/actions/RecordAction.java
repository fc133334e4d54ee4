package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: record.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class RecordAction extends Action {

    public RecordAction(final Context context) {
        super(11);
        setIcon(context.getResources().getDrawable(R.drawable.tuner_record));
        setLabel1(context.getString(R.string.menu_record_1));
    }
}
