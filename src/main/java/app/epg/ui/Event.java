package app.epg.ui;

import android.view.View;

import app.list.BaseFragment;
import app.list.EpgListController;
import app.model2.BaseService;
import app.model2.Bouquet;
import util.AppUtils;

/**
 * Host of the single-service EPG pages: it knows the bouquet shown and the page that controls the
 * list, and reloads that page on request.
 */
public class Event extends AppUtils {
    public EpgListController listController;
    public Bouquet currentBouquet;
    public BaseService event;

    public Bouquet getCurrentBouquet() {
        return this.currentBouquet;
    }

    public void reloadList() {
        if (this.listController instanceof BaseFragment) {
            ((BaseFragment) this.listController).reloadData();
        }
    }

    @Override
    public BaseService getEvent() {
        return this.event;
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public void onRefresh() {
        reloadList();
    }
}
