/*
 * Polls the service mediator for relation events in a burst: every 10 seconds, during a 60-second
 * window that starts when the polling thread starts. start() activates polling and launches the
 * thread if none is running; stop() or setActive(false) ends it early. setActive notifies a shared
 * lock, so a waiting thread wakes at once instead of sleeping out the interval.
 */
package com.belmevia.sdk.lib.util;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

public class RelationEventsPoller {
	// ================================================================================================
	// Private static member vars
	// ================================================================================================
	private static RelationEventsPoller instance = new RelationEventsPoller(10 * 1000, 60 * 1000);

    // ================================================================================================
    // Private member vars
    // ================================================================================================
	private final Object lock = new Object();
	
	private final long pollIntervalMs, pollWindowMs;

	/**
	 * Start time of the current polling thread. The window is measured from this time, not from
	 * each poll.
	 */
	private long lastPollTime;
	
	private boolean active = false;
	
	private PollingThread pollThread = null;
	
	// ================================================================================================
	// Construction
	// ================================================================================================
	private RelationEventsPoller(long pollIntervalMs, long pollWindowMs){
		this.pollIntervalMs = pollIntervalMs;
		this.pollWindowMs = pollWindowMs;
	}

	
	public synchronized void start(){
		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.start()");
		setActive(true);
				
		try{
			// A live thread is reused and keeps its original window; only a finished thread is
			// replaced.
			if(pollThread == null || !pollThread.isAlive()){
				pollThread = new PollingThread();
				pollThread.start();
			}
			Ln.d("fc_tmp", "------ RelationEventsPollingHandler.start() - done.");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void stop(){
		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.stop()");
		setActive(false);
	}
	
	// ================================================================================================
	// Public static methods
	// ================================================================================================
	public static RelationEventsPoller getInstance() {
		return instance;
	}

	// ================================================================================================
	// Accessor/Modifiers
	// ================================================================================================
	
	public void setActive(boolean active){

		Ln.d("fc_tmp", "------ RelationEventsPollingHandler.setActive() - %b", active);

		// After the flag changes the thread is woken: false lets it exit right away, and true
		// while it waits makes it poll again early.
		this.active = active;
		
		synchronized (lock) {
			lock.notify();
		}
	}

	// ================================================================================================
	// Private Types
	// ================================================================================================
	private class PollingThread extends Thread{
		
		@Override
		public void run() {
			try{
				lastPollTime = System.currentTimeMillis();
				
				Ln.d("fc_tmp", "------ RelationEventsPollingHandler.run()...");

				// Example: polls run at about 0, 10, 20, 30, 40 and 50 seconds. After the wait
				// that ends near 60 s, the elapsed time passes 60000 and the loop ends, giving
				// about six polls per burst.
				while(active && (System.currentTimeMillis() - lastPollTime < pollWindowMs)){
					Ln.d("fc_tmp", "------  RelationEventsPollingHandler.run() - refreshRelationEvents...");
					C2CallServiceMediator.getInstance().refreshRelationEvents();
					Ln.d("fc_tmp", "------  RelationEventsPollingHandler.run() - refreshRelationEvents... - done");
					
					synchronized (lock) {
						// wait releases the lock and returns on a notify from setActive or after
						// pollIntervalMs.
						lock.wait(pollIntervalMs);
					}
					
					if(!active || (System.currentTimeMillis() - lastPollTime > pollWindowMs)){
						break;
					}
					
				}
				
				Ln.d("fc_tmp", "------ RelationEventsPollingHandler.run()... - done.");
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}	
}
