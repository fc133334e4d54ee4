/*
 * Builds the view for one node of a tree whose items carry no data. It inflates tree_item_node,
 * blanks the label and icon, shows the expand arrow only on nodes with children, and attaches
 * click handlers that go through AppHelper. The holder keeps the arrow view and item from
 * createNodeView, so toggle and the static accessors used by the listeners depend on that call
 * having run.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.tv.player.R;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private PrintView arrowView;
    private IconTreeItem treeItem;

    static public class IconTreeItem {
    }

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    /**
     * The click listeners use these static accessors to read the holder's item and context.
     */
    public static IconTreeItem getTreeItem(IconTreeItemHolder iconTreeItemHolder) {
        return iconTreeItemHolder.treeItem;
    }
    
    public static Context getArrowClickContext(IconTreeItemHolder iconTreeItemHolder) {
        return iconTreeItemHolder.context;
    }

    public static Context getIconClickContext(IconTreeItemHolder iconTreeItemHolder) {
        return iconTreeItemHolder.context;
    }
    
    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);

        TextView tvValue = view.findViewById(R.id.node_value);
        // IconTreeItem has no text or icon, so both are cleared.
        tvValue.setText(null);
        
        PrintView iconView = view.findViewById(androidx.media.R.id.icon);
        iconView.setIconText("");

        arrowView = view.findViewById(R.id.arrow_icon);
        treeItem = value;

        // INVISIBLE, unlike GONE, keeps the arrow's space, so leaf rows stay aligned with rows
        // that have children.
        if (node.getChildren().size() == 0) {
			arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}

		arrowView.setOnClickListener(new ArrowClickListener(this));

        iconView.setOnClickListener(new IconClickListener(this));

		// Level-1 nodes never show a delete button.
		if (node.getLevel() == 1) {
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

        return view;
    }

    public int getLayout() {
        return de.zenrotec.dreamepg.tv.player.R.layout.tree_item_node;
    }
    

}
