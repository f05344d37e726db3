/*
 * Runs a chat board for one conversation on one of the user's lines. onCreate reads the line id
 * and an anonymous flag from the intent, resolves the line's NumberData through NumberManager, and
 * passes the line to the input and board fragments. onAttachFragment passes it again to fragments
 * that attach later. Between onResume and onPause the companion object records the partner's
 * userid as the active chat, which other code can query. The info bar shows the partner's name and
 * the line's colour and name, and its click targets start a call or open the partner's contact
 * detail.
 */
package com.tallanix.mobile.android.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.fragments.board20.SCBoard20Activity
import com.tallanix.mobile.android.R
import com.tallanix.mobile.android.common.UseridAndLine
import com.tallanix.mobile.android.core.TallanixUserCache
import com.tallanix.mobile.android.data.numbermanagment.NumberManager
import com.tallanix.mobile.android.db.NumberData
import com.tallanix.mobile.android.fragments.Board20Fragment
import com.tallanix.mobile.android.fragments.Chat20InputFragment
import com.tallanix.mobile.android.util.ContactsUtil
import com.tallanix.mobile.android.util.DialogUtil
import com.tallanix.mobile.android.util.ServiceUtil
import com.tallanix.mobile.android.util.Str

/**
 * targetUserid, chatInputFragment and boardFragment come from SCBoard20Activity; every method here
 * that needs the partner reads targetUserid and returns early when it is null.
 */
class Chat20Activity : SCBoard20Activity() {

    /**
     * Set only in onCreate; while null, updateLine leaves the line views unchanged.
     */
    private var numberData: NumberData? = null
    /**
     * The line's phone number; it is assigned from NumberData in both onCreate and
     * onAttachFragment.
     */
    private var line: String? = null
    private var anonymous: Boolean = false

    private var textLine: TextView? = null
    private var lineIndicator: View? = null
    private var lineBackView: View? = null

    private var containerInfoBar: View? = null
    private var textInfoName: TextView? = null
    private var btnCall: ImageView? = null
    private var btnDetail: ImageView? = null
    private var swBoardInfoActionsLl: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. Get the extras from the Intent
        val extras = intent.extras
        val lineid = extras?.getInt("com.tallanix.mobile.android.board.Board.LINEID")

        anonymous = intent.extras?.getBoolean("com.tallanix.mobile.android.board.Board.ANONYMOUS") ?: false
        val numberData = lineid?.let { NumberManager.instance().getCachedOrDefault(it) }
        // Without NumberData the activity finishes at once, and the return skips all view and
        // fragment setup.
        if (numberData == null) {
            Ln.e("c2app", "* * * Error: BoardFragment.onControllerPostCreate() - unable to get NumberData for line: %d", lineid)
            finish()
            return
        }
        this.numberData = numberData
        this.line = numberData.number

        // 2. Set the line on the Input bar
        val inputBar = chatInputFragment
        // The type check also rules out null; the input fragment may be another class, in which
        // case it gets no line.
        if (inputBar != null && inputBar is Chat20InputFragment) {
            inputBar.numberData = numberData
            inputBar.anonymous = anonymous
        }

        // 3. Set the line on the Chat fragment
        val chatBoard = boardFragment
        chatBoard?.line = line

        // Each view is looked up under the content root and stays null if the layout lacks it, so
        // later code uses safe calls.
        val v = findViewById<View>(android.R.id.content)
        this.containerInfoBar = v?.findViewById(R.id.sw_board_info_container)
        this.textInfoName = v?.findViewById(R.id.sw_board_info_name)
        this.btnCall = v?.findViewById(R.id.sw_board_action_call)
        this.btnDetail = v?.findViewById(R.id.sw_board_action_details)
        this.lineIndicator = v?.findViewById(R.id.sw_board_info_line_indicator)
        this.textLine = v?.findViewById(R.id.sw_board_info_txt_line)
        this.lineBackView = v?.findViewById<View>(R.id.sw_board_line_back)
        this.swBoardInfoActionsLl = v?.findViewById(R.id.sw_board_info_actions_container)

        // The whole info container and the details button both open the contact detail.
        containerInfoBar?.setOnClickListener { showDetail() }
        btnDetail?.setOnClickListener { showDetail() }
        btnCall?.setOnClickListener { call() }

        invalidateOptionsMenu()

        initActionBar()

        // If the resolver gives no name, the title keeps its default; onResume may later replace
        // it for phone-number targets.
        val uid = targetUserid
        if (uid != null) {
            val displayName = C2CallSdk.contactResolver().getDisplayNameByUserid(uid, true)
            displayName?.let { setTitle(it) }
        } else
            setTitle("Message Board")
    }

    /**
     * Fragments restored inside super.onCreate attach before onCreate has read the anonymous flag,
     * so they receive false here; onCreate then sets the flag again on the input fragment.
     * NumberData is looked up again because the field may not be set yet.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        val lineid = intent.extras?.getInt("com.tallanix.mobile.android.board.Board.LINEID")
        val data = lineid?.let { NumberManager.instance().getCachedOrDefault(it) }
        // line changes only when the lookup succeeds; otherwise it keeps its previous value.
        data?.let { this.line = it.number }
        if (fragment is Chat20InputFragment) {
            fragment.numberData = data
            fragment.anonymous = anonymous
        }
        else if (fragment is Board20Fragment)
            fragment.line = line
    }

    override fun onResume() {
        super.onResume()
        // Only the userid is recorded, never the line. The pending notification for this partner
        // is cancelled while the chat is visible.
        targetUserid?.let { uid ->
            val activeChat = UseridAndLine()
            activeChat.userid = uid
            Chat20Activity.__activeChat = activeChat

            C2CallSdk.notifier().cancelNotification(this, uid)

            // For phone-number targets the title becomes the contact name if one is found, else
            // the raw number.
            if (Str.isPhonenumber(uid)) {
                ContactsUtil.phoneNumberLookupName(uid, false)?.let { name ->
                    setTitle(name)
                } ?: setTitle(uid)
            }
        }
        updateInfobar()
        updateLine()
    }

    override fun onPause() {
        super.onPause()
        // Cleared on pause so isActiveChat reports false while the chat is in the background.
        Chat20Activity.__activeChat = null
    }

    /**
     * Init ActionBar properties
     */
    private fun initActionBar() {
        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.show()
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun call() {
        val target = targetUserid
        if (target == null)
            return
        val numLines = NumberManager.instance().numLines
        // With no lines configured, a dialog is shown instead of placing a call.
        if (numLines == 0) {
            DialogUtil.showNoLineDialog(this@Chat20Activity)
            return
        }

        ServiceUtil.callWithLineSelect(this@Chat20Activity, target)

    }

    /**
     * Show contact detail for the chat partner's number
     */
    private fun showDetail() {
        Ln.d("tallanix", "BoardController.onClick()")
        try {
            val target = targetUserid
            if (target == null)
                return

            // Looks up a stored friend record keyed by the partner's userid.
            val data = SCFriendData.dao().queryForId(target)
            // Opens the friend's detail when a friend record exists for the target; the contacts
            // lookup below runs only when none is found.
            if (data != null) {
                C2CallSdk.startControl().openContactDetail(this@Chat20Activity,
                        null, R.layout.sc_contact_detail, data, StartType.Activity)
                return
            }

            var id: Long? = null
            Ln.d("tallanix", "BoardController.onInitActionListeners() - phoneNumberLookup for: %s", target)
            id = ContactsUtil.phoneNumberLookup(target, false)

            Ln.d("tallanix", "BoardController.onInitActionListeners() - show detail for: %d", id)
            // If there is no contact for the number, the add-contact screen opens prefilled with
            // it. Otherwise a friend record is built from the contact id with userType -2 and
            // shown in the same detail layout.
            if (id == null) {
                Ln.w("tallanix", "* * * Warning: BoardController.onClick() - no contact details found for number: %s", target)
                ContactsUtil.openAddContact(this, target)
            } else {
                val contact = SCFriendData("" + id)
                contact.userType = -2
                C2CallSdk.startControl().openContactDetail(this@Chat20Activity,
                        null, R.layout.sc_contact_detail, contact, StartType.Activity)
            }


        } catch (t: Exception) {
            t.printStackTrace()
        }

    }

    private fun updateInfobar() {
        val target = targetUserid ?: return

        // The call button shows the PSTN icon only for phone numbers not known as Tallanix users;
        // all other targets get the Tallanix-user icon.
        if (Str.isPhonenumber(target) && !TallanixUserCache.instance().containsNumber(target))
            btnCall?.setImageResource(R.drawable.sw_ic_pstn_call)
        else
            btnCall?.setImageResource(R.drawable.sw_ic_swytchuser_call)

        // Example: a non-phone target "alice" whose lookup yields "Unknown" hides the actions
        // container and shows "Unknown". A phone target whose lookup yields null shows the number
        // itself.
        var name: String? = friendLookupName
        name?.let {
            if (!Str.isPhonenumber(target) && name.equals("Unknown"))
                swBoardInfoActionsLl?.setVisibility(View.GONE)
        } ?: run {
            name = target
        }
        textInfoName?.text = name
    }

    private fun updateLine() {
        // Both the back view and the indicator take the line's colour, and the label takes the
        // line's name.
        lineBackView?.let { view -> numberData?.let { view.setBackgroundColor(it.color) } }
        lineIndicator?.let { view -> numberData?.let { view.setBackgroundColor(it.color) } }
        numberData?.let { data -> textLine?.text = data.name }
    }

    private val friendLookupName: String?
        get() {
            try {
                val target = targetUserid ?: return null
                return ContactsUtil.lookupNameByFriend(SCFriendData.dao().queryForId(target), target)

            } catch (t: Exception) {
                t.printStackTrace()
            }

            return null
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item finishes the activity; false is returned for every item, including
        // home.
        if (item.itemId == android.R.id.home)
            finish()
        return false
    }

    /**
     * Finishes directly rather than going through the superclass.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation uses the same path as back, so both just finish.
        onBackPressed()
        return true
    }

    override fun onButtonRichMediaClicked(view: View?): Boolean {
        // Does nothing and returns true for every call.
        return true
    }

    companion object {

        /**
         * Partner userid of the chat in the foreground, or null when no chat is resumed.
         */
        private var __activeChat: UseridAndLine? = null

        @JvmStatic
        fun isActiveChat(userid: String, lineid: Int): Boolean {
            Ln.d("tallanix", "BoardActivity.isActiveChat() - userid: %s, line: %d, activeChat: %s", userid, lineid, Chat20Activity.__activeChat)
            // Only the userid is compared, and lineid is just logged: if "bob" is active,
            // isActiveChat("bob", 3) is true for any line.
            return __activeChat?.userid?.let(userid::equals) ?: false
        }

        @JvmStatic
        val activeChat: UseridAndLine?
            get() = __activeChat
    }
}
