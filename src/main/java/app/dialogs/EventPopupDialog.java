/*
 * Popup for a single event: it inflates a layout, fills in the title and description from the
 * event, and wires a toolbar whose menu BaseListAdapter.setupEventMenu prepares. The event field
 * must be set before the dialog is created. A null event or name leaves empty text.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.channels.BaseListAdapter;
import app.model2.BaseService;
import de.zenrotec.dreamepg.tv.player.R;

public final class EventPopupDialog extends BaseDialogFragment {
    public static final int defaultCode = 0;
    public BaseService event;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_eventpopup, (ViewGroup) null);
        // The view goes to the builder before its text is filled in. The same view instance is
        // edited below, so the changes show in the dialog.
        AlertDialog create = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Event).setView(view).setCancelable(true).create();
        ((TextView) view.findViewById(R.id.textViewTitle)).setText((this.event == null || this.event.getName() == null) ? "" : this.event.getName());
        ((TextView) view.findViewById(R.id.textViewDesc)).setText(this.event != null ? this.event.getInfo(false) : "");
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(2131231265);
        toolbar.setOnMenuItemClickListener(new androidx.constraintlayout.core.state.a_2(this, 24));
        toolbar.inflateMenu(R.menu.menu_actionbar_baseepg_popup);
        toolbar.setOnClickListener(new com.google.android.material.datepicker.e_2(this, 1));
        // Comes after inflateMenu, so the menu it receives already holds the inflated items.
        BaseListAdapter.setupEventMenu(this, this.event, toolbar.getMenu(), getHostActivity(), null);
        return create;
    }
}
