/*
 * Loads the user profile on a ListenerThread and publishes it as sticky SCProfileUpdateEvent
 * events. internalRun first posts the profile parsed from the locally cached XML, then fetches the
 * XML from the server. If that text equals the cache, it only attaches the call-me link and
 * reposts. Otherwise it parses the server XML, caches it when it parses to a profile, attaches the
 * call-me link and posts the result. attachCallMeLink asks the API client for the link on every
 * call.
 */
package com.belmevia.sdk.b.c.refresh;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.lib.util.ListenerThread;
import com.belmevia.sdk.lib.util.ThreadCallback;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import org.w3c.dom.Document;

public class RefreshProfileTask  extends ListenerThread {
	private final SipMediator client;
	
	public RefreshProfileTask(final SipMediator client, final ThreadCallback listener){
		super(listener);
		this.client = client;
	}
	
	/**
	 * Returns false for a null profile or when the server returns no document; otherwise the
	 * created link is set on the profile even if null, and the result tells whether it is
	 * non-null.
	 */
	private boolean attachCallMeLink(final SCProfile profile){
		if(profile == null)
			return false;
		
		final Document callmeDoc = this.client.getApiClient().getCallMeLink();
		if (callmeDoc == null) {
			return false;
		}
		
		final SCCallMeLink callMeLink = SCCallMeLink.create(callmeDoc);
		profile.setCallMeLink(callMeLink);
		Ln.d("fc_tmp", "UserProfileThread() - callmeLink: %s", callMeLink);
		return callMeLink != null;
	}

	@Override
	protected void internalRun() {
		boolean cachedXmlLoaded = false;
		SCProfile cachedProfile = null;
		//post the cached profile first (if any), then retrieve the profile from the server
		String profXml = C2CallSessionHandler.instance().loadUserXml();
		if(profXml != null){
			try{
				cachedProfile = SCProfile.fromXml(profXml);
				EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, cachedProfile));
				cachedXmlLoaded = true;
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		String serverXml = this.client.getApiClient().getUser();
		// A null server reply never equals the cached text, so it falls through to parsing.
		if(cachedXmlLoaded && profXml.equals(serverXml)){
			//profile had been loaded from cache and is the same like on server, return
			Ln.d("fc_mediator", "Profile: has been loaded from cache");
			// The cached profile is posted a second time only when a link was attached, so
			// subscribers then see it with the link.
			if(attachCallMeLink(cachedProfile)){
				EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, cachedProfile));
			}
			return;
		}
		
		Ln.d("fc_mediator", "Profile:\n%s", serverXml);
		SCProfile profile;
		try{
			profile = SCProfile.fromXml(serverXml);
			if(profile != null){
				C2CallSessionHandler.instance().saveUserXml(serverXml);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			// A parse failure ends the task without posting, leaving any cached profile already
			// posted as the latest event.
			return;
		}

		attachCallMeLink(profile);
		// Posted even when no link was attached; if the parse gave null, the event carries a null
		// profile.
		EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
	}

}
