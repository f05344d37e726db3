/*
 * Turns the SDK's raw event stream into typed callbacks. onEvent checks that each stub is an
 * SCEvent, switches on its event type, checks the concrete class and calls a private unpacker,
 * which pulls fields from the event and calls a public hook. Every hook has an empty body, so a
 * subclass overrides only those it needs. Two fields carry state across events, the last call
 * contact and the last ringing caller, because those events mark a contact only when it changes.
 * onEvent is synchronized, so one listener handles events one at a time.
 */
package com.belmevia.sdk.pub.facade;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.event.CallEvent;
import com.belmevia.sdk.core.event.IC2CallEvent;
import com.belmevia.sdk.pub.c2callclient.events.BoardEvent;
import com.belmevia.sdk.pub.c2callclient.events.CamPreviewSizeChangeEvent;
import com.belmevia.sdk.pub.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.FinishedInitializationEvent;
import com.belmevia.sdk.pub.c2callclient.events.FirstVideoFrameReceivedEvent;
import com.belmevia.sdk.pub.c2callclient.events.FriendsEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallStartedEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallTerminatedEvent;
import com.belmevia.sdk.pub.c2callclient.events.IncomingCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.InsertMessageEvent;
import com.belmevia.sdk.pub.c2callclient.events.NewRelationsEvent;
import com.belmevia.sdk.pub.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.sdk.pub.c2callclient.events.PresenceEvent;
import com.belmevia.sdk.pub.c2callclient.events.PushEvent;
import com.belmevia.sdk.pub.c2callclient.events.ReadReportEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent;
import com.belmevia.sdk.pub.c2callclient.events.UserProfileEvent;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.Validate;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SCEventListenerFacade implements ISCEventListener {
    /**
     * Set only when a CallEvent marks its Contact field changed, then kept for later status-only
     * events; null until the first such event.
     */
    private String _lastInvitedContact = null;
    /**
     * Set only from IncomingCallEvents whose UserId is marked valid, so later events without one
     * still report the previous caller.
     */
    private String _lastRingingContact = null;

    /**
     * Any stub that is not an SCEvent makes this throw IllegalStateException naming both classes,
     * before any logging or dispatch.
     */
    @Override
    public final synchronized void onEvent(IC2CallEvent.CallEventStub eventStub) {
        if (!(eventStub instanceof SCEvent)) {
            throw new IllegalStateException("eventStub must be of type " + SCEvent.class.getName()
                    + " but it is: " + eventStub.getClass().getName());
        }

        final SCEvent event = (SCEvent) eventStub;

        Ln.d("fc_tmp", "SCEventListenerFacade.onEvent() - event: %s", event.getEventType());

        switch (event.getEventType()) {
        case FinishedInitialization:
            // Each case hands an instanceof check for its declared class to Validate.isTrue before
            // casting; FinishedInitialization carries no data, so only the hook is called.
            Validate.isTrue(event instanceof FinishedInitializationEvent);
            onFinishedInitialization();
            break;

        case IncomingCall:
            Validate.isTrue(event instanceof IncomingCallEvent);
            onIncomingCallEvent((IncomingCallEvent) event);
            break;
        case Call:
            Validate.isTrue(event instanceof CallEvent);
            onCallEvent((CallEvent) event);
            break;

        case CreditsUpdate:
            Validate.isTrue(event instanceof CreditsUpdateEvent);
            onCreditEvent((CreditsUpdateEvent) event);
            break;

        case NotifyStatusChanged:
            Validate.isTrue(event instanceof NotifyStatusChangeEvent);
            onNotifyStatusChanged((NotifyStatusChangeEvent) event);
            break;

        case NewRelations:
            Validate.isTrue(event instanceof NewRelationsEvent);
            onNewRelations((NewRelationsEvent) event);
            break;

        case Friends:
            Validate.isTrue(event instanceof FriendsEvent);
            onUpdateFriends((FriendsEvent) event);
            break;

        case GroupCall:
            Validate.isTrue(event instanceof GroupCallEvent);
            onGroupCallEvent((GroupCallEvent) event);
            break;

        case GroupCallStarted:
            Validate.isTrue(event instanceof GroupCallStartedEvent);
            onGroupCallStartedEvent((GroupCallStartedEvent) event);
            break;

        case GroupCallTerminated:
            Validate.isTrue(event instanceof GroupCallTerminatedEvent);
            onGroupCallTerminatedEvent((GroupCallTerminatedEvent) event);
            break;

        case Presence:
            Validate.isTrue(event instanceof PresenceEvent);
            onPresenceUpdate((PresenceEvent) event);
            break;

        case SipEvent:
            Validate.isTrue(event instanceof SCSipEvent);
            onSipEvent((SCSipEvent) event);
            break;

        case FirstVideoFrameReceived:
            Validate.isTrue(event instanceof FirstVideoFrameReceivedEvent);
            onFirstVideoFrameReceivedEvent((FirstVideoFrameReceivedEvent) event);
            break;

        case CamPreviewSizeChanged:
            Validate.isTrue(event instanceof CamPreviewSizeChangeEvent);
            onCamPreviewSizeChanged((CamPreviewSizeChangeEvent) event);
            break;

        case InsertMessage:
            Validate.isTrue(event instanceof InsertMessageEvent);
            onInsertMesage((InsertMessageEvent) event);
            break;

        // Here PushEvent names both the enum constant and the event class.
        case PushEvent:
            Validate.isTrue(event instanceof PushEvent);
            onPushEvent((PushEvent) event);
            break;

        case BoardEvent:
            Validate.isTrue(event instanceof BoardEvent);
            onBoardEvent((BoardEvent) event);
            break;

        case ReadReport:
            Validate.isTrue(event instanceof ReadReportEvent);
            onReadReportEvent((ReadReportEvent) event);
            break;

        case UserProfile:
            Validate.isTrue(event instanceof UserProfileEvent);
            onUserProfileEvent((UserProfileEvent) event);
            break;

        case Error:
            Validate.isTrue(event instanceof ErrorEvent);
            onError((ErrorEvent) event);
            break;

        // Event types not listed above reach no hook.
        default:
            break;
        }
    }

    private void onBoardEvent(BoardEvent event) {
        onUpdateBoard(event.getEvents());
    }

    /**
     * Contact and Status can change in one event; the contact is stored first, so the status
     * callback then gets the new contact. A status-only event reports whatever contact was stored
     * last, which may be from an earlier call or null.
     */
    private void onCallEvent(CallEvent callEvent) {
        if (callEvent.isFieldChanged(CallEvent.CallEventField.Contact)) {
            _lastInvitedContact = callEvent.getContact();
        }

        if (callEvent.isFieldChanged(CallEvent.CallEventField.Status)) {
            onCallStatusChanged(_lastInvitedContact, callEvent.getStatus());
        }
    }

    private void onCamPreviewSizeChanged(CamPreviewSizeChangeEvent event) {
        onCamPreviewSizeChanged(event.getDimension());
    }

    private void onCreditEvent(CreditsUpdateEvent event) {
        onCreditChanged(event.getCredits());
    }

    private void onFirstVideoFrameReceivedEvent(FirstVideoFrameReceivedEvent event) {
        onFirstVideoFrameReceived();
    }

    private void onGroupCallEvent(GroupCallEvent event) {
        onGroupCallEvent(event.getData());
    }

    private void onGroupCallStartedEvent(GroupCallStartedEvent event) {
        onGroupCallStarted(event.getGroupid(), event.getSource());
    }

    private void onGroupCallTerminatedEvent(GroupCallTerminatedEvent event) {
        onGroupCallTerminated(event.getGroupid(), event.getSource());
    }

    /**
     * Every event not marked HungUp is reported as Ringing with the remembered caller, so a
     * hang-up produces no onIncomingCall; the callee and video flag come from this event.
     */
    private void onIncomingCallEvent(IncomingCallEvent event) {
        if (event.isValid(IncomingCallEvent.ValidContent.UserId)) {
            _lastRingingContact = event.getUserid();
        }

        if (!event.isValid(IncomingCallEvent.ValidContent.HungUp)) {
            onIncomingCall(_lastRingingContact, event.getTo(), SCCallStatus.Ringing, event.useVideo());
        }
    }

    /**
     * Nothing is reported when the message or its manager's event type is null; otherwise
     * refreshFriend runs first, and the event type's isIncoming picks the incoming or outgoing
     * hook.
     */
    private void onInsertMesage(InsertMessageEvent event) {
        if (event.getMessage() != null) {
            if (event.getMessage().getManager().getEventType() != null) {
                event.getMessage().getManager().refreshFriend();
                if (event.getMessage().getManager().getEventType().isIncoming()) {
                    onIncomingBoardEvent(event.getMessage(), event.getSource());
                }
                else {

                    onOutgoingBoardEvent(event.getMessage(), event.getSource());
                }
            }
        }
    }

    /**
     * Null events, null relation sets and empty sets are all dropped, so onNewRelations(Set) only
     * ever sees sets with at least one entry.
     */
    private void onNewRelations(NewRelationsEvent event) {
        if (event == null) {
            return;
        }

        if (event.getRelations() == null) {
            return;
        }

        if (event.getRelations().isEmpty()) {
            return;
        }

        onNewRelations(event.getRelations());
    }

    private void onNotifyStatusChanged(NotifyStatusChangeEvent event) {
        if (event == null) {
            return;
        }

        // Only status type 0 is handled; every other type is ignored.
        switch (event.getStatusType()) {
        case 0: {
            String value = null;
            if (event.getDetails() == null) {
                return;
            }

            // A missing details map or missing STATUS value gives no callback; exactly ONLINE,
            // compared case-sensitively, maps to Online, and any other value, such as online or
            // AWAY, maps to Offline.
            value = (String) event.getDetails().get("STATUS");
            if (value == null) {
                return;
            }

            if (value.equals("ONLINE")) {
                onNotifyStatusChanged(SCOnlineStatus.Online);
            }
            else {
                onNotifyStatusChanged(SCOnlineStatus.Offline);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Only a null event is skipped; the status map goes to the hook without a null check.
     */
    private void onPresenceUpdate(PresenceEvent event) {
        if (event == null) {
            return;
        }

        onPresenceUpdate(event.getOnlineStatusMap());
    }

    private void onPushEvent(PushEvent event) {
        onPushMessage(event.getMessage());
    }

    private void onReadReportEvent(ReadReportEvent event) {
        onMessageReadReport(event.getMid(), event.getStatus());
    }

    /**
     * Forwards to the three-string onEvent overload, not to the synchronized dispatcher of the
     * same name.
     */
    private void onSipEvent(SCSipEvent event) {
        onEvent(event.getFrom(), event.getEventName(), event.getMessage());
    }

    /**
     * Only a null event is skipped; the friends list is passed to the hook without a check.
     */
    private void onUpdateFriends(FriendsEvent event) {
        if (event == null) {
            return;
        }

        onUpdateFriends(event.getFriends());
    }

    private void onUserProfileEvent(UserProfileEvent event) {
        onProfileUpdate(event.getProfile());
    }

    /**
     * From here on every public hook is a no-op; the dispatcher calls them from inside the
     * synchronized onEvent, so an override runs while this listener's lock is held and holds back
     * further events to it until it returns.
     */
    public void onError(ErrorEvent errorEvent) {

    }

    public void onMessageReadReport(String mid, int status) {

    }

     public void onProfileUpdate(SCProfile profile) {

     }

    public void onEvent(String from, String event, String mesage) {

    }

    public void onPresenceUpdate(Map<String, SCOnlineStatus> status) {

    }

    public void onPushMessage(SCPushMessage msg) {

    }

    public void onUpdateFriends(List<SCFriendData> friends) {

    }

    public void onNotifyStatusChanged(SCOnlineStatus status) {

    }

    public void onFinishedInitialization() {

    }

    public void onIncomingBoardEvent(SCBoardEventData e, SCEventSource source) {

    }

    public void onOutgoingBoardEvent(SCBoardEventData e, SCEventSource source) {

    }

    public void onUpdateBoard(List<SCBoardEventData> entries) {

    }

    /**
     * When called from the dispatcher, status is always SCCallStatus.Ringing, and from may be null
     * if no event has yet carried a valid user id.
     */
    public void onIncomingCall(String from, String to, SCCallStatus status, boolean video) {

    }

    /**
     * The dispatcher calls this only for events whose Status field changed.
     */
    public void onCallStatusChanged(String contact, SCCallStatus status) {

    }

    public void onFirstVideoFrameReceived() {

    }

    public void onCreditChanged(SCCredit credit) {

    }

    public void onGroupCallEvent(SCGroupCall groupCall) {

    }

    public void onGroupCallStarted(String groupId, SCEventSource source) {

    }

    public void onGroupCallTerminated(String groupId, SCEventSource source) {

    }

    /**
     * The dispatcher never calls this with a null or empty set.
     */
    public void onNewRelations(Set<String> relations) {

    }

    /**
     * The dimension comes straight from the event's getDimension.
     */
    public void onCamPreviewSizeChanged(Dimension preview) {

    }
}
