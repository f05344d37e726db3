/*
 * Receives board update events, masks encrypted message bodies when secure messaging is off, and
 * stores the events in one DAO batch. Once storing succeeds, it reposts the event as sticky.
 * onEvent hands the work to a single-thread eventExecutor, so batches are stored one after another
 * in arrival order. storeExecutor is a second single-thread pool that BoardEventBatchTask uses to
 * queue observer notifications. The class is a lazily created singleton.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.db.data.SCBoardEventData
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent
import com.belmevia.sdk.pub.facade.SCSecurityFacade
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BoardEventListener private constructor() : BaseEventListener() {

    /**
     * Public so BoardEventBatchTask can queue DAO notifications on it; with one thread, they run
     * in submission order.
     */
    val storeExecutor: ExecutorService = Executors.newFixedThreadPool(1)
    private val eventExecutor  = Executors.newFixedThreadPool(1)


    companion object {

        private var instance: BoardEventListener? = null

        private val mutexKey = "__MUTEX__"

        @JvmStatic
        fun getInstance(): BoardEventListener {
                if(null != instance){
                    return instance!!;
                }

                synchronized (mutexKey){
                    if(null != instance)
                        return instance!!

                    instance = BoardEventListener()
                    return instance!!

                }
        }
    }

    @SCEventCallback(consume = true, threadMode = SCThreadMode.SingleBackground)
    fun onEvent(evt: SCBoardUpdateEvent) {
        Ln.d("fc_tmp", "BoardEventListener.onEvent() - evt: %s", evt)

        // A null value clears the whole board event table instead of storing anything; SQL
        // failures there are only printed.
        val eventList = evt.value as List<SCBoardEventData>? ?: run {
            Ln.d("fc_tmp", "-- -- BoardEventListener.handleEvent(): - event list is null! -> ignore")
            try {
                SCBoardEventData.dao()?.let {
                    TableUtils.clearTable(it.connectionSource,SCBoardEventData::class.java)
                }
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            return
        }

        eventExecutor.execute {
            // Masking comes first, so the batch task receives events that already carry the masked
            // description.
            maskEncryptedMessages(eventList)
            // The event is reposted as sticky only after storing has succeeded.
            try {
                storeEvents(eventList)
                EventBus.getDefault().postSticky(evt,this)
            } catch (e: Exception) {
                Ln.d("fc_tmp", "BoardEventListener.store()... - failed, event not reposted");
            }
        }
    }

    @Synchronized
    private fun storeEvents(eventList: List<SCBoardEventData>) {
        try {
            SCBoardEventData.dao()?.let {
                it.callBatchTasks(BoardEventBatchTask(eventList,this, it));
            }
            Ln.d("fc_tmp", "BoardEventListener.store()... - done");
        } catch (e: Exception) {
            e.printStackTrace();
            throw e
        }
    }
    private fun maskEncryptedMessages(eventList: List<SCBoardEventData>) {
        // With secure messaging enabled, nothing is masked. Otherwise, every event whose manager
        // reports it encrypted gets the sc_encrypted_message string as its description.
        if(SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context())) {
            return;
        }
        val maskedBody = C2CallSdk.context().getString(R.string.sc_encrypted_message)
        val encryptedMsgs = mutableListOf<SCBoardEventData>()
        eventList.forEach {
            if(it.manager.isEncrypted()) {
                encryptedMsgs.add(it)
            }
        }

        encryptedMsgs.forEach {
            it.description = maskedBody
        }
    }
}
