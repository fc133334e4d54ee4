package holder;

import android.widget.TextView;

import app.player.PlayerHolder;

/**
 * The row of the player mode choice (app.ui.DialogClickListener kind 23).
 */
public final class SettingsRowHolder {
    public TextView valueView;
    public PlayerHolder playerHolder;
}
