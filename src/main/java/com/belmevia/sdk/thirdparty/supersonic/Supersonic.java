/*
 * Fetches a JSON offer feed for a user from a fixed URL. getFeed qualifies the uid through
 * AffiliateManager, builds the URL with getUrl and returns the body of an HTTP GET, or null if the
 * request throws.
 */
package com.belmevia.sdk.thirdparty.supersonic;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.thirdparty.common.IWebViewProvider;

public class Supersonic implements IWebViewProvider {
    private static final String __url = "http://www.supersonicads.com/delivery/panel.php?pageSize=300&applicationUserId=%s&applicationKey=YOUR_SUPERSONIC_APP_KEY&format=json";

    private static Supersonic __instance = new Supersonic();

    public static Supersonic instance() {
        return __instance;
    }

    public String getFeed(Context context, String uid) {
        uid = AffiliateManager.getInstance().qualifyUid(uid);
        String url = getUrl(context, uid);
        String json = null;
        try {
            Ln.d("fc_offerwall", "Supersonic URL:\n%s", url);
            json = HttpUtil.httpGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public String getUrl(Context context, String uid) {
        // Inserts the uid as given, without qualifying it.
        return String.format(__url, uid);
    }
}
