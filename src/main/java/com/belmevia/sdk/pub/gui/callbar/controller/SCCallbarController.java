/*
 * Drives the in-call bar: it works out a display name for the remote user, wires the speaker and
 * mic switches and the DTMF, group-info and hang-up buttons to handlers, and lets a decorator
 * refresh the bar's views. The constructor loads the friend record and runs the decorator once.
 * onCreate fills the callee label, clears missed calls for that name, sends the volume keys to the
 * voice-call stream and subscribes to core events; onDestroy stops the timer, unsubscribes and
 * dismisses the dialogs. Call events drive the rest: a Connected status starts a one-second timer
 * that re-runs the decorator through the handler, and a termination status shows the status text,
 * stops the timer and calls finish(2000). onResume and onStop set and clear the shared CallState
 * active flag that isVisible reports.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.call.PendingCall;
import com.belmevia.sdk.call.CallState;
import com.belmevia.sdk.lib.util.device.AudioUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.gui.callbar.decorator.ICallbarDecorator;
import com.belmevia.sdk.pub.gui.callbar.decorator.SCCallbarDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCDtmfDialog;
import com.belmevia.sdk.pub.gui.dialog.SCGroupInfoDialog;
import com.belmevia.sdk.pub.video.NativeRtpManager;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

import java.util.Timer;
import java.util.TimerTask;

public class SCCallbarController extends SCBasePictureController<ICallbarViewHolder> implements ICallbarController {

	private PendingCall _data;
	private String _userid;
	/**
	 * Name shown in the callee label. After construction it is never empty, because an empty
	 * result falls back to the localised unknown label; setUserId does not change it.
	 */
	private String _caller;
	private SCDtmfDialog _dtmfDialog;
	private Dialog _groupInfoDialog;
	/**
	 * Field initialisers run after super(v, vd) returns, so this default decorator already exists
	 * when the constructor body decorates.
	 */
	private ICallbarDecorator _decorator = new SCCallbarDecorator();
	/**
	 * Runs on its own background thread; each tick only posts work to the handler, so the
	 * decorator never runs on the timer thread.
	 */
	private Timer _durationTimer;
	private SCFriendData _friend;
	/**
	 * Last group-call snapshot whose group id matched this controller's user id.
	 */
	private SCGroupCall _groupCallData;
	
	/**
	 * Passes a null caller, so the name is looked up from the contact resolver.
	 */
	public SCCallbarController(View v, SCViewDescription vd, String userid) {
		this(v, vd, userid, null);
	}
	public SCCallbarController(View v, SCViewDescription vd, String userid, String caller) {
		super(v, vd);
		_userid = userid;
		_friend = SCFriendManager.load(_userid);
		// An explicit caller name wins; otherwise the contact resolver is asked for the display
		// name of the userid.
		if(caller != null){
			_caller = caller;
		}
		else{
			_caller = C2CallSdk.contactResolver().getDisplayNameByUserid(userid, true);
			Ln.d("fc_tmp", "SCCallbarController.<init> - caller from ContactResolver: %s (%s)", _caller, userid);
		}
		
		// If the name is still empty, the localised unknown label is used so the callee text is
		// never blank.
		if(StringUtil2.isEmpty(_caller)){
			_caller = C2CallSdk.context().getString(R.string.sc_std_label_unknown);
		}
		
		Ln.d("fc_tmp", "SCCallbarController.<init> - userid: %s / friend: %s, caller: %s", userid, _friend, _caller);
		if(_friend != null){
			Ln.d("fc_tmp", "SCCallbarController.<init> - Friends name: %s, email: %s", _friend.getManager().getDisplayName(), _friend.getEmail());
		}

		// First decoration pass, before any call event has arrived.
		if(_decorator != null){
			Ln.d("fc_tmp", "SCCallbarController.SCCallbarController() - decorator: %s", _decorator);
			_decorator.decorate(this);
		}
	}

	/**
	 * Opens the video call screen only when native RTP is available and the running video handler
	 * is active and not hanging up; otherwise it returns after logging. It is called from
	 * onResume, so every resume checks these conditions again and may open the screen again.
	 */
	private void handleStartViedoActivity() {
		if (!NativeRtpManager.isNativeRtpAvailable()) {
			Ln.d("fc_tmp", "* * * Warning: CallpaneActivity.handleStartVideoActivity: Native Video is not available for this call!");
			return;
		}

		NativeRtpVideoHandler videoHandler = NativeRtpVideoHandler.getRunningInstance();
		Ln.d("fc_tmp", "CallpaneActivity.handleStartVideoActivity: %s", videoHandler);
		
		if(videoHandler != null && videoHandler.isActive() && ! videoHandler.isHangupInitiated()){
			Ln.d("fc_tmp", "---------++++++++ Start video activity");
			C2CallSdk.instance().getStartControl().openVideoCall(C2CallSdk.instance().getContext(), null, 
					getVideoCallLayout(),
					VideoCallManager.getInstance().getVideoSlave(), StartType.Activity);
		}
	}

	/**
	 * Static, so it is not tied to one instance: it reads the shared CallState flag that onResume
	 * sets to true and onStop sets to false.
	 */
	public static boolean isVisible() {
		return CallState.getInstance().isActive();
	}
	
	
	/**
	 * Each onBind helper wraps one holder view in a listener that forwards to the matching public
	 * handler, so subclasses can override a handler without rebinding.
	 */
	private void onBindButtonDTMF(ICallbarViewHolder viewHolder){
		bindClickListener(viewHolder.getItemButtonDTMF(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onButtonDtmfClick(v);
			}
		});
	}
	
	private void onBindButtonGroupInfo(ICallbarViewHolder viewHolder){
		bindClickListener(viewHolder.getItemButtonGroupInfo(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonGroupInfoClick(v);
			}
		});
	}
	
	private void onBindButtonHangup(ICallbarViewHolder viewHolder){
		bindClickListener(viewHolder.getItemButtonHangup(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonHangupClick(v);
			}
		});
	}
	
	private void onBindSwitchMic(ICallbarViewHolder viewHolder){
		bindCheckChangedListener(viewHolder.getItemSwitchMic(), new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSwitchMicChanged(buttonView, isChecked);				
			}
		});
	}
	
	private void onBindSwitchSpeaker(ICallbarViewHolder viewHolder){
		bindCheckChangedListener(viewHolder.getItemSwitchSpeaker(), new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSwitchSpeakerChanged(buttonView, isChecked);
			}
		});
	}

	/**
	 * Cancels any earlier timer before scheduling, so a repeated Connected event never leaves two
	 * timers running. The task fires at once, then every 1000 ms.
	 */
	private void startDurationTimer(){
		if(_durationTimer != null){
			_durationTimer.cancel();
		}
		_durationTimer = new Timer();
		_durationTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The timer thread only posts to the handler, so the decorator is invoked on the
				// handler's thread.
				if(_decorator != null){
					getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							Ln.d("fc_tmp", "SCCallbarController.run() - update duration");
							_decorator.decorate(SCCallbarController.this);
						}
					});
				}
			}
		}, 0, 1000);
	}
	
	/**
	 * Only cancels; the reference is kept, and cancelling it again from startDurationTimer is
	 * harmless.
	 */
	private void stopDurationTimer(){
		if(_durationTimer != null){
			_durationTimer.cancel();
		}
	}
	
	/**
	 * Leaves the credits text unchanged while the service mediator instance is missing or no
	 * credit is known.
	 */
	private void updateCredits(){
		if(C2CallServiceMediator.getInstance() != null){
			SCCredit c = SCCoreFacade.instance().getCredit();
			if(c != null){
				setText(getViewHolder().getItemTextCredits(), c.toString());
			}
		}
	}

	/**
	 * Layout passed when opening the video call; a subclass can override it to supply its own.
	 */
	protected int getVideoCallLayout() {
		return R.layout.sc_videocall;
	}
	
	/**
	 * Full refresh through the decorator, used by call events and setData.
	 */
	public void decorate(){
		if(_decorator != null){
			_decorator.decorate(this);
		}
	}
	
	
	/**
	 * SCBaseController methods
	 */
	@Override
	protected ICallbarViewHolder onCreateViewHolder(View v, SCViewDescription vd) {

		return new SCCallbarViewHolder(v, vd);
	}

	
	@Override
	protected void onBindViewHolder(ICallbarViewHolder viewHolder) {
		// Base binding runs first, then the five call-bar controls get their listeners.
		super.onBindViewHolder(viewHolder);
		
		onBindSwitchSpeaker(viewHolder);
		onBindSwitchMic(viewHolder);
		
		onBindButtonDTMF(viewHolder);
		onBindButtonGroupInfo(viewHolder);
		onBindButtonHangup(viewHolder);
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher) {
		Ln.d("fc_tmp", "SCCallbarController::onCreate() - caller: %s, context: %s", _caller, context);
		super.onCreate(context, resultDispatcher);
		// Without a userid the controller finishes at once and neither sets labels nor subscribes.
		if (_userid == null) {
			Ln.w("fc_tmp", "* * * Waring: SCCallbarController::onCreate() - userid is null! -> finish()");
			finish();
			return;
		}
		
		if(!StringUtil2.isEmpty(_caller)){
			setText(getViewHolder().getItemTextCallee(), _caller);
		}
		
		// Missed-call entries are cleared by the display name shown as callee, not by the userid.
		SCMissedCallManager.clear(_caller);
		
		// Let the hardware volume keys control the voice call stream
		Activity activity = getContextActivity();
		// When no activity is available, the volume stream is left as it is.
		if (activity != null) {
			activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}
		
		// Subscribing activates the @SCEventCallback onEvent methods below; onDestroy removes the
		// subscription.
		SCCoreFacade.instance().subscribe(this);
	}
	

	/**
	 * Hook for the group info dialog; the click handler shows it only if the result is non-null,
	 * so an override can return null to suppress it.
	 */
	protected Dialog onCreateGroupInfoDialog(){
		return new SCGroupInfoDialog(getContext(), R.style.AppThemeDialog, getUserId());		
	}
	
	@Override
	public String getCallerName() {
		return _caller;
	}

	/**
	 * @deprecated
	 * @return PendingCall
	 */
	@Override
	@Deprecated
	public PendingCall getData() {
		return _data;
	}

	@Override
	public String getUserId() {
		return _userid;
	}
	@Override
	public SCFriendData getFriend() {
		return _friend;
	}

	
	/**
	 * Listeners
	 */
	@Override
	public void onButtonDtmfClick(View v) {
		Ln.d("fc_tmp", "SCCallbarController.onButtonDtmfClick()");
		// Any previous DTMF dialog is dismissed before a new one is created, so only the newest
		// one is tracked and left open.
		if(_dtmfDialog != null){
			_dtmfDialog.dismiss();
		}
		_dtmfDialog = new SCDtmfDialog(getContext());
		_dtmfDialog.show();
	}

	@Override
	public void onButtonGroupInfoClick(View v) {
		if(_groupInfoDialog != null){
			_groupInfoDialog.dismiss();
		}
		// The dialog appears only for a friend record marked as a group; for a plain contact or an
		// unknown user the click just logs. Any earlier dialog has already been dismissed at this
		// point in either case.
		if(getFriend() != null && getFriend().getManager().isGroup()){
			_groupInfoDialog = onCreateGroupInfoDialog();
			if(_groupInfoDialog != null){
				_groupInfoDialog.show();
			}
		}
		else{
			Ln.d("fc_tmp", "SCCallbarController.onButtonGroupInfoClick() - this is not a group: %s", getFriend());
		}
		
	}


	@Override
	public void onButtonHangupClick(View v) {
		// Ends the call through the service mediator, then finishes with the same 2000 value used
		// when a termination event arrives.
		C2CallServiceMediator.getInstance().endCall();
		finish(2000);
	}

	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCCallEvent evt) {
		// Every call event triggers a refresh. Connected starts the duration timer; a termination
		// status writes the status text, stops the timer and finishes. A null status only triggers
		// the refresh.
		Ln.e("fc_tmp", "SCCallbarController.onEvent() - evt: %s", evt);
		decorate();
		if(evt.getStatus() == SCCallStatus.Connected){
			startDurationTimer();
		}
		if(evt.getStatus() != null && evt.getStatus().isTerminationStatus()){
			setText(getViewHolder().getItemTextStatus(), evt.getStatus().toString());
			stopDurationTimer();
			finish(2000);
		}
	}
	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCCreditUpdateEvent evt) {
		Ln.d("fc_tmp", "SCCallbarController.onEvent() - evt: %s", evt);
		
		// Writes the new credit value directly and skips the write when no view holder exists.
		ICallbarViewHolder vh = getViewHolder();
		if(vh != null){
			setText(vh.getItemTextCredits(), evt.getValue().toString());
		}
	}


	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCGroupCallEvent evt){
		Ln.d("fc_tmp", "SCCallbarController.onEvent() - evt: %s", evt);
		// Ignores events for other groups by comparing the event's group id with this controller's
		// user id.
		if(evt.getValue().getGroupId().equals(getUserId())){
			onGroupCallChanged(evt.getValue());
		}
	}
	
	@Override
	public void onGroupCallChanged(SCGroupCall groupCall) {
		_groupCallData = groupCall;
		
	}
	@Override
	public void onResume() {
		Ln.d("fc_tmp", "CallpaneActivity::onResume()");
		// Marks the bar active, refreshes credits, then checks whether the video screen should
		// open, in that order.
		super.onResume();
		CallState.getInstance().setActive(true);
		updateCredits();
		handleStartViedoActivity();		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears the shared flag that onResume set.
		CallState.getInstance().setActive(false);
	}
	
	
	@Override
	public void onSwitchMicChanged(CompoundButton btn, boolean isChecked) {
		// Checked means muted: capture is silenced globally and the played file is muted as well;
		// the returned code is only logged.
		Capture.setGlobalSilence(isChecked);
		 int result = SCMediaFacade.instance().setMutePlayFile(isChecked);
		Ln.d("fc_tmp", "SCCallbarController.onSwitchMicChanged() - mute file: %d", result);
		
	}

	@Override
	public void onSwitchSpeakerChanged(CompoundButton btn, boolean isChecked) {
		// Routes audio to the speakerphone when checked and confirms the change with a short,
		// centred toast.
		AudioUtil2.setSpeakerphone(getContext(), isChecked);
		int txt = isChecked ? R.string.sc_msg_call_speaker_on : R.string.sc_msg_call_speaker_off;
		ToastUtil.showToast(getContext(), txt, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and the event subscription first, then dismisses and drops both dialogs
		// before the base teardown.
		stopDurationTimer();
		SCCoreFacade.instance().unsubscribe(this);
		if(_dtmfDialog != null){
			_dtmfDialog.dismiss();
			_dtmfDialog = null;
		}
		if(_groupInfoDialog != null){
			_groupInfoDialog.dismiss();
			_groupInfoDialog = null;
		}
		
		super.onDestroy();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void onDataChanged(PendingCall data) {
		// DEPRECATED
		Ln.w("fc_tmp", "* * * Warning: SCCallbarController.onDataChanged() - This method is deprecated and empty. Please use #onEvent(SCCallEvent) instead.");
	}

	/**
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void setData(PendingCall data) {
		// The data argument is ignored; the only effect is a fresh decoration pass.
		Ln.d("fc_tmp", "SCCallbarController.setData() - %s, decorator: %s", data, _decorator);
		decorate();
	}
	
	public void setDecorator(ICallbarDecorator decorator) {
		// A null argument restores the default decorator, so the field is never null afterwards.
		// The new decorator is not applied until decorate() is called.
		_decorator = decorator != null ? decorator : new SCCallbarDecorator();
	}

	@Override
	public void setUserId(String userid) {
		// Reloads the friend record for the new id but keeps the earlier caller name.
		_userid = userid;
		_friend = SCFriendManager.load(_userid);
	}
}
