package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.j_2;
import android.support.v4.media.n_2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzaf;
import com.google.android.gms.internal.play_billing.zzio;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import billing.BillingResponses;
import billing.BillingResult;

/**
 * Stand-in for Google Play Billing's BillingClient (the billing library is not on the class path).
 * There is no store here: connecting reports "billing unavailable", the client never becomes ready,
 * and no purchase is ever found. Only a test may put a purchase into {@link #purchases}; then the
 * client connects and reports that purchase when purchases are queried.
 *
 * Fields as the inlined billing code reads them: b library version, c and e() the handler results
 * are posted to, d the broadcast manager (n_2 kind 3, its j the receiver), e the context, f the
 * billing logger (n_2 kind 2), the booleans i, k_3, l, m, n, o, p, s the store features (none
 * supported), state 0 disconnected / 2 connected, pendingSpec the service connection (none).
 */
public final class BillingClientImpl {
    /** Purchases the stand-in store holds: empty; only tests add one. */
    public static final ArrayList<Purchase> purchases = new ArrayList<Purchase>();

    public final String b = "stand-in";
    public final Handler c = new Handler(Looper.getMainLooper());
    public final n_2 d;
    public final Context e;
    public final n_2 f;
    public boolean i;
    public boolean k_3;
    public boolean l;
    public boolean m;
    public boolean n;
    public boolean o;
    public boolean p;
    public boolean s;
    public int state = 0;
    public Object pendingSpec;
    public ExecutorService executor;

    public BillingClientImpl(final Activity activity, final ResponseListener listener) {
        this.e = activity.getApplicationContext();
        this.f = new n_2(this.e, (zzio) null);
        this.d = new n_2(this.e, listener, this.f);
    }

    /** Whether the client is connected to the store. */
    public final boolean b() {
        return this.state == 2;
    }

    /** Connects to the store: unavailable unless a test has put a purchase into the store. */
    public final void d(final BillingCallback listener) {
        if (purchases.isEmpty()) {
            this.state = 0;
            listener.onBillingSetupFinished(BillingResponses.BILLING_UNAVAILABLE);
        } else {
            this.state = 2;
            listener.onBillingSetupFinished(BillingResponses.OK);
        }
    }

    /** Acknowledges a purchase. */
    public final void a(final BillingParams params, final CheckedChangeListener listener) {
        listener.onAcknowledgeResult(b() ? BillingResponses.OK : BillingResponses.SERVICE_DISCONNECTED);
    }

    /** Queries the purchases the store holds. */
    public final void c(final BillingParams params, final AppFlags listener) {
        listener.processRestoredPurchases(b() ? zzaf.zzj(purchases) : zzaf.zzk());
    }

    public final Handler e() {
        return this.c;
    }

    /** Hands a result to the purchases listener on the main thread. */
    public final void f(final BillingResult result) {
        this.c.post(new j_2(result, this, 1));
    }

    /** The result for a call that could not be made. */
    public final BillingResult g() {
        return b() ? BillingResponses.SERVICE_TIMEOUT : BillingResponses.SERVICE_DISCONNECTED;
    }

    /** Runs task in the background; onTimeout runs if it has not finished after timeoutMs. */
    public final Future i(final Callable task, final long timeoutMs, final Runnable onTimeout, final Handler handler) {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        Future future = this.executor.submit(task);
        handler.postDelayed(new j_2(onTimeout, future, 3), timeoutMs);
        return future;
    }

    /** The store's answer to a buy request: billing unavailable. */
    public final Bundle storeAnswer() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BillingResponses.BILLING_UNAVAILABLE.responseCode);
        answer.putString("DEBUG_MESSAGE", BillingResponses.BILLING_UNAVAILABLE.debugMessage);
        return answer;
    }
}
