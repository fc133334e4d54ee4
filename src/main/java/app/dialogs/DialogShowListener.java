/*
 * Stores the shown BottomSheetDialog on its ServicesBottomSheet so that QuickSearchWatcher can
 * reach the sheet's views. The field stays unset until the dialog is first shown.
 */
package app.dialogs;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ServicesBottomSheet sheet;

    public DialogShowListener(ServicesBottomSheet servicesBottomSheet) {
        this.sheet = servicesBottomSheet;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.sheet.sheetDialog = (BottomSheetDialog) dialogInterface;
    }
}
