/*
 * Bottom sheet that lists bouquets for selection in a RecyclerView, driven by a
 * BouquetSelectionAdapter built from the bouquets and filter fields.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.channel.list.BouquetSelectionAdapter;
import app.epg.now.ChannelSpec;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

public class BouquetsBottomSheet extends BottomSheetDialogFragment {
    /**
     * bouquets and filter are read once in onCreateView, so they must be set before the sheet's
     * view is created. Later changes do not reach the adapter.
     */
    public ChannelSpec bouquets;
    public String filter;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_bouquets, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.ListViewBouquets);
        BouquetSelectionAdapter bouquetSelectionAdapter = new BouquetSelectionAdapter(getActivity(), recyclerView, this.bouquets, this.filter);
        recyclerView.setLayoutManager(new StatefulLayoutManager(getActivity()));
        recyclerView.setAdapter(bouquetSelectionAdapter);
        // Adds a vertical divider only when none is attached, so the list never carries two.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        }
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
