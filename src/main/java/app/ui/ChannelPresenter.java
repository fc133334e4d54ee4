package app.ui;

import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * Target of the player's "cancel sleep timer" dialog (DialogActionListener kind 2).
 */
public final class ChannelPresenter {
    public final TVVideoActivity activity;

    public ChannelPresenter(final TVVideoActivity activity) {
        this.activity = activity;
    }
}
