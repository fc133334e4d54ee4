package holder;

import android.widget.TextView;

import app.player.PlayerHolder;

/**
 * The row of the video / audio output choice (app.ui.DialogClickListener kind 24).
 */
public final class SettingsRowHolderTwo {
    public TextView valueView;
    public PlayerHolder playerHolder;
}
