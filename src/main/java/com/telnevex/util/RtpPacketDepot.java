/*
 * Process-wide pool of up to 16 RTPPacket objects, reached through instance(). getObejct takes a
 * pooled packet out of its slot or builds a new one, and deposit puts a packet into the first free
 * slot. Packets come back with whatever state they had when deposited.
 */
package com.telnevex.util;

import com.telnevex.rtpv2.RTPPacket;

public class RtpPacketDepot {
	private static RtpPacketDepot __instance = new RtpPacketDepot(16);
	private RTPPacket[] _objects = null;

	public static RtpPacketDepot instance() {
		return __instance;
	}

	private RtpPacketDepot(int capacity) {
		_objects = new RTPPacket[capacity];
	}

	public synchronized RTPPacket getObejct() {
		if (size() == 0) {
			return new RTPPacket();
		}

		// The chosen slot is emptied, so the packet is no longer pooled while it is in use.
		RTPPacket object = getArbitraryObject();

		return object == null ? new RTPPacket() : object;
	}

	public synchronized boolean deposit(RTPPacket object) {
		int free = getFreePosition();

		// A full pool rejects before the duplicate check. A packet already held, compared by
		// reference, is never stored twice.
		if (free < 0 || exists(object)) {
			return false;
		}

		_objects[free] = object;

		return true;
	}

	public synchronized void clear() {
		for (int i = 0; i < _objects.length; i++) {
			_objects[i] = null;
		}
	}

	public int size() {
		int size = 0;

		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] != null) {
				size++;
			}
		}

		return size;
	}

	private synchronized boolean exists(RTPPacket object) {
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] == object) {
				return true;
			}
		}

		return false;
	}

	private synchronized int getFreePosition() {
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] == null) {
				return i;
			}
		}

		return -1;
	}

	private synchronized RTPPacket getArbitraryObject() {
		for (int i = 0; i < _objects.length; i++) {
			if (_objects[i] != null) {
				RTPPacket rtpPacket = _objects[i];

				_objects[i] = null;

				return rtpPacket;
			}
		}

		return null;
	}
}
