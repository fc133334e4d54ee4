package billing;

import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's ProductDetails (the billing library is not on the class path):
 * b the product's JSON, c product id, d product type, e title, f details token, g serialized doc id.
 * The stand-in store lists no products, so none is ever made outside tests.
 */
public final class ProductDetails {
    public final JSONObject b;
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final String g;
    public final Offer offer;

    public ProductDetails(final String json) throws org.json.JSONException {
        this.b = new JSONObject(json);
        this.c = this.b.optString("productId");
        this.d = this.b.optString("type");
        this.e = this.b.optString("title");
        this.f = this.b.optString("skuDetailsToken");
        this.g = this.b.optString("serializedDocid");
        JSONObject offerJson = this.b.optJSONObject("oneTimePurchaseOfferDetails");
        this.offer = offerJson != null ? new Offer(offerJson.optString("offerIdToken")) : null;
    }

    /** The one-time purchase offer, or null. */
    public final Offer a() {
        return this.offer;
    }

    /** A purchase offer: a is its offer token. */
    public static final class Offer {
        public final String a;

        public Offer(final String offerToken) {
            this.a = offerToken;
        }
    }
}
