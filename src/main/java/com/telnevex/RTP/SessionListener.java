package com.telnevex.RTP;

import java.util.Properties;

/**
 * Connection events of an RTP session.
 */
public interface SessionListener {
	public void connectionErrorEvent();

	public void connectionStatusInfo(Properties p);

	public void connectionTerminatedEvent();
}
