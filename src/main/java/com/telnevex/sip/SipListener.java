/*
 * Declares the callbacks a listener implements to learn of SipHandler events: call setup and
 * failure, ringing, ring and hang-up for a SipHandler.Line, incoming messages and their delivery
 * responses, presence lists, typing and read reports, and group call and broadcast outcomes. Eight
 * callbacks receive the originating SipHandler. The status-change, presence, typing, read-report
 * and group callbacks do not.
 */
package com.telnevex.sip;

import java.util.LinkedList;
import java.util.Properties;

public interface SipListener
{
	public void connected(SipHandler sipHandler, SipHandler.Line line, boolean localIniated);

	public void connectionFailed(SipHandler sipHandler, SipHandler.Line line, int ReasonCode);

	public void message(SipHandler sipHandler, String from, String to, String originalSender, String callerId, String content, String callId, String rmKey, String action, String pushType, String inReplyTo);

	public void messageResponse(SipHandler sipHandler, String messageId, int responseCode, String responseReason);

	public void notifyStatusChange(int ind, Properties info);

	public void onEvent(int id, String RoomId);

	public void presence(LinkedList<String> list);

	public void ring(SipHandler sipHandler, String contactURI, SipHandler.Line line, String gid, String svr_call_id);

	public void ringing(SipHandler sipHandler);

	public void hungUp(SipHandler sipHandler, SipHandler.Line line, boolean localRequest);

	public void statusMessage(SipHandler sipHandler, String message);

	public void typing(String gid);

	public void readreport(String sender, int id);

	public void onSCEvent(String gid, String username, String eventName);

	public void broadcastTerminated(String groupUri, String reason);

	public void groupcallTerminated(String groupUri, String reason);

	public void groupCall(String gid, String username,LinkedList<String> Participant,boolean result);
}
