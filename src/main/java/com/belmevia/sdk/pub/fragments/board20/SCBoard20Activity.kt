/*
 * Hosts a board fragment and a chat input fragment for one target user. The user id is read from
 * the launching intent and stored in a ViewModel. onCreate gets the ViewModel first.
 * onInitWithIntent then sets the id, sets the title and sets the layout. Each fragment that
 * attaches afterwards receives the id held at that moment through onAttachFragment. As the
 * fragments' delegate, the activity builds the rich-media choice dialog, whose items call the
 * input fragment's pickers. It also looks up member colours in the board fragment when a reply is
 * prepared.
 */
package com.belmevia.sdk.pub.fragments.board20

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.DeviceExtra
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil

open class SCBoard20Activity : AppCompatActivity()
                                        , SCBoard20Fragment.SCBoard20FragmentDelegate
                                        , SCChat20InputFragment.SCChat20InputListener
                                        , SCMentionHandler{
    // Null until onCreate assigns it. While it is null, targetUserid reads null and writes to it
    // are dropped.
    var model : SCBoard20ActivityVM? = null
    var boardFragment : SCBoard20Fragment? = null
    var chatInputFragment : SCChat20InputFragment? = null

    // Stored in the ViewModel rather than the activity, so the value outlives recreation of the
    // activity.
    var targetUserid : String?
        get() = model?.targetUserid
        set(value) { model?.targetUserid = value}

    override fun colorForMember(userid : String) : Int? = boardFragment?.colorForMember(userid)

    // The location item in the rich-media dialog needs both a maps API key and available Play
    // services.
    protected fun isMapsApiAvailable() : Boolean {
        val hasMapsApiKey = DeviceExtra.hasMapsApiKey(this)
        if(!hasMapsApiKey)
            return false

        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        // The fragment gets whatever id the model holds at attach time. Before onCreate sets the
        // model, that id is null.
        if(fragment is SCBoard20Fragment) {
           boardFragment = fragment
            boardFragment?.let{ it.targetUserid = targetUserid}
        }

        if(fragment is SCChat20InputFragment){
            chatInputFragment = fragment
            chatInputFragment?.let{ it.targetUserid = targetUserid}
        }
    }

    override fun onButtonEmojiClicked(view: View?): Boolean = super.onButtonEmojiClicked(view)

    override fun onButtonPTTMicClicked(view: View?): Boolean = super.onButtonPTTMicClicked(view)

    // Items appear in this order: gallery photo, camera photo, gallery video, camera video, file,
    // location (only when maps is available), contact. Each choice forwards to the input fragment
    // and does nothing if that fragment has not attached.
    override fun onButtonRichMediaClicked(btn: View?): Boolean {
        SCChoiceDialog.Builder(this)
                .addItem(R.string.sc_dlg_rich_message_existing_photo_title
                        , R.string.sc_dlg_rich_message_existing_photo_summary
                        , R.drawable.sc_board20_richmedia_icon_gallery, { chatInputFragment?.pickImageFromGalery() })
                .addItem(R.string.sc_dlg_rich_message_photo_title
                        , R.string.sc_dlg_rich_message_photo_summary
                        , R.drawable.sc_board20_richmedia_icon_photo, { chatInputFragment?.pickImageFromCamera() })
                .addItem(R.string.sc_dlg_rich_message_existing_video_title
                        , R.string.sc_dlg_rich_message_existing_video_summary
                        , R.drawable.sc_board20_richmedia_icon_video_gallery, { chatInputFragment?.pickVideoFromGalery() })
                .addItem(R.string.sc_dlg_rich_message_video_title
                        , R.string.sc_dlg_rich_message_video_summary
                        , R.drawable.sc_board20_richmedia_icon_video, { chatInputFragment?.pickVideoFromCamera() })
                .addItem(R.string.sc_dlg_rich_message_file_title
                        , R.string.sc_dlg_rich_message_file_summary
                        , R.drawable.sc_board20_richmedia_icon_document, { chatInputFragment?.pickFile() })
                .let {
                    // The let block returns the builder itself, so the chain continues whether or
                    // not the location item was added.
                    if(isMapsApiAvailable())
                        it.addItem(R.string.sc_dlg_rich_message_location_title
                                , R.string.sc_dlg_rich_message_location_summary
                                , R.drawable.sc_board20_richmedia_icon_location, { chatInputFragment?.pickLocation() })
                    it
                }
                .addItem(R.string.sc_dlg_rich_message_contact_title
                        , R.string.sc_dlg_rich_message_contact_summary
                        , R.drawable.sc_board20_richmedia_icon_contact, { chatInputFragment?.pickContact() })
                .build().show()

        return true
    }

    override fun onButtonSectionClicked(view: View?): Boolean = super.onButtonSectionClicked(view)

    override fun onButtonSendClicked(view: View?): Boolean = super.onButtonSendClicked(view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders returns the same instance when this activity is recreated, so
        // targetUserid is kept.
        model = ViewModelProviders.of(this).get(SCBoard20ActivityVM::class.java)
        val intent = getIntent()

        onInitWithIntent(intent, savedInstanceState)
    }

    // Also called from onNewIntent with a null bundle, so a new intent replaces the target user,
    // the title and the layout.
    protected fun onInitWithIntent(intent: Intent, savedInstanceState: Bundle?) {
        targetUserid = intent.getStringExtra("com.belmevia.sdk.userid")
        // The title is the contact's display name for the id, or a fixed board label when the
        // intent has no id.
        targetUserid?.let {
            title = C2CallSdk.contactResolver().getDisplayNameByUserid(it, true)
        }?: run{
            title = "Message Board"
        }


        // A value of 0 means the extra is missing and selects the default board layout. A caller
        // can pass its own layout id instead.
        var ln = intent.getIntExtra("com.belmevia.sdk.layout", 0)
        if (ln == 0)
            ln = R.layout.sc_board20_activity
        setContentView(ln)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.onInitWithIntent(intent, null)
    }

    override fun onOfflineEvent() = super.onOfflineEvent()

    override fun onTypingEvent() = super.onTypingEvent()

    override fun presentReplyToForEventId(eventId: String) {
        // The original sender is preferred over userid when choosing the colour. If the event or
        // both ids are missing, the input fragment receives a null colour.
        val data = SCBoardEventData.dao()?.queryForId(eventId)
        val origSender = data?.originalSender?:data?.userid
        val color = origSender?.let{ boardFragment?.colorForMember(it)}
        chatInputFragment?.presentReplyToForEventId(eventId, color)
    }
}
