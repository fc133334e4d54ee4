/*
 * Builds views for tree nodes in a dialog: each node shows its item's text and icon string in a
 * tree_item_node_dialog row, with an expand arrow only when it has children. The arrow and the
 * icon both get an ArrowClickListenerDialog, so they react the same. toggle swaps the arrow glyph
 * and needs createNodeView to have set arrowView first.
 */
package de.zenrotec.dreamepg.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.tv.player.R;

public class IconTreeItemHolderDialog extends TreeNode.BaseNodeViewHolder<IconTreeItemHolderDialog.IconTreeItemDialog> {
    private PrintView arrowView;
    public IconTreeItemDialog treeItem;

    static public class IconTreeItemDialog {
        public final int iconResId;
        public final String text;
        public final String description;
        public TreeNode node;

        /**
         * Arguments come in (icon, description, text) order, with description before text; node
         * stays null here.
         */
        public IconTreeItemDialog(int iconResId, String description, String text) {
            this.iconResId = iconResId;
            this.text = text;
            this.description = description;
        }
    }

    public IconTreeItemHolderDialog(Context context) {
        super(context);
    }

    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemDialog value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(getLayout(), null, false);
        TextView tvValue = view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        PrintView iconView = view.findViewById(androidx.media.R.id.icon);
        // iconResId must name a string resource, because the icon is drawn from that text.
        iconView.setIconText(context.getResources().getString(value.iconResId));

        arrowView = view.findViewById(R.id.arrow_icon);
        // Keeps the bound item so callers can read it through the public field.
        treeItem = value;

        if (node.getChildren().size() == 0) {
		arrowView.setVisibility(View.INVISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}
        arrowView.setOnClickListener(new ArrowClickListenerDialog(this));
        iconView.setOnClickListener(new ArrowClickListenerDialog(this));
		if (node.getLevel() == 1) {
			view.findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

        return view;
    }

    public int getLayout() {
        return R.layout.tree_item_node_dialog;
    }
}
