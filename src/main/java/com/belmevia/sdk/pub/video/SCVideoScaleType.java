/*
 * Lists the two ways video can be fitted into a view.
 */
package com.belmevia.sdk.pub.video;

public enum SCVideoScaleType {
	CENTER_INSIDE,
	CENTER_CROP
}
