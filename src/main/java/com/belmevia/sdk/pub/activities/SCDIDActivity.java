/*
 * Shows the DID web page in an HTML5 web view that is keyed to the current service session id.
 * onCreate takes the page URL from the intent; when none is given, it builds one from the session
 * id and the default locale. The test host is chosen only when debug mode and the test-server
 * preference are both on. The web view's state is saved and restored when the activity is
 * recreated, so the page is not reloaded.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.gui.html.SCHTML5WebView;

import java.util.Locale;

public class SCDIDActivity extends Activity
{
private SCHTML5WebView _webview;

	private void initWebView() {			
		_webview = new SCHTML5WebView(this);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes further down, or
		// the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setTitle(getString(R.string.sc_order_did_title));
		
		initWebView();
		
		String sessionId = C2CallServiceMediator.getInstance().getSessionId();
		
		if(StringUtil2.isEmpty(sessionId)){
			Ln.e("fc_error", "onManageDidClicked() - sessionId is invalid: %s", sessionId);
			// With no session id, onCreate returns before any content view is set, so nothing is
			// loaded or shown.
			return;
		}
		
		String url = getIntent().getStringExtra("com.belmevia.sdk.data_url");
		if(StringUtil2.isEmpty(url)){
			if(C2CallSdk.instance().isDebug() && GlobalPrefs.getInstance().getBoolean("sc_connect_to_testserver", false))
				url = String.format("https://test.calls.example/didmobile/index.html?fc_sessionkey=%s&locale=%s", sessionId,Locale.getDefault().toString() );
			else
				url = String.format("https://www.calls.example/didmobile/index.html?fc_sessionkey=%s&locale=%s", sessionId,Locale.getDefault().toString() );
		}
		// The url may carry the session key, so it is not written to the log
		Ln.d("fc_tmp", "Loading DID url");
		
		// On recreation the page is not loaded again; onRestoreInstanceState then restores the web
		// view's saved state instead.
		if(savedInstanceState == null)
			_webview.loadUrl(url);
		
		setContentView(_webview.getLayout());
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		_webview.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		_webview.saveState(outState);
		
	}
	
}
