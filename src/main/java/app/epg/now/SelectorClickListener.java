/*
 * Opens the selection sheet for one of ChannelSpec's selector controls: kind 0 opens the bouquet
 * sheet, 1 the service sheet and any other value the time dialog. Each sheet is stored on the
 * owner, the owner is handed in as its data source where it has one, and a filter string names the
 * selection result. The sheet is then shown through the activity's support fragment manager under
 * a fixed tag. If showing throws, including when the activity is not a FragmentActivity, the click
 * does nothing further.
 */
package app.epg.now;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.BouquetsBottomSheet;
import app.dialogs.ServicesBottomSheet;
import dialogs.TimeSelectionDialog;

public final class SelectorClickListener implements View.OnClickListener {
    public final int kind;
    public final ChannelSpec owner;

    public SelectorClickListener(ChannelSpec channelSpec, int kind) {
        this.kind = kind;
        this.owner = channelSpec;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ChannelSpec channelSpec = this.owner;
        switch (kind) {
            case 0:
                BouquetsBottomSheet bouquetsBottomSheet = new BouquetsBottomSheet();
                // The sheet is stored on the owner before it is shown, so the owner keeps it even
                // when showing fails.
                channelSpec.bouquetsSheet = bouquetsBottomSheet;
                bouquetsBottomSheet.bouquets = channelSpec;
                // This filter string labels the bouquet chosen in this sheet.
                bouquetsBottomSheet.filter = "EPG_NOW_BOUQUET_SELECTED";
                try {
                    // a sheet that cannot be shown (activity state saved) is ignored
                    bouquetsBottomSheet.show(((FragmentActivity) channelSpec.getActivity()).getSupportFragmentManager(), "fragment_bouquets_sheet");
                } catch (Exception unused) {
                    return;
                }
                break;
            case 1:
                ServicesBottomSheet servicesBottomSheet = new ServicesBottomSheet();
                channelSpec.servicesSheet = servicesBottomSheet;
                servicesBottomSheet.services = channelSpec;
                // This filter string labels the service chosen in this sheet.
                servicesBottomSheet.filter = "EPG_NOW_SERVICE_SELECTED";
                try {
                    servicesBottomSheet.show(((FragmentActivity) channelSpec.getActivity()).getSupportFragmentManager(), "fragment_services_sheet");
                } catch (Exception unused2) {
                    return;
                }
                break;
            default:
                TimeSelectionDialog timeSelectionDialog = new TimeSelectionDialog();
                channelSpec.timeSheet = timeSelectionDialog;
                timeSelectionDialog.filter = "EPG_NOW_TIME_SELECTED";
                // The dialog opens preset to the time text currently shown on the page.
                timeSelectionDialog.selectedTime = channelSpec.timeText.getText();
                try {
                    timeSelectionDialog.show(((FragmentActivity) channelSpec.getActivity()).getSupportFragmentManager(), "fragment_time_sheet");
                } catch (Exception unused3) {
                    return;
                }
        }
    }
}
