/*
 * Bottom sheet that lists services for selection and has a quick search box. onCreateDialog
 * attaches a DialogShowListener, which fills sheetDialog once the dialog is shown. onCreateView
 * builds a ServicesSelectionAdapter and a QuickSearchWatcher that filters it and expands the sheet
 * on the first keystroke.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.channel.list.ServicesSelectionAdapter;
import app.epg.now.ChannelSpec;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class ServicesBottomSheet extends BottomSheetDialogFragment {
    public static final int defaultCode = 0;
    /**
     * Starts false, and QuickSearchWatcher sets it on the first text change, so the sheet is
     * expanded only once.
     */
    public boolean expanded;
    /**
     * Always true and passed to the adapter, so this sheet is always built in multi-select mode.
     */
    public final boolean multiSelect = true;
    /**
     * services and filter are read in onCreateView, so they must be set before the view is
     * created.
     */
    public ChannelSpec services;
    /**
     * Null until the dialog is shown. QuickSearchWatcher reads it to find the sheet's frame.
     */
    public BottomSheetDialog sheetDialog;
    public String filter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        bottomSheetDialog.setOnShowListener(new DialogShowListener(this));
        return bottomSheetDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_services, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.ListViewServices);
        ServicesSelectionAdapter servicesSelectionAdapter = new ServicesSelectionAdapter(getActivity(), recyclerView, this.services, this.filter, this.multiSelect);
        recyclerView.setLayoutManager(new StatefulLayoutManager(getActivity()));
        recyclerView.setAdapter(servicesSelectionAdapter);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        }
        EditText editText = (EditText) inflate.findViewById(R.id.editTextQuickSearch);
        editText.addTextChangedListener(new QuickSearchWatcher(this, editText, servicesSelectionAdapter));
        return inflate;
    }
}
