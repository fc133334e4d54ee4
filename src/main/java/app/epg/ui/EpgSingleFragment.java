/*
 * A page fragment for the single-service guide, working with the SingleEpgAdapter instances held
 * in the inherited adapters map. The page index and pageCache are static, so every instance shares
 * them. onItemRemoved drops one cached page by index, or all of them when given null, as
 * ReloadRunnable does before reloading the list. getLayoutResId picks the card layout when
 * use_cardview is set, and sendUpdateFinished queues a DataUpdateFinishedTask in advanced mode.
 */
package app.epg.ui;

import android.app.Activity;
import android.view.View;

import app.epg.AppHelper;
import app.list.BaseFragment;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.task.DataUpdateFinishedTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class EpgSingleFragment extends BaseFragment implements PropertyChangeListener {
  /**
   * Static: setPageIndex on any instance changes the value that every instance and EpgRunnable
   * read.
   */
  public static int pageIndex = 0;
  public Bouquet helper;

  /**
   * Keys are page indexes, matching the Integer that onItemRemoved removes.
   */
  public static final HashMap pageCache = new HashMap();

  public EpgSingleFragment(Event ev) {
    super(ev, pageIndex);
    throw null;
  }

  @Override
  public void bindItemView(View view, boolean adapterCreated, int position, boolean partial) {
    view.getId();
    throw null;
  }

  @Override
  public void clearSelection() {}

  @Override
  public int getEmptyViewId() {
    return R.id.textViewEPGSingleEmpty;
  }

  @Override
  public int getLayoutResId() {
    ProfilePreferences prefs2 = ProfilePreferences.initInstance(activity);
    if (prefs2.getBoolean2("use_cardview", false)) {
      return R.layout.fragment_epg_single_view_cards;
    }
    return R.layout.fragment_epg_single_view;
  }

  @Override
  public int getListViewId() {
    return R.id.ListViewEPGSingle;
  }

  @Override
  public int getPageIndex() {
    return pageIndex;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    throw null;
  }

  @Override
  public void onItemRemoved(Integer index) {
    super.onItemRemoved(index);

    HashMap cache = pageCache;
    if (index != null) {
      cache.remove(index);
    } else {
      cache.clear();
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {}

  @Override
  public void refreshPage(int position) {
    AppHelper.getInstanceFor(activity);
    throw null;
  }

  @Override
  public void reloadData() {
    throw null;
  }

  @Override
  public void sendUpdateFinished() {
    Activity activity = this.activity;
    AppHelper.getInstanceFor(activity);
    if (!AppHelper.isAdvancedMode()) {
      TaskManager.getInstanceForActivity(activity);
      throw null;
    }

    TaskManager.getInstanceForActivity(activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
  }

  @Override
  public void setPageIndex(int pageId) {
    pageIndex = pageId;
  }

  // Position of the page whose adapter shows the given service, or null
  public Integer findPageForService(ServiceReference service) {
    // index counts entries in the map's iteration order, and that position is what gets returned.
    // Services match only when their references are equal; a null service, a null reference, or an
    // adapter without a service never matches, and no match at all gives null.
    int index = 0;
    for (Map.Entry entry : (Set<Map.Entry>) adapters.entrySet()) {
      ServiceReference other = ((SingleEpgAdapter) entry.getValue()).service;
      if (service != null && service.getReference() != null && other != null && other.getReference() != null
          && service.getReference().equals(other.getReference())) {
        return index;
      }
      index++;
    }
    return null;
  }
}
