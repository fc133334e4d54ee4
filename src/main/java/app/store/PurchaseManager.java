/*
 * Manages a single in-app purchase: it connects a billing client, looks up details for one fixed
 * product, restores owned purchases, acknowledges new ones and records the outcome in profile
 * preferences. connect hands this object to the billing client as its listener.
 * onBillingSetupFinished then queries product details, and onProductDetailsResponse stores the
 * matching details and calls restore. Purchase results arrive in onPurchasesUpdated and
 * processRestoredPurchases. Each of these either sends an unacknowledged purchase to the client,
 * with the result coming back in onAcknowledgeResult, or calls completePurchase directly. The
 * restoreInProgress, pendingRestore and canRetry flags are shared by these callbacks, and the
 * first call to showError rebuilds the client instead of showing a dialog.
 */
package app.store;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.media.e_2;
import android.support.v4.media.j_2;
import android.support.v4.media.n_2;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;

import app.dialog.callbacks.MessageDialogFragment;

import dialogs.TransferDialogListener;

import app.task.LicenseTask;
import app.task.TaskManager;

import app.tasks.BillingCallback;
import app.tasks.BillingClientImpl;
import app.tasks.BillingParams;
import billing.AppState;
import billing.BillingResponses;
import billing.BillingResult;
import billing.DialogActionListener;
import billing.JsResultCallback;
import billing.ProductDetails;
import app.tasks.LogToFileListener;
import app.tasks.ImdbAppListener;
import app.tasks.AppFlags;
import app.tasks.CheckedChangeListener;
import app.tasks.DeleteDataClickListener;
import app.tasks.ResponseListener;
import app.tasks.TaskHost;

import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.zzaf;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhy;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PurchaseManager implements CheckedChangeListener, ResponseListener, LogToFileListener, BillingCallback, ImdbAppListener, AppFlags {
    /**
     * Created on the first getInstanceWithOptions call and reused after that.
     */
    public static PurchaseManager instance;
    /**
     * Each getInstanceWithOptions call with a non-null activity replaces this, so dialogs and
     * preferences use the latest activity passed in.
     */
    public Activity activity;
    /**
     * Set to null by the first showError call so that connect builds a new client.
     */
    public BillingClientImpl billingClient;
    public ProductDetails productDetails;
    public final String productId;
    /**
     * When true, the next processRestoredPurchases call only records an order id, or queues a
     * license task if no valid purchase is found, instead of acknowledging; that call clears it.
     */
    public boolean pendingRestore;
    public int retryCount = 0;
    /**
     * restore is ignored while this is true; completePurchase, showError and
     * clearRestoreInProgress reset it to false.
     */
    public boolean restoreInProgress = false;
    /**
     * Allows exactly one reconnect from showError; once it is false, every later error shows a
     * dialog.
     */
    public boolean canRetry = true;
    /** Set only when the store reports the purchase (see completePurchase); e_2.A() reads it. */
    public boolean purchaseConfirmed = false;

    /**
     * Connects immediately, so a null activity makes connect throw before the instance is usable.
     */
    public PurchaseManager(Activity activity) {
        this.activity = activity;
        this.productId = "de.zenrotec.dreamepg.tv.player.premium.entitlement";
        connect();
    }

    /**
     * Shorthand that neither triggers restore nor leaves pendingRestore set.
     */
    public static PurchaseManager getInstance(Activity activity) {
        return getInstanceWithOptions(activity, false, false);
    }

    /**
     * The first argument only triggers an immediate restore on an existing instance whose client
     * reports b() true, while restorePending always overwrites the pendingRestore field, including
     * right after creation. An existing instance whose client was dropped reconnects instead of
     * restoring.
     */
    public static PurchaseManager getInstanceWithOptions(Activity activity, boolean pendingRestore, boolean restorePending) {
        if (instance == null) {
            log("B: getInstance singleton is null");
            instance = new PurchaseManager(activity);
        } else {
            if (activity != null) {
                instance.activity = activity;
            }
            if (instance.billingClient == null) {
                log("B: client is null");
                instance.connect();
            } else if (instance.billingClient.b() && pendingRestore) {
                log("B: restore");
                instance.restore();
            }
        }
        instance.pendingRestore = restorePending;
        return instance;
    }

    /**
     * Can run many times, from acknowledgements, restores and code-7 results, but the preference
     * flag makes the BUY_COMPLETE action run only the first time it is stored.
     */
    public void completePurchase() {
        log("B: Complete");
        this.purchaseConfirmed = true;
        if (!ProfilePreferences.initInstance(this.activity).getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)) {
            ProfilePreferences.initInstance(this.activity).putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
            AppHelper.getInstanceFor(this.activity).runAsync(null, "BUY_COMPLETE");
        }
        this.restoreInProgress = false;
    }

    /**
     * An existing client is reused. A new one is built only when the reference is null, and this
     * object is handed to the client through d only while b() reports false.
     */
    public void connect() {
        if (this.billingClient == null) {
            log("B: connect 1");
            if (this.activity == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            this.billingClient = new BillingClientImpl(this.activity, this);
        }
        if (!this.billingClient.b()) {
            log("B: connect 2");
            this.billingClient.d(this);
        }
    }

    /**
     * Falls back to the purchase time when a() is null or blank. For example, a blank a() with
     * purchaseTime 12345 gives "TIME: 12345".
     */
    public static String getOrderId(Purchase purchase) {
        return (purchase.a() == null || purchase.a().trim().length() <= 0) ? "TIME: " + purchase.c.optLong("purchaseTime") : purchase.a();
    }

    /**
     * Maps the purchase JSON purchaseState to 2 only when it is 4, and to 1 otherwise. A missing
     * field uses the default 1, so it also yields 1 and counts as valid in the callers' 1 ==
     * checks.
     */
    public static int getPurchaseState(Purchase purchase) {
        return purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
    }

    /**
     * Output depends on AppHelper debug logging; nothing is written otherwise.
     */
    public static void log(String message) {
        if (AppHelper.isDebugEnabled()) {
            AppHelper.log(message, false, false, false);
        }
    }

    @Override
    public void onAcknowledgeResult(BillingResult result) {
        Object obj = result != null ? result.responseCode : "";
        log("B: Acknowledge result " + obj);
        // Codes 0 and 7 are treated alike as a finished purchase. Any other code goes to showError
        // with the prefix "3 - ".
        if (result.responseCode == 0 || result.responseCode == 7) {
            completePurchase();
        } else {
            showError("3 - " + result.responseCode, result.debugMessage);
        }
    }

    /**
     * Only code 0 starts the product query; any other setup result is logged and nothing else
     * happens here.
     */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        String stringValue = result != null ? String.valueOf(result.responseCode) : "";
        log("B: setup finished " + stringValue);
        if (result.responseCode == 0) {
            log("B: READY");
            log("B: Query");
            if (this.billingClient == null) {
                return;
            }
            DialogActionListener builder = new DialogActionListener();
            JsResultCallback builder2 = new JsResultCallback(0);
            String str = this.productId;
            builder2.productId = str;
            builder2.productType = "inapp";
            if (str == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            // The single-item list always passes the non-empty check and the same-type check that
            // follow, because the only entry has type "inapp".
            List productList = List.of(new DeleteDataClickListener(builder2));
            if (productList == null || productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            HashSet hashSet = new HashSet();
            ListIterator iterator = productList.listIterator(0);
            while (iterator.hasNext()) {
                DeleteDataClickListener productImpl = (DeleteDataClickListener) ((DeleteDataClickListener) iterator.next());
                // Entries of type play_pass_subs are left out of the type set, so they never count
                // toward the mixed-type error.
                if (!"play_pass_subs".equals(productImpl.productType)) {
                    hashSet.add(productImpl.productType);
                }
            }
            if (hashSet.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            builder.productList = zzaf.zzj(productList);
            AppState queryProductDetailsParams = new AppState(builder);
            BillingClientImpl billingClientImpl = this.billingClient;
            // When the client is not ready, does not support detail queries, or i returns null,
            // onProductDetailsResponse is called directly with an empty list and the matching
            // error result, so that method also receives the failures.
            if (!billingClientImpl.b()) {
                n_2 taggedDelegate = billingClientImpl.f;
                BillingResult channelSpec = BillingResponses.NOT_READY;
                taggedDelegate.B(new zzhy(2, 7, channelSpec));
                onProductDetailsResponse(channelSpec, new ArrayList());
            } else if (!billingClientImpl.p) {
                zzb.zzk("BillingClient", "Querying product details is not supported.");
                n_2 taggedDelegate2 = billingClientImpl.f;
                BillingResult channelSpec2 = BillingResponses.NOT_SUPPORTED;
                taggedDelegate2.B(new zzhy(20, 7, channelSpec2));
                onProductDetailsResponse(channelSpec2, new ArrayList());
            } else if (billingClientImpl.i(new TaskHost(billingClientImpl, queryProductDetailsParams, this, 4), 30000L, new j_2(billingClientImpl, this, 6, 0), billingClientImpl.e()) == null) {
                BillingResult errorResult = billingClientImpl.g();
                billingClientImpl.f.B(new zzhy(25, 7, errorResult));
                onProductDetailsResponse(errorResult, new ArrayList());
            }
        }
    }

    /**
     * On code 0 or 7, the first entry whose c equals productId is stored and restore starts; other
     * entries are only logged. With an error code or no matching entry nothing changes, and
     * restore is not started from here.
     */
    @Override
    public void onProductDetailsResponse(BillingResult channelSpec, ArrayList responses) {
        log("B: Received details");
        if (channelSpec.responseCode == 0 || channelSpec.responseCode == 7) {
            Iterator it = responses.iterator();
            while (it.hasNext()) {
                ProductDetails task = (ProductDetails) it.next();
                if (task.c.equals(productId)) {
                    this.productDetails = task;
                    log("B: details found " + task.c + "/" + task.e);
                    restore();
                    return;
                } else {
                    log("B: details unknown " + task.c + "/" + task.e);
                }
            }
        }
    }

    /**
     * Only logs each record's a field; no state changes.
     */
    @Override
    public void onPurchaseHistoryResponse(List history) {
        String historySize = history != null ? String.valueOf(history.size()) : "";
        log("B: HISTORY: " + historySize);
        if (history != null) {
            Iterator it = history.iterator();
            while (it.hasNext()) {
                PurchaseHistoryRecord record = (PurchaseHistoryRecord) it.next();
                log("B: onPurchaseHistoryResponse " + record.a);
            }
        }
    }

    /**
     * Handles purchase results from the billing client. The Purchases count in the log line prints
     * null when the list is null.
     */
    @Override
    public void onPurchasesUpdated(BillingResult channelSpec, List purchases) {
        log("B: Updated: Response code " + channelSpec.responseCode + " Purchases: " + (purchases != null ? Integer.valueOf(purchases.size()) : null) + " calledByRestore: false");
        // The error branch covers any code other than 0 or 7, and also a null list or client. In
        // it, code 1 is only logged, code 7 still completes the purchase, and every other code
        // goes to showError with the prefix "2 - ".
        if ((channelSpec.responseCode != 0 && channelSpec.responseCode != 7) || purchases == null || this.billingClient == null) {
            if (channelSpec.responseCode != 1) {
                if (channelSpec.responseCode == 7) {
                    completePurchase();
                } else {
                    log("B: ERROR: " + channelSpec.responseCode);
                    showError("2 - Response code: " + channelSpec.responseCode + " BC: " + (this.billingClient != null ? "1" : "0") + " P: " + (purchases != null ? Integer.valueOf(purchases.size()) : "0"), channelSpec.debugMessage);
                }
            } else {
                log("B: User cancelled");
            }
        } else {
            boolean alreadyOwned = channelSpec.responseCode == 7;
            log("B: Process " + purchases.size());
            MenuCursors cursors = MenuCursors.getInstance();
            // When MenuCursors reports the purchase unlocked, the list is searched for a
            // non-pending entry whose c() contains this product id. A match clears
            // INVALID_VERSION. Otherwise a license task is queued: the OC_AO variant if
            // ALREADY_OWNED was stored earlier, or else the OC_I variant after PURCHASE_TOKEN is
            // cleared.
            if (cursors.isPurchaseUnlocked()) {
                boolean valid = false;
                String productIdStr = this.productId;
                for (Purchase purchase : (List<Purchase>) purchases) {
                    purchase.c();
                    if (purchase.c().contains(productIdStr) && 1 == getPurchaseState(purchase)) {
                        log("B: Valid");
                        valid = true;
                    }
                }
                if (valid) {
                    ProfilePreferences.getInstance().putBoolean("INVALID_VERSION", false);
                } else if (ProfilePreferences.getInstance().getBoolean2("ALREADY_OWNED", false)) {
                    Activity activity = this.activity;
                    TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("OC_AO", 5, "AO_" + MainActivityTV.LICENSE_VERSION, AppHelper.getInstanceFor(activity).getInstallerName(), e_2.A(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), true));
                } else {
                    ProfilePreferences.initInstance(this.activity).putString("PURCHASE_TOKEN", "");
                    Activity activity2 = this.activity;
                    TaskManager.getInstanceForActivity(activity2).addTask(new LicenseTask("OC_I", 5, "I_" + MainActivityTV.LICENSE_VERSION, AppHelper.getInstanceFor(activity2).getInstallerName(), e_2.A(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), false));
                }
            } else if (alreadyOwned) {
                log("B: OWNED");
                ProfilePreferences.initInstance(this.activity).putString("PURCHASE_TOKEN", "GPA.ALREADY_OWNED");
                ProfilePreferences.getInstance().putBoolean("BLKD", false);
                ProfilePreferences.getInstance().putBoolean("ALREADY_OWNED", true);
                completePurchase();
            }
            // Both branches above fall through to this loop. It acts on the first non-pending
            // purchase for this product and returns, while pending ones are only logged and the
            // loop moves on, so a list with only pending entries ends without completing.
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                log("B: Purchase: " + purchase.toString());
                purchase.c();
                if (purchase.c().contains(this.productId)) {
                    log("B: State: " + getPurchaseState(purchase));
                    if (1 == getPurchaseState(purchase)) {
                        ProfilePreferences.initInstance(this.activity).putString("PURCHASE_TOKEN", purchase.toString());
                        ProfilePreferences.initInstance(this.activity).putString("ORDER_ID", getOrderId(purchase));
                        ProfilePreferences.getInstance().putBoolean("BLKD", false);
                        // optBoolean defaults to true, so a purchase with no acknowledged field
                        // completes directly without being acknowledged.
                        if (!purchase.c.optBoolean("acknowledged", true)) {
                            log("B: Acknowledging");
                            String purchaseToken = purchase.b();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            BillingParams acknowledgeParams = new BillingParams(1);
                            acknowledgeParams.value = purchaseToken;
                            // Returns without completing; onAcknowledgeResult calls
                            // completePurchase when the result code is 0 or 7.
                            this.billingClient.a(acknowledgeParams, this);
                            return;
                        }
                        completePurchase();
                        return;
                    }
                    log("B: Pending state " + getPurchaseState(purchase));
                }
            }
        }
    }

    /**
     * pendingRestore selects one of two modes, and the product id is not checked in either.
     */
    @Override
    public void processRestoredPurchases(List restoredPurchases) {
        // Pending mode clears the flag first. It stores the order id of the first non-pending
        // purchase and queues a U_ license task only when none is found, which includes a null
        // list.
        if (this.pendingRestore) {
            boolean validFound = false;
            this.pendingRestore = false;
            if (restoredPurchases != null) {
                Iterator it = restoredPurchases.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Purchase purchase = (Purchase) it.next();
                        if (1 == getPurchaseState(purchase)) {
                            purchase.b();
                            purchase.a();
                            ProfilePreferences.initInstance(this.activity).putString("ORDER_ID", getOrderId(purchase));
                            validFound = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (!validFound) {
                Activity activity = this.activity;
                TaskManager.getInstanceForActivity(activity).addTask(new LicenseTask("U_" + MainActivityTV.licVersion, AppHelper.getInstanceFor(activity).getInstallerName(), e_2.A(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }
        } else {
            // In acknowledge mode, every non-pending purchase stores its token and order id, so
            // with several purchases the stored values end up as those of the last one. Each
            // purchase is then either acknowledged or completed.
            log("B: ACK Start");
            if (restoredPurchases != null) {
                try {
                    Iterator it = restoredPurchases.iterator();
                    while (it.hasNext()) {
                        Purchase purchase = (Purchase) it.next();
                        log("B: PURCHASE: ACKNOWLEGDED: " + purchase.toString() + " " + purchase.c.optBoolean("acknowledged", true));
                        if (1 == getPurchaseState(purchase)) {
                            ProfilePreferences.initInstance(this.activity).putString("PURCHASE_TOKEN", purchase.toString());
                            ProfilePreferences.initInstance(this.activity).putString("ORDER_ID", getOrderId(purchase));
                            if (!purchase.c.optBoolean("acknowledged", true)) {
                                log("B: Acknowledging purchase");
                                String purchaseToken = purchase.b();
                                if (purchaseToken == null) {
                                    throw new IllegalArgumentException("Purchase token must be set");
                                }
                                BillingParams acknowledgeParams = new BillingParams(1);
                                acknowledgeParams.value = purchaseToken;
                                this.billingClient.a(acknowledgeParams, this);
                            } else {
                                completePurchase();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppHelper.logException("B: ERROR: Exception", e);
                }
            }
        }
    }

    @Override
    public void clearRestoreInProgress() {
        this.restoreInProgress = false;
    }

    /**
     * Starts the same "inapp" query as restore but does not check restoreInProgress. With debug
     * logging on, it also asks for purchase history, and failures to start that request call
     * onPurchaseHistoryResponse(null).
     */
    public void showRestoreDialog() {
        log("B: RESTORE DIALOG");
        if (this.billingClient != null && this.billingClient.b()) {
            BillingClientImpl billingClientImpl = this.billingClient;
            BillingParams historyParams = new BillingParams(4);
            historyParams.value = "inapp";
            billingClientImpl.c(new BillingParams(historyParams), this);
            if (AppHelper.isDebugEnabled()) {
                BillingClientImpl billingClientImpl2 = this.billingClient;
                if (!billingClientImpl2.b()) {
                    billingClientImpl2.f.B(new zzhy(2, 11, BillingResponses.NOT_READY));
                    onPurchaseHistoryResponse(null);
                } else if (billingClientImpl2.i(new TaskHost(billingClientImpl2, "inapp", this, 3), 30000L, new j_2(billingClientImpl2, this, 5, 0), billingClientImpl2.e()) == null) {
                    BillingResult errorResult = billingClientImpl2.g();
                    billingClientImpl2.f.B(new zzhy(25, 11, errorResult));
                    onPurchaseHistoryResponse(null);
                }
            }
        } else {
            // Without a client that reports b() true, the error path runs with the prefix "4 - ",
            // and on the first error that means a reconnect rather than a dialog.
            showError("4 - Response code: 0", "");
        }
    }

    /**
     * Does nothing without a client reporting b() true, or while restoreInProgress is set.
     */
    public void restore() {
        log("B: RESTORE");
        if (this.billingClient == null || !this.billingClient.b() || this.restoreInProgress) {
            log("B: RESTORE IGNORED " + this.restoreInProgress);
            return;
        }
        BillingClientImpl billingClientImpl = this.billingClient;
        BillingParams queryParams = new BillingParams(4);
        queryParams.value = "inapp";
        // The query params are wrapped in a second BillingParams built from the first before being
        // passed with this object as listener.
        billingClientImpl.c(new BillingParams(queryParams), this);
    }

    /**
     * Always clears restoreInProgress first. On the first error it drops the client and
     * reconnects, which reruns the setup and product query chain. Later errors show a dialog with
     * the message appended after "Details:", using MessageDialogFragment on legacy versions and a
     * non-cancelable AlertDialog otherwise.
     */
    public void showError(String message, String details) {
        this.restoreInProgress = false;
        log("B: ERROR: Dialog " + message + " Details: " + details);
        if (this.canRetry) {
            this.canRetry = false;
            log("B: Error purchasing: RETRY");
            this.billingClient = null;
            connect();
            return;
        }
        if (AppHelper.getInstanceFor(this.activity).isLegacyVersion()) {
            MessageDialogFragment.showWithStrings(this.activity, this.activity.getString(R.string.store_na_title), this.activity.getString(R.string.store_na_msg) + "\nDetails: " + message, "OK", null, null, null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, AppHelper.getInstanceFor(this.activity).getAlertDialogTheme());
            builder.setTitle(R.string.store_na_title);
            builder.setMessage(this.activity.getString(R.string.store_na_msg) + "\nDetails: " + message);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            // Exceptions from attaching the dismiss listener or showing the dialog are swallowed,
            // so a failed dialog only appears in the earlier log line.
            try {
                dialog.setOnDismissListener(new TransferDialogListener(this, 2));
                dialog.show();
            } catch (Exception ignored) {
            }
        }
    }
}
