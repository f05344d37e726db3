/*
 * Kinds of downloadable content, each flagged with whether a media link should be created; only
 * Image, Video, Audio and Broadcast set the flag.
 */
package com.belmevia.sdk.pub.core;

public enum SCDownloadType {
 None(false)
,Thumb(false)
,Image(true)
,Video(true)
,Audio(true)
,File(false)
,Generic(false)
,UserImage(false)
,Broadcast(true)
,Location(false)
,Meta(false)
;
	
	private boolean _doCreateMediaLink = false;
	
	SCDownloadType(boolean doCreate) {
		_doCreateMediaLink = doCreate;
	}
	
	public boolean doCreateMediaLink() { return _doCreateMediaLink; }
}
