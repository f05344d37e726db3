/*
 * Declares the contract a screen controller fulfils. It is bound to a plain context or to a
 * fragment through one of the two onCreate overloads, and then follows the Android lifecycle
 * callbacks up to onDestroy. It builds a typed view holder and reports events to a request
 * listener. It also routes activity results through a dispatcher and can show a progress dialog.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;

public interface IController <T extends IViewHolder>
{
	View getView();
	Fragment getFragment();
	Activity getContextActivity();
	Context getContext();
	Context getContext(boolean currentValid);
	Context getApplicationContext();
	Handler getHandler();
	IControllerRequestListener getRequestListener();
	void setRequestListener(IControllerRequestListener listener);
	void fireEvent(SCBaseControllerEvent event);
	void onCreate(Context context, SCActivityResultDispatcher dispatcher);
	void onCreate(Fragment fragment, SCActivityResultDispatcher dispatcher);
	void onStart();
	void onResume(); 
	void onPause();
	void onStop();
	void onDestroy();
	T getViewHolder();
	void showProgressDialog(boolean show);
	void startActivityForResult(Intent intent, int requestCode);
	SCActivityResultDispatcher getResultDispatcher();
	void reset();
	boolean onBackPressed();
	public boolean onConfigurationChanged(Configuration newConfig);
}
