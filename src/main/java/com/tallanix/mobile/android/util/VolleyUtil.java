/*
 * Performs a blocking HTTP GET with Volley, using a fresh request queue for each call.
 */
package com.tallanix.mobile.android.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleLock;

public class VolleyUtil {
	public static String get(String url, long timeoutMillis, final Out<VolleyError> oError) {
		// The lock starts true, either listener sets it false, and the calling thread waits on it
		// for up to `timeoutMillis`.
		final SimpleLock lock = new SimpleLock(true);
		final RequestQueue q = Volley.newRequestQueue(C2CallSdk.context());
		final Out<String> result = new Out<String>();
		StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				result.value = s;
				lock.setValue(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if(oError != null)
					oError.value = volleyError;
				lock.setValue(false);
			}
		});

		q.add(req);

		lock.waitUntilFalse(timeoutMillis);
		// The queue is stopped whether the request finished or timed out.
		q.stop();


		// The result is null after an error or a timeout. The error is reported only through
		// `oError`, when one is given.
		return result.value;
	}

}
