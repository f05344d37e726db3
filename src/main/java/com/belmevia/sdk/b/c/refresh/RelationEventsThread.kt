/*
 * Fetches relation events XML, converts it to a set of user ids under the client's contact lock
 * and posts a non-sticky SCNewRelationsEvent. The client's login-busy flag stops overlapping runs
 * and is cleared on the null path and in the finally block.
 */
package com.belmevia.sdk.b.c.refresh

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.sip.SipMediator
import com.belmevia.sdk.lib.util.ListenerThread
import com.belmevia.sdk.lib.util.ThreadCallback
import com.belmevia.sdk.lib.util.billing.RelationsConverter
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.eventbus.events.SCNewRelationsEvent
import com.belmevia.sdk.thirdparty.eventbus.EventBus

class RelationEventsThread
/**
 * Constructor initializing the Mediator Client and setting the Callback for
 * the thread
 *
 * @param callback
 */
(
    /** Sip Mediator  */
    private val client: SipMediator,
    /** Callback for the thread  */
    callback: ThreadCallback?
) : ListenerThread(callback) {

    protected override fun internalRun() {
        // Another run holds the flag, so this one returns.
        if (client.isLoginBusy()) return
        client.setLoginBusy(true)

        var xml: String? = client.getApiClient()?.getRelationEvents()
        Ln.d("fc_mediator", "RelationEvents:\n%s", xml)

        // Clears the flag here, because the finally block below is never reached on this path.
        if (xml == null) {
            client.setLoginBusy(false)
            return
        }
        synchronized(client.getLocks().contactLock) {
            var newRelations: Set<String>? = null
            // No catch here: a converter exception still clears the flag in finally, then leaves
            // this method.
            try {
                newRelations = RelationsConverter.toUserIdList(xml)

                // A null result posts nothing.
                if (newRelations != null) {
                    EventBus.getDefault().post(SCNewRelationsEvent(SCEventSource.APP, newRelations))
                }
            } finally {
                client.setLoginBusy(false)
            }

        }

    }
}
