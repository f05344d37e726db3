/*
 * Keeps one shared AdManager that reports ads as disabled and records a pending interstitial by
 * writing an ad space name to global preferences. Profile change notifications are only logged,
 * and attaching a controller has no effect.
 */
package com.belmevia.sdk.ad.manager

import android.content.Context
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.data.IDataChangedListener
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController
import com.belmevia.sdk.prefs.GlobalPrefs

class AdManager private constructor() :IDataChangedListener<SCProfile> {
    companion object {
        private val TAG = "SC_BANNER_TAG"

        private val INSTANCE = AdManager()

        @JvmStatic
        fun getInstance() :AdManager = INSTANCE
    }

    /**
     * Returns false for every context, null included.
     */
    fun isEnabled(context: Context?) :Boolean {
        return false
    }




    fun setInterstitialMark(adSpaceId: AdSpaceType) {
        Ln.d("fc_tmp", "AdManager.setInterstitialMark() - %s", adSpaceId)

        // Each call overwrites the space name stored before it, so only the most recent mark is
        // kept.
        GlobalPrefs.getInstance().putString("sc_show_interstitial", adSpaceId.spaceName)
    }

    override fun onDataChanged(data: SCProfile) {
        Ln.d("fc_tmp", "AdManager.onDataChanged(Profile)")
    }

    fun attachController(m: SCBaseController<*>){
    }
}
