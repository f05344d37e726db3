/*
 * Shows a location event as a picture event with an extra line of location text, and passes no
 * media key to the inherited presentContent.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.belmevia.sdk.R

open class SCLocationEventContentView : SCPictureEventContentView {

    val locationInfo: TextView? by lazy { findViewById(R.id.eventLocationInfo) }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun prepareForResuse() {
        super.prepareForResuse()

        locationInfo?.setText("")
        locationInfo?.visibility = View.GONE
    }

    /**
     * A null location hides the line rather than leaving earlier text visible.
     */
    open fun presentContentForLocation(messageText: String?, location: String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        super.presentContent(messageText, null, previewImage, memberList)

        if (location != null) {
            locationInfo?.setText(location)
            locationInfo?.visibility = View.VISIBLE
        } else {
            locationInfo?.visibility = View.GONE
        }
    }

}
