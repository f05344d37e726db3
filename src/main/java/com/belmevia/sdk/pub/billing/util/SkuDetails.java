package com.belmevia.sdk.pub.billing.util;

/**
 * A product offered through in-app billing, as the billing service lists it.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mPrice;

    public SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getPrice() { return mPrice; }
}
