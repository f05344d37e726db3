/*
 * Wraps a single IabHelper for in-app billing. init builds the helper from a public-key string
 * resource and starts its setup; the doPayment overloads then launch a purchase flow, whose
 * outcome comes back through handleActivityResult to a purchase listener. With the default
 * listener, a successful purchase goes to finshPurchase, which parses the developer payload as a
 * coin count, credits it on the backend through SCCoreFacade and then consumes the purchase.
 * Outcomes are announced as SCPurchaseEvent posts on the default EventBus. All operations share
 * the _helper field, so init must have found a key before any payment, query or consume call.
 */
package com.belmevia.sdk.pub.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCPurchaseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCResourceUtil;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one instance exists, created eagerly in __instance and reached through instance(); the
 * constructor is private.
 */
public class SCBillingManager {

    /**
     * Interface to be called after initializing the in-app billing environment.
     *
     * @see #init(Context, IInitListener)
     */
    public interface IInitListener {

        /**
         * Called from the setup listener with the helper's result whether setup succeeded or
         * failed, so implementations must check the result themselves.
         */
        void onInitialized(IabResult result);
    }

    ;

    /**
     * Convenience listener to use default payment result destination.
     */
    public static class DefaultPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Ln.d("BillingManager", "BillingManager.OnIabPurchaseFinishedListener() - result: " + result +
                    ", purchase: " + purchase);

            // On failure a failed SCPurchaseEvent is posted and no backend credit is attempted. On
            // success the purchase goes to the singleton's onPaymentSuccess, which finishes it on
            // a new thread.
            if (result.isFailure()) {
                Log.e(TAG, "* * * Error: BillingManager.OnIabPurchaseFinishedListener() - result: " + result);
                EventBus.getDefault().post(new SCPurchaseEvent(purchase, false));
                return;
            }

            SCBillingManager.instance().onPaymentSuccess(purchase);

        }

    }


    /**
     * Request code the shorter doPayment overload passes to launchPurchaseFlow.
     */
    public static final int REQUST_CODE = 10001;

    public static SCBillingManager instance() {
        return __instance;
    }

    private SCBillingManager() {

    }

    /**
     * Initialize the in-app billing environment.
     *
     * @param context  Android context to use
     * @param listener Callback after initialization
     */
    public void init(Context context, final IInitListener listener) {
        Ln.d(TAG, "BillingManager.init()");
        final String key = C2CallSdk.context().getString(R.string.sc_app_public_key);
        // Without a key the method returns early: _helper stays as it was, so on a first call
        // isInitialized stays false, and the listener is never called.
        if (key == null) {
            Ln.d(TAG, "BillingManager.init() - no public application key found.");
            return;
        }
        // Each call replaces any earlier helper. The helper is built with the SDK context from
        // C2CallSdk.context() rather than the context argument.
        _helper = new IabHelper(C2CallSdk.context(), key);

        _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Ln.d(TAG, "In-app Billing setup fabillliled: " + result);
                } else {
                    Ln.d(TAG, "In-app Billing is set up OK");
                }

                // The listener may be null, which is how init(Context) calls this.
                if (listener != null) {
                    listener.onInitialized(result);
                }
            }
        });
        Ln.d(TAG, "BillingManager.init() - done");
    }

    public void init(Context context) {
        init(context, null);
    }

    /**
     * Only tells whether a helper exists, not whether its setup finished or succeeded.
     */
    public boolean isInitialized() {
        return _helper != null;
    }

    /**
     * Payment call with default result destination.
     *
     * @param activity Active android application activity
     * @param sku      Application specific id of the billing item
     * @param coins    Number of coins in case of "non-subscription" purchase
     */
    public void doPayment(Activity activity, String sku, int coins) {
        doPayment(activity, REQUST_CODE, sku, coins);
    }

    /**
     * Payment call with default result destination.
     *
     * @param activity    Active android application activity
     * @param requestCode Your request code
     * @param sku         Application specific id of the billing item
     * @param coins       Number of coins in case of "non-subscription" purchase
     */
    public void doPayment(Activity activity, int requestCode, String sku, int coins) {
        // The coin count travels as the developer payload string, and finshPurchase parses it
        // back. For example, 500 coins become "500" here and are credited as 500 later.
        doPayment(activity, requestCode, sku, "" + coins, new DefaultPurchaseFinishedListener());
    }

    /**
     * Detailed payment call.
     * @param activity    Active android application activity
     * @param requestCode Your request code
     * @param sku         String identifying the product for purchase.
     * @param extraData   Some extra data (passed to Gogle payment)
     * @param listener    Purchase result destinatino
     */
    public void doPayment(Activity activity, int requestCode, String sku, String extraData,
                          IabHelper.OnIabPurchaseFinishedListener listener) {
        Ln.d(TAG, "BillingManager.doPayment() - sku: %s, extraData: %s, listener: %s", sku, extraData, listener);
        // The helper takes the sku, then the request code, the listener and the extra data, in
        // that order.
        _helper.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    /**
     * Payment resule destination.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if intent is consumed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Ln.d(TAG, "BillingManager.handleActivityResult()... - request: %d, result: %d", resultCode, requestCode);
        // The activity that started the flow forwards its onActivityResult here so the helper can
        // hand the purchase to the listener given to doPayment. True means the helper handled the
        // intent.
        boolean result = _helper.handleActivityResult(requestCode, resultCode, data);
        return result;
    }


    /**
     * Used only by QueryInventoryFinishedListener's asynchronous consume. The posted event's
     * success flag mirrors the consume result.
     */
    IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
          Ln.d(TAG, "BillingManager.OnConsumeFinishedListener() - result: " + result +
                  ", purchase: " + purchase);

          if(!result.isSuccess()){
            Log.e(TAG, "* * * Error: BillingManager.OnConsumeFinishedListener() - result: " + result);
          }

          EventBus.getDefault().post(new SCPurchaseEvent(purchase, result.isSuccess()));

        }

    };

    private void onPaymentSuccess(Purchase purchase) {
        Ln.d(TAG, "BillingManager.onPaymeantSuccess() - purchase: " + purchase);
        // Passing true runs the backend credit on a new thread, so the purchase callback returns
        // at once.
        finshPurchase(purchase, true);
    }

    /**
     * Query the Google inventory for the purchase of the given SKU and consume it.
     *
     * @param sku SKu (product identifier)
     */
    public void consumeItem(final String sku) {
        Ln.d(TAG, "BillingManager.consumeItem() - sku: %s", sku);
        // The query is started through a handler on the main looper, so consumeItem(String) may be
        // called from any thread. The listener then looks up the purchase for the sku and consumes
        // it asynchronously.
        Handler handler = new Handler(C2CallSdk.context().getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                _helper.queryInventoryAsync(new QueryInventoryFinishedListener(sku));
            }
        });
    }

    /**
     * Get a Google inventory.
     * @return Inventory
     * @throws IabException
     */
    public Inventory queryInventory() throws IabException {
        // Asks for SKU details with no extra SKUs. The call returns only when the helper has
        // answered, and a failure arrives as an IabException.
        return queryInventory(true, null);
    }

    /**
     * Get Google inventory.
     * @param querySkuDetails Query the Google database for specific data.
     * @param moreSkus  Identify specific products to update az query.
     * @return Google inventory
     * @throws IabException
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Ln.d(TAG, "BillingManager.queryInventory()...");
        Inventory inventory = _helper.queryInventory(querySkuDetails, moreSkus);
        Ln.d(TAG, "BillingManager.queryInventory()... - done");
        return inventory;
    }

    /**
     * Query all purchases and try to finish them.
     * @return An empty list.
     */
    public List<Purchase> finishOpenPurchases() {
        Ln.d(TAG, "BillingManager.finishOpenPurchases()...");
        final List<Purchase> result = new ArrayList<Purchase>();
        try {
            Inventory inventory = queryInventory();
            Ln.d(TAG, "BillingManager.finishOpenPurchases() - inventory: %s", inventory);
            // A failed inventory query skips the whole loop and is only printed by the outer
            // catch. A failure on one purchase is printed by the inner catch, and the loop moves
            // on to the next purchase.
            for (Purchase purchase : inventory.getAllPurchases()) {
                Ln.d(TAG, "SCBillingManager.finishOpenPurchases() - processing purchase: %s", purchase);
                try {
                    // False runs each credit on the calling thread, so purchases are handled one
                    // after another, and the method returns only after the last one is done.
                    finshPurchase(purchase, false);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    Ln.d(TAG, "SCBillingManager.finishOpenPurchases() - processing purchase done");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Ln.d(TAG, "BillingManager.finishOpenPurchases()... - done");
        return result;
    }

    /**
     * Query all purchases and try to consume them.
     * @return An empty list.
     */
    public List<Purchase> consumeOpenPurchases() {
        Ln.d(TAG, "BillingManager.consumeOpenPurchases()...");
        final List<Purchase> result = new ArrayList<Purchase>();
        try {
            Inventory inventory = queryInventory();
            Ln.d(TAG, "BillingManager.consumeOpenPurchases() - inventory: %s", inventory);
            for (Purchase purchase : inventory.getAllPurchases()) {
                Ln.d(TAG, "SCBillingManager.consumeOpenPurchases() - processing purchase: %s", purchase);
                try {
                    // Consumes each owned purchase directly without crediting coins on the
                    // backend, unlike finishOpenPurchases. Each successful consume posts a success
                    // event.
                    consumeItem(purchase);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    Ln.d(TAG, "SCBillingManager.consumeOpenPurchases() - processing purchase done");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Ln.d(TAG, "BillingManager.finishOpenPurchases()... - done");
        return result;
    }

    /**
     * Google service account private key (p12 asset), Base64 encoded, or null on error.
     */
    public String getP12() {
        InputStream is = null;
        try {
            is = C2CallSdk.context().getAssets().open("sc_google_service_account.p12");
            // NO_WRAP gives a single Base64 line without line breaks. Any failure to open or read
            // the asset leads to null, and the stream is closed in finally either way.
            String result = Base64.encodeToString(getBytes(is), Base64.NO_WRAP);
            return result;
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Set intended application currency.
     * @param currency The currency
     */
    public void setCurrency(SCCurrency currency){
        // Null and SCCurrency.None are ignored, so the previous value stays (Dollar until another
        // currency is set).
        if(currency != null && currency != SCCurrency.None) {
            _currency = currency;
        }
    }

    /**
     * Process a payment to support backend
     *
     * @param purchase
     * @param threaded
     */
    public void finshPurchase(Purchase purchase, boolean threaded) {
        // Test mode comes from a boolean resource. Public callers cannot choose it directly.
        final boolean testmode = SCResourceUtil.getBool("sc_test_billing_fail");
        finshPurchase(purchase, threaded, testmode);
    }

    /**
     * Create a billing receipt, that is used by the web backend to identify a payment.
     *
     * @param purchase The purchase
     * @return Billing receipt
     */
    public SCBillingReceipt getBillingReceipt(Purchase purchase) {
        SCBillingReceipt receipt = new SCBillingReceipt();
        receipt.orderid = purchase.getOrderId();
        receipt.prvkey = getP12();
        receipt.receipt = purchase.getToken();
        receipt.serviceEmail = C2CallSdk.context().getString(R.string.sc_oauth2_service_account);
        receipt.sku = purchase.getSku();
        // Must run after orderid is set, because the token is derived from the profile email and
        // orderid. If it returns false, token stays null in this new receipt.
        receipt.updateToken();
        return receipt;
    }

    private void finshPurchase(final Purchase purchase, final boolean threaded, final boolean testmode) {
        Ln.d(TAG, "BillingManager.finshPurchase() - test: %b, purchase: ", testmode, purchase);
        try {
            // The key and the service e-mail are read on the calling thread before the runnable is
            // built. A key that could not be read is passed on as null.
            final String key = getP12();
            final String serviceEmail = C2CallSdk.context().getString(R.string.sc_oauth2_service_account);

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        final String payload = purchase.getDeveloperPayload();
                        // A purchase without a payload cannot be credited, so it is consumed and
                        // reported as failed.
                        if (StringUtil2.isEmpty(payload)) {
                            Ln.w("fc_tmp", "* * * Warning: SCBillingManager.finshPurchase() - payload is empty for purchase: %s", purchase);
                            consumeItem(purchase);
                            EventBus.getDefault().post(new SCPurchaseEvent(purchase, false));
                            return;
                        }

                        // A payload that is not a decimal integer, such as "abc", throws here. The
                        // catch below only prints the trace, so no event is posted and the
                        // purchase stays unconsumed.
                        final int coins = Integer.parseInt(payload);
                        Ln.d(TAG, String.format("BillingManager.finshPurchase() - " +
                                "addCreditGooglePlay... - " +
                                "amount: %d, currency: %s, serviceEmail: %s, orderId: %s << end",
                                coins, _currency, serviceEmail,  purchase.getOrderId()));
                        //--- in test mode the server call is skipped and the purchase fails
                        boolean success = !testmode && SCCoreFacade.instance().addCreditGooglePlay(
                                coins, _currency, purchase.getSku(),
                                serviceEmail, purchase.getOrderId(),purchase.getToken(), key);


                        Ln.d(TAG, "BillingManager.finshPurchase() - addCreditGooglePlay... - success: " + success);
                        // The purchase is consumed only after the backend confirms the credit.
                        // After a failed credit it stays unconsumed, so a later
                        // finishOpenPurchases finds it in the inventory again.
                        if (success) {
                            consumeItem(purchase);
                        } else {
                            Ln.w(TAG, "* * * Waring: (ignored) BillingManager.finshPurchase() - addCreditGooglePlay... - add credit on server failed");
                            EventBus.getDefault().post(new SCPurchaseEvent(purchase, false));
                        }
                        if (threaded) {
                            Ln.d(TAG, "BillingManager.finshPurchase() - done.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            // When threaded, the backend call runs on a fresh thread and this method returns at
            // once. Otherwise it runs inline, and the method returns only after the call finishes.
            if (threaded) {
                new Thread(runnable).start();
            } else {
                runnable.run();
                Ln.d(TAG, "BillingManager.finshPurchase() - done.");
            }
        } catch (Exception e) {
            // Only covers failures before or while starting the runnable, such as reading the
            // string resource. Failures inside the runnable are caught there.
            e.printStackTrace();
            EventBus.getDefault().post(new SCPurchaseEvent(purchase, false));
            return;
        }

    }


    public void consumeItem(Purchase purchase) throws IabException {
        Ln.d(TAG, "BillingManager.consumeItem() - purchase: %s", purchase);
        // Consumes on the calling thread. If consume throws an IabException, it propagates and no
        // event is posted, so the success event below follows only a completed consume.
        _helper.consume(purchase);
        EventBus.getDefault().post(new SCPurchaseEvent(purchase, true));
    }

    /**
     * Remembers the sku to consume once the asynchronous inventory query returns.
     */
    private class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        private String _sku;

        public QueryInventoryFinishedListener(String sku) {
            _sku = sku;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Ln.d(TAG, "BillingManager.QueryInventoryFinishedListener() - result: " + result +
                    ", inventory: " + inventory);

            if (result.isFailure()) {
                Log.e(TAG, "* * * Error: BillingManager.QueryInventoryFinishedListener() - result: " + result);
                return;
            }

            // A failed query or a sku with no owned purchase ends here without consuming anything
            // and without posting an event.
            if (inventory.getPurchase(_sku) == null) {
                Ln.w(TAG, "* * * Warning: BillingManager.purchase not found: %s", _sku);
                return;
            }

            _helper.consumeAsync(inventory.getPurchase(_sku), _consumeFinishedListener);
        }

    }

    ;


    public static byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = null;

        int buffSize;
        byte[] buff;

        // For a ByteArrayInputStream, available() is the exact number of remaining bytes, so a
        // single read fills the buffer.
        if (inputStream instanceof ByteArrayInputStream) {

            buffSize = inputStream.available();
            buff = new byte[buffSize];
            inputStream.read(buff, 0, buffSize);

        } else {

            byteBuffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];

            // Other streams are copied in 1024-byte chunks until read returns -1. For example,
            // 2500 bytes arrive as 1024, 1024 and 452. The stream is not closed here; the caller
            // owns it.
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                byteBuffer.write(data, 0, nRead);
            }

            buff = byteBuffer.toByteArray();
        }

        return buff;
    }


    /**
     * Null until init finds a public key; every payment, query and consume call goes through it.
     */
    private IabHelper _helper;
    private SCCurrency _currency = SCCurrency.Dollar;
    private static final String TAG = "BillingManager";
    private static SCBillingManager __instance = new SCBillingManager();


}
