/*
 * Handles the buttons of a DeleteCastDevicesConfirmListener selection dialog, dispatching on
 * actionType. 0 opens a fresh dialog of the same list type, owner and title, seeded with the
 * current selection. 1 cancels. Any other value writes the selection into the owner's profile,
 * which requires the owner's ProfileEditClickListener to be a ProfileEditor.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.editor.ProfileEditor;

import java.util.ArrayList;

public final class DialogActionListener implements DialogInterface.OnClickListener {
   public final DeleteCastDevicesConfirmListener owner;
   public final int actionType;
    public DialogActionListener(DeleteCastDevicesConfirmListener owner, int actionType) {
      this.actionType = actionType;
      this.owner = owner;
   }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        final DeleteCastDevicesConfirmListener listener = owner;
        switch (actionType) {
            case 0 -> {
                // The new dialog copies listType, owner and title and starts with the selection
                // collected now. Its list type is also used as the fragment tag.
                DeleteCastDevicesConfirmListener dialogFragment = new DeleteCastDevicesConfirmListener();
                dialogFragment.listType = listener.listType;
                dialogFragment.owner = listener.owner;
                dialogFragment.title = listener.title;
                dialogFragment.selectedItems = listener.collectSelected();
                dialogFragment.show(listener.getFragmentManager(), String.valueOf(listener.listType));
            }
            case 1 -> {
                dialogInterface.cancel();
            }
            default -> {
                final ProfileEditClickListener profileEditClickListener = listener.owner;

                final ArrayList<String> selected = listener.collectSelected();
                final int type = listener.listType;

                final ProfileEditor profileEdit = (ProfileEditor) profileEditClickListener;
                // List type 0 replaces the primary entries and 1 replaces the secondary entries,
                // each followed by refreshViews; other types change nothing. Clearing before
                // addAll makes the list equal to the selection: [a, b] with selection [c] becomes
                // [c].
                if (type == 0) {
                    profileEdit.getProfile().getPrimaryEntries().clear();
                    profileEdit.getProfile().getPrimaryEntries().addAll(selected);
                    profileEdit.refreshViews();
                } else if (type == 1) {
                    profileEdit.getProfile().getSecondaryEntries().clear();
                    profileEdit.getProfile().getSecondaryEntries().addAll(selected);
                    profileEdit.refreshViews();
                }
            }
        }

    }
}
