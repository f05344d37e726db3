/*
 * Base activity that reports each lifecycle step to the SDK's activity state observer when one is
 * set. It starts and ends a Flurry session in onStart and onStop. When the sc_enable_viewserver
 * string resource is "true", it registers its window with ViewServer. It also reads a layout id
 * from the intent and, when the isMainActivity field is set, suspends SDK services on destroy. It
 * acts as its own loader handler context.
 */
package com.belmevia.sdk.pub.activities.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContext;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.ViewServer;
import com.belmevia.sdk.thirdparty.flurry.Flurry;

import java.util.List;

public abstract class SCBaseFragmentActivity extends AppCompatActivity implements ILoaderHandlerContextProvider, ILoaderHandlerContext{
	
	protected boolean isMainActivity = false;

	/**
	 * Holds the com.belmevia.sdk.layout intent extra, read in onCreate; it is 0 when the extra is
	 * absent.
	 */
	private int _intentLayout;
	
	public int getLayoutFromIntent(){
		return _intentLayout;
	}
	
	private boolean _enableViewServer;
	
	public static int getId(final String id){
		return ResourceUtils.getResourceId(id);
	}
	
	/**
	 * Asks ActivityManager for up to 10 running tasks. Returns true if one of them holds exactly
	 * one activity whose top class name matches this class, ignoring case. This check is separate
	 * from the isMainActivity field that onDestroy reads.
	 */
	public boolean isMainActivity(){
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		
		if(taskInfo != null){
			String thisCanonicalName = getClass().getCanonicalName();
			for (ActivityManager.RunningTaskInfo info : taskInfo) {
				Ln.i("fc_tmp", "isMainActivity: " + thisCanonicalName + " / " + info.topActivity.getClassName());
				
				if(info.numActivities == 1 && thisCanonicalName.equalsIgnoreCase(info.topActivity.getClassName())){
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onCreate(this, savedInstanceState);
		}
		
		_intentLayout = this.getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
		
		String vs = this.getString(R.string.sc_enable_viewserver);
		
		// Any other value leaves ViewServer disabled. Exceptions from ViewServer are only printed,
		// so they never stop the lifecycle.
		_enableViewServer = "true".equalsIgnoreCase(vs);
		
		if(_enableViewServer){
			try {
				ViewServer.get(this).addWindow(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		
		if(_enableViewServer){
			try {
				ViewServer.get(this).removeWindow(this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onDestroy(this);
		}		
		
		// The field, not the isMainActivity() method, decides this. A failure while suspending is
		// logged, so super.onDestroy still runs.
		if(isMainActivity){
			try{
				Ln.i("fc_service", "MainActivity - Stopping Services...");
				C2CallSdk.instance().suspendServices(this);
			}
			catch(Exception e){
				Ln.e("fc_service", "onDestroy", e);
			}
		}		
		
		super.onDestroy();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	protected void onPause() {
		// The observer hears onPause before the superclass runs and onResume after it, matching
		// the onCreate and onDestroy order.
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onPause(this);
		}		
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onResume(this);
		}			

		
		if(_enableViewServer){
			try {
				// The window is added again on each resume, in addition to the addition made in
				// onCreate.
				ViewServer.get(this).addWindow(this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onStart(this);
		}			
		Flurry.onStartSession(this);
	}

	@Override
	protected void onStop() {
		Ln.d("fc_tmp", "SCBaseFragmentActivity.onStop() - this: %s", this);
		if(C2CallSdk.instance().getActivityStateObserver() != null){
			C2CallSdk.instance().getActivityStateObserver().onStop(this);
		}					
		
		super.onStop();
		Flurry.onEndSession(this);
	}

	@Override
	public ILoaderHandlerContext getLoaderActivity() {
		return this;
	}

	@Override
	public Context getLoaderContext() {
		return this;
	}

}
