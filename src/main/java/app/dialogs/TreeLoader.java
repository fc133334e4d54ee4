/*
 * A Runnable with three modes that update a RecordingPathDialog's folder tree. Mode 0 rebuilds the
 * tree from the dialog's BouquetTreeLoader items, shows it, expands around the default node and
 * records the known and enabled paths. Mode 1 clears the directory layout, reloads the database
 * for the current profile, creates a new BouquetTreeLoader, re-enables three buttons and hides the
 * progress bar. Any other mode shows the progress bar. Every mode touches views, so it must run on
 * the UI thread.
 */
package app.dialogs;

import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import app.channels.BouquetTreeLoader;
import app.epg.AppHelper;
import app.model2.FolderNode;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

public final class TreeLoader implements Runnable {
    public final int mode;
    public final RecordingPathDialog owner;

    public TreeLoader(RecordingPathDialog recordingPathDialog, int i) {
        this.mode = i;
        this.owner = recordingPathDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        RecordingPathDialog recordingPathDialog = this.owner;
        switch (i) {
            case 0:
                // previousLocations is filled only while it is empty, so later rebuilds keep the
                // first set of loaded names.
                if (recordingPathDialog.previousLocations.size() == 0) {
                    recordingPathDialog.previousLocations.addAll(recordingPathDialog.treeLoader.names);
                }
                AndroidTreeView androidTreeView = recordingPathDialog.treeView;
                // An existing tree is removed and its container emptied before the rebuild, so the
                // old tree's views are not left beside the new ones.
                if (androidTreeView != null) {
                    androidTreeView.removeNode(recordingPathDialog.rootNode);
                    ((RelativeLayout) recordingPathDialog.contentView.findViewById(R.id.treecontainer)).removeAllViews();
                }
                View findViewById = recordingPathDialog.contentView.findViewById(R.id.treecontainer);
                recordingPathDialog.rootNode = TreeNode.root();
                String movieDir = AppHelper.getInstanceFor(recordingPathDialog.getHostActivity()).getMovieDir(true);
                String string = recordingPathDialog.getHostActivity().getString(R.string.location_default);
                BouquetTreeLoader bouquetTreeLoader = recordingPathDialog.treeLoader;
                // A missing loader or item list leaves the root empty. Each top-level item is
                // added with the movie directory, the localized default label, true and 0.
                if (bouquetTreeLoader != null && bouquetTreeLoader.treeItems != null) {
                    for (FolderNode folderNode : (List<FolderNode>) bouquetTreeLoader.treeItems) {
                        recordingPathDialog.addNode(folderNode, recordingPathDialog.rootNode, findViewById, movieDir, string, true, 0);
                    }
                }
                // The tree view is created only after all nodes hang under rootNode.
                AndroidTreeView androidTreeView2 = new AndroidTreeView(recordingPathDialog.getActivity(), recordingPathDialog.rootNode);
                recordingPathDialog.treeView = androidTreeView2;
                // Animation is turned off, and the container style, view holder, auto toggle and
                // selection mode are set before the view is added to the container.
                androidTreeView2.setDefaultAnimation(false);
                recordingPathDialog.treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                recordingPathDialog.treeView.setDefaultViewHolder(IconTreeItemHolderSelectableTV.class);
                recordingPathDialog.treeView.setUseAutoToggle(true);
                recordingPathDialog.treeView.setSelectionModeEnabled(true);
                ((RelativeLayout) recordingPathDialog.contentView.findViewById(R.id.treecontainer)).addView(recordingPathDialog.treeView.getView());
                // expandSelected runs before the container is shown; expandParents runs after the
                // selected paths have been collected.
                TreeNode treeNode = recordingPathDialog.defaultNode;
                if (treeNode != null) {
                    BouquetTreeLoader bouquetTreeLoader2 = recordingPathDialog.treeLoader;
                    AndroidTreeView androidTreeView3 = recordingPathDialog.treeView;
                    bouquetTreeLoader2.getClass();
                    BouquetTreeLoader.expandSelected(androidTreeView3, treeNode);
                }
                // 0 and 8 are VISIBLE and GONE, so the tree appears and the loading bar
                // disappears.
                recordingPathDialog.contentView.findViewById(R.id.treecontainer).setVisibility(0);
                recordingPathDialog.contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(8);
                // knownLocations gets collectSelectedPaths with false, and enabledLocations gets
                // it with true. LocationDialogClickHandler saves the true form.
                recordingPathDialog.knownLocations = recordingPathDialog.collectSelectedPaths(recordingPathDialog.rootNode, false);
                recordingPathDialog.enabledLocations = recordingPathDialog.collectSelectedPaths(recordingPathDialog.rootNode, true);
                TreeNode treeNode2 = recordingPathDialog.defaultNode;
                if (treeNode2 != null) {
                    BouquetTreeLoader bouquetTreeLoader3 = recordingPathDialog.treeLoader;
                    AndroidTreeView androidTreeView4 = recordingPathDialog.treeView;
                    bouquetTreeLoader3.getClass();
                    BouquetTreeLoader.expandParents(androidTreeView4, treeNode2);
                    return;
                }
                return;
            case 1:
                // Old directory views are removed before the reload.
                recordingPathDialog.dirsLayout.removeAllViews();
                // The database reload and the new loader's construction both run here, before the
                // buttons are enabled again.
                AppHelper.getInstanceFor(recordingPathDialog.getHostActivity()).database.reloadForProfile(ProfilePreferences.initInstance(recordingPathDialog.getHostActivity()).getProfileIdIfOther(), false);
                recordingPathDialog.treeLoader = new BouquetTreeLoader(recordingPathDialog.getHostActivity(), true);
                // ClickHandler disables refresh and reinit before queuing a task; this mode
                // enables them again together with the FTP button.
                recordingPathDialog.refreshButton.setEnabled(true);
                recordingPathDialog.ftpButton.setEnabled(true);
                recordingPathDialog.reinitButton.setEnabled(true);
                View view = recordingPathDialog.contentView;
                // The content view and the progress bar are both null-checked, so when the dialog
                // has no content view this mode changes no visibility.
                if (view != null && view.findViewById(R.id.progressBarLoadingTV) != null) {
                    recordingPathDialog.contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(8);
                    return;
                }
                return;
            default:
                View view2 = recordingPathDialog.contentView;
                if (view2 != null && view2.findViewById(R.id.progressBarLoadingTV) != null) {
                    recordingPathDialog.contentView.findViewById(R.id.progressBarLoadingTV).setVisibility(0);
                    return;
                }
                return;
        }
    }
}
