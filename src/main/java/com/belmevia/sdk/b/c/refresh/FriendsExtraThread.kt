/*
 * Fetches the contact list XML from the API client, parses it into a ContactListXml and posts its
 * contacts as a sticky SCFriendsExtraUpdateEvent. The client's pending-refresh flag is true only
 * while the parsing and posting run.
 */
package com.belmevia.sdk.b.c.refresh

import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.xml.contact.ContactListXml
import com.belmevia.sdk.lib.util.ListenerThread
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.LogUtil
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.eventbus.events.SCFriendsExtraUpdateEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus

class FriendsExtraThread
/**
 * Constructor initializing the Mediator class and setting the thread callback
 * @param client Mediator
 * @param callback Callback for the thread
 */
(
    /** Sip Mediator */
    private val client: SipMediator,
    /** Callback to communicate with the base thread */
    callback: ThreadCallback?
) : ListenerThread(callback) {


    protected override fun internalRun() {
        val xml: String?
        try {
            xml = client.getApiClient()?.getContacts()
            LogUtil.logLongMessage("fc_tmp", "Contacts: " + xml + " -- end")

            // A null response leaves the flag false and posts nothing. The finally block clears
            // the flag again on this path too.
            if (xml == null) {
                client.setPendingRefresh(false)
                return
            }
            // Set only after a non-null response, so an empty fetch never shows a pending refresh.
            client.setPendingRefresh(true)

            val list = Xml.read(ContactListXml::class.java, xml)
            if (list == null) {
                return
            }
            EventBus.getDefault().postSticky(SCFriendsExtraUpdateEvent(SCEventSource.APP,
                list.contacts))

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on every path, including a parse failure or a null list, so the flag cannot
            // stay true after this method returns.
            client.setPendingRefresh(false)
        }

    }


}
