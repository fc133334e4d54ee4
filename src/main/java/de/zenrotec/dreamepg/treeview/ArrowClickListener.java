/*
 * Click handler for a tree row's arrow: it asks AppHelper, bound to the holder's context, to run
 * the TREE_ARROW_CLICK action asynchronously with that row's tree item.
 */
package de.zenrotec.dreamepg.treeview;

import android.view.View;

import app.epg.AppHelper;

public final class ArrowClickListener implements View.OnClickListener {
    public final IconTreeItemHolder holder;
    
    public ArrowClickListener(IconTreeItemHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onClick(View view) {
        AppHelper.getInstanceFor(IconTreeItemHolder.getArrowClickContext(holder)).runAsync(IconTreeItemHolder.getTreeItem(holder), "TREE_ARROW_CLICK");
    }


}
