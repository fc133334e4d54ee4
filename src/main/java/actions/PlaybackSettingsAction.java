package actions;

import android.content.Context;

import androidx.leanback.widget.Action;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Player controls button: player settings.
 * PlaybackActionClickListener tells the buttons apart by class.
 */
public final class PlaybackSettingsAction extends Action {

    public PlaybackSettingsAction(final Context context) {
        super(9);
        setIcon(context.getResources().getDrawable(R.drawable.ic_settings_white_24dp));
        setLabel1(context.getString(R.string.menu_settings));
    }
}
