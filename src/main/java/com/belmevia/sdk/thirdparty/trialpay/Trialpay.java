/*
 * Builds an offer-feed URL with the uid as its sid parameter and fetches it as XML. getXmlFeed
 * passes the uid through unchanged and returns the response, or null if the HTTP GET throws.
 */
package com.belmevia.sdk.thirdparty.trialpay;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.thirdparty.common.IWebViewProvider;

public class Trialpay implements IWebViewProvider {
    private static Trialpay __instance = new Trialpay();

    public static Trialpay instance() {
        return __instance;
    }


    @Override
    public String getUrl(Context context, String uid) {
        return String.format("http://geo.tp-cdn.com/api/offerfeed/v1/?vic=YOUR_TRIALPAY_VIC&sid=%s", uid);
    }

    public String getXmlFeed(Context context, String uid) {
        String url = getUrl(context, uid);
        String xml = null;
        try {
            Ln.d("fc_offerwall", "Trialpay URL:\n%s", url);
            xml = HttpUtil.httpGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }
}
