/*
 * Lists the members of the group call for one user id. On create it fetches the call from the core
 * facade and builds a SimpleAdapter from it. While the dialog is started it is subscribed to the
 * facade's event bus, and each SCGroupCallEvent rebuilds the list on the main thread. Member ids
 * are resolved to friend records by a database query, members without a display name are skipped,
 * and the own profile's joined name is appended. When no names resolve, the list keeps its current
 * adapter.
 */
package com.belmevia.sdk.pub.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCGroupInfoDialog extends Dialog {

	private String _userid;
	private ListView _list;

	public SCGroupInfoDialog(Context context, int theme, String userid) {
		super(context, theme);
		_userid = userid;
	}
	
	/**
	 * Each row map is keyed "picture" and "name" to match the adapter's from array, and picture is
	 * always null.
	 */
	private void onAddMember(final List<HashMap<String, Object>> members, String name){
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("picture", null);
		item.put("name", name);
		members.add(item);		
	}

	private ListAdapter onCreateAdapter(final SCGroupCall groupCall) {
		Ln.d("fc_tmp", "SCGroupInfoDialog.onCreateAdapter() - groupCall: %s", groupCall);
		// Returning null makes update leave the list as it is.
		if(groupCall == null || groupCall.getMembers() == null || groupCall.getMembers().isEmpty()){
			return null;
		}
		int numMembers = 0; 
		List<SCFriendData> members = null;
		try{
			 // Selects friend rows whose _id is among the call's member ids. If the query throws,
			 // members stays null and only the own profile row can appear.
			 members = SCFriendData.dao().queryBuilder().where().in("_id", groupCall.getMembers()).query();
			 numMembers = members != null ? members.size() : 0;
		}catch(Exception exc){
			exc.printStackTrace();
		}
		Ln.d("fc_tmp", "SCGroupInfoDialog.onCreateAdapter() - members: %d", numMembers);
		
		List<HashMap<String, Object>> data_members = new ArrayList<HashMap<String, Object>>();
		String[] from = { "picture", "name" };
		// from and to pair by index, so "picture" binds to the picture view and "name" to the name
		// view.
		int[] to = { R.id.sc_active_member_picture, R.id.sc_active_member_name };
		if(members != null){
			for (SCFriendData m : members) {
				final String dispName = m.getManager().getDisplayName();
				if(StringUtil2.isEmpty(dispName)) continue;				
				onAddMember(data_members, dispName);			
	
			}			
		}
		// The own profile goes last, after the friends. For example, two named friends plus a
		// profile name give three rows.
		SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile != null){
			String name = ContactExtra.joinNames(profile.getFirstName(), profile.getLastName(), profile.getEmail());
			if(!StringUtil2.isEmpty(name)) onAddMember(data_members, name);			
		}
		if(data_members.isEmpty()){
			Ln.w("fc_tmp", "* * * SCGroupInfoDialog.onCreateAdapter() - no members resolved");
			return null;
		}else{
			return new SimpleAdapter(getContext(), data_members,
					R.layout.sc_active_member_line_row, from, to);			
		}

	}

	/**
	 * The bus delivers this on the main thread, and only between subscribe in onStart and
	 * unsubscribe in onStop.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	@SuppressWarnings("unused")
	private void onEvent(SCGroupCallEvent evt) {
		Ln.d("fc_tmp", "SCGroupInfoDialog.onEvent() - evt: %s", evt);
		update(evt.getValue());
	}

	private void onInitChildren() {
		_list = (ListView) findViewById(R.id.sc_active_groupinfo_list);

	}

	private void onInitList() {
		// Skips the first load when the layout has no list view.
		if (_list == null)
			return;
		update(SCCoreFacade.instance().getGroupCallInfo(_userid));
	}
	
	/**
	 * The adapter is replaced only when a non-null one is built.
	 */
	private void update(SCGroupCall gcoll){
		ListAdapter adapter = onCreateAdapter(gcoll);
		if(adapter == null) return;
		_list.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sc_dlg_groupinfo_title);
		setContentView(R.layout.sc_active_groupinfo);

		onInitChildren();
		onInitList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	protected void onStop() {
		// Unsubscribes before the superclass stops, so no event arrives once the dialog is
		// stopped.
		SCCoreFacade.instance().unsubscribe(this);
		super.onStop();
	}

}
