/*
 * Builds checkable tree rows and keeps check state consistent down the tree. createNodeView
 * inflates a row, syncs its checkbox with the node's selection, applies the movie-directory and
 * locked rules, and stores the node for later clicks. A checkbox click pushes its new state to
 * every node below through setStateRecursive, which also updates checkboxes of rows that already
 * have views. areAllChildrenInState and updateParentState inspect the tree and pass state upward.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.epg.AppHelper;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.tv.player.R;

public class IconTreeItemHolderSelectable extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderSelectable.IconTreeItemSelectable> {
    private PrintView arrowView;

    private TreeNode node;
    public IconTreeItemSelectable treeItem;

    static public class IconTreeItemSelectable {
        public final int iconResId;
        public final String text;
        public final String key;
        public TreeNode node;
        public final boolean locked;

        public IconTreeItemSelectable(int iconResId, String key, String text, boolean locked) {
            this.iconResId = iconResId;
            this.text = text;
            this.key = key;
            this.locked = locked;
        }
    }

    public IconTreeItemHolderSelectable(Context context) {
        super(context);
    }

    // Checks recursively if all nodes below the given node have the given state
    private boolean areAllChildrenInState(TreeNode node, boolean mark, boolean checkCurrentNode) {
        boolean currentState = true;

        for (TreeNode child : node.getChildren()) {
            if (mark != child.isSelected()) {
                currentState = false;
                break;
            }

            if (!areAllChildrenInState(child, mark, true)) {
                currentState = false;
                break;
            }
        }

        if (checkCurrentNode && node.isSelected() != mark)
            currentState = false;

        return currentState;
    }

    /**
     * Works depth-first; a child's checkbox is touched only when its view holder exists, and that
     * holder is cast to this class.
     */
    private void setStateRecursive(TreeNode node, boolean mark) {
        // Mark all children below with same nodeState
        for (TreeNode child : node.getChildren()) {
            child.setSelected(mark);

            if (child.getViewHolder() != null)
                ((IconTreeItemHolderSelectable) child.getViewHolder()).checkbox.setChecked(mark);

            // Now mark children under this node
            setStateRecursive(child, mark);
        }

        // Mark this node
        node.setSelected(mark);
    }

    // Gives this node and all nodes below it the given state
    private void updateChildState(TreeNode node, boolean mark) {
        boolean nodeState = true;

        // Both branches give mark, so the whole subtree always takes the clicked state.
        if (areAllChildrenInState(node, !mark, true))
            nodeState = mark;
        else
            nodeState = mark;

        setStateRecursive(node, nodeState);
    }

    /**
     * Walks up while ancestors have view holders and sets an ancestor's checkbox to nodeState only
     * when all of that ancestor's descendants already match it. Node selection itself is left
     * unchanged, and the walk stops at the first ancestor without a holder.
     */
    private void updateParentState(TreeNode node, boolean nodeState) {
        if (node.getParent() != null) {
            if (node.getParent().getViewHolder() != null) {
                if (areAllChildrenInState(node.getParent(), nodeState, false))
                    ((IconTreeItemHolderSelectable) node.getParent().getViewHolder()).checkbox.setChecked(nodeState);

                updateParentState(node.getParent(), nodeState);
            }
        }
    }

    /**
     * Ignores its arguments and acts on the node stored by createNodeView, so it must not be
     * called before that.
     */
    public void onCheckboxClick(View view, IconTreeItemHolderSelectable.IconTreeItemSelectable item, CheckBox checkbox) {
        // Update the child state
        updateChildState(node, checkbox.isChecked());
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    private CheckBox checkbox;

    @Override
    public View createNodeView(TreeNode node, IconTreeItemSelectable value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);
        TextView tvValue = view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        PrintView iconView = view.findViewById(androidx.media.R.id.icon);
        iconView.setIconText(context.getResources().getString(value.iconResId));

        arrowView = view.findViewById(R.id.arrow_icon);
        treeItem = value;


        if (node.getChildren().size() == 0) {
		arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}

        checkbox = view.findViewById(R.id.node_selector);
        checkbox.setChecked(node.isSelected());

        // While isDefaultNodeDisabled returns true, the movie-directory row is forced selected and
        // disabled, so it cannot be deselected.
        if (AppHelper.getInstance().getMovieDir(true).equals(treeItem.key) && isDefaultNodeDisabled()) {
            node.setSelected(true);
            checkbox.setChecked(true);
            checkbox.setEnabled(false);
        } else if (treeItem.locked) {
            checkbox.setChecked(false);
            checkbox.setEnabled(this instanceof IconTreeItemHolderSelectableTV);
        } else
            checkbox.setEnabled(true);

        checkbox.setOnClickListener(new CheckboxClickListener(this, value));

        // onCheckboxClick works on this stored node.
        this.node = node;

		if (node.getLevel() == 1) {
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

        return view;
    }

    /**
     * Hook for subclasses; returning true keeps the movie-directory row locked on.
     */
    public boolean isDefaultNodeDisabled() {
        return true;
    }

    public int getLayout() {
        return R.layout.tree_item_node_selectable;
    }

    /**
     * Gives code outside the class the row's checkbox, which is null until createNodeView runs.
     */
    public static CheckBox getCheckbox(IconTreeItemHolderSelectable iconTreeItemHolder) {
        return iconTreeItemHolder.checkbox;
    }
}
