/*
 * Builds request URLs for a remote offer service and fetches its XML offer feed. instance()
 * returns one shared object and, when AffiliateManager holds a setting for this network, reloads
 * the static app id and key from it on each call. getUrl and getXmlFeed both run initData on first
 * use to resolve the device id and a fallback user id. getXmlFeed builds a query with its keys in
 * alphabetical order and signs it with a SHA-1 hash of that query plus the key. It then does an
 * HTTP GET and returns null when the app id is missing or the request fails.
 */
package com.belmevia.sdk.thirdparty.sponsorpay;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.ad.manager.AdNetworkType;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.thirdparty.common.IWebViewProvider;

import java.security.MessageDigest;
import java.util.Locale;

public class SponsorPay implements IWebViewProvider {
    private static final String TAG = "SponsorPay";

    /**
     * Placeholders are filled in order: user id, app id, Android ID, then the id from DeviceExtra.
     */
    public static final String SERVER_URL = "http://iframe.sponsorpay.com/mbrowser?uid=%s&appid=%s&device_id=%s&android_id=%s";

    /**
     * Set by initData so the device and user ids are resolved only once per instance.
     */
    private boolean _isInitiialized = false;
    /**
     * One digest is reused across calls; getXmlFeed is synchronized so its reset, update and
     * digest steps from two threads cannot interleave.
     */
    private MessageDigest _sha1;

    private String _deviceId;
    /**
     * Used in getUrl when the caller's uid is empty.
     */
    private String _userId;

    private static final String APP_ID_ADV = "YOUR_SPONSORPAY_APP_ID";


    private static SponsorPay		__instance 		= new SponsorPay();
    /**
     * Static and shared; keeps its previous value, starting at null, when no setting exists.
     */
    private static String           APP_ID          = null;
    private static String           API_KEY         = null;

    private SponsorPay() {
        try {
            _sha1 = MessageDigest.getInstance("SHA1");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the device id first, then fills the user id only if unset, and marks the instance
     * so later calls skip this.
     */
    private void initData(Context context) {
        initDeviceId(context);
        if(_userId == null)
            _userId = DeviceExtra.getDeviceId(context);
        _isInitiialized = true;
    }

    /**
     * Acts only while no device id is held, reads ANDROID_ID through the content resolver, and
     * logs an error if it is still null.
     */
    private void initDeviceId(Context context) {
        if(_deviceId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            _deviceId = _deviceId != null && (_deviceId.length() == 0 || _deviceId.equals("0") || _deviceId.equals("000000000000000")) ? null : _deviceId;
            if(_deviceId == null) {
                ContentResolver resolver = context.getContentResolver();

                _deviceId = Secure.getString(resolver, Secure.ANDROID_ID);
            }
            if(_deviceId == null) {
                Log.e(TAG, "Init data error: deviceId is NULL");
            }
        }
    }

    public static SponsorPay instance() {
        if(AffiliateManager.getInstance().hasSetting(AdNetworkType.ADN_SPONSORPAY)) {
            APP_ID = AffiliateManager.getInstance().getSetting(AdNetworkType.ADN_SPONSORPAY, null);
            API_KEY = AffiliateManager.getInstance().getSettingText(AdNetworkType.ADN_SPONSORPAY, null);
        }
        return __instance;
    }

    public void register(Context context, boolean autoSynch) {

    }


    @Override
    public String getUrl(Context context, String uid) {
        if(!_isInitiialized)
            initData(context);
        String url = String.format(SERVER_URL,
                StringUtil2.isEmpty(uid) ? _userId : uid,
                APP_ID,
                _deviceId,
                DeviceExtra.getDeviceId(context));
        return url;
    }




    public synchronized String getXmlFeed(Context context, final String uid) {
        if(APP_ID == null) {
            Ln.w("fc_offerwall", "* * * Warning - SponsorPay.getXmlFeed() - APP_ID is null");
            return null;
        }
        if(!_isInitiialized)
            initData(context);
        // Clears any earlier digest state before hashing the new query.
        _sha1.reset();
        final String uniqueUid = AffiliateManager.getInstance().qualifyUid(uid);
        // Locale.US keeps %d in ASCII digits; the timestamp is whole seconds, e.g. 5123 ms becomes
        // 5.
        String query = String.format(Locale.US, "android_id=%s&appid=%s&device_id=%s&locale=%s&timestamp=%d&uid=%s",
                DeviceExtra.getDeviceId(context),
                APP_ID,
                _deviceId,
                Locale.getDefault().getLanguage(),
                System.currentTimeMillis() / 1000,
                uniqueUid);

        Ln.d("fc_offerwall", "SponserPay Query: %s", query);


        // The hashkey is the SHA1 of the query with the API key appended
        String hashInput = query + "&" + API_KEY;

        // getBytes uses the platform default charset.
        _sha1.update(hashInput.getBytes());

        String url = String.format("http://api.sponsorpay.com/feed/v1/offers.xml?%s&hashkey=%s",
                query,
                StringUtil2.bytesToHex(_sha1.digest()));

        Ln.d("fc_offerwall", "SponsorPay XML Feed:\n%s", url);

        // Any exception is printed and null is returned.
        try {
            return HttpUtil.httpGet(url);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
