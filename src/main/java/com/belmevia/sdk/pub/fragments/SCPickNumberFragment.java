/*
 * Lets the user type a phone number. When the OK menu item is chosen, it posts the number as an
 * SCPickNumberEvent on the default EventBus rather than returning it through callbacks. The layout
 * id and a tag travel in the fragment arguments, and the picker controller is built on the view
 * and given the extra tag. Before it is posted, the typed number is converted to E.164 with the
 * default country code.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberController;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberController;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCPickNumberFragment extends SCBaseFragment<IPickNumberController, SCPickNumberFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {

	}
	
	/**
	 * Packs both values into a Bundle and defers to create(Bundle), so both factories produce the
	 * same argument layout.
	 */
	public static SCPickNumberFragment create(int layoutId, String tag) {
		Bundle b = new Bundle();
		b.putInt("com.belmevia.sdk.layout", layoutId);
		b.putString("com.belmevia.sdk.tag", tag);
		return create(b);
	}
	
	public static SCPickNumberFragment create(Bundle data) {
		SCPickNumberFragment frag = new SCPickNumberFragment();
		frag.setArguments(data);
		return frag;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sc_menu_ok, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The OK item's id is looked up by name at runtime instead of through R.id; any other item
		// falls through to the base handling.
		if(getId("menu_ok") == item.getItemId()){
			String number = getController().getViewHolder().getItemEditSearch().getText().toString();
			// The field's text goes to the converter unchecked, even when it is empty; the event
			// carries the converted value and null as its third argument.
			number = SCCoreFacade.instance().convertToE164(number, 
					SCCoreFacade.instance().getDefaultCountryCode());
			// getTag() is the fragment tag given when the fragment was added, not the
			// "com.belmevia.sdk.tag" argument. Listeners must match on the transaction tag.
			EventBus.getDefault().post(new SCPickNumberEvent(getTag(), number, null));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_picknumber;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().pickNumber();
	}

	@Override
	protected IPickNumberController onCreateController(View view, SCViewDescription vd) {
		SCPickNumberController contr = new SCPickNumberController(view, vd, this);
		// The controller is tagged with getExtraTag(), not with the fragment's own tag.
		contr.setTag(getExtraTag());
		return contr;
	}
	
}
