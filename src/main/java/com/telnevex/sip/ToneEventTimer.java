/*
 * Plays tone events on an RTP session one after another on its own thread. run starts the current
 * tone, sleeps for the fixed timer and ends it. It then takes the next tone queued by addEvent,
 * stopping once the queue is empty.
 */
package com.telnevex.sip;

import com.telnevex.rtpv2.RTPSession;

import java.util.LinkedList;

public class ToneEventTimer implements Runnable
{

	protected RTPSession session;

	protected int tone;

	protected long timer;

	protected boolean active = true;

	protected LinkedList<Integer> eventList;

	public ToneEventTimer(RTPSession session, int tone, long timer)
	{
		this.session = session;
		this.tone = tone;
		this.timer = timer;
		eventList = new LinkedList<Integer>();
	}

	/**
	 * Queues the tone while the loop still runs; returns false once it has ended.
	 */
	public boolean addEvent(int tone)
	{
		synchronized (eventList)
		{
			if (!active)
			{
				return false;
			}
			eventList.addLast(new Integer(tone));
			return true;
		}
	}

	public void run()
	{
		boolean running = false;
		do
		{
			session.startToneEvent(tone);
			// An interrupt only cuts the current tone short; the tone is still ended and the loop
			// moves on.
			try
			{
				Thread.sleep(timer);
			}
			catch (InterruptedException e)
			{

			}
			session.endToneEvent();
			running = false;
			// The empty check and the clearing of active share the lock with addEvent, so a tone
			// is either queued while the loop can still see it or rejected with false, never left
			// unplayed.
			synchronized (eventList)
			{
				if (!eventList.isEmpty())
				{
					tone = eventList.removeFirst().intValue();
					running = true;
				}
				else
				{
					active = false;
				}
			}
		}
		while (running);
		active = false;
	}

	public boolean isActive()
	{
		return active;
	}
}
