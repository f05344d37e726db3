/*
 * Ends a call that is not signaled in time. restart signals any earlier wait, increments a
 * generation counter and starts a thread that waits up to timeoutMillis on lock. That thread calls
 * endCall unless signal arrives first. The generation check keeps an older thread that wakes late
 * from ending a newer call.
 */
package com.belmevia.sdk.call;

import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

/**
 * Ends the current call if the timer is not signaled before the timeout.
 */
public class CallTimer{
	private Object lock = new Object();
	private boolean signaled;
	private int generation;
    private long timeoutMillis;
	private static CallTimer instance = new CallTimer();
	
	public static CallTimer getInstance(){
		return instance;
	}

    public CallTimer(){
        this(60000L);
    }

	public CallTimer(long timeout){
        this.timeoutMillis = timeout;
	}
	
	
	/**
	 * Signaling first wakes the previous timeout thread. If that thread only reacquires lock after
	 * signaled was reset, the changed generation still keeps it from ending the call.
	 */
	public synchronized void restart(){
		signal();
		
		synchronized(this.lock){
			signaled = false;
			generation++;
			new CallTimeoutThread().start();
		}
	}

	public synchronized void signal(){
		synchronized(this.lock){
			signaled = true;
			lock.notifyAll();
		}
	}
	
	/**
	 * Returns at once if already signaled, otherwise after a notify or ms elapsed. wait releases
	 * lock in the meantime so signal can take it.
	 */
	public void await(long ms){
		try{
			synchronized(lock){
				if(!signaled){
					lock.wait(ms);
				}
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}		
	}

	
	private class CallTimeoutThread extends Thread{
		/**
		 * Captured at construction, inside restart's lock and right after the increment.
		 */
		private final int myGeneration = generation;

		public CallTimeoutThread(){}

		public void run(){
			synchronized(lock){
				CallTimer.this.await(timeoutMillis);
				if(!signaled && myGeneration == generation){
                    C2CallServiceMediator.getInstance().endCall();
				}
			}
		}
	}
	
	
}
