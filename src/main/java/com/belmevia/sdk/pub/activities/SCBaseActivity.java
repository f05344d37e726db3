/*
 * Common base for the SDK's activities. It forwards each lifecycle callback to the optional
 * activity state observer, records the most recently resumed instance in a static weak reference,
 * and registers a receiver so that one broadcast can finish every live instance. On creation it
 * resolves an optional object, handed over as a UUID key into a shared registry, and checks
 * whether it is alone in its task. If it is, destruction blocks until the SDK services are
 * suspended on a helper thread. Back and search key handling stays off unless a subclass overrides
 * the ignore hooks.
 */
package com.belmevia.sdk.pub.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.lib.util.pool.ObjectRegistry;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.util.ViewServer;
import com.belmevia.sdk.thirdparty.flurry.Flurry;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class SCBaseActivity extends AppCompatActivity {

	/**
	 * Read from a string resource in onCreate. When on, the window is added to ViewServer in
	 * onCreate and onResume and removed in onDestroy.
	 */
	private boolean _enableViewServer;

	private Object _extraData;
	private UUID _extraDataKey;

	private static boolean _test = false;

	/**
	 * One receiver per instance, registered in onCreate and unregistered in onDestroy.
	 */
	private final BaseActivityReceiver _baseActivityReceiver = new BaseActivityReceiver();
	protected boolean isMainActivity = false;

	public final static String FINISH_ALL_ACTIVITIES_ACTION = "com.belmevia.app.android.friendcaller.FINISH_ALL_ACTIVITIES_ACTION";
	/**
	 * Built once and shared by all instances; it matches only the finish-all action.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();

	/**
	 * Weak, so this static field does not keep a finished activity alive. It is set in onResume
	 * and not cleared on pause, so it names the last resumed instance until that instance is
	 * collected.
	 */
	private static WeakReference<SCBaseActivity> __topActivity;

	private static IntentFilter createIntentFilter() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTION);
		return intentFilter;
	}

	public static void closeAllActivities(Context context) {
		final Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTION);
		context.sendBroadcast(intent);
	}

	/*****************************************************
	 * @return The current topActivity or <code>null</code> if there isn't
	 *         any active
	 *****************************************************/
	public static SCBaseActivity getTopActivity() {
		if(__topActivity == null)
			return null;

		return __topActivity.get();
	}

	private boolean _isTrackingBackButton = false;

	/**
	 * Finishes the activity only for a non-null true; null and false are ignored.
	 */
	private final IDataChangedListener<Boolean> _exitListener = new IDataChangedListener<Boolean>() {
		@Override
		public void onDataChanged(Boolean exit) {
			if (exit != null && exit) {
				try {
					Ln.d("fc_tmp", "onExit(): %s" + SCBaseActivity.this);
					SCBaseActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void handleBackPressed() {
		onBackButtonPressed();
	}


	/**
	 * The UUID is split across two long extras. Missing keys read as 0, so a zero in either half
	 * counts as no data. The registry holds a soft reference, so the object may already be
	 * collected, and then _extraData stays null.
	 */
	private void initExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			return;

		long dataMostSigBits = bundle.getLong("com.belmevia.app.android.friendcaller.dataMostSigBits");
		long dataLeastSigBits = bundle.getLong("com.belmevia.app.android.friendcaller.dataLeastSigBits");

		if (dataMostSigBits == 0 || dataLeastSigBits == 0)
			return;

		_extraDataKey = new UUID(dataMostSigBits, dataLeastSigBits);
		SoftReference<?> ref = ObjectRegistry.get(_extraDataKey);
		if (ref != null) {
			_extraData = ref.get();
		}
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback, then empties
	 * every group. removeAllViews is guarded because some groups, such as AdapterView, throw on
	 * it.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (Throwable mayHappen) {
			}
		}
	}

	public Object getExtraData() {
		return _extraData == null ? null : _extraData;
	}

	public UUID getExtraDataKey() {
		return _extraDataKey;
	}

	/**
	 * True only if one of up to 10 running tasks holds exactly one activity and that top
	 * activity's class name matches this class, ignoring case. When this activity was launched
	 * over another in the same task, the count is 2 or more and the result is false.
	 */
	public boolean isMainActivity() {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
	    if(tasks != null) {
	    	String me = this.getClass().getCanonicalName();
	    	for(ActivityManager.RunningTaskInfo task : tasks) {
	    		Ln.i("fc_tmp", "isMainActivity: " + me + " / " + task.topActivity.getClassName());
	    		 if( task.numActivities == 1 && me.equalsIgnoreCase(task.topActivity.getClassName())) {
	    			 return true;
	    		 }	
	    	}
	    }
	    
	    return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onCreate(this, savedInstanceState);
		}

		_enableViewServer = "true".equalsIgnoreCase(this.getString(R.string.sc_enable_viewserver));

		if(_enableViewServer) {
			ViewServer.get(this).addWindow(this);
		}

		isMainActivity = isMainActivity();
		initExtraData();
		registerBaseActivityReceiver();
	}

	@Override
	protected void onDestroy() {
		if(_enableViewServer) {
			ViewServer.get(this).removeWindow(this);
		}

		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onDestroy(this);
		}

		// The list works as a completion flag guarded by mutex: the helper thread empties it after
		// suspendServices returns. The waiter rechecks the flag at least every second, so a notify
		// sent before the wait starts cannot leave this thread blocked.
		if (isMainActivity) {
			try {
				final WeakReference<FragmentActivity> weakself = new WeakReference<FragmentActivity>(this);
				final Object mutex = new Object();
				final List<String> task = new ArrayList<String>();
				task.add("waiting");
				Ln.i("fc_service", "MainActivity - Stopping Services...");

				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						FragmentActivity thiz = weakself.get();

						if (thiz != null)
							C2CallSdk.instance().suspendServices(thiz);
						
						synchronized (mutex) {
							task.clear();
							mutex.notify();
						}

					}
				});
				t.start();
				synchronized (mutex) {
					while (!task.isEmpty()) {
						mutex.wait(1000);
					}
				}
			} catch (Exception e) {
				Ln.e("fc_service", "onDestroy", e);
			}
		}

		super.onDestroy();
		// Unregistering a receiver that is not registered throws; the catch keeps that exception
		// from escaping onDestroy.
		try {
			unRegisterBaseActivityReceiver();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both ignore hooks default to true, which turns off the custom key handling in onKeyDown and
	 * onKeyUp until a subclass returns false.
	 */
	protected boolean ignoreSearchPressedHandling() {
		return true;
	}
	
	protected boolean ignoreBackPressedHandling() {
		return true;
	}
	
	public void hideFilterKeyboard() {
		
	}
	
	protected boolean getHideFilterOnBackPressed() {
		return true;
	}
	
	protected void onBackButtonPressed() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With back handling on, the first back key-down is consumed and starts tracking, and the
		// matching key-up then calls onBackButtonPressed. Any other key-down, including a repeat,
		// clears tracking: down (repeat 0), down (repeat 1), up leaves the press to the
		// superclass.
		if(!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isFilterBoxVisible() && getHideFilterOnBackPressed()) {
				showFilterBox(false);
				return true;
			}
			
			_isTrackingBackButton = true;
			return true;
		}
		else {
			resetBackPressedTrack();
		}

		if(!ignoreSearchPressedHandling() && keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if(!ignoreBackPressedHandling() && keyCode == KeyEvent.KEYCODE_BACK && _isTrackingBackButton) {
	        _isTrackingBackButton = false;
	        handleBackPressed();
	        return false;
	    }
	    return super.onKeyUp(keyCode, event);
	}

	protected void onSearchPressed() {
		showFilterBox(true);
	}

	@Override
	protected void onPause() {
		showFilterBox(false);
		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		Ln.d("fc_tmp", "BaseActivity.onResume() - Service available: %b / %s",
				C2CallServiceMediator.getInstance().isConnected(),
				C2CallServiceMediator.getInstance().isServiceRunning(this));

		
		__topActivity = new WeakReference<SCBaseActivity>(this);
		super.onResume();
		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onResume(this);
		}
		
		if(_enableViewServer) {
			ViewServer.get(this).addWindow(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onStart(this);
		}

		Flurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		if(C2CallSdk.activityStateObserver() != null) {
			C2CallSdk.activityStateObserver().onStop(this);
		}

		Flurry.onEndSession(this);
		super.onStop();
	}


	protected void registerBaseActivityReceiver() {
		// From API 33, a receiver registered at runtime must declare whether it is exported. This
		// one is not, so other apps cannot deliver to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(this._baseActivityReceiver, INTENT_FILTER, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(this._baseActivityReceiver, INTENT_FILTER);
	}

	protected void resetBackPressedTrack() {
		_isTrackingBackButton = false;
	}

	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(this._baseActivityReceiver);
	}

	
	/**
	 * Overrider this to provide a filterbox (searchbar) 
	 */
	public void showFilterBox(boolean show) {
		
	}
	
	public View getView() {
		return null;
	}
	
	/**
	 * A non-static inner class, so finish() ends the enclosing activity. A partial wake lock with
	 * a 30 second timeout is held around finish and released right after. Any exception, such as
	 * one from a null action, is caught and printed.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Ln.d("fc_wifi", "BaseActivityReceiver: %s", intent.getAction());

				if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTION)) {

					WakeLockManager.getInstance().acquirePartialWakeLock(30000L);

					   finish();

					WakeLockManager.getInstance().releasePartialWakeLock();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isFilterBoxVisible() {
		return false;
	}
}
