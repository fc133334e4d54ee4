package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.dialogs.TimeSelectionAdapter;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

/**
 * Bottom sheet listing the overview times. A chosen time is posted under filter; selectedTime is
 * the one shown as chosen. Both must be set before the view is created.
 */
public class TimeSelectionDialog extends BottomSheetDialogFragment {
    public String filter;
    public CharSequence selectedTime;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.bottom_sheet_bouquets, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.ListViewBouquets);
        recyclerView.setLayoutManager(new StatefulLayoutManager(getActivity()));
        recyclerView.setAdapter(new TimeSelectionAdapter(getActivity(), recyclerView, this.filter, this.selectedTime, false));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), 1));
        }
        return inflate;
    }
}
