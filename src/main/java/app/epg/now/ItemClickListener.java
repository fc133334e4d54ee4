package app.epg.now;

import android.view.View;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;

/**
 * Stream button of a now/next row: the row's channel is looked up in the bouquets and streamed.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final EpgNowAdapter adapter;
    public final BaseService item;

    public ItemClickListener(EpgNowAdapter adapter, BaseService item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ServiceReference ref = AppHelper.getInstanceFor(this.adapter.activity).findServiceInBouquet(null, this.item.getReference());
        if (ref != null) {
            AppHelper.getInstanceFor(null).startStreamCheck(ref, null, false, this.item);
        }
    }
}
