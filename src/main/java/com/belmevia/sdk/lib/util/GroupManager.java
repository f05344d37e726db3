/*
 * Creates a chat group in two steps. createGroup asks the user for a group name in an input
 * dialog. createGroupInBackground then asks the service mediator to create the group off the UI
 * thread and reports through the caller's onSuccess and onFailure runnables. Both methods return
 * true as soon as their step has started, not when the group exists.
 */
package com.belmevia.sdk.lib.util;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.InputDialogs;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.task.ResultTask;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.Collection;

public class GroupManager {
	// ================================================================================================
	// Public static methods
	// ================================================================================================
	public static boolean createGroup(final Context context, final Collection<String> members, final Runnable onSuccess, final Runnable onFailure){
		Ln.d("fc_tmp", "GroupManager.createCroup()");
		boolean result = false;
		
		if(members == null || members.isEmpty()){
			return result;
		}
		
		try{
			Ln.d("fc_tmp", "GroupManager.createCroup() - size: %d", members.size());
			
			InputDialogs.showInputDialog(context, context.getString(R.string.sc_dlg_group_name_title), new InputResultListener() {
				@Override
				public void onInputResult(boolean isOk, String text) {
					Ln.d("fc_tmp", "GroupManager.createCroup() - inputResult()");
					// Cancelling the dialog calls neither callback.
					if(isOk){
						// OK with an empty name counts as failure, and nothing is created.
						if( StringUtil2.isEmpty(text) ){
							if(onFailure != null){
								onFailure.run();
							}
							return;
						}
						
						createGroupInBackground(context, text, members, onSuccess, onFailure);
					}
				}
			});
			// True means only that the dialog was shown; the group result arrives later through
			// the callbacks.
			result = true;
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * True once the task has started and the analytics event was sent; the group outcome is
	 * reported only through the callbacks.
	 */
	public static boolean createGroupInBackground(final Context context, final String groupName, final Collection<String> members, 
			final Runnable onSuccess, final Runnable onFailure){
		boolean result = false;
		
		Ln.d("fc_tmp", "GroupManager.createCroup() - worker");
		try{

			// The worker's result goes to SimpleAsyncTask, whose onSuccess and onFailure overrides
			// forward to the caller's runnables, each of which may be null.
			new SimpleAsyncTask<Boolean>(context, 0) {
				@Override
				protected Boolean doInBackground(Void... params) {
					return new CreateGroupWorker(groupName, members).run();
				}
				@Override
				protected void onSuccess(Boolean result) {
					if(onSuccess != null){
						onSuccess.run();
					}
				}
				@Override
				protected void onFailure() {
					if(onFailure != null){
						onFailure.run();
					}
				}
			}.execute();
			
			// Analytics errors are caught separately, so they cannot turn an already started task
			// into a false result.
			try{
				Flurry.onEvent(FlurryEventType.CreateGroup);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			result = true;			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}

	// ================================================================================================
	// Private Types
	// ================================================================================================
	private static class CreateGroupWorker implements ResultTask {
		// ================================================================================================
		// Private member vars
		// ================================================================================================
		private final String groupName;
		private final Collection<String> members;
		
		public CreateGroupWorker(String groupName, Collection<String> members){
			this.groupName = groupName;
			this.members = members;
		}
		
		@Override
		public boolean run() {
			// Success means the mediator returned a non-null value for the new group.
			return C2CallServiceMediator.getInstance().createGroup(groupName, members) != null;
		}
		
		@Override
		public int getResultCode() {
			// Always 0; only run() carries the outcome.
			return 0;
		}
	}
}
