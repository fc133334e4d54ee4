/*
 * Lets DiffUtil match BaseService rows across list updates, deciding identity and whether a
 * matched row must be rebound.
 */
package app.epg.ui2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

import java.util.Objects;

public final class EventDiffCallback extends DiffUtil.ItemCallback<BaseService> {
    @Override
    public boolean areItemsTheSame(@NonNull BaseService oldItem, @NonNull BaseService newItem) {
        // A null old summary never matches, so that row counts as new.
        return oldItem.summary != null && oldItem.summary.equals(newItem.summary);
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseService oldItem, @NonNull BaseService newItem) {
        // A null name counts as changed, while updatedAt may be null on both sides and still
        // match.
        return oldItem.getName() != null
                && oldItem.getName().equals(newItem.getName())
                && oldItem.duration / 60 == newItem.duration / 60
                && Objects.equals(oldItem.updatedAt, newItem.updatedAt);
    }
}
