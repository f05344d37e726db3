/*
 * Shows and removes a single floating video-call overlay for the whole process through one shared
 * instance. createFloatWindow posts the build to the activity's UI thread, where the layout is
 * inflated and added to the WindowManager as a centered square overlay. removeVideoCallFloatView
 * detaches it and cancels any build still queued. All window state is guarded by the instance's
 * monitor.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.custom.VideoCallFloatWindow;

public class SCVideoCallFloatWindowFactory {

	private WindowManager _windowManager;
	private WindowManager.LayoutParams _windowManagerLayoutParams;
	private VideoCallFloatWindow _floatWindow;
	/**
	 * Incremented by each create and each remove, and a queued build runs only if the value it
	 * took is still current. For example, a create takes 1, a later create takes 2, and the first
	 * build then returns without doing anything.
	 */
	private int _createRequest;

	private static SCVideoCallFloatWindowFactory __instance = new SCVideoCallFloatWindowFactory();

	public static SCVideoCallFloatWindowFactory instance(){
		return __instance;
	}

	private SCVideoCallFloatWindowFactory() {}

	public void createFloatWindow(final Activity activity){
		// Inflation and addView run later on the UI thread, so the window may not exist yet when
		// this method returns; a remove call made before then cancels the pending creation.
		final int request;
		synchronized (this) {
			request = ++_createRequest;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (SCVideoCallFloatWindowFactory.this) {
					if (request != _createRequest) {
						return;
					}
					// Detaches a window still attached from an earlier build, so this class keeps
					// at most one overlay shown.
					if (_windowManager != null && _floatWindow != null) {
						_windowManager.removeView(_floatWindow);
						_floatWindow = null;
					}
					LayoutInflater inflater = LayoutInflater.from(activity);
					_floatWindow = (VideoCallFloatWindow) inflater.inflate(R.layout.sc_videocall_window, null);
					_windowManager = (WindowManager) activity.getApplicationContext()
							.getSystemService(android.content.Context.WINDOW_SERVICE);
					_windowManagerLayoutParams = C2CallSdk.instance().getLayoutParams();
					// TYPE_APPLICATION_OVERLAY is required for overlay windows from Android O on,
					// and older releases use TYPE_PHONE.
					_windowManagerLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
							: WindowManager.LayoutParams.TYPE_PHONE;
					_windowManagerLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					_windowManagerLayoutParams.gravity = Gravity.CENTER;
					_windowManagerLayoutParams.x = 0;
					_windowManagerLayoutParams.y = 0;
					// Both sides are a third of the longer screen side, so 1920 gives a 640 by 640
					// window.
					_windowManagerLayoutParams.width = DeviceExtra.getScreenMaxDimension(activity)/3;
					_windowManagerLayoutParams.height = DeviceExtra.getScreenMaxDimension(activity)/3;
					_windowManagerLayoutParams.format = PixelFormat.RGBA_8888;
					_windowManager.addView(_floatWindow, _windowManagerLayoutParams);
				}
			}
		});

	}

	public synchronized void removeVideoCallFloatView(){
		_createRequest++;
		// Only the counter changes when no window is attached.
		if(_windowManager != null && _floatWindow != null){
			Ln.d("fc_test","remove view!");
			_windowManager
					.removeView(_floatWindow);
			_floatWindow = null;
		}
	}

	public synchronized void toggleVideoCallFloatViewVisibility(){
		if(_floatWindow != null){
			_floatWindow.toggleVideoWindowVisibility();
		}
	}

}
