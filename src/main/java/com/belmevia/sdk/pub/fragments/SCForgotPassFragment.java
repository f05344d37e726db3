/*
 * Screen for requesting a forgotten password, whose save menu item submits the form. When the
 * controller reports InputValidityChanged, the fragment invalidates the menu. onCreateOptionsMenu
 * then enables save only while isInputValid is true. Every other event goes to the base class.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.IForgotPassController;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassController;

public class SCForgotPassFragment extends SCBaseFragment<IForgotPassController, SCForgotPassFragment.Callbacks> {
		
	public interface Callbacks extends IFragmentCallbacks {
	}

	public SCForgotPassFragment() {
		super(Callbacks.class);
	}

	public static SCForgotPassFragment create(int layout) {
		Bundle args = new Bundle();
		args.putInt("com.belmevia.sdk.layout", layout);
		SCForgotPassFragment f = new SCForgotPassFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_forgot_password;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {	
		Ln.d("fc_tmp", "SCForgotPassFragment.onMediatorEvent() - event: %s", event.getEventType());
		switch(event.getEventType()) {
		case InputValidityChanged:
			// Rebuilding the menu re-runs onCreateOptionsMenu, which reads the new validity.
			getActivity().invalidateOptionsMenu();
			break;
		default:
			super.onControllerEvent(event);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.sc_menu_forgot_pass, menu);
		
		// Without a controller the save item keeps its inflated state, since validity cannot be
		// read yet.
		if(getController() == null)
			return;
		
		boolean valid = getController().isInputValid();
		
		MenuItem miSave = menu.findItem(R.id.menu_save);
		if(miSave != null) {
			// The item is disabled rather than hidden, so it stays visible while the input is
			// invalid.
			miSave.setEnabled(valid);
		}
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().forgotPass();
	}

	protected void onMenuSaveClicked(MenuItem item) {
		// With no controller the tap is still reported as handled, but nothing is submitted.
		if(getController() != null) {
			getController().submit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; other items go to the base class.
		if(item.getItemId() == R.id.menu_save) {
			onMenuSaveClicked(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected IForgotPassController onCreateController(View view, SCViewDescription vd) {
		return new SCForgotPassController(view, vd);
	}	
	
}
