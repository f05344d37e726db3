/*
 * Keeps outgoing rich messages in the order their workers registered, so a message is forwarded
 * only after every earlier worker's message has gone out or that worker has cancelled. A worker
 * first registers an empty slot and later submits its payload. Each submit or cancel flushes the
 * queue from the front up to the first worker still without a payload. All state lives in one
 * process-wide instance whose methods share one lock.
 */
package com.belmevia.sdk.pub.richmessage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SCDeferredMessageHandler {

    /**
     * Insertion order is send order, and re-putting an existing key keeps its place, so submit
     * fills the reserved slot. A null value marks a worker still preparing.
     */
    private LinkedHashMap<SCRichMessageOutgoingWorker, DeferredMessage> _data = new LinkedHashMap<SCRichMessageOutgoingWorker, SCDeferredMessageHandler.DeferredMessage>();
    private static SCDeferredMessageHandler __instance = new SCDeferredMessageHandler();

    private static class DeferredMessage {
        SCBoardEventData[] messages;
        String xcallerid;
        String multiMessageText;

        public DeferredMessage(String xcallerid, SCBoardEventData[] messages, String multiMessageText) {
            this.messages = messages;
            this.xcallerid = xcallerid;
            this.multiMessageText = multiMessageText;
        }

        public void send() {
            Ln.d("tmp", "DeferredMessage.send() - sending: %s", this);
            C2CallServiceMediator.getInstance().forwardBoardEvents(xcallerid, messages, multiMessageText, true);
        }

        @Override
        public String toString() {
            return "DeferredMessage{" +
                    "messages=" + Arrays.toString(messages) +
                    ", xcallerid='" + xcallerid + '\'' +
                    ", multiMessageText='" + multiMessageText + '\'' +
                    '}';
        }
    }

    private SCDeferredMessageHandler() {
    }

    private synchronized void finishPendingTasks() {
        Ln.d("fc_tmp", "SCDeferredMessageHandler.finishPendingTasks() - finish pending tasks..., data: %s", _data);
        // Keys are removed after the loop, because removing from the map while iterating its
        // entries would throw ConcurrentModificationException.
        List<SCRichMessageOutgoingWorker> keysToRemove = new ArrayList<SCRichMessageOutgoingWorker>();

        // Messages are sent in registration order; stop at the first worker that has not submitted yet
        for (Map.Entry<SCRichMessageOutgoingWorker, DeferredMessage> entry : _data.entrySet()) {
            DeferredMessage msg = entry.getValue();
            // Example: with A, B and C registered and only C submitted, A is null and nothing is
            // sent; once A submits, A goes out and the loop stops at B.
            if (msg == null) {
                Ln.d("fc_tmp", "SCDeferredMessageHandler.submit() - finish pending tasks... - no more pending tasks");
                break;
            }

            msg.send();
            keysToRemove.add(entry.getKey());
        }

        for (SCRichMessageOutgoingWorker worker : keysToRemove) {
            _data.remove(worker);
        }
    }

    public static SCDeferredMessageHandler instance() {
        return __instance;
    }

    /**
     * Removing the worker can unblock messages queued behind it, hence the immediate flush.
     */
    public synchronized void cancel(SCRichMessageOutgoingWorker worker) {
        _data.remove(worker);
        finishPendingTasks();
    }

    /**
     * The null slot reserves this worker's position and blocks every later message until it is
     * filled or cancelled.
     */
    public synchronized void registerWorker(SCRichMessageOutgoingWorker worker) {
        Ln.d("fc_tmp", "SCDeferredMessageHandler.registerWorker() - worker: %s", worker);
        _data.put(worker, null);
    }

    /**
     * A worker that never registered is appended at the end and waits for all earlier slots.
     */
    public synchronized void submit(SCRichMessageOutgoingWorker worker, String xcallerid, SCBoardEventData[] messages, String multiMessageText) {
        DeferredMessage msg = new DeferredMessage(xcallerid, messages, multiMessageText);
        Ln.d("fc_tmp", "SCDeferredMessageHandler.registerWorker() - worker: %s, message: %s", worker, msg);
        _data.put(worker, msg);
        finishPendingTasks();
    }


}
