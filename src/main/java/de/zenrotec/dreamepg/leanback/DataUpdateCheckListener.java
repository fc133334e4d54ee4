/*
 * Channel card view that lets CardPresenter2 recolour it whenever its selection state changes.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;

/**
 * Card of CardPresenter2: recoloured on each selection change.
 */
public final class DataUpdateCheckListener extends ChannelImageCardView {

    public DataUpdateCheckListener(final Context context) {
        super(context);
    }

    @Override
    public void setSelected(final boolean selected) {
        // The new state is passed in because isSelected() still returns the old value until
        // super.setSelected runs.
        CardPresenter2.setCardSelected(this, selected);
        super.setSelected(selected);
    }
}
