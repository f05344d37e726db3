/*
 * Runs a compose-new-message screen. It binds listeners to the view holder's widgets and tracks
 * the chosen recipient, an optional rich-media attachment and a secure-messaging flag. A recipient
 * id starting with a plus sign is sent as an SMS; any other id goes as an in-app message.
 * Recipient changes come from setData, a number-picked controller event or an event-bus pick
 * event, and both of the last two look the contact up in the background and then call setData.
 * setData refreshes the SMS price, redraws through the decorator and re-evaluates secure
 * messaging. A send without an attachment runs on a plain thread and a send with one runs in
 * _sendTask, and onDestroy cancels the background tasks and drops the event subscription.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.billing.BillingConverter;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.SmsSender;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.activities.resulthandlers.SCNewMessageRichMediaResultHandler;
import com.belmevia.sdk.pub.activities.resulthandlers.SCRichMediaResultHandler;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCSecurityFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.core.events.SCShareLocationEvent;
import com.belmevia.sdk.pub.gui.core.events.SCSharePlaceEvent;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.newmessage.decorator.INewMessageDecorator;
import com.belmevia.sdk.pub.gui.newmessage.decorator.SCNewMessageDecorator;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberController;
import com.belmevia.sdk.pub.gui.picknumber.controller.PickNumberFactory;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * Besides driving its view holder, this controller receives rich-media selection results through
 * OnFinishListener. It also receives controller events from the number picker, which it creates
 * with itself as the listener.
 */
public class SCNewMessageController
	extends SCBaseController<INewMessageViewHolder> 
	implements INewMessageController, SCRichMediaResultHandler.OnFinishListener, IControllerRequestListener {
	
	//-------------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------------	
	public static final String TAG_PICKNUMBER = "tag_newmessage_picknumber";
	//-------------------------------------------------------------------------------
	
	
	//===============================================================================
	// Members
	//===============================================================================
	private SCFriendData _contact;
	/**
	 * Owns every visual update: send button, thumbnail, share container, price and character
	 * count. It is null after onDestroy, so each use checks for null first.
	 */
	private INewMessageDecorator _decorator = null;
	/**
	 * Written on a background thread by the price task and read by sendSms and getPriceInfo. While
	 * it is null, an SMS send returns code 100.
	 */
	private SCMoneyAmount _smsPrice = null;
	/**
	 * A non-null attachment routes sending through _sendTask instead of the plain thread. It is
	 * cleared before the send starts and restored if the send fails.
	 */
	private SCBaseRichMessageSendObject _sendObject;
	private boolean _showIdleDialogWhileSending = false;
	/**
	 * Only the latest thumbnail task is kept here; a new selection cancels the previous one first.
	 */
	private AsyncTask<Void, Void, Bitmap> _createThumbTask;
	private SimpleAsyncTask<Boolean> _priceInfoUpdateTask;
	/**
	 * A non-null value means an attachment send is in progress. onButtonSendClicked refuses a
	 * second one until onFinished resets this to null.
	 */
	private SimpleAsyncTask<Integer> _sendTask;
	/**
	 * When true, the contact lookup task gets delay 0 instead of -1.
	 */
	private boolean _showPriceInfoIdleDialog = false;
	private boolean _isSecure = false;
	/**
	 * One animation instance is shared by showAttachmentButton and showSendButton. Each call
	 * installs its own listener, replacing the previous one.
	 */
	private AlphaAnimation _fadeOut = new AlphaAnimation(1.0f, 0f);
	/**
	 * While true (the default), showAttachmentButton and showSendButton return at once, so the
	 * send/attach toggle never animates.
	 */
	private boolean _allowTextForMediaMessages = true; 
	/**
	 * Set when a fade starts and cleared when it ends, so a second toggle cannot start
	 * mid-animation.
	 */
	private boolean _isAnimating = false;
	//===============================================================================
	
	
	public SCNewMessageController(View parent, SCViewDescription description) {
		// Chains with no listener, no contact and no idle dialog while sending.
		this(parent, description, null, null);
	}
	
	public SCNewMessageController(View parent, SCViewDescription description, IControllerRequestListener listener, SCFriendData contact) {
		this(parent, description, listener, contact, false);
	}
	
	public SCNewMessageController(View parent, SCViewDescription description, IControllerRequestListener listener, SCFriendData contact, boolean showIdleDialogWhileSending) {
		super(parent, description, listener);
		_showIdleDialogWhileSending = showIdleDialogWhileSending;
		_contact = contact;
		// The decorator comes from an overridable hook. The stored contact is not passed through
		// setData here, so price and secure state are first computed by onPostCreate or a later
		// setData.
		_decorator = onCreateDecorator();
		Ln.d("fc_tmp", "SCNewMessageController.<init> - showIdleDialogWhileSending: %b", _showIdleDialogWhileSending);
	}


	//-------------------------------------------------------------------------------
	// SCBaseController<INewMessageViewHolder> overrides
	//-------------------------------------------------------------------------------
	@Override
	protected INewMessageViewHolder onCreateViewHolder(View parent, SCViewDescription description) {
		Ln.d("fc_tmp", "SCNewMessageController.onCreateViewHolder() - %s", getViewDescription());
		return new SCNewMessageViewHolder(parent, description);
	}

	@Override
	protected void onBindViewHolder(INewMessageViewHolder viewHolder) {
		// Binds every widget; each bind method receives the same view holder.
		onBindEditMessage(viewHolder);
		onBindButtonSend(viewHolder);
		onBindButtonAttach(viewHolder);
		onBindTextName(viewHolder);
		onBindTextNumber(viewHolder);
		onBindTextTo(viewHolder);
		onBindContainerTo(viewHolder);
		onBindSecureMessage(viewHolder);
	}
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
		// Registers the @SCEventCallback methods, which handle SCPickNumberEvent and
		// SCInsufficientCreditEvent on the main thread. The registration must be paired with the
		// unsubscribe in onDestroy.
		SCCoreFacade.instance().subscribe(this);
	}
	
	@Override
	public synchronized void onDestroy() {

		// Cancels each pending task with false, then nulls the handles so the send guard and later
		// cancels see no stale task.
		cancelTask(_priceInfoUpdateTask, false);
		cancelTask(_createThumbTask, false);
		cancelTask(_sendTask, false);
		
		_priceInfoUpdateTask = null;
		_createThumbTask = null;
		_sendTask = null;
		
		_decorator = null;
		
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}

	@Override
	public void onPostCreate() {
		super.onPostCreate();
		
		// Runs after base post-create so the view holder and its lock widgets exist when the
		// secure state is applied.
		onInitSecureMessaging();
	}

	protected void onBindTextName(INewMessageViewHolder viewHolder) {
		// The name, number, "to" label and "to" container all open the same number picker.
		bindClickListener(viewHolder.getItemTextName(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonChangeContactClicked(v);
			}
		});
	}
	
	protected void onBindTextNumber(INewMessageViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemTextNumber(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonChangeContactClicked(v);
			}
		});
	}

	protected void onBindTextTo(INewMessageViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemTextTo(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonChangeContactClicked(v);
			}
		});
	}

	protected void onBindContainerTo(INewMessageViewHolder viewHolder) {
		Ln.d("fc_tmp", "SCNewMessageController.onBindContainerTo() - view: %s", viewHolder.getItemContainerTo());
		bindClickListener(viewHolder.getItemContainerTo(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonChangeContactClicked(v);
			}
		});
	}

	protected void onBindButtonSend(INewMessageViewHolder viewHolder) {
		bindClickListener(getViewHolder().getItemButtonSend(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonSendClicked(v);
			}
		});
	}

	protected void onBindButtonAttach(INewMessageViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonAttach(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonAttachClicked(v);
			}
		});
	}

	protected void onBindEditMessage(INewMessageViewHolder viewHolder) {
		// The touch listener keeps scrolling parents from stealing touches while the user types
		// (see onEditMessageTouch).
		bindTouchListener(viewHolder.getItemEditMessage(), new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onEditMessageTouch(v, event);
			}
		});
		
		bindTextWacther(viewHolder.getItemEditMessage(), new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onTextMessageChanged(s);
			}
		});
		
		// Applies only when the message field is an SCChatEditText: its lock icon toggles
		// encryption and its attachment icon opens the same dialog as the attach button.
		if(hasCompoundLockChatInput()) {
			SCChatEditText chat = (SCChatEditText)viewHolder.getItemEditMessage();
			chat.setOnLockClickedListener(new SCChatEditText.OnLockClickedListener() {
				@Override
				public void onLockClicked() {
					// Flips the current secure state. enableSecureMessage still forces it off for
					// SMS recipients.
					if(isSecureMessage()) {
						enableSecureMessage(false);						
					} else {
						enableSecureMessage(true);		
					}
				}
			});
			chat.setOnAttachmentClickedListener(new SCChatEditText.OnAttachmentClickedListener() {
				@Override
				public void onAttachmentClicked() {
					onButtonAttachClicked(null);
				}
			});
		}
		
	}
	
	protected void onBindSecureMessage(INewMessageViewHolder viewHolder) {
		// If secure messaging is globally off, the checkbox is hidden and gets no listener.
		if(!SCSecurityFacade.instance().isSecureMessagingEnabled(getContext())) {
			setVisibility(viewHolder.getItemCheckboxSecure(), false);
		} else {
		
			setChecked(viewHolder.getItemCheckboxSecure(), _isSecure);
			bindCheckChangedListener(viewHolder.getItemCheckboxSecure(), new CompoundButton.OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// isPressed filters out programmatic setChecked calls, such as those in
					// setChatEditTextLockIcon, so only a user tap is handled.
					if(buttonView.isPressed()) {
						// Encryption needs the recipient's public key. Without one the toggle is
						// rejected and the box is unchecked again.
						if(getData() != null && !StringUtil2.isEmpty(getData().getPublicKey())) {
							onCheckedChangedSecure(buttonView);
						} else {
							onEnableSecureMessageFailed();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onButtonAttachClicked(View view) {
		// Choosing a new attachment first discards the current one.
		if(_sendObject != null) {
			clearAttachment();
		}
		
		SCChoiceDialog dlg = onCreateRichMessageDialog();
		if(dlg != null) {
			dlg.show();
		}
	}
	
	/**
	 * Subclasses override this to supply their own decorator; the constructor calls it once.
	 */
	protected INewMessageDecorator onCreateDecorator() {
		return new SCNewMessageDecorator();
	}
	
	@Override
	public void onViewAttachedToWindow(View v) {
		super.onViewAttachedToWindow(v);
	}
	
	@Override
	public void setData(SCFriendData contact) {
		// Order matters: store the contact, retarget any attachment, refresh the SMS price,
		// redecorate, then recompute secure state for the new recipient.
		_contact = contact;		
		if (_contact != null)
			onUpdateSendObject(contact.getId());
		// Runs even for a null contact. In that case isSms is false, so the price task returns
		// without work.
		onUpdatePriceInfo();
		if(_decorator != null)
			_decorator.decorate(this);
		
		onInitSecureMessaging();
	}
	
	@Override
	public SCFriendData getData() {
		return _contact;
	}

	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCPickNumberEvent evt){
		Ln.d("fc_tmp", "SCNewMessageController.onEvent() - evt: %s", evt);
		// Event-bus path for a picked number; it converges with onControllerEvent on
		// onContactChanged.
		onContactChanged(evt.getNumber());
	}

	protected void onContactChanged(final String contactId){
		Ln.d("fc_tmp", "SCNewMessageController.onContactChanged()");
		// Example: with setShowPriceInfoIdleDialog(true) the task gets delay 0, otherwise -1.
		long delay = _showPriceInfoIdleDialog ? 0 : -1;
		new SimpleAsyncTask<SCFriendData>(getContext(), delay, null, null) {
			
			@Override
			protected SCFriendData doInBackground(Void... params) {
				try {
					Context context = SCNewMessageController.this.getContext();
					if(context == null) {
						Ln.d("fc_tmp", "SCNewMessageController.onContactChanged() - context is null!");
						return null;
					}
					// Builds contact data from the raw id or number with type 0. A missing context
					// or any exception yields null.
					return ContactExtra.createContactOfType(context, contactId, 0);
				} catch(Exception ex) { ex.printStackTrace(); return null; }
			}
			
			@Override
			protected void onSuccess(SCFriendData result) {
				Ln.d("fc_tmp", "SCNewMessageController.onContactChanged(), %s", result);
				// Feeds the looked-up contact through setData so price, decoration and secure
				// state follow the new recipient.
				setData(result);
			}			
		}.execute();
		
	}
	
	
	protected void onUpdateSendObject(final String userid){
		// Only an existing attachment is retargeted; without one nothing changes.
		if(_sendObject != null) {
			_sendObject.userid = userid;
		} 
		
	}
	
	protected SCChoiceDialog onCreateRichMessageDialog() {
		// Example: a recipient id like "+4930123" gets the SMS variant of the rich-message dialog,
		// and a plain user id gets the in-app one.
		boolean sms = _contact != null && StringUtil2.isPlusPrefixedNumber(_contact.getId());
		return C2CallSdk.dialogFactory().createRichMessageDialog(this, sms);
	}
	
	protected boolean isInputValid(String message, SCBaseRichMessageSendObject sendObject){
		// Valid needs text or an attachment, plus a recipient with a non-empty id. Example: empty
		// text with an attachment and a contact is valid; text with a null contact is not.
		boolean result = true;
		if(StringUtil2.isEmpty(message) && sendObject == null){
			result = false;
		}
		if(_contact == null || StringUtil2.isEmpty(_contact.getId())){
			result = false;
		}
		return result;
		
	}

	// Returns 0 when sent, 2 for invalid input and 100 when sending failed
	private int sendMessage(String message, SCBaseRichMessageSendObject sendObject) {
		Ln.d("fc_tmp", "SCNewMessageController.sendMessage() - isSecure: %s", _isSecure);
		if(!isInputValid(message, sendObject)) {
			Ln.w("fc_tmp", "SCNewMessageController.sendMessage() - input is not valid. message: %s, sendObject: %s, userid: %s", message, sendObject, _contact);
			return 2;
		}
		Ln.d("fc_tmp", "Sending message to %s: %s - xcallerid: %s", _contact.getId(),  message, getXCallerId());
		
		// With an attachment, sendMultiMessage reports nothing, so the result stays true and the
		// code is 0.
		boolean result = true;
		
		if(sendObject != null) {
			sendMultiMessage(message, sendObject);
		} else {
			// This branch handles text only; attachments pick up the public key inside
			// sendMultiMessage.
			if(isSecureMessage()) {
				String pubkey = _contact.getPublicKey();
				result = onSendSecureMessage(getContext(), _contact.getId(), getXCallerId(), message, pubkey);
			} else {
				result = onSendMessage(_contact.getId(), getXCallerId(), message);
			}
		}		
		
		// Maps success to 0 and any false send result to 100.
		return result ? 0 : 100;
	}
	
	protected void sendMultiMessage(String message, SCBaseRichMessageSendObject sendObject) {
		String pubkey = null;
		Ln.d("fc_tmp", "SCNewMessageController.sendMultiMessage() - type: %s, text: %s", sendObject.type, message);
		Ln.d("fc_test", "SCNewMessageController.sendMultiMessage() - type: %s, text: %s", sendObject.type, message);
		// The public key is passed only when the secure flag is set; otherwise pubkey stays null.
		if(_isSecure && _contact != null) {
			pubkey = _contact.getPublicKey();
		}
		SCCoreFacade.instance().sendObject(_contact.getId(), getXCallerId(), message, sendObject, pubkey, false);		
	}

	protected boolean onSendSecureMessage(Context context, String userid, String xcallerId, String message, String pubkeyDer) { 
		Ln.d("fc_tmp", "SCNewMessageController.onSendSecureMessage()");
		// May run on the worker thread started by onButtonSendClicked, so the toast is posted to
		// the handler. Returning false makes sendMessage yield 100.
		if(StringUtil2.isEmpty(pubkeyDer)) {
			getHandler().post(new Runnable() {				
				@Override
				public void run() {
					ToastUtil.showToast(getContext(), R.string.sc_msg_no_public_key, Toast.LENGTH_LONG, Gravity.BOTTOM);					
				}
			});
			return false;
		}
		return SCCoreFacade.instance().sendEncrpytedMessage(context, userid, xcallerId, message, pubkeyDer);
	}
	
	protected String getXCallerId() {
		// Hook for subclasses; its value is passed to every send call and to the SMS sender.
		return null;
	}
	
	protected boolean onSendMessage(String userid, String xcallerId, String message) { 
		Ln.d("fc_tmp", "SCNewMessageController.onSendMessage()");
		return SCCoreFacade.instance().sendMessage(_contact.getId(), getXCallerId(), message);
	}
	
	private int sendSms(String message, SCBaseRichMessageSendObject sendObject) {
		if(!isInputValid(message, sendObject)) {
			Ln.w("fc_tmp", "SCNewMessageController.sendSms() - input is not valid. message: %s, sendObject: %s, userid: %s", message, sendObject, _contact);
			return 2;
		}
		
		// The price arrives asynchronously from onUpdatePriceInfo. A send just after picking a
		// number returns 100 until that task has stored _smsPrice.
		if(_contact == null || _smsPrice == null) {
			Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.sendSms() - failed. contact: %s, price: %s", _contact, _smsPrice);
			return 100;
		}
		
		// The SMS sender's return value is the result code, and the price amount is passed along.
		return SmsSender.sendSms(getContext(), getHandler(), _contact.getId(), getXCallerId(), message, sendObject, _smsPrice.getAmount());
	}
	
	@Override
	public boolean isSms() {
		if(_contact == null) {
			return false;
		} 
		// The recipient counts as SMS only when its id is plus-prefixed; a null contact is never
		// SMS.
		return StringUtil2.isPlusPrefixedNumber(_contact.getId());
	}
	
	@Override
	public SCBaseRichMessageSendObject getSendObject() {
		return _sendObject;
	}
	
	@Override
	public void setSendObject(SCBaseRichMessageSendObject sendObject) {
		// Replacing the attachment redraws the send button and share container; the thumbnail is
		// redrawn separately.
		_sendObject = sendObject;
		if(_decorator != null) {
			_decorator.decorateSendButton(this);
			_decorator.decorateContainerShare(this);
		}
	}
	
	public boolean hasCompoundLockChatInput() {
		// True only when a view holder exists and its message field is an SCChatEditText.
		INewMessageViewHolder viewHolder = getViewHolder();
		if(viewHolder == null)
			return false;
		
		TextView tv = getViewHolder().getItemEditMessage();
		if(tv == null || !(tv instanceof SCChatEditText))
			return false;
		
		return true;
	}
	
	/**
	 * Sets the compound lock icon when present and always syncs the checkbox. The checkbox change
	 * is ignored by its listener because it is not pressed.
	 */
	private void setChatEditTextLockIcon(boolean isSecure) {
		INewMessageViewHolder viewHolder = getViewHolder();
		if(viewHolder == null)
			return;
		
		TextView tv = getViewHolder().getItemEditMessage();
		if(hasCompoundLockChatInput()) {
			((SCChatEditText)tv).setLockIcon(isSecure);
		}
		setChecked(getViewHolder().getItemCheckboxSecure(), isSecure);
	}
	
	/**
	 * Shows or hides both the compound lock icon and the secure checkbox together.
	 */
	private void setChatEditTextLockIconVisible(boolean isVisible) {
		INewMessageViewHolder viewHolder = getViewHolder();
		if(viewHolder == null)
			return;
		
		TextView tv = getViewHolder().getItemEditMessage();
		if(hasCompoundLockChatInput()) {
			((SCChatEditText)tv).setLockIconVisible(isVisible);
		}
		setVisibility(viewHolder.getItemCheckboxSecure(), isVisible);
	}
	
	//===============================================================================
	// INewMessageController Implementation
	//===============================================================================
	@Override
	public SCMoneyAmount getPriceInfo() {
		return _smsPrice;
	}
	
	@Override
	public boolean onEditMessageTouch(View v, MotionEvent event) {
		// Acts only on the message field itself, identified by its layout id.
		if(v.getId() == R.id.sc_newmessage_text) {
			// Asks the parents not to intercept on every event of the gesture. On ACTION_UP
			// (action masked to drop the pointer index) interception is allowed again.
			v.getParent().requestDisallowInterceptTouchEvent(true);            
			switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// Returning false lets the EditText still handle the touch for cursor and scrolling.
		return false;
	}
	
	@Override
	public void onButtonChangeContactClicked(View v) {
		Ln.d("fc_tmp", "SCNewMessageController.onButtonChangeContactClicked() - this: %s", this);
		// The picker gets this controller as its listener, so a picked number comes back through
		// onControllerEvent. The popup is 800 by 400 and anchored to the tapped view.
		SCBaseFactory<IPickNumberController> factory = new PickNumberFactory(null, this);
		if(getContextActivity() == null)
			return;
		
		factory.createPopup(getContextActivity(), R.layout.sc_picknumber, v, 800, 400);
		
	}

	@Override
	public void onEmptyDataSet() {
		// With no recipient data, the picker opens anchored to the name text.
		onButtonChangeContactClicked(getViewHolder().getItemTextName());
	}

	@Override
    public void onTextMessageChanged(Editable s) {
		// Nothing runs after onDestroy has dropped the decorator.
		if(_decorator == null) {
			return;
		}
		
		_decorator.decorateSendButton(this);
		_decorator.decorateSmsCharCount(this);
		
		// The attach/send toggle applies only when media messages cannot carry text. Empty text
		// with no attachment shows attach; anything else shows send.
		if(!_allowTextForMediaMessages) {
			if(StringUtil2.isEmpty(s.toString()) && getSendObject() == null) {
				showAttachmentButton();
			} else {
				showSendButton();
			}
		}
		
		// Typing events go only to in-app recipients, never to plus-prefixed SMS numbers.
		if(_contact == null) {
			return;
		}
		
		String to = _contact.getId();
		if(!StringUtil2.isPlusPrefixedNumber(to)) {
			SCCoreFacade.instance().sendTypingEvent(to, true);
		}
    }

	protected void onMessageSuccessfullySent(String message, SCBaseRichMessageSendObject sendObject){
		// Default success handling closes the screen; subclasses can override to stay open.
		finish();
	}
	
	protected String getSendErrorMessage(int error) {
		// Example: 0 gives null and no toast, 1 low credit, 3 number not verified, and 2 or 100
		// the unknown-error text.
		switch(error) {
		case 0:
			return null;
		case 1:
			return getApplicationContext().getString(R.string.sc_check_credit_too_low);
		case 3:
			return getApplicationContext().getString(R.string.sc_number_not_verified_error);
		default:
			return getApplicationContext().getString(R.string.sc_msg_unknown_error);
		}
	}
	
	@Override
	public void onButtonSendClicked(View v) {
		Ln.d("fc_tmp", "SCNewMessageController.onButtonSendClicked() -showIdleDialogWhileSending: %b", _showIdleDialogWhileSending);
		// A text-only send bypasses _sendTask and runs sendMessageNoAttachement on a new thread.
		if(_sendObject == null) {
			Thread t = new Thread(new Runnable() {				
				@Override
				public void run() {
					sendMessageNoAttachement();
				}
			});
			t.start();			
			return;
		} 
		
		// Refuses to start a second attachment send while one is running.
		if(_sendTask != null) {
			Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.onButtonSendClicked() - sendTask already running.");
			return;
		}
		
		// The base class decides whether the user must be online; true ends the click here.
		if(handleMustBeOnline()){
			return;
		}
		
		// Example: with showIdleDialogWhileSending true the task gets delay 0, otherwise -1.
		int delay = _showIdleDialogWhileSending ? 0 : -1;
		cancelTask(_sendTask, false);
		
		// The subscriber count is only logged.
		int errorListeners = EventBus.getDefault().getSubscribers(SCSendMessageError.class);
		Ln.d("fc_tmp", "SCNewMessageController.onButtonSendClicked() - delay: %d, errorListeners: %d", delay, errorListeners);
		// The last argument is the unknown-error text given to the task.
		_sendTask = new SimpleAsyncTask<Integer>(getContext(), delay, null, getApplicationContext().getString(R.string.sc_msg_unknown_error)) {
			private SCBaseRichMessageSendObject _attachment;
			private String _message;
			
			@Override
			protected Integer doInBackground(Void... params) {
				INewMessageViewHolder viewHolder = getViewHolder();
				if(viewHolder == null) {
					Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.onButtonSendClicked() - ViewHolder is null");
					return 100;
				}
				// Uses the values captured in onInternalPreExecute, not the live field or
				// attachment.
				return isSms() ? sendSms(_message, _attachment) : sendMessage(_message, _attachment);				
			}
			
			@Override
			protected void onFailure() {
				// Puts the attachment back through onRichMediaSelectionFinished, which rebuilds
				// its thumbnail so the user can retry.
				if(_attachment != null)
					onRichMediaSelectionFinished(_attachment);
			}
			
			@Override
			protected void onSuccess(Integer result) {
				// If the screen's context is gone, the result is dropped without UI work.
				if(SCNewMessageController.this.getContext(false) == null)
					return;
				
				String error = getSendErrorMessage(result);
				if(!StringUtil2.isEmpty(error)) {
					Toast.makeText(SCNewMessageController.this.getContext(), error, Toast.LENGTH_SHORT).show();
				}
				
				switch (result) {
				case 0:
					// On success: finish hook, clear the text field, then clear any attachment.
					onMessageSuccessfullySent(_message, _attachment);
					if(getViewHolder() != null) {
						setText(getViewHolder().getItemEditMessage(), null);
					}
					clearAttachment();
					break;
				case 1:
					onFailure();
					break;
				default:
					onFailure();
					break;
				}				
				
			}
			
			@Override
			protected void onFinished() {
				// Releases the guard so the next attachment send can start.
				_sendTask = null;
			}
			
			@Override
			protected void onInternalPreExecute() {
				Ln.d("fc_tmp", "SCNewMessageController.onInternalPreExecute() - onInternalPreExecute....");
				// Snapshots attachment and text before the background work. The attachment is then
				// cleared so the field resets at once; onFailure restores it.
				_attachment = _sendObject;
				_message = getText(getViewHolder().getItemEditMessage());
				clearAttachment();
				Ln.d("fc_tmp", "SCNewMessageController.onInternalPreExecute() - onInternalPreExecute.... - done");
			}
		};
		
		_sendTask.execute();
		
	}

	// Called on a worker thread; the result is handled on the UI thread
	protected void sendMessageNoAttachement() {
		// Runs on a worker thread and reads the text there; the view holder must still exist.
		final String message = getText(getViewHolder().getItemEditMessage());
		// The SMS path needs a loaded price; the in-app path may encrypt when the secure flag is
		// set.
		final int result = isSms() ? sendSms(message, null) : sendMessage(message, null);
		
		// With no activity, the result is dropped silently.
		if(getContextActivity() != null) {
			getContextActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Result 0 finishes the screen and clears the text. Result 1 shows
					// the low-credit toast; any other code, such as 2 or 100, shows the unknown-error
					// toast.
					switch (result) {
					case 0:
						onMessageSuccessfullySent(message, null);
						if(getViewHolder() != null) {
							setText(getViewHolder().getItemEditMessage(), null);
						}
						break;
					case 1:
						onInsufficientCredit();
						break;
					case 100:
					default:
						if(getContext() != null) {
							ToastUtil.showToast(getContext(), R.string.sc_msg_unknown_error, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						}
						break;
					}
				}
			});
		}
	}

	protected void onInsufficientCredit() {
		// Toast for result code 1 on the text-only path; subclasses may override.
		ToastUtil.showToast(getContext(), R.string.sc_check_credit_too_low, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}
	
	@Override
	public void onRichMediaSelectionFinished(SCBaseRichMessageSendObject sendObject) {
		Ln.d("fc_tmp", "----- --- SCNewMessageController.onRichMediaSelectionFinished() - %s", sendObject);
		// A null selection, such as a cancelled pick, leaves the current attachment untouched.
		if(sendObject == null) {
			return;
		}
		
		_sendObject = sendObject;
		// The preview is square: both sides use the same dimension resource.
		final int previewWidth = (int)getApplicationContext().getResources().getDimension(R.dimen.view_newmessage_preview_size);
		final int previewHeight = (int)getApplicationContext().getResources().getDimension(R.dimen.view_newmessage_preview_size);
		
		// Replaces any earlier thumbnail task so only the newest selection's task is referenced.
		cancelTask(_createThumbTask, false);
		
		_createThumbTask = new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					if(getContext(false) == null) {
						Ln.w("fc_tmp", "* * * Warning: SCNewMessageController.doInBackground() - context is null.");
						return null;
					}
					// Thumbnail creation runs off the UI thread; any exception yields null.
					return sendObject.createThumb(getContext(), previewWidth, previewHeight);
				} catch(Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result != null) {
					// Rescales to the preview size; a null thumbnail is passed on as null.
					result = BitmapExtra.scaleBitmap(result, previewWidth, previewHeight);
				}

				// Redraws thumbnail, share container and send button together, because the
				// attachment state changed.
				if(_decorator != null) {
					_decorator.decorateRichMessageThumb(SCNewMessageController.this, result);
					_decorator.decorateContainerShare(SCNewMessageController.this);
					_decorator.decorateSendButton(SCNewMessageController.this);
				}
			}
		};
		
		
		_createThumbTask.execute();
		
	}
	
	public void setRichMessageThumb(final Bitmap bitmap) {
		// Returns early when there is no message field to draw into.
		final TextView messageView = getViewHolder().getItemEditMessage();
		if(messageView == null)
			return;
		
		// Posted to the handler so it can be called from any thread.
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				Drawable icon = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
				// Bounds the drawable to the square preview size and shows it at the field's right
				// end.
				icon.setBounds(0, 0, (int)getApplicationContext().getResources().getDimension(R.dimen.view_newmessage_preview_size), (int)getApplicationContext().getResources().getDimension(R.dimen.view_newmessage_preview_size));
				messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
			}
		});
		
	}
	
	public void setSecureMessage(boolean isSecure) {
		_isSecure = isSecure;
	}
	
	@Override
	public boolean isSecureMessage() {
		// SMS recipients are never secure, whatever the flag says.
		return !isSms() && _isSecure;
	}
	
	@Override
	public void onCheckedChangedSecure(CompoundButton v) {
		// Uses the checkbox's new state directly as the secure flag.
		Ln.d("fc_tmp", "SCNewMessageController.onCheckedChangedSecure() - checked: %s", v.isChecked());
		enableSecureMessage(v.isChecked());		
	}
	
	protected void onEnableSecureMessageFailed() {
		// Shows the no-public-key toast and unchecks the secure box.
		Toast.makeText(getContext(), R.string.sc_secmessage_no_pubkey, Toast.LENGTH_SHORT).show();
		setChecked(getViewHolder().getItemCheckboxSecure(), false);
	}
	
	@Override
	public void enableSecureMessage(boolean enable) {
		Ln.d("fc_tmp", "ChatInputController.enableSecureMessage() - enable: %b", enable);
		// Does nothing before a view holder exists.
		if(getViewHolder() == null)
			return;
		
		// For SMS, the lock controls are hidden and the flag forced off.
		if(isSms()) {
			Ln.w("fc_tmp", "* * * Warning: ChatInputController.enableSecureMessage() - Secure messaging is not supported for SMS");
			setChatEditTextLockIconVisible(false);
			setSecureMessage(false);
			return;
		}
		
		// Icon, checkbox and flag are updated together so they cannot disagree.
		setChatEditTextLockIcon(enable);
		setSecureMessage(enable);		
	}
	
	public void onInitSecureMessaging() {
		// Reads the global switch with the SDK context, not this controller's context.
		boolean globalEnabled = SCSecurityFacade.instance().isSecureMessagingEnabled(C2CallSdk.context());
		Ln.d("fc_tmp", "ChatInputController.onInitSecureMessaging() - globalEnabled: %b, contact: %s", globalEnabled, getData());
		// Example: an in-app contact without a public key gets a visible lock and ends unlocked,
		// because enableSecureMessage(false) overrides the preceding true icon.
		if(globalEnabled && getData() != null && !isSms()) {
			setChatEditTextLockIconVisible(true);
			setChatEditTextLockIcon(true);
			// Secure is enabled only when the contact has a non-empty public key.
			enableSecureMessage(!StringUtil2.isEmpty(getData().getPublicKey()));
		} else {
			setChatEditTextLockIcon(false);
			enableSecureMessage(false);				
		}			
	}
	
	@Override
	public void onControllerEvent(SCBaseControllerEvent event) {
		Ln.d("fc_tmp", "SCNewMessageController.onMediatorEvent() - %s", event);
		// Only NumberPicked is handled; other event types are ignored.
		switch(event.getEventType()) {
		case NumberPicked: {
			SCNumberPickedEvent npe = (SCNumberPickedEvent)event;
			Ln.d("fc_tmp", "SCNewMessageController.onMediatorEvent() - %s", npe.getId());
			onContactChanged(npe.getId());
		} break;
		}
	}
	
	@SCEventCallback(threadMode=SCThreadMode.MainThread)
	protected void onEvent(SCInsufficientCreditEvent evt){		
		// The credit event is only logged here.
		Ln.d("fc_tmp", "SCNewMessageController.onEvent() - evt: %s", evt);
	}
	
	protected void onUpdatePriceInfo() {
		Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - isSms: %b", isSms());
		// Price lookup is for SMS recipients only and needs a live context.
		if(getContext(false) == null || !isSms())
			return;
		
		// Cancels an earlier price request so a stale price does not arrive after a recipient
		// change.
		if (_priceInfoUpdateTask != null && !_priceInfoUpdateTask.isCancelled())
			_priceInfoUpdateTask.cancel(true);
		
		// No lookup runs without a recipient id.
		if(_contact == null || StringUtil2.isEmpty(_contact.getId())) {
			Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - Receiver is empty.");
			return ;
		}
			 
		_priceInfoUpdateTask = new SimpleAsyncTask<Boolean>(getContext(), -1L, null) {
			@Override
			protected Boolean doInBackground(Void... params) {
				Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - doInBackground...");	
				try {
					
					// VAT comes from the profile and currency from the current credit; either
					// missing gives false.
					SCProfile profile = SCProfileHandler.instance().getProfile();
					if(profile == null)
						return false;
					boolean vat = profile.isVat();

					SCCredit credit = SCCoreFacade.instance().getCredit();
					if(credit == null) {
						return false;
					}
					SCCurrency currency = credit.getCurrency();
										
					C2CallServiceMediator c2connect = C2CallServiceMediator.getInstance();
					// Fetches the price of the number as XML from the service mediator and
					// converts it into an amount in that currency.
					String priceInfo = c2connect.getPriceOfNumber(_contact.getId(), currency, vat, true);
					_smsPrice = BillingConverter.fromXml(priceInfo, currency);
										
					// True only when a price was parsed. Any exception gives false, and the
					// finally block always logs completion.
					return _smsPrice != null;					
				} catch(Exception ex) { return false; }
				finally {
					Ln.d("fc_tmp", "SCNewMessageController.onUpdatePriceInfo() - doInBackground... - done.");	
				}
			}
			
			@Override
			protected void onSuccess(Boolean result) {
				// Redecorates the price on success with either result, so the view reflects the
				// current _smsPrice.
				if(_decorator != null) {
					_decorator.decoratePriceInfo(SCNewMessageController.this);
				}
			}
		};
		
		_priceInfoUpdateTask.execute();
		
	}
	
	/**
	 * Chooses the delay used by the contact lookup task in onContactChanged.
	 */
	public void setShowPriceInfoIdleDialog(boolean showIdleDialog) {
		_showPriceInfoIdleDialog = showIdleDialog;
	}
	
	public boolean getShowPriceInfoIdleDialog() {
		return _showPriceInfoIdleDialog;
	}
	
	public boolean isShowIdleDialogWhileSending() {
		return _showIdleDialogWhileSending;
	}

	public void setShowIdleDialogWhileSending(boolean showIdleDialogWhileSending) {
		_showIdleDialogWhileSending = showIdleDialogWhileSending;
	}

	public void setDecorator(INewMessageDecorator decorator) {
		Ln.d("fc_tmp", "SCNewMessageController.setDecorator() - decorator: %s", decorator);
		// A new decorator redraws the whole screen immediately.
		_decorator = decorator;
		if(_decorator != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) { 
		Ln.d("fc_tmp", "----- --- SCNewMessageController.onActivityResult() - request: %d, result: %d", requestCode, resultCode);
		// The recipient id is always passed; the public key only when secure is on.
		String to = null;
		String pubkey = null;
		if(_contact != null) {
			to = _contact.getId();
			if(_isSecure) {
				pubkey = _contact.getPublicKey();
			}
		}
		
		Activity activity = getContextActivity();
		
		// The result handler gets this controller as finish listener, so a chosen attachment
		// returns through onRichMediaSelectionFinished.
		if(activity != null) {
			SCNewMessageRichMediaResultHandler.instance().onActivityResult(activity, getFragment(), requestCode, resultCode, data, to, pubkey, SCNewMessageController.this);
		}

		// Only successful results carry the controller event extra.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}
		
		// The controller event travels as a parcelable extra under this key; without one there is
		// nothing more to do.
		SCBaseControllerEvent evt = data.getParcelableExtra("fc_extra_data_controller_event");
		if(evt == null) {
			return;
		}
		
		switch (evt.getEventType()) {
		case SharePlace: {
			SCSharePlaceEvent splEvt = (SCSharePlaceEvent)evt;			
			splEvt.getLocation();
		} break;
		
		case ShareLocation: {
			SCShareLocationEvent slEvt = (SCShareLocationEvent)evt;
			slEvt.getLocation();
			slEvt.getAddress();
		} break;
		
		
		}
		
	}
	
	@Override
	public void clearAttachment() {
		// The attachment reference is cleared at once. The thumbnail reset is posted to the
		// handler because this also runs inside the send task's pre-execute step.
		_sendObject = null;
		if(_decorator != null) {
			// The posted runnable reads _decorator when it runs.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					_decorator.decorateRichMessageThumb(SCNewMessageController.this, null);
				}
			});
		}
	}
	
	public void showAttachmentButton() {
		// Returns at once unless media messages cannot carry text.
		if(_allowTextForMediaMessages) {
			return;
		}
		
		// A running fade blocks a new one.
		if(_isAnimating) {
			return;
		}
		// Fades only when the attach button is hidden; otherwise the buttons are already in that
		// state.
		if(!isShown(getViewHolder().getItemButtonAttach())) {
			// Over 250 ms the send button fades out, then send is hidden and attach shown.
			_fadeOut.setDuration(250);
			_fadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					_isAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(getViewHolder().getItemButtonSend(), false);
					setVisibility(getViewHolder().getItemButtonAttach(), true);
					_isAnimating = false;
				}
			});
			getViewHolder().getItemButtonSend().startAnimation(_fadeOut);
		}
		
	}
	
	public void showSendButton() {
		if(_allowTextForMediaMessages) {
			return;
		}
		
		if(_isAnimating) {
			return;
		}
		
		// Mirror of showAttachmentButton: the attach button fades out over 250 ms, then send is
		// shown.
		_fadeOut.setDuration(250);
		
		if (!isShown(getViewHolder().getItemButtonSend())) {
			_fadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					_isAnimating = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(getViewHolder().getItemButtonAttach(), false);
					setVisibility(getViewHolder().getItemButtonSend(), true);
					_isAnimating = false;
				}
			});
			
			getViewHolder().getItemButtonAttach().startAnimation(_fadeOut);			 
		}
	}
	

	@Override
	public void setAllowTextForMediaMessages(boolean allow) {
		// Setting this to false turns on the send/attach toggle in onTextMessageChanged.
		_allowTextForMediaMessages = allow;
	}
	
	@Override
	public boolean isAllowTextForMediaMessages() {
		return _allowTextForMediaMessages;
	}
	//-------------------------------------------------------------------------------
	
}
