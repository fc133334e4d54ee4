/*
 * Adapts the selectable tree node holder for TV. Each node's checkbox gets a focus listener, and a
 * checkbox click posts a tree expand or collapse event for that node. In TV mode on a device that
 * is not an Android TV box, the checkboxes are also stored in a shared static map keyed by node
 * key. The static methods use that map to move focus by key. The map outlives individual holders
 * until reset() clears it.
 */
package de.zenrotec.dreamepg.data;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.epg.AppHelper;

import model.CheckedChangeListener;

import app.tasks.DispatchRunnable;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.ui.MenuCursors;

public class IconTreeItemHolderSelectableTV extends IconTreeItemHolderSelectable {

    /**
     * Static and rewritten by every constructor call, so the most recently created holder decides
     * the mode for all static methods.
     */
    private static boolean androidTVWorkaround = false;

    /**
     * TreeMap orders entries by key, not by display order; a repeated key replaces the earlier
     * checkbox.
     */
    private static Map<String, CheckBox> checkBoxMap = new TreeMap<String, CheckBox>();

    public IconTreeItemHolderSelectableTV(Context context) {
        super(context);
        AppHelper.getInstanceFor(context);
        androidTVWorkaround = AppHelper.isTvMode && !AppHelper.getInstanceFor(context).isAndroidTvBox();
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItemHolderSelectable.IconTreeItemSelectable value) {
        View view = super.createNodeView(node, value);
        CheckBox cb = (CheckBox) view.findViewById(R.id.node_selector);
        cb.setOnFocusChangeListener(new CheckedChangeListener(this, node, value));
        if (androidTVWorkaround)
            checkBoxMap.put(value.key, cb);

        return view;
    }

    /**
     * Runs the base click handling first. It then posts TREENODE_COLLAPSE for an unchecked box or
     * TREENODE_EXPAND for a checked one, with the item's node as the argument.
     */
    @Override
    public final void onCheckboxClick(View v, IconTreeItemSelectable value, CheckBox cb) {
        super.onCheckboxClick(v, value, cb);
        if (!cb.isChecked()) {
            AppHelper.getInstanceFor(tvContext(this)).runAsync(value.node, "TREENODE_COLLAPSE");
        } else if (cb.isChecked()) {
            AppHelper.getInstanceFor(tvContext(this)).runAsync(value.node, "TREENODE_EXPAND");
        }
    }

    public static void reset() {
        checkBoxMap.clear();
    }

    /**
     * Focuses the entry with the smallest key in TreeMap order; for example, keys "b" and "a"
     * focus the checkbox of "a" whatever the screen order.
     */
    public static void focusFirstCheckbox(Context context) {
        if (androidTVWorkaround && (checkBoxMap.size() > 0)) {
            Iterator<Map.Entry<String, CheckBox>> it = checkBoxMap.entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry<String, CheckBox> entry = it.next();
                AppHelper.log("Focus first checkbox: " + entry.getKey(), false, false, false);
                entry.getValue().requestFocus();
            }
        }
    }

    /**
     * Asks the folder store for the key next to key among nodes (true here for up, false in the
     * down variant) and focuses it. Returns null when the workaround is off or the map is empty.
     */
    public static String focusCheckboxUp(Context context, String key, List<TreeNode> nodes) {
        if (androidTVWorkaround && (checkBoxMap.size() > 0)) {
            return selectCheckbox(MenuCursors.getInstance().getFolderStore(context).nextName(key, nodes, true));
        } else
            return null;
    }

    public static String focusCheckboxDown(Context context, String key, List<TreeNode> nodes) {
        if (androidTVWorkaround && (checkBoxMap.size() > 0)) {
            return selectCheckbox(MenuCursors.getInstance().getFolderStore(context).nextName(key, nodes, false));
        } else
            return null;
    }

    /**
     * Scans for an exact key match and posts a DispatchRunnable with code 14 onto that checkbox's
     * view queue, then returns the key. A null or unknown key returns null. Unlike the focus
     * methods, this method does not check the workaround flag.
     */
    public static String selectCheckbox(String unsortedKey) {
        Iterator<Map.Entry<String, CheckBox>> it = checkBoxMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CheckBox> entry = it.next();
            if (entry.getKey().equals(unsortedKey)) {
                AppHelper.log("Focusing " + unsortedKey, false, false, false);
                entry.getValue().post(new DispatchRunnable(entry, 14));
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public boolean isDefaultNodeDisabled() {
        return false;
    }

    /**
     * Both static helpers return the holder's context; onCheckboxClick uses tvContext to reach
     * AppHelper.
     */
    public static Context tvContext(IconTreeItemHolderSelectableTV holderSelectableTV) {
        return holderSelectableTV.context;
    }

    public static Context contextOf(IconTreeItemHolderSelectableTV treeItemHolder) {
        return treeItemHolder.context;
    }
}
