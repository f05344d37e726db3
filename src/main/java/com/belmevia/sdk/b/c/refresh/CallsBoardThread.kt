package com.belmevia.sdk.b.c.refresh

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.xml.history.HistoryXml
import com.belmevia.sdk.lib.util.ListenerThread
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.Xml
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus

class CallsBoardThread
/**
 * Constructor initializing the Mediator Client and setting the Callback for
 * the thread
 *
 * @param callback
 */
(
    /** Sip Mediator */
    private val client: SipMediator,
    /** Callback for the thread */
    callback: ThreadCallback?,
    /** Fetch deleted?*/
    private val useDeletedApi: Boolean = false,
    /** Number of days of history to fetch */
    private val maxDays: Int = 30
) : ListenerThread(callback) {

    // Fetches the call history outside the lock, so the network call does not block other users of
    // callsLock. Only the parsing and posting are done while holding the lock.
    protected override fun internalRun() {
        var xml: String? = client.getApiClient()?.getCallHistory(
            useDeletedApi, maxDays
        )

        // A missing response ends the run silently, and no board event is posted.
        if (xml == null) return

        synchronized(client.getLocks().callLock) {
            Ln.d("fc_mediator", "Calls:\n%s", xml)
            try {
                val history = Xml.read(HistoryXml::class.java, xml)
                if(history != null)
                {
                    // The event is posted as sticky, so a subscriber that registers later still
                    // receives the last board.
                    EventBus.getDefault().postSticky(SCBoardUpdateEvent(SCEventSource.APP, history.events))
                }
            } catch (e: Exception) {
                // A parse failure is only printed, and no event is posted for this run.
                e.printStackTrace()
            }

        }
    }
}
