/*
 * Drives a dialpad screen. It binds click and text listeners to the views its view holder
 * supplies, keeps the typed number in an edit box, and hands formatting and E.164 conversion to a
 * phone-number input handler that is created at the end of onBindViewHolder. Each text change runs
 * that handler, cancels any running price lookup, and may start a new background AsyncTask whose
 * result is written to the price text on the UI thread. Calls go to CallManager with the handler's
 * E.164 number. Contact picking uses ACTION_PICK and comes back through onActivityResult. The
 * controller subscribes to the core facade event bus in onCreate and unsubscribes in onDestroy,
 * which lets it receive credit updates on the main thread.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.pub.activities.common.SCActivityRequestCodes;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialog.SCDialogDialAssist;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCDialpadController extends SCBaseController<IDialpadViewHolder> implements IDialpadController{
	
	/**
	 * Assigned in onBindViewHolder only after every listener is attached, so methods that a
	 * listener can reach before then check it for null.
	 */
	private SCPhoneNumberInputHandler _phoneNumberInputHandler;
	/**
	 * The latest price lookup. Each qualifying text change cancels it and replaces it with a new
	 * task.
	 */
	private GetPriceInfoThread _priceInfoThread;
	/**
	 * The location handed to the phone number formatter when onDeleteClick reformats the shortened
	 * number.
	 */
	private SCPhoneNumberLocation _currentLocation;
	/**
	 * Read by onAssistDismiss, which copies the dialog's number into the edit box only when the
	 * dialog returned Positive.
	 */
	private SCDialogDialAssist _dialogDialAssist;
	
	public SCDialpadController(View rootView, SCViewDescription viewDescription){
		super(rootView, viewDescription);
		
	}

	
	/**
	 * Get the current phone number in international E164 format.
	 */
	@Override
	public String getE164Number(){
		return _phoneNumberInputHandler.getE164Number();
	}
	
	public SCPhoneNumberInputHandler getPhoneNumberInputHandler(){
		return _phoneNumberInputHandler;
	}
	
	/**
	 * Get the current raw number in national/international format (as displayed in the edit box of the Dialpad).
	 */
	@Override
	public String getRawNumber(){
		// Yields an empty string when SCBaseController.getText gives null, so callers such as
		// onDeleteClick can take length() without a null check.
		return 	SCBaseController.getText(getViewHolder().getItemEditNumber()) != null ? getViewHolder().getItemEditNumber().getText().toString() : "";	
	}

	/**
	 * A "+" may only be typed into an empty box, so it can only be the first character. For
	 * example, "" gives true and "49" gives false.
	 */
	protected boolean isAddSignValid() {
		String s = getRawNumber();
		return ((s != null && s.length() == 0));
	}	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		Ln.d("fc_tmp","DefaultDialpadMediator.onActivityResult() - resultCode: %d, requestCode: %d", resultCode, requestCode);
		
		// Every non-OK result, including a cancelled pick, is dropped here for every request code,
		// so the superclass never sees it either.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch(requestCode){
			// result of the number picker started in pickNumber()
			case SCActivityRequestCodes.PICK_NUMBER:{
				Uri uri = data.getData();
				Activity activity = getContextActivity();
				if(activity == null)
					return;
				
				// Reads the first row of the picked phone URI. The number is looked up by column
				// name and run through PhoneNumberConverter before setNumber converts it again.
				Cursor cursor = activity.managedQuery(uri, null, null, null, null);
				cursor.moveToNext();
				try {
					String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
					number = PhoneNumberConverter.getDefaultInstance().convert(number);
					
					Ln.d("fc_tmp","DefaultDialpadMediator.onActivityResult() - number: %s", number);
					setNumber(number);
				}
				catch(Exception e){
					e.printStackTrace();
					Toast.makeText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error), Toast.LENGTH_SHORT).show();

				}
			}
			break;
			
			default:
				// Request codes other than PICK_NUMBER go to the base controller's handling.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
		
	}
	
	@Override
	public void onAddSignClick(View v){
		// Enforces isAddSignValid, so a second or later "+" is silently ignored.
		if(isAddSignValid()){
			if(getViewHolder().getItemEditNumber() != null)
				getViewHolder().getItemEditNumber().append("+");
		}
	}
	
	protected void onAssistDismiss(){
		if(_dialogDialAssist != null
		&& _dialogDialAssist.getReturnType() == SCDialogDialAssist.ReturnType.Positive){
			String number = _dialogDialAssist.getNumber();
			if(number != null
			&& getViewHolder().getItemEditNumber() != null) {
				getViewHolder().getItemEditNumber().setText(number);
			}
		}
	}
	
	protected void onBindItemButtonAddSign(IDialpadViewHolder vh) {
		// Each bind method returns early when the layout lacks its view, so a layout may omit any
		// of these controls.
		View v = vh.getItemButtonAddSign();
		if(v == null)
			return;
				
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onAddSignClick(v);
				
			}
		});
	}


	protected void onBindItemButtonAssist(IDialpadViewHolder vh) {
		View v = vh.getItemButtonAssist();
		if(v == null)
			return;
				
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The assist button is routed through onExtraButton2Click, which subclasses can
				// override.
				onExtraButton2Click(v);
			}
		});
	}
	
	protected void onBindItemButtonBrowseAreas(IDialpadViewHolder vh) {
		View v = vh.getItemButtonBrowseAreas();
		if(v == null)
			return;
				
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBindItemButtonBrowseAreas() - %s", vh.getItemButtonBrowseAreas());
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onBrowseAreas(v);
				
			}
		});
	}


	protected void onBindItemButtonContacts(IDialpadViewHolder vh) {
		View v = vh.getItemButtonContacts();
		if(v == null)
			return;
				
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The contacts button goes through onExtraButton1Click, which opens the phone
				// number picker.
				onExtraButton1Click(v);
			}
		});
	}

	
	protected void onBindItemButtonDelete(IDialpadViewHolder vh) {
		View v = vh.getItemButtonDelete();
		if(v == null)
			return;
				
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onDeleteClick(v);
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				onDeleteLongClick(v);
				// Returning true consumes the long press, so a clear is not followed by a
				// single-character delete.
				return true;
			}
		});
	}


	protected void onBindItemButtonNumbers(IDialpadViewHolder vh) {
		
		// Covers digits 0 to 9. The loop index is copied into a final local so that each listener
		// reports its own digit.
		for(int i = 0;i < 10;i++) {
			final int buttonIndex = i;
			View v = vh.getItemButtonNumber(i);
			
			if(v == null)
				continue;
						
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNumberClick(v, buttonIndex);
				}
			});
		
		
		}
	}


	protected void onBindItemButtonSMS(IDialpadViewHolder vh) {
		View v = vh.getItemButtonSMS();
		
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBindItemButtonSMS() - %s", v);

		if(v != null){
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSmsClick(v);
				}
			});
		}
	}


	protected void onBindItemEditNumber(IDialpadViewHolder vh) {
		EditText editNumber = vh.getItemEditNumber();
			if(editNumber != null) {
				editNumber.addTextChangedListener(new TextWatcher() {
						
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Every edit, including programmatic setText from delete, clear, setNumber
						// and assist, reaches onNumberChanged through this watcher.
						onNumberChanged(s);
					}
				});
	
			}
	}
	
	
	protected void onBindItemTextCredits(IDialpadViewHolder vh) {
		vh.getItemTextCredits();
	}


	protected void onBindItemTextNumberInfo(IDialpadViewHolder vh) {
		TextView textNumberInfo = vh.getItemTextNumberInfo();
		
		if(textNumberInfo == null)
			return;
			
		textNumberInfo.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onNumberInfoClick(v);
			}
		});
	}

	protected void onBindItemTextPriceInfo(IDialpadViewHolder vh) {
		vh.getItemTextPriceInfo();
	}


	@Override
	public void onBrowseAreas(View v) {
		Ln.d("fc_tmp","DefaultDialpadMediator.onBrowseAreas()");
		
		if(_phoneNumberInputHandler == null)
			return;
		
		// Lets the input handler react to a browse-areas or number-info tap. Both buttons end up
		// here.
		_phoneNumberInputHandler.onNumberInfoClicked();
	}
	
	
	protected void onCall(String number){
		Ln.d("fc_tmp", "SCDialpadController.onCall() - number: %s", number);
		// Dials the handler's current E.164 number, passing this controller to CallManager.
		CallManager.getInstance().call(this, _phoneNumberInputHandler.getE164Number(), true, false, false);		
	}

	@Override
	public void onCallClick(View v) {
		Ln.d("fc_tmp","DefaultDialpadMediator.onCallClick() - %s", _phoneNumberInputHandler.getE164Number());
		
		// When handleMustBeOnline returns true, the click is dropped without calling.
		if(handleMustBeOnline())
			return;
		
		// An empty E.164 number neither records the analytics event nor places a call.
		if(!StringUtil2.isEmpty(_phoneNumberInputHandler.getE164Number())){
			Flurry.onEvent(FlurryEventType.CallByDialpad);
			onCall(_phoneNumberInputHandler.getE164Number());
		}
	}	
	
	
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher resultDispatcher) {
		super.onCreate(context, resultDispatcher);
		
		// Registers onEvent for SCCreditUpdateEvent. This is paired with the unsubscribe in
		// onDestroy.
		SCCoreFacade.instance().subscribe(this);

		// The subscription comes first, so any credit update posted after this refresh request can
		// reach onEvent.
		C2CallServiceMediator.getInstance().refreshUserCredit();
	
	}

	
	protected SCPhoneNumberInputHandler onCreatePhoneNumberInputHandler(IDialpadViewHolder vh){
		// A hook for subclasses. It gives the handler the edit box, info text, flag image and
		// browse button it updates, plus the controller's handler.
		return new SCPhoneNumberInputHandler(
				this,
				vh.getItemEditNumber(),
				vh.getItemTextNumberInfo(),
				vh.getItemImageFlag(),
				vh.getItemButtonBrowseAreas(),
				getHandler(), 
				true);
	}
	
	
	@Override
	public void onDeleteClick(View v) {
		if(getViewHolder().getItemEditNumber() == null)
			return;
		
		String raw = getRawNumber();
		if(raw.length() == 0) {
			return;
		}
		
		// The last character is removed only after PhoneNumberConverter.stripInvalidChars. The
		// remainder is then reformatted for _currentLocation and written back, which triggers
		// onNumberChanged.
		raw = PhoneNumberConverter.stripInvalidChars(raw);
		raw = raw.substring(0,raw.length() - 1);
		
		raw = C2CallSdk.phoneNumberFormatter().format(raw, _currentLocation);
		
		getViewHolder().getItemEditNumber().setText(raw);
		
	}

	@Override
	public void onDeleteLongClick(View v) {
		if(getViewHolder().getItemEditNumber() == null)
			return;
		
		getViewHolder().getItemEditNumber().setText("");
		// Clearing the text is followed by a forced handler update.
		_phoneNumberInputHandler.update(true);
	}	
	
	
	@Override
	public synchronized void onDestroy() {
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread, so it can write the credit value's string form straight into the
	 * credits view.
	 */
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCCreditUpdateEvent evt){
		Ln.d("fc_tmp", "SCDialpadController.onEvent() - evt: %s", evt);
		IDialpadViewHolder vh = getViewHolder();
		if(vh != null){
			SCBaseController.setText(vh.getItemTextCredits(), evt.getValue().toString());
		}
	}	
	
	
	@Override
	public void onExtraButton1Click(View v) {
		pickNumber();		
	}


	@Override
	public void onExtraButton2Click(View v) {
		

	}


	@Override
	public void onNumberChanged(Editable s) {
		
		if(_phoneNumberInputHandler == null)
			return;
		
		_phoneNumberInputHandler.onEditNumberTextChanged(false, null);
		
		/**
		 * Update price info
		 */
		
		if(_priceInfoThread != null) {
			// A cancelled AsyncTask never calls onPostExecute, so a slow earlier lookup cannot
			// overwrite the price for the newer number.
			_priceInfoThread.cancel(true);
		}
		
		String number = _phoneNumberInputHandler.getE164Number();
		
		// getE164Number must not return null here. Under two characters, both SMS and price are
		// hidden. Otherwise a lookup starts, and SMS shows only above ten characters: for example
		// "+4930" (5) keeps SMS hidden, while "+49301234567" (12) shows it.
		if(number.length() < 2){
			SCBaseController.setVisibility(getViewHolder().getItemButtonSMS(), View.INVISIBLE);
			SCBaseController.setVisibility(getViewHolder().getItemTextPriceInfo(), View.INVISIBLE);
		} else {
			_priceInfoThread = new GetPriceInfoThread();
			_priceInfoThread.execute();
			
			SCBaseController.setVisibility(getViewHolder().getItemTextPriceInfo(), View.VISIBLE);
			SCBaseController.setVisibility(getViewHolder().getItemButtonSMS(), number.length() > 10);
		}
		
	}


	
	@Override
	public void onNumberClick(View v, int index) {
		if(_phoneNumberInputHandler == null)
			return;
		
		// Only a non-null DialButtonType that reports isNumber appends its text to the box.
		DialButtonType dialButton = DialButtonType.createNumber(index);
		if(dialButton != null && dialButton.isNumber()){
			if(getViewHolder().getItemEditNumber() != null){
				String raw = getRawNumber();
				
				getViewHolder().getItemEditNumber().append(dialButton.toString());
				getViewHolder().getItemEditNumber().setSelection(raw.length());
				
			}
		}	
	}	
	
	@Override
	public void onNumberInfoClick(View v) {
		onBrowseAreas(v);
	}
	
	
	protected void onPriceInfoChanged(String priceInfo){
		if(getViewHolder() != null){
			// A null price from a failed lookup is shown as an empty string.
			SCBaseController.setText(getViewHolder().getItemTextPriceInfo(), StringUtil2.nullToEmpty(priceInfo));
		}
	}	
	
	@Override
	public void onSmsClick(View v) {
		try {
			Activity activity = getContextActivity();
			if(activity == null)
				return;
			
			// Builds an ad hoc contact from the E.164 number and opens the new-message screen as
			// an activity. Failures are only printed.
			SCFriendData number = ContactExtra.newContact(_phoneNumberInputHandler.getE164Number());
	
			C2CallSdk.startControl().openNewMessage(activity, null, R.layout.sc_new_message, number, StartType.Activity);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public boolean pickNumber(){
	
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(Phone.CONTENT_TYPE);  
		
		// When no app resolves ACTION_PICK for phone entries, nothing starts and false is
		// returned.
		boolean resolvable = IntentUtil3.isIntentResolvable(getContext(), intent);
		if(resolvable) {
			// PICK_NUMBER is handled in onActivityResult()
			startActivityForResult(intent, SCActivityRequestCodes.PICK_NUMBER);
		}
		
		return resolvable;
		
	}

	
	@Override
	public void setNumber(String number){
		// Normalises the number with PhoneNumberConverter before it lands in the edit box, where
		// the text watcher picks it up.
		String s = PhoneNumberConverter.getDefaultInstance().convert(number);
		SCBaseController.setText(getViewHolder().getItemEditNumber(), s);
	}
	
	@Override
	protected void onBindViewHolder(IDialpadViewHolder vh) {
		// Listeners are attached before the input handler exists. Text changes fired during
		// handler construction therefore stop at the null check in onNumberChanged.
		onBindItemTextCredits(vh);
		onBindItemEditNumber(vh);
		onBindItemButtonSMS(vh);
		onBindItemTextPriceInfo(vh);
		onBindItemTextNumberInfo(vh);
		onBindItemButtonBrowseAreas(vh);
		onBindItemButtonNumbers(vh);
		onBindItemButtonAddSign(vh);
		onBindItemButtonDelete(vh);
		onBindItemButtonContacts(vh);
		onBindItemButtonAssist(vh);
		onBindItemButtonCall(vh);
		
		_phoneNumberInputHandler = onCreatePhoneNumberInputHandler(vh);
		// The browse button is handed to the handler but hidden here. Browsing stays reachable
		// through the number-info text.
		_phoneNumberInputHandler.setShowBrowseButton(false);
		
		Ln.d("fc_tmp", "DefaultDialpadMediator.onBindViewHolder() - browseAreas: %s", vh.getItemButtonBrowseAreas());
	}


	private void onBindItemButtonCall(IDialpadViewHolder vh) {
		View v = vh.getItemButtonCall();
		if(v == null)
			return;
				
		v.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				onCallClick(v);
			}
		});
	}

	
	/**
	 * A non-static inner task. It reads _phoneNumberInputHandler on a background thread when it
	 * runs, not when it is started.
	 */
	private class GetPriceInfoThread extends AsyncTask<Void, Void, String>{
		
		@Override
		protected String doInBackground(Void... arg0) {
			String priceInfo = null;
			
			try {
				SCProfileHandler profile = SCProfileHandler.instance();
				// The VAT flag from the profile and the credit's currency decide how getPriceText
				// renders the price.
				final boolean vat = profile.isVat();
				final SCCurrency currency = SCCoreFacade.instance().getCredit().getCurrency();

				
				final String number = _phoneNumberInputHandler.getE164Number();
				
				
				// Builds the price text for the number, with the per-minute unit label from
				// resources.
				priceInfo = C2CallServiceMediator.getInstance().getPriceText(number, currency, vat, getApplicationContext().getString(R.string.sc_priceinfo_unit_minute));
				
				// A cancelled task returns null and gets no onPostExecute. Any exception also
				// leaves null, which onPostExecute shows as an empty price.
				if(isCancelled())
					return null;
			}
			catch(Exception e) {
			}
			
			return priceInfo;
		}
		
		@Override
		protected void onPostExecute(String result) {
			onPriceInfoChanged(result);
		}
		
	}

	@Override
	protected IDialpadViewHolder onCreateViewHolder(View rootView, SCViewDescription viewDescription) {
		// Supplies the dialpad view holder that getViewHolder returns throughout this controller.
		return new SCDialpadViewHolder(rootView, viewDescription);
	}
}
