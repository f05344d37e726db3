/*
 * Places outgoing calls through one process-wide instance. call sets the codecs and may hand the
 * call off to a country selection dialog. rawCall then starts a background CallThread, which
 * restarts the call timer, sends the invite through the service mediator and opens the call bar if
 * the invite succeeds. currentCall is checked under the instance monitor and stops a second call
 * while one is still being set up. initialize builds the ringback player on another thread, and
 * playRingback and stopRingback do nothing until that build has finished.
 */
package com.belmevia.sdk.call;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.audio.codec.CodecType;
import com.belmevia.sdk.lib.util.CountrySelector;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.WakeLockManager;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.NativeRtpManager;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

public class  CallManager{

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static CallManager instance = new CallManager();

    /**
     * Set by rawCall and cleared when the CallThread's run ends, including after an exception, so
     * new calls are refused for that whole span.
     */
    private CallThread currentCall = null;
    private final Queue<PendingCall> pendingCalls = new LinkedList<PendingCall>();
    /**
     * Assigned from a background thread started by initialize, and null until that thread has run.
     */
    private RingbackTonePlayer ringbackPlayer;

    /**
     * Removes itself from the call state as soon as the state changes.
     */
    private final Observer stateObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            CallState.getInstance().deleteObserver(CallManager.this.stateObserver);
        }
    };

    private int callCounter = 0;

    /**
     * Sets up one call off the caller's thread. The context is held weakly, so if it is reclaimed
     * during the invite, showCallbar receives null and only logs a warning.
     */
    private class CallThread extends Thread {
        String number;
        boolean withVideo;
        boolean secure;
        WeakReference<Context> contextRef;


        public CallThread(Context context, String number, boolean withVideo, boolean secure){
            this.number = number;
            this.withVideo = withVideo;
            this.secure = secure;

            contextRef = new WeakReference<Context>(context);
        }

        public void run(){
            try{
                // Restarting first means CallTimer ends the call unless something signals the
                // timer before its timeout.
                CallTimer.getInstance().restart();
                boolean success = C2CallServiceMediator.getInstance().invite(number, withVideo, secure);
                if(success){
                    CallManager.this.showCallbar(contextRef.get(), number);
                }
                // Both locks are acquired whether or not the invite succeeded.
                WakeLockManager.getInstance().acquireWifiHighPerfLock();
                WakeLockManager.getInstance().acquireProximityLock();
            }catch(Exception ex){
                Ln.e("fc_call", "Error - CallThread:run", ex);
            }finally{
                // Clearing this in finally means a failed invite does not block later calls.
                currentCall = null;
            }
        }
    }

    private void createRingbackPlayerAsync(final Context ctx){
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    ringbackPlayer = new RingbackTonePlayer(ctx);
                    super.run();
                }
            };
            t.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopRingback(){
        if(this.ringbackPlayer != null){
            this.ringbackPlayer.stop();
        }
    }

    /**
     * Returns false and builds nothing for a null context. Otherwise it returns true at once,
     * before the player exists.
     */
    public boolean initialize(Context ctx) {
        if(ctx == null){
            return false;
        }

        createRingbackPlayerAsync(ctx);
        return true;
    }

    public static CallManager getInstance(){
        return instance;
    }

    private CallManager(){
    }

    /**
     * Chooses codecs before dialing: test calls get the getSpeexCodecs list, audio-only calls the
     * default list, and all other calls the preferred list. A null list leaves the handler's
     * current codecs in place.
     */
    private void dispatchCall(String number, boolean audioOnly){
        if(SCFriendManager.isTestCall(number)){
            Ln.d("fc_tmp", "Callpane.call() - call: TestCall");
            CodecType[] codecs = PreferenceUtil.getSpeexCodecs();
            if(codecs != null){
                AndroidSipHandler.setCodecs(codecs);
            }
        }
        else{
            Ln.d("fc_tmp", "Callpane.call() - call: %s", number);
            CodecType[] codecs = audioOnly ? PreferenceUtil.getDefaultCodecs() : PreferenceUtil.getPreferredCodecs();
            if(codecs != null){
                AndroidSipHandler.setCodecs(codecs);
            }
        }
    }

    public synchronized void playRingback(){
        if(this.ringbackPlayer != null){
            this.ringbackPlayer.start();
        }
    }

    /**
     * Sends CallOut and then the kind of call. The test-call check comes first, so a test number
     * starting with "+" counts as CallTestCall, not CallPSTN. An empty number sends nothing.
     */
    private void  trackCallEvent(String number){
        if(StringUtil2.isEmpty(number)){
            return;
        }

        FlurryEventType type = SCFriendManager.isTestCall(number) ? FlurryEventType.CallTestCall  :
            number.startsWith("+") ? FlurryEventType.CallPSTN : FlurryEventType.CallVoip;

        Flurry.onEvent(FlurryEventType.CallOut);
        Flurry.onEvent(type);
    }


    /**
     * Codecs are set before the country check, so they also apply to a call that the dialog
     * completes later. The method returns early when that dialog will finish the call.
     */
    public synchronized void call(IController<?> controller, String number, boolean showCountryDialog, boolean audioOnly, boolean secure){
        Ln.d("fc_tmp", "Call: %s / %b", number, showCountryDialog);
        dispatchCall(number, audioOnly);
        if(confirmCall(controller, number, showCountryDialog)){
            return;
        }
        if(handleSpecialNumber(controller, number)){
            return;
        }
        rawCall(controller.getContext(), number, audioOnly, secure);
    }

    /**
     * Apart from a warning log, the request is dropped when the service reports a running call or
     * a CallThread is still setting one up.
     */
    public synchronized void rawCall(Context ctx, String number, boolean audioOnly, boolean secure){
        if(C2CallServiceMediator.getInstance().isCallRunning() || currentCall != null){
            Ln.w("fc_call", "Call already running!");
        }
        else{
            currentCall = new CallThread(ctx, number, audioOnly, secure);
            this.trackCallEvent(number);
            // Native RTP is switched off for test calls and on for every other call, so the
            // setting never carries over from the previous call.
            if(SCFriendManager.isTestCall(number)){
                Ln.d("fc_tmp", "Callpane.rawCall() - This is a TestCall!");
                NativeRtpManager.setNativeAllowed(false);
            }
            else{
                NativeRtpManager.setNativeAllowed(true);
            }
            try{
                // Drops the last sticky call event, so subscribers registering for the new call do
                // not first receive the old one.
                EventBus.getDefault().removeStickyEvent(SCCallEvent.class);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // Resetting the flag before adding the observer keeps this reset from triggering that
            // observer.
            CallState.getInstance().setActive(false);
            CallState.getInstance().addObserver(this.stateObserver);
            currentCall.start();
        }
    }

    /**
     * Returns true when the dismiss listener will place the call later. The listener converts the
     * number with the default converter and dials with audioOnly and secure both false. For
     * example, with showCountryDialog true, "0123" opens the selector while "+123" returns false
     * and is dialed at once.
     */
    private synchronized boolean confirmCall(final IController<?> controller, final String number, boolean showCountryDialog){
        if(!showCountryDialog || number.startsWith("+")){
            //no country selection requested, or a PSTN number already in E164 format
            return false;
        }

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                String converted = PhoneNumberConverter.getDefaultInstance().convert(number);
                if(handleSpecialNumber(controller, converted)){
                    return;
                }
                rawCall(controller.getContext(), converted, false, false);
            }
        };
        CountrySelector.getInstance().showCountrySelectionIfNeeded(controller.getContext(), dismissListener);
        return true;
    }

    /**
     * Always returns false, so both callers go on to rawCall.
     */
    private boolean handleSpecialNumber(IController<?> controller, String number){
        // no number is handled specially
        number.startsWith("+");
        return false;
    }

    /**
     * Called by CallThread after a successful invite. It returns false and opens nothing when the
     * context is null, as happens once the weak reference has been cleared.
     */
    public synchronized boolean showCallbar(Context ctx, String peer){
        Ln.d("fc_tmp", "CallPane::show() - ctx: %s", ctx);
        if(ctx == null){
            Ln.w("fc_tmp", "* * * Warning: CallPane::show() - Context is null!");
            return false;
        }

        C2CallSdk.startControl().openCallbar(ctx, null, peer, R.layout.sc_callbar, StartType.Activity);

        return true;

    }

}
