/*
 * Builds the custom purchase dialog. It inflates the layout, wires the buy image and the OK button
 * to shared listeners with action codes 7 and 6, shows the device identifier from MenuCursors, and
 * prefills the code field with the saved REG_KEY. Creating the dialog also queues a LicenseTask on
 * the host activity's task manager, so each call to onCreateDialog starts a new license check.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.listeners.ButtonClickListener;
import app.task.LicenseTask;
import app.task.TaskManager;
import app.ui.ActionClickListener;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

public final class BuyCustomDialogFragment extends BaseDialogFragment {
    public static final int BUY_TYPE = 0;

    /**
     * The inflated dialog content, stored in a field so it is reachable outside onCreateDialog.
     */
    public View view;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_buycustom, null);

        ImageView ivBuy = view.findViewById(R.id.imageViewBuy);
        ivBuy.setOnClickListener(new ButtonClickListener(BuyCustomDialogFragment.this, 7));

        AlertDialog d = new AlertDialog.Builder(getHostActivity(),
                R.style.Theme_ZenroTec_Leanback_AlertDialog_Player).setTitle(R.string.premium_available_title)
                .setView(view).setCancelable(true)
                .setPositiveButton(R.string.ok, new ActionClickListener(BuyCustomDialogFragment.this, 6)).create();

        String usedMac = MenuCursors.getInstance().getUsedMacId(getHostActivity());
        TextView tvMAC = view.findViewById(R.id.textViewMAC);
        tvMAC.setText(usedMac);

        EditText editTextCode = view.findViewById(R.id.editTextCode);

        ProfilePreferences pp = ProfilePreferences.getInstance();
        // The field stays empty when no key has been saved yet.
        editTextCode.setText(pp.getString3("REG_KEY", ""));

        // The task receives the literal "OC", the number 3, a "C_" prefix joined to
        // MainActivityTV.licVersion, the installer name, and the same boolean preference read
        // twice with a default of false.
        TaskManager.getInstanceForActivity(getHostActivity()).addTask(
                new LicenseTask("OC", 3, "C_" + MainActivityTV.licVersion,
                        AppHelper.getInstanceFor(getHostActivity()).getInstallerName(), android.support.v4.media.e_2.A(),
                        ProfilePreferences.getInstance().getBoolean2(
                                "564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
                        ProfilePreferences.getInstance().getBoolean2(
                                "564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
        return d;
    }
}
