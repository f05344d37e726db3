package com.belmevia.sdk.lib.common;

/** How the media of a call travels: not yet known, directly to the peer, or through the relay. */
public enum ScaleMode {
	None,
	Peer,
	Relay
}
