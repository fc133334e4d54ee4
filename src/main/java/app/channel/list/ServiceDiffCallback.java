package app.channel.list;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

public final class ServiceDiffCallback extends DiffUtil.ItemCallback<BaseService> {

	@Override
	public final boolean areItemsTheSame(BaseService old, BaseService neu) {
		// An item with a null name never matches, so it is always treated as replaced.
		return old.getName() != null && old.getName().equals(neu.getName());
	}

	@Override
	public final boolean areContentsTheSame(BaseService old, BaseService neu) {
		// Contents compare equal only when the services themselves are equal, so a matched item
		// whose data differs is reported as changed.
		return old.equals(neu);
	}
}
