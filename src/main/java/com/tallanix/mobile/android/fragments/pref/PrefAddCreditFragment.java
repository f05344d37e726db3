/*
 * Builds the add-credit settings screen, linking a voucher entry to a dialog and filling a
 * category with one priced preference per credit product. Products load on a background task that
 * queries the billing inventory for ids generated from the profile currency. If unfinished credit
 * purchases are found, a pending-purchases dialog is shown instead of the list. That dialog leads
 * to retrying, Beacon help, or, after a warning, consuming open purchases. Between onCreate and
 * onDestroy the fragment is subscribed to the core event bus, so credit updates reset the billing
 * currency and failed purchases trigger a fresh inventory check.
 */
package com.tallanix.mobile.android.fragments.pref;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.billing.util.IabException;
import com.belmevia.sdk.pub.billing.util.IabResult;
import com.belmevia.sdk.pub.billing.util.Inventory;
import com.belmevia.sdk.pub.billing.util.Purchase;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.billing.util.SkuDetails;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPurchaseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.facebook.internal.Validate;
import com.melvinia.beacon.Beacon;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.MelviNiaWrapper;
import com.tallanix.mobile.android.core.ProfileHandler;
import com.tallanix.mobile.android.data.billing.BillingProductNew;
import com.tallanix.mobile.android.dialogs.VoucherDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrefAddCreditFragment extends PreferenceFragment{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.sw_pref_addcredit);
		onInitPrefs();
		// Paired with the unsubscribe in onDestroy, so the @SCEventCallback handlers below are
		// registered only for the fragment's lifetime.
		SCCoreFacade.instance().subscribe(this);
	}
	
	@Override
	public void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	@SCEventCallback
	private void onEvent(SCCreditUpdateEvent evt){
		Ln.d("tallanix", "PrefAddCreditFragment.onEvent(SCCreditUpdateEvent) - evt: %s", evt);
		// An update without a value leaves the billing currency as it was.
		if(evt.getValue() != null){
			SCBillingManager.instance().setCurrency(evt.getValue().getCurrency());
		}
	}
	
	@SCEventCallback
	private void onEvent(SCPurchaseEvent evt){
		Ln.d("tallanix", "PrefAddCreditFragment.onEvent(SCPurchaseEvent) - evt: %s", evt);
		if(!evt.isSuccess()){
			Ln.w("tallanix", "* * * Warning: PrefAddCreditFragment.onEvent() - purchase failed");
			// Returns true when the inventory is null or has no purchases, and false when
			// purchases remain or the query throws. onFailure passes _purchases, which stays null
			// after an exception; showPendingPurchasesDialog returns early on null. Unlike
			// handleOpenPurchases, this path does not filter out line products.
			new SimpleAsyncTask<Boolean>(getActivity(), 0, null, null){
				private List<Purchase> _purchases;
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						Inventory inv = SCBillingManager.instance().queryInventory();
						if(inv == null){
							return true;
						}
						
						_purchases = inv.getAllPurchases();
						
						return _purchases.isEmpty();
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
				}
				
				@Override
				protected void onFailure() {
					showPendingPurchasesDialog(_purchases);
				}
			}.execute();
		}
	}

	private void onInitPrefs(){
		Preference prefVoucher = findPreference(getActivity().getString(R.string.pref_redeem_voucher));
		prefVoucher.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new VoucherDialog(getActivity()).show();
				return true;
			}
		});
		
		initCreditPrefs();
	}

	private void initCreditPrefs() {
		// Kept final so onFailure can remove the whole category when products cannot be loaded.
		final PreferenceCategory cat = (PreferenceCategory)findPreference(getActivity().getString(R.string.pref_cat_addcredit));
		Validate.notNull(cat, "Add Credit categorie not found");
		
		new SimpleAsyncTask<Inventory>(getActivity(), 0, null){
			private List<String> _skus;
			@Override
			protected Inventory doInBackground(Void... params) {
				Inventory inv = null;
				try {
					// Stored in a field because the comparator in onSuccess ranks details by their
					// position in this list.
					_skus = onGenerateSkus();
					
					if(_skus == null){
						Ln.w("tallanix", "* * * Warning: PrefAddCreditFragment.initCreditPrefs() - skus is null!");
						return null;
					}
					
					Ln.d("c2app", "PrefAddCreditFragment.initCreditPrefs() - skus: %s", Arrays.toString(_skus.toArray()));
					
					// An IabException is only printed, leaving inv null as the task result.
					inv = SCBillingManager.instance().queryInventory(true, _skus);
				} catch (IabException e) {
					e.printStackTrace();
				}
				return inv;
				
			}
			@Override
			protected void onSuccess(Inventory inv) {
				Ln.d("tallanix", "PrefAddCreditFragment.onSuccess()");
				
				// A true result means the pending-purchases dialog is already shown, so the
				// product list is not built.
				if(handleOpenPurchases(inv)){
					return;
				}
				
				List<SkuDetails> skuDetails = inv.getAllSkuDetails();
				if(skuDetails == null){
					Ln.w("tallanix", "* * * Warning: PrefAddCreditFragment.onSuccess() - sku details is null");
					return;
				}
				
				// keep the order of the generated skus; unknown skus go last
				Collections.sort(skuDetails, new Comparator<SkuDetails>() {
					@Override
					public int compare(SkuDetails lhs, SkuDetails rhs) {
						// Example: with skus [a, b, c] and details for c, x, a, the indexes are 2,
						// -1, 0, giving the order a, c, x.
						int lhsIndex = _skus.indexOf(lhs.getSku());
						int rhsIndex = _skus.indexOf(rhs.getSku());
						if(lhsIndex < 0){
							return +1;
						}
						if(rhsIndex<0){
							return -1;
						}
						return lhsIndex - rhsIndex;
					}
				});
				
				onBindAddCreditPreferences(skuDetails);
			}
			
			@Override
			protected void onFailure() {
				Ln.d("tallanix", "PrefAddCreditFragment.onFailure()");
				getPreferenceScreen().removePreference(cat);
			}
		}.execute();
	}

	/**
	 * Returns true only when at least one open purchase is not a line product and the dialog was
	 * shown. A null inventory, no purchases, or only line-product purchases all return false.
	 */
	private boolean handleOpenPurchases(Inventory inv) {
		if(inv == null){
			return false;
		}

		List<Purchase> purchases = inv.getAllPurchases();
		if(purchases == null || purchases.isEmpty()){
			Ln.d("c2app", "PrefAddCreditFragment.handleOpenPurchases() - no open purcheses");
			return false;
		}
		
		List<Purchase> credPurchases = new ArrayList<Purchase>();
		for(Purchase p : purchases){
			if(!BillingProductNew.isLineProduct(p.getSku())){
				credPurchases.add(p);
			}
			else{
				Ln.d("c2app", "PrefAddCreditFragment.handleOpenPurchases() - this is not a credit product: %s -> contiue...", p.getSku());
			}
		}
		
		if(credPurchases.isEmpty()){
			Ln.d("c2app", "PrefAddCreditFragment.handleOpenPurchases() - no credit purchases pending");
			return false;
		}
		
		showPendingPurchasesDialog(credPurchases);
		return true;
	}

	private void showPendingPurchasesDialog(final List<Purchase> purchases) {
		if(purchases == null || purchases.isEmpty()){
			Ln.d("c2app", "PrefAddCreditFragment.showPendingPurchasesDialog() - purchases is empty");
			return;
		}
		// The message names only the first purchase's order id, even when several are pending.
		String message = getString(R.string.app_addcredit_dlg_pending_purchases_text, purchases.get(0).getOrderId());
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_addcredit_dlg_pending_purchases_title)
		.setMessage(message)
		.setPositiveButton(R.string.app_addcredit_dlg_pending_purchases_btn_try_again, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry: tries to finish the open purchases, and reopens this dialog if some
				// remain.
				tryFinishOpenPurchases();
			}
		})
		.setNeutralButton(R.string.app_addcredit_dlg_pending_purchases_btn_help, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initMelviNiaBeacon(getActivity());
			}
		})
		.setNegativeButton(R.string.app_addcredit_dlg_pending_purchases_btn_ignore, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignore: opens a confirmation first, so purchases are consumed only after a
				// second positive click.
				showForceCancelWarning();
			}
		})
		.show();
		
		
	}

	private void showForceCancelWarning() {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_addcredit_dlg_ignore_warning_title)
		.setMessage(R.string.app_addcredit_dlg_ignore_warning_text)
		.setNegativeButton(R.string.app_addcredit_dlg_ignore_warning_btn_cancel, null)
		.setPositiveButton(R.string.app_addcredit_dlg_ignore_warning_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				consumeOpenPurchases();
			}
		})
		.show();
		
	}

	private void consumeOpenPurchases() {
		new SimpleAsyncTask<Boolean>(getActivity(), 0, null){
			@Override
			protected Boolean doInBackground(Void... params) {
				Ln.d("c2app", "PrefAddCreditFragment.consumeOpenPurchases()...");
				try {
					SCBillingManager.instance().consumeOpenPurchases();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}.execute();
	}

	/**
	 * The task succeeds when no purchases were open or finishing them leaves the inventory empty.
	 * It fails on a null inventory, on purchases that remain, or on any exception.
	 */
	private void tryFinishOpenPurchases() {
		new SimpleAsyncTask<Boolean>(getActivity(), 0){
			private Inventory _inventory;
			@Override
			protected Boolean doInBackground(Void... params) {
				Ln.d("c2app", "PrefAddCreditFragment.tryFinishOpenPurchases()...");
				try {
					_inventory = SCBillingManager.instance().queryInventory();
					if(_inventory == null){
						return false;
					}
					if(!_inventory.getAllPurchases().isEmpty()){
						SCBillingManager.instance().finishOpenPurchases();
						// Queries again after finishing, so success reflects the purchases that
						// are actually left.
						return SCBillingManager.instance().queryInventory().getAllPurchases().isEmpty();
					}
					else{
						Ln.w("c2app", "* * * Warning: PrefAddCreditFragment.doInBackground() - no open purchases found.");
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			
			@Override
			protected void onFailure() {
				// Uses the inventory read before finishing, so the dialog can reappear for the
				// same purchases. A null inventory shows nothing because handleOpenPurchases
				// returns false.
				handleOpenPurchases(_inventory);
			}
		}.execute();
	}


	/**
	 * The category is looked up again here rather than taken from initCreditPrefs.
	 */
	private void onBindAddCreditPreferences(List<SkuDetails> skuDetails) {
		PreferenceCategory cat = (PreferenceCategory)findPreference(getActivity().getString(R.string.pref_cat_addcredit));
		
		Validate.notNull(cat, "Add Credit categorie not found");

		BillingProductNew p;
		for(SkuDetails sku : skuDetails){
				try {
					// A sku that BillingProductNew cannot build is printed and skipped, so the
					// category may hold fewer entries than skuDetails.
					p = new BillingProductNew(sku.getSku());
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				Preference pref = new Preference(getActivity());
				pref.setTitle(sku.getTitle());
				pref.setSummary(sku.getPrice());
				pref.setOnPreferenceClickListener(new OnAddCreditClickListener(sku, p));
				cat.addPreference(pref);
			}
	}
	
    /**
     * Protected hook that supplies the sku list; this screen uses the profile currency with the
     * "cred" tag.
     */
    protected List<String> onGenerateSkus(){
        return BillingProductNew.generateProductIds(ProfileHandler.instance().getCurrency(), "cred");
    }    
    
    /**
     * Without a profile, Beacon login uses the name "unknown" and an empty reference. User
     * attributes are added and the screen opened only after login.
     */
    private void initMelviNiaBeacon(Activity context){
        SCProfile profile = SCProfileHandler.instance().getProfile();
        String name = "unknown";
        String reference = "";


        if (profile != null) {
                name = profile.getDisplayName(true);
                reference = profile.getEmail();
        }
        Beacon.login(reference, name);
		MelviNiaWrapper.Companion.addUserAttributesAndFieldData(context);
		MelviNiaWrapper.Companion.openBeaconScreen(context);
    }
    
    
	/**
	 * One instance per product preference, holding the store details and the parsed product that
	 * the click turns into a payment.
	 */
	private class OnAddCreditClickListener implements Preference.OnPreferenceClickListener{
		private SkuDetails _sku;
		private BillingProductNew _product;
		
		public OnAddCreditClickListener(SkuDetails sku, BillingProductNew product) {
			_sku = sku;
			_product = product;
		}
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Ln.d("tallanix", "PrefAddCreditFragment.onPreferenceClick() - sku: %s, amount: %d, activity: %s", _sku.getSku(), _product.getCredit(), getActivity());
			
			try {		
				// Request code 10001 and the product's credit amount as a string go to doPayment.
				// Any Throwable is printed and shown as a short toast, and the click always counts
				// as handled.
				SCBillingManager.instance().doPayment(getActivity(), 10001, _sku.getSku(), ""+_product.getCredit(), new SCBillingManager.DefaultPurchaseFinishedListener(){

					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						Ln.d("tallanix", "PrefAddCreditFragment.onIabPurchaseFinished() - success: %s, orderid: %s", result.isSuccess(), info != null ? info.getOrderId() : null);
						// Logs the result, then delegates to the default listener so its handling
						// still runs.
						super.onIabPurchaseFinished(result, info);
					}
					
				});
			} catch (Throwable e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "An error occured", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
	}
}
