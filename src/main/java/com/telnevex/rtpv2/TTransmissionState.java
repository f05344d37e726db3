package com.telnevex.rtpv2;

/**
 * State of a telephone-event (DTMF) transmission in RTPHandler.
 */
public enum TTransmissionState {
	TS_IDLE, TS_ACTIVE, TS_ENDING
}
