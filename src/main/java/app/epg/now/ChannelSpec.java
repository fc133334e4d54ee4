/*
 * Keeps the bouquet, service and time chosen for the now/next screen and hands them to its
 * adapter. onBouquetSelected clears the service, so a new bouquet starts with no service chosen.
 * reload, which onRefresh also runs, passes both choices to adapter.reload with smart updates on.
 * getEvent reads back the row last selected in the adapter.
 */
package app.epg.now;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import app.dialogs.BouquetsBottomSheet;
import app.dialogs.ServicesBottomSheet;
import app.list.EpgListController;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.model2.TimedLabel;
import dialogs.TimeSelectionDialog;
import util.AppUtils;

/**
 * Host of the now/next list: it keeps the bouquet, service and time chosen in its three selection
 * sheets and rebinds its list to them.
 */
public class ChannelSpec extends AppUtils {
    public EpgListController listController;
    public EpgNowAdapter adapter;
    public TextView selectionText;
    public TextView timeText;
    public AppBarLayout headerBar;
    public BouquetsBottomSheet bouquetsSheet;
    public ServicesBottomSheet servicesSheet;
    public TimeSelectionDialog timeSheet;
    public Bouquet selectedBouquet;
    public ServiceReference selectedService;
    /**
     * Returned by getSelection; nothing in this class sets it, so it stays null unless other code
     * assigns it.
     */
    public TimedLabel selection;

    public void onBouquetSelected(Bouquet bouquet) {
        this.selectedBouquet = bouquet;
        this.selectedService = null;
    }

    public Bouquet getSelectedBouquet() {
        return this.selectedBouquet;
    }

    public Bouquet getBouquet() {
        return this.selectedBouquet;
    }

    public ServiceReference getSelected() {
        return this.selectedService;
    }

    public void setSelectedService(ServiceReference service) {
        this.selectedService = service;
    }

    public TimedLabel getSelection() {
        return this.selection;
    }

    public void reload() {
        // Does nothing until the adapter field has been set.
        if (this.adapter != null) {
            this.adapter.reload(this.selectedBouquet, this.selectedService, true);
        }
    }

    @Override
    public BaseService getEvent() {
        // Null while there is no adapter, as well as before any row has been selected.
        return this.adapter != null ? this.adapter.selectedEvent : null;
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public void onRefresh() {
        reload();
    }
}
