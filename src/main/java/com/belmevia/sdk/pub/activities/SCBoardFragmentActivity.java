/*
 * Shows the message board for one user. It reads the user id and an optional layout from the
 * intent, sets the title to the contact's display name, and places a board list fragment and a
 * message input fragment into two containers of the inflated layout. A new intent reruns the same
 * setup with no saved state, which replaces the content view and both fragments.
 */
package com.belmevia.sdk.pub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.fragments.SCBoardFragment;
import com.belmevia.sdk.pub.fragments.SCNewMessageFragment;
import com.belmevia.sdk.pub.fragments.communication.IBoardFragmentCommunictation;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;

public class SCBoardFragmentActivity extends SCBaseFragmentActivity 
									 implements SCBoardFragment.Callbacks, SCNewMessageFragment.Callbacks,
									 ILoaderHandlerContext, IControllerRequestListener  {

	private View _view;
	private String _userid;
	
	/**
	 * Both fragments are built before the transaction starts, so a failure in either one leaves
	 * nothing committed. An example is the IllegalStateException from
	 * onCreateMessageInputFragment; the failure is logged and the activity finishes. A null
	 * fragment leaves its container untouched.
	 */
	private void onInitFragments() {
			
		try {
			Fragment fragmentBoard = onCreateBoardFragment(_userid);
			Fragment fragmentChatInput = onCreateMessageInputFragment(_userid);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if(fragmentBoard != null)
				ft.replace(R.id.view_board_list_container, fragmentBoard);
			if(fragmentChatInput != null)
				ft.replace(R.id.view_board_input_container, fragmentChatInput);
			
			ft.commit();
		}
		catch(Throwable t) {
			Ln.e("fc_err", "onInitFragments", t);
			finish();
		}
		
		
	}
	
	protected int getBoardPartListLayout() {
		return R.layout.sc_board_part_list;
	}
	
	protected int getBoardPartInputLayout() {
		return R.layout.sc_board_part_chatinput;
	}
	
	/**
	 * A missing filter-mask extra reads as 0 here, while onCreateBoardFragment reads the same
	 * extra with -1 as its default.
	 */
	protected int getFilterMask() {
		Intent intent = getIntent();
		return intent.getIntExtra("com.belmevia.sdk.filtermask", 0);
	}
	
	public String getUserid() {
		return _userid;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInitWithIntent(getIntent(), savedInstanceState);
	}

	protected void onInitWithIntent(Intent intent, Bundle savedInstanceState) {
		_userid = intent.getStringExtra("com.belmevia.sdk.userid");
		setTitle(C2CallSdk.contactResolver().getDisplayNameByUserid(_userid, true));

		
		int layout = intent.getIntExtra("com.belmevia.sdk.layout", 0);
		
		// A layout extra that is 0 or missing falls back to the default board layout.
		if(layout == 0)
			layout = R.layout.sc_board;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		_view = inflater.inflate(layout, null);
		setContentView(_view);
		// The saved state is passed but not used; restoreFragment always builds fresh fragments.
		restoreFragment(savedInstanceState);
	}
	
	protected Fragment onCreateBoardFragment(String userid) {
		int listLayout = getBoardPartListLayout();
		int filterMask = getIntent().getIntExtra("com.belmevia.sdk.filtermask", -1);
		// Uses the _userid field, not the parameter. onInitFragments passes that field, so both
		// hold the same value there.
		return SCBoardFragment.create(_userid, filterMask, listLayout);
	}
	/**
	 * Returns null for a null user id, so the board shows no input. Otherwise the friend comes
	 * from ContactExtra for a plus-prefixed number, or from the database by id. If neither yields
	 * one, an ad hoc friend is used, named from the username extra or from the unknown label when
	 * that extra is empty. Any exception becomes an IllegalStateException.
	 */
	protected Fragment onCreateMessageInputFragment(String userid) {
		Ln.d("fc_tmp", "SCBoardFragmentActivity.onCreateMessageInputFragment() - userid: %s", userid);
		if(userid == null)
			return null;
		SCFriendData friendData = null;
		String myUuid = "9bc2858f1194dc1c107";
		// When userid is null, no input fragment is built, so this fixed id is never used.
		String targetUuid = userid != null ? userid : myUuid; 
		try {
			friendData = userid == null ? null :
				StringUtil2.isPlusPrefixedNumber(targetUuid) 
					? ContactExtra.newContact(targetUuid) 
							: SCFriendData.dao().queryForId(targetUuid);
			
			if(friendData == null) {
				friendData = new SCFriendData(targetUuid);
				String userName = getIntent().getStringExtra("com.belmevia.sdk.username");
				
				if(StringUtil2.isEmpty(userName)) {
					userName = getString(R.string.sc_std_label_unknown);
				}
				friendData.setFirstname(userName);
				
				Ln.d("c2app", "SCBoardFragmentActivity.onCreateMessageInputFragment() - friend not found -> create adhoc friend with userid: %s, name: %s",
						targetUuid, userName);
			}
			
			return SCNewMessageFragment.create(friendData, getBoardPartInputLayout(), false);

		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("No friend found for userid: " + targetUuid);
		}
			
		
	}

	public void restoreFragment(Bundle savedInstanceState) {
		onInitFragments();
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onInitWithIntent(intent, null);
	}

	@Override
	public void onRegisterBoardCommunictation(IBoardFragmentCommunictation fragmentcom) {
		// NOP
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks the root view to be laid out again on the next layout pass.
		if(_view != null)
			_view.forceLayout();
	}
}
