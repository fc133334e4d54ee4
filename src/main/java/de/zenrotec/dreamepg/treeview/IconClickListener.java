/*
 * Click handler for a tree row's icon; it sends the same TREE_ARROW_CLICK action as the arrow
 * handler, so icon and arrow taps act alike.
 */
package de.zenrotec.dreamepg.treeview;

import android.view.View;

import app.epg.AppHelper;

public final class IconClickListener implements View.OnClickListener {
    public final IconTreeItemHolder holder;

    public IconClickListener(IconTreeItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.getInstanceFor(IconTreeItemHolder.getIconClickContext(holder)).runAsync(IconTreeItemHolder.getTreeItem(holder), "TREE_ARROW_CLICK");
    }
}
