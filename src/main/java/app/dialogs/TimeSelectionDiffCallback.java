/*
 * Lets the adapter's diffing treat two time entries as the same and unchanged exactly when their
 * names are equal and non-null. Start times and other fields are ignored.
 */
package app.dialogs;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

public final class TimeSelectionDiffCallback extends DiffUtil.ItemCallback<BaseService> {
    @Override
    public boolean areItemsTheSame(@NonNull BaseService oldItem, @NonNull BaseService newItem) {
        return oldItem.getName() != null && oldItem.getName().equals(newItem.getName());
    }

    @Override
    public boolean areContentsTheSame(@NonNull BaseService oldItem, @NonNull BaseService newItem) {
        return oldItem.getName() != null && oldItem.getName().equals(newItem.getName());
    }
}
