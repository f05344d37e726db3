/*
 * Holds the product SKU, order id, purchase token and developer payload passed to the constructor;
 * no code here changes them afterwards.
 */
package com.belmevia.sdk.pub.billing.util;

/**
 * An in-app purchase as the billing service reports it.
 */
public class Purchase {
    String mSku;
    String mOrderId;
    String mToken;
    String mDeveloperPayload;

    public Purchase(String sku, String orderId, String token, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    /**
     * Only the SKU and order id are shown, so the token and payload stay out of log output.
     */
    public String toString() { return "Purchase(sku: " + mSku + ", order: " + mOrderId + ")"; }
}
