package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.dialogs.BuyCustomDialogFragment;
import app.dialogs.PathManagerDialog;
import app.dialogs.PremiumDialogFragment;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.settings.SettingsRenvaliaActivity;

/**
 * Click listener of the dialogs' extra buttons, chosen by kind: 2 the cancel button of the
 * live-channel setup, 3 the close button of AboutActivity, 5 the back arrow of SettingsActivity's
 * toolbar, 7 the buy image of the
 * registration-code dialog, 8 the buy image of the premium offer (both start the purchase), 9 the
 * FTP-connection button of the add-path dialog (opens the receiver/FTP settings).
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 2:
                // Cancel of the live-channel setup
                RichSetupFragment setup = (RichSetupFragment) this.target;
                setup.cancelled = true;
                setup.finishSetup();
                return;
            case 3:
                ((Activity) this.target).finish();
                return;
            case 5:
                ((Activity) this.target).onBackPressed();
                return;
            case 7:
                MainActivityTV.startPurchase(((BuyCustomDialogFragment) this.target).getHostActivity());
                return;
            case 8:
                PremiumDialogFragment.purchaseWithRetry((PremiumDialogFragment) this.target);
                return;
            case 9:
                PathManagerDialog dialog = (PathManagerDialog) this.target;
                dialog.getHostActivity().startActivity(new Intent(dialog.getHostActivity(), SettingsRenvaliaActivity.class));
                return;
            default:
                return;
        }
    }
}
