/*
 * Provides a chat input bar that binds its views from a layout, sends text, audio, image, video,
 * location, contact and file messages through the core facade on background threads, and then
 * clears the input. Button taps go first to an optional listener, which is the host activity when
 * it implements the listener interface; the listener is held weakly. For group chats it builds a
 * name-sorted member list off the UI thread. Typing "@" shows a filtered dropdown of members, and
 * picking one inserts a coloured mention whose range is tracked so that a deletion inside it
 * removes the whole mention. Media pickers are started with request codes from MediaPicker, and
 * onActivityResult sends each result to a didFinish or didCancel hook.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.MediaStore
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.BitmapExtra
import com.belmevia.sdk.lib.util.device.ContactExtra
import com.belmevia.sdk.lib.util.device.FileUtil2
import com.belmevia.sdk.lib.util.device.ImageUtil
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.lib.util.device.ToastUtil
import com.belmevia.sdk.pub.activities.SCShareLocationActivity
import com.belmevia.sdk.pub.core.SCDownloadType
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent
import com.belmevia.sdk.pub.gui.custom.SCChatEditText
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.belmevia.sdk.pub.util.MediaUtil
import com.belmevia.sdk.pub.util.SCFileProviderExtra
import com.belmevia.sdk.thirdparty.amazon.AwsContentType

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID

public open class SCChat20InputFragment : Fragment(), SCPushToTalkController.PushToTalkListener {
    
    /**
     * Each click hook returns false by default. Only onButtonSendClicked's result is read by the
     * fragment: true stops the fragment's own send. The results of the other hooks are discarded.
     */
    public interface SCChat20InputListener {
        public fun onButtonEmojiClicked(btn: View?): Boolean {
            return false
        }

        public fun onButtonRichMediaClicked(btn: View?): Boolean {
            return false
        }

        public fun onButtonPTTMicClicked(btn: View?): Boolean {
            return false
        }

        public fun onButtonSectionClicked(btn: View?): Boolean {
            return false
        }

        public fun onButtonSendClicked(btn: View?): Boolean {
            return false
        }

        public fun onTypingEvent() {

        }

        /**
         * Default offline handling looks for an Activity, either through the implementer's own
         * activity when it is a Fragment or the implementer itself when it is an Activity, and
         * shows a centred toast. If the implementer is neither, nothing happens.
         */
        public fun onOfflineEvent() {
            var a: Activity? = null

            if (this is Fragment) {
                a = (this as Fragment).activity
            }

            if (this is Activity) {
                a = this
            }

            if (a != null) {
                ToastUtil.showToastText(a, "Client is offline", Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        }
    }

    /**
     * Set in onAttach only when the context implements the listener, and cleared in onDetach.
     * Every call goes through get()?, so with no listener each hook does nothing.
     */
    var chatInputListener: WeakReference<SCChat20InputListener>? = null
    /**
     * Created in onCreateView only when an activity is present, and nulled in onDestroyView. Touch
     * forwarding returns false while it is null.
     */
    var pptController: SCPushToTalkController? = null

    var inputLayout: LinearLayout? = null
    var messageText: SCChatEditText? = null
    /**
     * Holds the replacement text that onMessageTextWillChange builds when a deletion hits a
     * mention. onMessageTextDidChange consumes it once.
     */
    var deletedText: SpannableString? = null
    var sendButton: View? = null
    var sectionButton: View? = null
    var richMediaButton: View? = null
    var pttMicButton: View? = null
    var replyToId: String? = null
    /**
     * Set by both camera pickers. Only the ImageCam result branch reads it, because the camera
     * writes into this file rather than returning data.
     */
    var pickMediaFile: File? = null

    var emojiButton: View? = null
    var emojiHolder: RelativeLayout? = null
    val memberSpan = ArrayList<Map<String, Any>>()
    /**
     * True only while onItemClicked clears the text, so that this clear is not taken for a mention
     * deletion.
     */
    var noDelete: Boolean = false
    /**
     * Parsed with Color.parseColor when a mention is inserted. The name colour can be replaced per
     * member by the activity's SCMentionHandler.
     */
    var mentionColorCode: String = "#3344ff"
    var atColorCode: String = "#c0c0c0"

    var smsHeader: View? = null

    var emoji: RelativeLayout? = null

    var replyToContainer: LinearLayout? = null
    var replyToContent: SCReplyToContent? = null
    var replyToCloseButton: View? = null

    var pttContainerInput: RelativeLayout? = null

    var targetUserid: String? = null

    /**
     * Sorted by name and excludes the current profile's own id. It is written on a background
     * thread and read by the adapter on the UI thread.
     */
    var memberList: ArrayList<Map<String, Any>>? = null
    var memberListView: ListView? = null
    var memberListAdapter: MemberListAdapter? = null

    var number: TextView? = null
    var priceInfo: TextView? = null
    var charCount: TextView? = null

    /**
     * Reads the target id that newInstance put in the arguments. Without arguments targetUserid
     * stays null, and every send path then does nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Ln.d("sc_board20", "SCChat20InputFragment:onCreate()")

        if(arguments != null) {
            targetUserid = arguments?.getString(ARG_TARGET_USERID)
        }

        targetUserid?.let { pTargetid ->
            Thread {
                // If chat user is a group, asynchronously prepare member list cache
                if(SCCoreFacade.instance().isFriendGroup(pTargetid)) {
                    // Group membership is checked and the list is built off the UI thread, because
                    // image lookup happens per member.
                    prepareMemberList(pTargetid)
                }
            }.start()
        }
    }

    /**
     * Rebuilds the cache when the group's member count differs from the cached size plus one,
     * since the own user is left out. Example: 5 members and 4 cached means no rebuild, while 3
     * cached triggers one. With no cache the size counts as 0, so any group without exactly one
     * member is rebuilt.
     */
    open fun reinitMemberList() {
        val g = SCCoreFacade.instance().getFriendGroup(targetUserid);
        val members = g?.members
        if(members != null) {
            val memberlistSize = members.size
            val memberSize = if(memberList != null) memberList?.size else 0;
            if(memberSize != null) {
                if(memberlistSize != (memberSize?.plus(1))) {
                    Ln.d("sc_board20", "Group has been modified, re-init")
                    targetUserid?.let { prepareMemberList(it) }
                }
            }
        }
    }

    /**
     * Builds one map per member with "name", "userid" and, when the loader returns a bitmap right
     * away, "image". The loader callbacks do nothing, so an image that finishes downloading later
     * does not reach this list. The result replaces memberList, and a new adapter is attached on
     * the UI thread.
     */
    protected fun prepareMemberList(groupid: String) {
        var g = SCCoreFacade.instance().getFriendGroup(groupid)
        g?.let { group ->
            val profile = SCCoreFacade.instance()?.profile
            val myUserid = profile?.id

            val memberListResult = ArrayList<Map<String, Any>>()
            for(m in group.memberIds) {
                if(m.id == myUserid) continue

                val name = ContactExtra.joinNames(m.firstName, m.lastName, "")
                val image = SCImageLoader.getInstance().getProfileImageforUserid(m.id, object : SCImageLoader.SCImageLoaderListener {
                        override fun imageDownloadProgress(image: String?, progress: Int) {
                            // Nothing to do here
                        }

                        override fun imageDownloadFailed(image: String?, errorCode: Int, reason: String?) {
                            // Nothing to do here
                        }

                        override fun imageDownloadSuccess(image: String?, bitmap: Bitmap?) {
                            // Nothing to do here
                        }

                    }, true)
                memberListResult.add(mutableMapOf<String, Any>().apply {
                    put("name", name)
                    image?.let { put("image", it) }
                    put("userid", m.id)
                })
            }

            // String.compareTo is case-sensitive and compares by UTF-16 code, so "Zoe" sorts
            // before "adam".
            Collections.sort(memberListResult, object : Comparator<Map<String, Any>> {
                override fun compare(left: Map<String, Any>?, right: Map<String, Any>?): Int {
                    val leftName:String = left?.get("name") as String
                    val rightName = right?.get("name") as String
                    return leftName.compareTo(rightName)
                }
            })

            memberList = memberListResult

            // Adapters must be attached on the UI thread. If the view does not exist yet,
            // memberListView is null here and onCreateView attaches the adapter instead.
            activity?.runOnUiThread {
                memberListView?.also { listView ->
                    if(memberList != null) {
                        activity?.also { activityNonNull ->
                            memberListAdapter = MemberListAdapter(activityNonNull, R.layout.sc_chat20_input_member_list)
                            listView.adapter = memberListAdapter;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no inflater, and the reply-to area then stays empty. Subclasses
     * can override it to supply their own content.
     */
    public open fun loadReplyToContent(inflater: LayoutInflater?, context: Context, container: ViewGroup?) : SCReplyToContent? {
        val v = inflater?.inflate(com.belmevia.sdk.R.layout.sc_board20_replyto_content, container, false) ?: return null
        val content = SCReplyToContent(v)
        content.prepareUI()
        return content
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if(context is SCChat20InputListener) {
            chatInputListener = WeakReference(context)
        }
    }

    override fun onDetach() {
        chatInputListener = null

        super.onDetach()
    }

    /**
     * The reply id is stored and passed to the facade even when the content cannot present the
     * event. The container is shown, and the optional colour applied, only when
     * presentReplyToContent returns true.
     */
    public open fun presentReplyToForEventId(eventId: String, colorCode: Int?) {
        replyToId = eventId
        SCCoreFacade.instance().useInReplyTo(eventId)

        replyToContent?.also { content ->
            if(content.presentReplyToContent(eventId)) {
                if(colorCode != null) {
                    replyToContent?.setReplyToColor(colorCode)
                }
                replyToContainer?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears the reply in both the fragment and the facade, and hides the container.
     */
    public open fun closeReplyTo() {
        replyToId = null
        SCCoreFacade.instance().useInReplyTo(null)
        replyToContainer?.visibility = View.GONE
    }

    /**
     * The host must forward its touch events here for push-to-talk to react. The result is false
     * when there is no controller.
     */
    fun onTouchEvent(event: MotionEvent, superonTouchEvent: Boolean): Boolean {
        return pptController?.onTouchEvent(event, superonTouchEvent) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(fragmentLayout, container, false)

        number = view?.findViewById(R.id.sc_newmessage_label_number)
        priceInfo = view?.findViewById(R.id.sc_newmessage_label_priceinfo)
        smsHeader = view?.findViewById(R.id.sc_newmessage_container_sms_header)
        charCount = view?.findViewById(R.id.sc_newmessage_label_char_count)

        inputLayout = view?.findViewById(R.id.sc_input_layout)
        pttContainerInput = view?.findViewById(R.id.sc_ptt_container_input)
        richMediaButton = view?.findViewById(R.id.sc_newmessage_btn_rich_content);
        pttMicButton = view?.findViewById(R.id.sc_ptt_btn_mic)
        messageText = view?.findViewById(R.id.sc_newmessage_text)
        emojiButton = view?.findViewById(R.id.sc_newmessage_btn_emoji)
        sectionButton = view?.findViewById(R.id.sc_btn_section)
        sendButton = view?.findViewById(R.id.sc_newmessage_btn_send)
        emojiHolder = view?.findViewById(R.id.sc_emoji_holder)
        emoji = view?.findViewById(R.id.sc_emoji)
        replyToContainer = view?.findViewById(R.id.replyToContentContainer)
        replyToCloseButton = view?.findViewById(R.id.replyToCloseButton)
        replyToContainer?.visibility = View.GONE
        memberListView = view?.findViewById(R.id.chatInputMemberList)
        memberListView?.visibility = View.GONE

        // Covers the case where the background member list finished before the view existed, so no
        // adapter was attached at that time.
        if(memberListAdapter == null) {
            memberListView?.also { listViewNonNull ->
                memberList?.also { memberListNonNull ->
                    activity?.also { activityNonNull ->
                        memberListAdapter = MemberListAdapter(activityNonNull, R.layout.sc_chat20_input_member_list)
                        listViewNonNull.adapter = memberListAdapter
                    }

                }
            }
        }

        activity?.also { activity ->
            loadReplyToContent(inflater, activity, container)?.also { replyToContent ->
                this.replyToContainer?.addView(replyToContent.view, 0)
                this.replyToContent = replyToContent
            }
        }

        replyToCloseButton?.setOnClickListener {
            closeReplyTo()
        }

        activity?.also { activity ->
            pptController = SCPushToTalkController(activity, view, this)
        }

        // Android calls beforeTextChanged, then onTextChanged, then afterTextChanged. The mention
        // deletion relies on this order: the replacement is built from the old text before the
        // edit and applied after it.
        messageText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onMessageTextDidChange(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                onMessageTextWillChange(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onMessageTextChanged(s, start, before, count)
            }
        })

        sendButton?.setOnClickListener {
            onButtonSendClicked()
        }

        sectionButton?.setOnClickListener {
            onButtonSectionClicked()
        }

        pttMicButton?.setOnClickListener {
            onButtonPTTMicClicked()
        }

        richMediaButton?.setOnClickListener {
            onButtonRichMediaClicked()
        }

        // Subclass hook that runs after every view is bound and every listener is set.
        customSetupUI(view)

        return view
    }

    override fun onPushToTalkRecordStart() {
        Ln.d("sc_chat20", "SCChat20InputFragment.onPushToTalkRecordStart()");
    }

    /**
     * Sends the recorded file as audio on a background thread. The message sound plays only when
     * the facade returns 0, and it plays on that thread.
     */
    override fun onPushToTalkRecordDone(filename: String) {
        Ln.d("sc_chat20", "SCChat20InputFragment.onPushToTalkRecordDone(): $filename");
        targetUserid?.also { userid ->
            Thread {
                if(SCCoreFacade.instance().sendAudioMessage(userid, null, filename) == 0) {
                    playMessageSound();
                }
            }.start();
        }
    }

    override fun onPushToTalkRecordCancelled() {
        Ln.d("sc_chat20", "SCChat20InputFragment.onPushToTalkRecordCancelled()");
    }

    /**
     * The emoji button is hidden while the push-to-talk cancel animation runs and shown again when
     * it ends.
     */
    override fun onStartCancelAnimation() {
        Ln.d("sc_chat20", "SCChat20InputFragment.onStartCancelAnimation()");
        emojiButton?.visibility = View.INVISIBLE
    }

    override fun onEndCancelAnimation() {
        Ln.d("sc_chat20", "SCChat20InputFragment.onEndCancelAnimation()");
        emojiButton?.visibility = View.VISIBLE
    }

    /**
     * The group may have changed while the fragment was paused, so the count check runs again off
     * the UI thread.
     */
    override fun onResume() {
        super.onResume()

        targetUserid?.also { tUserid ->
            if(SCCoreFacade.instance().isFriendGroup(tUserid)) {
                Thread {
                   reinitMemberList()
                }.start()
            }
        }
    }

    override fun onDestroyView() {
        pptController = null
        super.onDestroyView()
    }

    /**
     * Subclasses can supply another layout. Views whose ids are missing from it leave their fields
     * null.
     */
    open val fragmentLayout: Int
        @LayoutRes
        get() = R.layout.sc_chat20_input_fragment

    open fun customSetupUI(view: View) {
    }

    /**
     * When a mention deletion is pending, its text replaces the edit and the method returns.
     * deletedText is cleared before setText because setText fires this watcher again; on that
     * second pass the normal path runs, which avoids an endless loop. Otherwise an empty text
     * shows the push-to-talk button and a non-empty one shows the send button.
     */
    open fun onMessageTextDidChange(s: Editable?) {
        deletedText?.also { dTxt ->
            deletedText = null
            messageText?.setText(dTxt)
            messageText?.setSelection(dTxt?.length ?: 0)
            return
        }

        s?.also { nonNullS ->
            if (nonNullS.length > 0) {
                enableSendButton(true)
                showPTTButton(false)
            } else {
                enableSendButton(false)
                showPTTButton(true)
            }
        }

        val txt = messageText?.text.toString()

        val lastIndex = txt.lastIndexOf("@")
        if (lastIndex != -1) {
            // The filter is the text after the last "@", and a filter of null or "" matches every
            // member. Example: for "Hi @an" the filter is "an", which matches "Ann" because the
            // match ignores case.
            val searchTxt = if(txt.length > 1) txt.substring(lastIndex + 1) else null
            // Counts as false when no adapter exists yet, which hides the list.
            val hasResult = memberListAdapter?.applyFilter(searchTxt) == true

            if(hasResult) {

                memberListView?.visibility = View.VISIBLE
                memberListAdapter?.notifyDataSetChanged()



                // Next we need to resize listview to the actual size of the result found (max 4 items)
                memberListView?.post {
                    // Runs after layout so that a row has a measured height. The height is at most
                    // 4 rows times the first child's height. Example: 6 matches with 48 px rows
                    // gives 192 px. With no laid-out child the height is 0.
                    val xcount = memberListAdapter?.getCount() ?: 0
                    val count = Math.min(xcount, 4)

                    val v = memberListView?.getChildAt(0)
                    val hChild = v?.height ?: 0

                    val p = memberListView?.layoutParams
                    p?.height = count * hChild

                    memberListView?.layoutParams = p
                }
            }
            else {
                memberListView?.visibility = View.GONE
            }



        } else {
            memberListView?.visibility = View.GONE
        }


    }

    open fun onMessageTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * count > 0 with after == 0 means count characters are removed from start with nothing
     * inserted. Replacements and insertions are not checked for mentions.
     */
    open fun onMessageTextWillChange(s: CharSequence?, start: Int, count: Int, after: Int) {
        // delete at index
        if (count > 0 && after == 0 && !noDelete) {
            deletedText = onMessageTextDeleteCharAt(start, count)
        }
    }

    /**
     * Only the position start is tested against the mentions, using the text as it was before the
     * deletion. When no mention contains start, null is returned and the ordinary edit stands.
     * Otherwise the whole mention is removed, later mentions shift left, and a new SpannableString
     * is rebuilt that afterTextChanged puts in place of the edit.
     */
    open fun onMessageTextDeleteCharAt(start: Int, count: Int): SpannableString? {
        val data: Map<String, Any> = memberSpan.find {
            val s = it["start"] as Int
            val e = it["end"] as Int
            start >= s && start < e
        } ?: return null

        memberSpan.remove(data)

        var messageOrg = (messageText?.text ?: "");
        val s = data.get("start") as Int
        val e = data.get("end") as Int

        // Mentions after the removed one move left by its length.
        for(i in memberSpan.indices) {
            val sp = memberSpan[i]
            val spStart = sp["start"] as Int
            if(spStart >= e) {
                memberSpan[i] = sp.toMutableMap().apply {
                    put("start", spStart - (e - s))
                    put("end", (sp["end"] as Int) - (e - s))
                }
            }
        }

        // If the text is shorter than s it stays unchanged. If it ends inside the mention, only
        // the prefix before s is kept.
        if(messageOrg.length > s) {
            messageOrg = if(messageOrg.length > e) {
                messageOrg.subSequence(0, s).toString() +
                        messageOrg.subSequence(e, messageOrg.length).toString()
            }
            else {
                messageOrg.subSequence(0, s).toString()
            }
        }

        val result = SpannableString(messageOrg);

        // The same span objects are applied again at the updated positions, so each mention keeps
        // its colours.
        for(sp in memberSpan) {
            val istart = sp["start"] as Int
            val iend = sp["end"] as Int
            val atColor = sp["atSpan"] as ForegroundColorSpan
            val nameColor = sp["nameSpan"] as ForegroundColorSpan
            result.setSpan(atColor, istart, istart + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(nameColor, istart + 1, iend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }



        return result;
    }

    /**
     * Subclass hook. Send paths call it from background threads.
     */
    open fun playMessageSound() {

    }

    open fun enableSendButton(enable: Boolean) {
        sendButton?.isEnabled = enable
        // INVISIBLE rather than GONE, so the button keeps its layout space.
        sendButton?.visibility = if (enable) View.VISIBLE else View.INVISIBLE
    }

    open fun showPTTButton(show: Boolean) {
        pttMicButton?.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    protected open fun notifyOfflineEvent() {
        Ln.d("sc_chat", "sendMessage: isSipConnectionActive")
        // The listener's onOfflineEvent returns Unit, which is not null, so the fallback toast
        // shows only when there is no listener.
        chatInputListener?.get()?.onOfflineEvent() ?: run {
            var a: Activity? = activity
            a?.also { aNonNull ->
                ToastUtil.showToastText(aNonNull, "Client is offline", Toast.LENGTH_SHORT, Gravity.CENTER)
            }
        }
    }

    open fun onButtonPTTMicClicked() {
        chatInputListener?.get()?.onButtonPTTMicClicked(pttMicButton)
    }

    open fun onButtonEmojiClicked() {
        chatInputListener?.get()?.onButtonEmojiClicked(emojiButton)
    }

    open fun onButtonSectionClicked() {
        chatInputListener?.get()?.onButtonSectionClicked(sectionButton)
    }

    open fun onButtonRichMediaClicked() {
        chatInputListener?.get()?.onButtonRichMediaClicked(richMediaButton)
    }

    /**
     * A listener that returns true handles the send itself. An empty text or a missing target does
     * nothing. While connected, the button is disabled during the background send and re-enabled
     * on the UI thread through view.post. If the view is gone by then, the posted block does not
     * run.
     */
    open fun onButtonSendClicked() {
        val result = chatInputListener?.get()?.onButtonSendClicked(sendButton) ?: false
        if(result) return

        val msg = messageText?.text ?: return

        if(msg.length <= 0) return

        targetUserid?.also { userid ->
            if (SCCoreFacade.instance().isSipConnectionActive()) {
                sendButton?.isEnabled = false;
                Thread {
                    // On success the sound plays on the worker thread, and resetUI then runs on
                    // the UI thread.
                    if (!SCCoreFacade.instance().sendMessage(userid, msg.toString())) {
                        view?.post {
                            Ln.d("sc_chat", "sendMessage: result == false")
                            notifyOfflineEvent();
                            sendButton?.isEnabled = true;
                        }
                    } else {
                        playMessageSound()

                        view?.post {
                            resetUI()
                            sendButton?.isEnabled = true
                        }
                    }
                }.start();
            } else {
                Ln.d("sc_chat", "sendMessage: isSipConnectionActive == false")
                notifyOfflineEvent();
            }
            return
        }
    }

    /**
     * memberSpan is cleared before setText(""), because that clear fires the deletion watcher with
     * start 0. With the mentions already cleared, no mention can match. The watcher then disables
     * send, shows push-to-talk and hides the member list. The facade's reply-to is not cleared
     * here.
     */
    public open fun resetUI() {
        memberSpan?.clear()
        messageText?.setText("")

        replyToId = null

        replyToContainer?.visibility = View.GONE
    }

    /**
     * Each value is used as a startActivityForResult request code and matched in onActivityResult.
     * No pick method here starts MultiPicker.
     */
    enum class MediaPicker(val value: Int) {
        ImageGalery(714),
        ImageCam(715),
        VideoGalery(716),
        VideoCam(718),
        MultiPicker(719),
        Location(720),
        File(721),
        Contact(722);
    }

    /**
     * Receives the picker and the result code when the result is not OK or arrives without the
     * needed data.
     */
    open fun didCancelPickingMediaWithCode(mediaPicker: MediaPicker, errorCode:Int) {
    }

    /**
     * The caption is read from the input before resetUI clears it. resetUI runs right away,
     * without waiting for the send to finish.
     */
    @Throws(FileNotFoundException::class)
    open fun didFinishPickingImageFromGalery(data: Intent) {
        targetUserid?.also { userid ->
            val path = MediaUtil.getLocalImagePath(activity, data.data);
            val caption = messageText?.text.toString()
            Thread {
                if(SCCoreFacade.instance().sendImageMessage(userid, caption, path) == 0) {
                    playMessageSound()
                }
            }.start();

            resetUI()
        }
    }

    /**
     * Returns a rotated copy when ImageUtil reports a non-zero orientation, and otherwise returns
     * the input path. Files larger than 1,048,576 bytes are decoded downsampled with the 1024 and
     * 1024 arguments. The rotated bitmap is written as JPEG at quality 90 to one fixed file name,
     * so each call overwrites the previous output. Any exception returns the original path.
     */
    protected fun rotateImage(filepath: String?) : String? {
        if(filepath == null) return filepath

        try {

            val rotation = ImageUtil.getImageOrientation(activity, filepath);
            Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - rotation: %d", rotation);

            if(rotation == 0) return filepath

            val bitmap: Bitmap? = if (File(filepath).length() > 1024 * 1024) {
                Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() - scaling large image...");
                BitmapExtra.decodeFileDownsampled(filepath, 1024, 1024);
            } else {
                BitmapExtra.decodeFile(filepath);
            }

            if(bitmap == null) return filepath
            Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image...");
            val matrix = Matrix();
            matrix.postRotate(rotation.toFloat());
            val crop = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            bitmap.recycle();


            val filename =  ".c2call_tmp_user_picture_crop.png";
            val path = MediaUtil.getMediaPath(SCDownloadType.UserImage, filename);

            Ln.d("fc_tmp", "SCUserImageResultHandler.rotateImage() -  rotating image... path: %s", path);

            val f = File(path);
            val os = BufferedOutputStream(FileOutputStream(f));
            crop.compress(Bitmap.CompressFormat.JPEG, 90, os);
            crop.recycle();
            os.close();

            return path;

        } catch (e: Exception) {
            e.printStackTrace();
        }

        return filepath;
    }

    /**
     * Also handles gallery images after onActivityResult copies them locally. When a rotated copy
     * was made, the unrotated file is deleted and the copy is sent.
     */
    open fun didFinishPickingImageFromCamera(uri: Uri) {
        targetUserid?.also { userid ->
            val path = MediaUtil.getLocalImagePath(activity, uri);
            val orientatedPath = rotateImage(path);
            if(orientatedPath != path) {
                File(path).delete()
            }
            val caption = messageText?.text.toString()
            Thread {
                if(SCCoreFacade.instance().sendImageMessage(userid, caption, orientatedPath) == 0) {
                    playMessageSound()
                }
            }.start();
            resetUI()
        }
    }

    /**
     * Does nothing unless both the returned uri and the target are present.
     */
    open fun didFinishPickingVideoFromGalery(data: Intent) {
        val userid = targetUserid
        val uri = data.data
        if(uri != null && userid != null) {
            val path = MediaUtil.getLocalVideoPath(activity, uri)
            val caption = messageText?.text?.toString()
            Thread {
                if(SCCoreFacade.instance().sendVideoMessage(userid, caption, path) == 0) {
                    playMessageSound()
                }
            }.start()

            resetUI()
        }
    }

    open fun didFinishPickingVideoFromCamera(uri: Uri) {
        targetUserid?.also { userid ->
            val path = MediaUtil.getLocalVideoPath(activity, uri)
            val caption = messageText?.text?.toString()
            Thread {
                if (SCCoreFacade.instance().sendVideoMessage(userid, caption, path) == 0) {
                    playMessageSound();
                }
            }.start()

            resetUI()
        }
    }


    /**
     * A place event goes through the rich messaging manager and plays no sound. A location event
     * goes through the facade, and the sound plays when it returns true. Other event types send
     * nothing, but resetUI still runs when a target is set.
     */
    open fun didFinishPickingLocation(data: Intent) {
        val d = data.getParcelableExtra<SCBaseControllerEvent>("fc_extra_data_controller_event");
        if (d == null) {
            Ln.d("fc_tmp", "* * * Waring: SCRichMediaObject.handleLocation() - event is null!");
            return;
        }

        targetUserid?.also { userid ->
            if (d is SCSharePlaceEvent) {
                val caption = messageText?.text.toString()

                Thread {
                    SCRichMessagingManager.instance().sendLocation(userid, null, d.location, caption, false);
                }.start()
            } else if (d is SCShareLocationEvent) {
                var caption = messageText?.text.toString()
                val location = d.getLocation();
                val address = d.getAddress();

                Thread {
                    if(SCCoreFacade.instance().sendLocationMessage(userid, caption, location, address)){
                        playMessageSound()
                    }
                }.start()
            }
            resetUI()
        }
    }

    /**
     * Every row of the picked contact cursor is copied to its own vCard file and sent as a
     * separate message with the same caption. This path does not reset the input.
     */
    open fun didFinishPickingContact(data: Intent) {
        val userid = targetUserid ?: return

        val act = activity ?: return

        val cursor = activity?.managedQuery(data.data, null, null, null, null);
        val message = messageText?.text.toString();

        if (cursor?.moveToFirst() == true) {
            do {
                val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                try {
                    val vcardFile = createVCardCopy(act, uri);

                    Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - vcard copy: %s", vcardFile);

                    vcardFile?.also { file ->
                        Thread {
                            if(SCCoreFacade.instance().sendContactMessage(userid, message, file.absolutePath) == 0) {
                                playMessageSound()
                            }
                        }.start()
                    }
                } catch (e: Exception) {
                    Ln.e("sc_chat20", "didFinishPickingContact", e);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Copies the contact's vCard stream to a file named with a random UUID and the vCard
     * extension. Returns null when the descriptor or stream is missing, the copy fails, or an
     * exception occurs.
     */
    private fun createVCardCopy(act: Activity?, uri: Uri): File? {
        try {
            val assetFd = act?.contentResolver?.openAssetFileDescriptor(uri, "r") ?: return null

            val inputStream = assetFd.createInputStream() ?: return null;

            val fileName = StringUtil2.randomUuid() + "." + AwsContentType.Vcard.getExtension();
            val path = MediaUtil.getMediaPath(SCDownloadType.File, fileName);
            var file = File(path);
            if (FileUtil2.copyStream(inputStream, file)) {
                return file;
            }

        } catch (e: Exception) {
            Ln.e("sc_chat20", "createVCardCopy", e);
        }

        return null;
    }

    /**
     * The uri is copied to a local file on the worker thread because the copy may be slow. The
     * caption is captured before resetUI clears the text.
     */
    open fun didFinishPickingFile(data: Intent) {
        targetUserid?.also { userid ->
            val caption = messageText?.text.toString()
            Thread {
                val path = MediaUtil.createLocalFileFromUri(activity, data.getData());
                if(SCCoreFacade.instance().sendFileMessage(userid, caption, path) == 0) {
                    playMessageSound()
                }
            }.start()

            resetUI()
        }
    }

    open fun pickImageFromGalery() {
        val intent = Intent();

        intent.type = "image/*";
        intent.action = Intent.ACTION_GET_CONTENT;
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), MediaPicker.ImageGalery.value);
    }

    /**
     * Deletes any earlier temp file first, so that a stale picture cannot be taken for a new
     * capture. The camera writes to this fixed path through a provider uri.
     */
    open fun pickImageFromCamera() {
        val a = activity ?: return

        val file = File(MediaUtil.getMediaPath(SCDownloadType.Image, ".c2call_tmp_picture.png", true));
        if (file.exists()) file.delete();

        pickMediaFile = file;

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, SCFileProviderExtra.getProviderFileUri(a, file));
        startActivityForResult(intent, MediaPicker.ImageCam.value);
    }


    open fun pickVideoFromGalery() {
        val intent = Intent();
        intent.type = "video/*";
        intent.action = Intent.ACTION_GET_CONTENT;
        startActivityForResult(Intent.createChooser(intent, "Select Video"), MediaPicker.VideoGalery.value);
    }

    /**
     * Each capture gets its own UUID-based name, and quality 0 requests the low-quality MediaStore
     * setting.
     */
    open fun pickVideoFromCamera() {
        val uuid = UUID.randomUUID().toString().replace("-", "");
        val filename = "$uuid.3gp";
        val path = MediaUtil.getMediaPath(SCDownloadType.Video, filename, true);

        pickMediaFile = File(path);

        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity?.also { a -> intent.putExtra(MediaStore.EXTRA_OUTPUT, SCFileProviderExtra.getProviderFileUri(a, File(path))) }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, MediaPicker.VideoCam.value);
    }

    open fun pickLocation() {
        val intent = Intent(activity, SCShareLocationActivity::class.java);
        startActivityForResult(intent, MediaPicker.Location.value);
    }

    open fun pickFile() {
        val intent = Intent();

        intent.type = "*/*";
        intent.action = Intent.ACTION_GET_CONTENT;
        startActivityForResult(Intent.createChooser(intent, "Select File"), MediaPicker.File.value);
    }


    open fun pickContact() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, MediaPicker.Contact.value);
    }

    open fun onTypingEvent() {
        chatInputListener?.get()?.onTypingEvent()
    }

    open fun didFinishPickingMediaFromMultiPicker(intent: Intent) {

    }

    /**
     * For a gallery image, a gallery video or a camera video, the returned uri is copied to a
     * local file off the UI thread, and the matching camera handler then runs on the UI thread.
     * The activity is held weakly, so if it is gone the result is dropped. Request codes that
     * belong to no MediaPicker value go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MediaPicker.ImageGalery.value) {
            if (resultCode == RESULT_OK && data != null) {
                val w = WeakReference(activity);
                Thread(Runnable {
                    data?.also { d ->
                        d.data?.also { uri ->
                            w.get()?.run {
                                val path = MediaUtil.createLocalFileFromUri(this, uri);
                                this.runOnUiThread(Runnable {
                                    val imageUri = Uri.fromFile(File(path));
                                    didFinishPickingImageFromCamera(imageUri);
                                });
                            };
                        };
                    };
                }).start();

            } else {
                didCancelPickingMediaWithCode(MediaPicker.ImageGalery, resultCode)
            }
        } else if (requestCode == MediaPicker.ImageCam.value) {
            if (resultCode == RESULT_OK && pickMediaFile != null) {
                val imageUri = Uri.fromFile(pickMediaFile);
                didFinishPickingImageFromCamera(imageUri);
            } else {
                didCancelPickingMediaWithCode(MediaPicker.ImageCam, resultCode)
            }
        } else if (requestCode == MediaPicker.VideoGalery.value) {
            if (resultCode == RESULT_OK && data != null) {

                val w = WeakReference(activity);
                Thread(Runnable {
                    data?.also { d ->
                        d.data?.also { uri ->
                            w.get()?.run {
                                val path = MediaUtil.createLocalFileFromUri(this, uri);
                                this.runOnUiThread(Runnable {
                                    val videoUri = Uri.fromFile(File(path));
                                    didFinishPickingVideoFromCamera(videoUri);
                                });
                            };
                        };
                    };
                }).start();
            } else {

                didCancelPickingMediaWithCode(MediaPicker.VideoGalery, resultCode)
            }
        } else if (requestCode == MediaPicker.VideoCam.value) {
            Ln.d("chat", "ActivityResult Video!");
            if (resultCode == RESULT_OK && data != null) {

                val w = WeakReference(activity);
                Thread(Runnable {
                    data?.also { d ->
                        d.data?.also { uri ->
                            w.get()?.run {
                                val path = MediaUtil.createLocalFileFromUri(this, uri);
                                this.runOnUiThread(Runnable {
                                    val videoUri = Uri.fromFile(File(path));
                                    didFinishPickingVideoFromCamera(videoUri);
                                });
                            };
                        };
                    };
                }).start();
            } else {

                didCancelPickingMediaWithCode(MediaPicker.VideoCam, resultCode)
            }
        } else if (requestCode == MediaPicker.MultiPicker.value) {
            if (resultCode == RESULT_OK && data != null) {
                didFinishPickingMediaFromMultiPicker(data);
            } else {
                didCancelPickingMediaWithCode(MediaPicker.MultiPicker, resultCode)
            }
        } else if (requestCode == MediaPicker.Location.value) {
            if (resultCode == RESULT_OK && data != null) {
                didFinishPickingLocation(data);
            } else {
                didCancelPickingMediaWithCode(MediaPicker.Location, resultCode)
            }

        } else if (requestCode == MediaPicker.File.value) {
            if (resultCode == RESULT_OK && data != null) {
                didFinishPickingFile(data);
            } else {
                didCancelPickingMediaWithCode(MediaPicker.File, resultCode)
            }

        } else if (requestCode == MediaPicker.Contact.value) {
            if (resultCode == RESULT_OK && data != null) {
                didFinishPickingContact(data);
            } else {
                didCancelPickingMediaWithCode(MediaPicker.Contact, resultCode)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps its own filtered itemList and overrides getCount and getItem, so ArrayAdapter's
     * internal list stays unused. The init block shows every member.
     */
    inner class MemberListAdapter(context: Context, val layoutId: Int) : ArrayAdapter<Map<String, Any>>(context, layoutId) {
        val itemList = ArrayList<Map<String, Any>>()

        init {
            applyFilter(null)
        }

        /**
         * Rebuilds itemList from memberList with a substring match that ignores case, and reports
         * whether anything matched. A null memberList gives false.
         */
        fun applyFilter(filter: String?) : Boolean {
            itemList.clear()

            var resultAny = false

            memberList?.also { mList ->
                for(m in mList) {
                    var name = m["name"] as String
                    if(filter != null && name.indexOf(filter, 0, true) == -1) continue

                    itemList.add(m)
                    resultAny = true
                }
            }

            return resultAny;
        }

        override fun getCount(): Int {
            return itemList.size
        }

        override fun getItem(pos: Int) : Map<String, Any> {
            return itemList.get(pos)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are reused through convertView, and the image is set only when the member has
            // one. The click listener is set again each time a row is bound.
            var v = convertView ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
            val userImage = v.findViewById<ImageView>(R.id.memberListUserImage)
            val userName = v.findViewById<TextView>(R.id.memberListUserName)

            val item = getItem(position)

            val image = item.get("image") as? Bitmap
            val name = item.get("name") as String

            if(image != null && userImage != null) userImage.setImageBitmap(image)
            userName?.text = name

            v.setOnClickListener {
                onItemClicked(it, item)
            }

            return v
        }

        fun onItemClicked(view: View, member: Map<String, Any>) {
            val txt = messageText?.text ?: ""

            val lastIndex = txt.lastIndexOf("@")
            if(lastIndex == -1) return

            val textBegin = txt.subSequence(0, lastIndex)

            val name = member.get("name") as String
            val userid = member.get("userid") as? String

            var nameColorInt = Color.parseColor(mentionColorCode)
            userid?.also { u ->
                val mentionHandler = activity as? SCMentionHandler
                // Only activities that implement SCMentionHandler can replace the default name
                // colour.
                mentionHandler?.colorForMember(u)?.also { color ->
                    nameColorInt = color
                }
            }


            var fullText = textBegin.toString() + "@" + name + " "

            var result = SpannableString(fullText);
            for(sp in memberSpan) {
                val start = sp["start"] as Int
                val end = sp["end"] as Int

                val atColor = sp["atSpan"] as ForegroundColorSpan
                val nameColor = sp["nameSpan"] as ForegroundColorSpan

                if(fullText.length < end) continue
                result.setSpan(atColor, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                result.setSpan(nameColor, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            var nameColor = ForegroundColorSpan(nameColorInt)
            var atColor = ForegroundColorSpan(Color.parseColor(atColorCode))
            result.setSpan(atColor, lastIndex, lastIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            result.setSpan(nameColor, lastIndex + 1, lastIndex + name.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            mutableMapOf<String, Any>().also { map ->
                map.put("start", lastIndex)
                map.put("end", lastIndex + name.length + 1)
                map.put("atSpan", atColor)
                map.put("nameSpan", nameColor)
                memberSpan.add(map)
            }

            // noDelete keeps the clear from being taken for a mention deletion. append then fires
            // the watcher again, which re-filters the dropdown on the text after the new "@".
            noDelete = true
            messageText?.setText("")
            noDelete = false
            messageText?.append(result)
        }
    }

    companion object {
        private val ARG_TARGET_USERID = "target-userid";

        /**
         * Arguments are set only for a non-null id. With a null id the fragment has no target, and
         * every send path does nothing.
         */
        fun newInstance(targetUserid: String?) =
                SCChat20InputFragment().apply {
                    targetUserid?.also { userid ->
                        arguments = Bundle().apply {
                            putString(ARG_TARGET_USERID, userid)
                        }
                    }
                }
    }
}
