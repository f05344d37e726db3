/*
 * A WebView that builds its own host layout. init inflates sc_html5_screen into a frame held by
 * mLayout, places this view inside main_content, and enables JavaScript, DOM storage, zoom and a
 * wide viewport. Full-screen HTML5 content is handled by the chrome client. onShowCustomView hides
 * the web view and puts the custom view into fullscreen_custom_content, and onHideCustomView
 * reverses this. mCustomView is the state shared by inCustomView, hideCustomView and back-key
 * handling. The context must be an Activity, because init and progress updates cast it.
 */
package com.belmevia.sdk.pub.gui.html;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

public class SCHTML5WebView extends WebView {
	static final String LOGTAG = "HTML5WebView";
	/**
	 * Fills the parent in both directions; it is used when the inflated frame is added to mLayout.
	 */
	static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
			new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Saved in onShowCustomView and invoked once the custom view has been removed.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Non-null exactly while a full-screen custom view is showing.
	 */
	private View mCustomView;
	private MyWebChromeClient mWebChromeClient;
	private FrameLayout mContentView;
	private FrameLayout mBrowserFrameLayout;
	private Context mContext;
	/**
	 * Root of the built hierarchy, returned by getLayout for the caller to place on screen.
	 */
	private FrameLayout mLayout;
	private FrameLayout mCustomViewContainer;

	private void init(Context context) {
		Ln.d("fc_tmp", "SCHTML5WebView.init()");
		mContext = context;
		// Throws ClassCastException when the context is not an Activity.
		Activity a = (Activity) context;		
		mLayout = new FrameLayout(context);
		mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(a)
				.inflate(R.layout.sc_html5_screen, null);
		mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);
		mLayout.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS);


		// The chrome client is kept in a field so hideCustomView can reach it.
		setWebChromeClient(mWebChromeClient = new MyWebChromeClient());
		setWebViewClient(new MyWebViewClient());

		WebSettings settings = getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		// Because this web view now has a parent, callers must show it through getLayout() rather
		// than adding it themselves; Android's addView rejects a child that already has a parent.
		mContentView.addView(this);		
	}
	
	/**
	 * Logs each page-load event and otherwise keeps the default handling.
	 */
	private class MyWebViewClient extends WebViewClient{

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			Ln.d("fc_tmp", "SCHTML5WebView.onLoadResource(): %s", url);
			super.onLoadResource(view, url);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			Ln.d("fc_tmp", "SCHTML5WebView.onPageFinished(): %s", url);
			super.onPageFinished(view, url);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Ln.d("fc_tmp", "SCHTML5WebView.onPageStarted(): %s", url);
			super.onPageStarted(view, url, favicon);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			Ln.d("fc_tmp", "SCHTML5WebView.onReceivedError() - err: %d, desc: %s, failurl: %s", errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedHttpAuthRequest(android.webkit.WebView, android.webkit.HttpAuthHandler, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
												HttpAuthHandler handler, String host, String realm) {
			Ln.d("fc_tmp", "SCHTML5WebView.onReceivedHttpAuthRequest()");
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onReceivedSslError(android.webkit.WebView, android.webkit.SslErrorHandler, android.net.http.SslError)
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
										SslError error) {
			Ln.d("fc_tmp", "SCHTML5WebView.onReceivedSslError() - error: %s", error);
			// Passing the error to the default handling leaves the load cancelled rather than
			// proceeding.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(LOGTAG, "shouldOverrideUrlLoading: " + url);
			// Returning false lets this WebView load the URL itself instead of handing it to
			// another app.
			return false;
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		private Bitmap mDefaultVideoPoster;
		private View mVideoProgressView;

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		/**
		 * The window's progress range runs from 0 to 10000, so the 0 to 100 page progress is
		 * multiplied by 100; for example, 50 becomes 5000.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Log.i(LOGTAG, "here in on ShowCustomView");
			// The web view is hidden before the duplicate check, and it is already hidden when a
			// custom view is showing.
			SCHTML5WebView.this.setVisibility(View.GONE);

			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				// A second request is refused by telling its own callback that the view is hidden
				// straight away; the first custom view stays on screen.
				callback.onCustomViewHidden();
				return;
			}

			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {

			// Returns without effect when nothing is showing, so hideCustomView can be called at
			// any time.
			if (mCustomView == null)
				return;

			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// The callback is told only after the view has been removed and mCustomView cleared.
			mCustomViewCallback.onCustomViewHidden();

			SCHTML5WebView.this.setVisibility(View.VISIBLE);
			Log.i(LOGTAG, "set it to webVew");
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once on first request and reused afterwards.
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = BitmapFactory.decodeResource(
						getResources(), R.drawable.sc_default_video_poster);
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			Log.i(LOGTAG, "here in on getVideoLoadingPregressView");

			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				// Inflated once without a parent and reused for every video.
				mVideoProgressView = inflater.inflate(R.layout.sc_video_loading_progress, null);
			}
			return mVideoProgressView;
		}


		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// OK grants the request, and both Cancel and dismissal deny it; the third invoke
			// argument, false, means the decision is not retained for later requests.
			new AlertDialog.Builder(mContext)
					.setTitle(origin)
					.setMessage(origin + " would like to use your current location.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
		}


	}
	
	public FrameLayout getLayout(){
		return mLayout;
	}

	/**
	 * Delegates to the chrome client, which does nothing when no custom view is showing.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}
	
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Back goes through page history only when no custom view is showing and history exists, and
	 * then the key is consumed; every other case gets the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(mCustomView == null && canGoBack()){
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each constructor calls init after super, so every instance builds the same layout and
	 * settings.
	 */
	public SCHTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public SCHTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SCHTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
}
