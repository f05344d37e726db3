/*
 * Keeps a client-side view of a loyalty points wallet and forwards wallet, purchase, redemption,
 * transfer and payment requests to the C2CallServiceMediator singleton. The companion hands out
 * one cached wallet per user or vendor, either unscoped or per marketplace. Each wallet caches its
 * balance, reward and purchase totals and its transaction history, and posts an EventBus update
 * event when the balance is refreshed or changed by a purchase. Most operations come in pairs: one
 * blocks the calling thread and returns an ApiResult, the other starts a new Thread and reports
 * through a callback interface. History reloads are coalesced so that only one request runs at a
 * time, and every queued handler receives the same result.
 */
package com.belmevia.sdk.pub.scloyalty

import android.os.Handler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.eventbus.events.SCVendorWalletUpdateEvent
import com.belmevia.sdk.pub.eventbus.events.SCWalletUpdateEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.scloyalty.SCLoyaltyBase.ErrorCode.C2LERR_InternalError
import com.belmevia.sdk.pub.scloyalty.SCLoyaltyBase.ErrorCode.C2LERR_Success
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import org.json.JSONObject

/**
 * A wallet is bound to one account id, a user or vendor flag and an optional marketplace, and
 * passes the flag and marketplace to the mediator calls that accept them. The private constructor
 * means wallets are created only through instance() or vendorInstance().
 */
class SCWallet private constructor(private val walletUser: String,
                                   private val useVendor: Boolean,
                                   private val marketplace: String?) {

    /**
     * Reason codes fall into numeric ranges: rewards from 0, activities from 100 and redemptions
     * from 1000. Only reasonCode is sent, as a decimal string, so REDEEM_CALL_CREDIT goes out as
     * "1001".
     */
    enum class SCWalletReasonCode(val reasonCode: Int){
        REWARD_WATCH_CAMPAIN(0),
        REWARD_PICKUP_POINTS(1),
        ACTIVITY_CREATE_VENDOR(100),
        ACTIVITY_VENDOR_PURCHASE_POINTS(101),
        ACTIVITY_USER_PURCHASE_POINTS(102),
        ACTIVITY_USER_ROLLBACK_FROM_ERROR(103),
        ACTIVITY_TRANSFER_POINTS(104),
        ACTIVITY_REIMBURSE_VENDOR_POINTS(105),
        ACTIVITY_REDEEM_VOUCHER(106),
        REDEEM_CAMPAIN_PRODUCT(1000),
        REDEEM_CALL_CREDIT(1001),
        REDEEM_EXTERNAL_POINTS(1002),
        REDEEM_TRANSFER_POINTS(1003),
        REDEEM_VENDOR_CAMPAIGN(1004)
    }

    /**
     * Callers of the threaded operations below get this callback on the worker thread, not on the
     * caller's thread.
     */
    interface APIResultHandler{
        fun apiResultSuccess()
        fun apiResultError(errorCode: Int, reason:String)
    }

    /**
     * Used only by purchaseProduct, which delivers it through a Handler on the thread that made
     * the call.
     */
    interface PurchaseProductResult{
        fun resultError(errorCode: Int, reason:String)
        fun resultSuccess(orderId: String)
    }

    interface PayUMoneyHashResult{
        fun resultError(errorCode: Int, reason:String)
        fun resultSuccess(hash: String)
    }

    /**
     * A single callback covers both outcomes: on failure the key is null, and resultCode and
     * comment carry the error.
     */
    interface StripeKeyResult{
        fun didReceiveEphemeralKey(ephemeralKey: JSONObject?, resultCode: Int, comment:String)
    }

    interface PaymentIntentResult{
        fun resultError(errorCode: Int, reason:String)
        fun resultSuccess(clientKey: String)
    }

    interface PaymentRequestResult{
        fun resultError(errorCode: Int, reason:String)
        fun resultSuccess(transactionId: String)
    }

    /**
     * The default body does nothing, so implementers override it only if they need it.
     */
    interface SCWalletChangeListener{
        fun pointsDidChange(walletPoints: Int) {}
    }

    interface CompletionHandler{
        fun completed(success: Boolean)
    }

    /**
     * errorCode equals C2LERR_Success.errorCode on success; otherwise it is the server status or
     * C2LERR_InternalError when no response came back.
     */
    class ApiResult(val errorCode:Int, val errorDescription: String){}

    companion object {

        /**
         * These are used only when no marketplace is given and none is set as the default;
         * otherwise the maps below are used.
         */
        private var userInstance: SCWallet? = null
        private var vendorInstance: SCWallet? = null

        /**
         * Keyed by marketplace name. Entries are never removed, including by dispose().
         */
        private val userWalletMap: HashMap<String, SCWallet> = HashMap()
        private val vendorWalletMap: HashMap<String, SCWallet> = HashMap()

        /**
         * Guards creation of cached wallets across both instance() and vendorInstance().
         */
        private val mutex = Any()

        /**
         * Reads the profile value "C2DefaultMarketplace". A null profile or a missing value gives
         * null, which selects the unscoped singleton paths.
         */
        fun defaultMarketplace() : String? {
            return SCCoreFacade.instance().profile?.getUserDataValue("C2DefaultMarketplace")
        }

        /**
         * Returns null when the profile user id is unavailable, and nothing is cached then, so a
         * later call tries again. An explicit store takes priority over the default marketplace.
         */
        fun instance(store: String? = null) : SCWallet ? {
            if(store == null && defaultMarketplace() == null){
                // Double-checked creation: the unlocked read serves the common case, and the read
                // inside the lock stops two threads from both creating a wallet.
                return userInstance ?: synchronized(mutex){
                    userInstance ?: SCProfileHandler.instance()?.getProfileUserId()?.let {
                        SCWallet(it, false, defaultMarketplace()).also { userInstance = it }
                    }
                }
            } else {
                val mp = store ?: defaultMarketplace()
                // The map lookup and insert both happen under the lock, so each market gets at
                // most one user wallet.
                return mp?.let { market ->
                    synchronized(mutex) {
                        userWalletMap[market] ?: SCProfileHandler.instance()?.getProfileUserId()?.let {
                            SCWallet(it, false, market).also { userWalletMap[market] = it }
                        }
                    }
                }
            }
        }

        /**
         * Like instance(), but keyed to the profile's vendor id; it returns null when the profile
         * has no vendor id.
         */
        fun vendorInstance(store: String? = null) : SCWallet ? {
            if(store == null && defaultMarketplace() == null){
                return vendorInstance?.let {
                    val vendorId = SCProfileHandler.instance()?.getProfile()?.getVendorId()
                    // The unscoped vendor wallet is reused only while its account still matches
                    // the current vendor id; otherwise it is replaced, so switching vendors gives
                    // a fresh wallet with empty caches.
                    if(vendorId != null && it.walletUser == vendorId) it else {
                        synchronized(mutex){
                            SCProfileHandler.instance()?.getProfile()?.getVendorId()?.let {
                                SCWallet(it, true, defaultMarketplace()).also { vendorInstance = it }
                            }
                        }
                    }
                } ?: synchronized(mutex){
                    // Reached when no vendor wallet exists yet, or when the replacement above
                    // yielded null because the vendor id disappeared.
                    SCProfileHandler.instance()?.getProfile()?.getVendorId()?.let {
                        SCWallet(it, true, defaultMarketplace()).also { vendorInstance = it }
                    }
                }
            } else {
                val mp = store ?: defaultMarketplace()
                return mp?.let { market ->
                    synchronized(mutex) {
                        // Map entries are matched by market only, so a cached vendor wallet is
                        // returned without checking it against the current vendor id.
                        vendorWalletMap[market] ?: SCProfileHandler.instance()?.getProfile()?.getVendorId()?.let {
                            SCWallet(it, true, market).also { vendorWalletMap[market] = it }
                        }
                    }
                }
            }
        }

        /**
         * Clears the two unscoped singletons so the next call builds new wallets; the per-market
         * maps are left as they are.
         */
        fun dispose(){
            synchronized(mutex){
                vendorInstance = null
                userInstance = null
            }
        }
    }

    /**
     * A string literal, so on the JVM every SCWallet locks the same interned object here, not a
     * per-instance lock.
     */
    private val instanceMutex = "_MUTEX_"
    private var _walletHistory: ArrayList<SCWalletHistory.SCWalletTransaction>? = null
    /**
     * Starts at 0 and is overwritten only by a non-negative Points value from the server.
     */
    private var _walletPoints: Int = 0
    /**
     * True from the moment one reload is claimed until exceuteCompletion resets it; it is read and
     * written only under instanceMutex.
     */
    private var refreshingHistory = false
    /**
     * Never set to true in this class, so history is always requested in the server's descending
     * order.
     */
    private var sortAscending = false
    private var useInitialHistoryDate = false
    /**
     * 3*30*24*60*60 is 7,776,000 in Int, then multiplied by 1000L to give 7,776,000,000 ms, about
     * 90 days. The value is fixed when the wallet is built, not when history is requested.
     */
    private val historyStartDate = System.currentTimeMillis() - 3*30*24*60*60*1000.toLong() // 3  months <--

    /**
     * 800*24*60*60*1000L = 69,120,000,000 ms. It is used for the first load after initHistory().
     */
    private val initialHistoryStartDate = System.currentTimeMillis() - 800*24*60*60*1000.toLong() // 800 days
    /**
     * -1 means no value has been received yet; the same applies to _purchasedPoints.
     */
    private var _rewardedPoints = -1

    val rewardedPoints: Int
        get() = _rewardedPoints

    private var _purchasedPoints = -1

    val purchasedPoints: Int
        get() = _purchasedPoints

    /**
     * Handlers waiting for the reload in progress; they are drained under instanceMutex.
     */
    private val historyCompletion = ArrayList<CompletionHandler>()

    val walletHistory: ArrayList<SCWalletHistory.SCWalletTransaction>?
        get() {
            return _walletHistory
        }

    val walletPoints: Int
        get() {
            return _walletPoints
        }

    /**
     * Ends a reload by taking a snapshot of the waiting handlers and clearing the busy flag inside
     * one lock. A handler queued after this point therefore starts a new reload instead of being
     * lost.
     */
    private fun exceuteCompletion(success: Boolean) {
        var copy: ArrayList<CompletionHandler>? = synchronized(instanceMutex){
            var copy: ArrayList<CompletionHandler>? = null
            if(historyCompletion.size > 0) {
                copy = ArrayList(historyCompletion)
                historyCompletion.clear()
            }
            refreshingHistory = false
            copy
        }

        // Handlers run outside the lock, so a handler that calls reloadWalletHistory again does
        // not deadlock and starts a fresh reload.
        copy?.let {
            for (handler in it) {
                handler.completed(success)
            }
        }
    }

    /**
     * Posts the cached walletPoints, not a freshly fetched value, as a vendor or user event
     * depending on useVendor.
     */
    private fun notifyChange(){
        if(useVendor) {
            EventBus.getDefault().post(SCVendorWalletUpdateEvent(SCEventSource.UNSPECIFIED, walletPoints))
        } else {
            EventBus.getDefault().post(SCWalletUpdateEvent(SCEventSource.UNSPECIFIED, walletPoints))
        }
    }

    /**
     * Runs on a new thread. It first refreshes the point totals, then fetches history from the
     * chosen start date to now, parses the XML and finally completes every waiting handler.
     */
    private fun reloadWalletHistoryRun(){
        Thread() {
            var historyXml: String? = null
            var points: Int = -1
            var rewardedPoints: Int = -1
            var purchasedPoints = -1

            C2CallServiceMediator.getInstance().run {
                // A missing key maps to -1, so for example a response without RewardedPoints
                // leaves the cached rewarded total unchanged below.
                getWalletPoints(useVendor, marketplace)?.let {
                    points = it.getInfo("Points")?.toInt() ?: -1
                    rewardedPoints = it.getInfo("RewardedPoints")?.toInt() ?: -1
                    purchasedPoints = it.getInfo("PurchasedPoints")?.toInt() ?: -1
                }
                if (rewardedPoints >= 0) {
                    _rewardedPoints = rewardedPoints
                }
                if (purchasedPoints >= 0) {
                    _purchasedPoints = purchasedPoints
                }
                // The update event is posted only when the balance actually came back, even if the
                // history fetch later fails.
                if (points >= 0) {
                    _walletPoints = points
                    notifyChange()
                }

                // The wide window applies until a history parse succeeds, so a failed first load
                // is retried with the 800-day range.
                val startDate = if (useInitialHistoryDate) initialHistoryStartDate else historyStartDate
                historyXml = getWalletHistory(
                    startDate,
                    System.currentTimeMillis(),
                    sortAscending,
                    useVendor,
                    marketplace
                )
            }

            var success = false
            // success stays false if the server returned nothing or Xml.read gave null; the cached
            // history then keeps its previous value.
            historyXml?.let {
                Xml.read(SCWalletHistory::class.java, it)?.let {
                    _walletHistory = it.transactions
                    success = true
                    useInitialHistoryDate = false
                }
            }

            // Must run on every path, because it is the only place that clears refreshingHistory;
            // skipping it would block all later reloads.
            exceuteCompletion(success)
        }.start()
    }

    /**
     * Call this before reloadWalletHistory so the next load covers 800 days instead of about 90.
     */
    fun initHistory(){
        useInitialHistoryDate = true
    }
    /**
     * The handler is queued before the busy check. If three callers arrive during one reload, the
     * first starts the thread and all three are completed by it with the same success flag. A null
     * handler still triggers a reload.
     */
    fun reloadWalletHistory(completionHandler: CompletionHandler?){
        val reloading = synchronized(instanceMutex){
            completionHandler?.let {
                historyCompletion.add(it)
            }
            if(!refreshingHistory){
                refreshingHistory = true
                true
            } else false
        }
        // allow only one history reload at a time...
        if(reloading){
            reloadWalletHistoryRun()
        }
    }

    /**
     * Serializes the order to XML and reports an OrderId on success, or an empty string when the
     * server omitted one.
     */
    fun purchaseProduct(po: SCPurchaseOrder, completionHandler: PurchaseProductResult?){
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one; results are posted back there.
        val handler = Handler()
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            var orderId = ""
            val poXml = Xml.write(po)
            C2CallServiceMediator.getInstance().purchaseProduct(poXml)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                orderId = it.getInfo("OrderId") ?: ""
            }

            if(resultCode == C2LERR_Success.errorCode){
                handler.post { completionHandler?.resultSuccess(orderId) }
            } else {
                handler.post { completionHandler?.resultError(resultCode, errorDesc) }
            }
        }.start()
    }

    /**
     * Success is judged by whether EphemeralKey is present, not by the status code; the key text
     * is parsed into a JSONObject on the worker thread before the callback.
     */
    fun requestStripeEphemeralKey(apiVersion: String, completionHandler: StripeKeyResult){
        Thread() {
            var ephemeralKeyJson: String? = null
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().requestStripeEphemeralKey(apiVersion)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                ephemeralKeyJson = it.getInfo("EphemeralKey")
            }

            if(ephemeralKeyJson != null){
                completionHandler.didReceiveEphemeralKey(JSONObject(ephemeralKeyJson),C2LERR_Success.errorCode, "success")
            } else {
                completionHandler.didReceiveEphemeralKey(null, resultCode, errorDesc)
            }

        }.start()
    }

    /**
     * Returns false and never calls back when amount is 0 or negative; otherwise it returns true
     * at once and the outcome arrives later. The amount is sent as its decimal string, for example
     * 1999 becomes "1999".
     */
    fun requestStripePaymentIntent(amount: Long, currency: String, orderReference: String?, resultHandler: PaymentIntentResult): Boolean {
        if(amount <= 0) {
            return false
        }
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().createStripePaymentIntent(amount.toString(), currency, orderReference)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                if(resultCode == C2LERR_Success.errorCode){
                    it.getInfo("ClientSecret")?.let {
                        resultHandler.resultSuccess(it)
                        // Leaves the thread right after delivering the secret, so resultError
                        // below is not called as well.
                        return@Thread
                    } // Should not happen ...
                    // A success status without ClientSecret is turned into an internal error.
                    resultCode = C2LERR_InternalError.errorCode
                    errorDesc = "Unknown Error"
                }
            }
            resultHandler.resultError(resultCode, errorDesc)
        }.start()
        return true
    }

    /**
     * On success it posts an update event carrying the unchanged cached balance, because this call
     * does not read any points from the response.
     */
    fun stripePurchaseCallCredit(token: String, amount: Int, currency: String,  reference: String, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().stripePurchaseCallCredit(token, amount, currency, reference)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
                notifyChange()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Blocking form of the method above: it runs the mediator call on the calling thread and posts
     * the update event before returning success.
     */
    fun stripePurchaseCallCredit(token: String, amount: Int, currency: String,  reference: String): ApiResult{
        C2CallServiceMediator.getInstance().stripePurchaseCallCredit(token, amount, currency, reference)?.let {
            if(it.statusCode == C2LERR_Success.errorCode){
                notifyChange()
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Point totals are read only from a successful response; the caches are updated before the
     * success callback, so the handler already sees the new walletPoints.
     */
    fun stripePurchasePoints(token: String, points: Int, amount: Int, currency: String,  reference: String, completionHandler: APIResultHandler){
        Thread(){
            var newPoints = -1
            var rewardedPoints = -1
            var purchasedPoints = -1
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().stripePurchasePoints(token, points, amount, currency, reference, useVendor)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                if(resultCode == C2LERR_Success.errorCode) {
                    newPoints = it.getInfo("Points")?.toInt() ?: -1
                    rewardedPoints = it.getInfo("RewardedPoints")?.toInt() ?: -1
                    purchasedPoints = it.getInfo("PurchasedPoints")?.toInt() ?: -1
                }
            }

            if (resultCode == C2LERR_Success.errorCode) {
                if(rewardedPoints >= 0){
                    _rewardedPoints = rewardedPoints
                }
                if(purchasedPoints >= 0){
                    _purchasedPoints = purchasedPoints
                }
                if(newPoints >= 0) {
                    _walletPoints = newPoints
                }
                completionHandler.apiResultSuccess()
                // The change event is skipped when the response did not include Points, which
                // keeps listeners from getting an unchanged balance.
                if(newPoints >= 0) {
                    notifyChange()
                }
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Blocking form: it updates the caches and may post the update event on the calling thread
     * before returning.
     */
    fun stripePurchasePoints(token: String, points: Int, amount: Int, currency: String,  reference: String): ApiResult {
        var newPoints = -1
        var rewardedPoints = -1
        var purchasedPoints = -1
        C2CallServiceMediator.getInstance().stripePurchasePoints(token, points, amount, currency, reference, useVendor)?.let {
            if(it.statusCode == C2LERR_Success.errorCode) {
                newPoints = it.getInfo("Points")?.toInt() ?: -1
                rewardedPoints = it.getInfo("RewardedPoints")?.toInt() ?: -1
                purchasedPoints = it.getInfo("PurchasedPoints")?.toInt() ?: -1
                if(rewardedPoints >= 0){
                    _rewardedPoints = rewardedPoints
                }
                if(purchasedPoints >= 0){
                    _purchasedPoints = purchasedPoints
                }
                if(newPoints >= 0) {
                    _walletPoints = newPoints
                }
                if(newPoints >= 0){
                    notifyChange()
                }
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }

            return ApiResult(it.statusCode, it.comment ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Starts a purchase and passes back the Hash value. A success status without a hash is
     * reported as an internal error, so resultSuccess always receives a non-null string.
     */
    fun payUMoneyPurchasePoints(request: PayUMRequest, resultHandler: PayUMoneyHashResult){
        Thread(){
            var hashJson: String? = null
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().payuPurchasePoints(request)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                hashJson = it.getInfo("Hash")
            }

            if (resultCode == C2LERR_Success.errorCode) {
                if (hashJson != null) {
                    resultHandler.resultSuccess(hashJson!!)
                } else {
                    resultHandler.resultError(C2LERR_InternalError.errorCode, "Unknown Error")
                }
            } else {
                resultHandler.resultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Confirms a completed purchase. It does not refresh or notify the cached balance, so callers
     * would reload history to see the new points.
     */
    fun payUMoneyConfirmPurchasePoints(response: PayUMResponse, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().payuConfirmPurchase(response, useVendor)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Blocking counterpart; like the threaded form, it leaves the cached totals untouched.
     */
    fun payUMoneyConfirmPurchasePoints(response: PayUMResponse): ApiResult {
        C2CallServiceMediator.getInstance().payuConfirmPurchase(response, useVendor)?.let {
            if(it.statusCode == C2LERR_Success.errorCode){
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Always returns true because there is no input check; the outcome and any balance update
     * arrive through resultHandler and the update event.
     */
    fun purchasePointsFromPaymentRequest(transactionId: String, points: Int, resultHandler: APIResultHandler): Boolean{
        Thread(){
            var newPoints = -1
            var rewardedPoints = -1
            var purchasedPoints = -1
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().purchasePointsFromPr(transactionId, points, useVendor, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                if(resultCode == C2LERR_Success.errorCode) {
                    newPoints = it.getInfo("Points")?.toInt() ?: -1
                    rewardedPoints = it.getInfo("RewardedPoints")?.toInt() ?: -1
                    purchasedPoints = it.getInfo("PurchasedPoints")?.toInt() ?: -1
                }
            }

            if(resultCode == C2LERR_Success.errorCode){
                if(rewardedPoints >= 0){
                    _rewardedPoints = rewardedPoints
                }
                if(purchasedPoints >= 0){
                    _purchasedPoints = purchasedPoints
                }
                if(newPoints >= 0) {
                    _walletPoints = newPoints
                }
                resultHandler.apiResultSuccess()
                if(newPoints >= 0) {
                    notifyChange()
                }
            } else {
                resultHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
        return true
    }

    /**
     * Rejects amounts of 0 or less with false and no callback. The Double is sent through
     * toString, so 12.5 becomes "12.5" and 10.0 becomes "10.0".
     */
    fun requestPayment(provider: String, amount: Double, currency: String, orderReference: String?, resultHandler: PaymentRequestResult): Boolean{
        if(amount <= 0)
            return false
        Thread(){
            var paymentRequestId: String? = null
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().requestPayment(provider, amount.toString(), currency, orderReference, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
                // The key is read in lower camel case, "transactionId", unlike the capitalised
                // keys used elsewhere in this class.
                paymentRequestId = it.getInfo("transactionId")
            }

            if (resultCode == C2LERR_Success.errorCode) {
                if (paymentRequestId != null) {
                    resultHandler.resultSuccess(paymentRequestId!!)
                } else {
                    resultHandler.resultError(C2LERR_InternalError.errorCode, "Unknown Error")
                }
            } else {
                resultHandler.resultError(resultCode, errorDesc)
            }
        }.start()
        return true
    }

    /**
     * Blocking redemption. The cached balance is not changed and no event is posted, so a reload
     * is needed to see the deduction.
     */
    fun redeemPoints(points: Int, reason: SCWalletReasonCode, reference: String) : ApiResult {
        C2CallServiceMediator.getInstance().redeemPoints(points, reason.reasonCode.toString(), reference, useVendor, marketplace)?.let {
            if (it.statusCode == C2LERR_Success.errorCode) {
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment  ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Threaded form with the same request and the same lack of a cache update.
     */
    fun redeemPoints(points: Int, reason: SCWalletReasonCode, reference: String, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().redeemPoints(points, reason.reasonCode.toString(), reference, useVendor, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Redeems a voucher code against this wallet's user or vendor side and marketplace, blocking
     * the caller.
     */
    fun redeemVoucher(voucherCode: String) : ApiResult {
        C2CallServiceMediator.getInstance().redeemVoucherCode(voucherCode, useVendor, marketplace)?.let {
            if (it.statusCode == C2LERR_Success.errorCode) {
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment  ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Threaded form; the callback runs on the worker thread.
     */
    fun redeemVoucher(voucherCode: String, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().redeemVoucherCode(voucherCode, useVendor, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Unlike redeemPoints, this call passes no user or vendor flag, only the points and the
     * marketplace.
     */
    fun redeemPointsForCallCredit(points: Int) : ApiResult {
        C2CallServiceMediator.getInstance().redeemCallCredit(points, marketplace)?.let {
            if (it.statusCode == C2LERR_Success.errorCode) {
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment  ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Threaded form of redeemPointsForCallCredit with the same arguments.
     */
    fun redeemPointsForCallCredit(points: Int, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().redeemCallCredit(points, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }


    /**
     * Blocking transfer through transferPointsByUser; the sender's cached balance is not reduced
     * here.
     */
    fun transferPoints(points: Int, toUser: String): ApiResult{
        C2CallServiceMediator.getInstance().transferPointsByUser(points, toUser, useVendor, marketplace)?.let {
            if(it.statusCode == C2LERR_Success.errorCode){
                return ApiResult(C2LERR_Success.errorCode, "Success")
            }
            return ApiResult(it.statusCode, it.comment  ?: "Unknown Error")
        }

        return ApiResult(C2LERR_InternalError.errorCode, "Unknown Error")
    }

    /**
     * Goes through the mediator's transferPoints rather than transferPointsByUser, which is the
     * only difference from transferPoints below.
     */
    fun transferPointsAsCallCredit(points: Int, toUser: String, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().transferPoints(points, toUser, useVendor, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment  ?: "Unknown Error"
            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Threaded form of the blocking transferPoints above, using the same transferPointsByUser
     * call.
     */
    fun transferPoints(points: Int, toUser: String, completionHandler: APIResultHandler){
        Thread(){
            var resultCode = C2LERR_InternalError.errorCode
            var errorDesc = "Unknown Error"
            C2CallServiceMediator.getInstance().transferPointsByUser(points, toUser, useVendor, marketplace)?.let {
                resultCode = it.statusCode
                errorDesc = it.comment  ?: "Unknown Error"

            }

            if(resultCode == C2LERR_Success.errorCode){
                completionHandler.apiResultSuccess()
            } else {
                completionHandler.apiResultError(resultCode, errorDesc)
            }
        }.start()
    }

    /**
     * Blocks the caller and returns -1.0 when there is no response or no TargetAmount; only the
     * second case is logged, with the server comment.
     */
    fun convertCurrency(amount: Double, srcCurrency: String, targetCurrency: String) : Double {
        C2CallServiceMediator.getInstance().convertCurrency(amount, srcCurrency, targetCurrency)?.let {
            return it.getInfo("TargetAmount")?.toDouble() ?: run{
                Ln.e("sc_loyalty", "convertCurreny: ${it.comment}")
                -1.0
            }
        }

        return -1.0
    }
}
