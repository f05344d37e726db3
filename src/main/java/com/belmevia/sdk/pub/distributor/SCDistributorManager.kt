/*
 * Sends distributor and invite-code requests to C2CallServiceMediator on one background thread and
 * reports each outcome through the nested completion interfaces. Each public method logs its
 * arguments, queues one task on executor and returns at once. That task calls one mediator method
 * and then calls exactly one method on the completion, unless the completion is null. Because the
 * pool has one thread, queued requests run one at a time in the order they were submitted, and
 * callbacks arrive on that thread, not on the caller's. A null mediator result becomes
 * C2LERR_InternalError with "Unknown Error". The read methods parse XML into SCDistributor or
 * SCDistributorList and fall back to APIResponse to get the error.
 */
package com.belmevia.sdk.pub.distributor

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.client.APIResponse
import com.belmevia.sdk.pub.scloyalty.SCLoyaltyBase
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SCDistributorManager {

    /**
     * Used by calls that return no value. Success and failure both arrive through result, so the
     * caller must compare resultCode against C2LERR_Success to tell them apart.
     */
    interface ApiResultCompletion {
        fun result(resultCode: Int, comment: String?)
    }

    /**
     * resultSuccess receives the code string read from the response info, and resultError receives
     * the status code and comment.
     */
    interface CodeCompletionHandler {
        fun resultSuccess(code: String)
        fun resultError(resultCode: Int, comment: String?)
    }

    /**
     * Delivers the VendorId string that findDistributorVendor found.
     */
    interface VendorCompletion {
        fun resultSuccess(vendorId: String)
        fun resultError(resultCode: Int, comment: String?)
    }

    interface DistributorCompletion {
        fun resultSuccess(distributor: SCDistributor)
        fun resultError(resultCode: Int, comment: String?)
    }

    interface DistributorListCompletion {
        fun resultSuccess(distributorList: SCDistributorList)
        fun resultError(resultCode: Int, comment: String?)
    }

    var errorCode: String? = null
    var errorDescription: String? = null
    private val tag = "sc_distributor"

    /**
     * With a single worker thread, requests wait in call order, so a slow mediator call delays
     * every later request made on this instance.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(1)

    /**
     * Sends createDistributorInvite with a null parent, which makes it the top-level counterpart
     * of createSubDistributor. On success it returns the DistributorCode info value.
     */
    fun createDistributor(
        distributorCode: String?,
        vendorId: String,
        commission: Int,
        initialCredit: Int? = null,
        completion: CodeCompletionHandler?
    ) {
        Ln.d(tag, "createDistributor: $distributorCode  / $vendorId/ $commission")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().createDistributorInvite(distributorCode, null, vendorId, commission, initialCredit)

            // A null result is reported as an internal failure, because there is no status or
            // comment to pass on.
            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            // Success needs both the success status and a DistributorCode info entry. If that
            // entry is missing, control falls through and resultError receives the success status
            // code together with the response comment.
            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("DistributorCode")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Calls the mediator's createDistributor and reports its InviteCode info entry, not a
     * DistributorCode.
     */
    fun createInviteCodeForDistributor(
        distributorCode: String?,
        commission: Int,
        initialCredit: Int,
        completion: CodeCompletionHandler?
    ) {
        Ln.d(tag, "createInviteCodeForDistributor($distributorCode / $commission / $initialCredit)")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().createDistributor(distributorCode, commission, initialCredit)

            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            // As in createDistributor, a success status without an InviteCode entry ends in
            // resultError, which then carries the success code.
            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("InviteCode")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Sends only an initial credit to createInviteCode, with no distributor code, commission or
     * parent.
     */
    fun createInviteCodeForDistributorUserWithInitialCredit(
        initialCredit: Int,
        completion: CodeCompletionHandler?
    ) {
        Ln.d(tag, "createInviteCodeForDistributorUserWithInitialCredit($initialCredit)")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().createInviteCode(initialCredit)

            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("InviteCode")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Follows the same flow as createInviteCodeForDistributor but goes through
     * createSubDistributorInvite, which also receives parentDistributor, passed on even when it is
     * null.
     */
    fun createInviteCodeForSubDistributor(
        distributorCode: String?,
        parentDistributor: String?,
        commission: Int,
        initialCredit: Int,
        completion: CodeCompletionHandler?
    ) {
        Ln.d(tag, "createInviteCodeForSubDistributor($distributorCode / $commission / $initialCredit)")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance()
                    .createSubDistributorInvite(distributorCode, parentDistributor, commission, initialCredit)

            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("InviteCode")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Sends the same request as createDistributor, except that parentDistribuor is passed where
     * createDistributor passes null. Both return the DistributorCode info entry.
     */
    fun createSubDistributor(
        distributorCode: String?,
        parentDistribuor: String?,
        vendorId: String,
        commission: Int,
        initialCredit: Int? = null,
        completion: CodeCompletionHandler?
    ) {
        Ln.d(tag, "createSubDistributor: $distributorCode  / $vendorId/ $commission")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance()
                    .createDistributorInvite(distributorCode, parentDistribuor, vendorId, commission, initialCredit)

            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("DistributorCode")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Looks up a vendor by phone number. Success requires a VendorId info entry in the response.
     */
    fun findDistributorVendor(phone: String, completion: VendorCompletion?) {
        Ln.d(tag, "findDistributorVendor: $phone")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().findDistributorVendor(phone)

            if (result == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            if (result.statusCode == SCLoyaltyBase.ErrorCode.C2LERR_Success.errorCode) {
                result.getInfo("VendorId")?.let {
                    completion?.resultSuccess(it)
                    return@execute
                }
            }

            completion?.resultError(result.statusCode, result.comment)
        }
    }

    /**
     * Unlike the create calls, the mediator returns raw XML here, and the reply is parsed in two
     * stages.
     */
    fun getDistributor(distributorCode: String?, completion: DistributorCompletion?) {
        Ln.d(tag, "getDistributor: $distributorCode")
        executor.execute {
            val xml =
                C2CallServiceMediator.getInstance().getDistributor(distributorCode)
            // A null XML reply leaves nothing to parse and is reported as C2LERR_InternalError
            // with "Unknown Error".
            if (xml == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            // When Xml.read yields null for the distributor type, the same text is read again as
            // an APIResponse to recover the server's status and comment.
            val distr = Xml.read(SCDistributor::class.java, xml)
            if (distr == null) {
                val error = Xml.read(APIResponse::class.java, xml)
                // If neither parse produces an object, the caller gets C2LERR_InternalError, the
                // same as for a null reply.
                if (error == null) {
                    completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                    return@execute
                }

                completion?.resultError(
                    error.statusCode,
                    error.comment
                )
                return@execute
            }

            // This point is reached only when the distributor parse produced an object, and its
            // properties may still all be null because no attribute is required.
            completion?.resultSuccess(
                distr
            )
        }
    }

    /**
     * Uses the same two-stage parse as getDistributor, with SCDistributorList as the success type.
     */
    fun listDistributors(completion: DistributorListCompletion?) {
        Ln.d(tag, "listDistributors()")
        executor.execute {
            val xml =
                C2CallServiceMediator.getInstance().listDistributors()
            if (xml == null) {
                completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }

            val distr = Xml.read(SCDistributorList::class.java, xml)
            if (distr == null) {
                val error = Xml.read(APIResponse::class.java, xml)
                if (error == null) {
                    completion?.resultError(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                    return@execute
                }

                completion?.resultError(
                    error.statusCode,
                    error.comment
                )
                return@execute
            }

            completion?.resultSuccess(
                distr
            )
        }
    }

    /**
     * Passes the server status on unchanged, so both success and failure reach result. Only a null
     * reply is turned into C2LERR_InternalError.
     */
    fun submitCode(code: String, completion: ApiResultCompletion?) {
        Ln.d(tag, "submitCode: $code")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().submitCode(code)

            if (result == null) {
                completion?.result(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }
            completion?.result(
                result.statusCode,
                result.comment
            )
        }
    }

    /**
     * Changes only the commission of the given distributor code and reports the outcome the same
     * way as submitCode.
     */
    fun updateDistributor(distributorCode: String, commission: Int, completion: ApiResultCompletion?) {
        Ln.d(tag, "updateDistributor: $distributorCode / $commission")
        executor.execute {
            val result =
                C2CallServiceMediator.getInstance().updateDistributor(distributorCode, commission)

            if (result == null) {
                completion?.result(SCLoyaltyBase.ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
                return@execute
            }
            completion?.result(
                result.statusCode,
                result.comment
            )
        }
    }
}
