package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's Purchase (the billing library is not on the class path): a
 * purchase as the store describes it in JSON (field c). The stand-in store holds none outside tests.
 */
public final class Purchase {
    public final String json;
    public final JSONObject c;

    public Purchase(final String json) throws JSONException {
        this.json = json;
        this.c = new JSONObject(json);
    }

    /** The order id, or null. */
    public final String a() {
        String orderId = this.c.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    /** The purchase token. */
    public final String b() {
        return this.c.optString("token", this.c.optString("purchaseToken"));
    }

    /** The product ids. */
    public final List<String> c() {
        ArrayList<String> products = new ArrayList<String>();
        JSONArray ids = this.c.optJSONArray("productIds");
        if (ids != null) {
            for (int index = 0; index < ids.length(); index++) {
                products.add(ids.optString(index));
            }
        } else if (this.c.has("productId")) {
            products.add(this.c.optString("productId"));
        }
        return products;
    }

    @Override
    public final String toString() {
        return "Purchase. Json: " + this.json;
    }
}
