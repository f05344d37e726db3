/*
 * Models a loyalty campaign that is read from and written to XML and kept in step with a remote
 * service. It also handles the QR-code flow that lets a user collect and redeem campaign points.
 * Static lookups fetch campaign XML through C2CallServiceMediator, parse it and cache the result
 * in a shared map keyed by campaign id. Saving first uploads any new images or video through
 * SCContentUploader. It then creates or updates the campaign on the server and, for online
 * campaigns, uploads a voucher list. campaignDictionary and campaignFromProperties convert between
 * the object and a nested string-keyed map of grouped fields, and many server calls run on new
 * threads that report back to handler interfaces on those threads.
 */
package com.belmevia.sdk.pub.scloyalty

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.BitmapExtra
import com.belmevia.sdk.lib.util.device.FileUtil2
import com.belmevia.sdk.pub.comments.SCComments
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCActivity
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.richmessage.SCContentUploader
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.thirdparty.amazon.AwsBucket
import kotlin.jvm.internal.Ref
import net.glxn.qrgen.android.QRCode
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

@Root(name = "C2LoyaltyCampaign", strict = false)
class SCLoyaltyCampaign : SCLoyaltyBase() {
	/**
	 * Shared by all instances: the campaign cache and the static entry points that look campaigns
	 * up or process a scanned QR code.
	 */
	companion object {
		/**
		 * Cache of parsed campaigns keyed by campaign id. It is a ConcurrentHashMap because worker
		 * threads from the lookups and saveCampaign write to it while other threads may read it.
		 */
		private val campaignMap: ConcurrentHashMap<String, SCLoyaltyCampaign> = ConcurrentHashMap()

		/**
		 * Returns the live cache itself, not a copy, so entries a caller adds or removes are seen
		 * by later cache lookups.
		 */
		fun getCampaignMap(): ConcurrentHashMap<String, SCLoyaltyCampaign> {
			return campaignMap
		}

		/**
		 * Fetches the campaign on a new thread and calls completionHandler from that thread, not
		 * the caller's. The handler receives null when the service returns nothing or the XML does
		 * not parse into a SCLoyaltyCampaign. This variant never reads the cache; it always goes
		 * to the server.
		 */
		fun campaignWithCampaignId(campaignId: String,
		                           completionHandler: SCLoyaltyCampaign.CampaignReceiverHandler) {
			Thread(Runnable {
				val info = C2CallServiceMediator.getInstance().getCampaign(campaignId)
				if (info == null) {
					completionHandler.didReceiveCampaign(null)
					return@Runnable
				}

				// Parses into a fresh instance; the is-check turns any other result into null,
				// which is still passed to the handler but never cached.
				val obj: Any? = Xml.read(SCLoyaltyCampaign::class.java, info)
				val campaign = if (obj is SCLoyaltyCampaign) obj else null
				if (campaign != null) {
					// A successful parse replaces any cached instance for this id, so references
					// to the earlier instance held elsewhere are no longer the cached one.
					getCampaignMap()[campaignId] = campaign
					val commentId = campaign.commentId
					if (commentId != null) {
						// Add to campaign - comment cache
						SCComments.getInstance().addCommentForCampaign(campaignId, commentId)
					}
				}

				completionHandler.didReceiveCampaign(campaign)
			}).start()

		}

		/**
		 * Blocking variant. With retrieveFromServer false, a cached campaign is returned without a
		 * network call. On a cache miss, or with true, it fetches, parses and caches the same way
		 * as the asynchronous version. It returns null when the service has no data or parsing
		 * fails, and a failed fetch leaves any cached entry in place.
		 */
		fun campaignWithCampaignId(campaignId: String,
		                           retrieveFromServer: Boolean): SCLoyaltyCampaign? {
			if (!retrieveFromServer) {
				val res: SCLoyaltyCampaign? = getCampaignMap()[campaignId]
				if (res != null) {
					return res
				}
			}

			val info: String? = C2CallServiceMediator.getInstance().getCampaign(campaignId)
			if (info == null) {
				return null
			}

			val obj: Any? = Xml.read(SCLoyaltyCampaign::class.java, info)
			val campaign = if (obj is SCLoyaltyCampaign) obj else null
			if (campaign != null) {
				getCampaignMap()[campaignId] = campaign
				val commentId = campaign.commentId
				if (commentId != null) {
					// Add to campaign - comment cache
					SCComments.getInstance().addCommentForCampaign(campaignId, commentId)
				}
			}

			return campaign
		}

		/**
		 * Validates a scanned QR URL and, when it passes, runs the pickup and optional redeem in a
		 * worker. Returns true only when the worker was started, or the result of handing it to
		 * the location check. Early rejections are posted through a new Handler, which binds to
		 * the calling thread's Looper, so the caller must be on a Looper thread; those callbacks
		 * run after this method has returned false. Results from the worker arrive on its
		 * background thread.
		 */
		fun pickupPointsQRKey(qrkey: String, autoRedeem: Boolean, completionHandler: PickupQRCodeHandler): Boolean {
			// Text that is not a URL is rejected by returning false without any callback.
			val url: URL = try {
				URL(qrkey)
			} catch (e: Exception) {
				Ln.e("sc_loyalty", "Error URL : $qrkey ", e)
				return false
			}
			val query: String? = url.query
			val params: List<String>? = query?.split("&")
			val map = HashMap<String, String>()
			// Builds the parameter map. A pair that does not split into exactly two pieces on the
			// equals sign is skipped, so a value containing one is dropped. A repeated key keeps
			// its last value, and a URL without a query leaves the map empty.
			params?.forEach { param ->
				val pieces = param.split("=")
				if (pieces.size != 2) return@forEach
				map[pieces[0]] = pieces[1]
			}

			// campaignId is required in every case; a tstamp takes precedence over lat and long
			// below.
			val campaignId = map["campaignId"]
			val lat = map["lat"]
			val long = map["long"]
			val tstamp = map["tstamp"]


			if (campaignId == null) {
				val handler = Handler()
				handler.post(Runnable {
					completionHandler.didPickupQRCode(false, false, null, null,
							SCCampaignQRCodeError.CMP_REASON_QRCODE_INVALID, "Invalid QR Code")
				})
				return false
			}

			// Checked before the worker exists, so a missing wallet is reported without any server
			// call.
			val wallet = SCWallet.instance()
			if (wallet == null) {
				val handler = Handler()
				handler.post(Runnable {
					completionHandler.didPickupQRCode(false, false, null, null,
							SCCampaignQRCodeError.CMP_REASON_REDEEM_ERROR, "No Wallet")
				})
				return false
			}

			// Worker shared by the timestamp and location paths; it is started directly below or
			// passed to the location handler. It runs its checks in order: the campaign is
			// refreshed from the server and must be active, and the user must have a deal for it.
			// Then the pickup is reported, and only a successful pickup may lead to a redeem.
			val thread = Runnable {
				// retrieveFromServer true bypasses the cache, so an active flag changed on the
				// server is honored; the call blocks, which is why it runs inside the worker.
				val campaign = campaignWithCampaignId(campaignId, true)
				if (campaign == null || !campaign.active) {
					completionHandler.didPickupQRCode(false, false, campaign, null,
							SCCampaignQRCodeError.CMP_REASON_CAMPAIGN_EXPIRED, "Campaign not found or campaign not longer active")
					return@Runnable
				}

				// Having a deal for this campaign in the user's list counts as having watched the
				// campaign video; a null list counts as not watched.
				var watched = false
				val deals = SCDeals.listDealsForUser(true, false)
				deals?.forEach { deal ->
					if (deal.campaignId == campaignId) {
						watched = true
						return@forEach
					}
				}
				if (!watched) {
					completionHandler.didPickupQRCode(false, false, campaign, null,
							SCCampaignQRCodeError.CMP_REASON_NOT_WATCHED, "Please watch the campaign video first")
					return@Runnable
				}

				var error: String? = null
				var pickUpSucess = false
				var redeemSuccess = false
				var reasonCode = SCCampaignQRCodeError.CMP_REASON_SUCCESS

				// A failed report sets POINTS_ALREADY_PICKED_UP and skips redemption, but the
				// handler is still called with the campaign and error text.
				pickUpSucess = SCActivity.reportPickupPoints(campaignId)
				if (!pickUpSucess) {
					reasonCode = SCCampaignQRCodeError.CMP_REASON_POINTS_ALREADY_PICKED_UP
					error = "PickUp points failed for Campaign"
				}

				// Redeems watch and pickup points together; for example 50 watch points and 200
				// pickup points redeem 250. A non-zero wallet errorCode turns the reason into
				// REDEEM_ERROR, and the wallet's description replaces the error text even on
				// success.
				if (pickUpSucess && autoRedeem) {
					val result = wallet.redeemPoints(campaign.getRewardWatchPoints() + campaign.getRewardPickupPoints(),
							SCWallet.SCWalletReasonCode.REDEEM_CAMPAIN_PRODUCT, campaignId)
					redeemSuccess = result.errorCode == 0
					reasonCode = if (redeemSuccess) reasonCode else SCCampaignQRCodeError.CMP_REASON_REDEEM_ERROR
					error = result.errorDescription
				}

				// A voucher is fetched only after a successful redeem and only for Online
				// campaigns, and this may hit the server. Without autoRedeem, a successful pickup
				// reports SUCCESS with redeemSuccess false and no voucher.
				var voucherCode: String? = null
				if (redeemSuccess && campaign.getCampaignType() == "Online") {
					voucherCode = campaign.getCampaignVoucherForUser()
				}

				completionHandler.didPickupQRCode(pickUpSucess, redeemSuccess,
						campaign, voucherCode, reasonCode, error)
			}

			// Time-based codes: a tstamp that is not a number is invalid, and one older than 15
			// minutes (15 * 60 * 1000 = 900000 ms) has expired. For example, a tstamp of 1000000
			// checked at 1950000 gives a difference of 950000 and is rejected. A timestamp in the
			// future gives a negative difference and passes.
			if (tstamp != null) {
				val tstampNum: Long = tstamp.toLongOrNull() ?: run {
					val handler = Handler()
					handler.post(Runnable {
						completionHandler.didPickupQRCode(false, false, null, null,
								SCCampaignQRCodeError.CMP_REASON_QRCODE_INVALID, "Invalid QR Code")
					})
					return false
				}
				val cTstamp = System.currentTimeMillis()
				val diff: Long = cTstamp - tstampNum
				if (diff > (15 * 60 * 1000)) {
					val handler = Handler()
					handler.post(Runnable {
						completionHandler.didPickupQRCode(false, false, null, null,
								SCCampaignQRCodeError.CMP_REASON_QRCODE_EXPIRED, "QR Code expired")
					})

					return false
				}
				Thread(thread).start()
				return true
			}

			// Location-based codes: lat and long are passed as strings, together with the handler
			// and the worker, to the location lookup, and its boolean result becomes this method's
			// result.
			if (lat != null && long != null) {
				return SCCampaignLocationHandler.currentLocation(PickupPointsQRKeyLocationHandler(completionHandler, lat, long, thread))
			}

			// Neither a tstamp nor both coordinates: a code that carries only a campaign id is
			// rejected as invalid.
			val handler = Handler()
			handler.post(Runnable {
				completionHandler.didPickupQRCode(false, false, null, null,
						SCCampaignQRCodeError.CMP_REASON_QRCODE_INVALID, "Invalid QR Code")
			})

			return false
		}
	}

	/**
	 * Receives the outcome of the asynchronous campaign lookup on the lookup's worker thread, with
	 * null when nothing could be fetched or parsed.
	 */
	interface CampaignReceiverHandler {
		fun didReceiveCampaign(campaign: SCLoyaltyCampaign?)
	}

	/**
	 * Callback for the current-location QR code, with a separate signal for disabled location
	 * service; in this class it is only passed on to CurrentLocationQRCodeHandler.
	 */
	interface QRCodeHandler {
		fun didReceiveQRCode(qrcode: Bitmap?)

		fun locationServiceNotEnabled()
	}

	/**
	 * Receives the parsed status from updateCampaignStatus on its worker thread, or null when
	 * parsing failed or the service returned nothing.
	 */
	interface CampaignStatusHandler {
		fun completion(campaignStatus: SCCampaignStatus?)
	}

	/**
	 * Reports a QR pickup attempt: both success flags, the campaign if it was loaded, a voucher
	 * for redeemed online campaigns, a reason code and error text. Early rejections in
	 * pickupPointsQRKey pass a null campaign.
	 */
	interface PickupQRCodeHandler {
		fun didPickupQRCode(pickupSuccess: Boolean,
		                    redeemSuccess: Boolean,
		                    campaign: SCLoyaltyCampaign?,
		                    voucherCode: String?,
		                    resonCode: SCCampaignQRCodeError?,
		                    error: String?)

		fun locationServiceNotEnabled()
	}

    /**
     * Reason codes passed to PickupQRCodeHandler. Each carries an explicit integer, so reordering
     * the constants does not change their values.
     */
    enum class SCCampaignQRCodeError(val error: Int) {
        CMP_REASON_SUCCESS(0),
        CMP_REASON_CAMPAIGN_EXPIRED(1),
        CMP_REASON_NOT_ENOUGH_POINTS(2),
        CMP_REASON_NOT_WATCHED(3),
        CMP_REASON_INVALID_LOCATION(4),
        CMP_REASON_QRCODE_EXPIRED(5),
        CMP_REASON_QRCODE_INVALID(6),
        CMP_REASON_POINTS_ALREADY_PICKED_UP(7),
        CMP_REASON_REDEEM_ERROR(8),
        CMP_REASON_NO_LOCATION(9)
    }

	/**
	 * Result of the last saveCampaign, or of a reloadCampaignData without id. It is 0 after a
	 * successful save or a failure with no server response; otherwise it holds the server status
	 * code or the missing-parameter code.
	 */
	var errorCode: Int = 0
	/**
	 * Server comment for errorCode, or a fixed text when the server gave none; null after the
	 * reset in saveCampaign.
	 */
	var errorDescription: String? = null


	/**
	 * Save Campaign
	 */
	internal fun saveCampaign(): Boolean {
		// The error fields are cleared first. A false return with errorCode 0 therefore means
		// serialization failed, the service gave no response, or the voucher upload failed.
		errorCode = 0
		errorDescription = null
		val campaignXML = Xml.write(this) ?: return false

		// Without a campaignId the campaign has never been created, so it is created and the
		// server assigns the id. Otherwise the existing campaign is updated. Both paths make a
		// blocking service call, and saveCampaignWithCompletionHandler calls this method on a new
		// thread.
		if (this.campaignId == null) {
			val response = C2CallServiceMediator.getInstance().createCampaign(campaignXML)
			if (response != null) {
				if (response.statusCode != 0) {
					errorCode = response.statusCode
					errorDescription = response.comment ?: "Unknown Error"
					Ln.e("sc_loyalty", "Create Campaign: $errorCode / $errorDescription")
					return false
				}
				val campaignId = response.getInfo("CampaignId")
				Ln.d("sc_loyalty", "Create Campaign: $campaignId")
				// The id from the response is stored even when null; only a non-null id is cached
				// and can trigger a voucher upload, and a null id still returns true.
				this.campaignId = campaignId
				if (campaignId != null) {
					campaignMap.put(campaignId, this)
					// When a voucher list applies, its upload result becomes the return value. A
					// campaign already created on the server can therefore still return false,
					// with errorCode left at 0.
					if (shouldUploadVoucherList()) {
						return uploadVoucher()
					}
				}
				return true
			}
			return false
		}

		val response = C2CallServiceMediator.getInstance().updateCampaign(campaignXML)
		if (response != null) {
			if (response.statusCode != 0) {
				errorCode = response.statusCode
				errorDescription = response.comment ?: "Unknown Error"
				Ln.e("sc_loyalty", "Update Campaign: $errorCode / $errorDescription")

				return false
			}
			// Same voucher rule as after a create: the update has already succeeded on the server
			// even if this returns false.
			if (shouldUploadVoucherList()) {
				return uploadVoucher()
			}

			return true
		}

		return false
	}

	/**
	 * Summary of a group of uploads: number of items, how many reached 100 percent, and the
	 * overall percentage.
	 */
	inner class UploadStat(val uploadItems: Int, val finishedItems: Int, val progress: Int)

	/**
	 * Averages the per-item progress values, which run from 0 to 100. For example {a: 100, b: 50}
	 * gives totalProgress 150, one finished item and progress 15000.0 / 200 = 75. An empty map
	 * divides 0.0 by 0, and the resulting NaN becomes 0 through toInt.
	 */
	internal fun uploadStatistics(uploadMap: ConcurrentHashMap<String, Int>): UploadStat {
		val totalItems: Int = uploadMap.size
		var totalProgress = 0
		var finishedItems = 0
		uploadMap.forEach { (_, progress) ->
			totalProgress += progress.toInt()
			if (progress >= 100) {
				finishedItems++
			}
		}

		val progress = ((totalProgress * 100.0) / (totalItems * 100)).toInt()
		return UploadStat(totalItems, finishedItems, progress)
	}

	/**
	 * Activate Campaign
	 */
	fun activateCampaign(completionHandler: APIResultHandler?): Boolean {
		// Without a campaignId nothing is sent and false is returned; otherwise the request runs
		// on a new thread and true only means it was started. The optional handler is called on
		// that thread: with InternalError when the service returns nothing, and with the server
		// status and comment when it is not Success.
		val campaignId: String = campaignId ?: return false

		Thread(Runnable {
			val response = C2CallServiceMediator.getInstance().activateCampaign(campaignId)
			if (response == null) {
				completionHandler?.apiResultError(ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
				return@Runnable
			}
			if (response.statusCode != ErrorCode.C2LERR_Success.errorCode) {
				completionHandler?.apiResultError(response.statusCode, response.comment ?: "Unknown Error")
				return@Runnable
			}

			completionHandler?.apiResultSuccess()
		}).start()

		return true
	}

	/**
	 * Add campaign image
	 * @param image
	 */
	fun addCampaignImage(image: Bitmap) {
		// Creates the list on first use. The new bitmap has no key yet, so the list outgrows
		// imageKeys and shouldUploadImages reports pending images.
		var images = campaignImages ?: ArrayList()
		images.add(image)

		campaignImages = images
	}

	/**
	 * Builds a nested map with flags at top level, then the groups CampaignDetails,
	 * CampaignExpiryDate, CampaignSetup and CampaignTargetGroup, then media and info elements.
	 * Optional values are left out rather than stored as null, since the map only holds non-null
	 * values. campaignFromProperties reads the same keys back.
	 */
	fun campaignDictionary(): HashMap<String, Any> {
		val dict = HashMap<String, Any>()

		dict["CampaignActive"] = active

		dict["CampaignVideoActive"] = videoActive

		dict["CampaignReviewRequired"] = reviewRequired

		val campaignDetails = HashMap<String, Any>()
		dict["CampaignDetails"] = campaignDetails
		if (addressInfo != null) {
			campaignDetails["CampaignAddress"] = addressInfo!!
		}
		if (campaignName != null) {
			campaignDetails["CampaignName"] = campaignName!!
		}
		if (campaignId != null) {
			campaignDetails["CampaignId"] = campaignId!!
		}
		if (timelineId != null) {
			campaignDetails["TimelineId"] = timelineId!!
		}
		if (campaignDescription != null) {
			campaignDetails["CampaignDescription"] = campaignDescription!!
		}


		var campaignTermsAndConditions: List<String>? = null
		val campaignUrl = campaignUrl
		if (campaignUrl != null) {
			campaignDetails["CampaignURL"] = if (!campaignUrl.startsWith("http")) "http://$campaignUrl" else campaignUrl
		}

		if (openingHours != null) {
			campaignDetails["CampaignOpeningHours"] = openingHours!!
		}

		val campaignType = getCampaignType()
		if (campaignType != null) {
			campaignDetails["CampaignType"] = campaignType
		}
		// Coordinates are always written; without a campaign location the getters give 0.0.
		campaignDetails["CampaignLatitude"] = campaignLocationLatitude
		campaignDetails["CampaignLongitude"] = campaignLocationLongitude

		val voucherCode = getVoucherCode()
		if (voucherCode != null) {
			campaignDetails["VoucherCode"] = voucherCode
		}
		val voucherType = getVoucherType()
		if (voucherType != null) {
			campaignDetails["VoucherCodeType"] = voucherType
		}
		val voucherListPath = getVoucherListPath()
		if (voucherListPath != null) {
			campaignDetails["VoucherCodeFile"] = voucherListPath
		}

		// The reward rule is split on blank lines into at most four entries: steps one to three,
		// then terms and conditions. For example, A and B separated by a blank line yield
		// CampaignStepOne A and CampaignStepTwo B. A fifth or later part is dropped, and a single
		// part becomes step one rather than the terms.
		val rewardRule = getRewardRule()
		if (rewardRule != null) {
			campaignTermsAndConditions = rewardRule.split("\n\n")
		}
		if (campaignTermsAndConditions != null) {
			val steps = campaignTermsAndConditions.size
			var step = 0
			val TAGS = arrayOf(
					"CampaignStepOne",
					"CampaignStepTwo",
					"CampaignStepThree",
					"CampaignTermsAndConditions"
			)
			while (step < steps) {
				if (step < 4) {
					campaignDetails[TAGS[step]] = campaignTermsAndConditions[step]
				}
				step++
			}
		}

		val campaignExpiryDetails = HashMap<String, Any>()
		dict["CampaignExpiryDate"] = campaignExpiryDetails

		// Both formats use the default locale and time zone, and campaignFromProperties parses
		// with the same pattern pair, so a round trip on one device keeps the date to the minute.
		// An expireDate of 0 or less writes neither entry, while Publication is always written.
		val dateFormat = SimpleDateFormat("dd/MM/yyyy")
		val timeFormat = SimpleDateFormat("HH:mm")
		if (expireDate > 0) {
			val expiryDate = dateFormat.format(Date(expireDate))
			if (expiryDate != null) {
				campaignExpiryDetails["ExpiryDate"] = expiryDate
			}
			val expiryTime = timeFormat.format(Date(expireDate))
			if (expiryTime != null) {
				campaignExpiryDetails["ExpiryTime"] = expiryTime
			}
		}
		campaignExpiryDetails["Publication"] = getPublication()

		// Decodes the local files of the other images and skips any that are missing or cannot be
		// decoded; the entry is written only when at least one bitmap decoded.
		var imageItems = ArrayList<Bitmap>()
		val campaignImagesPath = getCampaignImagesPath()
		if (campaignImagesPath != null) {
			for (imagePath in campaignImagesPath) {
				val image = BitmapExtra.decodeFile(imagePath)
				if (image == null) {
					continue
				}

				imageItems.add(image)
			}
			if (imageItems.size > 0) {
				dict["CampaignImages"] = imageItems
			}
		}

		val campaignImageKeys = getCampaignImagesKeys()
		if (campaignImageKeys != null) {
			dict["CampaignImagesKeys"] = campaignImageKeys
		}


		val campaignSetup = HashMap<String, Any>()
		dict["CampaignSetup"] = campaignSetup

		// DiscountPercent is written as an Int only when positive, so 12.5 becomes 12.
		if (getDiscountPercent() > 0) {
			campaignSetup["DiscountPercent"] = getDiscountPercent().toInt()
		}
		val promotionType = getPromotionType()
		if (promotionType != null) {
			campaignSetup["PromotionType"] = promotionType
		}
		val rewardRules = getRewardRules()
		if (rewardRules != null) {
			campaignSetup["RewardRules"] = rewardRules
		}

		if (campaignCurrency != null) {
			campaignSetup["CampaignCurrency"] = campaignCurrency!!
		}

		// FreeCampaignViews is total watch points divided by points per watch, for example 500 /
		// 50 = 10. The division is skipped when points per watch is 0, and
		// RequiredCampaignViewPoints carries the total itself.
		if (getRewardWatchPoints() > 0) {
			val maxWatches: Int = getRewardTotalWatchPoints() / getRewardWatchPoints()
			campaignSetup["FreeCampaignViews"] = maxWatches
		}

		campaignSetup["RequiredCampaignViewPoints"] = getRewardTotalWatchPoints()

		// ProductOrDiscountCount is total pickup points divided by points per pickup, for example
		// 1000 / 200 = 5, or 0 when pickup points are 0.
		var rewardItems = 0
		if (getRewardPickupPoints() > 0) {
			rewardItems = getRewardTotalPickupPoints() / getRewardPickupPoints()
		}
		campaignSetup["ProductOrDiscountCount"] = rewardItems

		// Each item costs watch plus pickup points, for example 50 + 200 = 250.
		// ProductOrDiscountValue divides that sum by 100 as integers before converting, so 250
		// gives 2.0. TotalCampaignValue is count times cost, here 5 * 250 = 1250.
		val itemValue = getRewardWatchPoints() + getRewardPickupPoints()
		campaignSetup["ProductOrDiscountValue"] = ((getRewardWatchPoints() + getRewardPickupPoints()) / 100).toDouble()

		campaignSetup["RequiredSlpPerProduct"] = itemValue
		val campaignValue = rewardItems * itemValue
		campaignSetup["TotalCampaignValue"] = campaignValue

		campaignSetup["CampaignViewPoints"] = getRewardWatchPoints()
		campaignSetup["ValueOfVisitPoints"] = getRewardPickupPoints()


		val campaignTargetGroup = HashMap<String, Any>()
		dict["CampaignTargetGroup"] = campaignTargetGroup

		if (this.country != null) {
			campaignTargetGroup["CampaignCountry"] = country!!
		}
		// The target is stored by enum name and the radius as text with a km suffix, for example
		// 25km; campaignFromProperties strips the suffix again.
		campaignTargetGroup["CampaignLocation"] = targetLocation.toString()
		val radius = campaignLocationRadius.toString() + "km"
		campaignTargetGroup["CampaignLocationRadius"] = radius
		if (privateGroup != null) {
			campaignTargetGroup["PrivateGroup"] = privateGroup!!
		}

		if (campaignVideo != null) {
			dict["CampaignVideo"] = campaignVideo!!
		}

		if (campaignVideoKey != null) {
			dict["CampaignVideoKey"] = campaignVideoKey!!
		}

		val featuredContentAction = getFeaturedContentAction()
		if (featuredContentAction != null) {
			dict["CampaignVideoWatchAction"] = featuredContentAction
		}

		if (tags != null) {
			dict["CampaignVideoTags"] = tags!!
		}


		val campaignTeaserImagePath = getCampaignTeaserImagePath()
		if (campaignTeaserImagePath != null) {
			val teaserImage = BitmapExtra.decodeFile(campaignTeaserImagePath)
			if (teaserImage != null) {
				dict["CampaignVideoThumbnail"] = teaserImage
			}
		}

		val campaignTeaserImageKey = getCampaignTeaserImageKey()
		if (campaignTeaserImageKey != null) {
			dict["CampaignVideoThumbnailKey"] = campaignTeaserImageKey
		}

		val campaignMainImagePath = getCampaignMainImagePath()
		if (campaignMainImagePath != null) {
			val mainImage = BitmapExtra.decodeFile(campaignMainImagePath)
			if (mainImage != null) {
				dict["CampaignMainImage"] = mainImage
			}
		}

		val campaignMainImageKey = getCampaignMainImageKey()
		if (campaignMainImageKey != null) {
			dict["CampaignMainImageKey"] = campaignMainImageKey
		}

		// Info elements are copied last under their own keys, so one whose key equals a top-level
		// key above replaces that entry; entries with a null key or value are skipped. Values kept
		// as info elements, such as DiscountPercent or RewardRules, therefore appear here as well
		// as in CampaignSetup.
		if (infoElements != null) {
			infoElements?.forEach { infoElement ->
				val key = infoElement.key ?: return@forEach
				val value = infoElement.value ?: return@forEach
				Ln.d("sc_loyalty", "Info Element: $key / $value")

				dict[key] = value
			}
		}

		return dict
	}

	/**
	 * Applies a map in the layout produced by campaignDictionary. Each group is applied only when
	 * present, and within a group missing keys mostly clear the field or fall back to a default.
	 * It throws ParseException for an expiry date or time that does not match the format. Other
	 * exceptions are thrown when RequiredCampaignViewPoints is missing or not an Int, the radius
	 * is not numeric, or the location target is not a TargetLocation name.
	 */
	@Throws(ParseException::class)
	fun campaignFromProperties(dict: HashMap<String, Any>) {

		val campaignItems: HashMap<String, Any>? = dict["CampaignDetails"] as? HashMap<String, Any>
		var campaignTermsAndConditions: String? = null
		if (campaignItems != null) {
			// Every lookup here uses as?, so a value of an unexpected type is treated like a
			// missing one.
			val address: String? = campaignItems["CampaignAddress"] as? String
			val name: String? = campaignItems["CampaignName"] as? String
			val timelineId: Long? = campaignItems["TimelineId"] as? Long
			val description: String? = campaignItems["CampaignDescription"] as? String

			val campaignTnCsStepOne: String? = campaignItems["CampaignStepOne"] as? String
			var campaignTnCsStepTwo: String? = campaignItems.get("CampaignStepTwo") as? String
			val campaignTnCsStepThree: String? = campaignItems.get("CampaignStepThree") as? String
			val campaignTnCs: String? = campaignItems.get("CampaignTermsAndConditions") as? String
			val openingHours: String? = campaignItems.get("CampaignOpeningHours") as? String
			// A missing or non-string campaign type falls back to Local.
			val campaignType: String = campaignItems.get("CampaignType") as? String ?: "Local"
			val campaignUrl: String? = campaignItems.get("CampaignURL") as? String
			val campaignLatitude: Double? = campaignItems.get("CampaignLatitude") as? Double
			val campaignLongInt: Double? = campaignItems.get("CampaignLongitude") as? Double
			val voucherType: String? = campaignItems["VoucherCodeType"] as? String
			val voucherPath: String? = campaignItems["VoucherCodeFile"] as? String
			val voucherCode: String? = campaignItems["VoucherCode"] as? String

			// Name, description, address and opening hours are overwritten even with null, so a
			// missing key clears them. A null URL removes the URL element.
			this.timelineId = timelineId
			this.campaignName = name
			this.campaignDescription = description
			this.addressInfo = address
			this.openingHours = openingHours
			setCampaignType(campaignType)
			setCampaignUrl(campaignUrl)
			setVoucherType(voucherType)
			setVoucherCode(voucherCode)
			setVoucherListPath(voucherPath)

			// The existing campaign location is removed before new values are set, so coordinates
			// missing from the map are not kept from before; the location name is set only
			// together with a latitude.
			removeLocationElementForType(Location.LocationType.LOC_CAMPAIGN)
			if (campaignLatitude != null) {
				campaignLocationName = name
				campaignLocationLatitude = campaignLatitude
			}
			if (campaignLongInt != null) {
				campaignLocationLongitude = campaignLongInt
			}

			// Rebuilds the reward rule from the step fields in the order one, two, three, terms,
			// joining the present parts with a blank line and skipping null ones. For example,
			// step one A, step three C and terms T give A, C and T separated by blank lines. The
			// result is stored only by setRewardRule inside the CampaignSetup branch.
			campaignTnCsStepTwo = if (campaignTnCsStepOne != null) {
				if (campaignTnCsStepTwo != null) {
					campaignTnCsStepOne + "\n\n" + campaignTnCsStepTwo
				} else {
					campaignTnCsStepOne
				}
			} else {
				campaignTnCsStepTwo
			}

			if (campaignTnCsStepThree != null) {
				campaignTnCsStepTwo = if (campaignTnCsStepTwo == null) campaignTnCsStepThree else campaignTnCsStepTwo + "\n\n" + campaignTnCsStepThree
			}

			campaignTermsAndConditions = if (campaignTnCs == null) campaignTnCsStepTwo else if (campaignTnCsStepTwo == null) campaignTnCs else campaignTnCsStepTwo + "\n\n" + campaignTnCs
		}

		// Publication defaults to Manual when missing. Only a date together with a time is parsed;
		// either one alone leaves expireDate unchanged.
		val campaignExpiryDetails: HashMap<String, Any>? = dict["CampaignExpiryDate"] as? HashMap<String, Any>
		if (campaignExpiryDetails != null) {
			val expiryDate: String? = campaignExpiryDetails.get("ExpiryDate") as? String
			val expiryTime: String? = campaignExpiryDetails.get("ExpiryTime") as? String
			val publication: String = campaignExpiryDetails.get("Publication") as? String ?: "Manual"

			val dateFormat = SimpleDateFormat("dd/MM/yyyy' 'HH:mm")
			if (expiryDate != null && expiryTime != null) {
				val date = dateFormat.parse("$expiryDate $expiryTime")
				if (date != null) {
					expireDate = date.time
				}
			}
			setPublication(publication)
		}
		// Existing other images are removed before the map's bitmaps are added; the added ones
		// have no keys, so the next save uploads them.
		removeAllCampaignImages()
		val imgArray = dict["CampaignImages"] as? ArrayList<Bitmap>
		if (imgArray != null) {
			for (image in imgArray) {
				addCampaignImage(image)
			}
		}

		val campaignSetup: HashMap<String?, Any?>? = dict["CampaignSetup"] as? HashMap<String?, Any?>
		if (campaignSetup != null) {
			// CampaignCurrency is overwritten even when missing.
			campaignCurrency = campaignSetup["CampaignCurrency"] as? String
			var rewardItems: Int = campaignSetup.get("ProductOrDiscountCount") as? Int ?: 0
			val itemValue: Double? = campaignSetup.get("ProductOrDiscountValue") as? Double
			val itemSLP: Int? = campaignSetup.get("RequiredSlpPerProduct") as? Int
			val rewardValue: Int? = campaignSetup.get("TotalCampaignValue") as? Int
			// DiscountPercent is applied only when present as an Int; a missing value leaves the
			// stored percentage unchanged.
			val discountPercent: Int? = campaignSetup.get("DiscountPercent") as? Int
			if (discountPercent != null) {
				setDiscountPercent(discountPercent.toDouble())
			}
			val promotionType: String? = campaignSetup.get("PromotionType") as? String
			// A missing or empty promotion type or reward rules removes the matching info element.
			setPromotionType(promotionType)
			val rewardRules: String? = campaignSetup.get("RewardRules") as? String
			setRewardRules(rewardRules)
			// Unlike the other keys, this one is cast with as, so a missing or non-Int
			// RequiredCampaignViewPoints throws instead of defaulting.
			val rewardSLPWatch: Int = campaignSetup.get("RequiredCampaignViewPoints") as Int
			val rewardSLPUser: Int = campaignSetup.get("CampaignViewPoints") as? Int ?: 0
			var rewardSLPItem: Int = campaignSetup.get("ValueOfVisitPoints") as? Int ?: 0

			var totalWatchSLP = 0
			// A ZeroDiscount promotion forces the pickup points to 0, which also zeroes the pickup
			// total and leaves the reward type at WatchOnly or None. Spaces are removed from the
			// stored type, so Zero Discount matches as well.
			if (getPromotionType() == "ZeroDiscount") {
				rewardSLPItem = 0
			}

			// Reverses campaignDictionary. RequiredCampaignViewPoints 510 with CampaignViewPoints
			// 50 gives 510 / 50 = 10 views and a total of 500, so any remainder is lost.
			// ProductOrDiscountCount 5 with ValueOfVisitPoints 200 gives a pickup total of 1000.
			if (rewardSLPUser > 0) {
				totalWatchSLP = (rewardSLPWatch.toDouble() / rewardSLPUser).toInt()
			}

			setRewardWatchPoints(rewardSLPUser)
			setRewardTotalWatchPoints(totalWatchSLP * rewardSLPUser)

			setRewardPickupPoints(rewardSLPItem)
			setRewardTotalPickupPoints(rewardItems * rewardSLPItem)

			setRewardRule(campaignTermsAndConditions)

			// The reward type follows from which per-item values are positive: both give
			// WatchAndPickup, only pickup gives PickupOnly, only watch gives WatchOnly, and
			// neither gives None.
			if (rewardSLPItem > 0 && rewardSLPUser > 0) {
				setRewardType("WatchAndPickup")
			} else if (rewardSLPItem > 0) {
				setRewardType("PickupOnly")
			} else if (rewardSLPUser > 0) {
				setRewardType("WatchOnly")
			} else {
				setRewardType("None")
			}

		}

		val campaignTargetGroup: HashMap<String?, Any?>? = dict["CampaignTargetGroup"] as? HashMap<String?, Any?>
		if (campaignTargetGroup != null) {
			val campaignCountry: String? = campaignTargetGroup["CampaignCountry"] as? String
			// A missing target defaults to CountryWide, and valueOf needs the exact enum name. The
			// radius text loses every km occurrence before toInt, so 25km becomes 25.
			val locationTarget: String = campaignTargetGroup["CampaignLocation"] as? String ?: "CountryWide"
			val radius: String? = campaignTargetGroup.get("CampaignLocationRadius") as? String
			val replacedRadius: String? = radius?.replace("km", "")
			val privateGroup: ArrayList<String>? = campaignTargetGroup["PrivateGroup"] as? ArrayList<String>

			this.targetLocation = TargetLocation.valueOf(locationTarget)
			if (replacedRadius != null) {
				campaignLocationRadius = replacedRadius.toInt()
			}
			// Country and private group are overwritten even with null.
			this.country = campaignCountry
			this.privateGroup = privateGroup
		}

		val campaignVideo: Uri? = dict["CampaignVideo"] as? Uri
		val campaignVideoThumbnail: Bitmap? = dict["CampaignVideoThumbnail"] as? Bitmap
		val campaignMainImage: Bitmap? = dict["CampaignMainImage"] as? Bitmap
		val featuredAction: String? = dict["CampaignVideoWatchAction"] as? String
		val tags: ArrayList<String>? = dict["CampaignVideoTags"] as? ArrayList<String>

		this.country = country

		// Any existing campaign video key is removed whether or not a new video is given.
		// setCampaignVideo removes it again and stores the Uri, so shouldUploadVideo then reports
		// true and the next save uploads the video, even if it is the one campaignDictionary
		// exported.
		removeVideoElementForType(VideoRef.VideoType.VID_CAMPAIN)
		if (campaignVideo != null) {
			setCampaignVideo(campaignVideo)
		}

		// The main image lives under IMG_PRODUCT and the teaser under IMG_MAIN. Removing a key
		// while a bitmap remains makes shouldUploadImages report that image for upload.
		removeImagesForType(ImageRef.ImageType.IMG_PRODUCT)
		if (campaignMainImage != null) {
			this.mainImage = campaignMainImage
		}

		removeImagesForType(ImageRef.ImageType.IMG_MAIN)
		if (campaignVideoThumbnail != null) {
			this.teaserImage = campaignVideoThumbnail
		}
		if (featuredAction != null) {
			setFeaturedContentAction(featuredAction)
		}
		// tags is overwritten even with null.
		this.tags = tags
	}

	/**
	 * Returns false without any callback when there is no campaignId. Otherwise the domain,
	 * campaign id and handler are passed to CurrentLocationQRCodeHandler for the location lookup,
	 * whose boolean result is returned.
	 */
	fun currentLocationQRCodeForDomain(domain: String, completionHandler: QRCodeHandler): Boolean {
		val campaignId = this.campaignId ?: return false
		return SCCampaignLocationHandler.currentLocation(CurrentLocationQRCodeHandler(completionHandler, domain, campaignId))
	}

	/**
	 * Same pattern as activateCampaign, using the deactivation call.
	 */
	fun deActivateCampaign(completionHandler: APIResultHandler?): Boolean {
		val campaignId = this.campaignId ?: return false

		Thread(Runnable {
			val response = C2CallServiceMediator.getInstance().deActivateCampaign(campaignId)
			if (response == null) {
				completionHandler?.apiResultError(ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
				return@Runnable
			}
			if (response.statusCode != ErrorCode.C2LERR_Success.errorCode) {
				completionHandler?.apiResultError(response.statusCode, response.comment ?: "Unknown Error")
				return@Runnable
			}

			completionHandler?.apiResultSuccess()
		}).start()

		return true
	}


	/**
	 * Same pattern as activateCampaign. Only the server campaign is deleted; the entry in the
	 * shared campaign map is left in place.
	 */
	fun deleteCampaign(completionHandler: APIResultHandler?): Boolean {
		val campaignId = this.campaignId ?: return false
		Thread(Runnable {
			val response = C2CallServiceMediator.getInstance().deleteCampaign(campaignId)
			if (response == null) {
				completionHandler?.apiResultError(ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
				return@Runnable
			}
			if (response.statusCode != ErrorCode.C2LERR_Success.errorCode) {
				completionHandler?.apiResultError(response.statusCode, response.comment ?: "Unknown Error")
				return@Runnable
			}

			completionHandler?.apiResultSuccess()
		}).start()

		return true
	}

	/**
	 * Turns a content URI into a file URI by copying the content into a new temp file; other
	 * schemes are returned as they are. It also returns the input unchanged when there is no
	 * context or no display name. The temp file name starts with tmp- and ends with the display
	 * name, so the extension is kept. It throws IOException when the temp file cannot be created.
	 */
	@Throws(java.io.IOException::class)
	fun fileUriForContentUri(contentUri: Uri): Uri {
		if (contentUri.scheme != "content") {
			return contentUri
		}

		val context = C2CallSdk.context()
		val contentResolver = context?.contentResolver ?: return contentUri
		val fileName = filenameForContentUri(contentUri) ?: return contentUri
		val tmpFile = File.createTempFile("tmp-", fileName)
		Ln.d("sc_loyalty", " tmpFile = ${tmpFile.absolutePath}")
		val istr = contentResolver.openInputStream(contentUri)
		FileUtil2.copyStream(istr, tmpFile)

		return Uri.fromFile(tmpFile)
	}

	/**
	 * Reads the display name column of the first row. Returns null when there is no context, no
	 * cursor or no rows, and closes the cursor once it has one.
	 */
	fun filenameForContentUri(contentUri: Uri): String? {
		val context = C2CallSdk.context()
		val contentResolver = context?.contentResolver ?: return null
		val cursor: Cursor? = contentResolver.query(contentUri, arrayOf("_display_name"), null, null, null)
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0)
				}
			} finally {
				cursor.close()
			}
		}

		return null
	}

	/**
	 * Keys of the IMG_OTHER images; returns null rather than an empty list when there are none or
	 * none has a key.
	 */
	fun getCampaignImagesKeys(): ArrayList<String>? {
		val images = imageElementsForType(ImageRef.ImageType.IMG_OTHER) ?: return null
		val imageKeys = ArrayList<String>()
		images.forEach { img -> img.imageKey?.let { imageKeys.add(it) } }
		if (imageKeys.isEmpty()) return null
		return imageKeys
	}

	/**
	 * Local file paths for the IMG_OTHER image keys. Images whose media is not stored locally are
	 * skipped, and null replaces an empty result.
	 */
	fun getCampaignImagesPath(): ArrayList<String>? {
		val images = imageElementsForType(ImageRef.ImageType.IMG_OTHER) ?: return null
		val imagePaths = ArrayList<String>()
		images.forEach { img ->
			img.imageKey?.let { SCContentLoader.instance().localFileForMediaKey(it)?.absolutePath }?.let { imagePaths.add(it) }
		}
		if (imagePaths.isEmpty()) return null
		return imagePaths
	}

	/**
	 * Reads fall back to 0.0 when there is no LOC_CAMPAIGN location, while the setter requests the
	 * element with true. Longitude, name and radius below follow the same pattern.
	 */
	var campaignLocationLatitude: Double
		get() {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, false) ?: return 0.0
			return location.latitude
		}
		set(value) {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, true)
			location?.latitude = value
		}

	var campaignLocationLongitude: Double
		get() {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, false) ?: return 0.0
			return location.longitude
		}
		set(value) {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, true)
			location?.longitude = value
		}

	/**
	 * Falls back to campaignName when the location exists but has no name; with no location at all
	 * it is null.
	 */
	var campaignLocationName: String?
		get() {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, false) ?: return null
			return location.locationName ?: campaignName
		}
		set(value) {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, true)
			location?.locationName = value
		}


	/**
	 * Stored as the location's maxDistance; campaignDictionary writes it with a km suffix.
	 */
	var campaignLocationRadius: Int
		get() {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, false) ?: return 0
			return location.maxDistance
		}
		set(value) {
			val location = locationElementForType(Location.LocationType.LOC_CAMPAIGN, true)
			location?.maxDistance = value
		}

	/**
	 * The main image is the IMG_PRODUCT image; the teaser getters below use IMG_MAIN.
	 */
	fun getCampaignMainImageKey(): String? {
		val image = imageElementForType(ImageRef.ImageType.IMG_PRODUCT, false) ?: return null

		return image.imageKey
	}

	/**
	 * A set mainImagePath takes precedence. Otherwise it returns the local file for the
	 * IMG_PRODUCT key, or null when that media is not stored locally.
	 */
	fun getCampaignMainImagePath(): String? {
		if (mainImagePath == null) {
			val image = imageElementForType(ImageRef.ImageType.IMG_PRODUCT, false) ?: return null
			return image.imageKey?.let { SCContentLoader.instance().localFileForMediaKey(it)?.absolutePath }
		}
		return mainImagePath
	}

	fun getCampaignTeaserImageKey(): String? {
		val image = imageElementForType(ImageRef.ImageType.IMG_MAIN, false) ?: return null
		return image.imageKey
	}

	/**
	 * Same lookup as getCampaignMainImagePath, using teaserImagePath and the IMG_MAIN key.
	 */
	fun getCampaignTeaserImagePath(): String? {
		if (teaserImagePath == null) {
			val image = imageElementForType(ImageRef.ImageType.IMG_MAIN, false) ?: return null

			return image.imageKey?.let { SCContentLoader.instance().localFileForMediaKey(it)?.absolutePath }
		}
		return teaserImagePath
	}

	/**
	 * Maps cType to the strings used in dictionaries and in the pickup and voucher checks. It
	 * never returns null, and setCampaignType maps back with Local as the fallback.
	 */
	fun getCampaignType(): String? {
		if (cType == CampaignType.CMP_LOCAL_CAMPAIGN) {
			return "Local"
		}
		if (cType == CampaignType.CMP_ONLINE_CAMPAIGN) {
			return "Online"
		}
		if (cType == CampaignType.CMP_IMAGE_CAMPAIGN) {
			return "Image"
		}

		return "Local"
	}

	/**
	 * Applies the same http prefixing as campaignDictionary; a URL element whose url is null
	 * yields null.
	 */
	val campaignUrl: String?
		get() {
			val url: UrlRef = urlElementForType(UrlRef.UrlType.URL_PRODUCT, false) ?: return null

			if (url.url?.startsWith("http") == false) {
				return "http://${url.url}"
			}
			return url.url
		}


	/**
	 * Media Uri that SCContentLoader gives for the campaign video key; campaignVideoKey below
	 * returns the key itself.
	 */
	val campaignVideo: Uri?
		get() {
			val vidRef = videoElementForType(VideoRef.VideoType.VID_CAMPAIN, false) ?: return null
			val key = vidRef.videoKey ?: return null
			return SCContentLoader.instance().mediaUriForKey(key)
		}

	val campaignVideoKey: String?
		get() {
			val vidRef = videoElementForType(VideoRef.VideoType.VID_CAMPAIN, false) ?: return null
			return vidRef.videoKey
		}

	/**
	 * Prefers the campaign's fixed voucher code and otherwise asks the server for this user's
	 * voucher, a blocking call. Returns null when there is no profile user id, campaign id or
	 * response, or when the status is non-zero.
	 */
	fun getCampaignVoucherForUser(): String? {
		var voucherCode = getVoucherCode()
		if (voucherCode == null) {
			val userId = SCProfileHandler.instance().profileUserId ?: return null
			val campaignId = this.campaignId ?: return null
			val response = C2CallServiceMediator.getInstance().getCampaignVoucher(campaignId, userId) ?: return null
			if (response.statusCode != 0) {
				return null
			}

			voucherCode = response.getInfo("VoucherCode")
		}

		return voucherCode
	}

	fun getDiscountPercent(): Double {
		val percentInfo = infoElementForKey("DiscountPercent", false)
		percentInfo?.value?.let { return it.toDouble() }

		return 0.0
	}

	fun setDiscountPercent(value: Double) {
		val percentInfo = infoElementForKey("DiscountPercent", true)
		percentInfo?.value = "$value"
	}

	/**
	 * Inverse of setFeaturedContentAction; these strings are the values of the dictionary's
	 * CampaignVideoWatchAction.
	 */
	fun getFeaturedContentAction(): String? {
		when (contentAction) {
			FeaturedContentAction.AC_DEAL_DETAILS -> return "OpenDealDetails"
			FeaturedContentAction.AC_PRODUCT_INFO -> return "OpenProductInfo"
			FeaturedContentAction.AC_CHAT -> return "ChatWithOwner"
			FeaturedContentAction.AC_CONTACT -> return "AskOwnerToConnect"
			FeaturedContentAction.AC_REFERRAL_CODE -> return "ReferralCodeCampaign"
			FeaturedContentAction.AC_PURCHASE_PRODUCT -> return "ProductPurchase"
			FeaturedContentAction.AC_APPLICATION -> return "ApplicationDefined"
		}
		return "OpenDealDetails"
	}

	/**
	 * Spaces are stripped on read and on write, so Zero Discount and ZeroDiscount compare equal.
	 */
	fun getPromotionType(): String? {
		val promotionTypeElement = infoElementForKey("PromotionType", false)
		promotionTypeElement?.value?.let { return it.replace(" ", "") }

		return null
	}

	/**
	 * A null or empty value removes any existing PromotionType info element instead of storing
	 * empty text; setRewardRules and setVoucherListPath follow the same rule.
	 */
	fun setPromotionType(value: String?) {
		val promotionType = infoElementForKey("PromotionType", !value.isNullOrEmpty())
		if (value.isNullOrEmpty()) {
			if (promotionType != null) {
				infoElements?.remove(promotionType)
			}
			return
		}

		promotionType?.value = value.replace(" ", "")
	}

	/**
	 * Every type other than PUB_Automatic reads as Manual; setPublication maps unknown strings to
	 * Manual.
	 */
	fun getPublication(): String {
		return if (publicationType == Publication.PUB_Automatic) "Automatic" else "Manual"
	}

	fun setPublication(type: String) {
		publicationType = when (type) {
			"Manual" -> Publication.PUB_Manual
			"Automatic" -> Publication.PUB_Automatic
			else -> Publication.PUB_Manual
		}
	}

	/**
	 * Reward getters return 0 or null when there is no Reward; the reward setters create one on
	 * first use.
	 */
	fun getRewardPickupPoints(): Int {
		return reward?.pickupPoints ?: 0
	}

	fun getRewardRule(): String? {
		return reward?.rewardRule
	}

	fun getRewardRules(): String? {
		val infoElement = infoElementForKey("RewardRules", false)
		return infoElement?.value
	}

	fun setRewardRules(value: String?) {
		val infoElement = infoElementForKey("RewardRules", !value.isNullOrEmpty())
		if (value.isNullOrEmpty()) {
			if (infoElement != null) {
				infoElements?.remove(infoElement)
			}
			return
		}

		infoElement?.value = value
	}

	fun getRewardTotalPickupPoints(): Int {
		if (reward != null) {
			return reward!!.totalPickupPoints
		}
		return 0
	}

	fun getRewardTotalWatchPoints(): Int {
		if (reward != null) {
			return reward!!.totalWatchPoints
		}
		return 0
	}

	/**
	 * A missing reward, a null type and RWD_WATCH_AND_PICKUP all read as WatchAndPickup.
	 */
	fun getRewardType(): String? {
		if (reward != null) {
			val type = reward!!.rewardType
			if (type != null) {
				if (type == Reward.RewardType.RWD_NONE) {
					return "None"
				}
				if (type == Reward.RewardType.RWD_PICKUP_ONLY) {
					return "PickupOnly"
				}
				if (type == Reward.RewardType.RWD_WATCH_ONLY) {
					return "WatchOnly"
				}
			}
		}

		return "WatchAndPickup"
	}

	fun getRewardWatchPoints(): Int {
		if (reward != null) {
			return reward!!.watchPoints
		}
		return 0
	}

	/**
	 * Voucher data written as two optional attributes of a CampaignVoucher element.
	 */
	@Root(name = "CampaignVoucher", strict = false)
	class CampaignVoucher {
		@get:Attribute(name = "VoucherCode", required = false)
		@set:Attribute(name = "VoucherCode", required = false)
		var voucherCode: String? = null

		@get:Attribute(name = "VoucherType", required = false)
		@set:Attribute(name = "VoucherType", required = false)
		var voucherType: String? = null
	}

	fun getVoucherCode(): String? {
		return campaignVoucher?.voucherCode
	}

	fun getVoucherListPath(): String? {
		val voucherPath = infoElementForKey("VoucherCodeFile", false)
		return voucherPath?.value
	}

	fun getVoucherType(): String? {
		return campaignVoucher?.voucherType
	}

	/**
	 * Downloads every image and video key not yet stored locally, with one listener shared across
	 * all of them that holds the list of pending keys. A key whose download cannot be started is
	 * removed from that list under its lock, and the handler gets completed(true) once the list is
	 * empty. Returns whether any download was requested; with false the handler is not called
	 * here, and reloadCampaignData completes it itself.
	 */
	fun loadCampaignMedia(completionHandler: CompletionHandler?): Boolean {
		var mediaKeys = ArrayList<String>()

		images?.forEach { mediaImage ->
			val imageKey = mediaImage.imageKey
			if (imageKey == null || SCContentLoader.instance().hasLocalFileForMediaKey(imageKey)) return@forEach
			mediaKeys.add(imageKey)
		}
		videos?.forEach { mediaVideo ->
			val videoKey = mediaVideo.videoKey
			if (videoKey == null || SCContentLoader.instance().hasLocalFileForMediaKey(videoKey)) return@forEach
			mediaKeys.add(videoKey)
		}

		val hasKeys = mediaKeys.isNotEmpty()
		// A separate copy, so removals from the pending list do not disturb the iteration over
		// mediaKeys.
		val mediaKeysRetrieve = ArrayList(mediaKeys)
		// One listener for all keys, so a failure is still known when the last download ends.
		val listener = LoadCampaignMediaListener(mediaKeysRetrieve, completionHandler)

		mediaKeys.forEach { mediaKey ->
			val success = SCContentLoader.instance().startDownloadForKey(mediaKey, listener)
			if (!success) {
				synchronized(mediaKeysRetrieve) {
					mediaKeysRetrieve.remove(mediaKey)

					if (mediaKeysRetrieve.isEmpty()) {
						completionHandler?.completed(true)
					}
				}
			}
		}

		return hasKeys
	}

	/**
	 * Builds a QR URL with campaignId, lat and long query parameters, which pickupPointsQRKey
	 * passes to the location check. Without a campaign location the coordinates are 0.0, and
	 * without a campaignId it returns null. The bitmap is 1024 by 1024 pixels.
	 */
	fun locationQRCodeForDomain(domain: String): Bitmap? {
		val campaignId: String = this.campaignId ?: return null
		val lat = campaignLocationLatitude
		val long = campaignLocationLongitude
		val urlString = StringBuilder()
		urlString.append("http://")
				.append(domain)
				.append("/")
				.append("QRCampaign")
				.append("?")
				.append("campaignId=")
				.append(campaignId)
				.append("&")
				.append("lat=")
				.append(lat.toString())
				.append("&")
				.append("long=")
				.append(long.toString())
		return QRCode.from(urlString.toString()).withSize(1024, 1024).bitmap()
	}

	/**
	 * Refetches the campaign on a new thread and parses the XML into this same instance,
	 * optionally followed by media downloads. A missing campaignId sets a missing-parameter error
	 * and returns false without calling the handler. A failed fetch completes with false.
	 * Otherwise the handler gets completed(true), either directly or through loadCampaignMedia
	 * when downloads were started.
	 */
	fun reloadCampaignData(loadMediaFiles: Boolean, completionHandler: SCLoyaltyBase.CompletionHandler?): Boolean {
		val campaignId = this.campaignId
		if (campaignId == null) {
			errorCode = ErrorCode.C2LERR_MissingParameter.errorCode
			errorDescription = "No CamaignId"
			return false
		}

		// Held weakly so the thread does not keep the campaign alive. If the campaign is collected
		// meanwhile, the XML is not applied and the handler still completes with true.
		val weakSelf = WeakReference<SCLoyaltyCampaign>(this)
		Thread(Runnable {
			val info = C2CallServiceMediator.getInstance().getCampaign(campaignId)
			if (info == null) {
				completionHandler?.completed(false)
				return@Runnable
			}
			val strongSelf = weakSelf.get()
			if (strongSelf != null) {
				Xml.read(strongSelf, info)
			}

			if (loadMediaFiles) {
				val strong = weakSelf.get()
				if (strong?.loadCampaignMedia(completionHandler) == true) {
					return@Runnable
				}
			}

			completionHandler?.completed(true)
		}).start()
		return true
	}

	/**
	 * Removes the keys of the tracked image list and of all IMG_OTHER elements, then clears both
	 * the bitmaps and the keys. The loop runs over a copy, so changes to imageKeys during removal
	 * do not disturb it.
	 */
	fun removeAllCampaignImages() {
		imageKeys?.let { keys ->
			ArrayList(keys).forEach { imgKey ->
				removeImageForKey(imgKey)
			}
		}
		imageElementsForType(ImageRef.ImageType.IMG_OTHER)?.forEach { otherImg ->
			otherImg.imageKey?.let { imgKey -> removeImageForKey(imgKey) }
		}
		campaignImages = null
		imageKeys = null
	}

	/**
	 * Removes a bitmap and the key at the same index, since campaignImages and imageKeys line up
	 * by position. An image with no key yet, whose index lies beyond the key list, is only dropped
	 * locally. The method works on copies and assigns them back, so both properties end up as
	 * non-null lists.
	 */
	fun removeCampaignImage(image: Bitmap) {
		var images = if (campaignImages == null) null else ArrayList(campaignImages!!)
		if (images == null) {
			images = ArrayList()
		}
		var keys = if (imageKeys == null) null else ArrayList(imageKeys!!)
		if (keys == null) {
			keys = ArrayList()
		}

		val index = images.indexOf(image)
		if (index != -1) {
			images.removeAt(index)
			if (keys.size > index) {
				val key: String = keys.removeAt(index)
				removeImageForKey(key)
			}
		}

		campaignImages = images
		imageKeys = keys
	}

	/**
	 * Same pattern as activateCampaign; the activate flag is sent with the review request.
	 */
	fun reviewCampaign(activate: Boolean, completionHandler: APIResultHandler?): Boolean {
		val campaignId: String = campaignId ?: return false
		Thread(Runnable {
			val response = C2CallServiceMediator.getInstance().reviewCampaign(campaignId, activate)
			if (response == null) {
				completionHandler?.apiResultError(ErrorCode.C2LERR_InternalError.errorCode, "Unknown Error")
				return@Runnable
			}
			if (response.statusCode != ErrorCode.C2LERR_Success.errorCode) {
				completionHandler?.apiResultError(response.statusCode, response.comment ?: "Unknown Error")
				return@Runnable
			}

			completionHandler?.apiResultSuccess()
		}).start()

		return true
	}

	/**
	 * Starts image and video uploads where needed and returns true when at least one was started;
	 * completionHandler is then passed to the transfer handlers, which share the status list,
	 * error flag and requiredUpload flag. With nothing to upload, saveCampaign runs on a new
	 * thread, its result goes to the handler, and false is returned. IOException can come from
	 * copying a content video to a temp file.
	 */
	@Throws(java.io.IOException::class)
	fun saveCampaignWithCompletionHandler(completionHandler: SCLoyaltyBase.CompletionHandler?): Boolean {
		val status = ArrayList<String>()
		val weakSelf = WeakReference<SCLoyaltyCampaign>(this)

		// status names every upload kind before either upload starts.
		if (shouldUploadImages()) {
			status.add("images")
		}
		if (shouldUploadVideo()) {
			status.add("video")
		}

		var error = Ref.BooleanRef()
		var requiredUpload = Ref.BooleanRef()

		val images: Boolean = if (shouldUploadImages())
			uploadImages(SaveCampaignImagesTransferHandler(requiredUpload, status, error, completionHandler, this))
		else
			false

		val videos: Boolean = if (shouldUploadVideo())
			uploadVideo(SaveCampaignVideoTransferHandler(error, status, requiredUpload, completionHandler, this))
		else
			false

		val hasUpload = images || videos
		if (!hasUpload) {
			Thread(Runnable {
				val success = saveCampaign()
				completionHandler?.completed(success)
			}).start()
		}

		return hasUpload
	}

	/**
	 * Unknown strings map to Local.
	 */
	fun setCampaignType(type: String) {
		cType = when (type) {
			"Local" -> CampaignType.CMP_LOCAL_CAMPAIGN
			"Online" -> CampaignType.CMP_ONLINE_CAMPAIGN
			"Image" -> CampaignType.CMP_IMAGE_CAMPAIGN
			else -> CampaignType.CMP_LOCAL_CAMPAIGN
		}
	}

	/**
	 * A null value removes the URL_PRODUCT element; otherwise the element is requested with true
	 * and its url set.
	 */
	fun setCampaignUrl(value: String?) {
		if (value == null) {
			removeUrlElementForType(UrlRef.UrlType.URL_PRODUCT)
			return
		}
		val image = urlElementForType(UrlRef.UrlType.URL_PRODUCT, true)
		image?.url = value
	}

	/**
	 * Removes the current video key, so shouldUploadVideo reports true for the new Uri; a null
	 * value leaves no video at all.
	 */
	fun setCampaignVideo(value: Uri?) {
		cmpVideo = value

		removeVideoElementForType(VideoRef.VideoType.VID_CAMPAIN)
	}

	/**
	 * Unknown strings map to AC_DEAL_DETAILS, the same default that getFeaturedContentAction
	 * returns.
	 */
	fun setFeaturedContentAction(value: String) {
		when (value) {
			"ChatWithOwner" -> {
				contentAction = FeaturedContentAction.AC_CHAT
			}
			"AskOwnerToConnect" -> {
				contentAction = FeaturedContentAction.AC_CONTACT
			}
			"OpenDealDetails" -> {
				contentAction = FeaturedContentAction.AC_DEAL_DETAILS
			}
			"OpenProductInfo" -> {
				contentAction = FeaturedContentAction.AC_PRODUCT_INFO
			}
			"ReferralCodeCampaign" -> {
				contentAction = FeaturedContentAction.AC_REFERRAL_CODE
			}
			"ProductPurchase" -> {
				contentAction = FeaturedContentAction.AC_PURCHASE_PRODUCT
			}
			"ApplicationDefined" -> {
				contentAction = FeaturedContentAction.AC_APPLICATION
			}
			else -> {
				contentAction = FeaturedContentAction.AC_DEAL_DETAILS
			}
		}
	}

	fun setRewardPickupPoints(value: Int) {
		if (reward == null) {
			reward = Reward()
		}
		reward?.pickupPoints = value
	}

	fun setRewardRule(value: String?) {
		if (reward == null) {
			reward = Reward()
		}
		reward?.rewardRule = value
	}

	fun setRewardTotalPickupPoints(value: Int) {
		if (reward == null) {
			reward = Reward()
		}
		reward?.totalPickupPoints = value
	}

	fun setRewardTotalWatchPoints(value: Int) {
		if (reward == null) {
			reward = Reward()
		}
		reward?.totalWatchPoints = value
	}

	/**
	 * Unknown strings map to RWD_WATCH_AND_PICKUP.
	 */
	fun setRewardType(value: String) {
		if (reward == null) {
			reward = Reward()
		}
		val type: Reward.RewardType = when (value) {
			"None" -> {
				Reward.RewardType.RWD_NONE
			}
			"PickupOnly" -> {
				Reward.RewardType.RWD_PICKUP_ONLY
			}
			"WatchAndPickup" -> {
				Reward.RewardType.RWD_WATCH_AND_PICKUP
			}
			"WatchOnly" -> {
				Reward.RewardType.RWD_WATCH_ONLY
			}
			else -> {
				Reward.RewardType.RWD_WATCH_AND_PICKUP
			}
		}

		reward?.rewardType = type
	}

	fun setRewardWatchPoints(value: Int) {
		if (reward == null) {
			reward = Reward()
		}
		reward?.watchPoints = value
	}

	/**
	 * Creates a CampaignVoucher even for a null value, so after campaignFromProperties with a
	 * CampaignDetails group the voucher element always exists.
	 */
	fun setVoucherCode(value: String?) {
		if (campaignVoucher == null) {
			campaignVoucher = CampaignVoucher()
		}

		campaignVoucher?.voucherCode = value
	}

	/**
	 * Same empty-value rule as setPromotionType, applied to the VoucherCodeFile info element.
	 */
	fun setVoucherListPath(value: String?) {
		val voucherPath = infoElementForKey("VoucherCodeFile", !value.isNullOrEmpty())
		if (value.isNullOrEmpty()) {
			if (voucherPath != null) {
				infoElements?.remove(voucherPath)
			}
			return
		}

		voucherPath?.value = value
	}

	fun setVoucherType(value: String?) {
		if (campaignVoucher == null) {
			campaignVoucher = CampaignVoucher()
		}

		campaignVoucher?.voucherType = value
	}

	/**
	 * Pending uploads are detected by comparison. There may be more bitmaps than keys, for example
	 * 3 images with 2 keys. Or a teaser or main bitmap may exist whose IMG_MAIN or IMG_PRODUCT key
	 * is missing.
	 */
	fun shouldUploadImages(): Boolean {
		val numCampaignImages = campaignImages?.size ?: 0
		val numImageKeys = imageKeys?.size ?: 0

		if (numCampaignImages > numImageKeys) {
			return true
		}

		if (teaserImage != null && imageKeyForType(ImageRef.ImageType.IMG_MAIN) == null) {
			return true
		}

		if (mainImage != null && imageKeyForType(ImageRef.ImageType.IMG_PRODUCT) == null) {
			return true
		}

		return false
	}

	/**
	 * A video Uri without a VID_CAMPAIN key means the video still needs uploading.
	 */
	fun shouldUploadVideo(): Boolean {
		return cmpVideo != null && videoKeyForType(VideoRef.VideoType.VID_CAMPAIN) == null
	}

	/**
	 * Only Online campaigns with a voucher list path and one of the two voucher types checked
	 * below upload a list; any other type, or a missing path, returns false.
	 */
	fun shouldUploadVoucherList(): Boolean {
		val type = getCampaignType() ?: return false
		if (type != "Online") {
			return false
		}

		val voucherType = getVoucherType() ?: return false
		if (getVoucherListPath() != null && voucherType == "Own") {
			return true
		}

		if (getVoucherListPath() != null && voucherType == "Smazing") {
			return true
		}

		return false
	}

	/**
	 * Builds a QR URL with campaignId and the current time in milliseconds as tstamp;
	 * pickupPointsQRKey rejects it once it is more than 15 minutes old. Returns null without a
	 * campaignId.
	 */
	fun timebasedQRCodeForDomain(domain: String): Bitmap? {
		val campaignId: String = campaignId ?: return null
		val tstamp = System.currentTimeMillis()
		val urlString = StringBuilder()
		urlString.append("http://")
				.append(domain)
				.append("/")
				.append("QRCampaign")
				.append("?")
				.append("campaignId=")
				.append(campaignId)
				.append("&")
				.append("tstamp=")
				.append(tstamp.toString())

		return QRCode.from(urlString.toString()).withSize(1024, 1024).bitmap()
	}

	/**
	 * Fetches the status on a new thread and copies its active and videoActive flags into this
	 * campaign. A parse failure replaces campaignStatus with null, while a failed fetch keeps the
	 * previous value. Returns false without a campaignId.
	 */
	fun updateCampaignStatus(completionHandler: CampaignStatusHandler?): Boolean {
		val campaignId = this.campaignId ?: return false

		Thread(Runnable {
			val campaignStatusXML = C2CallServiceMediator.getInstance().getCampaignStatus(campaignId)
			if (campaignStatusXML == null) {
				completionHandler?.completion(null)
				return@Runnable
			}

			val obj: Any? = Xml.read(SCCampaignStatus::class.java, campaignStatusXML)
			val campaignStatus = if (obj is SCCampaignStatus) obj else null
			if (campaignStatus != null) {
				active = campaignStatus.active
				videoActive = campaignStatus.videoActive
			}

			_campaignStatus = campaignStatus
			completionHandler?.completion(campaignStatus)
		}).start()

		return true
	}

	/**
	 * Starts uploads for the main image, the teaser and any campaign images beyond the existing
	 * key count. Each upload has a listener registered for its predefined key before uploadContent
	 * runs. All listeners share imagesToUpload, the error flag, the startUploads progress map and
	 * the handler. Returns false as soon as an uploader cannot be created, even if earlier uploads
	 * have already started, and true otherwise, including when nothing needed uploading.
	 */
	fun uploadImages(completionHandler: MediaTransferHandler?): Boolean {
		val image = mainImage
		val teaserImg = teaserImage
		val campaignImages = this.campaignImages
		val otherImageKeys = this.imageKeys

		var otherImageStart = -1
		val imagesToUpload = ArrayList<Any>()
		val error = Ref.BooleanRef()
		val weakSelf = WeakReference<SCLoyaltyCampaign>(this)

		// Images from the current key count onward have no key yet; for example, 4 bitmaps and 2
		// keys queue positions 2 and 3.
		if (campaignImages != null && campaignImages.size > (otherImageKeys?.size ?: 0)) {
			otherImageStart = otherImageKeys?.size ?: 0
			for (i in otherImageStart until campaignImages.size) {
				val img: Bitmap = campaignImages[i]
				// A placeholder per queued image keeps imageKeys as long as campaignImages, so
				// shouldUploadImages stops reporting these images; with a null key list nothing is
				// appended.
				otherImageKeys?.add("placeholder")
				imagesToUpload.add(img)
			}
		}

		var startUploads: ConcurrentHashMap<String, Int> = ConcurrentHashMap<String, Int>()
		// The main and teaser bitmaps are uploaded only while their image type has no key.
		if (image != null && imageKeyForType(ImageRef.ImageType.IMG_PRODUCT) == null) {
			imagesToUpload.add(image)
			val initialMainImage: SCContentUploader? = SCContentUploader.contentUploaderForImage(image, AwsBucket.Image,
					"c2campaign-")
			if (initialMainImage == null) {
				return false
			}

			val key = initialMainImage.predefinedKey
			// Every started upload gets an entry at 0 percent in the shared progress map.
			startUploads.put(key, 0)
			if (key != null) {
				Ln.d("fc_media", "Main Image: Content Upload Start: $key")
				SCContentLoader.instance().addListenerForPendingUploads(key, UploadMainImageListener(image, weakSelf,
						imagesToUpload, error, completionHandler, startUploads, this), true)
			}

			initialMainImage.uploadContent()
		}

		if (teaserImg != null && imageKeyForType(ImageRef.ImageType.IMG_MAIN) == null) {
			imagesToUpload.add(teaserImg)
			val initialTeaser: SCContentUploader? = SCContentUploader
					.contentUploaderForImage(teaserImg, AwsBucket.Image, "c2campaign-")
			if (initialTeaser == null) {
				return false
			}

			val key = initialTeaser.predefinedKey
			startUploads.put(key, 0)
			if (key != null) {
				Ln.d("fc_media", "Teaser Image: Content Upload Start: $key")
				SCContentLoader.instance().addListenerForPendingUploads(key, UploadTeaserImageListener(teaserImg, weakSelf,
						imagesToUpload, error, completionHandler, startUploads, this), true)

			}
			initialTeaser.uploadContent()
		}

		if (otherImageStart != -1 && campaignImages != null) {
			for (i in otherImageStart until campaignImages.size) {
				val img: Bitmap = (campaignImages[i])
				val initialOther: SCContentUploader? = SCContentUploader
						.contentUploaderForImage(img, AwsBucket.Image, "c2campaign-")
				if (initialOther == null) {
					return false
				}
				val key = initialOther.predefinedKey
				startUploads.put(key, 0)

				if (key != null) {
					Ln.d("fc_media", "Other Image: Content Upload Start: $key")
					SCContentLoader.instance().addListenerForPendingUploads(key, UploadOtherImageListener(img, weakSelf,
							imagesToUpload, error, completionHandler, startUploads, this), true)
				}
				initialOther.uploadContent()
			}
		}
		return true
	}

	/**
	 * Uploads cmpVideo only once. Returns false when there is no video, a campaign video key
	 * already exists, the converted URI has no path, or no uploader can be created. The teaser
	 * bitmap is attached as the upload's thumbnail, and the listener holds the campaign weakly.
	 */
	@Throws(java.io.IOException::class)
	fun uploadVideo(completionHandler: MediaTransferHandler?): Boolean {
		val fileUri = cmpVideo ?: return false
		val outputUri = fileUriForContentUri(fileUri)

		val currentVideoKey = videoKeyForType(VideoRef.VideoType.VID_CAMPAIN)
		if (currentVideoKey != null) {
			return false
		}

		val path: String = outputUri.path ?: return false
		val initialVideo: SCContentUploader? = SCContentUploader.contentUploaderForPath(path, AwsBucket.Video, "c2campaign-")
		if (initialVideo == null) {
			return false
		}

		initialVideo.setPredefinedThumb(teaserImage)

		val key: String? = initialVideo.predefinedKey
		val weakSelf = WeakReference<SCLoyaltyCampaign>(this)

		if (key != null) {
			Ln.d("fc_media", "Video: Content Upload Start: $key")
			SCContentLoader.instance().addListenerForPendingUploads(key, UploadVideoContentListener(weakSelf, completionHandler),
					true)
		}

		initialVideo.uploadContent()
		return true
	}

	/**
	 * Blocking upload of the voucher list file for an existing campaign, true only when the server
	 * answers with status 0. Returns false when the file yields no codes, serialization fails or
	 * there is no campaignId.
	 */
	fun uploadVoucher(): Boolean {
		val voucherCodes = voucherListForPath() ?: return false
		val voucher = SCCampaignVoucher()
		voucher.voucherCodes = ArrayList<String>(voucherCodes)
		val voucherXML = Xml.write(voucher) ?: return false
		val campaignId = this.campaignId ?: return false

		val response = C2CallServiceMediator.getInstance().uploadVoucherList(voucherXML, campaignId) ?: return false

		return response.statusCode == 0
	}

	/**
	 * Asynchronous upload of a given list, which is copied into the request on the worker thread.
	 * A serialization failure or missing response reports -3, and a non-zero status reports the
	 * server's code and comment. Returns false only without a campaignId.
	 */
	fun uploadVoucherList(voucherList: ArrayList<String>, completionHandler: MediaTransferHandler?): Boolean {
		val campaignId: String = campaignId ?: return false

		Thread(Runnable {
			val voucher = SCCampaignVoucher()
			voucher.voucherCodes = ArrayList<String>(voucherList)
			val voucherXML: String = Xml.write(voucher) ?: run {
				completionHandler?.transferFailed(-3, "Internal Error")
				return@Runnable
			}

			val response = C2CallServiceMediator.getInstance().uploadVoucherList(voucherXML, campaignId) ?: run {
				completionHandler?.transferFailed(-3, "Internal Error")
				return@Runnable
			}
			if (response.statusCode != 0) {
				completionHandler?.transferFailed(response.statusCode, response.comment ?: "Unknown Error")
				return@Runnable
			}

			completionHandler?.transferCompleted()

		}).start()
		return true
	}

	fun uriForPath(path: String): Uri? {
		return Uri.fromFile(File(path))
	}

	/**
	 * Reads one voucher per line, trimming whitespace and skipping blank lines; for example the
	 * lines A1, an empty line and B2 padded with spaces give [A1, B2]. Returns null for a missing
	 * path, a missing file or a file without codes.
	 */
	fun voucherListForPath(): ArrayList<String>? {
		val path = getVoucherListPath() ?: return null
		val voucherFile = File(path)
		if (!voucherFile.exists()) {
			return null
		}

		val fileStream = FileInputStream(voucherFile)
		val fileStreamReader = BufferedReader(InputStreamReader(fileStream))
		var data: String?
		val voucherList = ArrayList<String>()
		data = fileStreamReader.readLine()
		while (data != null) {
			data = data.trim()
			if (!data.isEmpty()) {
				voucherList.add(data)
			}
			data = fileStreamReader.readLine()
		}
		fileStreamReader.close()
		fileStream.close()

		if (voucherList.isEmpty()) return null

		return voucherList
	}

	/**
	 * Campaign type
	 *
	 * Type: SCLoyaltyCampaign.CampaignType
	 */
	@Root(name = "CampaignType", strict = false)
	enum class CampaignType {
		/**
		 * getCampaignType reports these constants as Local, Online and Image, and Online enables
		 * voucher handling in pickups and saves.
		 */
		CMP_LOCAL_CAMPAIGN,
		CMP_ONLINE_CAMPAIGN,
		CMP_IMAGE_CAMPAIGN
	}

	/**
	 * Written as the CampaignType attribute; getCampaignType and setCampaignType translate it to
	 * and from its strings.
	 */
	@get:Attribute(name = "CampaignType", required = false)
	@set:Attribute(name = "CampaignType", required = false)
	var cType: CampaignType = CampaignType.CMP_LOCAL_CAMPAIGN

	/**
	 * Campaign Id
	 *
	 * Type: String
	 */
	@get:Attribute(name = "CampaignId", required = false)
	@set:Attribute(name = "CampaignId", required = false)
	var campaignId: String? = null

	/**
	 * Campaign name
	 *
	 * Type: String
	 */
	@get:Attribute(name = "CampaignName", required = false)
	@set:Attribute(name = "CampaignName", required = false)
	var campaignName: String? = null

	/**
	 * Campaign description
	 *
	 * Type: String
	 */
	@get:Element(name = "CampaignDescription", required = false)
	@set:Element(name = "CampaignDescription", required = false)
	var campaignDescription: String? = null

	/**
	 * When set, this path and teaserImagePath below take precedence over locally stored media in
	 * the image path getters.
	 */
	private var mainImagePath: String? = null

	private var teaserImagePath: String? = null

	/**
	 * Main image
	 *
	 * Type: Bitmap
	 */
	var mainImage: Bitmap? = null

	/**
	 * Teaser image
	 *
	 * Type: Bitmap
	 */
	var teaserImage: Bitmap? = null


	/**
	 * Additional images
	 *
	 * Type: ArrayList<Bitmap>?
	 */
	var campaignImages: ArrayList<Bitmap>? = null

	/**
	 * Keys for campaign images
	 *
	 * Type: ArrayList<String>?
	 */
	private var imageKeys: ArrayList<String>? = null

	/**
	 * Campaign Currency
	 *
	 * Type: String
	 */
	@get:Attribute(name = "CampaignCurrency", required = false)
	@set:Attribute(name = "CampaignCurrency", required = false)
	var campaignCurrency: String? = null

	/**
	 * Opening Hours
	 *
	 * Type: String
	 */
	@get:Element(name = "OpeningHours", required = false)
	@set:Element(name = "OpeningHours", required = false)
	var openingHours: String? = null

	/**
	 * Voucher
	 *
	 * Type: CampaignVoucher?
	 */
	@get:Element(name = "CampaignVoucher", required = false)
	@set:Element(name = "CampaignVoucher", required = false)
	var campaignVoucher: CampaignVoucher? = null

	/**
	 * Private Group
	 *
	 * Type: ArrayList<String>?
	 */
	@get:ElementList(entry = "PrivateGroup", inline = true, required = false)
	@set:ElementList(entry = "PrivateGroup", inline = true, required = false)
	var privateGroup: ArrayList<String>? = null

	/**
	 * Cmp Target Location
	 *
	 * Type: SCLoyaltyCampaign.TargetLocation
	 */
	@get:Attribute(name = "TargetLocation", required = false)
	@set:Attribute(name = "TargetLocation", required = false)
	var targetLocation: TargetLocation = TargetLocation.CountryWide

	/**
	 * Active
	 *
	 * Type: Boolean
	 */
	@get:Attribute(name = "Active", required = false)
	@set:Attribute(name = "Active", required = false)
	var active = false

	/**
	 * Video Active
	 *
	 * Type: Boolean
	 */
	@get:Attribute(name = "VideoActive", required = false)
	@set:Attribute(name = "VideoActive", required = false)
	var videoActive = false


	/**
	 * Featured Content Action
	 *
	 * Type: SCLoyaltyCampaign.FeaturedContentAction
	 */
	@get:Attribute(name = "FeaturedContentAction", required = false)
	@set:Attribute(name = "FeaturedContentAction", required = false)
	var contentAction: FeaturedContentAction = FeaturedContentAction.AC_DEAL_DETAILS

	/**
	 * Time stamp
	 *
	 * Type: String
	 */
	@get:Attribute(name = "DBTStamp", required = false)
	@set:Attribute(name = "DBTStamp", required = false)
	var dbTStamp: String? = null

	/**
	 * Timeline Id
	 *
	 * Type: Long
	 */
	@get:Attribute(name = "TimelineId", required = false)
	@set:Attribute(name = "TimelineId", required = false)
	var timelineId: Long? = null

	/**
	 * Expire Date
	 *
	 * Type: Long
	 */
	@get:Attribute(name = "ExpireDate", required = false)
	@set:Attribute(name = "ExpireDate", required = false)
	var expireDate: Long = 0

	/**
	 * Campaign Video
	 *
	 * Type: Uri
	 */
	var cmpVideo: Uri? = null

	/**
	 * Campaign Reward
	 *
	 * Type: Reward?
	 */
	@get:Element(name = "Reward", required = false)
	@set:Element(name = "Reward", required = false)
	var reward: Reward? = null

	/**
	 * Review Required
	 *
	 * Type: Boolean
	 */
	@get:Attribute(name = "ReviewRequired", required = false)
	@set:Attribute(name = "ReviewRequired", required = false)
	var reviewRequired = false

	/**
	 * Owner Id
	 *
	 * Type: String
	 */
	@get:Attribute(name = "OwnerId", required = false)
	@set:Attribute(name = "OwnerId", required = false)
	var ownerId: String? = null

	/**
	 * Vendor Id
	 *
	 * Type: String
	 */
	@get:Attribute(name = "VendorId", required = false)
	@set:Attribute(name = "VendorId", required = false)
	var vendorId: String? = null

	/**
	 * Publication Type
	 *
	 * Type: SCLoyaltyCampaign.Publication
	 */
	@get:Attribute(name = "Publication", required = false)
	@set:Attribute(name = "Publication", required = false)
	var publicationType: Publication = Publication.PUB_Automatic

	/**
	 * Written by enum name in the Publication attribute; getPublication and setPublication map it
	 * to Automatic and Manual.
	 */
	@Root(name = "Publication", strict = false)
	enum class Publication {
		PUB_Automatic,
		PUB_Manual
	}

	/**
	 * Target Location Type
	 *
	 * Type: SCLoyaltyCampaign.TargetLocation
	 */
	@Root(name = "TargetLocation", strict = false)
	enum class TargetLocation {
		/**
		 * The constant names are also the dictionary values: campaignDictionary writes them with
		 * toString and campaignFromProperties reads them with valueOf, so renaming one breaks
		 * existing maps.
		 */
		WorldWide,
		CountryWide,
		LocationBased,
		PrivateGroup
	}

	/**
	 * Featured Content Action Type
	 *
	 * Type: SCLoyaltyCampaign.FeaturedContentAction
	 */
	@Root(name = "FeaturedContentAction", strict = false)
	enum class FeaturedContentAction {
		/**
		 * Each constant has a string in getFeaturedContentAction and setFeaturedContentAction, so
		 * a new constant needs both mappings.
		 */
		AC_DEAL_DETAILS,
		AC_PRODUCT_INFO,
		AC_CHAT,
		AC_CONTACT,
		AC_REFERRAL_CODE,
		AC_PURCHASE_PRODUCT,
		AC_APPLICATION
	}

	/**
	 * Last status parsed by updateCampaignStatus, exposed read-only through campaignStatus.
	 */
	private var _campaignStatus: SCCampaignStatus? = null

	val campaignStatus: SCCampaignStatus?
		get() = _campaignStatus

}
