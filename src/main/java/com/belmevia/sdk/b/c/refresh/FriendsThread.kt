package com.belmevia.sdk.b.c.refresh

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.xml.history.UserListXml
import com.belmevia.sdk.lib.util.ListenerThread
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.LogUtil
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.db.data.SCFriendData
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus

/**
 * Thread for request the users friend's (contacts).
 */
class FriendsThread
/**
 * Constructor initializing the Mediator Client and setting the Callback for
 * the thread
 *
 * @param client The Mediator Client
 * @param callback The callback
 */
(
    /** Mediator Client  */
    private val client: SipMediator,
    /** Callback for the thread communication  */
    callback: ThreadCallback?
) : ListenerThread(callback) {

    protected override fun internalRun() {
        Ln.d("fc_mediator",
            "Refresh friends.... is already receiving: %b",
            client.isRefreshInProgress())
        // The check and the set on the client flag happen together under one lock.
        synchronized(client) {
            if (client.isRefreshInProgress()) return
            client.setRefreshInProgress(true)
        }
        try {
            Ln.d("fc_mediator",
                "Refresh friends....")
            val xml: String? = client.getApiClient()?.getFriends()
            // The raw response is logged only when present, so a failed fetch leaves no log entry.
            if (xml != null)
                LogUtil.logLongMessage("fc_mediator", "Refresh friends:\n"+xml)

            if (null == xml) return

            Ln.d("fc_tmp", "FriendsThread.internalRun() - starting ORM...")
            val users: UserListXml? = Xml.read(UserListXml::class.java, xml)
            Ln.d("fc_tmp", "FriendsThread.internalRun() - starting ORM... - done")
            // A parse result of null is turned into an empty list, so subscribers still receive an
            // update event.
            val data: List<SCFriendData> = users?.users ?: ArrayList()
            Ln.d("fc_tmp", "FriendsThread.internalRun() - fire event...")
            // Sticky, so a subscriber that registers late still receives the last friend list.
            EventBus.getDefault().postSticky(SCFriendsUpdateEvent(SCEventSource.APP,
                data))
            Ln.d("fc_tmp", "FriendsThread.internalRun() - fire event... - done")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Always cleared here, whether the run returned early, posted the event or threw.
            client.setRefreshInProgress(false)
        }
    }
}
