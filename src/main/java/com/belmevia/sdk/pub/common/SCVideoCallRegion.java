/*
 * Pairs a group call stream's info with its on-screen rectangle, and treats two regions as equal
 * when both the info and all four rectangle edges match.
 */
package com.belmevia.sdk.pub.common;

import android.graphics.Rect;

import com.belmevia.sdk.pub.video.SCGroupCallStreamInfo;

public class SCVideoCallRegion {
	public SCGroupCallStreamInfo info;
	public Rect rect;
	
	private boolean equalsRect(Rect region){
		if(rect == null || region == null)
			return false;
		return rect.left == region.left && rect.right == region.right && rect.top == region.top && rect.bottom == region.bottom;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || o.getClass() != getClass())
			return false;
		final SCVideoCallRegion other = (SCVideoCallRegion)o;
		// A null info on either side, or a null rect, makes equals return false, so a region with
		// either unset never equals another.
		if(info == null || other.info == null)
			return false;
		if(info.equals(other.info) == false)
			return false;
		return equalsRect(other.rect);
	}
	
}
