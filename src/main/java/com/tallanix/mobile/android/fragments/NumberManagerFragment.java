/*
 * Shows the user's phone lines as a list, one row per entry from NumberDataManager's sorted
 * numbers, bound through a SimpleAdapter with a custom view binder. The fragment joins the core
 * event bus in onCreate and leaves it in onDestroy, and phone-line or number-manager update events
 * rebuild the list on the main thread. Rows that hold a number open the line's settings screen
 * when tapped, while rows with an empty number show the order text instead. A background
 * pricing-table query can open the order screen, and open purchases are handled once the activity
 * exists.
 */
package com.tallanix.mobile.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDidFacade;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.OrderDidActivity;
import com.tallanix.mobile.android.core.PhoneNumberFormatter;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberDataManager;
import com.tallanix.mobile.android.events.NumberManagerUpdateEvent;
import com.tallanix.mobile.android.events.PhoneLineUpdateEvent;
import com.tallanix.mobile.android.fragments.pref.PrefPhoneLineActivity;
import com.tallanix.mobile.android.util.LinePurchaseHandler;
import android.util.Pair;
import com.tallanix.mobile.android.util.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumberManagerFragment extends Fragment {
	/**
	 * Pending pricing-table query, kept so a new order request or onDestroy can cancel it.
	 */
	private SimpleAsyncTask<SCDidPricingTable> _orderDidTask =null;

	/**
	 * Created with the fragment and released in onDestroy.
	 */
	private LinePurchaseHandler _linePurchaseHandler=new LinePurchaseHandler();

	public static NumberManagerFragment create(){
		return new NumberManagerFragment();
	}

	/**
	 * Assigned in onInitChildren, and onUpdateList dereferences it, so it must be set before any
	 * list rebuild.
	 */
	private ListView _list =null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register for EventBus
		SCCoreFacade.instance().subscribe(this);

		Ln.w("c2app", "NumberManagerFragment.onCreate(test) - updating profile...");
		SCCoreFacade.instance().updateProfile();
	}

	@Override
	public void onDestroy(){
		_linePurchaseHandler.onDestroy();

		// unregister for EventBus
		SCCoreFacade.instance().unsubscribe(this);

		// Cancelling here stops a pending pricing query from starting the order screen for a
		// destroyed fragment, and onSuccess also checks isCancelled.
		if (_orderDidTask!=null && !_orderDidTask.isCancelled()) {
			_orderDidTask.cancel(true);
			_orderDidTask=null;
		}

		super.onDestroy();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_linePurchaseHandler.handleOpenPurchasesAsync(getActivity(), true);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.app_number_manager, null);
		this.onInitChildren(view);
		return view;
	}
	
	private void onInitChildren(final View v){
		_list = (ListView) v.findViewById(R.id.sw_numbermanager_list);
		// Filling the list right after the view is found means rows are present when the fragment
		// first shows.
		this.onUpdateList();
	}

	private void onUpdateList(){
		final List<NumberData> nums = NumberDataManager.getSortedNumbers();

		Ln.d("tallanix", "NumberManagerFragment.onUpdateList() - size: %d", nums.size());

		// Each rebuild creates a new adapter from freshly generated row maps instead of changing
		// the old one.
		SimpleAdapter adapter = this.onCreateAdapter(this.generateListData(nums));

		_list.setAdapter(adapter);

		Ln.d("tallanix", "AddExternalUserFragment.onUpdateList() - adapter size: %d", _list.getAdapter().getCount());
	}

	private SimpleAdapter onCreateAdapter(List<Map<String, Object>> data){
		// The from and to arrays pair up by position, so "color" goes to sw_didnumber_color,
		// "alias" to sw_didnumber_alias, and so on.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.getActivity(), data, R.layout.app_did_number_listitem,
                new String[] { "color", "alias", "number", "info", "warning" }, 
                new int[] { R.id.sw_didnumber_color, R.id.sw_didnumber_alias, R.id.sw_didnumber_number, R.id.sw_didnumber_info, R.id.sw_didnumber_warning });

        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
        	

            @Override
            public boolean setViewValue(final View view, final Object data, final String textRepresentation) {

            	// Each case casts the map value to the type generateListData stores under the
            	// matching key, so both places must change together.
            	boolean res = false;
            	
            	switch(view.getId()){
            	case R.id.sw_didnumber_alias:
            		bindAlias(view, (Pair<Integer, NumberData>)data);
            		res = true;
            		break;
            	case R.id.sw_didnumber_color:
            		bindColor(view, (Integer)data);
            		res = true;
            		break;
            	case R.id.sw_didnumber_info:
            		bindInfo(view, (Pair<NumberData, Integer>)data);
            		res = true;
            		break;
            	case R.id.sw_didnumber_number:
            		bindNumber(view, (Pair<Integer, String>)data);
            		res = true;
            		break;
            	case R.id.sw_didnumber_warning:
            		bindWarning(view, (SCDidInfo)data);
            		res = true;
            		break;
				default:
					// Returning false lets SimpleAdapter apply its own binding to any other view
					// id.
					res = false;
					break;
            	}

                return res;
            }
        });
        
		return simpleAdapter;
	}
	
	private List<Map<String, Object>> generateListData(List<NumberData> nums) {
        // Each row map stores alias as (position, data), number as (id, number), color as an int,
        // info as (data, color) and warning as the expiry warning for the number.
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Row position in the sorted list (the alias pair); the number pair carries the line's id,
        // which its click listener looks up and opens.
        int i = 0;
        
        // Example: for the second number in the list with id 7, alias gets (1, nd) and number gets
        // (7, its number).
        for(NumberData nd : nums){
        	Map<String, Object> mapEntry = new HashMap<String, Object>();
        	
        	Ln.d("tallanix", "NumberManagerFragment.onUpdateList() - number: %s, name: %s", nd.getNumber(), nd.getName());

        	mapEntry.put("alias", new Pair<Integer, NumberData>(i, nd));
        	mapEntry.put("number", new Pair<Integer, String>(nd.getId(), nd.getNumber()));
        	mapEntry.put("color", nd.getColor());
        	mapEntry.put("info", new Pair<NumberData, Integer>(nd, nd.getColor()));
        	mapEntry.put("warning", NumberManager.instance().getExpiryWarning(nd.getNumber()));

        	data.add(mapEntry);

        	i++;
        }
        
        return data;
	}
	
	private void bindAlias(final View view, final Pair<Integer, NumberData> data){
		((TextView)view).setText(data.second.getName());
	}
	
	private void bindInfo(final View view, final Pair<NumberData, Integer> data){
		// INVISIBLE keeps the button's space, so rows without a number keep the same layout.
		if(data.first==null || Str.isEmpty(data.first.getNumber())){
			view.setVisibility(View.INVISIBLE);
			return;	// button enabled only for existing phone lines
		}
		// SimpleAdapter can reuse a row view that was hidden for an empty line, so visibility is
		// set back explicitly.
		view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {               
            @Override
            public void onClick(View view) {
            	openPhoneLineDetails(data.first.getId());
            }
        });
	}
	
	private void bindNumber(View view, final Pair<Integer, String> did){
		// A null pair is logged and the view keeps whatever text it had.
		if(did ==null){
			Ln.w("c2app", "* * * Warning: NumberManagerFragment.bindNumber() - did is null");
			return;
		}
		String number = did.second;
		
		// An empty number is replaced by the order label and gets the empty-row listener, but the
		// label still passes through the formatter below.
		if(Str.isEmpty(number)){
			number = this.getActivity().getString(R.string.sw_phoneline_order);
			this.initEmptyNumberView(view, did);
		}
		else if(did.first!=null){
			// A number with no id gets no click listener.
			initNumberClickListener(view, did);
		}
	
		number = PhoneNumberFormatter.formatNumber(number);
		((TextView)view).setText(number);
	}
	
	private void initNumberClickListener(View view, final Pair<Integer, String> did){
		// The line is looked up again by id, so a tap opens details only if the stored line exists
		// and still has a number.
		NumberData nd = NumberDataManager.getNumberData(did.first);

		if(nd==null || Str.isEmpty(nd.getNumber())) return;
		
		view.setOnClickListener(new View.OnClickListener() {               
            @Override
            public void onClick(View view) {
            	openPhoneLineDetails(did.first);
            }
        });
	}
	
	private void bindWarning(final View view, final SCDidInfo expiryWarning){
        Ln.d("tallanix", "NumberManagerFragment.bindWarning() - expiryWarning: %s", expiryWarning);

		view.setVisibility(View.GONE);
	}
	
	private void bindColor(View view, Integer color){
		// Unboxing means a missing color value would throw; the int is used as an ARGB color.
		int localColor = color.intValue();

		Ln.d("swyitch", "NumberManagerFragment.setViewValue() - color: %d", localColor);
		
		view.setBackgroundColor(localColor);
	}

	private void initEmptyNumberView(View view, final Pair<Integer, String> did){
		((TextView)view).setTextIsSelectable(false);
        
        view.setOnClickListener(new View.OnClickListener() {               
            @Override
            public void onClick(View view) {
            	Ln.d("tallanix", "NumberManagerFragment.onClick() - didnum: %d", did.first-1);
            }
        });
	}
	private void onOrderDid(final int did){
		Ln.d("tallanix", "NumberManagerFragment.onOrderDid() - didnum: %d", did);

		// Only one pricing query runs at a time because the previous task is cancelled before the
		// field is replaced.
		if(_orderDidTask !=null)
			_orderDidTask.cancel(true);

		_orderDidTask = new SimpleAsyncTask<SCDidPricingTable>(this.getActivity(), 0, null, null) {

			@Override
			protected SCDidPricingTable doInBackground(final Void... params) {
				try {
					// Any exception is printed and the task returns null instead of throwing.
					return SCDidFacade.instance().getTarifInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onSuccess(final SCDidPricingTable pricingTable) {
				Ln.d("tallanix", "NumberManagerFragment.onOrderDid() - didnum: %d, pricingTable: %s", did, pricingTable);

				// A task cancelled after finishing its background work must not start the order
				// screen.
				if(isCancelled()) return;
				Intent i = new Intent(getActivity(), OrderDidActivity.class);
				// The order screen gets the pricing table, the requested number slot and the
				// layout it should inflate.
				i.putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", pricingTable);
				i.putExtra("com.tallanix.mobile.android.OrderDid.DIDNUM", did);
				i.putExtra("com.tallanix.mobile.android.OrderDid.LAYOUT", R.layout.app_order_new_did);
				startActivity(i);
			}

			@Override
			protected void onFailure() {
				Ln.w("tallanix", "* * * Warning: NumberManagerFragment.onOrderDid() - failed: unable to query pricingTable");
			}
			
		};
		
		_orderDidTask.execute();
		
	}

	private void openPhoneLineDetails(final int did){
		Intent i = new Intent(getActivity(), PrefPhoneLineActivity.class);
		// The line id goes to the settings screen as an extra under this key.
		i.putExtra("com.tallanix.mobile.android.PrefPhoneLine.LINE_ID", did);
		startActivity(i);
	}

	/**
	 * Both handlers run on the main thread, which onUpdateList needs because it sets the ListView
	 * adapter.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(final PhoneLineUpdateEvent evt){
		Ln.d("tallanix", "NumberManagerFragment.onEvent() - evt: %s", evt);
		
		onUpdateList();
	}

	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	private void onEvent(final NumberManagerUpdateEvent evt){
		Ln.d("tallanix", "NumberManagerFragment.onEvent() - evt: %s", evt);
		
		onUpdateList();
	}
}
