/*
 * Announces a board message to insert, with an optional orig id and a force-update flag that
 * defaults to true. The shorter constructors chain to the full one, which, when secure messaging
 * is disabled and the message is encrypted, replaces the message description with a localized
 * placeholder before storing it.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;

/**
 * C2CallEvent to signal arrived text message.
 */
public class InsertMessageEvent extends SCEvent {
	private String _orig;

	private final SCBoardEventData _message;

	private final boolean _forceUpdate;

	public InsertMessageEvent(SCBoardEventData msg, SCEventSource source) {
		this(msg, source, true);
	}

	public InsertMessageEvent(SCBoardEventData msg, SCEventSource source,
			boolean forceUpdate) {
		this(msg, null, source, forceUpdate);
	}

	public InsertMessageEvent(SCBoardEventData msg, String orig, SCEventSource source,
			boolean forceUpdate) {
		super(C2CallEventType.InsertMessage, source);

		_orig = orig;
		// This changes the caller's message object in place; the facade check runs first, so msg
		// and its manager are only read, and must be non-null, when secure messaging is off.
		if (  !SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context()) 
		   && msg.getManager().isEncrypted()) {
			// Don't show encrypted message if it's not enabled.
			msg.setDescription(C2CallSdk.context().getString(R.string.sc_encrypted_message));
		}
		_message = msg;

		_forceUpdate = forceUpdate;
	}

	public boolean getForceUpdate() {
		return _forceUpdate;
	}

	public SCBoardEventData getMessage() {
		return _message;
	}

	public String getOrig() {
		return _orig;
	}

	/**
	 * Sets the 'orig' ID
	 * 
	 * @param orig new ID to set
	 */
	public void setOrig(String orig) {
		_orig = orig;
	}
}
