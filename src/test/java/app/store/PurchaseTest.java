package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.e_2;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialogs.PremiumDialogFragment;
import app.epg.AppHelper;
import app.tasks.BillingClientImpl;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

/** Premium: the store stand-in holds no purchase, so buying fails and the premium check stays off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PurchaseTest {
    public Throwable crash;

    @Before
    public void unpaid() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        PurchaseManager.instance = null;
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
        BillingClientImpl.purchases.clear();
    }

    @After
    public void noCrash() {
        BillingClientImpl.purchases.clear();
        assertNull(crash);
    }

    static MainActivityTV start() {
        MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void buyNowWithoutStoreShowsStoreUnavailableAndStaysLocked() {
        MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class, new Intent("BUY")).setup().get();
        for (int attempt = 0; attempt < 2; attempt++) {
            main.handleBuyAction(new Intent("BUY"));
            shadowOf(Looper.getMainLooper()).idle();
            PremiumDialogFragment premium = (PremiumDialogFragment) main.getFragmentManager().findFragmentByTag("fragment_buy_dialog");
            ((AlertDialog) premium.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the first failure reconnects quietly, the second tells the user
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(main.getString(R.string.store_na_msg)));
        assertTrue(ProfilePreferences.initInstance(main).getBoolean2("purchase_started", false));
        assertFalse(e_2.A());
        assertFalse(MenuCursors.isPurchaseUnlocked());
    }

    @Test
    public void purchaseInTheStoreUnlocksPremiumOnTheNextStart() throws Exception {
        // only here: the store stand-in holds an unacknowledged purchase of the premium product
        BillingClientImpl.purchases.add(new Purchase("{\"productId\":\"de.zenrotec.dreamepg.tv.player.premium.entitlement\","
                + "\"purchaseState\":0,\"acknowledged\":false,\"purchaseToken\":\"token-1\",\"orderId\":\"GPA.1\"}"));
        start();
        assertFalse(e_2.A());
        MainActivityTV main = start();
        assertTrue(e_2.A());
        assertEquals("GPA.1", ProfilePreferences.initInstance(main).getString3("ORDER_ID", null));
    }
}
