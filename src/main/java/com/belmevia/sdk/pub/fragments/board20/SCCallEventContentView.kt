/*
 * Extends the text event view with audio and video call buttons whose clicks run optional Runnable
 * actions. prepareUI attaches click listeners to the lazily looked-up buttons, and each listener
 * calls a protected handler that runs callAudioAction or callVideoAction; an unset action makes
 * the click do nothing.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

import com.belmevia.sdk.R

open class SCCallEventContentView(context: Context, attributeSet: AttributeSet)
    : SCTextEventContentView(context, attributeSet) {

    var callAudioAction: Runnable? = null
    var callVideoAction: Runnable? = null

    val callAudio by lazy { findViewById<ImageButton>(R.id.eventCallAudio) }

    val callVideo by lazy { findViewById<ImageButton>(R.id.eventCallVideo) }

    protected fun btnCallAudioClicked() {
        // The outer run is Kotlin's scope function, so the block runs only when an action is set,
        // and the Runnable itself runs once.
        callAudioAction?.run {
            this@SCCallEventContentView.callAudioAction?.run()
        }
    }

    protected fun btnCallVideoClicked() {
        callVideoAction?.run {
            this@SCCallEventContentView.callVideoAction?.run()
        }
    }

    override fun prepareForResuse() {
        super.prepareForResuse()
    }

    override fun prepareUI() {
        super.prepareUI()

        callAudio?.setOnClickListener {
            btnCallAudioClicked()
        }

        callVideo?.setOnClickListener {
            btnCallVideoClicked()
        }

    }

}
