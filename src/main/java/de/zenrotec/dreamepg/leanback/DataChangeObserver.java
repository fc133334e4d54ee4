/*
 * Recomputes the owning browse fragment's bottom space whenever the observed adapter reports any
 * data change, passing no view holder.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ObjectAdapter;

public final class DataChangeObserver extends ObjectAdapter.DataObserver {
	public final BaseBrowseFragment rowPresenter;

	public DataChangeObserver(BaseBrowseFragment rowPresenter) {
		this.rowPresenter = rowPresenter;
	}

	@Override
	public final void onChanged() {
		this.rowPresenter.updateBottomSpace(null);
	}
}
