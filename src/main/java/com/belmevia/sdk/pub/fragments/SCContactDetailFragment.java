/*
 * Shows and edits the details of one contact. onCreate reads the user id and type from the
 * arguments and loads the contact by type: a device contact for -2, a serialized object for -3,
 * and otherwise the friend store followed by a refresh. onControllerPreCreate then hands that data
 * to the controller and rebuilds the menu, so the load in onCreate has to run before it. The
 * options menu shows either edit or save, depending on whether the controller is editing. An
 * EditModusChanged event from the controller invalidates the menu, which swaps the two items.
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
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.fragments.core.NoCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.util.KeyboardUtil;
import com.belmevia.sdk.pub.util.Validate;

public class SCContactDetailFragment extends SCBaseFragment<IContactDetailController, NoCallbacks<IContactDetailController>> {
	
	/**
	 * Contact given to the controller; it stays null if any step of the load in onCreate throws,
	 * because the exception is only printed.
	 */
	private SCFriendData _data;
	private String _userid;
	/**
	 * -2 means a device contact whose numeric id is the user id, and -3 means the whole contact
	 * travels in the arguments; any other value loads from the friend manager.
	 */
	private int _userType;
	
	/**
	 * Stores the user id, user type and layout under fixed argument keys. onCreate reads them back
	 * and throws if the user id key is missing. Type -3 instead reads the contact from the
	 * "com.belmevia.sdk.contact" argument, which this factory does not write.
	 */
	public static SCContactDetailFragment create(String userid, int userType, int layout) {
		Bundle args = new Bundle();
		args.putString("com.belmevia.sdk.userids", userid);
		args.putInt("com.belmevia.sdk.user_type", userType);
		args.putInt("com.belmevia.sdk.layout", layout);
		SCContactDetailFragment f = new SCContactDetailFragment();
		f.setArguments(args);
		
		return f;
	}

	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_contact_detail;
	}
	
    public int getUserType() {
		return _userType;
	}
	
	public String getUserid() {
		return _userid;
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		switch (event.getEventType()) {
		case EditModusChanged:
			onEditModusChanged();
			break;
		default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the user id key is checked; a missing user type reads as getInt's default 0, which
		// takes the friend-manager branch below.
		if(getArguments() == null || !getArguments().containsKey("com.belmevia.sdk.userids")) {
			throw new IllegalStateException("Argument EXTRA_DATA_USERID and EXTRA_DATA_USER_TYPE must not be null");
		}
		
		_userid = getArguments().getString("com.belmevia.sdk.userids");
		_userType = getArguments().getInt("com.belmevia.sdk.user_type");
		Ln.d("fc_tmp", "ContactDetailFragment.onCreate()  - userid: %s, userType: %d", _userid, _userType);
		// user type -3: the contact data is passed directly in the arguments
		if(_userType != -3) {
			Validate.notBlank(_userid, "The argument SCExtraData.ContactDetail.EXTRA_DATA_USERID must not be empty");
		}

		try {
			switch(_userType) {
			case -2:
				// For -2 the user id must parse as a long, e.g. "42" becomes contact id 42; a
				// non-numeric id throws NumberFormatException, which the catch below absorbs.
				long id = Long.parseLong(_userid);
				_data =  ContactsContractUtil.loadContact(getActivity(), id);
				break;
			case -3:
				_data = (SCFriendData) getArguments().getSerializable("com.belmevia.sdk.contact");
				break;
			default:
				_data = SCFriendManager.load(_userid);
				// The refresh runs on the loaded data's own manager before its phone numbers are
				// logged.
				_data.getManager().refresh();
				Ln.d("fc_tmp", "ContactDetailFragment.onCreate() - phone numbers: %s", _data.getPhoneNumbers().size());
				break;
				
			}
			Ln.d("fc_tmp", "SCContactDetailFragment.onCreate() - data: %s", _data);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sc_menu_contact_detail, menu);
		final MenuItem miEdit = menu.findItem(R.id.menu_edit);
		final MenuItem miSave = menu.findItem(R.id.menu_save);
		// edit is true when there is no controller yet or it is not editing, and save is its
		// negation, so at most one of the two items can be visible.
		boolean edit = (getController() == null || !getController().isEditing());
		boolean save = !edit;
		boolean hasNumbers = (getController() != null 
				&& getController().getExtraData() != null
				&& getController().getExtraData().getManager().hasPhoneNumbers());
		Ln.d("fc_tmp", "ContactDetailFragment.onCreateOptionsMenu() - edit: %b, save: %b", edit, save);
		if(miEdit != null) {
			// Edit also needs phone numbers on the controller's data; with no controller, edit is
			// true but hasNumbers is false, so both items stay hidden.
			boolean visible = (edit && hasNumbers);   
			miEdit.setVisible(visible);
		}
		if(miSave != null) {
			miSave.setVisible(save);
		}
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().contactDetail();
	}

	protected void onEditModusChanged() {
		// Rebuilding the menu re-runs onCreateOptionsMenu, which reads isEditing again and swaps
		// edit and save.
		getActivity().invalidateOptionsMenu();
	}

	protected void onMenuEditClicked(MenuItem item) {
		Ln.d("fc_tmp", "ContactDetailFragment.onMenuEditClicked()");
		if(getController() == null) 
			return;
		
		getController().setEditing(true, false);
	}

	protected void onMenuSaveClicked(MenuItem item) {
		// Hides the soft keyboard for this fragment's view, then asks the controller to save.
		KeyboardUtil.hideKeyboard(getView());
		getController().save();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Ln.d("fc_tmp", "ContactDetailFragment.onOptionsItemSelected() - %d", item.getItemId());
		if(item.getItemId() == R.id.menu_edit) {
			onMenuEditClicked(item);
			return true;
		}
		else if (item.getItemId() == R.id.menu_save) {
			onMenuSaveClicked(item);
			return true;
		}

		// Any other item goes to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onControllerPreCreate(IContactDetailController controller) {
		if(controller == null) {
			return;
		}
		//initialize controller dependencies here
		Ln.d("fc_tmp", "SCContactDetailFragment.onControllerPreCreate() - data: %s", _data);
		controller.setData(_data);
		// The menu may have been built before the controller existed, with both items hidden;
		// invalidating it now lets edit appear once the controller holds data with phone numbers.
		getActivity().invalidateOptionsMenu();
	}

	@Override
	protected IContactDetailController onCreateController(View view,
			SCViewDescription vd) {
		return new SCContactDetailController(view, vd);
	}
	
	
}
