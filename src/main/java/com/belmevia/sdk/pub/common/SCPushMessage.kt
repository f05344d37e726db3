/*
 * A push notification that createMessage builds from Intent extras and that moves between
 * components as a Parcelable. Assigning message goes through setMessageText, which keeps the full
 * text in the superclass and derives userName and displayMessage from a "sender: text" prefix.
 * writeToParcel appends pushType, sound, displayMessage and userName after the superclass fields.
 * readFromParcel, called from the Parcel constructor, must read them back in that same order.
 */
package com.belmevia.sdk.pub.common

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.lib.common.BaseNotification
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource

class SCPushMessage : BaseNotification, Parcelable {
    var sound: String? = null
    /**
     * Text shown to the user: the part after the first ": " in the message, or the whole message
     * when there is none. It is set only by setMessageText and readFromParcel.
     */
    private var displayMessage: String? = null
    override fun getDisplayMessage(): String? {
        return displayMessage
    }

    /**
     * A value of -1 means no push type was given, or the "pt" extra did not parse as an integer.
     */
    var pushType: Int = -1
    var userName: String? = null
        private set

    constructor(source: SCEventSource) : super(source) {}

    /**
     * Reads return the full original text from the superclass, while writes also update
     * displayMessage and possibly userName.
     */
    override var message: String?
        get() = super.message
        set(value) = setMessageText(value)

    /**
     * Superclass fields come first, then the four fields here in the exact order writeToParcel
     * writes them; changing one order without the other shifts every later value.
     */
    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        pushType = parcel.readInt()
        sound = parcel.readString()
        displayMessage = parcel.readString()
        userName = parcel.readString()
    }

    private fun setMessageText(value: String?) {
        super.message = value
        displayMessage = value

        // A null message leaves displayMessage null and userName unchanged.
        if (value == null) {
            return
        }
        // "user: text" is split into the sender name and the text to display
        val ss = value.split(": ".toRegex(), 2).toTypedArray()
        // The limit of 2 keeps later separators in the text, so "bob: see: here" gives userName
        // "bob" and displayMessage "see: here". "hello" splits into one part, which leaves
        // displayMessage as the full text and userName unchanged.
        if (ss.size == 2) {
            userName = ss[0]
            displayMessage = ss[1]
        }
    }

    override fun toString(): String {
        return "PushType: " + pushType + "; " + "Type: " + messageType + "; " +
                "uid: " + uid + "; " + "mid: " + mid + "; " +
                "replyTo: " + replyTo + "; " + "line: " + line + "; " +
                "originalSender: " + originalSender + "; " + "action: " + actionType + "; " +
                "source: " + source + "; " + "Message: " + message
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(pushType)
        dest.writeString(sound)
        dest.writeString(displayMessage)
        dest.writeString(userName)
    }

    /**
     * The event source is fixed to UNSPECIFIED before readFromParcel restores the remaining
     * fields; CREATOR uses this constructor.
     */
    constructor(parcel: Parcel) : super(SCEventSource.UNSPECIFIED) {
        readFromParcel(parcel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Any extra may be absent, which leaves the matching field null; the message is assigned
         * through its setter, so userName and displayMessage are derived from it.
         */
        fun createMessage(intent: Intent, source: SCEventSource): SCPushMessage {
            val m = intent.getStringExtra("msg")
            val uid = intent.getStringExtra("uid")
            val mid = intent.getStringExtra("mid")
            val mt = intent.getStringExtra("mt")
            val pt = intent.getStringExtra("pt")
            val action = intent.getStringExtra("ac")
            val replyTo = intent.getStringExtra("rt")
            val oSender = intent.getStringExtra("os")
            val orgId = intent.getStringExtra("org")
            val line = intent.getStringExtra("line")
            Ln.d(
                "fc_tmp", "SCPushMessage.generateMessage()\n\tac:%s\n" +
                        "\tpt:%s\n" +
                        "\tmt:%s\n" +
                        "\tmid:%s\n" +
                        "\tuid:%s\n" +
                        "\tmsg:%s",
                action, pt, mt, mid, uid, m
            )

            // For example, pt "3" gives 3, while a missing, empty or non-numeric pt such as "x3"
            // gives -1.
            var _pt = -1
            if (!StringUtil2.isEmpty(pt)) {
                try {
                    _pt = Integer.parseInt(pt)
                } catch (e: Exception) {
                    e.printStackTrace()
                    _pt = -1
                }
            }
            Ln.d("fc_tmp", "USER_ID: %s", uid)
            val msg = SCPushMessage(source)
            msg.message = m
            msg.uid = uid
            msg.SetMid(mid)
            msg.messageType = mt
            msg.pushType = _pt
            msg.actionType = SCMessageActionType.create(action)
            msg.replyTo = replyTo
            msg.line = line
            msg.originalSender = oSender
            msg.org = orgId

            return msg
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SCPushMessage> = object : Parcelable.Creator<SCPushMessage> {
            override fun createFromParcel(parcel: Parcel): SCPushMessage {
                return SCPushMessage(parcel)
            }

            override fun newArray(size: Int): Array<SCPushMessage?> {
                return arrayOfNulls<SCPushMessage>(size)
            }
        }
    }
}
