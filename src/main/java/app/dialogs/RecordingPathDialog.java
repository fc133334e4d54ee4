/*
 * Lets the user choose which movie locations are enabled, in a TV-style dialog with a selectable
 * folder tree. onCreateDialog loads the profile's movie locations from the database, wires the
 * refresh, FTP and reinit buttons, and creates a BouquetTreeLoader. Tree content then arrives
 * through property events, which post TreeLoader runnables to the UI thread. addNode builds the
 * tree with each node's selection taken from FolderNode.selected, and collectSelectedPaths walks
 * it back to location keys. updateLocations compares that selection with previousLocations,
 * knownLocations and enabledLocations, writes enable flags, deletes removed locations, and queues
 * update tasks and "LOCATIONS_ADDED" notifications. The dialog is a registered AppHelper listener
 * from construction until onDestroy.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.media.j_2;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.channels.BouquetTreeLoader;
import app.epg.AppHelper;
import app.model2.FolderNode;
import app.task.PlaceholderTask;
import app.task.LocationsChangedTask;
import app.task.RecordingUpdateTask;
import app.task.TaskManager;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderSelectable;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RecordingPathDialog
        extends BaseDialogFragment
        implements PropertyChangeListener, View.OnFocusChangeListener {

    /**
     * Nodes the user collapsed: added on TREENODE_COLLAPSE and removed on TREENODE_EXPAND.
     */
    public final ArrayList collapsedNodes = new ArrayList();
    /**
     * Locations known before this edit; updateLocations treats entries missing from
     * treeLoader.names as deleted.
     */
    public final ArrayList previousLocations = new ArrayList();
    public View contentView;
    public AndroidTreeView treeView;
    public List knownLocations;
    public List enabledLocations;
    public BouquetTreeLoader treeLoader;
    /**
     * Guards against attaching a second key listener if onCreateDialog runs again on the same
     * instance.
     */
    public boolean keyListenerSet;
    public LinearLayout dirsLayout;
    public TreeNode rootNode;
    /**
     * Node built for the FolderNode with id 0.
     */
    public TreeNode defaultNode;
    /**
     * When true, updateLocations reloads locations and sends "LOCATIONS_ADDED" even if nothing was
     * added or deleted.
     */
    public boolean locationsChanged;
    /**
     * Set from TREENODE_FOCUS events; a null event value clears this but leaves focusedPath
     * unchanged.
     */
    public TreeNode focusedNode;
    public String focusedPath;
    public Button refreshButton;
    public Button ftpButton;
    public Button reinitButton;

    public RecordingPathDialog() {
        AppHelper.getInstanceFor(getHostActivity()).addListener(this);
    }

    /**
     * Uses the same label rule as the directory picker. Placeholder folders always get the
     * support-folder icon, whatever their id. Node selection copies fn.selected, and child calls
     * pass flags 0, so flags has no effect.
     */
    public final void addNode(FolderNode fn, TreeNode rootNode2, View root, String selectedPath, String extContentPath, boolean isFavorite, int flags) {
        String name = fn.getPath();
        String desc = fn.path;
        if (selectedPath.equals(desc)) {
            name = extContentPath;
        } else if (isFavorite) {
            name = desc;
        }
        int icon = fn.id == 0 ? R.string.ic_folder_sel : R.string.ic_folder;
        IconTreeItemHolderSelectable.IconTreeItemSelectable bt = fn.placeholder ? new IconTreeItemHolderSelectable.IconTreeItemSelectable(R.string.ic_support_folder, desc, name, fn.placeholder) :
                new IconTreeItemHolderSelectable.IconTreeItemSelectable(icon, desc, name, fn.placeholder);
        TreeNode node = new TreeNode(bt);
        node.setSelected(fn.selected);
        bt.node = node;

        rootNode2.addChildren(node);
        Iterator chit = fn.children.iterator();
        while (chit.hasNext()) {
            FolderNode childFn = (FolderNode) chit.next();
            if (!childFn.equals(null))
                addNode(childFn, node, root, selectedPath, extContentPath, false, 0);
        }
        // Assigned after the children, so if several folders have id 0, the outermost one ends up
        // as defaultNode.
        if (fn.id == 0) defaultNode = node;
    }

    /**
     * Collects keys post-order, with descendants before the node itself. Only nodes with an
     * IconTreeItemHolderSelectable view holder that is not locked count, and only when their
     * selection equals the selected argument. Example: root with unlocked children A (selected)
     * and B (not) returns [A.key] for true and [B.key] for false. A null node, or one whose child
     * list is null, yields an empty list without checking the node itself.
     */
    public final ArrayList collectSelectedPaths(TreeNode tn, boolean selected) {
        ArrayList selectedIds = new ArrayList();
        // A null child list stops the walk even for a node that is itself selected.
        if (tn == null || tn.getChildren() == null) {
            return selectedIds;
        }
        Iterator chit = tn.getChildren().iterator();
        while (chit.hasNext()) {
            TreeNode child = (TreeNode) chit.next();
            selectedIds.addAll(collectSelectedPaths(child, selected));
        }
        if (tn.isSelected() == selected && tn.getViewHolder() != null) {
            if (tn.getViewHolder() instanceof IconTreeItemHolderSelectable && !((IconTreeItemHolderSelectable) tn.getViewHolder()).treeItem.locked) {
                selectedIds.add(((IconTreeItemHolderSelectable) tn.getViewHolder()).treeItem.key);
            }
        }

        return selectedIds;
    }

    public final void updateLocations() {
        // Drops the cached folder store so later reads rebuild it from the updated locations.
        MenuCursors.getInstance().folderStore = null;
        ArrayList diffLocations;
        // syncLocations also writes the enable flags to the database, so the comparisons below run
        // after those writes.
        ArrayList locations = syncLocations();
        ArrayList compareLocations = previousLocations;
        List loadedLocations = knownLocations;

        // find differences
        diffLocations = new ArrayList();
        Iterator pit = locations.iterator();
        while (pit.hasNext()) {
            String currentLocation = (String) pit.next();
            // A selected location counts as new if it was not in previousLocations or is in
            // knownLocations. Example: previous [x], known [y], selected [x, y, z] gives diff [y,
            // z].
            if (!compareLocations.contains(currentLocation) || loadedLocations.contains(currentLocation)) {
                diffLocations.add(currentLocation);
            }
        }

        ArrayList deletedPathsSelected = collectSelectedPaths(rootNode, false);
        ArrayList updatePaths = collectSelectedPaths(rootNode, true);
        ArrayList deletedLocations = new ArrayList();
        ArrayList enableChangedLocations = new ArrayList();
        Iterator pit2 = compareLocations.iterator();
        while (pit2.hasNext()) {
            String currentLocation = (String) pit2.next();
            // A previously known location that the loader no longer lists is treated as deleted.
            if (!treeLoader.names.contains(currentLocation)) {
                deletedLocations.add(currentLocation);
                AppHelper.log("Deleted location: " + currentLocation, false, false, false);
            }
        }

        Iterator wit = deletedPathsSelected.iterator();
        while (wit.hasNext()) {
            String path = (String) wit.next();
            // A deselected location that is not in knownLocations is also queued for deletion.
            if (!knownLocations.contains(path)) {
                deletedLocations.add(path);
                AppHelper.log("Disabled location: " + path, false, false, false);
            }
        }

        Iterator it = updatePaths.iterator();
        while (it.hasNext()) {
            String path = (String) it.next();
            // A selected location not yet in enabledLocations counts as newly enabled, even when
            // diffLocations is empty.
            if (!enabledLocations.contains(path)) {
                enableChangedLocations.add(path);
                AppHelper.log("Enabled location: " + path, false, false, false);
            }
        }

        if (diffLocations.size() > 0 || enableChangedLocations.size() > 0) {
            AppHelper.log("New locations: " + diffLocations.size(), false, false, false);
            // The flag asks for movie locations to be updated after the next restart.
            ProfilePreferences.initInstance(getHostActivity()).putBoolean("update_movie_locations_after_restart", true);

            // Per-location movie update tasks are queued only for diffLocations and only when not
            // on the legacy player; enable-only changes queue none.
            if (!AppHelper.getInstanceFor(getHostActivity()).isLegacyPlayer) {
                AppHelper.getInstanceFor(getHostActivity()).runAsync(null, "SHOW_MOVIE_PROGRESS_DIALOG");
                Iterator pit3 = diffLocations.iterator();
                while (pit3.hasNext()) {
                    String currentLocation = (String) pit3.next();
                    TaskManager.getInstanceForActivity(getActivity()).addTask(new RecordingUpdateTask(5, "Movie Update " + currentLocation, currentLocation, false, false));
                }
            }

            TaskManager.getInstanceForActivity(getActivity()).addTask(new LocationsChangedTask());
            AppHelper.getInstanceFor(getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
        }

        if (deletedLocations.size() > 0) {
            AppHelper.log("Deleted locations: " + deletedLocations.size(), false, false, false);
            // Deletion runs in the database first, and locations are then reloaded before
            // listeners are notified.
            AppHelper.getInstanceFor(getHostActivity()).database.deleteLocations(deletedLocations);
            AppHelper.getInstanceFor(getHostActivity()).loadLocations(true);
            AppHelper.getInstanceFor(getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
        }

        // Queued on every call, whether or not anything changed.
        TaskManager.getInstanceForActivity(getActivity()).addTask(new PlaceholderTask("Duplication locations", 5));

        // Locations may be reloaded a second time here after the deletion branch.
        // "LOCATIONS_ADDED" can therefore be sent up to three times in one call.
        if (diffLocations.size() > 0 || deletedLocations.size() > 0 || locationsChanged) {
            AppHelper.getInstanceFor(getHostActivity()).loadLocations(true);
            if (locationsChanged) {
                AppHelper.getInstanceFor(getHostActivity()).runAsync(null, "LOCATIONS_ADDED");
            }
        }
    }

    public final ArrayList syncLocations() {
        // The tree is walked three times: once for the return value and once for each flag write.
        // Selected keys are enabled and unselected keys disabled.
        ArrayList locations = collectSelectedPaths(rootNode, true);
        AppHelper.getInstanceFor(getHostActivity()).database.setLocationFlags(collectSelectedPaths(rootNode, true), true);
        AppHelper.getInstanceFor(getHostActivity()).database.setLocationFlags(collectSelectedPaths(rootNode, false), false);

        return locations;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Clears the holder's shared state before a fresh tree is built for this dialog.
        IconTreeItemHolderSelectableTV.reset();

        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        contentView = inflater.inflate(R.layout.fragment_dialog_recordingpath_tv, null);
        dirsLayout = contentView.findViewById(R.id.linearLayoutDirs);

        refreshButton = contentView.findViewById(R.id.buttonRefreshPaths);
        refreshButton.setOnClickListener(new ClickHandler(this, 0));
        ftpButton = contentView.findViewById(R.id.buttonUpdatePathsFTP);
        ftpButton.setOnClickListener(new ClickHandler(this, 1));
        reinitButton = contentView.findViewById(R.id.buttonReinitPaths);
        reinitButton.setOnClickListener(new ClickHandler(this, 2));
        reinitButton.setOnFocusChangeListener(new FocusHandler(this, 0));
        

        // Loads the profile's movie locations; the tree content then arrives through the property
        // events handled below.
        AppHelper.getInstanceFor(getHostActivity()).database.loadMovieLocations(ProfilePreferences.initInstance(getHostActivity()).getProfileIdIfOther(), false);
        treeLoader = new BouquetTreeLoader(getHostActivity(), true);

        ScrollView sv2 = contentView.findViewById(R.id.scrollViewDetailsContent);
        // Posted so it runs on the UI thread after the scroll view is in the view hierarchy.
        sv2.post(new j_2(this, sv2, 13));
        sv2.setOnFocusChangeListener(new FocusHandler(this, 1));

        // The positive, negative and neutral buttons use LocationDialogClickHandler actions 2, 1
        // and 0 respectively.
        AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.menu_managepaths).setView(contentView).setCancelable(true).setPositiveButton(R.string.ok, new LocationDialogClickHandler(this, 2))
                .setNegativeButton(R.string.cancel, new LocationDialogClickHandler(this, 1)).setNeutralButton(R.string.excludenone, new LocationDialogClickHandler(this, 0)).create();

        if (!keyListenerSet) {
            keyListenerSet = true;
            dialog.setOnKeyListener(new DialogKeyListener(this, 0));
        }

        return dialog;
    }

    /**
     * Only logs focus changes; it makes no state change.
     */
    public void onFocusChange(View view, boolean gainFocus) {
        AppHelper.log("FOCUS", false, false, false);
    }

    @Override
    public void onDestroy() {
        AppHelper.getInstanceFor(getHostActivity()).removeListener(this);
        super.onDestroy();
    }

    /**
     * Dispatches on the event name. Tree-building events post TreeLoader modes 0 to 2 to the UI
     * thread, and node expand, collapse and focus events update treeView and the tracking fields.
     * Any exception is logged and not rethrown.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        try {
            if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(event.getPropertyName())) {
                // Tree data is rendered only after onCreateDialog has created treeLoader.
                if (treeLoader != null) {
                    getHostActivity().runOnUiThread(new TreeLoader(this, 0));
                }
            }

            if ("LOCATIONS_DATA_AVAILABLE".equals(event.getPropertyName()) || "LOCATIONS_FOLDER_FINISHED".equals(event.getPropertyName())) {
                getHostActivity().runOnUiThread(new TreeLoader(this, 1));
                return;
            }

            if ("LOCATIONS_DATA_SEARCH_STARTED".equals(event.getPropertyName())) {
                getHostActivity().runOnUiThread(new TreeLoader(this, 2));
                return;
            }

            if ("TREENODE_EXPAND".equals(event.getPropertyName())) {
                if (treeView != null) {
                    treeView.expandNode((TreeNode) event.getNewValue());
                    // A TreeNode is removed once here, but repeated collapses can add it more than
                    // once to the ArrayList.
                    collapsedNodes.remove((TreeNode) event.getNewValue());
                }
            }

            if ("TREENODE_COLLAPSE".equals(event.getPropertyName())) {
                if (treeView != null) {
                    treeView.collapseNode((TreeNode) event.getNewValue());
                    collapsedNodes.add((TreeNode) event.getNewValue());
                }
            }

            if ("TREENODE_FOCUS".equals(event.getPropertyName())) {
                if (treeView != null) {

                    if (event.getNewValue() == null) {
                        focusedNode = null;
                    } else {
                        // The event value is a two-element list holding the node at index 0 and
                        // its path string at index 1.
                        List list = (List) event.getNewValue();
                        focusedNode = (TreeNode) list.get(0);
                        focusedPath = (String) list.get(1);
                    }
                }
            }
        } catch (Exception ex) {
            AppHelper.logException("Exception", ex);
        }
    }
}
