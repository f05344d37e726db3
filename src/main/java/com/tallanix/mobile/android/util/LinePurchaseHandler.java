/*
 * Finishes in-app purchases of phone lines in two server steps, first ordering the reserved number
 * with the billing receipt and then adding the product's credit. A failure is saved as a
 * LinePurchaseError with state 0 (nothing done) or 1 (number ordered, credit missing), and the
 * record is later found and deleted by the purchase's order id. When both steps succeed, the item
 * is consumed, the record is removed and an event is posted. handleOpenPurchases retries each open
 * line purchase from its stored state. The async variant runs it in a SimpleAsyncTask and on
 * failure offers a dialog to retry, get help or consume the open purchases after a warning.
 */
package com.tallanix.mobile.android.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.IabException;
import com.belmevia.sdk.pub.billing.util.Inventory;
import com.belmevia.sdk.pub.billing.util.Purchase;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.billing.util.SkuDetails;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.events.pub.SCFlurryEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.MelviNiaWrapper;
import com.tallanix.mobile.android.data.billing.BillingProductNew;
import com.tallanix.mobile.android.db.LinePurchaseError;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinePurchaseHandler {
    // <editor-fold defaultstate="collapsed" desc="Memebrs">
    private SimpleAsyncTask<Boolean>    _purchaseTask;
    /**
     * Kept so onDestroy can dismiss it when the owning screen goes away.
     */
    private AlertDialog                 _pendingPurchasesDlg;
    /**
     * The last inventory from updateInventory; it stays null until the first query, and
     * handleOpenPurchases(false) reads it without querying.
     */
    private Inventory                   _inventory;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public void onDestroy() {
        // Call this from the owner's teardown, so no retry task or dialog is left tied to a
        // finished Activity.
        cancelPurchaseTask();
        cancelPurchasesDlg();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Purchase methods">
    private void cancelPurchaseTask() {
        if(_purchaseTask != null && !_purchaseTask.isCancelled()) {
            _purchaseTask.cancel(false);
            _purchaseTask = null;
        }
    }

    private void onPurchaseFailed(LinePurchaseError err) throws SQLException {
        // createOrUpdate replaces an existing record for the same purchase, so a failed retry
        // overwrites the state instead of adding a second record.
        LinePurchaseError.dao().createOrUpdate(err);
    }

    private void cancelPurchasesDlg() {
        if(_pendingPurchasesDlg != null && _pendingPurchasesDlg.isShowing()) {
            _pendingPurchasesDlg.dismiss();
            _pendingPurchasesDlg = null;
        }
    }

    public Inventory updateInventory() throws IabException {
        // Assigns and returns in one step; if the query throws IabException, the previous
        // _inventory stays in place.
        return _inventory = SCBillingManager.instance().queryInventory();
    }

    protected SCFlurryEvent createFlurryEvent(int didnum, final String number, final String countrycode,  int areacode, final String purpose) {
        Map<String, String> eventProps = new HashMap<>();
        eventProps.put("number", number);
        eventProps.put("areacode", "" + areacode);
        eventProps.put("countrycode", "" + countrycode);
        // Negative line numbers are reported as zero, e.g. didnum -1 gives "0".
        eventProps.put("didnum",  "" + Math.max(0, didnum));
        eventProps.put("purpose", purpose);

        // The event name depends on the purpose, e.g. purpose "work" gives "SWYLinePurpose-work".
        String eventName = "SWYLinePurpose-" + purpose;

        return new SCFlurryEvent(eventName, eventProps);
    }

    private void postFlurryEvent(int didnum, final String number, final String countrycode,  int areacode, final String purpose) {
        Ln.d("c2app", "LinePurchaseHandler.postFlurryEvent()");

        // Errors here are only printed, so reporting can never turn a completed purchase into a
        // failure.
        try {
            SCFlurryEvent ev = createFlurryEvent(didnum, number, countrycode, areacode, purpose);
            if (ev != null) {
                SCCoreFacade.instance().postEvent(ev, false);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean purchase(Purchase p, int didnum, String number, String countryname, String countrycode, int areacode, String purpose, Out<LinePurchaseError> outErr) {
        boolean success = false;
        // The error record is built up front with state 0 and handed to the caller through outErr,
        // which is cleared only on full success.
        LinePurchaseError e = new LinePurchaseError(p, didnum, number, countryname, countrycode, areacode, purpose, 0);
        if(outErr != null) outErr.value = e;
        try {
            // The inventory is refreshed on every attempt; if the query throws, the catch returns
            // false and no error record is written.
            updateInventory();
            // Early returns for a missing inventory, purchase or SKU details also skip writing an
            // error record.
            if(_inventory == null) return false;
            if(p == null) {
                Ln.w("c2app", "* * * Warning: LinePurchaseHandler.purchase() - purchase is null!");
                return false;
            }
            SkuDetails sk = _inventory.getSkuDetails(p.getSku());
            Ln.d("c2app", "LinePurchaseHandler.purchase() - purchase: %s, sku: %s, number: %s, country: %s",
                    p, sk, number, countryname);
            if(sk == null) {
                Ln.w("c2app", "* * * Warning: LinePurchaseHandler.purchase() - SkuDetails not found: %s", p.getSku());
                return false;
            }

            // order reserveed number
            success = orderNumber(p, sk, didnum, number, countryname);
            if(success) {
                success = addCredit(p, sk);
                if(!success) {
                    // state 1: number ordered, credit still to be added
                    e.setState(1);
                }
            }
            // Consuming the item and deleting the record happen only when both steps succeed;
            // otherwise the record stays for handleOpenPurchases.
            if(success) {
                if(outErr != null) {
                    outErr.value = null;
                }
                onPurchaseSuccess(p, sk);
                postFlurryEvent(didnum, number, countrycode, areacode, purpose);
            } else {
                // If the database write throws, the catch still turns the result into false.
                onPurchaseFailed(e);
            }

            Ln.d("c2app", "OrderDidSelectPlanFragment.finishPurchase() - success: %b,  purchase: %s", success, p);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    private void onPurchaseSuccess(Purchase p, SkuDetails sk) {
        Ln.d("c2app", "LinePurchaseHandler.onPurchaseSuccess() -> consume item: %s", sk);
        SCBillingManager.instance().consumeItem(p.getSku());
        // remove possible error from database
        try {
            Ln.d("c2app", "LinePurchaseHandler.onPurchaseSuccess() - deleting error from db...");
            int cols = LinePurchaseError.dao().deleteById(p.getOrderId());
            Ln.d("c2app", "LinePurchaseHandler.onPurchaseSuccess() - deleting error from db... done. columns: %d", cols);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean orderNumber(final Purchase p, final SkuDetails sk, int didnum, String number, String countryname) {
        int result = -1;
        // The price model name is derived from the SKU, and the ordering step counts as successful
        // only when the result is 0.
        String priceModel = new BillingProductNew(p.getSku()).toPriceModelName();

        Ln.d("tallanix", "LinePurchaseHandler.orderNumber() - order reserved number for didnum: %d, price model: %s ...",
                didnum, priceModel);

        result = onProcessOrdering(didnum, number, countryname, priceModel, SCBillingManager.instance().getBillingReceipt(p));
        Ln.d("tallanix", "LinePurchaseHandler.orderNumber() - order reserved number.... - done. result: %d", result);

        boolean success = result == 0;

        // The profile is refreshed whatever the result, so a partly applied order is still picked
        // up.
        SCCoreFacade.instance().updateProfile();
        return success;
    }

    /**
     * A protected hook, so a subclass can replace the server call; the default passes null as the
     * last argument.
     */
    protected int onProcessOrdering(int didnum, String number, String country, String priceModel, SCBillingReceipt billingReceipt) {
        return SCDidFacade.instance().orderReservedNumber(didnum, country, number, priceModel, billingReceipt, null);
    }

    /**
     * Amount and currency both come from the SKU through BillingProductNew, and any exception
     * gives false, so purchase() then saves state 1.
     */
    private boolean addCredit(Purchase p, SkuDetails sk) {
        Ln.d("tallanix", "LinePurchaseHandler.addCredit() - purchase: %s, sku: %s", p, sk);
        try {
            String p12key = SCBillingManager.instance().getP12();
            String serviceEmail = C2CallSdk.context().getString(R.string.sc_oauth2_service_account);
            BillingProductNew product = new BillingProductNew(p.getSku());
            Ln.d("tallanix", "LinePurchaseHandler.addCredit() - product: %s", product);

            int amount = product.getCredit();
            SCCurrency currency = SCCurrency.create(product.getCurrency());

            // The key is logged only as a presence marker, never as its value.
            Ln.d("tallanix", String.format("LinePurchaseHandler.addCredit() - addCreditGooglePlay... - amount: %d, currency: %s, serviceEmail: %s, key: %s << end",
                    amount, currency, serviceEmail, (p12key != null ? "<hidden>" : "null")));

            boolean success = SCCoreFacade.instance().addCreditGooglePlay(amount, currency,
                    p.getSku(), serviceEmail, p.getOrderId(), p.getToken(), p12key);
            Ln.d("tallanix", "LinePurchaseHandler.addCredit() - addCreditGooglePlay... - success: " + success);

            return success;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Call handlePendingPurcases methods in different ways">
    /**
     * This method will try to finish all pending line purchases.
     *
     * It runs through all pending purchases and makes an attempt to
     * finish each of them. Only if all are finished with success it will return true.
     *
     * @param updateInventory
     *          true -> query items from google first, then get pending purchases from Inventory
     * @return
     *          true -> all purchases finished with success, false -> at least one purchase failed
     */
    public boolean handleOpenPurchases(boolean updateInventory) {
        return handleOpenPurchases(updateInventory, null);
    }

    /**
     * Returns true only when every line purchase found in the inventory is finished; an empty
     * inventory also returns true.
     */
    public boolean handleOpenPurchases(boolean updateInventory, List<Purchase> outOpenPurchases) {
        Ln.d("c2app", "LinePurchaseHandler.handleOpenPurchases() - updateInventory: %b", updateInventory);
        boolean success = true;
        // Clearing first means the list holds only this run's leftovers, and it stays empty when
        // an exception aborts the run.
        if(outOpenPurchases != null) {
            outOpenPurchases.clear();
        }

        try {
            if(updateInventory) {
                updateInventory();
            }
            // With updateInventory false and no earlier query, _inventory is null; the exception
            // is caught and the method returns false.
            final List<Purchase> purchases = _inventory.getAllPurchases();
            Ln.d("c2app", "LinePurchaseHandler.handleOpenPurchases() - open purchases: %d", purchases.size());
            List<Purchase> remove = new ArrayList<>();

            for(Purchase purchase : purchases) {
                // Purchases that are not line products count as neither success nor failure, and
                // they are not removed, so they also end up in outOpenPurchases.
                if(!BillingProductNew.isLineProduct(purchase.getSku())) {
                    Ln.d("c2app", "LinePurchaseHandler.handleOpenPurchases() - this is not a line product: %s -> continue...", purchase.getSku());
                    continue;
                }
                boolean suc = false;
                Ln.d("c2app", "LinePurchaseHandler.doInBackground() - try to finish open purchase: %s", purchase);
                SkuDetails skuDetails = _inventory.getSkuDetails(purchase.getSku());
                LinePurchaseError err = LinePurchaseError.dao().queryForId(purchase.getOrderId());
                // Without a stored record the purchase cannot be resumed, so it counts as a
                // failure and stays in the open list.
                if(err == null) {
                    Ln.e("c2app", "* * * Error: LinePurchaseErrorHandler.doInBackground() - error record not found in database: %s", purchase);
                    success = false;
                    continue;
                }
                Ln.d("c2app", "LinePurchaseHandler.handleOpenPurchases() - found database item: %b", err);
                switch(err.getState()) {
                    // State 0 reruns the whole purchase, which queries the inventory again and on
                    // failure rewrites the record.
                    case 0: {
                        // order resrved number again...
                        suc |= purchase(purchase, err.getDidnum(), err.getNumber(), err.getCountryName(), err.getCountryCode(), err.getAreaCode(), err.getPurpose(), null);
                    }break;
                    // State 1 only repeats the credit step; on success the item is consumed and
                    // the record deleted.
                    case 1: {
                        // add credit again...
                        suc |= addCredit(purchase, skuDetails);
                        // try to remove possible error from database

                        if(suc) {
                            onPurchaseSuccess(purchase, skuDetails);
                        }
                    }break;
                    default:{
                        Ln.w("c2app", "* * * Warning: LinePurchaseHandler.handleOpenPurchases() - unknown state: %d", err.getState());
                        // An unknown state is treated as finished, so the purchase is dropped from
                        // the open list without being consumed here.
                        suc = true;
                    }
                }

                if(suc) {
                    remove.add(purchase);
                }
                // For example, with three line purchases where one fails, success ends as false
                // and only that one is left in purchases.
                success &= suc;
            }
            purchases.removeAll(remove);
            if(outOpenPurchases !=  null) {
                outOpenPurchases.addAll(purchases);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Preferred way to call handleOpenPurchases(...)
     *
     * @param ctx
     *      Activity context
     * @param updateInventroy
     *      false -> use the last queried inventory, true -> query the inventory before handling the open purchases
     */
    public void handleOpenPurchasesAsync(final Activity ctx, final boolean updateInventroy) {
        Ln.d("c2app", "LinePurchaseHandler.handleOpenPurchasesAsync() - updateInventory: %b", updateInventroy);
        cancelPurchaseTask();
        // The list is filled in the background by handleOpenPurchases and then read by onFailure
        // to build the dialog.
        _purchaseTask = new SimpleAsyncTask<Boolean>(ctx, 0, null) {
            private List<Purchase> _openPurchases = new ArrayList<>();
            @Override
            protected Boolean doInBackground(Void... voids) {
                return handleOpenPurchases(updateInventroy, _openPurchases);
            }
            @Override
            protected void onFailure() {
                showPendingPurchasesDialog(ctx, _openPurchases);
            }
        };
        _purchaseTask.execute();
    }

    /**
     * Returns without showing anything when nothing is pending.
     */
    public void showPendingPurchasesDialog(final  Activity ctx, final List<Purchase> purchases) {
        if(purchases == null || purchases.isEmpty()) {
            Ln.d("c2app", "PrefAddCreditFragment.showPendingPurchasesDialog() - purchases is empty");
            return;
        }
        // Only the first order id appears in the text; with three pending purchases, the other two
        // are not named.
        String sid = purchases.get(0).getOrderId();
        String text = ctx.getString(R.string.app_addcredit_dlg_pending_purchases_text, sid);
        // The dialog is stored so cancelPurchasesDlg can dismiss it later.
        _pendingPurchasesDlg = new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_addcredit_dlg_pending_purchases_title)
                .setMessage(text)
                .setPositiveButton(R.string.app_addcredit_dlg_pending_purchases_btn_try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A retry always queries a fresh inventory rather than using the
                                // cached one.
                                handleOpenPurchasesAsync(ctx, true);
                            }
                        }).setNeutralButton(R.string.app_addcredit_dlg_pending_purchases_btn_help,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                initMelviNiaBeacon(ctx);
                            }
                        }).setNegativeButton(R.string.app_addcredit_dlg_pending_purchases_btn_ignore,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "Ignore" does nothing by itself; open purchases are only
                                // consumed after the second warning is confirmed.
                                showForceCancelWarning(ctx);
                            }
                        })
                .show();
    }

    private void showForceCancelWarning(final Activity ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(R.string.app_addcredit_dlg_ignore_warning_title)
                .setMessage(R.string.app_addcredit_dlg_ignore_warning_text)
                .setNegativeButton(R.string.app_addcredit_dlg_ignore_warning_btn_cancel,null)
                .setPositiveButton(R.string.app_addcredit_dlg_ignore_warning_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        consumeOpenPurchases(ctx);
                    }
                })
                .show();
    }

    private void consumeOpenPurchases(final Activity ctx) {
        // The Boolean result is not read by any code here, so a failure is only seen in the
        // printed stack trace.
        new SimpleAsyncTask<Boolean>(ctx, 0, null) {
            @Override
            protected Boolean doInBackground(Void... params) {
                Ln.d("c2app", "PrefAddCreditFragment.consumeOpenPurchases()...");
                try {
                    SCBillingManager.instance().consumeOpenPurchases();
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }.execute();
    }

    private void initMelviNiaBeacon(Activity context) {
        // These defaults are used when no profile is loaded.
        String userName = "unknown";
        String userIdentifier = "";
        SCProfile profile = SCProfileHandler.instance().getProfile();
        if(profile != null) {
            userName = profile.getDisplayName(true);
            userIdentifier = profile.getEmail();
        }

        // The login is done before the user attributes are added and the help screen is opened.
        Beacon.login(userIdentifier, userName);
        MelviNiaWrapper.Companion.addUserAttributesAndFieldData(context);
        MelviNiaWrapper.Companion.openBeaconScreen(context);
    }
    // </editor-fold>
}
