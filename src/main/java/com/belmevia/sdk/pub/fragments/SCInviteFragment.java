/*
 * Shows the invite form and passes the invitation from the arguments to an SCInviteController. The
 * save item stays enabled only while the controller reports valid input. An InputValidityChanged
 * event rebuilds the menu, and other events go to the base class. Save submits the form through
 * the controller.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.invite.controller.IInviteController;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteController;

public class SCInviteFragment extends SCBaseFragment<IInviteController, SCInviteFragment.Callbacks>{

	public static interface Callbacks extends IFragmentCallbacks {
		
	}
	
	/**
	 * Read in onCreate; it is null when the invitation passed to create was null.
	 */
	private SCInvitation _invitation;
		
	public SCInviteFragment() {
		super(Callbacks.class);
	}

    public static SCInviteFragment create(int layout, SCInvitation invitation) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.belmevia.sdk.layout", layout);
        bundle.putParcelable("com.belmevia.sdk.data_invitation", invitation);
        SCInviteFragment f = new SCInviteFragment();
        f.setArguments(bundle);
        return f;
    }

	@Override
	protected int getDefaultLayout() {
	     return R.layout.sc_invite;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "InviteFragment.onMediatorEvent() - event: %s", event.getEventType());
		
		switch (event.getEventType()) {
		case InputValidityChanged:
			// Rebuilding the menu reruns onCreateOptionsMenu, which reads isInputValid again.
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
		_invitation = getArguments().getParcelable("com.belmevia.sdk.data_invitation");
		Ln.d("fc_tmp", "SCInviteFragment.onCreate() - %s", _invitation);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
        // The change-password menu is reused here, and only its save item is touched.
        inflater.inflate(R.menu.sc_menu_changepass, menu);
        
        // Without a controller, the save item keeps the enabled state it was inflated with.
        if(getController() == null)
        	return;
        
        boolean allValid = getController().isInputValid();
        MenuItem item = menu.findItem(R.id.menu_save);
        if(item != null)
        	item.setEnabled(allValid);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().invite();
	}

	protected void onMenuSaveClicked(MenuItem item){
		// A save click with no controller does nothing.
		if(getController() != null)
			getController().submit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == R.id.menu_save){
    		onMenuSaveClicked(item);
    		return true;
    	}
    	
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onControllerPostCreate(IInviteController controller) {
		super.onControllerPostCreate(controller);
		// The invitation is handed over after the base post-create step.
		controller.setData(_invitation);
	}

	@Override
	protected IInviteController onCreateController(View v,
			SCViewDescription vd) {
		return new SCInviteController(v, vd);
	}

}
