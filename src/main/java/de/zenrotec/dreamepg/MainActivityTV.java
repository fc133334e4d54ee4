/*
 * Main TV screen: at creation it gates on the device type, runs first-run setup or one-time
 * upgrade steps, and queues background work through TaskManager. Most one-time and daily steps are
 * keyed by ProfilePreferences flags or stored date strings, so each fires once per install, per
 * day, per hour or per month as its key dictates. The mediaSession and refreshTimer fields are
 * created in onCreate and onResume, paused in onPause and released in onDestroy. Events posted
 * through AppHelper reach propertyChange, which moves UI work onto the main thread. A static
 * purchase routine validates the loaded product, asks the billing client for a buy intent and
 * forwards it to ProxyBillingActivity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.collection.SimpleArrayMap;

import app.tasks.BillingClientImpl;
import billing.BillingFlowParams;
import billing.BillingResponses;
import billing.BillingResult;
import billing.BuyCallable;
import billing.GlobalPlayerListener;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.SubscriptionCallable;
import billing.SubscriptionUpdateParams;
import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzaf;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzx;
import database.EpgDatabase;
import app.dialogs.PinDialogFragment;
import app.dialogs.PremiumDialogFragment;
import download.DownloadQueue;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import filter.ThemeHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import web.WebServer;
import app.store.PurchaseManager;
import app.store.TvRecommendations;
import system.BuildProps;
import app.task.BouquetsChangedTask;
import app.task.DeviceInfoTask;
import app.task.HbbtvUpdateTask;
import app.task.LicenseTask;
import app.task.PlaceholderTask;
import app.task.RecordingUpdateTask;
import app.task.TaskCompletionListener;
import app.task.TaskManager;
import app.task.TimezoneCheckTask;
import app.task.VersionTask;
import app.ui.DialogCallback;
import app.ui.MainActivityTask;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;
import app.ui.UiTimerTask;
import app.util.FileUtils;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Registered as an AppHelper listener at the start of onCreate and removed in onDestroy, so
 * propertyChange only fires while this instance is alive.
 */
public class MainActivityTV extends Activity implements PropertyChangeListener {

    /**
     * Appended to the identifiers of the license tasks this class queues, giving "C_13000",
     * "D_13000" and "B_13000".
     */
    public static final Integer LICENSE_VERSION = 13000;
    /**
     * Same value as LICENSE_VERSION; the one-time "LC" license task builds its identifier from
     * this field.
     */
    public static final Integer licVersion = MainActivityTV.LICENSE_VERSION;
    /**
     * Stays null when neither use_voice nor use_mediasession is enabled; every use checks for null
     * first.
     */
    public MediaSessionCompat mediaSession;
    /**
     * A repeating one-minute timer built in onResume; onPause and onDestroy cancel it and set it
     * to null, so at most one instance runs.
     */
    public Timer refreshTimer;
    /**
     * Set just before autoplay starts, so the autostart block in onCreate can't start a channel
     * twice for this instance.
     */
    public boolean autostartStarted = false;
    /**
     * Set by handleBuyAction; while true, onCreate skips autostart playback so the premium dialog
     * isn't covered by the player.
     */
    public boolean buyIntentHandled = false;

    // Builds the billing flow for the loaded product and launches it through the billing client
    public static void startPurchase(Activity activity) {
        // Any call with false, false works here; the routine only reads productDetails,
        // billingClient and activity from the returned manager.
        PurchaseManager manager = PurchaseManager.getInstanceWithOptions(activity, false, false);
        PurchaseManager.log("B: Started");
        ProductDetails productDetails = manager.productDetails;
        // Both the product and the client must be loaded; otherwise the branch at the end logs,
        // shows error "1", drops the client and reconnects so a later attempt can succeed.
        if (productDetails != null && manager.billingClient != null) {
            manager.restoreInProgress = true;
            // Collects the product and its offer token; when productDetails.a() is null the token
            // stays unset and the following check carries the "offerToken is required" message.
            android.support.v4.media.n_2 paramsBuilder = new android.support.v4.media.n_2(null);
            paramsBuilder.i = productDetails;
            if (productDetails.a() != null) {
                paramsBuilder.j = productDetails.a().a;
            }
            zzx.zzc((ProductDetails) paramsBuilder.i, "ProductDetails is required for constructing ProductDetailsParams.");
            zzx.zzc((String) paramsBuilder.j, "offerToken is required for constructing ProductDetailsParams.");
            // The flow always holds exactly one product, so the emptiness check passes and the
            // same-type check, which only runs for entries after the first, never compares
            // anything.
            List products = List.of(new ProductDetailsParams(paramsBuilder));
            ArrayList list = new ArrayList<>(products);
            boolean hasProducts = !list.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductDetailsParams firstParams = (ProductDetailsParams) list.get(0);
            for (int index = 0; index < list.size(); index++) {
                ProductDetailsParams params = (ProductDetailsParams) list.get(index);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (index != 0) {
                    ProductDetails details = params.a;
                    // Later entries must share the first entry's product type unless one is
                    // "play_pass_subs"; with a single entry the loop only checks for null.
                    if (!details.d.equals(firstParams.a.d) && !details.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            // The package name comes from the product's JSON field "packageName"; an absent key
            // gives an empty string, which every entry must then match too.
            String packageName = firstParams.a.b.optString("packageName");
            for (ProductDetailsParams params : (ArrayList<ProductDetailsParams>) list) {
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                        && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            BillingFlowParams flowParams = new BillingFlowParams();
            // True when the first product's JSON carries a non-empty package name; that alone
            // makes hasExtraParams 1 further down, so the client's k_3 flag must then be set or
            // the launch fails with EXTRA_PARAMS_NOT_SUPPORTED.
            flowParams.a = hasProducts && !((ProductDetailsParams) list.get(0)).a.b.optString("packageName").isEmpty();
            flowParams.c = null;
            flowParams.d = null;
            int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchase != 0 && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // All fields are zero or null: no old purchase token, no external transaction id and
            // no proration, so the bundle below gets no prorationMode or oldSkuPurchaseToken.
            SubscriptionUpdateParams updateParams = new SubscriptionUpdateParams();
            updateParams.a = null;
            updateParams.c = 0;
            updateParams.d = 0;
            updateParams.b = null;
            flowParams.e = updateParams;
            // An empty list, so skuList built from it is empty and the launch always takes the
            // ProductDetails branch of the bundle builder.
            flowParams.g = new ArrayList<>();
            flowParams.b_2 = false;
            // The product list is stored in f by zzaf.zzj and read back as productParamsList when
            // the flow launches.
            flowParams.f = zzaf.zzj(list);
            BillingClientImpl client = manager.billingClient;
            Activity billingActivity = manager.activity;
            BillingResult result;
            // Every failure exits through one of these two labels; both land on the result log
            // below, and each path assigns result before it gets there.
            launch: {
                attempt: {
                    // Without a purchases listener the launch stops at once with
                    // MISSING_PURCHASES_LISTENER; unlike the other failures this one is logged but
                    // not passed to client.f.
                    if (client.d != null && ((GlobalPlayerListener) client.d.j).listener != null) {
                        // When client.b() returns false the launch ends as SERVICE_DISCONNECTED,
                        // logged with reason 2.
                        if (!client.b()) {
                            android.support.v4.media.n_2 logger = client.f;
                            result = BillingResponses.SERVICE_DISCONNECTED;
                            logger.B(new zzhy(2, 2, result));
                            client.f(result);
                        } else {
                            ArrayList skuList = new ArrayList<>();
                            skuList.addAll((ArrayList) flowParams.g);
                            List productParamsList = (zzaf) flowParams.f;
                            zzak.zza(skuList, null);
                            // selectedParams, read from the product list through zzak.zza,
                            // supplies the product id and type sent with the request.
                            ProductDetailsParams selectedParams = (ProductDetailsParams) zzak.zza(productParamsList, null);
                            ProductDetails selectedDetails = selectedParams.a;
                            String productId = selectedDetails.c;
                            String productType = selectedDetails.d;
                            // Capability checks run in a fixed order: subscriptions, extra
                            // parameters, multiple items, then ProductDetails purchases; the first
                            // one that fails decides the result and its log reason (9, 18, 19 or
                            // 20).
                            if (productType.equals("subs") && !client.i) {
                                zzb.zzk("BillingClient", "Current client doesn't support subscriptions.");
                                android.support.v4.media.n_2 logger = client.f;
                                result = BillingResponses.SUBSCRIPTIONS_NOT_SUPPORTED;
                                logger.B(new zzhy(9, 2, result));
                                client.f(result);
                            } else {
                                SubscriptionUpdateParams subscriptionParams;
                                int hasExtraParams;
                                // Any account id, profile id, external transaction id, proration
                                // mode, package-name flag or personalized-offer flag counts as an
                                // extra parameter; here only the package-name flag can be set.
                                if ((String) flowParams.c == null && (String) flowParams.d == null
                                        && (subscriptionParams = (SubscriptionUpdateParams) flowParams.e).b == null
                                        && subscriptionParams.c == 0 && subscriptionParams.d == 0 && !flowParams.a
                                        && !flowParams.b_2) {
                                    hasExtraParams = 0;
                                } else {
                                    hasExtraParams = 1;
                                }
                                if (hasExtraParams != 0 && !client.k_3) {
                                    zzb.zzk("BillingClient",
                                            "Current client doesn't support extra params for buy intent.");
                                    android.support.v4.media.n_2 logger = client.f;
                                    result = BillingResponses.EXTRA_PARAMS_NOT_SUPPORTED;
                                    logger.B(new zzhy(18, 2, result));
                                    client.f(result);
                                } else if (skuList.size() > 1 && !client.o) {
                                    zzb.zzk("BillingClient", "Current client doesn't support multi-item purchases.");
                                    android.support.v4.media.n_2 logger = client.f;
                                    result = BillingResponses.MULTI_ITEM_NOT_SUPPORTED;
                                    logger.B(new zzhy(19, 2, result));
                                    client.f(result);
                                } else if (!productParamsList.isEmpty() && !client.p) {
                                    zzb.zzk("BillingClient",
                                            "Current client doesn't support purchases with ProductDetails.");
                                    android.support.v4.media.n_2 logger = client.f;
                                    result = BillingResponses.PRODUCT_DETAILS_NOT_SUPPORTED;
                                    logger.B(new zzhy(20, 2, result));
                                    client.f(result);
                                } else {
                                    Future future;
                                    int logReason;
                                    // With k_3 set the request carries a full parameter bundle and
                                    // goes through BuyCallable with log reason 78; otherwise
                                    // SubscriptionCallable sends only the product id and type with
                                    // log reason 80.
                                    if (client.k_3) {
                                        boolean pendingPurchases = client.l;
                                        boolean alternativeBilling = client.s;
                                        String libraryVersion = client.b;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("playBillingLibraryVersion", libraryVersion);
                                        Object updateParamsObject = flowParams.e;
                                        // Proration mode d wins over c when both are set; both are
                                        // zero here, so no prorationMode key is written.
                                        if (((SubscriptionUpdateParams) updateParamsObject).d != 0) {
                                            bundle.putInt("prorationMode", ((SubscriptionUpdateParams) updateParamsObject).d);
                                        } else if (((SubscriptionUpdateParams) updateParamsObject).c != 0) {
                                            bundle.putInt("prorationMode", ((SubscriptionUpdateParams) updateParamsObject).c);
                                        }
                                        if (!TextUtils.isEmpty((String) flowParams.c)) {
                                            bundle.putString("accountId", (String) flowParams.c);
                                        }
                                        if (!TextUtils.isEmpty((String) flowParams.d)) {
                                            bundle.putString("obfuscatedProfileId", (String) flowParams.d);
                                        }
                                        if (flowParams.b_2) {
                                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putStringArrayList("skusToReplace",
                                                    new ArrayList<>(Arrays.asList(new String[]{null})));
                                        }
                                        if (!TextUtils.isEmpty(((SubscriptionUpdateParams) flowParams.e).a)) {
                                            bundle.putString("oldSkuPurchaseToken", ((SubscriptionUpdateParams) flowParams.e).a);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null);
                                        }
                                        if (!TextUtils.isEmpty(((SubscriptionUpdateParams) flowParams.e).b)) {
                                            bundle.putString("originalExternalTransactionId", ((SubscriptionUpdateParams) flowParams.e).b);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null);
                                        }
                                        // The pending-purchase and alternative-billing flags are
                                        // copied from the client's l and s fields only when true;
                                        // an absent key carries the same meaning as false.
                                        if (pendingPurchases) {
                                            bundle.putBoolean("enablePendingPurchases", true);
                                        }
                                        if (alternativeBilling) {
                                            bundle.putBoolean("enableAlternativeBilling", true);
                                        }
                                        if (!skuList.isEmpty()) {
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            new ArrayList<>();
                                            Iterator iterator = skuList.iterator();
                                            if (iterator.hasNext()) {
                                                iterator.next();
                                                throw null;
                                            }
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            if (skuList.size() > 1) {
                                                ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                                if (1 < skuList.size()) {
                                                    skuList.get(1);
                                                    throw null;
                                                }
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        } else {
                                            // Lists are sized one less than the product count
                                            // because the first product is the main purchase; with
                                            // one product the additional lists stay empty and are
                                            // not put into the bundle.
                                            ArrayList<String> additionalSkus = new ArrayList<>(productParamsList.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(productParamsList.size() - 1);
                                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                            ArrayList<String> offerIdTokens = new ArrayList<>();
                                            ArrayList<String> serializedDocIds = new ArrayList<>();
                                            for (int index = 0; index < productParamsList.size(); index++) {
                                                ProductDetailsParams params = (ProductDetailsParams) productParamsList.get(index);
                                                ProductDetails details = params.a;
                                                // Tokens and doc ids are added only when non-empty,
                                                // while the offer id token list gets an entry for
                                                // every product, even a null one.
                                                if (!details.f.isEmpty()) {
                                                    skuDetailsTokens.add(details.f);
                                                }
                                                offerIdTokens.add(params.b);
                                                if (!TextUtils.isEmpty(details.g)) {
                                                    serializedDocIds.add(details.g);
                                                }
                                                // Only products after the first become additional
                                                // SKUs, each with its id and type in matching
                                                // positions of the two lists.
                                                if (index > 0) {
                                                    additionalSkus.add(((ProductDetailsParams) productParamsList.get(index)).a.c);
                                                    additionalSkuTypes.add(((ProductDetailsParams) productParamsList.get(index)).a.d);
                                                }
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                            if (!skuDetailsTokens.isEmpty()) {
                                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                            }
                                            if (!serializedDocIds.isEmpty()) {
                                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                            }
                                            if (!additionalSkus.isEmpty()) {
                                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                            }
                                        }
                                        // SKU_OFFER_ID_TOKEN_LIST is always written on the
                                        // ProductDetails branch, so a client whose m flag is false
                                        // fails with OFFER_TOKEN_NOT_SUPPORTED, log reason 21.
                                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.m) {
                                            android.support.v4.media.n_2 logger = client.f;
                                            result = BillingResponses.OFFER_TOKEN_NOT_SUPPORTED;
                                            logger.B(new zzhy(21, 2, result));
                                            client.f(result);
                                            break launch;
                                        }
                                        int hasPackageName;
                                        // Records whether a package name was sent, which the API
                                        // version choice below depends on.
                                        if (!TextUtils.isEmpty(selectedParams.a.b.optString("packageName"))) {
                                            bundle.putString("skuPackageName", selectedParams.a.b.optString("packageName"));
                                            hasPackageName = 1;
                                        } else {
                                            hasPackageName = 0;
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null);
                                        }
                                        // The proxy details come from the manager's activity
                                        // intent, not from the activity passed in; a missing
                                        // package yields the literal version "package not found".
                                        Intent intent = billingActivity.getIntent();
                                        if (intent == null) {
                                            zzb.zzk("BillingClient", "Activity's intent is null.");
                                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                            String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                            bundle.putString("proxyPackage", proxyPackage);
                                            try {
                                                bundle.putString("proxyPackageVersion",
                                                        client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                bundle.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // Version 17 needs p and a product list, 15 needs n and a
                                        // package name, 9 needs l, and 6 is the fallback. Reaching
                                        // this point with a product list means p passed its check,
                                        // so this flow always asks for 17.
                                        int apiVersion = client.p && !productParamsList.isEmpty() ? 17 : client.n && hasPackageName != 0 ? 15 : client.l ? 9 : 6;
                                        // The callable runs on the client's executor with a 5000
                                        // ms limit; a null future means it couldn't be scheduled
                                        // and is treated as SERVICE_DISCONNECTED, log reason 25.
                                        future = client.i(new BuyCallable(client, apiVersion, productId, productType, flowParams, bundle), 5000L, null, client.c);
                                        logReason = 78;
                                    } else {
                                        future = client.i(new SubscriptionCallable(client, productId, productType, 0), 5000L, null, client.c);
                                        logReason = 80;
                                    }
                                    try {
                                        if (future == null) {
                                            android.support.v4.media.n_2 logger = client.f;
                                            result = BillingResponses.SERVICE_DISCONNECTED;
                                            logger.B(new zzhy(25, 2, result));
                                            client.f(result);
                                            break launch;
                                        }
                                        // Blocks the calling thread for up to 5000 ms; a timeout
                                        // or cancellation becomes SERVICE_TIMEOUT and any other
                                        // exception SERVICE_DISCONNECTED.
                                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = zzb.zzb(response, "BillingClient");
                                        String debugMessage = zzb.zzg(response, "BillingClient");
                                        // A non-zero code is turned into a BillingResult with the
                                        // response's debug message; log reason 23 is used whenever
                                        // a response bundle exists, else the 78 or 80 chosen
                                        // above.
                                        if (responseCode != 0) {
                                            zzb.zzk("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                            result = BillingResponses.create(responseCode, debugMessage);
                                            client.f.B(new zzhy(response != null ? 23 : logReason, 2, result));
                                            client.f(result);
                                            break launch;
                                        }
                                        // The pending buy intent from the response is handed to
                                        // ProxyBillingActivity, started from the manager's
                                        // activity.
                                        Intent intent = new Intent(billingActivity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT",
                                                (PendingIntent) response.getParcelable("BUY_INTENT"));
                                        billingActivity.startActivity(intent);
                                    } catch (TimeoutException | CancellationException e) {
                                        zzb.zzl("BillingClient",
                                                "Time out while launching billing flow. Try to reconnect", e);
                                        android.support.v4.media.n_2 logger = client.f;
                                        result = BillingResponses.SERVICE_TIMEOUT;
                                        logger.B(new zzhy(4, 2, result));
                                        client.f(result);
                                        break attempt;
                                    } catch (Exception e) {
                                        zzb.zzl("BillingClient",
                                                "Exception while launching billing flow. Try to reconnect", e);
                                        android.support.v4.media.n_2 logger = client.f;
                                        result = BillingResponses.SERVICE_DISCONNECTED;
                                        logger.B(new zzhy(5, 2, result));
                                        client.f(result);
                                        break attempt;
                                    }
                                    // OK is set only after startActivity returns; the purchase
                                    // outcome itself arrives later through the purchases listener.
                                    result = BillingResponses.OK;
                                }
                            }
                        }
                    } else {
                        android.support.v4.media.n_2 logger = client.f;
                        result = BillingResponses.MISSING_PURCHASES_LISTENER;
                        logger.B(new zzhy(12, 2, result));
                    }
                }
            }
            // A null result logs an empty code after "B: Result ".
            PurchaseManager.log(new StringBuilder("B: Result ").append(result != null ? (Object) Integer.valueOf(result.responseCode) : "").toString());
            if (result != null) {
                int responseCode = result.responseCode;
                // Code 0, or 7, which Play Billing uses for an item already owned, counts as
                // started; the method returns right after recording it.
                if (responseCode == 0 || responseCode == 7) {
                    ProfilePreferences.initInstance(activity).putBoolean("purchase_started", true);
                    return;
                }
            }
            // Other codes surface as "0 - <code>" plus the debug message, then control falls
            // through so purchase_started is still set.
            manager.showError(new StringBuilder("0 - ").append(result != null ? (Object) Integer.valueOf(result.responseCode) : "").toString(),
                    result != null ? result.debugMessage : "");
        } else {
            PurchaseManager.log("B: ERROR: Details: " + manager.productDetails + " Client: " + manager.billingClient);
            manager.showError("1 - Not available - Please try again", "");
            manager.billingClient = null;
            manager.connect();
        }
        // Reached after either error branch, so every path that doesn't throw ends with
        // purchase_started set to true.
        ProfilePreferences.initInstance(activity).putBoolean("purchase_started", true);
    }

    /**
     * Picks a negative offset from Build.MODEL, ignoring case: "AFTN" gives -200, "AFTA" gives
     * -300, and every other model, including null, gives -125.
     */
    public static int getModelOffset() {
        String model = android.os.Build.MODEL;
        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTN")) {
            return -200;
        }
        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTA")) {
            return -300;
        }
        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTS")) {
            return -125;
        }
        if (model != null && model.toUpperCase().equalsIgnoreCase("AFTT")) {
            return -125;
        }
        return -125;
    }

    /**
     * Checks short-circuit in order: leanback feature, no touchscreen, UI mode type 4
     * (UI_MODE_TYPE_TELEVISION), then the com.google.android.tv feature. Any exception, such as a
     * missing UiModeManager, yields false.
     */
    public static boolean isTelevision(final Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager.hasSystemFeature("android.software.leanback")) {
                return true;
            }
            if (!packageManager.hasSystemFeature("android.hardware.touchscreen")) {
                return true;
            }
            final UiModeManager uiModeManager = (UiModeManager) context.getSystemService("uimode");
            if (uiModeManager.getCurrentModeType() == 4) {
                return true;
            }
            if (packageManager.hasSystemFeature("com.google.android.tv")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Needs the ro.product.brand property to equal "AMAZON" in any case and Build.MODEL to start
     * with "AF" or "AE"; other brands return false without reading the model.
     */
    public static boolean isAmazonFireDevice() {
        if ("AMAZON".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand"))) {
            String model = android.os.Build.MODEL;
            if (model.startsWith("AF") || model.startsWith("AE")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void attachBaseContext(final Context base) {
        try {
            // The language is applied first and the default font scale is applied to the resulting
            // context; any exception from either helper is dropped.
            super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(base)));
        } catch (Exception e) {
        }
    }

    /**
     * Returns false after showing a blocking dialog, which makes onCreate skip the layout and main
     * setup; the DialogCallback codes 5, 6 and 7 tell apart which refusal the user answered.
     */
    public final boolean checkTvEnvironment() {
        final boolean television = isTelevision(this);
        final Integer cancel = R.string.close;
        final Integer title = R.string.notv_title;
        if (!television) {
            AppHelper.getInstanceFor(this).getClass();
            // Orientation value 1 is ORIENTATION_PORTRAIT; a portrait screen never counts as TV
            // resolution.
            final boolean portrait = getResources() != null && getResources().getConfiguration().orientation == 1;
            // A landscape screen with a TV resolution is treated like a TV
            boolean tvResolution = false;
            if (!portrait) {
                final AppHelper helper = AppHelper.getInstanceFor(this);
                final int width = helper.getDisplayWidth(true, this);
                final int height = helper.getDisplayHeight(true, this);
                // Width and height are matched separately, so 1920x1080, 1280x720, 1920x720 and
                // 1280x1080 all pass.
                tvResolution = (width == 1920 || width == 1280) && (height == 1080 || height == 720);
            }
            if (!tvResolution) {
                // A non-TV screen returns right here: it is refused until the user picks ignore,
                // which stores notv_ignore, and is then accepted without the Fire checks below.
                if (!ProfilePreferences.initInstance(this).getBoolean2("notv_ignore", false)) {
                    MessageDialogFragment.showFiveButtons(this, title, R.string.notv_msg2, cancel, R.string.tv_ignore, null, new DialogCallback(this, 5));
                    return false;
                }
                return true;
            }
        }
        // Reached by real TVs and by TV-resolution screens; a Fire device that AppHelper doesn't
        // see as an Android TV box is refused.
        if (isAmazonFireDevice() && !AppHelper.getInstanceFor(this).isAndroidTvBox()) {
            MessageDialogFragment.showThreeButtons(this, title, R.string.notv_msg3, cancel, new DialogCallback(this, 6));
            return false;
        }
        // A non-Fire Android TV box is refused unless AppHelper's ignoreStoreCheck is set.
        if (!isAmazonFireDevice() && AppHelper.getInstanceFor(this).isAndroidTvBox() && !AppHelper.getInstanceFor(this).ignoreStoreCheck) {
            MessageDialogFragment.showThreeButtons(this, title, R.string.notv_msg4, cancel, new DialogCallback(this, 7));
            return false;
        }
        // Only TV-resolution screens that fail isTelevision get here; they see a one-time notice,
        // stored as notv_msg, and the check passes.
        if (!isTelevision(this) && !ProfilePreferences.initInstance(this).getBoolean2("notv_msg", false)) {
            ProfilePreferences.initInstance(this).putBoolean("notv_msg", true);
            MessageDialogFragment.showThreeButtons(this, title, R.string.notv_msg, R.string.notv_continue, null);
        }
        return true;
    }

    /**
     * When e_2.A() returns false, a movie is allowed only if its summary is in
     * MovieRowAdapter.movieData and a channel only if its reference is in
     * BouquetRowAdapter.openAdapters.
     */
    public final boolean canPlayItem(final BaseService service) {
        boolean b = android.support.v4.media.e_2.A();
        if (!b) {
            if (service.isMovie()) {
                b = MovieRowAdapter.movieData.contains(service.summary);
            } else {
                b = BouquetRowAdapter.openAdapters.contains(service.getReference());
            }
        }
        if (!b) {
            // A refused item restarts this activity with action BUY and finishes the current one;
            // handleBuyAction then opens the premium dialog from onCreate or onNewIntent.
            final Intent intent = new Intent(this, MainActivityTV.class);
            intent.setAction("BUY");
            this.startActivity(intent);
            this.finish();
        }
        return b;
    }

    /**
     * Every failure, including an unparsable stored date, is swallowed and ends the remaining
     * checks, so install data or the license refresh may wait for a later start.
     */
    public final void runDailyChecks() {
        final DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        try {
            // While update_required is set, a VersionTask is queued on every call and the daily
            // date logic is skipped.
            if (ProfilePreferences.initInstance(this).getBoolean2("update_required", false)) {
                TaskManager.getInstance(this).addTask(new VersionTask());
            } else if (ProfilePreferences.initInstance(this).getString3("versionCheck", "").equals("")) {
                ProfilePreferences.initInstance(this).putString("versionCheck", simpleDateFormat.format(new Date()));
            } else if (new Date().getTime() - simpleDateFormat.parse(ProfilePreferences.initInstance(this).getString3("versionCheck", simpleDateFormat.format(new Date()))).getTime() > 86400000L) {
                ProfilePreferences.initInstance(this).putString("versionCheck", simpleDateFormat.format(new Date()));
                TaskManager.getInstance(this).addTask(new VersionTask());
            }
            // Install date and version are written once, on the first call that finds no
            // install_date.
            if (ProfilePreferences.initInstance(this).getString3("install_date", "").length() == 0) {
                ProfilePreferences.initInstance(this).putString("install_date", simpleDateFormat.format(new Date()));
                ProfilePreferences.initInstance(this).putString("install_version", String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName));
            }
            // For unlocked purchases, from the day after install on, the manager is fetched with
            // (false, true) at most once per calendar month, keyed by an "MM-yyyy" string.
            if (MenuCursors.isPurchaseUnlocked() && !ProfilePreferences.initInstance(this).getString3("install_date", "").equals(simpleDateFormat.format(new Date()))) {
                final DateFormat simpleDateFormat2 = new SimpleDateFormat("MM-yyyy");
                if (!simpleDateFormat2.format(new Date()).equals(ProfilePreferences.initInstance(this).getString3("licCheck", ""))) {
                    ProfilePreferences.initInstance(this).putString("licCheck", simpleDateFormat2.format(new Date()));
                    PurchaseManager.getInstanceWithOptions(this, false, true);
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void setupMediaSession() {
        (mediaSession = new MediaSessionCompat(this, "MainActivityTV", null, null)).setCallback(new android.support.v4.media.session.MediaSessionCallback(this, 1), null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        MediaSessionCompat session = mediaSession;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // State 2 is STATE_PAUSED, with a position argument of 36000000 ms, speed 1.0, and the
        // update time taken from elapsedRealtime as the session API expects.
        PlaybackStateCompat compat = new PlaybackStateCompat.Builder().setState(2, 36000000L, 1.0F, elapsedRealtime).setActions(895L).build();
        session.setPlaybackState(compat);

        // Metadata with an empty title is set only when use_mediasession is on; with only
        // use_voice enabled the session runs without metadata.
        if (ProfilePreferences.initInstance(this).getBoolean2("use_mediasession", true)) {
            MediaMetadataCompat compat1 = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "").build();
            mediaSession.setMetadata(compat1);
        }

        mediaSession.setActive(true);
    }

    public final void handleBuyAction(Intent intent) {
        // Only an intent whose action is exactly "BUY" opens the dialog; null or other intents
        // leave buyIntentHandled unchanged.
        if (intent != null && "BUY".equals(intent.getAction())) {
            final DialogFragment buyDialog = new PremiumDialogFragment();
            try {
                // Failures from show, such as showing after the activity state is saved, are
                // dropped, but buyIntentHandled is still set below.
                buyDialog.show(this.getFragmentManager(), "fragment_buy_dialog");
            } catch (Exception e) {
            }
            buyIntentHandled = true;
        }
    }

    public final void scheduleDataUpdate() {
        // update_time_tv holds an hour of day, default 22, converted by localHourMillis; a
        // non-numeric value makes parseInt throw, which onCreate's catch records as a startup
        // crash.
        AlarmManagerReceiver.scheduleUpdateAlarm(this, ProfilePreferences.getInstance().getBoolean2("check_dataupdate", AppHelper.getInstanceFor(null).isLegacyVersion()), ProfilePreferences.getInstance().getString3("update_interval", "0"), AlarmManagerReceiver.localHourMillis(Integer.parseInt(ProfilePreferences.getInstance().getString3("update_time_tv", "22"))), false);
    }

    public final void setupRecommendations() {
        // Called from onCreate at most once while recommendations_setup_new3 is false;
        // propertyChange calls the same update on HBBTV_UPDATED.
        TvRecommendations.updateRecommendations(this);
    }

    /**
     * Starts the stored autoplay channel, or the first service of the first bouquet when none is
     * stored or it isn't found; a channel canPlayItem refuses leads to the BUY screen instead.
     */
    public final void autoPlayChannel() {
        final List<Bouquet> bouquets = AppHelper.getInstanceFor(this).getBouquets();
        final String channel = ProfilePreferences.initInstance(this).getString3("autoplay_channel", "");
        if (channel.length() > 0) {
            // Bouquets are searched in list order and each one's services are loaded before being
            // read; the first matching reference ends the whole search even if playback was
            // refused.
            for (final Bouquet bq : bouquets) {
                boolean found = false;
                bq.loadServices();
                for (final ServiceReference ref : (ArrayList<ServiceReference>) bq.services) {
                    if (channel.equals(ref.getReference())) {
                        final BaseService se = new BaseService();
                        se.setReference(ref.getReference());
                        se.setServiceName(ref.serviceName);
                        se.setPrimaryInfo("");
                        // Type 1 and an empty primary info mark the item as a live channel with no
                        // event text for TVVideoActivity.
                        se.type = 1;
                        if (canPlayItem(se)) {
                            TVVideoActivity.startPlayer(this, se, bq.title, null);
                        }
                        found = true;
                        break;
                    }
                }
                if (found) {
                    return;
                }
            }
        }
        // The fallback treats the bouquet list as an ArrayList and only runs when it has a bouquet
        // whose first service exists.
        final ArrayList<Bouquet> lst = (ArrayList<Bouquet>) bouquets;
        if (lst.size() > 0) {
            final Bouquet bq2 = lst.get(0);
            bq2.loadServices();
            if (bq2.services.size() > 0) {
                final BaseService se2 = new BaseService();
                final Bouquet bq3 = lst.get(0);
                bq3.loadServices();
                final ServiceReference ref2 = (ServiceReference) bq3.services.get(0);
                se2.setReference(ref2.getReference());
                se2.setServiceName(ref2.serviceName);
                se2.type = 1;
                se2.setPrimaryInfo("");
                if (canPlayItem(se2)) {
                    TVVideoActivity.startPlayer(this, se2, lst.get(0).title, null);
                }
            }
        }
    }

    /**
     * Everything after super.onCreate sits in one try block, so the first exception stops all
     * remaining steps and is stored as LAST_CRASH for the next start to report.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ProfilePreferences.initInstance(this);
            // Stored statically so TVVideoActivity can reach this screen; it is set before any
            // check can finish the activity.
            TVVideoActivity.mainActivity = this;
            AppHelper.getInstanceFor(this);
            AppHelper.getInstanceFor(this).initialize();
            AppHelper.getInstanceFor(this).initPaths();
            ThemeHelper.getCurrent().applyTheme(this);
            TaskManager.getInstance(this);
            TaskCompletionListener.setActivity(this);
            // Both web server indices are reset to -1 on every creation.
            WebServer.lastBouquetIndex = -1;
            WebServer.lastServiceIndex = -1;
            // Registered before the environment check, so events are received even when the check
            // refuses the device.
            AppHelper.getInstanceFor(this).addListener(this);
            // Steps inside this block need an accepted device; the steps after it run either way,
            // including after a refusal dialog or after the wizard branch has called finish.
            if (checkTvEnvironment()) {
                this.setContentView(R.layout.activity_main_tv);
                ProfilePreferences.initInstance(this);
                AppHelper.updateLanguage(this);
                AppHelper.getInstanceFor(this).hideSystemUi(this);
                final String timeFormat = ProfilePreferences.initInstance(this).getString3("time_format", "0");
                final String sel_lang = ProfilePreferences.initInstance(this).getString3("language_id", "de");
                ProfilePreferences.initInstance(this).putBoolean("alwaysHDIcon", true);
                // With defaults "0" and "de" nothing changes; another time format or any listed
                // language rewrites the stored date formats.
                if (!"0".equals(timeFormat) || "en".equals(sel_lang) || "it".equals(sel_lang) || "pt".equals(sel_lang) || "fr".equals(sel_lang) || "pl".equals(sel_lang) || "es".equals(sel_lang) || "nl".equals(sel_lang) || "ru".equals(sel_lang) || "sk".equals(sel_lang)) {
                    AppHelper.getInstanceFor(this).getDatabase().updateDateFormats();
                }
                Enigma2Connection.getInstance().setResources(getResources());

                // Runs when the purchase is locked or was not checked this week; an unlocked but
                // stale purchase is additionally logged and invalidated, and both cases get the
                // manager with (true, false).
                if (!MenuCursors.isPurchaseUnlocked() || !MenuCursors.isPurchaseCheckedThisWeek()) {
                    if (MenuCursors.isPurchaseUnlocked()) {
                        AppHelper.logInfo("Premium not validated");
                        MenuCursors.invalidate();
                        PurchaseManager.getInstanceWithOptions(this, true, false);
                    } else {
                        PurchaseManager.getInstanceWithOptions(this, true, false);
                    }
                }
                final boolean sw_complete = ProfilePreferences.initInstance(this).getBoolean2("setup_complete", false);
                final boolean initial_update = ProfilePreferences.initInstance(this).getBoolean2("initial_update", false);
                // The first start after setup completes triggers one background EPG update,
                // stopping any running BackgroundService first; API 26 and later require
                // startForegroundService for this.
                if (sw_complete && initial_update == false) {
                    ProfilePreferences.initInstance(this).putBoolean("initial_update", true);
                    AppHelper.logInfo("Starting initial EPG update in background.");
                    final Intent intent = new Intent(this, BackgroundService.class);
                    intent.putExtra("AUTO_UPDATE", "true");
                    intent.putExtra("NO_MOVIES_UPDATE", true);
                    intent.putExtra("UPDATE_RENVALIA_FIRSTBQ", false);
                    this.stopService(new Intent(this, BackgroundService.class));
                    if (Build.VERSION.SDK_INT >= 26) {
                        this.startForegroundService(intent);
                    } else {
                        this.startService(intent);
                    }
                }
                if (ProfilePreferences.initInstance(this).getBoolean2("start_timeline", false)) {
                    // The timeline receives this activity through a weak reference, so holding it
                    // there doesn't keep a destroyed activity alive.
                    AppHelper.getInstanceFor(this).activityRef = new WeakReference<>(this);
                    final Intent tlIntent = new Intent(this, TimelineActivity.class);
                    startActivity(tlIntent);
                }
                // Before setup completes the defaults are written, v600 and v610 are marked done
                // so the upgrade steps below never run for new installs, and the wizard replaces
                // this activity.
                if (!sw_complete) {
                    ProfilePreferences.initInstance(this).putString("max_services", "1000");
                    ProfilePreferences.getInstance().putBoolean("v600", true);
                    ProfilePreferences.getInstance().putBoolean("v610", true);
                    ProfilePreferences.getInstance().putBoolean("check_radio_bq", true);
                    ProfilePreferences.initInstance(this.getApplicationContext()).setInitialDefaults(true);
                    ProfilePreferences.initInstance(this).putBoolean("db_cleanup_complete", true);
                    final Intent wizardIntent = new Intent(this, GuidedStepWizardActivity.class);
                    if (!AppHelper.getInstanceFor(this).isAndroidTvBox()) {
                        // 0x40000000 is FLAG_ACTIVITY_NO_HISTORY, added only on devices AppHelper
                        // doesn't see as an Android TV box.
                        wizardIntent.setFlags(wizardIntent.getFlags() | 0x40000000);
                    }
                    startActivity(wizardIntent);
                    this.finish();
                } else {
                    // An install upgraded from before v600 gets a device info task and a bouquet
                    // refresh once.
                    if (!ProfilePreferences.getInstance().getBoolean2("v600", false)) {
                        ProfilePreferences.getInstance().putBoolean("v600", true);
                        ProfilePreferences.initInstance(this).putBoolean("check_radio_bq", true);
                        TaskManager.getInstance(this).addTask(new DeviceInfoTask());
                        TaskManager.getInstance(this).addTask(new BouquetsChangedTask("Bouquets Update", 4, false));
                    }
                    if (!ProfilePreferences.getInstance().getBoolean2("v610", false)) {
                        ProfilePreferences.getInstance().putBoolean("v610", true);
                        // The v610 live channels notice is shown only on legacy versions, though
                        // the flag is set on every install.
                        if (AppHelper.getInstanceFor(this).isLegacyVersion()) {
                            MessageDialogFragment.showThreeButtons(this, R.string.livechannels_title, R.string.livechannels_msg, R.string.close, null);
                        }
                    }
                }
                handleBuyAction(getIntent());
                // The consent key depends on AppHelper.isLegacyPlayer; until it is stored, the
                // wizard reopens in data policy mode on every start.
                if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2(AppHelper.isLegacyPlayer ? "data_policy_consent" : "data_policy_checked", false)) {
                    Intent i = new Intent(this, GuidedStepWizardActivity.class);
                    i.putExtra("datapolicy", true);
                    i.putExtra("avoidback", true);
                    startActivity(i);
                }
            }
            // Read again here because the earlier value only exists inside the environment check
            // block.
            final boolean sw_complete = ProfilePreferences.initInstance(this).getBoolean2("setup_complete", false);
            // Unlocked users see the rating request once after setup.
            if (MenuCursors.isPurchaseUnlocked() && !ProfilePreferences.getInstance().getBoolean2("raterequest2", false) && sw_complete) {
                ProfilePreferences.getInstance().putBoolean("raterequest2", true);
                MessageDialogFragment.showThreeButtons(this, R.string.ratereq_title, R.string.ratereq_msg, R.string.ok, null);
            }
            if (MenuCursors.shouldResumeUpdate(this)) {
                scheduleDataUpdate();
            }
            // Needs API 26 or later and a legacy version; the flag set afterwards is cleared again
            // by the v13000 step below, so that step triggers one more setup on the next start.
            if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2("recommendations_setup_new3", false) && Build.VERSION.SDK_INT >= 26 && AppHelper.getInstanceFor(this).isLegacyVersion()) {
                setupRecommendations();
                ProfilePreferences.initInstance(this).putBoolean("recommendations_setup_new3", true);
            }
            if (sw_complete && ProfilePreferences.initInstance(this).getBoolean2("update_movie_locations_after_restart", false)) {
                AppHelper.logInfo("Update movies after restart");
                ProfilePreferences.initInstance(this).putBoolean("update_movie_locations_after_restart", false);
                // A restart request stored earlier becomes one movie location update, and the flag
                // is cleared first so a crash in the task won't repeat it.
                TaskManager.getInstance(this).addTask(new RecordingUpdateTask(5, "Movie Update", null, true, true));
            }
            // The v13000 step resets buffer and OpenGL settings, re-arms recommendations setup and
            // opens the wizard in changelog mode once per install.
            if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2("v13000", false)) {
                ProfilePreferences.initInstance(this).putBoolean("guidedstep_workaround", true);
                ProfilePreferences.initInstance(this).removeKey("settings_buffer");
                ProfilePreferences.initInstance(this).removeKey("opengl_tv");
                ProfilePreferences.initInstance(this).putBoolean("default_buffer_set", false);
                ProfilePreferences.initInstance(this).putInt(-1, "opengl_tv");
                ProfilePreferences.initInstance(this).putBoolean("v13000", true);
                ProfilePreferences.initInstance(this).putBoolean("v13000", true);
                ProfilePreferences.initInstance(this).putBoolean("recommendations_setup_new3", false);
                final Intent wizardIntent = new Intent(this, GuidedStepWizardActivity.class);
                wizardIntent.putExtra("changelog", true);
                startActivity(wizardIntent);
            } else if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2("v13000", false)) {
                ProfilePreferences.initInstance(this).putBoolean("v13000", true);
                ProfilePreferences.initInstance(this).putInt(-1, "opengl_tv");
            }
            final DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            // Keyed by the "dd.MM.yyyy" string, so the bouquet update runs on the first start of
            // each calendar day.
            if (!simpleDateFormat.format(new Date()).equals(ProfilePreferences.initInstance(this).getString3("lastbouquetupdate", ""))) {
                AppHelper.logInfo("Daily bouquet update started");
                ProfilePreferences.initInstance(this.getApplicationContext()).putString("lastbouquetupdate", simpleDateFormat.format(new Date()));
                TaskManager.getInstance(this).addTask(new BouquetsChangedTask("Bouquet update", 5, false, true));
            }
            // LAST_CRASH holds the last crash report, including the one written by the catch at
            // the end of this method.
            if (ProfilePreferences.initInstance(this.getApplicationContext()).getString3("LAST_CRASH", "").length() > 0) {
                final String report = ProfilePreferences.initInstance(this.getApplicationContext()).getString3("LAST_CRASH", "");
                final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH");
                // The "dd.MM.yyyy HH" key limits asking or sending to once per clock hour; later
                // crashes in the same hour are only logged and cleared.
                if (!ProfilePreferences.initInstance(this).getString3("lastCrashTime", "").equals(dateFormat.format(new Date()))) {
                    ProfilePreferences.initInstance(this).putString("lastCrashTime", dateFormat.format(new Date()));
                    // With no stored crash-log choice the user is asked with always, yes and no
                    // buttons; otherwise the report is sent only when sendCrashLog is true.
                    if (!ProfilePreferences.initInstance(this).hasCrashLogKey()) {
                        MessageDialogFragment.showFiveButtons(this, R.string.sendcrash_title, R.string.sendcrash_msg, R.string.always, R.string.yes, R.string.no, new android.support.v4.media.n_2(this, report, 26));
                    } else if (ProfilePreferences.initInstance(this).getBoolean2("sendCrashLog", false)) {
                        TaskManager.getInstance(this).addTask(new LicenseTask("C_" + MainActivityTV.LICENSE_VERSION, MenuCursors.getUsedMacId(this), MenuCursors.isPurchaseUnlocked(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), MenuCursors.isPurchaseUnlocked() && MenuCursors.hasPurchaseToken(), report));
                    }
                }
                AppHelper.log("Last crash: " + report, true, false, false);
                // Cleared in every case, so a report is offered at most once even if the dialog
                // was never answered.
                ProfilePreferences.initInstance(this.getApplicationContext()).putString("LAST_CRASH", "");
                if (AppHelper.isDebugEnabled()) {
                    MessageDialogFragment.showWithStrings(this, (String) "Application crash", (String) report, (String) "OK", (String) null, (String) null, new DialogCallback(this, 1));
                }
            }
            // Both defaults are written once per install and never again, so later user changes
            // stay.
            if (!ProfilePreferences.initInstance(this).getBoolean2("defaultDisplayModeSet", false)) {
                ProfilePreferences.initInstance(this).putBoolean("defaultDisplayModeSet", true);
                ProfilePreferences.initInstance(this).putString("defaultDisplayMode", "-2");
            }
            if (!ProfilePreferences.initInstance(this).getBoolean2("settingsAutorefreshSet", false)) {
                ProfilePreferences.initInstance(this).putBoolean("settingsAutorefreshSet", true);
                ProfilePreferences.initInstance(this).putString("settings_autorefresh", "-1");
            }
            // Runs at most once per calendar day, keyed by lastLicenseCheck, for installs marked
            // INVALID_VERSION or bought online.
            if (sw_complete && (ProfilePreferences.getInstance().getBoolean2("INVALID_VERSION", false) || ProfilePreferences.initInstance(this).getBoolean2("onlinePurchase", false))) {
                final DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                if (!ProfilePreferences.initInstance(this).getString3("lastLicenseCheck", "").equals(df.format(new Date()))) {
                    ProfilePreferences.initInstance(this).putString("lastLicenseCheck", df.format(new Date()));
                    PurchaseManager.getInstanceWithOptions(this, true, false);
                    TaskManager.getInstance(this).addTask(new LicenseTask("OC", 5, "D_" + MainActivityTV.LICENSE_VERSION, MenuCursors.getUsedMacId(this), MenuCursors.isPurchaseUnlocked(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), MenuCursors.isPurchaseUnlocked() && MenuCursors.hasPurchaseToken()));
                }
            }
            // Either preference is enough to create the session; both default to true.
            if (ProfilePreferences.initInstance(this).getBoolean2("use_voice", true) || ProfilePreferences.initInstance(this).getBoolean2("use_mediasession", true)) {
                this.setupMediaSession();
            }
            if (!ProfilePreferences.initInstance(this).getBoolean2("audio_passthrough_set2", false)) {
                ProfilePreferences.initInstance(this).putBoolean("audio_passthrough_set2", true);
                ProfilePreferences.initInstance(this).putBoolean("audio_passthrough", true);
            }
            // On Android 10 and later recording_dir_set is cleared once, which happens before the
            // recording directory is used again.
            if (Build.VERSION.SDK_INT >= 29 && !ProfilePreferences.initInstance(this).getBoolean2("recording_dir_updated", false)) {
                ProfilePreferences.initInstance(this).putBoolean("recording_dir_updated", true);
                ProfilePreferences.initInstance(this).putBoolean("recording_dir_set", false);
            }
            // Both password preferences must be on; the PIN dialog opens in mode 0 and can't be
            // cancelled.
            if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(this).getBoolean2("check_password_protect_app", false)) {
                final PinDialogFragment frag = new PinDialogFragment();
                frag.setAppLock();
                frag.setMode(0);
                frag.setNoCancel();
                try {
                    frag.show(this.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e2) {
                }
            }
            if (ProfilePreferences.initInstance(this).getString3("locked_until", null) != null) {
                try {
                    // A parse failure is ignored and leaves locked_until in place; a past time
                    // clears the lock, a future one shows the locked message with callback code 2.
                    final Date until = EpgDatabase.getDateFormat().parseDate(ProfilePreferences.initInstance(this).getString3("locked_until", null));
                    if (until.getTime() - System.currentTimeMillis() < 0L) {
                        ProfilePreferences.initInstance(this).putString("locked_until", null);
                    } else {
                        MessageDialogFragment.showThreeButtons(this, R.string.password_protection_title, R.string.password_wrong_locked, R.string.ok, new DialogCallback(this, 2));
                    }
                } catch (Exception e) {}
            }
            // Autostart needs completed setup, one of the two preferences, no earlier autostart
            // and no pending BUY intent.
            if (sw_complete && (ProfilePreferences.initInstance(this).getBoolean2("autostart_playback", false) || ProfilePreferences.initInstance(this).getBoolean2("autostart_pip", false)) && !this.autostartStarted && !this.buyIntentHandled) {
                this.autostartStarted = true;
                if (ProfilePreferences.initInstance(this).getBoolean2("autostart_pip", false)) {
                    // Set before autoPlayChannel so the player it opens already sees autoZap.
                    TVVideoActivity.autoZap = true;
                }
                this.autoPlayChannel();
            }
            // Shown only in debug mode; the stored error is cleared after showing, while outside
            // debug mode it stays stored.
            if (AppHelper.isDebugEnabled() && ProfilePreferences.initInstance(this).getString3("HTTP_ERROR", null) != null && !ProfilePreferences.initInstance(this).getBoolean2("ignore_http_error", false)) {
                final String error = ProfilePreferences.initInstance(this).getString3("HTTP_ERROR", null);
                MessageDialogFragment.showWithStrings(this, (String) this.getString(R.string.http_error_title), (String) (this.getString(R.string.http_error_msg) + "\n" + error), (String) this.getString(R.string.ok), (String) this.getString(R.string.dont_show_again), (String) null, new DialogCallback(this, 3));
                ProfilePreferences.initInstance(this).putString("HTTP_ERROR", null);
            }
            // Writes the same default that scheduleDataUpdate already used above, so the schedule
            // and the stored value agree.
            if (!ProfilePreferences.initInstance(this).getBoolean2("check_dataupdate_set", false)) {
                ProfilePreferences.initInstance(this).putBoolean("check_dataupdate_set", true);
                ProfilePreferences.initInstance(this).putBoolean("check_dataupdate", AppHelper.getInstanceFor(null).isLegacyVersion());
            }
            if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2("pt_nos_hint_shown2", false)) {
                // Portuguese users see the hint once after setup; the flag isn't set for other
                // languages, so it can still appear after a later switch to Portuguese.
                if (ProfilePreferences.initInstance((Context) null).getString3("language_id", "").equals("pt")) {
                    ProfilePreferences.initInstance(this).putBoolean("pt_nos_hint_shown2", true);
                    MessageDialogFragment.showThreeButtons(this, R.string.pref_sms_type_label_2, R.string.nos_hint_pt, R.string.close, null);
                }
            }
            // Started on every creation, whether or not the environment check passed.
            DownloadQueue.getInstance(this).start();
            // hbbtv defaults to true; the update runs on the first start of each calendar day.
            if (sw_complete && ProfilePreferences.initInstance((Context) null).getBoolean2("hbbtv", true)) {
                final DateFormat simpleDateFormat2 = new SimpleDateFormat("dd.MM.yyyy");
                if (!simpleDateFormat2.format(new Date()).equals(ProfilePreferences.initInstance(this).getString3("last_hbbtv_update", ""))) {
                    ProfilePreferences.initInstance(this).putString("last_hbbtv_update", simpleDateFormat2.format(new Date()));
                    TaskManager.getInstance(this).addTask(new HbbtvUpdateTask(false));
                }
            }
            if (sw_complete && !ProfilePreferences.initInstance((Context) null).getBoolean2("timezone_checked", false)) {
                ProfilePreferences.initInstance((Context) null).putBoolean("timezone_checked", true);
                TaskManager.getInstance(this).addTask(new TimezoneCheckTask());
            }
            // The StrictMode policy only logs leaked activities, SQLite objects and closables; it
            // doesn't crash the app.
            if (AppHelper.getInstanceFor(this).busy2 && !AppHelper.getInstanceFor(this).isAndroidTvBox()) {
                android.os.StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectActivityLeaks().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
            }
            if (!AppHelper.languageApplied) {
                AppHelper.updateLanguage(this);
            }
            if (sw_complete && !ProfilePreferences.initInstance(this).getBoolean2("lic_check", false)) {
                ProfilePreferences.initInstance(this).putBoolean("lic_check", true);
                // The last two arguments both read the same preference, unlike the other license
                // tasks, which pass the purchase token state last.
                TaskManager.getInstance(this).addTask(new LicenseTask("LC", 3, "C_" + MainActivityTV.licVersion, MenuCursors.getUsedMacId(this), MenuCursors.isPurchaseUnlocked(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)));
            }
            if (sw_complete && !ProfilePreferences.getInstance().getBoolean2("remove_duplicate_movies", false)) {
                ProfilePreferences.getInstance().putBoolean("remove_duplicate_movies", true);
                TaskManager.getInstance(this).addTask(new PlaceholderTask("Remove duplicate movies", 4));
            }
            if (sw_complete) {
                runDailyChecks();
            }
            // The special model gets font scale 1.9 once; the cached scale is cleared first so the
            // restarted activity computes the new scale.
            if (!ProfilePreferences.getInstance().getBoolean2("echo_show_set", false) && AppHelper.isSpecialModel()) {
                ProfilePreferences.getInstance().putBoolean("echo_show_set", true);
                ProfilePreferences.initInstance((Context) null).putString("fontScale", "1.9");
                AppHelper.cachedScale = null;
                AppHelper.getInstanceFor(this);
                AppHelper.restartActivity(this, MainActivityTV.class);
            }
            if (!ProfilePreferences.getInstance().getBoolean2("change_channels_set", false)) {
                ProfilePreferences.getInstance().putBoolean("change_channels_set", true);
                // Migrates the older use_up_down preference to change_channels "up" once.
                if (ProfilePreferences.initInstance(this).getBoolean2("use_up_down", false)) {
                    ProfilePreferences.initInstance(this).putString("change_channels", "up");
                }
            }
            // Chromecast models get tunneled playback switched on once, after which a user change
            // stays.
            if ("Chromecast".equalsIgnoreCase(android.os.Build.MODEL) && !ProfilePreferences.getInstance().getBoolean2("chromecast_tunnel_set", false)) {
                ProfilePreferences.initInstance(this).putBoolean("chromecast_tunnel_set", true);
                ProfilePreferences.initInstance(this).putBoolean("tunneled_playback", true);
            }
            if (sw_complete && Build.VERSION.SDK_INT >= 34) {
                // On API 34 and later the exact alarm permission is requested after setup on each
                // creation.
                AppHelper.requestExactAlarmPermission(this, false);
            }
        } catch (Exception e3) {
            AppHelper.logException("App crashed on startup", e3);
            final StringWriter writer1 = new StringWriter();
            e3.printStackTrace(new PrintWriter(writer1));
            AppHelper.logException(writer1.toString(), e3);
            // The version code stays 0 when the package lookup fails, so the report still gets
            // written.
            int vc = 0;
            try {
                vc = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (Exception ex3) {
            }
            // Stored under the application context so the report survives; the next onCreate finds
            // it and offers or sends it.
            ProfilePreferences.initInstance(this.getApplicationContext()).putString("LAST_CRASH", "Crashed on startup in build " + vc + " " + writer1.toString());
        }
    }

    @Override
    public final void onDestroy() {
        // Released before the listener is removed and the timer cancelled; super.onDestroy runs
        // last.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        // PIN success and unlocked bouquets and directories are reset, so protected content must
        // be unlocked again after the screen is recreated.
        ProfilePreferences.initInstance(this).putBoolean("pin_success", false);
        ProfilePreferences.initInstance(this).putStringSet("unlocked_bqs", new HashSet<String>());
        ProfilePreferences.initInstance(this).putStringSet("unlocked_dirs", new HashSet<String>());
        AppHelper.getInstanceFor(this).removeListener(this);
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // With ask_close_app set, back opens a confirm dialog with callback code 0 and the key is
        // consumed; otherwise back goes to the default handling, which closes the activity.
        if (BasePlayerActivity.isBackKey(keyCode)) {
            if (ProfilePreferences.initInstance(this).getBoolean2("ask_close_app", false)) {
                MessageDialogFragment.showFiveButtons(this, R.string.close, R.string.ask_close_app_question, R.string.ok, R.string.cancel, null, new DialogCallback(this, 0));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_GUIDE) {
            startActivity(new Intent(MainActivityTV.this, TimelineActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A running instance receiving a BUY intent shows the premium dialog the same way onCreate
        // does.
        handleBuyAction(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (mediaSession != null) {
            // The session is only deactivated here, and onResume activates it again; the timer is
            // dropped and rebuilt on resume.
            mediaSession.setActive(false);
        }
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled; an empty result array, as when the request is cancelled,
        // counts as denied.
        if (requestCode == 0) {
            // 0 is PERMISSION_GRANTED; the outcome is posted through AppHelper as
            // PERMISSION_WRITE_RESULT with Boolean.TRUE or Boolean.FALSE.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
            } else {
                AppHelper.getInstanceFor(this).runAsync(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppHelper.getInstanceFor(this).hideSystemUi(this);
        // While locked, the purchase manager is fetched on every resume.
        if (!MenuCursors.isPurchaseUnlocked()) {
            PurchaseManager.getInstanceWithOptions(this, false, false);
        }
        if (mediaSession != null) {
            mediaSession.setActive(true);
        }
        // Posting NOTIFICATION_STOP reaches propertyChange, which runs MainActivityTask code 0 on
        // the UI thread.
        AppHelper.getInstanceFor(null).runAsync(null, "NOTIFICATION_STOP");
        // A BLKD install gets a license task and a blocking dialog on every resume, with callback
        // code 4 for the buy option.
        if (ProfilePreferences.initInstance(this).getBoolean2("BLKD", false)) {
            PurchaseManager.getInstanceWithOptions(this, true, false);
            TaskManager.getInstance(this).addTask(new LicenseTask("OC", 5, "B_" + MainActivityTV.LICENSE_VERSION, MenuCursors.getUsedMacId(this), android.support.v4.media.e_2.A(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false), android.support.v4.media.e_2.A() && MenuCursors.hasPurchaseToken()));
            final String reason = ProfilePreferences.initInstance(this).getString3("REASON", this.getString(R.string.invalid_version_message));
            // The MAC placeholder is replaced before braces and quotes are stripped, because
            // stripping "}" first would break "{MAC}". For example {"S":"Blocked {MAC}"} with MAC
            // id X becomes Blocked X.
            final String replace = reason.replace("{MAC}", MenuCursors.getUsedMacId(this)).replace("{\"S\":", "").replace("}", "").replace("\"", "").trim();
            MessageDialogFragment.showWithCancelableAndStrings(this, this.getString(R.string.invalid_version_title), replace, this.getString(R.string.buy_now_option), null, null, false, new DialogCallback(this, 4));
        }
        final boolean autorefresh = ProfilePreferences.getInstance().getBoolean2("dashboard_autorefresh", true);
        final boolean showClock = ProfilePreferences.getInstance().getBoolean2("show_clock", true);
        // Needs completed setup and the dashboard refresh or the clock; a running timer is
        // cancelled first so resumes don't stack timers.
        if (ProfilePreferences.initInstance(this).getBoolean2("setup_complete", false) && (autorefresh || showClock)) {
            // Timer to update the clock and the dashboard each minute
            try {
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                }
                this.refreshTimer = new Timer();
                UiTimerTask timerTask = new UiTimerTask(this, showClock, autorefresh);
                // The first run comes 60000 ms after resuming and then every 60000 ms.
                this.refreshTimer.schedule(timerTask, 60000L, 60000L);
            } catch (Exception ex) {
                android.support.v4.media.e_2.w(ex, new StringBuilder("Timer exception: "), false, false, false);
            }
        }
        // On API 24 and later, resuming in picture-in-picture mode stops PiP through AppHelper and
        // closes this screen.
        if (Build.VERSION.SDK_INT >= 24 && MainActivityTV.this.isInPictureInPictureMode()) {
            AppHelper.getInstanceFor(null).runAsync((Object) null, "STOP_PIP");
            MainActivityTV.this.finish();
        }
    }

    /**
     * Events may arrive off the main thread, so UI work is posted with runOnUiThread while
     * preference writes happen directly; unknown names are ignored.
     */
    @Override
    public final void propertyChange(final PropertyChangeEvent pce) {
        if ("NOTIFICATION_START".equals(pce.getPropertyName())) {
            // NOTIFICATION_START passes the event with code 10 to the runnable; NOTIFICATION_STOP,
            // TIMEZONE_WRONG and DECODER_CHANGED use MainActivityTask codes 0, 1 and 2.
            this.runOnUiThread(new android.support.v4.media.j_2(this, pce, 10));
        } else if ("NOTIFICATION_STOP".equals(pce.getPropertyName())) {
            this.runOnUiThread(new MainActivityTask(this, 0));
        } else if ("REMOVE_PR".equals(pce.getPropertyName())) {
            // REMOVE_PR clears the same flag that LICENSED_VERSION sets.
            ProfilePreferences.getInstance().putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
        } else if ("LICENSED_VERSION".equals(pce.getPropertyName())) {
            // Applied only when e_2.A() returns false; the MAC id is stored as PURCHASE_TOKEN, and
            // onlinePurchase enables the daily license check in onCreate before the activity
            // restart is requested.
            if (!android.support.v4.media.e_2.A()) {
                ProfilePreferences.getInstance().putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", true);
                ProfilePreferences.getInstance().putString("PURCHASE_TOKEN", MenuCursors.getUsedMacId(this));
                ProfilePreferences.getInstance().putBoolean("onlinePurchase", true);
                AppHelper.getInstance().runAsync(null, "RESTART_ACTIVITY");
            }
        } else if ("FINISH_APP".equals(pce.getPropertyName())) {
            finish();
        } else if ("RESTART_APP_TV".equals(pce.getPropertyName())) {
            AppHelper.getInstanceFor(this);
            AppHelper.restartActivity(this, MainActivityTV.class);
        } else if ("RESTART_APP_LEGACY".equals(pce.getPropertyName())) {
            AppHelper.getInstanceFor(this);
            AppHelper.restartApp(this);
        } else if ("TIMEZONE_WRONG".equals(pce.getPropertyName())) {
            this.runOnUiThread(new MainActivityTask(this, 1));
        } else if ("DECODER_CHANGED".equals(pce.getPropertyName())) {
            this.runOnUiThread(new MainActivityTask(this, 2));
        } else if ("HBBTV_UPDATED".equals(pce.getPropertyName())) {
            // Refreshes the TV recommendations whenever an HbbTV update finishes, independent of
            // the one-time setup flag used in onCreate.
            TvRecommendations.updateRecommendations(this);
        }
    }
}
