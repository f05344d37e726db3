/*
 * Drives the incoming-call screen. On create it subscribes to call events and schedules the
 * ringtone or vibration for half a second later; on destroy it unsubscribes, drops pending
 * callbacks and stops the indication. Button clicks bound in onBindViewHolder lead to onReject,
 * which ends the call on a worker thread, or to onTake, which opens the call bar, finishes the
 * screen and accepts the call in the background. A call-termination event also closes the screen.
 * Caller and callee ids come from the current SCIncomingCallData and fall back to the _to and
 * _interlocutorId fields.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.incomingcall.decorator.ICallInDecorator;
import com.belmevia.sdk.pub.gui.incomingcall.decorator.SCCallInDecorator;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

public class SCIncomingCallController extends SCBasePictureController<IIncomingCallViewHolder>
	implements IIncomingCallController {

	private SCIncomingCallData _data;
	private final ICallInDecorator _decorator;

	private String _to;
	private String _interlocutorId;
	
	private boolean _rejected = false;

	/**
	 * Bound to the main looper, so the delayed indication start always runs on the UI thread;
	 * onDestroy clears its queue.
	 */
	private Handler handler;
	
	public SCIncomingCallController(View view, SCViewDescription vd) {
		super(view, vd);
		this._decorator = new SCCallInDecorator();
        handler = new Handler(Looper.getMainLooper());
    }
	
	@Override
	public void onDecorate() {
		if(_decorator != null)
			_decorator.decorate(this);
	}


    @Override
    protected IIncomingCallViewHolder onCreateViewHolder(View v, SCViewDescription vd) {
        return new SCCallInViewHolder(v, vd);
	}
	
	@Override
	public void setData(SCIncomingCallData data){
		Ln.d("fc_tmp", "SCIncomingCallController.setData() - data: %s", data);
		// Each new data value is followed by a redecoration, which the decorator skips while the
		// view holder or the data is null.
		this._data = data;
		onDecorate();
	}
	
	@Override
	public SCIncomingCallData getData() {
		return _data;
	}
	
	@Override
	protected void onBindViewHolder(IIncomingCallViewHolder vh) {
		// Runs the base binding first, then gives each of the three buttons a listener that
		// forwards to the public click handlers, so subclasses can override those handlers without
		// rebinding.
		super.onBindViewHolder(vh);
		onBindButtonReject(vh);
		onBindButtonTakeAudio(vh);
		onBindButtonTakeVideo(vh);
	}

	private void onBindButtonReject(IIncomingCallViewHolder vh) {
		SCBaseController.bindClickListener(vh.getItemButtonReject(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonRejectClick(v);
			}
		});
	}

	private void onBindButtonTakeAudio(IIncomingCallViewHolder vh) {
		SCBaseController.bindClickListener(vh.getItemButtonTakeAudio(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonTakeAudioClick(v);
			}
		});
	}

	@Override
	public void onButtonRejectClick(View v) {
		onReject();		
	}

	@Override
	public void onButtonTakeAudioClick(View v) {
		onTake(false);
	}
	
	@Override
	public void onButtonTakeVideoClick(View v) {
		onTake(true);
	}
	

	
	private void onBindButtonTakeVideo(IIncomingCallViewHolder vh) {
		SCBaseController.bindClickListener(vh.getItemButtonTakeVideo(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonTakeVideoClick(v);
			}
		});
		
	}
	
	
	@Override
	public boolean onBackPressed() {
		// Back is treated as a rejection and reported as handled.
		onReject();
		return true;
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher){
		super.onCreate(context, resultDispatcher);
		// Subscribing here lets onEvent receive call events until onDestroy unsubscribes.
		SCCoreFacade.instance().subscribe(this);
		onIndicateCall(context);
	}
	
	@Override
	public void onDestroy() {
    SCCoreFacade.instance().unsubscribe(this);
    // Removing every pending callback cancels an indication start still inside its 500 ms delay;
    // stopCallIndication then silences one that has already started.
    handler.removeCallbacksAndMessages(null);
    SCMediaFacade.instance().stopCallIndication(getContext());

    super.onDestroy();
	}
	
	
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(final SCCallEvent evt){
		Ln.d("fc_tmp", "SCIncomingCallController.onEvent() - evt: %s", evt);
		// Any status flagged as a termination closes the screen, whether or not a button was
		// pressed.
		if(evt.getStatus().isTerminationStatus()){
            finish();
		}
	}

	/**
	 * Start call indication i.e. ringtone and/or vibration.
	 * @param context
	 */
	protected void onIndicateCall(final Context context) {
	    Ln.e("fc_tmp", "SCIncomingCallController.onIndicateCall()");
        // If the screen is destroyed within these 500 ms, onDestroy removes this runnable and the
        // indication never starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Ln.e("fc_tmp", "SCIncomingCallController.onIndicateCall(delayed)");
                Ln.e("fc_tmp", "SCIncomingCallController.onIndicateCall(ui thread)");
                SCMediaFacade.instance().startCallIndication(context);
            }
        }, 500);
	}

	private void onReject() {
		_rejected = true;
		try
		{
			// Ringing stops on the current thread before the worker starts, so it ends at once.
			SCMediaFacade.instance().stopCallIndication(getContext());
			// Clearing the missed-call entry and ending the call run off the UI thread. The
			// finally block means the screen closes even if stopping the indication or starting
			// the thread throws.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SCMissedCallManager.clear(getInterlocutorId());
                    C2CallServiceMediator.getInstance().endCall();
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			finish();	
		}
		
	}

    protected int getCallbarLayout(boolean isVideo){
        // Returns the same layout for audio and video calls; the flag lets subclasses choose per
        // call type.
        return R.layout.sc_callbar;
    }

	// Open call bar
	protected void onTake(boolean isVideo) {

		_rejected = false;
        // Ringing stops first. The call bar then opens before this screen finishes, and the call
        // is accepted only after that, on a background thread.
        SCMediaFacade.instance().stopCallIndication(getContext());


        internalOpenCallbar(isVideo);

        finish();
        
        onSendInviteOk(isVideo);

	}

    protected void internalOpenCallbar(boolean isVideo){
        // The caller's id goes in as the callee argument and the call's to value as the from
        // argument.
        onOpenCallbar(getInterlocutorId(), getTo(), isVideo);
    }

    protected void onSendInviteOk(final boolean isVideo){

		new Thread(){
			@Override
			public void run() {
                // Clearing runs before the accept attempt. A false result from takeCall counts as
                // a failed accept and triggers a service reconnect.
                SCMissedCallManager.clear(getInterlocutorId());
                if(!SCCoreFacade.instance().takeCall(isVideo)){
                    Ln.e("fc_error", "* * * Error - SCIncomingCallController.onCall() -  sendInviteOk failed -> reconnect");
                    C2CallServiceMediator.getInstance().reconnect();
                }
			}
		}.start();
    }
	
	protected void onOpenCallbar(String callee, String from, boolean isVideo){
		// Opens the call bar as an activity, with a null second argument and the layout chosen by
		// getCallbarLayout.
		C2CallSdk.startControl().openCallbar(getContext(), null, callee, from, getCallbarLayout(isVideo), StartType.Activity);
	}
	
	public String getTo(){
		String to = _to;
		// A non-empty data value wins; otherwise the _to field is returned, which may be null. For
		// example, an empty data.to with a null _to yields null.
		if(_data != null && !StringUtil2.isEmpty(_data.to)) {
			to = _data.to;
		}
		return to;
	}
	
	public String getInterlocutorId(){
		String userId = _interlocutorId;
		// Same precedence as getTo: a non-empty data.callerId overrides _interlocutorId.
		if(_data != null && !StringUtil2.isEmpty(_data.callerId))
			userId = _data.callerId;
		
		return userId;
	}
}
