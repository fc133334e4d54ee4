package app.epg.now;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

/**
 * Row comparison of the now/next list: a row is the same channel when the service reference is,
 * and unchanged while the event name, start and on-air state are.
 */
public final class ItemActionHandler extends DiffUtil.ItemCallback<BaseService> {
    @Override
    public boolean areItemsTheSame(BaseService oldItem, BaseService newItem) {
        return oldItem.getReference() != null && oldItem.getReference().equals(newItem.getReference());
    }

    @Override
    public boolean areContentsTheSame(BaseService oldItem, BaseService newItem) {
        return oldItem.getName() != null && oldItem.getName().equals(newItem.getName())
                && oldItem.getStartSeconds() == newItem.getStartSeconds() && oldItem.isOnAir() == newItem.isOnAir();
    }
}
