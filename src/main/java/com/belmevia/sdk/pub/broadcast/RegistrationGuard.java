/*
 * Keeps a SIP registration alive with a repeating wakeup alarm that broadcasts back to this
 * receiver. On each alarm, if the network is connected, a background thread holds wake and Wi-Fi
 * locks while it re-registers with an expiry 10 seconds longer than the alarm period. A failed
 * register posts a SIP register request on the event bus. SIP 200 responses, received through the
 * event subscription, record the last-OK time. init uses that time to force an auto-login after a
 * long silence; the login runs on its own thread, and a watcher thread frees its slot after a
 * timeout.
 */
package com.belmevia.sdk.pub.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.eventbus.events.SCSipResponseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegistrationGuard extends BroadcastReceiver{
	/**
	 * Seconds; init uses it only as the idle threshold, so 60 means a 60000 ms gap since the last
	 * OK response forces a re-login.
	 */
	public static int DEFAULT_REGISTRATION_INTERVAL = 60;
	/**
	 * Wall-clock ms of the previous broadcast. It is static so the debounce in onReceive holds
	 * across receiver objects, and the work itself is routed through instance().
	 */
	private static long lastIntent = 0l;
	
	/**
	 * The single object that holds the alarm, login and register state.
	 */
	private static RegistrationGuard __instance = new RegistrationGuard();
	private AlarmManager _alarmMgr;
	private PendingIntent _pendingIntent;
	/**
	 * Alarm period in seconds after init trims it; each register asks for this plus 10 seconds.
	 */
	private int _alarmInterval;
	private boolean _isInitialized;
	/**
	 * Wall-clock ms of the last 200 response; 0 means none yet, which makes init skip the idle
	 * check.
	 */
	private long _lastResponseTime = 0;
	/**
	 * Non-null while a forced login is in flight; read and written under loginMutex, which is also
	 * the monitor for the watcher's wait/notify.
	 */
	private Thread _forceLoginThread = null;
	private final String loginMutex = "_MUTEX_";
	/**
	 * Admits only one handleRegister at a time across threads.
	 */
	private AtomicBoolean _isRegisterInProgress;
	private boolean _isFirstRegister;
	
	/**
	 * Configures the singleton, then subscribes it so onEvent receives SIP responses.
	 */
	public static RegistrationGuard initInstance(Context context, int interval){
		instance().init(context, interval);
		SCCoreFacade.instance().subscribe(__instance);
		return __instance;
	}
	
	public static RegistrationGuard instance(){
		return __instance;
	}
	
	/**
	 * Does nothing when there is no service mediator or a call is running; unlock applies the same
	 * test. Acquire errors are logged, not thrown.
	 */
	public static void lock(){

		try{
			if (C2CallServiceMediator.getInstance() == null || C2CallServiceMediator.getInstance().isCallRunning())
			{
				return;
			}
			WakeLockManager.getInstance().acquirePartialWakeLock();
			WakeLockManager.getInstance().acquireWifiLock();
		} catch (Exception e) {
			Ln.e("fc_wifi", "Error getting Lock: %s", e.getMessage());
		}
	}

	public static void unlock(){

		// release the wakelock
		if (C2CallServiceMediator.getInstance() == null || C2CallServiceMediator.getInstance().isCallRunning())
		{
			return;
		}
		WakeLockManager.getInstance().releasePartialWakeLock();
		WakeLockManager.getInstance().releaseWifiLock();
	}
	
	/**
	 * Keeps the network check and SIP register off onReceive. The finally block calls unlock even
	 * when the network was down and lock was never called.
	 */
	private class RegistrationThread extends Thread{
		private final Context _context;
		
		public RegistrationThread(Context context){
			_context = context;
		}
		
		@Override
		public void run(){
			try{
				boolean isConnected = NetworkUtil.isConnected(_context);
				Ln.d("fc_session", "RegistrationGuard: - Alarm received; isConnected: %b", isConnected);
				if(isConnected){
					RegistrationGuard.lock();
					RegistrationGuard.instance().handleRegister();
				}
			}catch(Exception ex){
				Ln.e("fc_session", "RegistrationGuard - RegistrationThread", ex);
			}finally{
				RegistrationGuard.unlock();
			}
		}
	}
	
	/**
	 * getAndSet(true) lets exactly one caller through, and the finally block resets the flag.
	 * Example: init(60) trims the period to 55, so register is asked for 65 s, outlasting the next
	 * alarm by 10 s. With no SipHandler nothing happens.
	 */
	private void handleRegister(){
		//If already in progress then operation is skipped
		if(_isRegisterInProgress.getAndSet(true)){
			Ln.w("fc_session", "* * * Warning: RegistrationGuard.handleRegister() - another register thread is" +
			" already running -> ignore this one");
			return;
		}
		try{
			
			Ln.i("fc_session", "+ + + + New Register... timeout: %d", _alarmInterval + 10);
			if(SipMediator.getSipHandler() != null){
				boolean success = SipMediator.getSipHandler().register(_alarmInterval + 10, false); 
				Ln.i("fc_session", "+ + + + New Register... - done - success: %b", success);
				if(!success)
					EventBus.getDefault().post(new SCRequestSipRegisterEvent(SCEventSource.APP));
			}
		}catch(Exception ex){
			Ln.e("fc_session", "handleRegister", ex);
		}finally{
			_isRegisterInProgress.set(false);
		}
	}
	
	/**
	 * Catches Throwable so endLoginThread always runs, freeing the slot and waking the watcher.
	 */
	private class LoginThread implements Runnable{

		@Override
		public void run() {
			try{
				Ln.i("fc_session", "forceLogin - autoLoginIfPossible");
			    SCCoreFacade.instance().autoLoginIfPossible(C2CallSdk.context(), false, true);
			}catch(Throwable t){
				Ln.e("fc_session", "forceLogin", t);
			}finally{
				endLoginThread();
			}
		}
		
	}
	
	public RegistrationGuard(){
		_isInitialized = false;
		_isFirstRegister = true;
		_isRegisterInProgress = new AtomicBoolean(false);
	}
	
	/**
	 * Claims the login slot under the mutex and starts the thread outside it. A watcher then waits
	 * up to 120000 ms (2 × 60000) or until notified. If the slot is still set afterwards it clears
	 * it, so later calls are not locked out; the login thread itself keeps running.
	 */
	private void forceLogin(){
		Thread loginThread;
		synchronized(loginMutex){
			if(_forceLoginThread != null){
				Ln.w("fc_session", "* * * Warning: RegistrationGuard.tryAutologinLogin() - another forced login " +
					"is already in progres -> ignore this one!");
				return;
			}
			
			//Start a new login thread
			loginThread = _forceLoginThread = new Thread(new LoginThread()); 
		}
		
		loginThread.start();
		
		//start a thread that will wait until the _forceLoginThread is finished or cleaned up after the maximum timeout
		Thread waitThread = new Thread(new Runnable(){
			@Override
			public void run() {
				synchronized(loginMutex){
					if(_forceLoginThread == null){
						Ln.i("fc_session", "forceLogin - LoginThread already terminated");
						return;
					}
					//Wait up to 2 minutes for the forced login to complete
					try {
						loginMutex.wait(2 * 60000);
					} catch (InterruptedException ex) {}
				}
				
				if(_forceLoginThread != null){
					Ln.e("fc_session", "forceLogin - Error loginThread not yet terminated - cleanup!");
					endLoginThread();
				}
			}
		});
		waitThread.start();
	}

	
	/**
	 * Clearing the slot and calling notifyAll together release the watcher early, and the watcher
	 * then sees null and does no cleanup.
	 */
	protected void endLoginThread(){
		synchronized(loginMutex){
			_forceLoginThread = null;
			loginMutex.notifyAll();
		}
		
		Ln.i("fc_session", "forceLogin - endLoginThread");
	}
	
	/**
	 * This unsynchronized pre-check only avoids needless work; forceLogin repeats the check under
	 * the mutex.
	 */
	public  void tryAutologinLogin(){
		Ln.i("fc_session", "RegistrationGuard - tryAutologinLogin");
		if(_forceLoginThread == null){
			forceLogin();
		}
	}
		
	/**
	 * Only status 200 counts, and any 200 response, not just register replies, refreshes the
	 * timestamp.
	 */
	@SCEventCallback(threadMode=SCThreadMode.PostThread)
	public void onEvent(SCSipResponseEvent event){
		if(event.getValue().getResponse().getStatusCode() == 200){
			Ln.i("fc_session", "RegistrationGuard.onEvent() - got OK: %s", event.getValue());
			_lastResponseTime = System.currentTimeMillis();
		}
	}

	/**
	 * Debounce: a broadcast arriving within 5000 ms of the previous one is dropped but still moves
	 * lastIntent forward. The first broadcast sees lastIntent 0, so it always runs.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	
		long timeDiff = System.currentTimeMillis() - lastIntent;
		Ln.i("fc_session", "RegistrationGuard.onReceive() - intent: " + timeDiff + " / " + System.currentTimeMillis() + " / " + lastIntent);
		lastIntent = System.currentTimeMillis();
		
		if(timeDiff > 5000)
			new RegistrationThread(context).start();
	}

	/**
	 * stop() cancels any earlier alarm and frees a pending login slot before rescheduling.
	 * Intervals above 50 lose 5 seconds (60 becomes 55); 50 or less stay unchanged.
	 */
	public RegistrationGuard init(Context context, int interval){
		
		Ln.i("fc_session", "RegistrationGuard.init: %d", interval);
		
		_isInitialized = false;
		_isFirstRegister = true;
		
		stop();
		
		//make sure a small timeout gap is created
		if(interval > 50)
			interval -= 5;
		
		_alarmInterval = interval;
		_alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		
		Intent intent = new Intent(context, RegistrationGuard.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time, so
		// stop's cancel hits the alarm scheduled here.
		_pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);		
		_isInitialized = true;
		// Elapsed-realtime wakeup fires even while the device sleeps; the first alarm comes one
		// full period from now, e.g. 55000 ms.
		_alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval * 1000, interval * 1000, _pendingIntent);
				
		// Example: last OK 90000 ms ago exceeds 60000, so a login is forced. This never happens on
		// the first init, because the time is still 0.
		long respIdleTime = System.currentTimeMillis() - _lastResponseTime;
		
		if(_lastResponseTime != 0 && (respIdleTime > DEFAULT_REGISTRATION_INTERVAL * 1000)){
			//If previous idle state was too long then try login to ensure session is ok
			Ln.i("fc_session", "RegistrationGuard.init() - Long idle state detected (%d) -> force re-login", respIdleTime);
			forceLogin();
		}
		
		Ln.i("fc_session", "RegistrationGuard.init - done.");
		return this;
	}
	
	/**
	 * Frees the login slot, releases the locks and cancels the alarm, but stays subscribed to
	 * events. Errors are logged, not thrown.
	 */
	public void stop(){
		
		Ln.i("fc_session", "RegistrationGuard: stop");
		
		try{
			synchronized(loginMutex){
				_forceLoginThread = null;
				loginMutex.notifyAll();
			}
			
			unlock();
			if(_alarmMgr != null){
				_alarmMgr.cancel(_pendingIntent);
			}
		}catch(Exception ex){
			Ln.e("fc_session", "stop()", ex);
		}
	}
}
