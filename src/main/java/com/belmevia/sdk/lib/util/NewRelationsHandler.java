/*
 * Reacts to newly reported relation ids. It stops the relation events poller, logs in again in the
 * background with the stored auto-login credentials, and refreshes friends if that succeeds. A
 * relation events update is sent on a separate thread. Returns true once this work has started.
 */
package com.belmevia.sdk.lib.util;

import android.os.AsyncTask;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.Set;

public class NewRelationsHandler {

	public static boolean onNewRelations(Set<String> newIds){
		boolean success = false;
		
		// For a null or empty set nothing is started and false is returned.
		if(newIds == null)
			return success;
		
		try{
			if(!newIds.isEmpty()){
				Ln.d("fc_tmp", ">>>>>>>>>>>>>>>>>>> newRelations is not empty: %d", newIds.size());
				
				RelationEventsPoller.getInstance().stop();
				
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						int result = -1;
						
						try{
							// Re-login with the stored auto-login credentials
							result = SCCoreFacade.instance().login(
									SCCoreFacade.instance().getEmailForAutoLogin(),
									SCCoreFacade.instance().getPasswordForAutoLogin());
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						return result;
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						// Friends are refreshed only for a positive login result. The -1 set when
						// login throws skips the refresh.
						if(result > 0){
							C2CallServiceMediator.getInstance().refreshFriends();
						}
					}		
				}.execute();
				
				// Runs in parallel with the login, not after it.
				sendRelationEventsUpdate();
				
				success = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return success;
	} 
	
	private static void sendRelationEventsUpdate() {
		new Thread(){
			@Override
			public void run() {
				try {
					String id = SCProfileHandler.instance().getProfileUserId();
					
					// Without a profile user id nothing is sent.
					if(id == null){
						Ln.d("fc_tmp", "* * * Warning: NewRelationsHandler.updateRelationEvents() - userid is null");						
						return;
					}
					
					// Minimal EventSet naming only the user id, with the EMail element left empty.
					String xml = "<EventSet><EMail></EMail><Userid>" + id + "</Userid></EventSet>";
					C2CallServiceMediator.getInstance().updateRelationEvents(xml);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}				
			}
		}.start();
	}
}
