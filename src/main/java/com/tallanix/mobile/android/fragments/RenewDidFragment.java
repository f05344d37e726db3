/*
 * Renewal version of the number plan-selection screen. It reuses the parent fragment's flow but
 * supplies its own layout, product ids built with the "ext" tag, and a purchase handler whose
 * ordering step calls SCDidFacade.extendNumber on the chosen number. It passes the number, its
 * didnum and country in as fragment arguments.
 */
package com.tallanix.mobile.android.fragments;

import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.ProfileHandler;
import com.tallanix.mobile.android.data.billing.BillingProductNew;
import com.tallanix.mobile.android.util.LinePurchaseHandler;

import java.util.List;

public class RenewDidFragment extends OrderDidSelectPlanFragment {
	
	/**
	 * Packs the three values under the OrderDid argument keys and hands the bundle to
	 * create(Bundle), so a caller holding a ready bundle with these keys can call that overload
	 * directly.
	 */
	public static RenewDidFragment create(String number, int didnum, SCDidPricingTable.Country country){
		Bundle args = new Bundle();
		args.putString("com.tallanix.mobile.android.OrderDid.NUMBER", number);		
		args.putInt("com.tallanix.mobile.android.OrderDid.DIDNUM", didnum);
		args.putSerializable("com.tallanix.mobile.android.OrderDid.COUNTRY", country);
		
		return create(args);
	}
	

	public static RenewDidFragment create(Bundle args){
		RenewDidFragment f = new RenewDidFragment();
		f.setArguments(args);
		return f;
	}	
	
	@Override
	protected LinePurchaseHandler onCreatePurchaseHandler() {
		// The anonymous handler's ordering step logs its inputs and returns the int result of
		// extendNumber unchanged. It passes didnum, country, plan model and billing receipt, while
		// the number string is only logged.
		return new LinePurchaseHandler(){
			@Override
			protected int onProcessOrdering(int didnum, String number, String country, String priceModel, SCBillingReceipt receipt) {
				Ln.d("swtch", "RenewDidFragment.onProcessOrdering() - didnum: %d, country: %s, number: %s, priceModel: %s", didnum, country, number, priceModel);
				return SCDidFacade.instance().extendNumber(didnum, country, priceModel, receipt);
			}			
		};
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Makes the same extendNumber call and logs the same way as the handler's onProcessOrdering
	 * above, so both paths give the same result for the same arguments.
	 */
	protected int onProcessSelection(int didnum, String country, String number, String priceModel, SCBillingReceipt receipt) {
		Ln.d("swtch", "RenewDidFragment.onProcessSelection() - didnum: %d, country: %s, number: %s, priceModel: %s", didnum, country, number, priceModel);
		return SCDidFacade.instance().extendNumber(didnum, country, priceModel, receipt);
	}	
	
    @Override
    protected List<String> onGenerateSkus() {
        // Product ids come from the profile currency with the "ext" tag, where the add-credit
        // screen uses "cred" with the same generator.
        return BillingProductNew.generateProductIds(ProfileHandler.instance().getCurrency(), "ext");
    }
	   	
    @Override
    protected int getViewResource() {
        return R.layout.app_renew_number;
    }
}
