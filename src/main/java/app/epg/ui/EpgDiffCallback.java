/*
 * Matches BaseService rows for DiffUtil: two rows are the same item when their start seconds
 * match, and unchanged when their name and on-air state also match.
 */
package app.epg.ui;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

public final class EpgDiffCallback extends DiffUtil.ItemCallback {

  @Override
  public boolean areContentsTheSame(Object oldItem, Object newItem) {
    BaseService old = (BaseService) oldItem;
    BaseService item = (BaseService) newItem;
    // A null name on the old row always reports a change.
    return old.getStartSeconds() == item.getStartSeconds() && old.getName() != null && old.getName().equals(item.getName()) && old.isOnAir() == item.isOnAir();
  }

  @Override
  public boolean areItemsTheSame(Object oldItem, Object newItem) {
    return ((BaseService) oldItem).getStartSeconds() == ((BaseService) newItem).getStartSeconds();
  }
}
