/*
 * Camera switch event reporting source and target camera numbers, a state and a resolution index,
 * tagged APP through the implicit super call. The message constructor builds an Error event with
 * index -1. The state constructor leaves the message null.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCCamSwitchEvent extends SCBaseEvent {
	/**
	 * No transitions are enforced between these states; setState accepts any value in any order.
	 */
	public enum State {
		Start,
		Released,
		Finished,
		Error
	}
	
    private int _from;
    private int _to;
    private int _resIdx;
    private State _state;
    private String _msg;
	
	/**
	 * Delegates first and then sets the message, so (1, 0, "busy") yields state Error, from 1, to
	 * 0, resIdx -1 and that message.
	 */
	public SCCamSwitchEvent(int camFrom, int camTo, String msg) {
		this(State.Error, camFrom, camTo, -1);
		_msg = msg;
	}
	
	public SCCamSwitchEvent(State state, int camFrom, int camTo, int resIdx) {
		_state = state;
		_from = camFrom;
		_to = camTo;
		_resIdx = resIdx;
	}

	public int getFrom() {
		return _from;
	}

	public String getMsg() {
		return _msg;
	}

	public int getResIdx() {
		return _resIdx;
	}

	public State getState() {
		return _state;
	}

	public int getTo() {
		return _to;
	}
	

	public void setFrom(int from) {
		this._from = from;
	}

	public void setMsg(String msg) {
		this._msg = msg;
	}

	public void setResIdx(int resIdx) {
		this._resIdx = resIdx;
	}

	public void setState(State state) {
		this._state = state;
	}

	public void setTo(int to) {
		this._to = to;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCCamSwitchEvent{");
		sb.append("_from=").append(_from);
		sb.append(", _to=").append(_to);
		sb.append(", _resIdx=").append(_resIdx);
		sb.append(", _state=").append(_state);
		sb.append(", _msg='").append(_msg).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
