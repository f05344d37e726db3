/*
 * Shows a web page in an SCHTML5WebView, taking the title and URL from the launching intent and
 * finishing at once when the URL is empty. The page is loaded only on a fresh start. After
 * recreation the view's state comes from the saved bundle instead, which onSaveInstanceState and
 * onRestoreInstanceState hand to the view. Up navigation acts as back.
 */
package com.tallanix.mobile.android.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.gui.html.SCHTML5WebView;
import com.tallanix.mobile.android.util.Str;

public class WebViewActivity extends SCBaseActivity {
    private SCHTML5WebView _webview;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, and setContentView is called
        // only at the end of this method.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        String title = this.getIntent().getStringExtra("com.tallanix.mobile.android.WebView.TITLE");
        String url = this.getIntent().getStringExtra("com.tallanix.mobile.android.WebView.URL");

        Ln.d("avoo", "WebViewActivity.onCreate() - title: %s, url: %s", title, url);

        // An empty URL closes the activity before any web view is created.
        if(Str.isEmpty(url)) {
            finish();
            return;
        }

        setTitle(title);

        initWebView();

        // On recreation the URL is not reloaded. onRestoreInstanceState runs after onCreate and
        // restores the page from the bundle.
        if (savedInstanceState == null) {
            _webview.loadUrl(url);
        }

        setContentView(_webview.getLayout());



     }

    private void initWebView() {
        _webview = new SCHTML5WebView(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the web view's state in the same bundle that onRestoreInstanceState later hands
        // back to it.
        _webview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _webview.restoreState(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();

        return true;
    }

}
