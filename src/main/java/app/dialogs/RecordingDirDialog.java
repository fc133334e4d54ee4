/*
 * Shows a folder tree from which the user picks a recording directory. The dialog registers itself
 * with AppHelper as a property listener when constructed and unregisters in onDestroy. A
 * "LOCATIONS_TREE_DATA_AVAILABLE" event makes it post DispatchRunnable mode 15 to the UI thread.
 * addNode turns a FolderNode hierarchy into TreeNodes and remembers the node whose id matches the
 * requested id. Taps on nodes go through TreeDialogClickListener, which reports the chosen path to
 * pathSelector and dismisses dialogWindow.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dreamepg.tv.player.R;

import app.channels.BouquetTreeLoader;
import app.epg.AppHelper;
import data.EventLogger2;
import app.model2.FolderNode;
import app.ui.ActionClickListener;
import app.tasks.DispatchRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

public final class RecordingDirDialog extends BaseDialogFragment implements PropertyChangeListener {

    /**
     * Created once per dialog and holds a back-reference, so it reads pathSelector and
     * dialogWindow at click time.
     */
    public final TreeDialogClickListener clickListener;

    // region instance state
    public TreeNode selectedNode;
    public BouquetTreeLoader treeView;
    public EventLogger2 pathSelector;
    public View treeContainer;
    public AlertDialog dialogWindow;
    public String selectedPath;
    // endregion

    public RecordingDirDialog() {
        clickListener = new TreeDialogClickListener(this);
        // This registration must be matched by removeListener in onDestroy, or AppHelper keeps
        // delivering events to a dead fragment.
        AppHelper.getInstanceFor(getHostActivity()).addListener(this);
    }


    /**
     * The label is extContentPath when this folder's path equals selectedPath, else the raw path
     * if isFavorite, else fn.getPath(). Recursive calls pass isFavorite as false, so only the
     * top-level folder can get the raw-path label. selectedPath must not be null.
     */
    public final void addNode(FolderNode fn, TreeNode rootNode, View root, String selectedPath, String extContentPath, boolean isFavorite, int flags) {
        String name = fn.getPath();
        String desc = fn.path;
        if (selectedPath.equals(desc)) {
            name = extContentPath;
        } else if (isFavorite) {
            name = desc;
        }
        // Only the folder whose id equals flags gets the selected-folder icon; flags is passed
        // unchanged to every child.
        int icon = fn.id == flags ? R.string.ic_folder_sel : R.string.ic_folder;
        IconTreeItemHolderDialog.IconTreeItemDialog bt = new IconTreeItemHolderDialog.IconTreeItemDialog(icon, desc, name);
        TreeNode node = new TreeNode(bt);
        bt.node = node;

        rootNode.addChildren(node);
        Iterator childIterator = fn.children.iterator();
        while (childIterator.hasNext()) {
            FolderNode childFn = (FolderNode)childIterator.next();
            if (!childFn.equals(null)) {
                addNode(childFn, node, root, selectedPath, extContentPath, false, flags);
            }
        }
        // This runs after the children are added, so if a parent and a descendant both match,
        // selectedNode ends up as the parent.
        if (fn.id == flags) {
            selectedNode = node;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        treeContainer = inflater.inflate(R.layout.fragment_dialog_recordingpath_select, null);
        treeView = new BouquetTreeLoader(getHostActivity(), false);
        dialogWindow = new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.recording_dir_title).setView(treeContainer).setCancelable(true).setPositiveButton(R.string.close, new ActionClickListener(this, 13)).create();

        int defStatusBar = AppHelper.getInstanceFor(getHostActivity()).getStatusBarAdjustedHeight();
        // The tree area is sized to a whole number of 40dp rows. For example, a 900px adjusted
        // height gives 600; at 120px per 40dp that is 5 rows, 600px high. Values under 100 are
        // raised to 100 first.
        int resizeHeight = (int) ((double) defStatusBar / 1.5);
        if (resizeHeight < 100) {
            resizeHeight = 100;
        }
        int rows = resizeHeight / AppHelper.dpToPixels(40);

        int height = AppHelper.dpToPixels(40);

        ((View) treeContainer.findViewById(R.id.treecontainer)).getLayoutParams().height = rows * height;

        return dialogWindow;
    }

    /**
     * Unregisters before the fragment is torn down so no further property events reach it.
     */
    public void onDestroy() {
        AppHelper.getInstanceFor(getHostActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Other event names are ignored; the UI work runs on the main thread because events may
        // arrive from background work.
        if ("LOCATIONS_TREE_DATA_AVAILABLE".equals(event.getPropertyName())) {
            getHostActivity().runOnUiThread(new DispatchRunnable(this, 15));
        }
    }
}
