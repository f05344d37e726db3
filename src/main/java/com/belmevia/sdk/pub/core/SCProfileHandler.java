/*
 * Exposes the signed-in user's profile through a shared eager singleton. No copy is cached here:
 * each accessor reads the sticky SCProfileUpdateEvent from the default EventBus at the moment of
 * the call. The answers therefore follow the latest sticky post. When no sticky event is present,
 * every accessor returns null or false.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * The logged-in user's profile: the value of the last sticky SCProfileUpdateEvent, so a removed
 * sticky event (logout) leaves no profile.
 */
public class SCProfileHandler {

	private static final SCProfileHandler __instance = new SCProfileHandler();

	public static SCProfileHandler instance() {
		return __instance;
	}

	public SCProfile getProfile() {
		// The sticky event is looked up on every call, so a new post or a removal shows up at
		// once, with no refresh step.
		SCProfileUpdateEvent evt = EventBus.getDefault().getStickyEvent(SCProfileUpdateEvent.class);
		return evt != null ? evt.getValue() : null;
	}

	public String getProfileUserId() {
		SCProfile profile = getProfile();
		return profile != null ? profile.getId() : null;
	}

	public boolean isProfileUserId(String userid) {
		// A null argument gives false. A missing profile or profile id also gives false, because
		// equals(null) is false.
		return userid != null && userid.equals(getProfileUserId());
	}

	public boolean isProfileUserEmail(String email) {
		SCProfile profile = getProfile();
		// The email match ignores case, so "A@x" and "a@X" count as the same user.
		return email != null && profile != null && email.equalsIgnoreCase(profile.getEmail());
	}

	public String getDisplayName() {
		SCProfile profile = getProfile();
		return profile != null ? profile.getDisplayName(false) : null;
	}

	public String getImage(boolean large) {
		SCProfile profile = getProfile();
		if (profile == null)
			return null;
		return large ? profile.getLargeImage() : profile.getSmallImage();
	}

	public SCCallMeLink getCallMeLink() {
		SCProfile profile = getProfile();
		return profile != null ? profile.getCallMeLink() : null;
	}

	public boolean isCallmeLink(IBaseFriendData data) {
		SCCallMeLink link = getCallMeLink();
		// This is true only when both ids are present and equal. A link without an id never
		// matches any contact.
		return data != null && link != null && link.getId() != null && link.getId().equals(data.getId());
	}

	public boolean isVat() {
		SCProfile profile = getProfile();
		return profile != null && profile.isVat();
	}

	/**
	 * SMS go out from a line of the user: true when at least one DID number may send SMS.
	 */
	public boolean isSmsAvailable() {
		SCProfile profile = getProfile();
		return profile != null && profile.isSMSCapable();
	}
}
