/*
 * Plays tone events on an RTP context one after another on the thread that runs it. Each event is
 * started, held for duration milliseconds, then stopped, and queued events follow until the queue
 * is empty. addToneEvent and run share the queue under its lock.
 */
package com.belmevia.sdk.sip;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;

public class ToneEventTimer implements Runnable{
	/**
	 * Starts true so events can be queued before run begins; run clears it under the queue lock.
	 */
	protected volatile boolean running = true;
	protected NativeRtpContext rtpContext;
	protected int tone;
	protected int telephoneEvent;
	protected long duration;
	protected final LinkedList<ToneEvent> toneEvents;
	
	public ToneEventTimer(NativeRtpContext rtpContext, int tone, 
			int telephoneEvent, long duration) {
		super();
		this.rtpContext = rtpContext;
		this.tone = tone;
		this.duration = duration;
		this.telephoneEvent = telephoneEvent;
		this.toneEvents = new LinkedList<ToneEvent>();
	}
	
	/**
	 * Guarded by the same lock as the removal in run. Returns false, queueing nothing, once run has
	 * found the queue empty.
	 */
	public boolean addToneEvent(int tone, int telephoneEvent) {
		synchronized (toneEvents) {
			if(!running) return false;
			this.toneEvents.addLast(new ToneEvent(tone, telephoneEvent));
			return true;
		}
	}

	@Override
	public void run(){				
		boolean  runNext = true;
		do{			
			Ln.d("fc_tmp", "NativeToneEventTimer.run() - tone: %d, telephone-event: %d", tone, telephoneEvent);
			rtpContext.startToneEvent(tone, telephoneEvent);				
			try{
				// An interrupt only shortens the current tone; the loop still stops it and moves
				// on.
				Thread.sleep(duration);
			} catch (InterruptedException e) {}
			
			rtpContext.stopToneEvent();			
			
			// Clearing running under the same lock as addToneEvent's check means every event is
			// either taken by this loop or refused, never left in the queue.
			synchronized (toneEvents) {
				if(!toneEvents.isEmpty()){
					ToneEvent event = toneEvents.removeFirst();
					tone = event.tone;
					telephoneEvent = event.telephoneEvent;
					runNext = true;
				} else {
					runNext = false;
					running = false;
				}
			}			
		} while(runNext);
		running = false;
	}
	
	public boolean isRunning() { return running; }
		
	private static class ToneEvent{
		public int tone;
		public int telephoneEvent;
		public ToneEvent(int tone, int telephoneEvent) {
			super();
			this.tone = tone;
			this.telephoneEvent = telephoneEvent;
		}				
	}
}
