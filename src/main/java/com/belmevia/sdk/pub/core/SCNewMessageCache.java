package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ids of incoming events the user has not opened yet, per user id and line. An event counts
 * as new only the first time it is handled, so storing it again after its chat was opened does not
 * bring it back.
 */
public class SCNewMessageCache {

	private static final SCNewMessageCache __instance = new SCNewMessageCache();

	public static SCNewMessageCache instance() {
		return __instance;
	}

	/** event id -> {userid, line} */
	private final Map<String, String[]> _new = new ConcurrentHashMap<String, String[]>();
	private final Set<String> _handled = new HashSet<String>();
	private int _missedCallCount;

	public void onHandleMessage(SCBoardEventData data) {
		SCBoardEventType type = data.getManager().getEventType();
		onHandleMessage(data.getId(), data.getUserid(), data.getLine(), type != null && type.isIncoming());
	}

	public void onHandleMessage(SCTimelineEventData data) {
		onHandleMessage(data.getId(), data.getUserid(), data.getLine(), data.getManager().isIncoming());
	}

	private synchronized void onHandleMessage(String id, String userid, String line, boolean incoming) {
		if (id == null || userid == null || !_handled.add(id) || !incoming)
			return;
		_new.put(id, new String[] { userid, line });
	}

	public Set<String> getNewMessages(String userid) {
		return getNewMessages(userid, null, false);
	}

	public Set<String> getNewMessages(String userid, String line) {
		return getNewMessages(userid, line, true);
	}

	private Set<String> getNewMessages(String userid, String line, boolean matchLine) {
		Set<String> result = new HashSet<String>();
		for (Map.Entry<String, String[]> e : _new.entrySet()) {
			String[] v = e.getValue();
			if (v[0].equals(userid) && (!matchLine || (line == null ? v[1] == null : line.equals(v[1]))))
				result.add(e.getKey());
		}
		return result;
	}

	public void clear(String userid, String line) {
		_new.keySet().removeAll(getNewMessages(userid, line));
	}

	public void remove(String eventId) {
		if (eventId != null)
			_new.remove(eventId);
	}

	public void setMissedCallCount(int count) {
		_missedCallCount = count;
	}
}
