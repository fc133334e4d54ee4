/*
 * Keeps row views in step with the owning BaseBrowseFragment as the item bridge adapter binds,
 * attaches and detaches them. Only the row at adapter position 0 triggers the fragment's
 * bottom-space and primary-actions updates.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public final class DetailsRowAttachListener extends ItemBridgeAdapter.AdapterListener {
	public final BaseBrowseFragment rowPresenter;

	public DetailsRowAttachListener(BaseBrowseFragment rowPresenter) {
		this.rowPresenter = rowPresenter;
	}

	@Override
	public final void onBind(ItemBridgeAdapter.ViewHolder vh) {
		if (vh.getPosition() == 0) {
			this.rowPresenter.updateBottomSpace(vh);
		}
	}

	@Override
	public final void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {
		// Java precedence groups this as (fadeState 0 and backgroundAlpha 0) or fadeState 2; in
		// either case the newly attached row starts fully transparent.
		if (this.rowPresenter.fadeState == 0 && this.rowPresenter.backgroundAlpha == 0 || this.rowPresenter.fadeState == 2) {
			vh.getViewHolder().view.setAlpha(0.0F);
		}

		if (vh.getPosition() == 0 && this.rowPresenter.primaryActionsHidden) {
			this.rowPresenter.updatePrimaryActions(vh);
		}
	}

	@Override
	public final void onDetachedFromWindow(ItemBridgeAdapter.ViewHolder vh) {
		// Alpha and translation are reset, including the description view of playback-control
		// rows, so a reused holder starts opaque and unshifted.
		vh.getViewHolder().view.setAlpha(1.0F);
		vh.getViewHolder().view.setTranslationY(0.0F);
		if (vh.getViewHolder() instanceof PlaybackControlsRowPresenter.ViewHolder) {
			Presenter.ViewHolder ph = ((PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder()).mDescriptionViewHolder;
			if (ph != null) {
				ph.view.setAlpha(1.0F);
			}

		}
	}
}
