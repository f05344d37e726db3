/*
 * Holds video call statistics parsed from a VStat XML document: resolution, data rates, packet
 * counts, frame rates, a timestamp and optional group-call stream info. create parses the XML and
 * marks the result as local or remote, and getGroupCallInfoMap indexes the group streams by ssrc.
 * Elements missing from the XML leave their fields at default values, and toString writes the
 * object back out as XML.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.lib.util.Xml;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "VStat", strict = false)
public class SCVideoCallStatus {
	@Element(name = "VResW", required = false)
	private int _resWidth;

	@Element(name = "VResH", required = false)
	private int _resHeight;

	@Element(name = "VDRSent", required = false)
	private int _sentDataRate;

	@Element(name = "VDRRecv", required = false)
	private int _recDataRate;

	@Element(name = "VPSent", required = false)
	private int _sentPackets;

	@Element(name = "VPRecv", required = false)
	private int _recPackets;

	@Element(name = "VPLost", required = false)
	private int _lostPackets;

	@Element(name = "FPSSent", required = false)
	private int _sentFps;

	@Element(name = "FPSRecv", required = false)
	private int _recFPS;

	@Element(name = "TStamp", required = false)
	private long _timestamp;

	@Element(name = "GroupCall", required = false)
	private GroupCallInfo _groupCallInfo;

	/**
	 * Has no XML annotation, so it is never read from the document; it is set only through create
	 * or setRemote.
	 */
	private boolean _isRemote;
	
	
	public static SCVideoCallStatus create(boolean isRemote, String xml){
		SCVideoCallStatus videoCallStatus = Xml.read(SCVideoCallStatus.class, xml);
		// A null from Xml.read is passed straight on, so callers must check for null.
		if(videoCallStatus == null)
			return null;
		videoCallStatus.setRemote(isRemote);
		return videoCallStatus;
	}
	
	public GroupCallInfo getGroupCallInfo() {
		return _groupCallInfo;
	}

	public Map<Long, SCGroupCallStreamInfo> getGroupCallInfoMap(){
		// A TreeMap keeps entries in ascending ssrc order; for example, streams 30, 10 and 20 come
		// out as 10, 20, 30.
		Map<Long, SCGroupCallStreamInfo> map = new TreeMap<Long, SCGroupCallStreamInfo>();
		
		// Without a GroupCall element the result is an empty map, not null.
		if(_groupCallInfo == null)
			return map;
		
		for(SCGroupCallStreamInfo item : _groupCallInfo._streams){
			// Streams that share an ssrc but differ in userid overwrite one another, and the set's
			// iteration order decides which one remains.
			map.put(item.ssrc, item);
		}
		return map;
	}

	public int getLostPackets() {
		return _lostPackets;
	}

	public int getRecDataRate() {
		return _recDataRate;
	}

	public int getRecFPS() {
		return _recFPS;
	}

	public int getRecPackets() {
		return _recPackets;
	}

	public int getResHeight() {
		return _resHeight;
	}

	public int getResWidth() {
		return _resWidth;
	}

	public int getSentDataRate() {
		return _sentDataRate;
	}

	public int getSentFps() {
		return _sentFps;
	}

	public int getSentPackets() {
		return _sentPackets;
	}

	public long getTimestamp() {
		return _timestamp;
	}

	public boolean isRemote() {
		return _isRemote;
	}

	public void setGroupCallInfo(GroupCallInfo groupCallInfo) {
		_groupCallInfo = groupCallInfo;
	}

	public void setLostPackets(int lostPackets) {
		_lostPackets = lostPackets;
	}

	public void setRecDataRate(int recDataRate) {
		_recDataRate = recDataRate;
	}

	public void setRecFPS(int recFps) {
		_recFPS = recFps;
	}

	public void setRecPackets(int recPackets) {
		_recPackets = recPackets;
	}

	public void setRemote(boolean isRemote) {
		_isRemote = isRemote;
	}

	public void setResHeight(int resHeight) {
		_resHeight = resHeight;
	}

	public void setResWidth(int resWidth) {
		_resWidth = resWidth;
	}

	public void setSentDataRate(int sentDataRate) {
		_sentDataRate = sentDataRate;
	}

	public void setSentFps(int sentFps) {
		_sentFps = sentFps;
	}

	public void setSentPackets(int sentPackets) {
		_sentPackets = sentPackets;
	}

	public void setTimestamp(long timestamp) {
		_timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Unannotated fields such as the remote flag do not appear in this output.
		return Xml.write(this);
	}

	@Root(strict = false)
	public static class GroupCallInfo{
		/**
		 * Each VStream element sits directly under GroupCall, with no wrapper element.
		 */
		@ElementList(entry = "VStream", inline = true, required = false)
		private Set<SCGroupCallStreamInfo> _streams = new HashSet<SCGroupCallStreamInfo>();

		public Set<SCGroupCallStreamInfo> getStreams() {
			return _streams;
		}

		public void setStreams(Set<SCGroupCallStreamInfo> streams) {
			_streams = streams;
		}
	}
}
