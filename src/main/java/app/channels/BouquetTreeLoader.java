/*
 * Builds and walks the bouquet folder tree. One constructor reads the ordered names and tree items
 * from AppHelper, while the other starts an ImportExportTask on a private one-thread executor. The
 * static methods recurse through TreeNode and FolderNode trees to expand nodes, collect keys, or
 * find a node or its parent by path. nextName uses those keys with countSlashes to step through
 * the names.
 */
package app.channels;

import android.app.Activity;
import android.content.Context;

import app.epg.AppHelper;
import app.model2.FolderNode;
import android.text.TextUtils;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BouquetTreeLoader {
    public final Context context;
    /**
     * Set only by the Context constructor, from element 0 of buildFolderTree; the Activity
     * constructor leaves it null.
     */
    public List treeItems;
    /**
     * nextName relies on nested entries directly following their parent in this list.
     */
    public List names = new ArrayList();

    public BouquetTreeLoader(Activity activity, boolean flag) {
        this.context = activity;
        // One thread and a fair queue of one slot; the core thread timeout lets the idle thread
        // end after a minute.
        ThreadPoolExecutor executor =
                new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
        executor.allowCoreThreadTimeOut(true);
        (new ImportExportTask(this, activity, flag, 0))
                .executeOnExecutor(
                        executor,
                        new Void[0]);
    }

    public BouquetTreeLoader(Context context) {
        this.context = context;
        Object[] tree = AppHelper.getInstanceFor(context).buildFolderTree(true);
        this.treeItems = (List) tree[0];
        this.names = (List) tree[1];
    }

    /**
     * Ancestors are expanded from the root down before the node itself; a root node only expands
     * itself.
     */
    public static void expandParents(AndroidTreeView view, TreeNode node) {
        if (node.getParent() != null) {
            expandParents(view, node.getParent());
            view.expandNode(node.getParent());
        }

        view.expandNode(node);
    }

    /**
     * Depth-first walk that expands every selected node in the subtree; a null child list ends
     * that branch.
     */
    public static void expandSelected(AndroidTreeView view, TreeNode node) {
        if (node.isSelected()) {
            view.expandNode(node);
        }

        if (node.getChildren() != null) {
            Iterator iterator = node.getChildren().iterator();

            while (iterator.hasNext()) {
                TreeNode child = (TreeNode) iterator.next();
                expandSelected(view, child);
            }
        }

    }

    /**
     * Returns keys in pre-order: A with children B (holding D) and C gives A, B, D, C. Each value
     * must be an IconTreeItemSelectable, and no child list may be null, because the recursion
     * iterates it directly.
     */
    public static ArrayList collectValues(List nodes) {
        ArrayList values = new ArrayList();
        Iterator iterator = nodes.iterator();

        while (iterator.hasNext()) {
            TreeNode node = (TreeNode) iterator.next();
            values.add(((IconTreeItemHolderSelectable.IconTreeItemSelectable) node.getValue()).key);
            values.addAll(collectValues(node.getChildren()));
        }

        return values;
    }

    /**
     * Counts slashes, resuming one past each hit: a/b/c gives 2, and null or empty gives 0.
     */
    public static int countSlashes(String path) {
        int count = 0;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty("/")) {
            int index = 0;
            while ((index = path.toString().indexOf("/", index)) != -1) {
                ++count;
                ++index;
            }
        }
        return count;
    }

    /**
     * Returns the first pre-order node whose path equals name; a null list or null children yield
     * null.
     */
    public static FolderNode findNode(String name, List nodes) {
        if (nodes != null) {
            for (Object o : nodes) {
                FolderNode node = (FolderNode) o;
                if (node.path.equals(name)) {
                    return node;
                }
                FolderNode found = findNode(name, node.children);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A top-level match returns the parent argument itself, so with a null parent it reads like no
     * match. nodes and every children list must be non-null.
     */
    public static FolderNode findParentNode(String name, FolderNode parent, List nodes) {
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            FolderNode node = (FolderNode) iterator.next();
            if (node.path.equals(name)) {
                return parent;
            }

            FolderNode found = findParentNode(name, node, node.children);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Returns the entry that follows the given name in the (optionally reversed) name list,
    // skipping the entries nested below it.
    public final String nextName(String name, List nodes, boolean reverse) {
        List ordered = this.names;
        if (reverse) {
            ArrayList reversed = new ArrayList();
            ordered = reversed;

            for (int index = this.names.size() - 1; index >= 0; --index) {
                reversed.add(this.names.get(index));
            }
        }

        boolean found = false;
        String prefix = null;
        for (Iterator iterator = ordered.iterator(); iterator.hasNext(); ) {
            String candidate = (String) iterator.next();
            // Reverse mode skips tree keys at another depth. Reversed [B, A/y, A/x, A] with A, A/x
            // and A/y among the nodes' keys and name B returns A, because A/y and A/x have one
            // slash and B has none.
            if (found && (!reverse || !collectValues(nodes).contains(candidate)
                    || countSlashes(name) == countSlashes(candidate))) {
                return candidate;
            }

            // Going forward from a tree key, entries starting with name count as nested and are
            // skipped: [A, A/x, A/y, B] with name A gives B.
            if (prefix != null && !candidate.startsWith(prefix)) {
                return candidate;
            }

            if (candidate.equals(name)) {
                if (!reverse && collectValues(nodes).contains(name)) {
                    prefix = name;
                    continue;
                }
                found = true;
            }
        }

        // Null when name is absent or nothing follows it.
        return null;
    }
}
