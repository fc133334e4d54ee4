/*
 * Handles a tap on an event's stream button: it readies the pager, finds the event's service in
 * the bouquets by its reference, and starts a stream check for that service, doing nothing if none
 * is found.
 */
package app.epg.ui;

import android.view.View;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;

public final class EpgItemClickListener implements View.OnClickListener {

  public final SingleEpgAdapter adapter;
  public final BaseService item;

  @Override
  public void onClick(View clicked) {
    // Runs before the lookup, so the pager is prepared even when no service matches.
    adapter.pager.prepareForAction();

    ServiceReference ref = AppHelper.getInstanceFor(adapter.activity).findServiceInBouquet(null, item.getReference());
    if (ref == null) {
      return;
    }
    AppHelper.getInstanceFor(null).startStreamCheck(ref, null, false, item);
  }

  public EpgItemClickListener(SingleEpgAdapter a, BaseService item) {
    adapter = a;
    this.item = item;
  }
}
