package model;

import android.view.View;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

/**
 * Focus on the checkbox of a tree node on TV: posts TREENODE_FOCUS with [node, key] when the box
 * gains focus and null when it loses it, so the dialog knows the focused node.
 */
public final class CheckedChangeListener implements View.OnFocusChangeListener {
    public final IconTreeItemHolderSelectableTV holder;
    public final TreeNode node;
    public final IconTreeItemHolderSelectable.IconTreeItemSelectable item;

    public CheckedChangeListener(IconTreeItemHolderSelectableTV holder, TreeNode node, IconTreeItemHolderSelectable.IconTreeItemSelectable item) {
        this.holder = holder;
        this.node = node;
        this.item = item;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ArrayList focused = null;
        if (hasFocus) {
            focused = new ArrayList();
            focused.add(this.node);
            focused.add(this.item.key);
        }
        AppHelper.getInstanceFor(view.getContext()).runAsync(focused, "TREENODE_FOCUS");
    }
}
