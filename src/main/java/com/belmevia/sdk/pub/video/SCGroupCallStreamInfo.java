/*
 * Maps one group-call stream entry from the XML attributes Ssrc, Name and Userid and ignores
 * unknown attributes. Identity is ssrc plus userid; name takes no part in equals or hashCode.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.androidlog.Ln;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SCGroupCallStreamInfo implements Comparable<SCGroupCallStreamInfo>{
	@Attribute(name = "Ssrc", required=false)
	public long ssrc;
	@Attribute(name = "Name", required=false)
	public String name;
	@Attribute(name = "Userid", required = false)
	public String userid;


	@Override
	public int compareTo(SCGroupCallStreamInfo rhs) {
		if(equals(rhs))
			return 0;
		
		// Negative ssrc values are only logged; the comparison continues.
		if(ssrc < 0 || rhs.ssrc < 0){
			Ln.d("fc_video", "GroupCallStreamInfo - ssrc < 0: %d / %d", ssrc, rhs.ssrc);
		}
		
		// Unequal objects get -1 or 1 from the sign of the difference; for example, ssrc 5 against
		// 9 gives -4, so the result is -1.
		return (ssrc - rhs.ssrc < 0) ? -1 : 1;

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SCGroupCallStreamInfo other = (SCGroupCallStreamInfo) obj;
		if (ssrc != other.ssrc)
			return false;
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit ssrc into 32 bits by XORing its high and low halves.
		result = prime * result + (int) (ssrc ^ (ssrc >>> 32));
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SCGroupCallStreamInfo{userid='" + userid + "', name='" + name + "', ssrc=" + ssrc + "}";
	}
}
