/*
 * Binds one chat history row to an SCBoardEventData: configureCellForEvent fills message text,
 * contact name, relative time and unread count, then loads the contact picture. Lookups that
 * finish later, either a user info fetch on a worker thread or a picture download, call update(),
 * which posts notifyItemChanged for the stored position so the adapter rebinds the row. This only
 * works after the adapter has supplied a position through setPosition and itself through
 * setAdapter. prepareForReuse clears the bound event and resets the avatar and texts before the
 * holder is bound again.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.pub.util.StringUtil
import com.belmevia.sdk.pub.util.TimeUtil

import java.lang.ref.WeakReference

/**
 * ViewHolder for a single entry of the chat history list.
 */
open class SCChatHistoryCell(private val v: View, parent: ViewGroup) : RecyclerView.ViewHolder(v) {
    /**
     * Event currently bound; configureUserPicture reads the user id from it, and it is null after
     * prepareForReuse.
     */
    private var event: SCBoardEventData? = null
    /**
     * Key of the picture this cell is waiting for; download callbacks carrying a different key are
     * ignored.
     */
    private var loadingImageKey: String? = null
    /**
     * Parent group and adapter are held weakly so the holder does not keep them alive.
     */
    private val parentGroup: WeakReference<ViewGroup>
    private var adapter: WeakReference<SCChatHistoryRecyclerViewAdapter>? = null
    private var firstUse = true
    /**
     * Last user id for which a background user info lookup was started, so rebinding the same user
     * does not start another one.
     */
    private var requestUserInfo: String? = null
    /**
     * Drawable put into the avatar by prepareForReuse; replaceable through setDefaultContactImage.
     */
    private var defaultContactImage = R.drawable.ic_sc_std_picture_user_src

    open fun audioText(): String {
        return "[Audio]"
    }

    open fun configureCellForEvent(event: SCBoardEventData) {
        this.event = event
        val message = getText(event)
        if (message != null) {
            v.findViewById<TextView>(R.id.sc_chathistory_message)?.text = message
        }
        val header: String = getContactName(event)
        v.findViewById<TextView>(R.id.sc_chathistory_header)?.text = header
        val time: Long = event.timestamp
        v.findViewById<TextView>(R.id.sc_chathistory_time)?.text = TimeUtil.getTimeAgoString(
                v.context, time)
        // The unread badge shows how many new message ids are cached for this user, for example
        // three ids show 3; an empty set hides the badge.
        val newMessages: Set<String> = SCNewMessageCache.instance().getNewMessages(event.userid)
        if (!newMessages.isEmpty()) {
            v.findViewById<TextView>(R.id.sc_chathistory_unread)?.visibility = View.VISIBLE
        } else {
            v.findViewById<TextView>(R.id.sc_chathistory_unread)?.visibility = View.GONE
        }
        v.findViewById<TextView>(R.id.sc_chathistory_unread)?.text = newMessages.size.toString()
        configureUserPicture()
    }

    open fun configureUserPicture() {
        val uid: String = event?.userid ?: return
        Ln.d("fc_tmp", "SCChatHistoryCell.configureUserPicture() - contact %s", uid)
        // User ids starting with '+' get no picture lookup, so the avatar keeps what
        // prepareForReuse set.
        if (uid.startsWith("+")) {
            return
        }
        loadingImageKey = StringUtil.buildStr("userimage://", uid, ".jpg")
        val iv: ImageView? = v.findViewById(R.id.sc_chathistory_contact_picture);
        // A non-null return is shown at once; otherwise a later success calls update(), so the row
        // is rebound and this call runs again instead of using the delivered bitmap directly.
        // Failures are ignored.
        val bitmap = SCImageLoader.getInstance().getProfileImageforUserid(uid,
                object : SCImageLoader.SCImageLoaderListener {
                    override fun imageDownloadProgress(imageKey: String, progress: Int) {}
                    override fun imageDownloadSuccess(imageKey: String, image: Bitmap) {
                        // Holders are recycled, so a download started for an earlier user can
                        // finish after the cell shows someone else; the key comparison drops that
                        // result.
                        if (loadingImageKey != imageKey) {
                            Ln.d("fc_bitmap", "Loaded Bitmap belongs to different userid!")
                            return
                        }
                        update()
                    }

                    override fun imageDownloadFailed(imageKey: String,
                                                     erroCode: Int, reason: String) {
                    }
                }, true)
        bitmap?.also { iv?.setImageBitmap(it) }
    }

    fun getAdapter(): WeakReference<SCChatHistoryRecyclerViewAdapter>? {
        return adapter
    }

    open fun getContactName(event: SCBoardEventData): String {
        val userid = event.userid
        val unknown = C2CallSdk.context().getString(R.string.sc_std_label_unknown)
        if (null != userid) {
            val name = C2CallSdk.contactResolver().getDisplayNameByUserid(userid, true)
            Ln.d("sc_chat", "SCChatHistoryCell.getContactName() - uid: %s, name: %s, ContactResolver: %s",
                    userid, name, C2CallSdk.contactResolver())
            // A resolved name is used only if it differs from both the raw user id and the unknown
            // label; otherwise the label is returned while a lookup may run.
            if (null != name && name != userid && name != unknown) {
                return name
            } else if (!userid.startsWith("+") && getRequestUserInfo() != userid) {
                setRequestUserInfo(userid)
                object : Thread() {
                    override fun run() {
                        Ln.d("sc_chat", "SCChatHistoryCell - getUserInfo()")
                        SCCoreFacade.instance().getUserInfo(userid)
                        // After the lookup, update() makes the adapter rebind the row so
                        // getContactName is asked again; update posts the notification to the
                        // view's UI thread.
                        update()
                    }
                }.start()
            }
        }
        return unknown
    }

    fun getDefaultContactImage(): Int {
        return defaultContactImage
    }

    fun getEvent(): SCBoardEventData? {
        return event
    }


    fun getFirstUse(): Boolean {
        return firstUse
    }


    fun getLoadingImageKey(): String? {
        return loadingImageKey
    }


    fun getParentGroup(): WeakReference<ViewGroup> {
        return parentGroup
    }


    /**
     * Returns the value stored by setPosition, not the position RecyclerView tracks for the
     * holder.
     */
    fun getPosition_2(): Int? {
        return position
    }

    fun getRequestUserInfo(): String? {
        return requestUserInfo
    }

    open fun getText(event: SCBoardEventData): String? {
        val message = event.manager.getDisplayText()
        val richType = event.manager.getRichMessageType()
        Ln.d("fc_test", "ChatHistoryItemDecorator.getText() - text: %s, type: %s",
                message, richType)
        // Plain messages show their display text, which may be null and then leaves the message
        // view unchanged; listed rich types get their overridable placeholder, any other type gets
        // mediaText.
        if (null == richType) {
            return message
        }
        when (richType) {
            SCRichMessageType.Audio -> return audioText()
            SCRichMessageType.Video -> return videoText()
            SCRichMessageType.Image -> return imageText()
            SCRichMessageType.Location -> return locationText()
            SCRichMessageType.Friend -> return friendText()
            SCRichMessageType.File -> return fileText()
            else -> return mediaText()
        }
    }

    open fun imageText(): String {
        return "[Image]"
    }

    open fun mediaText(): String {
        return "[Media]"
    }

    open fun fileText(): String {
        return "[Document]"
    }

    open fun friendText(): String {
        return "[Contect]"
    }

    open fun locationText(): String {
        return "[Location]"
    }

    fun getV(): View {
        return v
    }

    /**
     * Only avatar, message and header are reset; time and unread views are overwritten by the next
     * configureCellForEvent.
     */
    open fun prepareForReuse() {
        event = null
        val avatar: ImageView? = v.findViewById(R.id.sc_chathistory_contact_picture);

        avatar?.apply {
            setImageResource(defaultContactImage)
        }

        v.findViewById<TextView>(R.id.sc_chathistory_message)?.text = ""
        v.findViewById<TextView>(R.id.sc_chathistory_header)?.text = ""
    }

    open fun setAdapter(adapter: SCChatHistoryRecyclerViewAdapter) {
        this.adapter = WeakReference(adapter)
    }

    fun setAdapter(adapter: WeakReference<SCChatHistoryRecyclerViewAdapter>?) {
        this.adapter = adapter
    }

    fun setDefaultContactImage(defaultContactImage: Int) {
        this.defaultContactImage = defaultContactImage
    }

    fun setEvent(event: SCBoardEventData?) {
        this.event = event
    }

    fun setFirstUse(firstUse: Boolean) {
        this.firstUse = firstUse
    }

    fun setLoadingImageKey(loadingImageKey: String?) {
        this.loadingImageKey = loadingImageKey
    }


    fun setPosition(position: Int?) {
        this.position = position
    }

    fun setRequestUserInfo(requestUserInfo: String?) {
        this.requestUserInfo = requestUserInfo
    }

    open fun update() {
        // Without a position from setPosition there is no row to refresh, so it returns.
        val pos = position?.let { it } ?: return
        // Posting moves notifyItemChanged onto the UI thread because callers include a worker
        // thread; if the adapter has been collected nothing happens.
        v.post {
            Ln.d("sc_chat", "SCChatHistoryCell - update: $pos")
            adapter?.get()?.notifyItemChanged(pos)
        }
    }

    open fun videoText(): String {
        return "[Video]"
    }

    private var position: Int? = null


    init {
        parentGroup = WeakReference(parent)
    }
}
