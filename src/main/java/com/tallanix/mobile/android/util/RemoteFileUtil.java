/*
 * Downloads a text resource over HTTP through VolleyUtil and optionally splits it into lines. Any
 * reported error or empty body comes back as null from getFile and as an empty array from
 * getFileLines. The caller's Out holder receives the Volley error.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;

public class RemoteFileUtil {

    public static String getFile(String url, long timeout, Out<VolleyError> error) {
        Ln.d("c2app", "RemoteFileUtil.getFile() - url: %s", url);
        String response = VolleyUtil.get(url, timeout, error);
        Ln.d("c2app", "RemoteFileUtil.getFile() - response: %s", response);
        Ln.d("swc2appytch", "RemoteFileUtil.getFile() - error: %s", error);

        // && binds tighter than ||, so a null holder skips only the error check. An empty response
        // is still rejected.
        if (error != null && error.value != null || Str.isEmpty(response)) {
            Ln.w("c2app", "* * * Warning: RemoteFileUtil.getFile() - error getting file from: %s", url);
            return null;
        }

        return response;
    }

    /**
     * Resolves the URL from a string resource using the SDK's application context.
     */
    public static String[] getFileLines(int urlRes, long timeout, Out<VolleyError> error) {
        Context ctx = C2CallSdk.context();
        String url = ctx.getString(urlRes);
        return getFileLines(url, timeout, error);
    }

    public static String[] getFileLines(String url, long timeout, Out<VolleyError> error) {
        String file = getFile(url, timeout, error);

        if (file == null) {
            return new String[0];
        }

        // Splits on \r\n, \n or a lone \r. For example, "a\r\nb\rc\n" gives [a, b, c], because
        // split drops trailing empty strings.
        return file.split("\\r?\\n|\\r");
    }
}
