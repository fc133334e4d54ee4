/*
 * Handles taps in RecordingDirDialog's folder tree by passing the tapped item's description to the
 * dialog's pathSelector. It then dismisses the dialog window. A null value skips the selection but
 * still dismisses, and a failed dismiss is ignored.
 */
package app.dialogs;

import com.unnamed.b.atv.model.TreeNode;

import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;

public final class TreeDialogClickListener implements TreeNode.TreeNodeClickListener {

    private final RecordingDirDialog dialog;

    public TreeDialogClickListener(RecordingDirDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        RecordingDirDialog containerDialog = this.dialog;
        if (value != null) {
            IconTreeItemHolderDialog.IconTreeItemDialog treeItem = (IconTreeItemHolderDialog.IconTreeItemDialog) value;
                containerDialog.pathSelector.log(treeItem.description);
        }
        try {
            containerDialog.dialogWindow.dismiss();
        } catch (Exception ignored) {
        }
    }
}
