/*
 * Sends periodic SIP OPTIONS heartbeats while Wi-Fi is enabled. init prepares a wakeup alarm aimed
 * at this receiver and subscribes to status events, but the alarm starts repeating only when the
 * first online status change arrives after init. Each broadcast starts at most one worker thread
 * per guard object; it holds wake and Wi-Fi locks while the SipHandler sends OPTIONS, and a
 * failure posts a SIP register request on the event bus. stop cancels the alarm, releases the
 * locks and unsubscribes.
 */
package com.belmevia.sdk.pub.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.telnevex.sip.SipHandler;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WifiConnectionGuard extends BroadcastReceiver{
	/**
	 * Created lazily by instance() or replaced by initInstance.
	 */
	private static WifiConnectionGuard __instance;
	private int _alarmInterval;
	private AlarmManager _alarmMgr;
	private PendingIntent _pendingIntent;	
	private DatagramSocket _socket;
	private DatagramPacket _packet;
	private int _pingPort;
	private InetAddress _pingAddress;
	/**
	 * Monitor for the check-and-set of _workerThread in onReceive.
	 */
	private Object _lock = new Object();
	private Thread _workerThread;
	private final byte[] _pingBbuffer = new byte[16];
	private boolean _isInitialized = false;
	/**
	 * True once the alarm is scheduled, so later online events do not reschedule it; stop resets
	 * it.
	 */
	private boolean _hasStarted = false;  
	
	public static final int DEFAULT_HEARTBEAT_INTERVAL = 30;
	
	/**
	 * Stopping the old object first cancels its alarm and removes its subscription, so only one
	 * guard stays active.
	 */
	public static WifiConnectionGuard initInstance(Context context, int interval){
		if(__instance != null)
			__instance.stop();
		__instance = new WifiConnectionGuard();
		__instance.init(context, interval);
		return __instance;
	}
	
	public static WifiConnectionGuard instance(){
		if(__instance == null)
			__instance = new WifiConnectionGuard();		
		return __instance;
	}
	
	/**
	 * Skipped during calls or without a service mediator, like unlock. The partial wake lock is
	 * requested with 120000 ms (2 × 60 × 1000).
	 */
	public static void lock(){

		try{ 
			if (C2CallServiceMediator.getInstance() == null || C2CallServiceMediator.getInstance().isCallRunning())
			{
				return;
			}
			WakeLockManager.getInstance().acquirePartialWakeLock(2 * 60 * 1000L);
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
	 * Tests only that Wi-Fi is enabled, not connected. The finally block clears _workerThread so
	 * the next broadcast can start a new worker.
	 */
	private class WorkerThread extends Thread{
		private final Context _context;
		
		public WorkerThread(Context context){
			_context = context;
		}
		
		@Override
		public void run(){
			try{
				Ln.d("fc_wifi", "WifiConnectionGuard: %s", "Alarm received");
				final WifiManager manager = (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);			
				if(manager.isWifiEnabled()){
					WifiConnectionGuard.lock();
					WifiConnectionGuard.instance().handleHeartbeat();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				_workerThread = null;
				WifiConnectionGuard.unlock();
			}
		}
	}

	/**
	 * Check-and-set under _lock allows one worker per guard object at a time; extra broadcasts are
	 * dropped with a warning.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Thread workerThread;
		synchronized(_lock){
			if(_workerThread != null){
				Ln.w("fc_wifi", "* * * Warning: WifiConnectionGuard.onReceive() - worker thread already running -> ignore this one");
				return;
			}
			workerThread = _workerThread = new WorkerThread(context);
		}

		workerThread.start();
	}

	/**
	 * Example: with the default interval of 30, the first heartbeat fires immediately and then
	 * repeats every 30000 ms, using the singleton's PendingIntent.
	 */
	@SCEventCallback(threadMode=SCThreadMode.SingleBackground)
	public void onDataChanged(SCStatusChangeEvent event){
		if(_hasStarted)
			return;
		if(_isInitialized && event.getValue().isOnline()){
			Ln.d("fc_wifi", "WifiConnectionGuard.onEvent() - Starting repeating alarm....");
			_alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), _alarmInterval * 1000, __instance._pendingIntent);		
			_hasStarted = true;
		}
	}
	
	/**
	 * Resolves the proxy and sends OPTIONS only with a resolved address and a non-zero port,
	 * passing _alarmInterval. Lookup or send exceptions are printed and swallowed.
	 */
	private void handleHeartbeat(){
		SipHandler sipHandler = SipMediator.getSipHandler();
		
		if(sipHandler == null){
			Ln.w("fc_wifi", "* * * Warning: WifiConnectionGuard.handleHeartbeat() - sipHandler is null");
			return;
		}
		
		try{
			InetAddress address = InetAddress.getByName(sipHandler.getSipProxy());
			int sipPort = sipHandler.getSipPort();
			Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - address: %s, port: %d", address, sipPort);
			if(address != null && sipPort != 0){
				boolean result = sipHandler.sendOptions(_alarmInterval);
				Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - success: %b", result);
				
				if(!result){
					Ln.w("fc_wifi", "* * * Warning: WifiConnectionGuard.handleHeartbeat() - unable to send option packet " +
					"-> try to re-initialize the SipHandler!");
				
					EventBus.getDefault().post(new SCRequestSipRegisterEvent(SCEventSource.APP));
				}			
			}
			
			Ln.d("fc_wifi", "WifiConnectionGuard.handleHeartbeat() - done");
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public boolean isInitialized(){
		return _isInitialized;
	}
	
	/**
	 * Subscribes but does not schedule; onDataChanged starts the alarm once an online status
	 * arrives.
	 */
	public WifiConnectionGuard init(Context context, int interval){

		Ln.d("fc_wifi", "WifiConnectionGuard.init() - interval: %d", interval);
		
		_isInitialized = false;
		
		stop();
				
		_alarmInterval = interval;
		_alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		
		Intent heartBeatIntent = new Intent(context, WifiConnectionGuard.class);
		_pendingIntent = PendingIntent.getBroadcast(context, 0, heartBeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		_isInitialized = true;
		SCCoreFacade.instance().subscribe(this);
		
		return this;
	}

	/**
	 * The finally block resets _hasStarted and unsubscribes even if releasing a lock or cancelling
	 * the alarm throws.
	 */
	public void stop(){
		Ln.d("fc_wifi", "WifiConnectionGuard.stop()");
		
		try{
			WifiConnectionGuard.unlock();
			if(_alarmMgr != null){
				_alarmMgr.cancel(_pendingIntent);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			
		}finally{
			_hasStarted = false;
			SCCoreFacade.instance().unsubscribe(this);
		}
		
	}	
	
}
