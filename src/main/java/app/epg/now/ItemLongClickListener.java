/*
 * Opens the transcoding dialog when a now/next row is long-pressed. It fills in the activity, the
 * event and the matching channel found in the bouquets.
 */
package app.epg.now;

import android.view.View;

import app.dialogs.TranscodingDialog;
import app.epg.AppHelper;
import app.model2.BaseService;

/**
 * Long press on the stream button of a now/next row: asks whether to stream or transcode it.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final EpgNowAdapter adapter;
    public final BaseService item;

    public ItemLongClickListener(EpgNowAdapter adapter, BaseService item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        TranscodingDialog dialog = new TranscodingDialog();
        dialog.activity = this.adapter.activity;
        // This is null when the row's service is in no bouquet, and the dialog is still shown.
        dialog.destination = AppHelper.getInstanceFor(this.adapter.activity).findServiceInBouquet(null, this.item.getReference());
        dialog.event = this.item;
        try {
            // Any failure from show is logged instead of ending the long press.
            dialog.show(this.adapter.activity.getFragmentManager(), "fragment_transcoding_dialog");
        } catch (Exception e) {
            AppHelper.logException("Transcoding dialog", e);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
