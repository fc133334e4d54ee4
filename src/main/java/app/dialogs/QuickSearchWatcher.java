/*
 * Filters the services list of a ServicesBottomSheet as the user types in its quick search field,
 * and expands that sheet on the first change. It relies on the sheet's sheetDialog, which
 * DialogShowListener sets. It also shares the sheet's expanded flag, so the expansion happens once
 * per sheet.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.channel.list.ServicesSelectionAdapter;
import app.list.BasePlayerActivity;
import de.zenrotec.dreamepg.tv.player.R;

public final class QuickSearchWatcher implements TextWatcher {
    public final ServicesBottomSheet sheet;
    public final EditText searchField;
    public final BasePlayerActivity filterTarget;

    public QuickSearchWatcher(ServicesBottomSheet servicesBottomSheet, EditText editText, ServicesSelectionAdapter servicesSelectionAdapter) {
        this.sheet = servicesBottomSheet;
        this.searchField = editText;
        this.filterTarget = servicesSelectionAdapter;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Only this callback acts. On every change it passes the field's full current text, not the
     * changed range, to applyFilter, and it swallows any exception.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        EditText editText = this.searchField;
        if (editText != null) {
            try {
                if (editText.getText() != null) {
                    // expand the sheet fully on the first input
                    if (!this.sheet.expanded) {
                        this.sheet.expanded = true;
                        FrameLayout frameLayout = (FrameLayout) this.sheet.sheetDialog.findViewById(R.id.design_bottom_sheet);
                        // State 3 is BottomSheetBehavior.STATE_EXPANDED. Turning fitToContents off
                        // lets the expanded sheet rise to the top of its parent instead of
                        // stopping at its content height.
                        BottomSheetBehavior.from(frameLayout).setState(3);
                        BottomSheetBehavior.from(frameLayout).setFitToContents(false);
                    }
                    this.filterTarget.applyFilter(this.searchField.getText().toString());
                }
            } catch (Exception unused) {
            }
        }
    }
}
