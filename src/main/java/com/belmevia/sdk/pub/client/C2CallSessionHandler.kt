/*
 * Caches the login session and the user XML in GlobalPrefs and exposes one shared instance.
 * saveSession wraps an API response in a C2CallSession that expires 24 hours ahead. loadSession
 * returns that response only when caching is enabled, the stored user matches and the validity
 * checks pass. Each read parses the stored session string again through getSavedSession. Every
 * instance method and accessor is synchronized on the handler, so reads and writes do not
 * interleave.
 */
package com.belmevia.sdk.pub.client

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.prefs.GlobalPrefs
import com.belmevia.sdk.pub.core.SCConfig

/**
 *
 * This class provides methods to cache c2call session data using the GlobalPrefs.
 *
 */
class C2CallSessionHandler
{
    // sessionKey is held only in memory and never written to GlobalPrefs. The setter logs only
    // whether a key was given, not the key itself.
    @get:Synchronized
    @set:Synchronized
    var sessionKey: String? = null
        set(session) {
            Ln.d("fc_session", "C2CallSessionHandler.setSessionKey() - session set: %b", session != null)
            field = session
        }

    companion object {
        private val sharedInstance: C2CallSessionHandler
        init {
            sharedInstance = C2CallSessionHandler()
        }

        @JvmStatic
        fun instance(): C2CallSessionHandler {
            return sharedInstance
        }
    }

    // Returns null for a missing or empty stored string. Otherwise every call parses the stored
    // text afresh, so a session saved by another method is seen on the next read.
    @Synchronized
    private fun getSavedSession(): C2CallSession? {
        val s: String? =
            GlobalPrefs.getInstance().getString("sc_c2call_session", null)
        if (s == null || s.length == 0) {
            return null
        }
        return C2CallSession.fromXml(s)
    }

    @get:Synchronized
    val loginType: SCLoginType?
        get() {
            val session = getSavedSession()
            return session?.loginType
        }

    @get:Synchronized
    val savedApiResponse: APIResponse?
        get() {
            val session = getSavedSession()
            return session?.apiResponse
        }

    // Removes only the stored session; the user XML stays until invalidateUser runs. Returns true
    // even when GlobalPrefs has no instance and nothing was removed.
    @Synchronized
    fun invalidateSession(): Boolean {
        Ln.d("fc_session", "C2CallSessionHandler.invalidateSession()... ")
        try {
            if(GlobalPrefs.getInstance() != null) {
                GlobalPrefs.getInstance().remove("sc_c2call_session")
                GlobalPrefs.getInstance().commit()
            }

            Ln.d("fc_session", "C2CallSessionHandler.invalidateSession()... - done.")
            return true
        } catch (e: Exception) {
            Ln.e("fc_session", "C2CallSessionHandler.invalidateSession()... - error: ", e)
            return false
        }
    }

    @Synchronized
    fun invalidateUser(): Boolean {
        Ln.d("fc_session", "C2CallSessionHandler.invalidateUser()... ");
        try {
            if(GlobalPrefs.getInstance() != null) {
                GlobalPrefs.getInstance().remove("sc_c2call_user_xml");
                GlobalPrefs.getInstance().commit();
            }

            Ln.d("fc_session", "C2CallSessionHandler.invalidateUser()... - done.");

            return true;

        } catch (e: Exception) {
            Ln.e("fc_session", "C2CallSessionHandler.invalidateUser()... - error: ", e);
            return false;
        }
    }

    // Needs an API response, a non-empty AWS token and an expiry more than 30 seconds ahead. An
    // expiry of now+20000 ms fails the check; now+40000 ms passes.
    @Synchronized
    fun isAwsSessionValid(): Boolean {
        val session = getSavedSession()
        if (session == null || session!!.apiResponse == null) {
            return false
        }

        val expires = session!!.expires
        val awsToken = session!!.awsToken

        // allow 30 secs time shift
        return expires > 0 && expires > System.currentTimeMillis() + 30 * 1000 && !StringUtil2.isEmpty(awsToken)
    }

    // Has no 30-second margin, unlike the AWS check, so an expiry one millisecond ahead still
    // counts as valid. It also requires a non-empty sessionId in the API response.
    @Synchronized
    fun isC2CallSessionValid(): Boolean {
        val session = getSavedSession() ?: return false

        val c2callExpires = session!!.expires
        val isExpired = c2callExpires < System.currentTimeMillis()
        val apiResponse = session!!.apiResponse
        val c2callToken = apiResponse?.sessionId
        return apiResponse != null && !StringUtil2.isEmpty(c2callToken) && !isExpired
    }

    // Both checks read the same stored expiry. Valid therefore means that expiry lies more than 30
    // seconds ahead and both the session id and the AWS token are set.
    @Synchronized
    fun isSessionValid(): Boolean {
        val session = getSavedSession()
        if (session == null || session!!.apiResponse == null) {
            Ln.d("fc_session", "C2CallSessionHandler.isSessionValid() - saved session is null -> false")
            return false
        }

        val c2callExpires = session!!.expires
        val awsExpires = session!!.expires
        val awsToken = session!!.awsToken
        val valid = isC2CallSessionValid() && isAwsSessionValid()

        Ln.d("fc_session",
             "C2CallSessionHandler.isSessionValid() - current time: %d, c2callExpire: %d, awsExpire: %d, awsToken set: %b -> valid: %b",
             System.currentTimeMillis(),
             c2callExpires,
             awsExpires,
             !StringUtil2.isEmpty(awsToken),
             valid)

        return valid
    }

    // A stored session that belongs to another user is treated as stale, and both the session and
    // the user XML are removed before null is returned. An exception during the checks also gives
    // null.
    @Synchronized
    fun loadSession(user: String): APIResponse? {
        Ln.d("fc_session", "C2CallSessionHandler.loadSession()...")
        if (!SCConfig.global().allowSessionCaching) {
            Ln.w("fc_session",
                 "* * * Warning: C2CallSessionHandler.loadSession() - note: this method is inactive and will always retun null!");
            return null
        }
        val session = getSavedSession()
        if (session == null) {
            Ln.d("fc_session", "C2CallSessionHandler.loadSession()... no saved session found -> return null");
            return null
        }

        val sessionResponse = session.apiResponse
        Ln.d("fc_session", "C2CallSessionHandler.loadSession()... - loaded saved session for user: %s", user)
        try {
            if (user != session.user) {
                Ln.e("fc_session",
                     "C2CallSessionHandler.loadSession() - session is not valid for this user -> invalidate saved data!")
                Ln.d("fc_session", "C2CallSessionHandler.loadSession() - invalidateSession")
                invalidateSession()
                invalidateUser()
                return null
            }
            else if (!isSessionValid()) {
                Ln.e("fc_session", "C2CallSessionHandler.loadSession() - session is expired!")
                return null
            }

            Ln.d("fc_session", "C2CallSessionHandler.loadSession()... done.")

            return sessionResponse
        } catch (e: Exception) {
            Ln.e("fc_session", "C2CallSessionHandler.loadSession()... error:", e)
            return null
        }

    }

    // Returns the stored string as it is, or null when none was saved. An exception from
    // GlobalPrefs is printed and turns into null.
    @Synchronized
    fun loadUserXml(): String? {
        Ln.d("fc_session", "C2CallSessionHandler.loadUserXml()...")
        var xml: String? = null

        try {
            xml = GlobalPrefs.getInstance().getString("sc_c2call_user_xml",
                                                      null)

            Ln.d("fc_session", "C2CallSessionHandler.loadUserXml() - userxml: %s", xml)

            return xml

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    // Sets the expiry 24 hours (86,400,000 ms) from now and writes the session back using its
    // toString form. Without a stored session and API response, it only logs a warning.
    @Synchronized
    fun renewC2CallSession() {
        val session = getSavedSession()

        if (session == null || session.apiResponse == null) {
            Ln.w("fc_session", "* * * Warning: C2CallSessionHandler.renewC2CallSession()... - no saved session found.");
            return
        }

        val expires = System.currentTimeMillis() + 1000 * 60 * 60 * 24

        session.expires = expires

        val sSession = session.toString()
        GlobalPrefs.getInstance().putString("sc_c2call_session", sSession);
        GlobalPrefs.getInstance().commit();
    }

    // Returns false only for a null response or an exception. It still returns true when toString
    // gives empty text and nothing is written.
    @Synchronized
    fun saveSession(loginType: SCLoginType, user: String, sessionResponse: APIResponse?): Boolean {
        Ln.d("fc_session", "C2CallSessionHandler.saveSession()...");

        if (sessionResponse == null)
            return false

        try {
            val expires = System.currentTimeMillis() + 1000 * 60 * 60 * 24

            val session = C2CallSession(loginType, sessionResponse, user, expires)
            val sSession = session.toString()

            if (!StringUtil2.isEmpty(sSession)) {
                GlobalPrefs.getInstance().putString("sc_c2call_session", sSession)
            }

            Ln.d("fc_session", "C2CallSessionHandler.saveSession() - done: \n\t%s", user)
            return true

        } catch (e: Exception) {
            Ln.e("fc_session", "C2CallSessionHandler.saveSession() - error: ", e)
            return false
        }
    }

    // Empty XML is rejected with false before anything is written. Otherwise the string replaces
    // the stored user XML and is committed. The full XML also goes to the debug log.
    @Synchronized
    fun saveUserXml(xml: String): Boolean {
        Ln.d("fc_session", "C2CallSessionHandler.saveUserXml()... xml: %s", xml)
        try {
            if (StringUtil2.isEmpty(xml)) {
                return false
            }

            GlobalPrefs.getInstance().putString("sc_c2call_user_xml", xml)
            GlobalPrefs.getInstance().commit()

            Ln.d("fc_session", "C2CallSessionHandler.saveUserXml()... done.");
            return true;

        } catch (e: Exception) {
            Ln.e("fc_session", "C2CallSessionHandler.saveUserXml()... error", e);
            return false;
        }
    }


}
