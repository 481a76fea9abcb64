/*
 * Reads a product's id, price text, price in micros and currency code from the billing service's
 * listing JSON and keeps the JSON for toString; malformed JSON throws from the constructor.
 */
package com.games.googleiap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, as the Play billing service describes it in JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // Missing fields give "" or 0; micros are millionths of the currency unit, so 1990000 is
        // 1.99.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
