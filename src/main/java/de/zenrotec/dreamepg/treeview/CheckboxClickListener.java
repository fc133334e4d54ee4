package de.zenrotec.dreamepg.treeview;

import android.view.View;

/**
 * Click on the checkbox of a selectable tree node: the holder updates the node and its children.
 */
public final class CheckboxClickListener implements View.OnClickListener {
    public final IconTreeItemHolderSelectable holder;
    public final IconTreeItemHolderSelectable.IconTreeItemSelectable item;

    public CheckboxClickListener(IconTreeItemHolderSelectable holder, IconTreeItemHolderSelectable.IconTreeItemSelectable item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        this.holder.onCheckboxClick(view, this.item, IconTreeItemHolderSelectable.getCheckbox(this.holder));
    }
}
