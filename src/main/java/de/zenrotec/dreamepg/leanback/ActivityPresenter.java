package de.zenrotec.dreamepg.leanback;

import android.app.Activity;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import app.model2.BaseService;

/**
 * Description of the service or event shown in the player controls and the details overlay:
 * title, channel name and event info.
 */
public final class ActivityPresenter extends AbstractDetailsDescriptionPresenter {
    public final Activity activity;

    public ActivityPresenter(final Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindDescription(final ViewHolder vh, final Object item) {
        if (item instanceof BaseService) {
            final BaseService service = (BaseService) item;
            vh.getTitle().setText(service.getName());
            vh.getSubtitle().setText(service.getServiceName());
            vh.getBody().setText(service.getInfo(true));
        }
    }
}
