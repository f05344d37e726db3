package com.belmevia.sdk.pub.db.core;

/** Something that has a picture: its image key and when it last changed. */
public interface ImageOwner {
	String getImage(boolean large);

	long getImageModTime();
}
