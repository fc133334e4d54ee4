/*
 * Long-press handler for a card: it hands the stored service to the helper of the owning
 * presenter's activity as an asynchronous "CARD_VIEW_LONG_CLICK" task, and returns true so the
 * long press counts as consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import app.epg.AppHelper;
import app.model2.BaseService;

public final class CardLongClickListener implements View.OnLongClickListener {
    public final CardPresenter2 owner;
    public final BaseService service;

    public CardLongClickListener(final CardPresenter2 programCardPresenter, final BaseService service) {
        this.owner = programCardPresenter;
        this.service = service;
    }

    @Override
    public boolean onLongClick(final View v) {

        AppHelper.getInstanceFor(this.owner.activity).runAsync(this.service, "CARD_VIEW_LONG_CLICK");

        return true;
    }
}
