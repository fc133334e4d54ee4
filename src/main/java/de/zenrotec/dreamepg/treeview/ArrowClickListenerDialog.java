package de.zenrotec.dreamepg.treeview;

import android.view.View;

import app.epg.AppHelper;

/**
 * Arrow of a node in the dialog tree: posts the node's item as TREE_ARROW_CLICK, as the arrow of
 * the plain tree does.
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
