/*
 * Wraps a command-based HTTP API. Each public method packs its arguments into an ordered list of
 * RequestParam pairs and hands it to one of the postRequestTo* helpers, together with a command
 * name and a connection mode. Those helpers call executeRequest, which submits internalPostRequest
 * to TaskManager. That method prepends command, sessionkey and versionCode, appends affiliate
 * credentials, form-encodes everything into one POST body and sends it to baseUrl with the session
 * id in the path. The helpers turn the HttpResult into a string, DOM Document, Boolean,
 * APIResponse or status code, and mostly report null, false or a negative number when no 200
 * response arrives. Shared state is sessionId, which every request reads and the login methods
 * replace on status 0, plus cookies, captured from the first 200 response and cleared by reset().
 */
package com.belmevia.sdk.sip

import android.os.Build
import android.util.Base64
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.affiliate.AffiliateManager
import com.belmevia.sdk.runtime.TaskManager
import com.belmevia.sdk.lib.common.ApiResponse
import com.belmevia.sdk.lib.common.aidl.IAPIResponse
import com.belmevia.sdk.lib.util.HashUtil
import com.belmevia.sdk.lib.util.StringInputStream
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.DeviceExtra
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt
import com.belmevia.sdk.pub.client.APIResponse
import com.belmevia.sdk.pub.client.APIResponseInfoAsList
import com.belmevia.sdk.pub.client.CreditResponse
import com.belmevia.sdk.pub.common.SCBroadcast
import com.belmevia.sdk.pub.common.SCBroadcastList
import com.belmevia.sdk.pub.common.SCCredit
import com.belmevia.sdk.pub.common.SCInvitedList
import com.belmevia.sdk.pub.common.SCRegistrationData
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.events.SCRequestForbiddenEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.facebook.FacebookManager
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.w3c.dom.Document
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Callable
import javax.xml.parsers.DocumentBuilderFactory

/**
 * c2callUrl becomes baseUrl, the POST target for every command. sessionId starts empty unless one
 * is given, and is sent both in the URL path and as the sessionkey form field.
 */
class C2CallConnection(c2callUrl: String, sessionId: String = "") {

    /**
     * One form field. Its position in the list is its position in the POST body. Duplicate keys
     * are allowed and go out as repeated fields, as reportInvite, getBroadcast and the
     * writeTimeline tags rely on.
     */
    class RequestParam(val key:String, val value: String) {
    }

    /**
     * Pairs the connection with the body and status read from it. The postRequestTo* helpers read
     * statusCode and content, then disconnect the connection in their finally blocks.
     */
    class HttpResult(val connection: HttpURLConnection) {
        var content: String? = null
        var statusCode: Int = 0

        companion object {

            /**
             * Reads the whole body before the status. HttpURLConnection.getInputStream throws for
             * status codes of 400 and above, so for such responses the catch disconnects the
             * connection and returns null. Callers therefore get null rather than an HttpResult
             * for those statuses.
             */
            fun create(http: HttpURLConnection):HttpResult? {
                try {

                    val res = HttpResult(http)
                    val iStream = http.getInputStream()

                    // A null charset makes readStream decode the bytes as UTF-8.
                    res.content = C2CallConnection.readStream(iStream, null)
                    res.statusCode = http.responseCode

                    return res

                } catch (e: Exception) {
                    Ln.e("fc_connection", "AndroidC2CallClientConnection - create", e)
                    http.disconnect()
                    return null
                }

            }

        }
    }

    /**
     * Read at request time by addCommonParams, which sends it as sessionkey, and by
     * internalPostRequest, which uses it for the jsessionid path segment. getSessionInfo replaces
     * it unconditionally, and the three login methods replace it when their response status is 0.
     */
    var sessionId: String? = sessionId

    /**
     * True only while getSessionKeyWithFacebook, getSessionKeyWithLoginToken or
     * loginWithCredentials runs; each of them clears it in a finally block. While it is true, a
     * 403 response does not post SCRequestForbiddenEvent.
     */
    var isSessionPending: Boolean = false
        private set

    /**
     * Set-Cookie values from the first 200 response after construction or after reset().
     * sendSessionCheck replays them as Cookie headers on each later request until reset() clears
     * them.
     */
    var cookies: List<String>? = null
        private set

    /**
     * In milliseconds. It is read from the companion's CONNECT_TIMEOUT (30000) each time
     * internalPostRequest configures a connection.
     */
    val connectTimeout: Int
        get() = CONNECT_TIMEOUT

    /**
     * In milliseconds. It is read from the companion's READ_TIMEOUT (60000), so a response may
     * take up to a minute between reads.
     */
    val readTimeout: Int
        get() = READ_TIMEOUT

    /**
     * internalPostRequest appends ";jsessionid=" plus the current sessionId to this value to build
     * each request URL.
     */
    private var baseUrl: String = c2callUrl


    /**
     * Sets Accept-Language from getLocaleLanguage, e.g. "en-US". prepareHttpPost also sets the
     * same header on every connection, so each request carries it either way.
     */
    init {
        val locale = getLocaleLanguage()

        if (locale != null) {
            HttpURLConnection.setDefaultRequestProperty("Accept-Language", locale)
        }

        if (c2callUrl.contains("test.platform.example")
                || c2callUrl.contains("https://appserver.platform.example")
                || c2callUrl.contains("https://www1.service.example")
                || c2callUrl.contains("https://www2.service.example")) {

        }

    }

    /**
     * Returns the server status code, or -1 when APIResponse.create yields nothing. The PIN
     * message must contain the %PIN marker: a null message becomes "PIN: %PIN", and a message
     * without the marker has it appended, e.g. "Your code " becomes "Your code %PIN".
     */
    fun numberVerify(phoneNumber: String, pinMessage: String?, forcePinCall: Boolean): Int {

        val msg = pinMessage ?: "PIN: %PIN"

        val pinMessageIndex = msg.indexOf("%PIN")

        val tmpPinMessage = if (pinMessageIndex < 0) {
            msg +"%PIN"
        } else {
            msg
        }

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("phoneNumber", "" + phoneNumber))
        params.add(RequestParam("pinMessage", "" + tmpPinMessage))
        params.add(RequestParam("forcePinCall", "" + forcePinCall))
        // Sends only the language part of the default locale, e.g. "de" for a German-Austrian
        // locale. getLocaleLanguage would produce "de-AT" for the header.
        params.add(RequestParam("lang", "" + Locale.getDefault().language))

        Ln.d("fc_connection", "AnrdoidC2CallConnection.numberVerify() - number: %s, message: %s, forcePinCall: %b", phoneNumber, tmpPinMessage, forcePinCall)

        val result = postRequestToString("CMD_NUMBER_VERIFY", params, 2)

        Ln.d("fc_connection", "AnrdoidC2CallConnection.numberVerify() - response: %s", result)

        val apiResponse = APIResponse.create(result) ?: return -1

        return apiResponse.getStatusCode()

    }

    fun getC2dmId(): String? {

        return postRequestToString("CMD_GETC2DM_ID", LinkedList<RequestParam>(), 2)
    }


    /**
     * postRequestToString already turns failed requests into null, so the catch only covers
     * exceptions thrown outside that path. The result is the raw 200 body or null.
     */
    fun getRelationEvents(): String? {

        try {
            val rs = postRequestToString("CMD_GETRELATIONEVENTS", LinkedList<RequestParam>(), 2)

            Ln.d("fc_connection", "****Relations result: %s", rs)

            return rs
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * The returned body is not inspected: the result is true unless an exception escapes
     * postRequestToString, and a request answered with an error status still yields true.
     */
    fun setCallMeLinkActive(active: Boolean): Boolean {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("active", "" + active))

        try {
            postRequestToString("CMD_SETCALLMELINKACTIVE", params, 2)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * The device name goes out as devicename. The result is the raw 200 body, or null on failure
     * or exception.
     */
    fun checkAndroidDevice(deviceName: String): String? {

        try {
            val c2callparams = LinkedList<RequestParam>()
            c2callparams.add(RequestParam("devicename", deviceName))

            return postRequestToString("CMD_CHECKANDROIDDEVICE", c2callparams, 2)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Parses the body with APIResponse.create and extracts the clientToken info entry. The result
     * is null when no response could be parsed or when the entry is absent.
     */
    fun getBrainTreeToken(): String? {

        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken()")

        val result = postRequestToString("CMD_BTCLIENT_TOKEN", LinkedList<RequestParam>(), 2)

        val resp = APIResponse.create(result)

        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result: %s -> %s", result, resp)

        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - parsed ApiResponse: %s", resp)

        return resp?.getInfo("clientToken")
    }

    /**
     * The body is compared case-insensitively with "true", so "TRUE" also counts. A null body or
     * any other text gives false. lookupUserByPhone sends the same command with a phone field
     * instead of email.
     */
    fun isEmailRegistered(email: String): Boolean {

        val command = "CMD_EXISTINGUSER"

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("email", email))

        val res = postRequestToString(command, p, 2) ?: return false

        return res.equals("true", ignoreCase = true)
    }

    /**
     * CLIENT_TYPE ("Android") goes out as the promotion value. Success means the ApiResponse built
     * from the body reports status 0.
     */
    fun redeemVoucher(code: String): Boolean {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("voucher", code))
        params.add(RequestParam("promotion", CLIENT_TYPE))

        val res = postRequestToString("CMD_REDEEMVOUCHER", params, 2)

        val rs = ApiResponse(res)

        return rs.getStatusCode() == 0
    }

    /**
     * The only caller of postRequestToDocument in this class. It returns the parsed DOM of a 200
     * body, or null when the request fails or the body is empty or not XML.
     */
    fun getCallMeLink(): Document? {

        return postRequestToDocument("CMD_GETCALLMELINK", LinkedList<RequestParam>(), 2)
    }


    fun getFriends(): String? {

        return postRequestToString("CMD_GETFRIENDS", LinkedList<RequestParam>(), 2)
    }

    fun getContacts(): String? {

        return postRequestToString("CMD_GETCONTACTS", LinkedList<RequestParam>(), 2)
    }

    /**
     * The XML goes out unchanged as the contact field. The result reflects only whether the server
     * answered 200; the body is never read.
     */
    fun writeContact(contactXML: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("contact", contactXML))

        return postRequestToBoolean("CMD_WRITECONTACT", p, 2)
    }

    /**
     * Mirrors writeContact with the removal command. True means a 200 response.
     */
    fun removeContact(contactXML: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("contact", contactXML))

        return postRequestToBoolean("CMD_REMOVECONTACT", p, 2)
    }

    /**
     * Uses connection mode 3, as getUser, getUserData and updateUserProfile do. The ipaddr field
     * is added only when an address is given. True means a 200 response.
     */
    fun renewSession(ipAddr: String?): Boolean {

        val p = LinkedList<RequestParam>()

        if (ipAddr != null)
            p.add(RequestParam("ipaddr", ipAddr))

        return postRequestToBoolean("CMD_RENEWSESSION", p, 3)
    }

    fun getUser(): String? {

        return postRequestToString("CMD_GETUSER", LinkedList<RequestParam>(), 3)
    }

    /**
     * Sends the same command with the same mode and parameters as getUser, so both return the same
     * kind of body.
     */
    fun getUserData(): String? {

        return postRequestToString("CMD_GETUSER", LinkedList<RequestParam>(), 3)
    }

    fun getCredits(): String? {
        return postRequestToString("CMD_GETCREDITS", LinkedList<RequestParam>(), 2)
    }

    /**
     * The version string goes out as api_version. The result is the parsed response, or null when
     * APIResponse.create yields nothing.
     */
    fun requestStripeKey(apiVersion: String): IAPIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("api_version", apiVersion))

        return postRequestToApiResponse("CMD_C2L_STRIPE_REQUEST_KEY", p, 2)
    }

    /**
     * True when the server answers 200. The friend id goes out under the friendid key, the same
     * key removeChatHistory uses.
     */
    fun removeFriend(friendid: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("friendid", friendid))

        val b = postRequestToBoolean("CMD_REMOVEFRIEND", p, 2)

        return b
    }

    fun removeChatHistory(friendId: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("friendid", friendId))

        return postRequestToBoolean("CMD_REMOVECHATHISTORY", p, 2)
    }

    /**
     * The broadcast id goes out under groupid, the same key joinGroup uses. The result is the
     * response status code, or -1 when no response could be parsed.
     */
    fun joinBroadcast(bcastid: String): Int {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.joinBroadcast() - gorupid: %s", bcastid)
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", bcastid))
        val resp = postRequestToApiResponse("CMD_JOINBROADCAST", p, 2) ?: return -1

        return resp.getStatusCode()
    };

    /**
     * Same pattern as joinBroadcast, but the raw string is kept so it can be passed to the Ln call
     * before parsing. An unparseable or missing body returns -1.
     */
    fun joinGroup(groupid: String): Int {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.joinGroup() - gorupid: %s", groupid)
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", groupid))
        val respString = postRequestToString("CMD_JOINGROUP", p, 2)
        Ln.d("fc_connection", "AnrdoidC2CallConnection.joinGroup() - respString: %s", respString)

        val resp = APIResponse.create(respString) ?: return -1;

        return resp.getStatusCode()
    };

    /**
     * likeTimeline, deleteTimeline and dislikeTimeline differ only in the command. Each sends
     * msgid and returns true on a 200 response.
     */
    fun likeTimeline(msgid: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("msgid", msgid))
        return postRequestToBoolean("CMD_LIKE_TIMELINE", p, 2)
    }

    fun deleteTimeline(msgid: String): Boolean {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("msgid", msgid))
        return postRequestToBoolean("CMD_DELETE_TIMELINE", p, 2)
    }


    /**
     * Cuts str into consecutive pieces of at most 255 characters; e.g. a 600-character string
     * gives pieces of 255, 255 and 90. A null string gives an empty list, and so does an empty
     * string, because the loop never runs.
     */
    fun splitIntoChunks(str: String?): java.util.ArrayList<String> {
        val result = java.util.ArrayList<String>()
        if (str == null)
            return result

        val max = 255
        var total = str.length
        var pos = 0

        while (total > 0) {
            var len = max

            // Only the final piece can be shorter than 255: it takes whatever remains.
            if (total < max) {
                len = total
            }

            try {

                val chunk = str.substring(pos, pos + len)
                result.add(chunk)
            } catch (e: Exception) {

                Ln.e("sc_connection", "listFromString (" + pos + " / " + len + " / " + total + ")", e)
            }

            // Advances even when substring threw, so the loop still ends after one pass per 255
            // characters.
            total -= len
            pos += len
        }

        return result
    }

    /**
     * Null or empty content, and any parse error, yield null. A new DocumentBuilderFactory with
     * default settings is created on every call.
     */
    protected fun parseDocument(content: String?): Document? {
        try {

            if (StringUtil2.isEmpty(content)) {
                Ln.d("fc_tmp", "no data from InputStream")
                return null
            }

            val domFactory = DocumentBuilderFactory.newInstance()
            val builder = domFactory.newDocumentBuilder()

            val stream = StringInputStream(content!!)

            val doc = builder.parse(stream)

            return doc
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - parseInputStream", e)
            return null
        }

    }

    fun dislikeTimeline(msgid: String): Boolean {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("msgid", msgid))
        val res = postRequestToBoolean("CMD_DISLIKE_TIMELINE", p, 2)

        return res
    }

    /**
     * The server answers "false" (in any case) for an unknown number. That answer and a failed
     * request both give null; otherwise the raw body is returned.
     */
    fun lookupUserByPhone(number: String): String? {

        val c2callparams = LinkedList<RequestParam>()
        c2callparams.add(RequestParam("phone", number))

        val res = postRequestToString("CMD_EXISTINGUSER", c2callparams, 2) ?: return null

        return if (res.equals("false", ignoreCase = true)) null else res

    }

    fun getGroup(groupId: String): String? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", groupId))
        return postRequestToString("CMD_GETGROUP", p, 2)
    }

    /**
     * Both directions use CMD_GETMEETING. The key sent, meetingId here and groupid in
     * getMeetingIdForGroup, selects the lookup, and the answer is read from the GroupId or
     * MeetingId info entry.
     */
    fun getGroupIdForMeeting(meetingId: String): String? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("meetingId", meetingId))
        val resp = postRequestToApiResponse("CMD_GETMEETING", p, 2)
        return resp?.getInfo("GroupId")
    }

    fun getMeetingIdForGroup(groupid: String): String? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", groupid))
        val resp = postRequestToApiResponse("CMD_GETMEETING", p, 2)
        return resp?.getInfo("MeetingId")
    }

    /**
     * Sends CampaignId, capitalised as in the other campaign methods, and returns the raw 200 body
     * or null.
     */
    fun getCampaign(campaignId: String): String? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))
        return postRequestToString("CMD_C2L_GET_CAMPAIGN", p, 2)
    }

    /**
     * Returns the new GroupId info entry only when the parsed status is 0; any other status gives
     * null. The raw body is passed to the Ln call before that check.
     */
    fun createGroup(groupXml: String): String? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupxml", groupXml))

        val res = postRequestToString("CMD_CREATEGROUP", p, 2)

        val rs = ApiResponse(res)

        Ln.d("fc_tmp", "AndroidC2callConnection.createGroup() - res: \n %s", res)

        return if (rs.getStatusCode() != 0) null else rs.getInfo("GroupId")
    }

    /**
     * Returns the raw 200 body, or null when the request fails.
     */
    fun createGroupLink(groupid: String): String? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", groupid))

        return postRequestToString("CMD_CREATEGROUPLINK", p, 2)
    }

    /**
     * Sends the XML as groupxml. Success means a 200 response; the body is not parsed.
     */
    fun updateGroup(groupXml: String): Boolean {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.updateGroup() - %s", groupXml)
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupxml", groupXml))
        return postRequestToBoolean("CMD_UPDATEGROUP", p, 2)
    }

    /**
     * Unlike updateGroup, success depends on the body: the parsed status must be 0. A 200 response
     * that carries a non-zero status therefore yields false.
     */
    fun deleteGroup(groupId: String): Boolean {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.deleteGroup() - groupId: %s", groupId)
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", groupId))
        val res = postRequestToString("CMD_DELETEGROUP", p, 2)
        Ln.d("fc_connection", "AnrdoidC2CallConnection.deleteGroup() - response: %s", res)

        val resp = APIResponse.create(res) ?: return false

        return resp.getStatusCode() == 0;
    }

    /**
     * This overload returns the raw body. invite(email, comment) uses a different command and
     * returns a Boolean.
     */
    fun invite(xmlobject: String): String? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("xmlobject", xmlobject))

        return postRequestToString("CMD_INVITE", p, 2)
    }

    /**
     * Compares with "true" case-sensitively, unlike isEmailRegistered, so "TRUE" gives false here.
     */
    fun sendPasswordEmail(email: String): Boolean {

        val command = "CMD_SENDFORGOTPASSWORD"

        val c2callparams = LinkedList<RequestParam>()

        c2callparams.add(RequestParam("email", email))

        val res = postRequestToString(command, c2callparams, 2)

        if (res == null) {
            Ln.d("fc_connection", "sendPasswordEmail(..) - postRequestToStringResult returned 'null'")
            return false
        }

        return res == "true"

    }

    /**
     * A null password returns false before any request is made. Otherwise success is status 0 in
     * the ApiResponse built from the body.
     */
    fun changePassword(password: String?): Boolean {

        if (password == null)
            return false

        val params = LinkedList<RequestParam>()
        params.add(RequestParam("password", password))

        val res = postRequestToString("CMD_CHANGEPASSWORD", params, 2)

        Ln.d("fc_connection", "AndroidC2CallConnection.changePassword() - res: %s", res)

        if (res == null)
            return false

        return ApiResponse(res).getStatusCode() == 0
    }

    /**
     * Returns the body only for status 200. A null HttpResult, caused by a transport failure or an
     * error status, and any other status give null. The connection is disconnected in finally on
     * every path that produced a result.
     */
    protected fun postRequestToString(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): String? {

        val httpCon = executeRequest(cmd, params, connectionMode)

        if (httpCon == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.postRequestToStringResult() - HttpConnection is null!")
            return null
        }

        try {

            if (httpCon.statusCode == 200) {
                return httpCon.content
            }

            return null

        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - postRequestToStringResult", e)
            return null
        } finally {
            httpCon.connection.disconnect()
        }
    }

    @Synchronized
    protected fun postRequestToDocument(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): Document? {

        val httpCon = executeRequest(cmd, params, connectionMode)

        if (httpCon == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.postRequestToDocumentResult() - HttpConnection is null!")
            return null
        }

        try {

            if (httpCon.statusCode == 200) {
                return parseDocument(httpCon.content)
            }

            return null

        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - postRequestToDocumentResult", e)
            return null
        } finally {
            httpCon.connection.disconnect()
        }
    }

    /**
     * The common path for methods that read a status or info entries. It runs postRequestToString
     * and parses the body with APIResponse.create; callers treat a null result as no response.
     */
    fun postRequestToApiResponse(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): APIResponse? {

        val result = postRequestToString(cmd, params, connectionMode)

        Ln.d("fc_connection", "AndroidC2CallConnection.postRequestToApiResponse() - cmd: %s, result: %s", cmd, result)

        return APIResponse.create(result)
    }

    /**
     * Same as postRequestToApiResponse, but parses into APIResponseInfoAsList, whose
     * getInfos(name) returns a list; getAccessNumberCountries uses it for the Country entries.
     */
    fun postRequestToApiResponseInfoAsList(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): APIResponseInfoAsList? {

        val result = postRequestToString(cmd, params, connectionMode)

        Ln.d("fc_connection", "AndroidC2CallConnection.postRequestToApiResponseInfoAsList() - cmd: %s, result: %s", cmd, result)

        return APIResponseInfoAsList.create(result)
    }

    /**
     * sms picks the command: true uses CMD_GETPRICEFORSMS and false uses CMD_GETPRICEFORNUMBER.
     * The parameters are identical, and the raw body is returned.
     */
    fun getPriceInfoXml(number: String, currency: String, vat: String, sms: Boolean): String? {

        val command = if (sms) "CMD_GETPRICEFORSMS" else "CMD_GETPRICEFORNUMBER"

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("number", number))
        params.add(RequestParam("currency", currency))
        params.add(RequestParam("vat", vat))

        val res = postRequestToString(command, params, 2)
        Ln.d("fc_connection", "AndroidC2CallConnetion.getPriceInfoXML() - number: %s, result: %s", number, res)

        return res
    }

    /**
     * force is sent only when true. maxDays is always sent as a decimal string, e.g. 30 becomes
     * "30".
     */
    fun getCallHistory(force: Boolean, maxDays: Int): String? {

        Ln.d("fc_connection", "AnrdoidC2CallConnection.getCallHistory()")

        val params = LinkedList<RequestParam>()

        if (force) {
            params.add(RequestParam("force", "true"))
        }

        params.add(RequestParam("maxDays", maxDays.toString()))

        return postRequestToString("CMD_GETC2HISTORY", params, 2)

    }

    /**
     * useDeletedAPI and force are each sent only when true, as "true"; passing false omits the
     * field rather than sending "false". maxDays is always sent.
     */
    fun getMsgHistoryXml(useDeletedAPI: Boolean, force: Boolean, maxDays: Int): String? {

        Ln.d("fc_connection", "AnrdoidC2CallConnection.getMSGHistoryXML() - useDeletedAPI: %b", useDeletedAPI)

        val params = LinkedList<RequestParam>()

        if (useDeletedAPI) {
            params.add(RequestParam("useDeletedAPI", "true"))
        }

        if (force) {
            params.add(RequestParam("force", "true"))
        }
        params.add(RequestParam("maxDays", maxDays.toString()))

        return postRequestToString("CMD_GETMSGHISTORY", params, 2)
    }

    /**
     * Each id gets an indexed key in list order, e.g. ["a", "b"] becomes callid0=a&callid1=b. An
     * empty list still sends the command, with no ids.
     */
    fun removeCallHistory(callIds: List<String>): Boolean {

        val p = LinkedList<RequestParam>()

        var i = 0
        for (callId in callIds) {

            p.add(RequestParam("callid$i", callId))
            i++
        }

        return postRequestToBoolean("CMD_REMOVECALLHISTORY", p, 2)

    }

    /**
     * Same indexing as removeCallHistory, with msgid0, msgid1 and so on. True means a 200
     * response.
     */
    fun removeMessages(messageIds: List<String>): Boolean {

        val p = LinkedList<RequestParam>()

        var i = 0
        for (mid in messageIds) {

            p.add(RequestParam("msgid$i", mid))

            i++

        }

        return postRequestToBoolean("CMD_REMOVEMSGHISTORY", p, 2)
    }

    /**
     * Reuses the message-history removal command with a single msgid0 plus remoteUser. The result
     * is the parsed status code, or -1 when no response could be parsed.
     */
    fun recallMessage(mid: String, remoteUser: String): Int {

        Ln.d("fc_connection", "AnrdoidC2CallConnection.recallMessage() - remoteUser: %s", remoteUser)

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("msgid0", mid))
        params.add(RequestParam("remoteUser", remoteUser))

        val respString = postRequestToString("CMD_REMOVEMSGHISTORY", params, 2)

        Ln.d("fc_connection", "AnrdoidC2CallConnection.recallMessage() - respString: %s", respString)

        val resp = APIResponse.create(respString)

        if (resp == null)
            return -1
        else
            return resp.getStatusCode()


    }

    /**
     * setCallForward and unsetCallForward share CMD_CALLFORWARD and differ in the callforward
     * value, "set" or "unset". Only set sends a number, and both return the raw body.
     */
    fun setCallForward(number: String): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("callforward", "set"))
        params.add(RequestParam("number", number))

        val res = postRequestToString("CMD_CALLFORWARD", params, 2)

        return res
    }

    fun unsetCallForward(): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("callforward", "unset"))

        val res = postRequestToString("CMD_CALLFORWARD", params, 2)

        return res
    }

    /**
     * Each map entry becomes one field. Their order follows the HashMap's iteration order, which
     * is unspecified.
     */
    fun reportActivity(activity: HashMap<String, String>): Boolean {

        val p = LinkedList<RequestParam>()

        for (key in activity.keys) {
            val value = activity[key] as String
            p.add(RequestParam(key, value))
        }

        return postRequestToBoolean("CMD_REPORT_ACTIVITY", p, 2)
    }

    /**
     * All addresses share the key "address", so the body holds repeated address= fields in list
     * order.
     */
    fun reportInvite(addressList: java.util.ArrayList<String>): Boolean {

        val p = LinkedList<RequestParam>()

        for (addr in addressList) {
            p.add(RequestParam("address", addr))
        }

        return postRequestToBoolean("CMD_REPORT_INVITE", p, 2)
    }

    /**
     * Returns the parsed status code, or -1 through postRequestToStatusCode when no response could
     * be parsed.
     */
    fun cancelDidNumber(didnum: Int): Int {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("didnum", "" + didnum))

        return postRequestToStatusCode("CMD_DID_CANCEL_NUMBER", p, 2)
    }

    /**
     * didnum goes out as a decimal string. receipt is added only when non-null. The result is the
     * status code or -1.
     */
    fun orderDidNumber(didnum: Int, country: String, areacode: String, pricemodel: String, receipt: String?): Int {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("didnum", "" + didnum))
        params.add(RequestParam("country", country))
        params.add(RequestParam("areacode", areacode))
        params.add(RequestParam("pricemodel", pricemodel))

        if (receipt != null) {
            params.add(RequestParam("receipt", receipt))
        }

        return postRequestToStatusCode("CMD_DID_ORDER_NUMBER", params, 2)
    }

    /**
     * googleAuthToken is added only when non-null. A receipt adds its six fields plus
     * billingtype=googleplay. clientType here is the lower-case literal "android", not
     * CLIENT_TYPE. The result is the status code or -1.
     */
    fun orderReservedDidNumber(didnum: Int, country: String, number: String, priceModel: String, receipt: SCBillingReceipt?, googleAuthToken: String?): Int {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("didnum", "" + didnum))
        params.add(RequestParam("country", country))
        params.add(RequestParam("reserveddid", number))
        params.add(RequestParam("pricemodel", priceModel))
        params.add(RequestParam("clientType", "android"))

        if (googleAuthToken != null) {
            params.add(RequestParam("googleAuthToken", googleAuthToken))
        }

        if (receipt != null) {
            params.add(RequestParam("receipt", receipt.receipt))
            params.add(RequestParam("token", receipt.token))
            params.add(RequestParam("sku", receipt.sku))
            params.add(RequestParam("orderid", receipt.orderid))
            params.add(RequestParam("serviceemail", receipt.serviceEmail))
            params.add(RequestParam("prvkey", receipt.prvkey))
            params.add(RequestParam("billingtype", "googleplay"))
        }

        return postRequestToStatusCode("CMD_DID_ORDER_RESERVED_NUMBER", params, 2)
    }

    /**
     * Uses the same receipt expansion as orderReservedDidNumber, but has no token or clientType
     * fields. The result is the status code or -1.
     */
    fun extendDidNumber(didnum: Int, country: String, pricemodel: String, receipt: SCBillingReceipt?): Int {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("didnum", "" + didnum))
        params.add(RequestParam("country", country))
        params.add(RequestParam("pricemodel", pricemodel))

        if (receipt != null) {
            params.add(RequestParam("receipt", receipt.receipt))
            params.add(RequestParam("token", receipt.token))
            params.add(RequestParam("sku", receipt.sku))
            params.add(RequestParam("orderid", receipt.orderid))
            params.add(RequestParam("serviceemail", receipt.serviceEmail))
            params.add(RequestParam("prvkey", receipt.prvkey))
            params.add(RequestParam("billingtype", "googleplay"))
        }

        return postRequestToStatusCode("CMD_DID_EXTEND_NUMBER", params, 2)
    }

    /**
     * Returns the reserved number from the Number info entry. The result is null when no response
     * could be parsed or when the entry is absent.
     */
    fun reserveDidNumber(countryCode: String, areaCode: String, googleAuthToken: String?): String? {

        Ln.d("fc_tmp", "AndroidC2CallConnection.didReserveNumber() - countryCode: %s, areaCode: %s", countryCode, areaCode)

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("countryCode", countryCode))
        params.add(RequestParam("areaCode", areaCode))

        if (googleAuthToken != null) {
            params.add(RequestParam("googleAuthToken", googleAuthToken))
        }

        val resp = postRequestToApiResponse("CMD_DID_RESERVE_NUMBER", params, 2) ?: return null

        return resp.getInfo("Number")
    }


    /**
     * Returns the raw 200 body for the given didnum, or null when the request fails.
     */
    fun getDidInfo(didnum: Int): String? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("didnum", "" + didnum))

        val res = postRequestToString("CMD_DID_GET_INFO", p, 2)

        Ln.d("fc_connection", "AndroidC2CallConnection.didInfo() - result: %s", res)

        return res
    }

    fun getDidTarifInfo(): String? {

        val res = postRequestToString("CMD_DID_GET_TARIFINFO", LinkedList<RequestParam>(), 2)

        Ln.d("fc_connection", "AndroidC2CallConnection.didTarifInfo() - result: %s", res)

        return res
    }

    /**
     * Returns the DID info entry of the parsed response, or null when there is no response or no
     * such entry.
     */
    fun getSmartDialNumber(country: String, number: String, description: String): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("country", country))
        params.add(RequestParam("number", number))
        params.add(RequestParam("description", description))

        val resp = postRequestToApiResponse("CMD_GET_SMARTDIALNUMBER", params, 2)

        return resp?.getInfo("DID")
    }

    /**
     * A null contentId returns false without a request. abuseType and comment are each added only
     * when non-null. True means a 200 response.
     */
    fun reportAbuse(contentId: String? , abuseType: String?, comment: String?): Boolean {

        if (contentId == null) {
            Ln.e("fc_err", "reportAbusingContent: Missing contentId")
            return false
        }

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("contentId", contentId))

        if (abuseType != null) {
            params.add(RequestParam("abuseType", abuseType))
        }

        if (comment != null) {
            params.add(RequestParam("comment", comment))
        }

        return postRequestToBoolean("CMD_REPORT_ABUSE", params, 2)

    }


    /**
     * useVendor adds useVendor=true ahead of the other fields; false omits the field rather than
     * sending "false". The wallet and points methods below follow the same convention.
     */
    fun transferPoints(points: Int, toUser: String, useVendor: Boolean): IAPIResponse? {

        val params = LinkedList<RequestParam>()

        if (useVendor) {
            params.add(RequestParam("useVendor", "true"))
        }

        params.add(RequestParam("points", "" + points))
        params.add(RequestParam("userid", "" + toUser))

        return postRequestToApiResponse("CMD_C2L_TRANSFER_POINTS", params, 2)


    }

    /**
     * points goes out as a decimal string. The result is the parsed response or null.
     */
    fun redeemCallCredit(points: Int): IAPIResponse? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("points", "" + points))

        return postRequestToApiResponse("CMD_C2L_REDEEM_CALL_CREDIT", params, 2)
    }

    /**
     * Returns the raw status body for the campaign, or null when the request fails.
     */
    fun getCampaignStatus(campaignId: String): String? {


        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))
        return postRequestToString("CMD_C2L_GET_CAMPAIGN_STATUS", p, 2)
    }

    /**
     * timevalue goes out as a decimal string, e.g. 0L becomes "0". The raw body is returned.
     */
    fun getTimeline(timevalue: Long): String? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("timevalue", "" + timevalue))
        return postRequestToString("CMD_GET_TIMELINE", p, 2)
    }

    /**
     * message is always sent, as an empty string when null. width and height go out only with a
     * mediakey, and only when both are non-zero; e.g. a mediakey with 640x0 sends neither. Extras
     * with null values are skipped. Each tag becomes a repeated tag field placed after the extras.
     */
    fun writeTimeline(msgId: String?, caller: String, callee: String, eventType: String, message: String?, mediakey: String?, width: Int, height: Int, tags: java.util.ArrayList<String>?, extras: java.util.HashMap<String, String>?): APIResponse? {

        val p = LinkedList<RequestParam>()

        if (msgId != null)
            p.add(RequestParam("msgid", msgId))


        p.add(RequestParam("caller", caller))
        p.add(RequestParam("callee", callee))
        p.add(RequestParam("eventType", eventType))

        if (message != null)
            p.add(RequestParam("message", message))
        else
            p.add(RequestParam("message", ""))

        if (mediakey != null) {
            p.add(RequestParam("mediakey", mediakey))

            if (width != 0 && height != 0) {
                p.add(RequestParam("width", "" + width))
                p.add(RequestParam("height", "" + height))
            }
        }

        if (extras != null) {
            val itr = extras.keys.iterator()

            while (itr.hasNext()) {
                val key = itr.next()
                val value = extras[key]

                if (value != null) {
                    p.add(RequestParam(key, value))
                }
            }
        }

        if (tags != null) {

            for (tag in tags) {

                p.add(RequestParam("tag", tag))
            }
        }

        return postRequestToApiResponse("CMD_WRITE_TIMELINE", p, 2)

    }

    /**
     * start, end and ascending go out as decimal or "true"/"false" strings after the optional
     * useVendor flag. The raw body is returned.
     */
    fun getWalletHistory(start: Long, end: Long, ascending: Boolean, useVendor: Boolean): String? {

        val p = LinkedList<RequestParam>()

        if (useVendor)
            p.add(RequestParam("useVendor", "true"))

        p.add(RequestParam("start", "" + start))
        p.add(RequestParam("end", "" + end))
        p.add(RequestParam("ascending", "" + ascending))


        return postRequestToString("CMD_C2L_GET_WALLET_HISTORY", p, 2)
    }

    /**
     * reason and reference are each added only when non-null, after points. The result is the
     * parsed response or null.
     */
    fun redeemPoints(points: Int, reason: String?, reference: String?, useVendor: Boolean): IAPIResponse? {

        val p = LinkedList<RequestParam>()

        if (useVendor) {
            p.add(RequestParam("useVendor", "true"))
        }

        p.add(RequestParam("points", "" + points))

        if (reason != null) {
            p.add(RequestParam("reason", reason))

        }


        if (reference != null) {
            p.add(RequestParam("reference", reference))

        }

        return postRequestToApiResponse("CMD_C2L_REDEEM_POINTS", p, 2)


    }

    /**
     * Success is status 0 in the parsed transaction response. The nonce and channel go out as
     * given.
     */
    fun addBrainTreeCredit(value: Int, currency: String, nonce: String, channel: String): Boolean {

        Ln.d("fc_connection", "AndroidC2CallConnection.addBrainTreeCredit() - value: %d, currency: %s, channel: %s, nonce: %s", value, currency, channel, nonce)
        val p = LinkedList<RequestParam>()

        p.add(RequestParam("value", "" + value))
        p.add(RequestParam("currency", "" + currency))
        p.add(RequestParam("nonce", "" + nonce))
        p.add(RequestParam("channel", "" + channel))


        val resultRaw = postRequestToString("CMD_BTPAYMENT_TRANSACTION", p, 2)

        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result (raw): %s", resultRaw)

        val res = APIResponse.create(resultRaw)

        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result (ApiResponse): %s", res)

        return (res.getStatusCode() == 0)
    }


    /**
     * Returns the Points info entry as an int when present. Otherwise it returns the response
     * status code, or -3 when no response could be parsed. A Points value that is not a valid int
     * makes parseInt throw, and that exception reaches the caller.
     */
    fun getWalletPoints(useVendor: Boolean): Int {


        val params = LinkedList<RequestParam>()

        if (useVendor) {
            params.add(RequestParam("useVendor", "true"))
        }

        val res = postRequestToApiResponse("CMD_C2L_GET_WALLET_POINTS", params, 2)

        var points: String?

        if (res != null) {

            points = res.getInfo("Points")
            if (points != null) {
                return Integer.parseInt(points)
            }
        }

        return if (res == null) -3 else res.getStatusCode()

    }

    /**
     * Sends points and reference after the optional useVendor flag. The result is the parsed
     * response or null.
     */
    fun purchasePoints(points: Int, reference: String, useVendor: Boolean): IAPIResponse? {
        val params = LinkedList<RequestParam>()

        if (useVendor) {
            params.add(RequestParam("useVendor", "true"))
        }

        params.add(RequestParam("points", "" + points))
        params.add(RequestParam("reference", reference))

        return postRequestToApiResponse("CMD_C2L_PURCHASE_POINTS", params, 2)
    }


    /**
     * The code goes out as voucherCode. This is a different command and key from redeemVoucher,
     * which sends voucher and promotion.
     */
    fun redeemVoucherCode(voucherCode: String, useVendor: Boolean): IAPIResponse? {

        val params = LinkedList<RequestParam>()

        if (useVendor) {
            params.add(RequestParam("useVendor", "true"))
        }

        params.add(RequestParam("voucherCode", voucherCode))

        return postRequestToApiResponse("CMD_C2L_REDEEM_VOUCHER", params, 2)
    }

    /**
     * Sends CampaignId and returns the parsed response or null.
     */
    fun activateCampaign(campaignId: String): IAPIResponse? {


        val params = LinkedList<RequestParam>()

        params.add(RequestParam("CampaignId", campaignId))

        return postRequestToApiResponse("CMD_C2L_ACTIVATE_CAMPAIGN", params, 2)
    }


    /**
     * All four listing methods use CMD_C2L_LIST_CAMPAIGN. The flag they send selects the listing:
     * vendorOnly=true here, userDeals=true, vendorOnly=false, or review=true.
     */
    fun listVendorCampaigns(active: Boolean, ascending: Boolean): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("vendorOnly", "true"))
        params.add(RequestParam("active", "" + active))
        params.add(RequestParam("ascending", "" + ascending))


        return postRequestToString("CMD_C2L_LIST_CAMPAIGN", params, 2)
    }

    fun listUserDeals(active: Boolean, ascending: Boolean): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("userDeals", "true"))
        params.add(RequestParam("active", "" + active))
        params.add(RequestParam("ascending", "" + ascending))


        return postRequestToString("CMD_C2L_LIST_CAMPAIGN", params, 2)
    }


    fun listActiveCampaigns(ascending: Boolean): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("vendorOnly", "false"))
        params.add(RequestParam("ascending", "" + ascending))

        Ln.d("sc_loyalty", "AndroidC2CallConnection::listActiveCampaigns")

        return postRequestToString("CMD_C2L_LIST_CAMPAIGN", params, 2)
    }

    fun listCampaigns(ascending: Boolean): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("review", "true"))
        params.add(RequestParam("ascending", "" + ascending))


        return postRequestToString("CMD_C2L_LIST_CAMPAIGN", params, 2)
    }

    /**
     * activate goes out as "true" or "false" together with CampaignId. The result is the parsed
     * response or null.
     */
    fun reviewCampaign(campaignId: String, activate: Boolean): IAPIResponse? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("CampaignId", campaignId))
        params.add(RequestParam("activate", "" + activate))

        return postRequestToApiResponse("CMD_C2L_REVIEW_CAMPAIGN", params, 2)
    }

    fun getCampaignInfo(campaignId: String): IAPIResponse? {


        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))
        return postRequestToApiResponse("CMD_C2L_DEACTIVATE_CAMPAIGN", p, 2)
    }

    fun createCampaign(xmlString: String): IAPIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("xml", xmlString))

        return postRequestToApiResponse("CMD_C2L_CREATE_CAMPAIGN", p, 2)


    }

    /**
     * CampaignId precedes xml in the body. The result is the parsed response or null.
     */
    fun uploadCampaignVoucher(xmlString: String, campaignId: String): IAPIResponse? {


        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))
        p.add(RequestParam("xml", xmlString))

        return postRequestToApiResponse("CMD_C2L_UPLOAD_CAMPAIN_VOUCHER", p, 2)


    }

    /**
     * Sends CampaignId and userid and returns the parsed response or null.
     */
    fun getCampaignVoucher(campaignId: String, userid: String): IAPIResponse? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))
        p.add(RequestParam("userid", userid))


        return postRequestToApiResponse("CMD_C2L_GET_CAMPAIN_VOUCHER", p, 2)
    }

    /**
     * The vendor XML goes out as xml, the same key updateVendor uses. The result is the parsed
     * response or null.
     */
    fun createVendor(vendorXML: String): APIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("xml", vendorXML))

        return postRequestToApiResponse("CMD_C2L_CREATE_VENDOR", p, 2)


    }

    /**
     * Returns the raw 200 body for VendorId, or null when the request fails.
     */
    fun getVendor(vendorId: String): String? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("VendorId", vendorId))
        return postRequestToString("CMD_C2L_GET_VENDOR", p, 2)
    }

    fun updateVendor(vendorXML: String): APIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("xml", vendorXML))

        return postRequestToApiResponse("CMD_C2L_UPDATE_VENDOR", p, 2)


    }

    fun deleteVendor(vendorId: String): APIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("VendorId", vendorId))
        return postRequestToApiResponse("CMD_C2L_DELETE_VENDOR", p, 2)
    }

    fun deleteCampaign(campaignId: String): IAPIResponse? {

        val p = LinkedList<RequestParam>()
        p.add(RequestParam("CampaignId", campaignId))

        return postRequestToApiResponse("CMD_C2L_DELETE_CAMPAIGN", p, 2)
    }

    fun updateCampaign(xmlString: String): IAPIResponse? {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("xml", xmlString))

        return postRequestToApiResponse("CMD_C2L_UPDATE_CAMPAIGN", p, 2)
    }

    /**
     * Overload of invite(xmlobject): this one returns true on a 200 response, and the other
     * returns the body. comment is added only when non-null.
     */
    fun invite(email: String, comment: String?): Boolean {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("invitedEmail", email))

        if (comment != null) {
            params.add(RequestParam("comment", comment))

        }

        return postRequestToBoolean("CMD_ADDINVITE_BYUSER", params, 2)
    }

    /**
     * Lists invites with invited=true. A failed request gives an empty SCInvitedList instead of
     * null; a body is mapped with Xml.read.
     */
    fun getSessionInfoList(): SCInvitedList {

        val params = LinkedList<RequestParam>()
        params.add(RequestParam("invited", "true"))

        val src = postRequestToString("CMD_LIST_INVITES", params, 2)


        if (src == null) {
            Ln.w("sc_tmp", "* * * Warning: AndroidC2CallConnection.listOpenInvitations() - empty result!")
            return SCInvitedList()
        }

        val l = Xml.read(SCInvitedList::class.java, src)

        return l
    }

    /**
     * confirmInvite, revokeInvite and blockInvite differ only in the response value sent with the
     * id. Each returns true on a 200 response.
     */
    fun confirmInvite(id: Int): Boolean {
        val params = LinkedList<RequestParam>()
        params.add(RequestParam("response", "confirm"))
        params.add(RequestParam("id", "" + id))


        return postRequestToBoolean("CMD_INVITE_RESPONSE", params, 2)
    }

    fun revokeInvite(id: Int): Boolean {
        val params = LinkedList<RequestParam>()
        params.add(RequestParam("response", "revoke"))
        params.add(RequestParam("id", "" + id))


        return postRequestToBoolean("CMD_INVITE_RESPONSE", params, 2)
    }

    fun blockInvite(id: Int): Boolean {
        val params = LinkedList<RequestParam>()
        params.add(RequestParam("response", "block"))
        params.add(RequestParam("id", "" + id))


        return postRequestToBoolean("CMD_INVITE_RESPONSE", params, 2)
    }

    /**
     * A null broadcast returns false without a request. The broadcast is serialised with Xml.write
     * and sent as groupxml. The bcast flag goes out as silent.
     */
    fun updateBroadcast(broadcast: SCBroadcast?, bcast: Boolean): Boolean {

        if (broadcast == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.updateBroadcast() - broackast is null!")
            return false
        }

        val params = LinkedList<RequestParam>()

        val xml = Xml.write(broadcast)
        Ln.d("fc_tmp", "AndroidC2CallConnection.updateBroadcast() - updating broadlast: %s", xml)
        params.add(RequestParam("groupxml", xml))
        params.add(RequestParam("silent", "" + bcast))


        return postRequestToBoolean("CMD_UPDATEBROADCAST", params, 2)
    }

    /**
     * Sends bcastxml, not groupxml as updateBroadcast does. Returns GroupId only for status 0; a
     * null broadcast, a missing response or a non-zero status give null.
     */
    fun createBroadcast(broadcast: SCBroadcast?, bcast: Boolean): String? {
        if (broadcast == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.createBroadcast() - broackast is null!")
            return null
        }

        val params = LinkedList<RequestParam>()

        val xml = Xml.write(broadcast)
        Ln.d("fc_tmp", "AndroidC2CallConnection.createBroadcast() - creating broadlast: %s", xml)
        params.add(RequestParam("bcastxml", xml))
        params.add(RequestParam("silent", "" + bcast))

        val resp = postRequestToApiResponse("CMD_CREATEBROADCAST", params, 2) ?: return null

        return if (resp.getStatusCode() == 0) resp.getInfo("GroupId") else null
    }

    /**
     * False when no response could be parsed; otherwise true only for status 0.
     */
    fun deleteBroadcast(bcastid: String): Boolean {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.deleteBroadcast() - groupId: %s", bcastid)
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("groupid", bcastid))

        val resp = postRequestToApiResponse("CMD_DELETEBROADCAST", p, 2) ?: return false

        return resp.getStatusCode() == 0

    }

    /**
     * islive, after and limit go out as strings. A failed request gives an empty SCBroadcastList
     * rather than null.
     */
    fun listBroadcasts(isAlive: Boolean, after: Long, limit: Int): SCBroadcastList {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("islive", "" + isAlive))
        params.add(RequestParam("after", "" + after))
        params.add(RequestParam("limit", "" + limit))

        val list = postRequestToString("CMD_LISTBROADCAST", params, 2)

        if (list == null) {
            Ln.w("sc_tmp", "* * * Warning: AndroidC2CallConnection.listBroadcast() - empty result!")
            return SCBroadcastList()
        }

        val bcl = Xml.read(SCBroadcastList::class.java, list)


        return bcl
    }

    /**
     * Same as listBroadcasts, but sends mycasts=true instead of islive.
     */
    fun listMyBroadcasts(after: Long, limit: Int): SCBroadcastList {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("mycasts", "true"))
        params.add(RequestParam("after", "" + after))
        params.add(RequestParam("limit", "" + limit))

        val list = postRequestToString("CMD_LISTBROADCAST", params, 2)

        if (list == null) {
            Ln.w("sc_tmp", "* * * Warning: AndroidC2CallConnection.listBroadcast() - empty result!")
            return SCBroadcastList()
        }

        val bcl = Xml.read(SCBroadcastList::class.java, list)


        return bcl
    }

    /**
     * Null or empty ids return an empty list without a request. Each id becomes a repeated groupid
     * field.
     */
    fun getBroadcast(groups: Array<String>?): SCBroadcastList {


        if (groups == null || groups.isEmpty()) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.getBroadcast() - no group ids specified!")
            return SCBroadcastList()
        }


        val params = LinkedList<RequestParam>()

        for (s in groups) {
            params.add(RequestParam("groupid", s))
        }

        val list = postRequestToString("CMD_GETBROADCAST", params, 2)

        if (list == null || list.isEmpty()) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.getBroadcast() - no group(s) found for ids: %s", Arrays.toString(groups))
            return SCBroadcastList()
        }

        // trimm xml string

        val trimmed = list.trim { it <= ' ' }


        Ln.e("fc_tmp", "getBroadcast: $trimmed")

        // The preceding trim strips every character up to and including space, so trailing
        // newlines cannot hide the closing tag. A body ending in </BroadcastList> is read as a
        // list; anything else is read as one SCBroadcast and wrapped in a new list of one.
        if (trimmed.endsWith("</BroadcastList>")) {
            return Xml.read(SCBroadcastList::class.java, trimmed)

        } else {
            val o = Xml.read(SCBroadcast::class.java, trimmed)

            val bcl = SCBroadcastList()

            bcl.get().add(o)

            return bcl
        }
    }

    /**
     * Adopts a known session instead of creating one: reset() drops the cookies, then sessionId is
     * set before the request. Unlike the login methods it leaves isSessionPending untouched. A
     * failed request gives APIResponse(-1, ...). Mode 4 is shared with the other session requests
     * and getAffiliateInfo.
     */
    fun getSessionInfo(session: String, clientType: String): APIResponse {

        Ln.d("fc_connection", "AndroidC2CallConnection.getSessionInfo() - session: %s, clientType: %s", session, clientType)

        reset()

        var deviceid: String? = null


        try {
            // A failure in getDeviceId is tolerated: deviceid stays null and the deviceid field is
            // simply left out.
            deviceid = DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext())
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - getSessionInfo", e)
        }

        Ln.d("fc_connection", "AndroidC2callConnection.getSessionInfo() - deviceid: %s", deviceid)
        val params = LinkedList<RequestParam>()
        val clientVersion = DeviceExtra.getDeviceInfoSummary(C2CallSdk.instance()!!.getContext())

        Ln.d("fc_connection", "AndroidC2callConnection.getSessionInfo() - clientVersion: %s", clientVersion)
        // Must come before the post: addCommonParams and the jsessionid path read sessionId at the
        // moment the request is built.
        sessionId = session

        params.add(RequestParam("sessionkey", session))
        params.add(RequestParam("clientType", clientType))
        params.add(RequestParam("clientVersion", clientVersion))
        params.add(RequestParam("xversion", "" + AndroidSipHandler.version))

        if (deviceid != null) {
            params.add(RequestParam("deviceid", deviceid))
            Ln.d("fc_connection", "AndroidC2callConnection.getSessionInfo() - added param deviceid: %s", deviceid)
        }
        Flurry.onEvent(FlurryEventType.GetUserSession)

        val respString = postRequestToString("CMD_SESSIONINFO", params, 4)

        if (respString == null)
            return APIResponse(-1, "Internal Error: No Connection")

        Ln.d("fc_connection", "AndroidC2callConnection.getSessionInfo() - response: $respString")

        return APIResponse.create(respString)
    }

    /**
     * Marks a session pending, clears cookies, posts CMD_USERSESSION with the Facebook token and
     * stores the new session id on status 0. It then reads the fb_* entries: an empty fb_id
     * returns the response as it is, and a non-empty one calls registerNewFacebookUser. Only when
     * that registration yields a body is the data attached. Any exception gives null, and the
     * pending flag is cleared in finally.
     */
    fun getSessionKeyWithFacebook(fbAccessToken: String): APIResponse? {
        isSessionPending = true
        try {
            reset()
            println("Get new session (facebook connect)!")

            val clientVersion = DeviceExtra.getDeviceInfoSummary(C2CallSdk.instance()!!.getContext())

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - clientVersion : %s", clientVersion)

            var deviceid: String? = null


            try {
                deviceid = DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext())
            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - getSessionKey", e)
            }

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - deviceid: %s", deviceid)
            val params = LinkedList<RequestParam>()
            params.add(RequestParam("type", FB_TYPE))
            params.add(RequestParam("fbtoken", fbAccessToken))
            params.add(RequestParam("clientType", CLIENT_TYPE))
            params.add(RequestParam("xversion", "" + AndroidSipHandler.version))
            params.add(RequestParam("clientVersion", clientVersion))

            if (deviceid != null) {
                params.add(RequestParam("deviceid", deviceid))
                Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - added param deviceid: %s", deviceid)
            }

            Flurry.onEvent(FlurryEventType.GetUserSessionFB)

            // With no body, a synthetic APIResponse(-1, ...) is rendered to a string and parsed
            // back, so the rest of the method runs on a status -1 response instead of on null.
            val respString = postRequestToString("CMD_USERSESSION", params, 4) ?: APIResponse(-1, "Internal Error: No Netowrk").toString()

            val resp = APIResponse.create(respString)

            // sessionId changes only on status 0; any other status keeps the previous id for later
            // requests.
            if (resp.getStatusCode() == 0) {

                sessionId = resp.getSessionId()
            }
            println("getSessionKey() - $respString")

            // Null here means the response carried no info map, and the method then returns null
            // as well.
            val data = toFbRegistrationData(resp) ?: return null

            println(data.toString())

            if (StringUtil2.isEmpty(data.id))
                return resp


            val ru = registerNewFacebookUser(data)

            if (ru == null)
                return null

            resp.setFbRegData(data)

            return resp
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - getSessionKey", e)
            return null
        } finally {
            isSessionPending = false
        }
    }

    /**
     * Uses connection mode 4 and no caller fields, and returns the raw body.
     */
    fun getAffiliateInfo(): String? {

        Ln.d("fc_connection", "AnrdoidC2CallConnection.getAffiliateInfo()")

        val res = postRequestToString("CMD_AFFILIATE_INFO", LinkedList<RequestParam>(), 4)

        return res
    }

    /**
     * Needs at least one of userId and email; with both null it returns null without a request.
     * When both are given, both are sent.
     */
    fun getUserInfo(userId: String?, email: String?): String? {
        Ln.d("fc_connection", "getUserInfo() - user: %s / %s", userId, email)

        if (userId == null && email == null) {
            return null
        }

        val params = LinkedList<RequestParam>()


        if (userId != null) {
            params.add(RequestParam("userid", userId))
        }

        if (email != null) {
            params.add(RequestParam("email", email))
        }

        val res = postRequestToString("CMD_GETUSERINFO", params, 2)
        Ln.d("fc_connection", "getUserInfo() - res: %s", res)

        return res
    }

    /**
     * An empty key returns null without a request. shorten=false is always sent. The URL info
     * entry is returned only for status 0.
     */
    fun getRichMsgUrl(key: String): String? {
        if (StringUtil2.isEmpty(key))
            return null

        val params = LinkedList<RequestParam>()
        params.add(RequestParam("key", "" + key))
        params.add(RequestParam("shorten", "false"))

        val res = postRequestToString("CMD_GETRICHMSGURL", params, 2)
                ?: return null

        val rs = ApiResponse(res)

        if (rs.getStatusCode() != 0)
            return null

        val url = rs.getInfo("URL")

        return url
    }

    /**
     * Returns the whole info map of the response, or null when no response could be parsed.
     */
    fun getTollfreeAccessNumbers(): Map<String, String>? {

        val response = postRequestToApiResponse("CMD_GET_TOLLFREE_ACCESSNUMBERS", LinkedList<RequestParam>(), 2) ?: return null

        return response.getInfos()
    }

    /**
     * currency, value and language go out as strings, with client fixed to "Android". The raw body
     * is returned.
     */
    fun getSaferpayUrl(currency: String, value: Int, language: String): String? {
        val params = LinkedList<RequestParam>()

        params.add(RequestParam("currency", "" + currency))
        params.add(RequestParam("value", "" + value))
        params.add(RequestParam("language", "" + language))
        params.add(RequestParam("client", "Android"))


        return postRequestToString("CMD_GETSAFERPAYURL", params, 2)
    }

    /**
     * Returns the decoded ad list only when getUserAndroidAdList is true and the status is 0. In
     * that case the AdList entry is Base64-decoded with DEFAULT flags and read as UTF-8, and an
     * empty entry gives "". Every other outcome, including a decode error caught below, gives
     * null.
     */
    fun createOfferXml(offerXml: String, getUserAndroidAdList: Boolean): String? {
        if (StringUtil2.isEmpty(offerXml))
            return null

        val c2callparams = LinkedList<RequestParam>()
        c2callparams.add(RequestParam("offerxml", offerXml))
        c2callparams.add(RequestParam("encryption", "none"))
        c2callparams.add(RequestParam("get_filtered_adlist", "" + getUserAndroidAdList))

        val res = postRequestToString("CMD_SETOFFERXML", c2callparams, 2)

        try {

            val rs = ApiResponse(res)

            if (rs.getStatusCode() == 0 && getUserAndroidAdList) {

                val base64AdList = rs.getInfo("AdList")

                if (StringUtil2.isEmpty(base64AdList))
                    return ""

                val decoded = Base64.decode(base64AdList, Base64.DEFAULT)

                val utf8 = Charset.forName("UTF-8")
                val utf8Str = String(decoded, utf8)

                return utf8Str
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * True only when a response could be parsed and its status is 0. callbackId is the value
     * requestWebCallback returns.
     */
    fun cancelWebCallback(callbackId: String): Boolean {

        Ln.d("fc_tmp", "AndroidC2CallConnection.cancelWebCallback() - callbackId: %s", callbackId)

        val p = LinkedList<RequestParam>()

        p.add(RequestParam("CallbackId", callbackId))

        val response = postRequestToApiResponse("CMD_CANCEL_WEB_CALLBACK", p, 2)

        Ln.d("fc_tmp", "AndroidC2CallConnection.cancelWebCallback() - response: %s", response)

        return response != null && response.getStatusCode() == 0
    }

    /**
     * addFirst prepends, so the three calls leave command first, then sessionkey, then
     * versionCode, ahead of the caller's pairs. Affiliate pairs are appended at the end; e.g.
     * [email] becomes [command, sessionkey, versionCode, email, affiliateid, appid, secret]. If
     * anything throws, false is returned and the list may already be extended; internalPostRequest
     * ignores the result.
     */
    protected fun addCommonParams(command: String, params: LinkedList<RequestParam>): Boolean {

        try {
            params.addFirst(RequestParam("versionCode", "" + DeviceExtra.getVersionCode(C2CallSdk.context())))
            params.addFirst(RequestParam("sessionkey", URLEncoder.encode(sessionId, "UTF-8")))
            params.addFirst(RequestParam("command", command))

            return addAffiliateParams(params)
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - addCommonHttpParameters", e)
            return false
        }
    }

    /**
     * Returns false and adds nothing when no credentials are configured. With credentials, the
     * three fields are appended only while sessionId is non-null, yet true is returned in both
     * cases.
     */
    protected fun addAffiliateParams(params: LinkedList<RequestParam>): Boolean {


        try {
            val cred: AffiliateCredentials? = C2CallSdk.instance().affiliateCredentials
            if (cred == null) {
                Ln.w("fc_tmp", "AndroidC2CallConnection.addCommonHttpParameters(..) -  AffiliateCredentials is 'null'")
                return false
            }

            if (sessionId != null) {

                // Encoded here and again when the body is built: the backend decodes these
                // values (and sessionkey) twice.
                params.add(RequestParam("affiliateid", URLEncoder.encode(cred.getAffiliateId(), "UTF-8")))
                params.add(RequestParam("appid", URLEncoder.encode(cred.getAppId(), "UTF-8")))
                params.add(RequestParam("secret", URLEncoder.encode(cred.getSecret(), "UTF-8")))


            }
            return true
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - addAffiliateHttpParameters", e)
            return false
        }

    }

    /**
     * The key is built before internalPostRequest extends the list, so it covers only the caller's
     * own pairs, e.g. "CMD_GETMEETING#" plus md5("groupid:42"). The request runs as a Callable
     * handed to TaskManager with the mode and key; the method returns what task.get() yields, and
     * any exception from get() becomes null.
     */
    private fun executeRequest(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): HttpResult? {

        val sig = cmd + "#" + buildMd5Signature(params)

        val callable = Callable { internalPostRequest(cmd, params, null) }
        val task = TaskManager.getInstance().add(callable, connectionMode, sig)
        try {
            return task.get()
        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - internalPostRequest", e)
            return null
        }

    }

    /**
     * Returns the parsed status code, or -1 when no response could be parsed.
     */
    fun reorderDidNumber(didnum: Int): Int {
        val p = LinkedList<RequestParam>()
        p.add(RequestParam("didnum", "" + didnum))

        return postRequestToStatusCode("CMD_DID_REORDER_NUMBER", p, 2)
    }

    /**
     * provider goes out as additionalNumber. The result is the parsed response rendered with
     * toString(), or an empty string when no response could be parsed.
     */
    fun verifyExternalNumber(provider: Int, number: String, digitsOAuth: String, digitsProvider: String): String {
        val params = LinkedList<RequestParam>()

        params.add(RequestParam("phoneNumber", number))
        params.add(RequestParam("digitsOAuth", digitsOAuth))
        params.add(RequestParam("digitsProvider", digitsProvider))
        params.add(RequestParam("additionalNumber", "" + provider))

        val resp = postRequestToApiResponse("CMD_EXTERNAL_NUMBER_VERIFY", params, 2)

        val respString = resp?.toString() ?: ""

        return respString
    }

    /**
     * Authenticates with a login token. isSessionPending is set before reset() and cleared in
     * finally, so a 403 that another request receives meanwhile is not broadcast. Returns
     * APIResponse(-1, ...) when no body arrives; sessionId changes only on status 0.
     */
    fun getSessionKeyWithLoginToken(token: String, clientType: String): APIResponse {
        try {
            isSessionPending = true

            Ln.d("fc_connection", "AndroidC2CallConnection.getSessionKeyWithLoginToken() - clientType: %s", clientType)

            reset()


            var deviceid: String? = null

            try {
                deviceid = DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext())
            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - getSessionKeyWithLoginToken", e)
            }

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKeyWithLoginToken() - deviceid: %s", deviceid)
            val params = LinkedList<RequestParam>()

            val clientVersion = DeviceExtra.getDeviceInfoSummary(C2CallSdk.instance()!!.getContext())

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKeyWithLoginToken() - clientVersion: %s", clientVersion)

            params.add(RequestParam("loginToken", token))
            params.add(RequestParam("clientType", clientType))
            params.add(RequestParam("clientVersion", clientVersion))
            params.add(RequestParam("xversion", "" + AndroidSipHandler.version))

            if (deviceid != null) {
                params.add(RequestParam("deviceid", deviceid))
                Ln.d("fc_connection", "AndroidC2callConnection.getSessionKeyWithLoginToken() - added param deviceid: %s", deviceid)
            }

            Flurry.onEvent(FlurryEventType.GetUserSession)

            // A missing body returns the error response directly, before sessionId can change.
            val respString = postRequestToString("CMD_USERSESSION", params, 4) ?: return APIResponse(-1, "Internal Error: No Connection")

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKeyWithLoginToken() - response: $respString")

            val resp = APIResponse.create(respString)

            if (resp.getStatusCode() == 0) {

                sessionId = resp.getSessionId()
            }

            return resp
        } finally {
            isSessionPending = false
        }
    }

    /**
     * The password goes out as authkey, next to email. The flow matches
     * getSessionKeyWithLoginToken: pending flag, cookie reset, mode 4, and sessionId adopted only
     * on status 0.
     */
    fun loginWithCredentials(username: String, password: String, clientType: String): APIResponse {

        Ln.d("fc_connection", "Get new session")

        try {
            isSessionPending = true
            reset()


            var deviceid: String? = null

            try {
                deviceid = DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext())
            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - getSessionKey", e)
            }

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey(user, pass) - deviceid: %s", deviceid)
            val params = LinkedList<RequestParam>()

            val clientVersion = DeviceExtra.getDeviceInfoSummary(C2CallSdk.instance()!!.getContext())

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - clientVersion: %s", clientVersion)

            params.add(RequestParam("email", username))
            params.add(RequestParam("authkey", password))
            params.add(RequestParam("clientType", clientType))
            params.add(RequestParam("clientVersion", clientVersion))
            params.add(RequestParam("xversion", "" + AndroidSipHandler.version))

            if (deviceid != null) {
                params.add(RequestParam("deviceid", deviceid))
                Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - added param deviceid: %s", deviceid)
            }

            Flurry.onEvent(FlurryEventType.GetUserSession)

            val respString = postRequestToString("CMD_USERSESSION", params, 4)

            Ln.d("fc_connection", "AndroidC2callConnection.getSessionKey() - response: " + respString)

            val resp = APIResponse.create(respString)

            // Any non-zero status keeps the previous sessionId for later requests.
            if (resp.getStatusCode() == 0) {

                sessionId = resp.getSessionId()
            }
            return resp
        } finally {
            Ln.d("fc_connection", "getSessionKey - done!")
            isSessionPending = false
        }
    }

    /**
     * Runs inside the TaskManager callable. It drops null-valued pairs, adds the common and
     * affiliate pairs, takes a snapshot of sessionId, form-encodes the list, POSTs it to
     * baseUrl;jsessionid=<sessionId> and classifies the status. Every path except an exception
     * while building or sending returns HttpResult.create, which itself yields null for error
     * statuses.
     */
    protected fun internalPostRequest(command: String, params: LinkedList<RequestParam>?, destinations: LinkedList<String>?): HttpResult? {
        var ps = params

        ps = ps ?: LinkedList<C2CallConnection.RequestParam>()

        // Walks the indices backwards so that removeAt(i) never shifts an element that is still to
        // be visited.
        for (i in ps!!.indices.reversed()) {
            val p = ps!![i]
            if (p.value == null) {
                Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.internalPostRequest() - null value for parameter: %s -> removing!", p.key)
                ps!!.removeAt(i)
            }
        }

        // Extends the caller's list in place. Callers that read params after the request, such as
        // registerNewUserWithOptions, see the added pairs.
        addCommonParams(command, ps)

        // Snapshot for the 403 check: the forbidden event fires only if nothing replaced sessionId
        // while this request was in flight.
        val oldSessionId = sessionId
        Ln.e("fc_tmp", "internalPostRequest(): %s", command)
        val postUrl = "$baseUrl;jsessionid=$sessionId"
        Ln.e("fc_tmp", "Url: $postUrl")

        try {

            // build the url-encoded POST body
            val pBytes = ByteArrayOutputStream()
            try {

                val outStream = PrintStream(pBytes)

                // Joins key=value pairs with "&", URL-encoding only the values; keys are written
                // as they are. For a two-pair list [command=CMD_GETUSER, versionCode=7] this gives
                // "command=CMD_GETUSER&versionCode=7".
                ps!!.forEachIndexed { i, p ->

                    if (i != 0) {
                        outStream.print("&")
                    }

                    outStream.print(p.key + "=" + URLEncoder.encode(p.value, "UTF-8"))

                }

                // Each destination is appended after the pairs as userid0, userid1 and so on, with
                // its own "&" separator.
                if (destinations != null) {

                    for (i in destinations.indices) {
                        outStream.print("&" + "userid" + i + "=" + URLEncoder.encode(destinations.get(i)!!, "UTF-8"))

                    }
                }

                outStream.flush()
                outStream.close()


                try {
                    val pString = pBytes.toString("utf-8")
                    // the body carries credentials, so only its size is logged
                    Ln.e("fc_tmp", "C2CallConnection.postRequestToStringResult() - POST: %d bytes", pString.length)
                } catch (e: Exception) {
                    Ln.e("fc_connection", "AndroidC2CallClientConnection - internalPostRequest", e)
                }

            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - internalPostRequest", e)
                return null
            }

            try {


                // The connection is wrapped by FirebasePerfUrlConnection.instrument before the
                // cast. All properties must be set before connect(), and the body is written after
                // it.
                val connection = FirebasePerfUrlConnection.instrument(URL(postUrl).openConnection()) as HttpURLConnection
                Ln.d("fc_tmp", "C2CallConnection.postRequestToStringResult() - http connection: %s", connection)

                // Both values are in milliseconds: up to 30 s to connect and 60 s between reads.
                connection.readTimeout = readTimeout
                connection.connectTimeout = connectTimeout
                connection.requestMethod = "POST"
                // pBytes is complete at this point, so the Content-Length set inside matches the
                // bytes written after connect().
                prepareHttpPost(connection, pBytes)
                connection.doOutput = true
                connection.connect()

                val ostream = connection.outputStream
                ostream.write(pBytes.toByteArray())


                // Reading responseCode completes the exchange. A 403 posts SCRequestForbiddenEvent
                // with the command, code, message and current sessionId, but only if sessionId
                // still equals the snapshot and no login is pending.
                if (connection.responseCode == 403 && sessionId == oldSessionId && !isSessionPending) {
                    Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.internalPostRequest() - requset forbidden: %s, msg: %s", command, connection.responseMessage)
                    EventBus.getDefault().post(SCRequestForbiddenEvent(command, connection.responseCode, connection.responseMessage, sessionId))
                    return HttpResult.create(connection)
                }

                // Any other non-200 status returns without capturing cookies.
                if (connection.responseCode != 200) {
                    Ln.d("fc_tmp", "Error Response : $command / ${connection.responseCode} / ${connection.responseMessage}")
                    return HttpResult.create(connection)
                }

                // Only 200 responses can supply cookies.
                handleSetCookie(connection)

                return HttpResult.create(connection)
            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - internalPostRequest", e)
                return null
            }

        } finally {
            // Runs on every exit path, including the early returns, but only for the Ln calls; the
            // result is not affected.
            if (sessionId != oldSessionId) {
                Ln.d("fc_connection", "SessionId has changed: " + sessionId + " / " + oldSessionId)
            }

            if (isSessionPending) {
                Ln.d("fc_connection", "A new session request is pending")
            }

        }

    }

    /**
     * HttpURLConnection rejects property changes once it has connected, so this must run before
     * connect(). The method always returns true.
     */
    @Throws(ProtocolException::class)
    protected fun prepareHttpPost(http: HttpURLConnection, content: ByteArrayOutputStream): Boolean {



        http.requestMethod = "POST"
        // content.size() counts bytes, not characters, which matches the UTF-8 bytes written
        // later.
        http.setRequestProperty("Content-Length", "" + content.size())
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        val locale = getLocaleLanguage()
        if (locale != null) {
            http.setRequestProperty("Accept-Language", locale)
        }
        Ln.d("fc_mediator", "Http property Accept-Language: %s", locale)

        // Adds the stored cookies last, after the content and language headers.
        sendSessionCheck(http)

        return true

    }

    /**
     * True exactly when a result came back with status 200. The body is ignored, and the
     * connection is disconnected in finally.
     */
    protected fun postRequestToBoolean(command: String, params: LinkedList<RequestParam>, connectionMode: Int): Boolean {

        val httpCon = executeRequest(command, params, connectionMode)

        if (httpCon == null) {
            Ln.w("fc_tmp", "* * * Warning: AndroidC2CallConnection.postRequestToBooleanResult() - HttpConnection is null!")
            return false
        }

        try {

            return httpCon.statusCode == 200

        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - postRequestToBooleanResult", e)
            return false
        } finally {
            httpCon.connection.disconnect()
        }
    }

    /**
     * A fixed -1 default, so callers cannot tell "no response" apart from a server status of -1.
     */
    fun postRequestToStatusCode(cmd: String, params: LinkedList<RequestParam>, connectionMode: Int): Int {
        return postRequestWithDefault(cmd, params, -1, connectionMode)
    }

    /**
     * Returns the parsed status code, or defaultValue when no APIResponse could be built.
     */
    fun postRequestWithDefault(cmd: String, params: LinkedList<RequestParam>, defaultValue: Int, connectionMode: Int): Int {
        val response = postRequestToApiResponse(cmd, params, connectionMode)
        return response?.getStatusCode() ?: defaultValue
    }

    /**
     * addRequestProperty appends rather than replaces, so each stored cookie becomes its own
     * Cookie header. Nothing is added before the first 200 response or after reset().
     */
    protected fun sendSessionCheck(http: HttpURLConnection) {
        val cookies = this.cookies
        if (cookies != null) {
            for (cookie in cookies) {
                http.addRequestProperty("Cookie", cookie)
            }
        }

    }

    /**
     * Stores Set-Cookie only while cookies is null, so the first 200 response after construction
     * or reset() wins and later Set-Cookie headers are ignored. A response without the header
     * leaves cookies null, and the next 200 response is checked again.
     */
    protected fun handleSetCookie(connection: HttpURLConnection?) {
        try {
            if (connection != null && connection.headerFields != null && cookies == null) {

                cookies = connection.headerFields.get("Set-Cookie")
            }

        } catch (e: Exception) {
            Ln.e("fc_connection", "AndroidC2CallClientConnection - handleSetCookie", e)
        }

    }

    /**
     * Delegates with fb_id set to null.
     */
    fun registerNewUser(xmlobject: String, autoConfirm: Boolean, googleAuthToken: String?): String? {

        return registerNewUserWithOptions(xmlobject, null, autoConfirm, googleAuthToken)
    }

    /**
     * clientVersion here is Build.VERSION.RELEASE, not the device summary the login methods send.
     * fb_id and googleAuthToken are added only when non-null. autoConfirm sends "1", and false
     * omits the field. The raw body or null is returned.
     */
    fun registerNewUserWithOptions(xmlobject: String, fb_id: String?, autoConfirm: Boolean, googleAuthToken: String?): String? {
        val params = LinkedList<RequestParam>()

        params.add(RequestParam("xmlobject", xmlobject))
        params.add(RequestParam("clientType", CLIENT_TYPE))
        params.add(RequestParam("clientVersion", Build.VERSION.RELEASE))

        if (googleAuthToken != null) {
            Ln.d("fc_connection", "AndroidC2CallConnection.registerNewUser() - googleAuthToken: %s", googleAuthToken)
            params.add(RequestParam("googleAuthToken", googleAuthToken))

        }

        if (fb_id != null)
            params.add(RequestParam("fb_id", fb_id))

        if (autoConfirm) {

            Ln.d("fc_connection", "registerNewUser - auto-confirm: %s", xmlobject)
            params.add(RequestParam("autoConfirm", "1"))
        }

        val respString = postRequestToString("CMD_USERREGISTRATION", params, 2)

        Ln.d("fc_connection", "Register user: \n")

        // By now params also holds command, sessionkey, versionCode and any affiliate pairs added
        // during the request, so the loop visits those keys too.
        for (p in params) {
            Ln.d("fc_connection", "%s", p.key)
        }

        Ln.d("fc_connection", "registerNewUser - result: %s", respString)

        return respString
    }

    /**
     * Builds registration XML from FacebookManager's generated data, with the device id set. The
     * result is null when no data can be generated or when the request fails; otherwise it is the
     * raw body.
     */
    private fun registerNewFacebookUser(data: FbRegistrationData): String? {
        Ln.d("fc_connection", "------ registerNewFacebookUser()")

        val params = LinkedList<RequestParam>()

        val regData: SCRegistrationData = FacebookManager.instance().generateRegistrationData() ?: return null

        regData.setDeviceId(DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext()))

        val xml = regData.toXml()

        Ln.d("fc_connection", "------ Facebook registration data: " + xml)

        params.add(RequestParam("xmlobject", xml))
        params.add(RequestParam("clientType", CLIENT_TYPE))
        params.add(RequestParam("clientVersion", Build.VERSION.RELEASE))

        Ln.d("fc_connection", "*** Register new facebook user.")

        Flurry.onEvent(FlurryEventType.RegisterFacebook)

        val respString = postRequestToString("CMD_USERREGISTRATION", params, 2) ?: return null

        Ln.d("fc_connection", "Register user: \n")

        for (p in params) {
            Ln.d("fc_connection", p.key + " -> " + p.value)
        }

        Ln.d("fc_connection", "registerNewUser - result: " + respString)

        return respString
    }

    /**
     * Uses connection mode 3 and returns the raw body, or null when the request fails.
     */
    fun updateUserProfile(userXML: String): String? {

        val params = LinkedList<RequestParam>()
        params.add(RequestParam("userxml", userXML))

        val b = postRequestToString("CMD_UPDATEUSERPROFILE", params, 3)


        return b
    }

    /**
     * The XML goes out as eventset. True means a 200 response, and an exception gives false.
     */
    fun updateRelationEvents(xml: String): Boolean {

        try {
            val c2callparams = LinkedList<RequestParam>()
            c2callparams.add(RequestParam("eventset", xml))

            val rs = postRequestToBoolean("CMD_UPDATERELATIONEVENTS", c2callparams, 2)

            Ln.d("fc_connection", "****UpdateRelation events result: %s", rs)

            return rs
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    // ----------------- google -----------------

    fun addCreditGooglePlay(value: Int, currency: String, token: String, sku: String, serviceEmail: String, orderid: String, receipt: String, prvkey: String): SCCredit? {

        // Sends the purchase fields plus billingtype=googleplay, and deviceid when it can be read.
        // The body goes through CreditResponse.create and is converted to SCCredit; the result is
        // null when no CreditResponse is built.
        val p = LinkedList<RequestParam>()

        p.add(RequestParam("value", "" + value))
        p.add(RequestParam("currency", "" + currency))
        p.add(RequestParam("token", "" + token))
        p.add(RequestParam("sku", sku))
        p.add(RequestParam("receipt", receipt))
        p.add(RequestParam("orderid", orderid))
        p.add(RequestParam("serviceemail", serviceEmail))
        p.add(RequestParam("billingtype", "googleplay"))
        p.add(RequestParam("prvkey", prvkey))

        var deviceid: String? = null

        try {
            deviceid = DeviceExtra.getDeviceId(C2CallSdk.instance()!!.getContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (deviceid != null) {
            p.add(RequestParam("deviceid", deviceid))
            Ln.d("fc_connection", "AndroidC2callConnection.addCreditGooglePlay() - added param deviceid: %s", deviceid)
        }

        Ln.d("fc_connection", "AnrdoidC2CallConnection.addCreditGooglePlay() - \n\tvalue:%d \n\tcurrency: %s\n\tsku: %s\n\tserviceEmail: %s\n\ttoken: %s\n\t tid: %s \n\treceipt: %s", value, currency, sku, serviceEmail, token, orderid, receipt)

        val result = postRequestToString("CMD_ADD_CREDIT", p, 2)

        Ln.d("fc_connection", "AnrdoidC2CallConnection.addCreditGooglePlay() - result: %s", result)

        val resp = CreditResponse.create(result)

        Ln.d("fc_connection", "AnrdoidC2CallConnection.addCreditGooglePlay() - result (converted): %s", resp)


        return resp?.toSCCredit()
    }

    /**
     * A receipt, when present, is sent under both the receipt and googleAuthToken keys. True means
     * a 200 response.
     */
    fun addCredit(value: Int, currency: String, token: String, tid: String, receipt: String?): Boolean {

        val p = LinkedList<RequestParam>()

        p.add(RequestParam("value", "" + value))
        p.add(RequestParam("currency", currency))
        p.add(RequestParam("token", token))
        p.add(RequestParam("tid", tid))
        p.add(RequestParam("clientType", "android"))
        if (receipt != null) {
            p.add(RequestParam("receipt", receipt))
            p.add(RequestParam("googleAuthToken", receipt))
        }

        Ln.d("fc_connection", "AnrdoidC2CallConnection.addCredit() - \n\tvalue:%d \n\tcurrency: %s \n\ttoken: %s\n\t tid: %s \n\treceipt: %s", value, currency, token, tid, receipt)

        return postRequestToBoolean("CMD_ADD_CREDIT", p, 2)
    }

    /**
     * An empty token returns false without a request. appId is the affiliate domain, or a fixed
     * literal when no domain is set.
     */
    fun registerAps(notificationType: Int, notificationService: Int, deviceToken: String): Boolean {
        Ln.d("fc_connection", "AndroidC2CallConnetion.registerAps() - type: %d, servivce: %d, token: %s", notificationType, notificationService, deviceToken)

        if (StringUtil2.isEmpty(deviceToken))
            return false

        val params = LinkedList<RequestParam>()

        val appId = AffiliateManager.getInstance().getAffiliateDomain() ?: "YOUR_GCM_APP_ID"

        params.add(RequestParam("appId", appId))
        params.add(RequestParam("notificationType", "" + notificationType))
        params.add(RequestParam("notificationService", "" + notificationService))
        params.add(RequestParam("deviceToken", deviceToken))

        Ln.d("fc_connection", "AndroidC2CallConnetion.registerAps() - appid: %s, type: %d, token: %s", appId, notificationType, deviceToken)

        val res = postRequestToBoolean("CMD_REGISTER_APS", params, 2)

        Ln.d("fc_connection", "AndroidC2CallConnetion.registerAps() - success: %b", res)

        return res
    }

    /**
     * An empty token returns false without a request. Otherwise true means a 200 response.
     */
    fun unregisterAps(deviceToken: String): Boolean {

        if (StringUtil2.isEmpty(deviceToken))
            return false

        val params = LinkedList<RequestParam>()


        params.add(RequestParam("deviceToken", deviceToken))

        val res = postRequestToBoolean("CMD_UNREGISTER_APS", params, 2)

        return res
    }

    /**
     * Returns the tstamp info entry as a Long. The result is -1 when there is no body, or when
     * tstamp is missing or not a valid Long, e.g. "12a".
     */
    fun getServerTime(): Long {

        val rs = postRequestToString("CMD_GETTSTAMP", LinkedList<RequestParam>(), 2) ?: return -1

        val resp = ApiResponse(rs)

        val sts = resp.getInfo("tstamp")

        var ts : Long = 0

        ts = sts?.toLongOrNull() ?: return -1

        Ln.d("fc_connection", "- - -  --- - - - ServerTime: %d - %s", ts, rs)

        return ts
    }

    /**
     * src is fixed to "2". Success is status 0 in the parsed body, and any exception gives false.
     */
    fun commitAddresses(addresses: String): Boolean {
        try {
            val params = LinkedList<RequestParam>()

            params.add(RequestParam("src", "2"))
            params.add(RequestParam("addresses", addresses))

            val resp = postRequestToString("CMD_COMMITADDRESSES", params, 2)

            val pr = ApiResponse(resp)

            return pr.getStatusCode() == 0


        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Clears only the cookies and keeps sessionId. The login methods call it first so that the
     * next 200 response supplies fresh cookies.
     */
    fun reset() {
        Ln.d("fc_tmp", "-> C2CallConnection.reset()")
        cookies = null

    }

    /**
     * Returns the CallbackId info entry, which cancelWebCallback accepts, or null when there is no
     * response or no entry.
     */
    fun requestWebCallback(myNumber: String, callee: String): String? {

        val params = LinkedList<RequestParam>()

        params.add(RequestParam("number1", myNumber))
        params.add(RequestParam("number2", callee))

        val response = postRequestToApiResponse("CMD_WEB_CALLBACK", params, 2)

        Ln.d("fc_tmp", "AndroidC2CallConnection.requestWebCallbackForNumber() - response: %s", response)

        return response?.getInfo("CallbackId")
    }

    /**
     * Returns every Country entry from the list-style response, or null when no response could be
     * parsed.
     */
    fun getAccessNumberCountries(): List<String>? {

        val response = postRequestToApiResponseInfoAsList("CMD_GET_ACCESSNUMBER_COUNTRIES", LinkedList<RequestParam>(), 2) ?: return null

        Ln.d("fc_tmp", "AndroidC2CallConnection.getCountriesForAccessNumbers() - response: %s", response)

        return response.getInfos("Country")
    }

    fun listTags(): String? {

        val res = postRequestToString("CMD_LIST_TAGS", LinkedList<RequestParam>(), 2) ?: return null

        Ln.e("fc_tmp", "refreshTags: " + res)

        return res
    }

    fun listActivityRewards(): String? {

        val res = postRequestToString("CMD_LIST_ACTIVITY_REWARDS", LinkedList<RequestParam>(), 2) ?: return null

        Ln.e("sc_tmp", "AndroidC2CallConnection.listActivityRewards() - \n" + res)

        return res
    }

    /**
     * Pairs names[i] with values[i]. If either list is null or their sizes differ, the command is
     * sent with no caller fields at all; e.g. names [a, b] and values [1] send neither pair.
     */
    fun sendKeyValues(command: String, names: java.util.ArrayList<String>?, values: java.util.ArrayList<String>?): IAPIResponse? {

        val params = LinkedList<RequestParam>()

        if (names != null && values != null && names.size == values.size) {

            val width = names.size
            var step = 0

            while (step < width) {
                params.add(RequestParam(names[step], values[step]))
                step++
            }
        }

        val response = postRequestToApiResponse(command, params, 2) ?: return null

        return response
    }

    /**
     * Uses the same pairing rule as sendKeyValues. The body is split into pieces of at most 255
     * characters, and a failed request gives an empty list.
     */
    fun postKeyValuesToList(command: String, names: java.util.ArrayList<String>?, values: java.util.ArrayList<String>?): java.util.ArrayList<String> {

        val params = LinkedList<RequestParam>()

        if (names != null && values != null && names.size == values.size) {

            val width = names.size
            var step = 0

            while (step < width) {
                params.add(RequestParam(names[step], values[step]))
                step++
            }
        }

        val response = postRequestToString(command, params, 2)

        return splitIntoChunks(response)
    }

    /**
     * Same as getSessionInfoList without the invited=true flag. A failed request gives an empty
     * list.
     */
    fun listOpenInvitations(): SCInvitedList {

        val src = postRequestToString("CMD_LIST_INVITES", LinkedList<RequestParam>(), 2)


        if (src == null) {
            Ln.w("sc_tmp", "* * * Warning: AndroidC2CallConnection.listOpenInvitations() - empty result!")
            return SCInvitedList()
        }

        val l = Xml.read(SCInvitedList::class.java, src)

        return l

    }

    /**
     * Builds a language tag from the default locale: en/US gives "en-US", de with no country gives
     * "de", and an empty language gives null, so no header is set. The builder is sized for
     * language, dash and country.
     */
    protected fun getLocaleLanguage(): String? {

        val lang = Locale.getDefault().language
        val subtag = Locale.getDefault().country

        if (lang.length == 0)
            return null

        val sb = StringBuilder(lang.length + subtag.length + 1)
        sb.append(lang)

        if (subtag.length > 0) {
            sb.append("-")
            sb.append(subtag)
        }

        return sb.toString()
    }

    /**
     * A null response or a missing info map gives null. A missing fb_* key simply leaves that
     * field null in the result.
     */
    private fun toFbRegistrationData(resp: APIResponse?): FbRegistrationData? {
        if (resp == null)
            return null

        if (resp.getInfos() == null)
            return null

        val fbInfos = resp.getInfos()

        val fnKey = "fb_firstName"
        val lnKey = "fb_lastName"
        val emKey = "fb_email"
        val idKey = "fb_id"

        val fn = fbInfos[fnKey]
        val ln = fbInfos[lnKey]
        val em = fbInfos[emKey]
        val id = fbInfos[idKey]

        return FbRegistrationData(fn, ln, em, id)
    }

    companion object {

        /**
         * Sent as clientType by registration and by the Facebook login, and as the promotion value
         * in redeemVoucher.
         */
        private val CLIENT_TYPE = "Android"
        private val FB_TYPE = "fb"
        private val NAME_KEY = "name"
        private val VALUE_KEY = "value"
        private val INFO_LABEL = "Info"

        /**
         * Connection timeout in milliseconds, read through the connectTimeout property.
         */
        private var CONNECT_TIMEOUT = 30000
        private var READ_TIMEOUT = 60000

        /**
         * Reads one byte at a time until -1, then decodes the collected bytes with charset, or
         * UTF-8 when it is null. Any read or decode error gives null.
         */
        protected fun readStream(iStream: InputStream, charset:String?): String? {
            val charset = charset ?: "UTF-8"

            val bos = ByteArrayOutputStream();

            try {
                var dat = iStream.read();

                while (dat != -1) {
                    bos.write(dat);
                    dat = iStream.read();
                }

                return bos.toString(charset);

            } catch (e: Exception) {
                Ln.e("fc_connection", "AndroidC2CallClientConnection - stringFromInputStream", e)
                return null;
            }
        }

        /**
         * Null or empty input gives "". Otherwise it returns the MD5 of the key:value pairs
         * concatenated with no separator between pairs, e.g. [a=1, b=2] hashes "a:1b:2". The same
         * pairs in a different order give a different key.
         */
        fun buildMd5Signature(params: List<RequestParam>?): String {
            if (params == null || params.isEmpty())
                return ""

            return HashUtil.md5(buildString {
                params.forEach { p ->
                    append(p.key)
                    append(":")
                    append(p.value)
                }
            })

        }
    }

}
