/*
 * Shows the compose screen for a message to one contact. create stores the contact, the layout and
 * an idle-dialog flag in the arguments. onCreate reads them back into fields, which
 * onCreateController and both controller hooks then use.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageController;

public class SCNewMessageFragment extends SCBaseFragment<INewMessageController, SCNewMessageFragment.Callbacks>{

	public static interface Callbacks extends IFragmentCallbacks {
	}
	
	public static SCNewMessageFragment create(final SCFriendData extCnt, int mode) {
		// Defaults showIdle to false.
		return create(extCnt, mode, false);
	}
	
	public static SCNewMessageFragment create(final SCFriendData extCnt, int mode, boolean showIdle) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.belmevia.sdk.contact", extCnt);
		// The mode parameter is stored under the layout key.
		bundle.putInt("com.belmevia.sdk.layout", mode);
		bundle.putBoolean("com.belmevia.sdk.show_idle", showIdle);
		SCNewMessageFragment f = new SCNewMessageFragment();
		f.setArguments(bundle);
		return f;
	}

	private SCFriendData _data;
	private boolean _showIdleDialogWhileSending;
	
	public SCNewMessageFragment() {
		super(Callbacks.class);
	}

    @Override
    protected int getDefaultLayout() {
         return R.layout.sc_new_message;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The contact key must be present or the fragment refuses to start, although that key may
		// still map to a null value.
		if(getArguments() == null || !getArguments().containsKey("com.belmevia.sdk.contact"))
			throw new IllegalStateException("Argument NewMessageFragment.EXTRA_DATA_EXTERNAL_CONTACT must not be null");		
		
		// Both fields are set before super.onCreate runs.
		_data = (SCFriendData)getArguments().getSerializable("com.belmevia.sdk.contact");
		_showIdleDialogWhileSending = getArguments().getBoolean("com.belmevia.sdk.show_idle");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().newMessage();
	}

	@Override
	protected void onControllerPostCreate(INewMessageController controller) {
		controller.setData(_data);
	}

	/**
	 * The controller receives the same contact here and again in onControllerPostCreate.
	 */
	@Override
	protected void onControllerPreCreate(INewMessageController controller) {
		controller.setData(_data);
	}

	@Override
	protected INewMessageController onCreateController(View v,
			SCViewDescription vd) {
		// Reads _showIdleDialogWhileSending, so it depends on onCreate having run first; the
		// fragment itself is passed as the third argument.
		return new SCNewMessageController(v, vd, this, null, _showIdleDialogWhileSending);
	}
}
