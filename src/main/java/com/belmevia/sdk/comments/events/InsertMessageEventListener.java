/*
 * Writes incoming and outgoing chat board events into the database and raises message
 * notifications. Both board handlers skip call events and pass the message, its source and its
 * force flag to storeAndNotify. That method drops blocked system messages, shows messages without
 * an id only as notifications, and skips some already stored messages from GCM. Otherwise it
 * stores the message through its manager, notifies if needed and reports an analytics event. The
 * message's missed flag ends up reflecting whether a notification was shown.
 */
package com.belmevia.sdk.comments.events;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.Str;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMultiPartManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingBoardEvent;
import com.belmevia.sdk.pub.eventbus.events.SCOutgoingBoardEvent;
import com.belmevia.sdk.pub.notifictaions.NotificationType;
import com.belmevia.sdk.pub.notifictaions.SCMessageNotification;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

/**
 * Event listener for inserting messages into the board
 *
 *
 */
public class InsertMessageEventListener extends BaseEventListener {

    private static InsertMessageEventListener instance;

    private InsertMessageEventListener() {
        super();
    }

    /**
     * Creates the singleton lazily under a class lock, and the base constructor registers it with
     * the event bus.
     */
    public static InsertMessageEventListener getInstance(){
        if(instance == null){
            synchronized (InsertMessageEventListener.class) {
                if(instance == null){
                    instance = new InsertMessageEventListener();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so that the lookup-then-store sequence for one message cannot interleave with
     * another call on this listener. Any exception is caught and printed, so a failure ends the
     * call early and also skips the notification and the report.
     */
    public synchronized void storeAndNotify(SCBoardEventData evt, SCEventSource src, boolean forceUpdate){
        Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - src: %s", evt);
        try{


            Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - userid: %s, osender: %s, message: %s, time: %d",
                    evt.getManager().getFriendId(),
                    evt.getManager().getOriginalSender(),
                    StringUtil2.truncate(evt.getDescription(), 32),
                    evt.getTimestamp());

            // The friend id is compared with a fixed id. Such messages are dropped unless the
            // sc_include_systemuser resource reads true, ignoring case.
            final boolean isSystemUser = "4de69573138f20de09f".equals(evt.getManager().getFriendId());
            final boolean sysuserAllowed = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_include_systemuser));
            if(isSystemUser && !sysuserAllowed){
                Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - system user disabled -> blocked system message");
                return;
            }


            // A message with an empty id cannot be stored, so it only goes to notifyIfNecessary,
            // whose check also treats an empty id as needing a notification.
            if(StringUtil2.isEmpty(evt.getId())){
                Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - empty message id -> show only as notification");
                notifyIfNecessary(evt, src);
                return;
            }


            // The existing-row lookup is skipped only for a forced update of an incoming event.
            // Example: an incoming GCM message that is already stored and not forced returns here,
            // while the same message with forceUpdate true is stored again. A duplicate from any
            // source other than GCM still continues.
            if(!forceUpdate || !evt.getManager().getEventType().isIncoming()){
                SCBoardEventData maybeData = SCBoardEventData.Companion.dao().queryForId(evt.getId());
                if(maybeData != null && src == SCEventSource.GCM){
                    Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() -- message already included -> igonre: %s", maybeData.getId());
                    return;
                }
            }


            if(!StringUtil2.isEmpty(evt.getId())){
                Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - storing... userid: %s, osender: %s, message: %s, time: %d",
                        evt.getManager().getFriendId(),
                        evt.getManager().getOriginalSender(),
                        StringUtil2.truncate(evt.getDescription(), 32),
                        evt.getTimestamp());



                // The friend is refreshed before any message data is written.
                evt.getManager().refreshFriend();

                // A positive multipart index stores only the part text, through SCMultiPartManager
                // under the message id. Otherwise the manager writes the secure message data, the
                // extra and the secure message, and stores the message itself last.
                if(evt.getManager().getMultiPartIndex() > 0){

                    SCMultiPartManager.createOrUpdate(evt.getId(), evt.getDescription(), true);
                }else{
                    evt.getManager().createOrGetSecureMessageData(true);
                    evt.getManager().storeExtra(false);
                    evt.getManager().storeSecureMessage(false);
                    evt.getManager().storeSelf(true);
                }

                Ln.d("fc_tmp",
                        "InsertMessageEventListener.onEvent() - storing... - done. id: %s, message: %s",
                        evt.getId(),
                        StringUtil2.truncate(evt.getDescription(), 32));
            }else{
                Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - mid == null -> Do not insert this message into DB: %s", evt.getDescription());
            }

            // Notification and analytics follow the store, so they run only when storing did not
            // throw.
            notifyIfNecessary(evt, src);
            reportFlurryEvent(evt);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SCEventCallback(threadMode = SCThreadMode.SingleBackground)
    public void onEvent(SCIncomingBoardEvent evt){
        Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - evt: %s", evt);
        // Call-type events are dropped here, and only message types reach storeAndNotify.
        SCBoardEventData sms = evt.getMessage();
        if(sms.getManager().getEventType().isCall()){
            Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - this is call -> ignore that here.");
            return;
        }
        storeAndNotify(sms, evt.getSource(), evt.isForceUpdate());

    }

    /**
     * Returns true for an empty id. Otherwise it returns true only for an event that is not
     * MessageOut, whose id contains no '#', and only while message notifications are not blocked.
     * Example: incoming id abc notifies unless blocked, while abc#2 or any outgoing message never
     * does.
     */
    private boolean isNotificationNecessary(SCBoardEventData evt){
        Ln.d("fc_eventlistener", "InsertMessageEventListener.isNotificationnNecassary() - %s", evt.getId());
        if(Str.isEmpty(evt.getId()))
            return true;

        if(evt.getManager().getEventType() != SCBoardEventType.MessageOut && !evt.getId().contains("#")){
            return !C2CallSdk.notifier().isBlocked(NotificationType.Message);
        }


        return false;
    }

    @SCEventCallback(threadMode = SCThreadMode.SingleBackground)
    public void onEvent(SCOutgoingBoardEvent evt){
        Ln.d("fc_tmp", "InsertMessageEventListener.handleEvent() - evt: %s", evt);
        SCBoardEventData sms = evt.getMessage();
        if(sms.getManager().getEventType().isCall()){
            Ln.d("fc_tmp", "InsertMessageEventListener.onEvent() - this is call -> ignore that here.");
            return;
        }
        storeAndNotify(sms, evt.getSource(), evt.isForceUpdate());
    }

    /**
     * Counts MessageIn and MessageOut events. Other types report nothing, and any failure is
     * printed rather than thrown.
     */
    private void reportFlurryEvent(SCBoardEventData evt){
        try{
            switch(evt.getManager().getEventType()){
                case MessageIn:
                    Flurry.onEvent(FlurryEventType.MessageIn);
                    break;
                case MessageOut:
                    // An outgoing message to a plus-prefixed number is counted as SmsOut as well
                    // as MessageOut.
                    if(StringUtil2.isPlusPrefixedNumber(evt.getUserid()))
                        Flurry.onEvent(FlurryEventType.SmsOut);
                    Flurry.onEvent(FlurryEventType.MessageOut);
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a message notification from the event and hands it to the notifier when one is
     * needed, otherwise clears the missed flag. Returns whether a notification was sent.
     */
    private boolean notifyIfNecessary(SCBoardEventData evt, SCEventSource src){
        Ln.d("fc_eventlistener", "InsertMessageEventListener.notifyIfNecessary() - src: %s", src);
        if(isNotificationNecessary(evt)){
            SCMessageNotification msg =
                    C2CallSdk.notificationFactory().createMessageNotification(
                            evt.getManager().getDisplayText(),
                            evt.getOriginalSender(),
                            evt.getUserid(),
                            evt.getLine(),
                            evt.getId(),
                            evt.getManager().getActionType(),
                            src);

            C2CallSdk.notifier().onMessageNotification(C2CallSdk.context(), msg);
            // An event without an id keeps its missed flag unchanged even after a notification.
            if(!StringUtil2.isEmpty(evt.getId())){
                evt.setMissed(true);
            }
            return true;
        }else{
            evt.setMissed(false);
        }
        return false;
    }
}
