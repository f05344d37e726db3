/*
 * Singleton ad helper, reached through instance(), that records which ad space should get an
 * interstitial and maps screen controllers to their banner ad space. setInterstitialMark and
 * clearInterstitialMark both pass the same key, sc_show_interstitial, so they act on the same
 * entry. It also listens for SCProfile changes, which it only logs.
 */
package com.belmevia.sdk.core.management.ads

import android.app.Activity

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.o.a
import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.data.IDataChangedListener
import com.belmevia.sdk.pub.gui.board.controller.IBoardController
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController
import com.belmevia.sdk.pub.gui.friends.controller.IFriendsController
import com.belmevia.sdk.pub.gui.groupdetail.controller.IGroupDetailController
import com.belmevia.sdk.thirdparty.flurry.Flurry

import kotlin.jvm.JvmStatic

class AdManager private constructor() : IDataChangedListener<SCProfile> {

    fun setInterstitialMark(adSpaceId: AdSpaceId) {
        Ln.d("fc_tmp", "AdManager.setInterstitialMark() - %s", adSpaceId)

        // The mark is adSpaceId.value() passed together with the key sc_show_interstitial, the
        // same key that clearInterstitialMark passes.
        a.a().b("sc_show_interstitial", adSpaceId.value())
    }

    fun clearInterstitialMark(adSpaceId: AdSpaceId?) {
        a.a().a("sc_show_interstitial")
    }


    private fun handleFlurryInterstitial(activity: Activity?, adSpaceId: AdSpaceId?): Boolean {
        try {
            Flurry.showInterstitial(activity, adSpaceId)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun showInterstitalIfMarkIsSet(activity: Activity?): Boolean {
        return false
    }

    fun showInterstitial(activity: Activity?, adSpaceId: AdSpaceId): Boolean {

        return false
    }

    override fun onDataChanged(data: SCProfile) {
        Ln.d("fc_tmp", "AdManager.onDataChanged(Profile)")
    }


    /**
     * Checks run in order and the first matching interface wins, so a controller implementing both
     * IFriendsController and IBoardController gets FRIEND_LIST_BANNER; null or any other
     * controller yields null.
     */
    private fun getAdsAdSpaceId(m: SCBaseController<*>?): AdSpaceId? {
        if (m is IFriendsController) {
            return AdSpaceId.FRIEND_LIST_BANNER
        } else if (m is IBoardController) {
            return AdSpaceId.BOARD_BANNER
        } else if (m is IContactDetailController) {
            return AdSpaceId.CONTACT_DETAIL_BANNER
        } else if (m is IDialpadController) {
            return AdSpaceId.DIALPAD_BANNER
        } else if (m is IGroupDetailController) {
            return AdSpaceId.GROUP_DETAIL_BANNER
        }

        return null
    }

    fun destroy(m: SCBaseController<*>) {
    }

    companion object {
        private const val bannerTag = "SC_BANNER_TAG"
        /**
         * Created once when the companion is initialized and the constructor is private, so
         * instance() always returns this one object.
         */
        private val shared = AdManager()

        @JvmStatic
        fun instance(): AdManager {
            return shared
        }
    }
}
