/*
 * Shows a text event in an SCTextView, passing mention, email, phone, hashtag and URL taps on to
 * its own delegate. prepareUI must run first, because it makes this view the text view's delegate
 * and records the regular text size. prepareForResuse later clears the text and highlight and
 * restores that size after emojiOnlyContent has enlarged it. The media and transfer hooks from the
 * base class are inert here.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.gui.custom.SCTextView

open class SCTextEventContentView(context:Context, attributeSet: AttributeSet)
    : SCEventContentView(context, attributeSet), SCTextView.SCTextViewCallback {

    /**
     * Looked up lazily on first access, so it resolves only once the layout holding
     * eventContentText exists; it is null if that id is absent.
     */
    val contentText: SCTextView? by lazy{findViewById(R.id.eventContentText)}
    var delegate: SCTextView.SCTextViewCallback? = null
    val emojiOnlyTextSize: Float = 40f
    /**
     * Captured from contentText in prepareUI and restored in prepareForResuse, which undoes the
     * emoji-only size of 40 on a recycled view.
     */
    var regularTextSize: Float? = null

    override fun mentionClick(mention: String) {
        delegate?.mentionClick(mention)
    }

    override fun emailClick(email: String) {
        delegate?.emailClick(email)
    }
    override fun phoneNumberClick(phoneNumber: String) {
        delegate?.phoneNumberClick(phoneNumber)
    }

    override fun hashTagClick(hashTag: String) {
        delegate?.hashTagClick(hashTag)
    }

    override fun webUrlClick(webUrl: String) {
        delegate?.webUrlClick(webUrl)
    }

    override fun highlightSearchText(searchText: String) {
        super.highlightSearchText(searchText)
        contentText?.highlightSearchText(searchText)
    }

    open fun emojiOnlyContent() {
        contentText?.textSize = emojiOnlyTextSize
    }

    override fun prepareForResuse() {
        super.prepareForResuse()
        contentText?.text = ""
        // Clears any highlight set through highlightSearchText.
        contentText?.highlightSearchText(null)
        regularTextSize?.let {
            contentText?.textSize = it
        }
    }

    override fun prepareUI() {
        super.prepareUI()
        // Appends a run of non-breaking spaces after the message text.
        contentText?.setTextSuffix("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0")
        contentText?.delegate = this
        regularTextSize = contentText?.scaledTextSize
    }

    /**
     * Only the text and member list are used; a null message is shown as an empty string.
     */
    override fun presentContent(messageText:String?, mediaKey:String?, previewImage: Bitmap?, memberList: List<Map<String, Any?>>?) {
        contentText?.setText(messageText ?: "", memberList)

    }

    /**
     * These progress and activity hooks all return false or do nothing for text content.
     */
    override fun showPrepareDataActivity(): Boolean {
        return false
    }

    override fun hidePrepareDataActivity(): Boolean {
        return false
    }

    override fun showTransferProgress(): Boolean {
        return false
    }

    override fun hideTransferProgress(): Boolean {
        return false
    }

    override fun updateTransferProgress(p: Int) {

    }
}
