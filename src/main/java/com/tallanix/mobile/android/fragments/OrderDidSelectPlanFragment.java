/*
 * Shows the number being ordered and a list of purchasable plans, then buys the chosen plan and
 * hands the purchase to a line purchase handler. The arguments packed by create are read and
 * validated in onCreate. onCreateView then binds the views and starts a background inventory query
 * for the SKUs from onGenerateSkus. When the query returns, the SKU details are sorted into
 * generation order and bound to the list, and a tap starts an in-app payment whose success runs a
 * second background task that registers the line. Protected hooks let a subclass swap the layout,
 * the SKU list and the purchase handler.
 */
package com.tallanix.mobile.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.IabException;
import com.belmevia.sdk.pub.billing.util.IabHelper;
import com.belmevia.sdk.pub.billing.util.IabResult;
import com.belmevia.sdk.pub.billing.util.Inventory;
import com.belmevia.sdk.pub.billing.util.Purchase;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.billing.util.SkuDetails;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.Validate;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.PhoneNumberFormatter;
import com.tallanix.mobile.android.core.ProfileHandler;
import com.tallanix.mobile.android.data.billing.BillingProductNew;
import com.tallanix.mobile.android.util.LinePurchaseHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user select a billing plan for ordering a number
 */
public class OrderDidSelectPlanFragment extends Fragment {

    // =========================================================================
    // Constants
    // =========================================================================

    private static final String NUMBER          = "com.tallanix.mobile.android.OrderDid.NUMBER";
    /**
     * Bundle keys shared by create and onCreate; each value that create stores is read back in
     * onCreate under the same key.
     */
    private static final String DIDNUM          = "com.tallanix.mobile.android.OrderDid.DIDNUM";
    private static final String PRICINGTABLE    = "com.tallanix.mobile.android.OrderDid.PRICINGTABLE";
    private static final String COUNTRY         = "com.tallanix.mobile.android.OrderDid.COUNTRY";
    private static final String AREACODE        = "com.tallanix.mobile.android.OrderDid.AreaCode";
    private static final String PURPOSE         = "com.tallanix.mobile.android.OrderDid.PURPOSE";
   
    // =========================================================================
    // Fields
    // =========================================================================
    private int                 _didnum;
    private TextView            _txtNumber;
    private ListView            _listPlans;
    private SCDidPricingTable   _pricingTable;    
    private String              _number;
    private int                 _areaCode;
    private String              _purpose;
    private SCDidPricingTable.Country _country;
    /**
     * Holds the running inventory query so that a later onInitPlanList call or onDestroy can
     * cancel it.
     */
    private SimpleAsyncTask<Inventory> _initPlanTask;
    private AlertDialog         _pendingPurchasesDlg;
    /**
     * Holds the running line registration task so that a newer purchase or onDestroy can cancel
     * it.
     */
    private SimpleAsyncTask<Boolean> _purchaseProgressTask;
    /**
     * Filled by the inventory task and sorted into the same order as the list rows, which lets a
     * row index select its SKU.
     */
    private List<SkuDetails>    _skuDetails;   
    private LinePurchaseHandler _linePurchaseHandler;
   

    // =========================================================================
    // Public Methods
    // =========================================================================

    /***
     * Create a new instance
     * 
     * @return the OrderDidSelectPlanFragment instance
     */
    public static OrderDidSelectPlanFragment create(SCDidPricingTable pricingTable, String number, int didnum, SCDidPricingTable.Country country, int areaCode, String purpose){
        Bundle args = new Bundle();              
        // Every argument is stored under its key; onCreate later rejects a blank number, a null
        // country or pricing table, and a negative didnum.
        args.putString(NUMBER, number);
        args.putInt(DIDNUM, didnum);
        args.putSerializable(COUNTRY, country);
        args.putSerializable(PRICINGTABLE, pricingTable);
        args.putInt(AREACODE, areaCode);
        args.putString(PURPOSE, purpose);
        OrderDidSelectPlanFragment f = new OrderDidSelectPlanFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy(){
        // Releases the purchase handler and cancels both background tasks started by this fragment
        // before the superclass teardown runs.
        _linePurchaseHandler.onDestroy();
        SCBaseController.cancelTask(_initPlanTask);
        SCBaseController.cancelTask(_purchaseProgressTask);
        if(_pendingPurchasesDlg != null)
            _pendingPurchasesDlg.dismiss();
        super.onDestroy();
    }


    // =========================================================================
    // Inherited methods
    // =========================================================================    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The handler comes from an overridable hook and is created before any argument is read,
        // so a subclass can supply its own before any purchase can start.
        _linePurchaseHandler = onCreatePurchaseHandler();
        _number = getArguments().getString(NUMBER);
        // A missing didnum defaults to -1, which the check below rejects; areaCode has no such
        // check and defaults to 0 when absent.
        _didnum = getArguments().getInt(DIDNUM, -1);
        _country = (SCDidPricingTable.Country) getArguments().getSerializable(COUNTRY);        
        _areaCode = getArguments().getInt(AREACODE);
        _purpose = getArguments().getString(PURPOSE);
        _pricingTable = (SCDidPricingTable) getArguments().getSerializable(PRICINGTABLE);
        // These checks run before onCreateView, so the view setup and both tasks can rely on the
        // number, country and pricing table being present.
        Validate.notBlank(_number, "_number must not be empty");
        Validate.notNull(_country, "_country must not be null");
        Validate.notNull(_pricingTable, "_pricingTable must not be null");
        Validate.isTrue(_didnum >= 0, "Invalid didnum: %d", _didnum);
    }
    
    protected LinePurchaseHandler onCreatePurchaseHandler(){
        return new LinePurchaseHandler();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getViewResource, so a subclass layout must still contain the two
        // view ids looked up in onInitChildren.
        View v = inflater.inflate(getViewResource(), container, false);                
        onInitChildren(v);
        return v;
    }

    // =========================================================================
    // Private Methods
    // =========================================================================
   
    protected void onInitChildren(View v){
        _txtNumber  = (TextView) v.findViewById(R.id.sw_select_plan_txt_number);
        _listPlans  = (ListView) v.findViewById(R.id.sw_select_plan_list);
        _txtNumber.setText(PhoneNumberFormatter.formatNumber(_number));
        // The plan query starts as soon as the views exist, so the list is filled asynchronously
        // after the fragment is shown.
        onInitPlanList();
    }
    
    
    private void onInitPlanList(){
        Ln.d("tallanix", "OrderDidSelectPlanFragment.onInitPlanList() - pricingTable: %s, Currency: %s", _pricingTable, ProfileHandler.instance().getCurrency());        
        
        // A task left from an earlier view creation is cancelled with cancel(false), which does
        // not interrupt it, before a new task replaces it.
        if(_initPlanTask != null){
            _initPlanTask.cancel(false);
        }
    
        _initPlanTask = (SimpleAsyncTask<Inventory>) new SimpleAsyncTask<Inventory>(getActivity(), 0L, null) {
            // Set in doInBackground and read later by the comparator in onSuccess, which uses
            // positions in this list as the sort key.
            private List<String> _skus;
            @Override
            protected Inventory doInBackground(Void... params) {
                Inventory i = null;
                try {
                    _skus = onGenerateSkus();
                    // A null SKU list, like an IabException below, leaves the result null and
                    // skips the inventory query.
                    if(_skus == null){
                        Ln.w("tallanix", "* * * Warning: OrderDidSelectPlanFragment.onInitPlanList() - skus is null!");                              
                        return i;
                    }
                    Ln.d("c2app", "OrderDidSelectPlanFragment.onInitPlanList() - skus: %s", Arrays.toString(_skus.toArray()));
                    i = SCBillingManager.instance().queryInventory(true, _skus);
                } catch (IabException e) {
                    e.printStackTrace();
                }

                return i;
            }

            @Override
            protected void onSuccess(Inventory inventory) {
                Ln.d("tallanix", "OrderDidFragment.onSuccess() - inventory: %s", inventory);
                _skuDetails = inventory.getAllSkuDetails();
                if(_skuDetails == null){
                    Ln.w("tallanix", "* * * Warning: OrderDidSelectPlanFragment.onSuccess() - sku details is null");
                    return;
                }
                // Keep the order of the generated SKUs; unknown SKUs go last
                Collections.sort(_skuDetails, new Comparator<SkuDetails>() {
                    @Override
                    public int compare(SkuDetails x, SkuDetails y) {
                        // Example: with _skus [a, b, c] and details for c, z and a, the positions
                        // are 2, -1 and 0, so the order becomes a, c, then z; a SKU missing from
                        // the list compares as greater and sinks to the end.
                        int xpos = _skus.indexOf(x.getSku());
                        int ypos = _skus.indexOf(y.getSku());
                        if(xpos < 0)
                            return 1;
                        if(ypos < 0)
                            return -1;
                        return xpos - ypos;
                    }
                });
                onBindPlanList(_skuDetails);
            }

            @Override
            protected void onFailure() {
                Ln.d("tallanix", "OrderDidFragment.onFailure()");                
                // On failure the host activity is finished, so the user leaves the screen instead
                // of facing an empty plan list.
                getActivity().finish();

            }
        }.execute();
    }    
    
    /**
     * Overridable hook; by default it builds product ids from the profile currency and the literal
     * "num".
     */
    protected List<String> onGenerateSkus(){
       return BillingProductNew.generateProductIds(ProfileHandler.instance().getCurrency(), "num");
    }
    
    private void onBindPlanList(final List<SkuDetails> skus){
        // Adds one row per SKU in list order, showing its title, price and a fixed icon; each
        // row's Runnable only logs the SKU, and the purchase starts from the item click listener
        // set after bindList.
        SCChoiceDialog.Builder builder = new SCChoiceDialog.Builder(getActivity(), R.layout.app_select_plan_row);
        
        for(final SkuDetails cur : skus){
            builder.addItem(cur.getTitle(), cur.getPrice(), R.drawable.pref_add_credits_icon, new Runnable() {
                @Override
                public void run() {
                    Ln.d("tallanix", "OrderDidSelectPlanFragment.run() - selected SKU: %s", cur);
                }
            });
        }
        
        builder.bindList(getActivity(), _listPlans);
        _listPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
                // The row index maps straight into skus because the rows were added in the same
                // order.
                final SkuDetails sku =  skus.get(index);
                Ln.d("tallanix", "OrderDidSelectPlanFragment.onItemClick() - selected sku: %s", sku);
                // 10001 is the request code passed to the payment flow; only a successful result
                // goes on to registration, and any other result is just logged.
                SCBillingManager.instance().doPayment(getActivity(), 10001, sku.getSku(), null, new IabHelper.OnIabPurchaseFinishedListener() {
                    
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        Ln.d("tallanix", "OrderDidSelectPlanFragment.onIabPurchaseFinished() - result: %s, purchase: %s", result, purchase);
                        final Purchase p = purchase;
                        if(result.isSuccess())
                            purchaseSuccessAsync(p, sku);
                    }
                });
                
            }
        });
        
    }
    
    private void purchaseSuccessAsync(final Purchase p, final SkuDetails sku) {          
        Ln.d("c2app", "OrderDidSelectPlanFragment.purchaseSuccessAsync()");        
        // Any earlier registration task is cancelled before the new one is stored, so the field
        // refers to the latest purchase.
        SCBaseController.cancelTask(_purchaseProgressTask);              
        _purchaseProgressTask = (SimpleAsyncTask<Boolean>) new SimpleAsyncTask<Boolean>(getActivity(), 0L, null){      
            @Override
            protected Boolean doInBackground(Void... params) {
                
                // Registers the bought line using the fragment's arguments together with the
                // country's name and code; the last argument is passed as null.
                return _linePurchaseHandler.purchase(p, _didnum, _number, _country.name, _country.countryCode, _areaCode, _purpose, null);                
            }
            
            
            @Override
            protected void onSuccess(Boolean result) {
                Ln.d("c2app", "OrderDidSelectPlanFragment.onSuccess()");
                // Finishes the host activity once the task reports success, which ends the
                // ordering flow.
                getActivity().finish();

            }
            
            @Override
            protected void onFailure() {
                Ln.w("c2app", "* * * Warning: OrderDidSelectPlanFragment.onFailure()");               
                // On failure, the purchase is passed as a one-element list to the handler's
                // pending purchases dialog.
                _linePurchaseHandler.showPendingPurchasesDialog(getActivity(), Arrays.asList(p));                
            }
        }.execute();
    }
        
    /**
     * Overridable layout hook used by onCreateView.
     */
    protected int getViewResource(){
        return R.layout.app_select_plan;
    }
}
