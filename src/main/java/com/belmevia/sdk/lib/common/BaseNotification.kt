/*
 * Holds the fields of a message notification and lets it travel between Android components as a
 * Parcelable. writeToParcel and readFromParcel move the same fields in the same order. The Parcel
 * constructor used by CREATOR fills a new instance through readFromParcel. Subclasses can override
 * message, getDisplayMessage and readFromParcel.
 */
package com.belmevia.sdk.lib.common

import android.os.Parcel
import android.os.Parcelable
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.common.SCMessageActionType

open class BaseNotification : Parcelable {
    var mid: String? = null
        /**
         * The setter is private; SetMid is the public way to change mid.
         */
        private set

    open var message: String? = null
    var messageType: String? = null
    var uid: String? = null
    var org: String? = null
    var actionType: SCMessageActionType? = null
    var replyTo: String? = null
    var originalSender: String? = null
    var line: String? = null

    var source: SCEventSource? = null

    constructor(source: SCEventSource) {
        this.source = source
    }

    fun SetMid(mid: String?) {
        this.mid = mid
    }

    open fun getDisplayMessage(): String? {
        return message
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so any mismatch shifts every later value.
     */
    protected open fun readFromParcel(`in`: Parcel) {
        message = `in`.readString()
        messageType = `in`.readString()
        uid = `in`.readString()
        mid = `in`.readString()
        org = `in`.readString()
        val i: Int = `in`.readInt()
        // actionType travels as its int value and is rebuilt with SCMessageActionType.create.
        actionType = SCMessageActionType.create(i)
        source = `in`.readSerializable() as SCEventSource
        replyTo = `in`.readString()
        originalSender = `in`.readString()

        line = `in`.readString()
    }

    /* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
    override fun describeContents(): Int {
        return 0
    }

    /* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeString(messageType)
        dest.writeString(uid)
        dest.writeString(mid)
        dest.writeString(org)
        // A null actionType is written as the value of None, so after reading it comes back as
        // whatever create returns for that value, not as null.
        dest.writeInt(actionType?.value() ?: SCMessageActionType.None.value())
        dest.writeSerializable(source)
        dest.writeString(replyTo)
        dest.writeString(originalSender)
        dest.writeString(line)
    }

    constructor(`in`: Parcel) {
        readFromParcel(`in`)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseNotification> = object : Parcelable.Creator<BaseNotification> {
            override fun createFromParcel(parcel: Parcel): BaseNotification {
                // Always builds a BaseNotification, even when a subclass was written to the
                // parcel.
                return BaseNotification(parcel)
            }

            override fun newArray(size: Int): Array<BaseNotification?> {
                return arrayOfNulls(size)
            }
        }
    }
}
