/*
 * Hosts the profile editing screen: SCBaseFragment receives the sc_edit_profile default layout,
 * the profile view description and an SCProfileController. create stores a layout id in the
 * arguments under the SDK layout key. The only behaviour of its own is the options menu, whose
 * save item asks the controller to save.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileController;

public class SCProfileFragment extends SCBaseFragment<IProfileController, SCProfileFragment.Callbacks> {
	
	public interface Callbacks extends IFragmentCallbacks {

	}
	
	public static final String EXTRA_DATA_PROFILE = "fc_extra_data_profile";

	public SCProfileFragment() {
		super(Callbacks.class);
	}

	/**
	 * Builds the argument Bundle directly instead of going through a shared create(Bundle); the
	 * layout key is the only entry set.
	 */
	public static SCProfileFragment create(int layoutId) {
		Bundle b = new Bundle();
		b.putInt("com.belmevia.sdk.layout", layoutId);
		SCProfileFragment fragment = new SCProfileFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_edit_profile;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sc_menu_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compares against R.id.menu_save directly; every other item goes to the base
		// implementation.
		if(item.getItemId() == R.id.menu_save){
			onMenuSaveClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onMenuSaveClicked( ) {
		// When no controller exists, the click does nothing, yet onOptionsItemSelected still
		// reports it as handled.
		if(getController() == null)
			return;
		getController().save(true);
	}
	
	@Override
	protected IProfileController onCreateController(View view, SCViewDescription vd) {
		return new SCProfileController(view, vd);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().profile();
	}	
}
