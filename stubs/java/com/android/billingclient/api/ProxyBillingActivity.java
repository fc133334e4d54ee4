package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Play Billing's activity that shows the store's purchase screen (the billing
 * library is not on the class path). There is no store here: it closes at once and nothing is bought.
 */
public final class ProxyBillingActivity extends Activity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
