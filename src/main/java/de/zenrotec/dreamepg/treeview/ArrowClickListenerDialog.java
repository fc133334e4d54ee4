package de.zenrotec.dreamepg.treeview;

import android.view.View;

import app.epg.AppHelper;

/**
 * Arrow and icon of a node in the dialog tree: post the node's item as TREE_ARROW_CLICK, as those of
 * the plain tree do.
 */
public final class ArrowClickListenerDialog implements View.OnClickListener {
    public final IconTreeItemHolderDialog holder;

    public ArrowClickListenerDialog(IconTreeItemHolderDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AppHelper.getInstanceFor(view.getContext()).runAsync(this.holder.treeItem, "TREE_ARROW_CLICK");
    }
}
