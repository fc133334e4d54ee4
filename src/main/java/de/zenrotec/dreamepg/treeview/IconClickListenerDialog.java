package de.zenrotec.dreamepg.treeview;

import android.view.View;

import app.epg.AppHelper;

/**
 * Icon of a node in the dialog tree: handled like its arrow (TREE_ARROW_CLICK).
 */
public final class IconClickListenerDialog implements View.OnClickListener {
    public final IconTreeItemHolderDialog holder;

    public IconClickListenerDialog(IconTreeItemHolderDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AppHelper.getInstanceFor(view.getContext()).runAsync(this.holder.treeItem, "TREE_ARROW_CLICK");
    }
}
