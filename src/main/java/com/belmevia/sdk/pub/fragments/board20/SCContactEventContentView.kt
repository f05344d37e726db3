/*
 * Shows a contact-card event. It fills a name text view and a contact image from a media key or a
 * parsed VCard, and wires the save and open buttons to Runnables set by the caller. prepareUI must
 * run before any contact is shown, so that the layout's original image is cached first.
 * prepareForResuse then restores that image, clears the name and drops both actions, so a recycled
 * view keeps nothing from the previous event. presentContent passes a media key to
 * presentVCardForKey and lets a preview bitmap replace the image. The transfer and progress hooks
 * do nothing.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.richmessage.SCVcardStruct
import com.belmevia.sdk.pub.util.Out
import ezvcard.VCard

open class SCContactEventContentView(context: Context, attributeSet: AttributeSet) : SCEventContentView(context, attributeSet) {

    /**
     * While either action is null, a tap on its button does nothing.
     */
    var saveAction: Runnable? = null
    var openAction: Runnable? = null

    val contactImage by lazy { findViewById<ImageView?>(R.id.eventContactImage) }
    val vcardSmallView: View? by lazy { null }
    val vcardSmall: ImageView? by lazy { null }
    val contactName by lazy { findViewById<TextView?>(R.id.eventContactName) }
    val saveContact by lazy { findViewById<Button?>(R.id.eventSaveButton) }
    val openContact by lazy { findViewById<Button?>(R.id.eventOpenContactButton) }

    protected val defaultContactImage: Drawable? by lazy {
        contactImage?.drawable
    }

    protected fun btnOpenClicked() {
        openAction?.run()
    }

    protected fun btnSaveClicked() {
        saveAction?.run()
    }

    override fun prepareForResuse() {
        super.prepareForResuse()
        defaultContactImage?.apply {
            contactImage?.setImageDrawable(this)
        }
        contactName?.text = ""
        saveAction = null
        openAction = null
    }

    override fun prepareUI() {
        super.prepareUI()
        // Read once here so the layout's own image is kept before any contact is shown.
        defaultContactImage
        saveContact?.setOnClickListener { btnSaveClicked() }
        openContact?.setOnClickListener { btnOpenClicked() }
    }

    override fun presentContent(messageText: String?, mediaKey: String?,
                                previewImage: Bitmap?, memberList: List<Map<String, Any?>>?
    ) {
        if (mediaKey != null) {
            presentVCardForKey(mediaKey, null)
        }
        // This runs after the key is handled, so a preview bitmap is what the image ends up
        // showing. messageText and memberList are not used.
        if (previewImage != null) {
            contactImage?.setImageBitmap(previewImage)
        }
    }

    /**
     * Display the specified contact information from the VCard (map).
     *
     * @param mediaKey of the vcard file.
     * @param vcard    Instance of ezvcard.VCard
     */
    open fun presentVCardForKey(mediaKey: String, vcard: VCard?) {
        val struct = SCVcardStruct.create(mediaKey, Out())
        // Without a VCard, the name comes from the struct built from the key and the image is left
        // as it was.
        if (vcard == null) {
            contactName?.setText(struct.name)
            return
        } else {
            val name = vcard.getFormattedName()?.getValue()
            if (name != null) {
                contactName?.setText(name)
            }
            // Only the first photo is decoded. If its data is null the method returns, and if
            // decoding gives null the current image stays.
            if (vcard.getPhotos().size > 0) {
                val imgData = vcard.getPhotos()[0].getData() ?: return
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.size, options)
                if (bitmap != null) {
                    contactImage?.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Each indicator hook returns false because this view has no indicator to show or hide.
     */
    override fun hidePrepareDataActivity(): Boolean {
        return false
    }

    override fun hideTransferProgress(): Boolean {
        return false
    }

    override fun showPrepareDataActivity(): Boolean {
        return false
    }

    override fun showTransferProgress(): Boolean {
        return false
    }

    override fun updateTransferProgress(progress: Int) {}
}
