/*
 * Shows the premium offer dialog and starts the purchase flow. The buy image uses
 * ButtonClickListener with code 8, and the buy-now and buy-later buttons go through
 * DialogButtonAction with codes 1 and 0; code 1 ends in purchaseWithRetry. A ShowListener in mode
 * 0 moves focus to the positive button once the dialog is visible.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.listeners.ButtonClickListener;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

public final class PremiumDialogFragment extends BaseDialogFragment {

    /**
     * Calls MainActivityTV.startPurchase at most twice. A first failure is logged and retried
     * once, and a second failure is logged and dropped, so no exception leaves this method.
     */
    public static void purchaseWithRetry(PremiumDialogFragment fragment) {
        try {
            MainActivityTV.startPurchase(fragment.getHostActivity());
        } catch (Exception e) {
            AppHelper.logException("Failed purchase 2", e);
            try {
                MainActivityTV.startPurchase(fragment.getHostActivity());
            } catch (Exception e1) {
                AppHelper.logException("Failed purchase 2", e1);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_premium, null);

        ImageView ivBuy = view.findViewById(R.id.imageViewBuy);
        ivBuy.setOnClickListener(new ButtonClickListener(PremiumDialogFragment.this, 8));

        AlertDialog d = new AlertDialog.Builder(getHostActivity(),
                R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.premium_available_title).setView(view).setCancelable(true)
                .setPositiveButton(R.string.buy_now_option,
                        new DialogButtonAction(PremiumDialogFragment.this, 1))
                .setNegativeButton(R.string.buy_later,
                        new DialogButtonAction(PremiumDialogFragment.this, 0)).create();

        d.setOnShowListener(new ShowListener(this,d,0));
        return d;
    }
}
