/*
 * Read access to a local media item's id, text, URIs and type-and-key pair.
 */
package com.belmevia.sdk.pub.common.interfaces;

import com.belmevia.sdk.pub.util.StringPair;

public interface ILocalMedia {
	String getMediaId();
	String getMediaText();
	String getMediaUri();
	String getMediaThumbUri();
	StringPair getMediaTypeAndKey();
}
