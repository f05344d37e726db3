/*
 * Fetches the message history XML, parses it into a HistoryXml and posts its events as a sticky
 * SCBoardUpdateEvent. The client's session-busy flag stops overlapping runs. Once this method sets
 * the flag, it clears it on the null-response path and in the finally block after parsing. Parsing
 * runs under the client's message lock.
 */
package com.belmevia.sdk.b.c.refresh

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.xml.history.HistoryXml
import com.belmevia.sdk.lib.util.ListenerThread
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.lib.util.device.LogUtil
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus

class MessageHistoryThread
/**
 * Constructor initializing the Mediator Class and setting the thread Callback
 * @param client The Mediator Class
 * @param callback The thread Callback
 */
(
    /** Mediator Client  */
    private val client: SipMediator,
    /** Callback for the thread  */
    callback: ThreadCallback?,
    /** If, true fetch deleted messages, too  */
    private val useDeletedApi: Boolean,
    private val includeAll: Boolean,
    private val limit: Int) : ListenerThread(callback) {

    protected override fun internalRun() {
        Ln.d("fc_mediator",
            "MessageHistoryThread.internalRun() - useDeletedAPI: %b",
            useDeletedApi)
        // Another run holds the flag, so this one does nothing. The check and the set are separate
        // calls.
        if (client.isSessionBusy()) return
        client.setSessionBusy(true)

        val xml: String? = client.getApiClient()?.getMsgHistoryXml(useDeletedApi, includeAll, limit)
        LogUtil.logLongMessage("fc_mediator", "MessageHistory: " + xml)

        // A null response clears the flag here, because the finally block below is never reached
        // on this path.
        if (xml == null) {
            Ln.e("fc_mediator", "getMSGHistoryXML: xml == null")
            client.setSessionBusy(false)
            return
        }

        // The message lock serializes parsing and posting with other code holding the same lock.
        synchronized(client.getLocks().messageLock) {
            try {
                val history = Xml.read(HistoryXml::class.java, xml)
                if(history != null)
                {
                    EventBus.getDefault().postSticky(SCBoardUpdateEvent(SCEventSource.APP, history.events))
                }

            } catch (e: Exception) {
                Ln.e("fc_mediator", "Xml.read: " + e.message)
                e.printStackTrace()
            } finally {
                // Clears the flag whether parsing succeeded, returned null or threw.
                client.setSessionBusy(false)
            }
        }

    }

    /**
     * Tags in the history recall response
     */
    companion object {
        private val TAG_HISTORY = "C2CallHistory"
        private val TAG_EVENT = "C2CallEvent"
    }
}
