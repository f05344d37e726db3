/*
 * Fills a quoted-reply banner for a board event: it loads the replied-to event by id, then sets
 * the author name, a type icon, a label and an optional small thumbnail. prepareUI must be called
 * once to forward clicks on the root view to onClickListener, and prepareForReuse drops that
 * listener. Thumbnails come either from the image loader's immediate result or from the photo
 * inside a locally stored vCard, and the thumbnail view is hidden whenever none can be produced.
 * Author names are resolved from the own profile for outgoing events, and otherwise from the
 * sender id, the friend record or a group message description.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemType
import com.belmevia.sdk.pub.storage.SCContentLoader
import com.belmevia.sdk.pub.storage.SCImageLoader
import ezvcard.io.text.VCardReader
import java.io.IOException

open class SCReplyToContent(val view: View) {

    val replyToSideBar: View? by lazy { view.findViewById(R.id.replyToRedBar) }
    val replyToName: TextView? by lazy { view.findViewById(R.id.replyToName) as TextView? }
    val replyToText: TextView? by lazy { view.findViewById(R.id.replyToText) as TextView? }
    val replyToIcon: ImageView? by lazy{ (view.findViewById(R.id.replyToIcon) as ImageView?) }
    val replyToContentImage: ImageView? by lazy{ (view.findViewById(R.id.replyToContentImage) as ImageView?) }

    /**
     * Author id of the quoted event, preferring originalSender over userid; it is set on each
     * successful presentReplyToContent.
     */
    var userid: String? = null
    var onClickListener: Runnable? = null

    open fun prepareUI() {
        view.setOnClickListener {
            onClick()
        }
    }

    open fun prepareForReuse() {
        onClickListener = null
    }

    protected fun onClick() {
        onClickListener?.run()
    }

    /**
     * Returns false without touching any view when no event has this id. Icon and thumbnail are
     * made visible first and each branch hides what it does not use, so unlisted item types keep
     * both visible and leave the label unchanged.
     */
    open fun presentReplyToContent(replyToId: String): Boolean {
        var replyToEvent = SCBoardEventData.dao()?.queryForId(replyToId)
        if (replyToEvent == null)
            return false

        userid = if (replyToEvent.originalSender != null) replyToEvent.originalSender else replyToEvent.userid
        val author = getAuthorName(replyToEvent)
        replyToName?.text = author

        val previewId = replyToEvent.manager.getRichMediaKey()
        replyToIcon?.visibility = View.VISIBLE
        replyToContentImage?.visibility = View.VISIBLE

        when (replyToEvent.manager.getBoardListItemType()) {
            SCBoardListItemType.Text -> {
                replyToIcon?.visibility = View.GONE
                replyToContentImage?.visibility = View.GONE

                val messageText = replyToEvent.manager.getMessageText()
                if (messageText != null) {
                    replyToText?.text = messageText
                }
            }
            SCBoardListItemType.Image -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_photo)
                replyToText?.text = "Picture"

                if (previewId != null) {
                    decoratePreviewImageForKey(previewId)
                } else {
                    replyToContentImage?.visibility = View.GONE
                }
            }
            SCBoardListItemType.Video -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_video)
                replyToText?.text = "Video"

                if (previewId != null) {
                    decoratePreviewImageForKey(previewId)
                } else {
                    replyToContentImage?.visibility = View.GONE
                }
            }
            SCBoardListItemType.Audio -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_audio)
                replyToText?.text = "Voicemail"

                replyToContentImage?.visibility = View.GONE
            }

            SCBoardListItemType.Location -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_location)
                replyToText?.text = "Location"

                if (previewId != null) {
                    decoratePreviewImageForKey(previewId)
                } else {
                    replyToContentImage?.visibility = View.GONE
                }
            }

            SCBoardListItemType.File -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_document)
                replyToText?.text = "Document"

                if (previewId != null) {
                    decoratePreviewImageForKey(previewId.replaceFirst("://".toRegex(), "://thumb-"))
                } else {
                    replyToContentImage?.visibility = View.GONE
                }
            }
            SCBoardListItemType.Friend -> {
                replyToIcon?.setImageResource(R.drawable.ic_board20_replyto_ico_contact)
                replyToText?.text = "Contact"

                if (previewId != null) {
                    decorateVCardImageForKey(previewId)
                } else {
                    replyToContentImage?.visibility = View.GONE
                }
            }

            else -> {}
        }

        return true
    }

    protected fun decoratePreviewImageForKey(mediaKey: String) {
        // The listener callbacks are empty, so only a bitmap returned by this call, requested at
        // 50 by 50, reaches the view; a later download does not update it.
        val image = SCImageLoader.getInstance().getImageforKey(mediaKey, object : SCImageLoader.SCImageLoaderListener {
            override fun imageDownloadSuccess(imageKey: String?, image: Bitmap?) {
            }

            override fun imageDownloadProgress(imageKey: String?, progress: Int) {
            }

            override fun imageDownloadFailed(imageKey: String?, erroCode: Int, reason: String?) {
            }
        }, 50, 50)

        if (image != null) {
            replyToContentImage?.visibility = View.VISIBLE
            replyToContentImage?.setImageBitmap(image)
        } else {
            replyToContentImage?.visibility = View.GONE
        }
    }

    /**
     * Read errors from the vCard file propagate to presentReplyToContent's caller, which does not
     * catch them.
     */
    @Throws(IOException::class)
    protected fun decorateVCardImageForKey(mediaKey: String) {
        // Hiding first means every early return below leaves the thumbnail hidden.
        replyToContentImage?.visibility = View.GONE
        val file = SCContentLoader.instance().localFileForMediaKey(mediaKey)

        if (file?.exists() != true)
            return

        // Only the first vCard in the file is read, and use closes the reader even if reading
        // throws.
        val vcard = VCardReader(file).use { it.readNext() }

        if (vcard == null)
            return


        // Only the first photo is used; a photo with no inline data or bytes that fail to decode
        // keep the thumbnail hidden.
        if (vcard.photos.size > 0) {
            val photo = vcard.photos[0]

            val data = photo.data ?: return

            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val image = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            if (image != null) {
                replyToContentImage?.visibility = View.VISIBLE
                replyToContentImage?.setImageBitmap(image)
            }

        }

    }

    /**
     * Resolution order: the own profile name for outgoing events, then an empty string with no
     * userid, then the raw id for plus-prefixed numbers, then the friend record, falling back to
     * the localized unknown label when no friend is found.
     */
    open fun getAuthorName(replyToEvent: SCBoardEventData): String {
        val et = replyToEvent.manager.getEventType()
        if (et != null && !et.isIncoming) {
            val profile = SCCoreFacade.instance().profile
            return profile?.getDisplayName(false) ?: C2CallSdk.context().getString(R.string.sc_std_label_unknown)
        }

        val userId = replyToEvent.userid ?: return ""

        // A phone-number id such as "+4912345" is shown as is, without a friend lookup.
        if (StringUtil2.isPlusPrefixedNumber(userId)) {
            return userId
        }

        var friend = replyToEvent.friend
        if (friend == null) {
            // A failing DAO lookup is printed and treated like a missing friend.
            try {
                friend = SCFriendData.dao().queryForId(userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        val author: String
        if (friend == null) {
            Ln.w("fc_tmp", "* * * Warning: SCBoardListItemBaseDecorator.getAuthor() - no friend found for user: %s", userId)
            return C2CallSdk.context().getString(R.string.sc_std_label_unknown)
        }

        // user type 2 is a group
        if (friend.userType == 2) {
            // Group events need the individual sender rather than the group's own display name.
            author = getAuthorInGroup(replyToEvent)
        } else {
            author = friend.manager?.displayName ?: ""
        }

        return author
    }

    /**
     * A description such as "Name:\r\nHi" yields "Name"; without that separator the name is
     * resolved from originalSender or userid through the contact resolver. An empty or null
     * description falls back to the friend's display name, or an empty string.
     */
    open fun getAuthorInGroup(data: SCBoardEventData): String {
        val desc = data.description
        if (desc != null && desc.length > 0) {
            val pos = desc.indexOf(":\r\n")
            return if (pos != -1) {
                desc.substring(0, pos)
            } else {
                val userid = if (data.originalSender != null) data.originalSender else data.userid
                C2CallSdk.contactResolver().getDisplayNameByUserid(userid, false)
            }
        }

        val friend = data.friend
        var ret = ""
        if (friend != null) {
            val manager = friend.manager
            if (manager != null) {
                val author = manager.displayName
                if (author != null)
                    ret = author
            }
        }

        return ret
    }

    /**
     * The same color tints the author name and the side bar so both stay matched.
     */
    open fun setReplyToColor(color: Int) {
        replyToName?.setTextColor(color)
        replyToSideBar?.setBackgroundColor(color)
    }
}
