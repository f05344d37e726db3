package com.belmevia.sdk.thirdparty.common;

import android.content.Context;

/** An offer provider shown in a web view: the page to load for a user. */
public interface IWebViewProvider {
	String getUrl(Context context, String uid);
}
