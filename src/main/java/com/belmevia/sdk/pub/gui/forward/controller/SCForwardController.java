/*
 * Drives a call-forwarding settings screen with a phone field, an on/off switch and a save button.
 * Each edit or switch change revalidates the number. Save is disabled and an error shown only
 * while forwarding is on and the number is invalid, and typing sets the switch from whether the
 * field has text. While online, saving converts the number in the background and then saves or
 * deletes the forward through the service mediator. On success it updates the stored profile,
 * posts a sticky profile update event and asks the listener to finish. The decorator runs in
 * onCreate and again each time setData replaces the data.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.common.ApiResponse;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.forward.decorator.IForwardDecorator;
import com.belmevia.sdk.pub.gui.forward.decorator.SCForwardDecorator;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;
import com.belmevia.sdk.validation.PhoneValidator;
import com.belmevia.sdk.validation.ValidationResult;

public class SCForwardController extends SCBaseController<IForwardViewHolder>
		implements IForwardController {

	/**
	 * setDecorator can replace this, and a null decorator skips decoration.
	 */
	private IForwardDecorator _decorator = new SCForwardDecorator();
	/**
	 * The save task writes the number and the switch state into this object before sending it.
	 */
	private SCCallForward _data = new SCCallForward();
	/**
	 * Built in onCreate, and until then onValidateInput returns without doing anything.
	 */
	private PhoneValidator _phoneNumberValidator;

	public SCForwardController(View vParent, SCViewDescription vd) {
		super(vParent, vd);

	}

	@Override
	public SCCallForward getData() {
		return _data;
	}

	@Override
	public void onButtonSaveClick(View v) {
		Ln.d("fc_tmp", "SCForwardController.onButtonSaveClick()");
		// When offline the click is ignored, with no task and no message.
		if (!ConnectionGuard.getInstance().isOnline()) {
			return;
		}

		new SimpleAsyncTask<Boolean>(getContext(), 0L,
				getApplicationContext().getString(
						R.string.sc_msg_std_settings_saved),
				getApplicationContext().getString(
						R.string.sc_msg_unknown_error)) {

					@Override
					protected void onSuccess(Boolean result) {
						Ln.d("fc_tmp",
								"SCForwardController.onButtonSaveClick() - onSuccess()");
						// Hides the soft keyboard from the phone field's window, but only if the
						// field exists.
						final TextView editPhone = SCForwardController.this.getViewHolder().getItemEditPhoneNumber();
						if(editPhone != null){
							InputMethodManager imm = (InputMethodManager) SCForwardController.this.getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editPhone.getWindowToken(), 0);
						}
						
						SCProfile profile = SCProfileHandler.instance().getProfile();
						// The profile receives the same instance the background task just filled.
						profile.setCallForward(SCForwardController.this.getData());
						Ln.d("fc_tmp", "SCForwardController.onButtonSaveClick() - notify external change - forward: %s", SCForwardController.this.getData());
						// Posted sticky, so subscribers that register later still receive this
						// update.
						EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
						Flurry.onEvent(FlurryEventType.SetCallForward);
						// The finish event is sent only when a request listener is set.
						if (SCForwardController.this.getRequestListener() != null) {
							SCForwardController.this.getRequestListener().onControllerEvent(
									new SCFinishEvent());
						}
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						Ln.d("fc_tmp",
								"SCForwardController.onButtonSaveClick() - background task...");
						// setData accepts null, so a fresh object is made before any field is
						// written.
						if (_data == null) {
							_data = new SCCallForward();
						}
						
						// The text is tidied by toNiceString and then converted by the default
						// converter, and the converted form is what gets stored and sent.
						String phonenumber = StringExtra.toNiceString(getText(SCForwardController.this.getViewHolder().getItemEditPhoneNumber()));
						String number = PhoneNumberConverter.getDefaultInstance().convert(phonenumber);
						
						// A number of at least two characters is required while the switch is
						// on. An empty field, or one the converter rejects, then fails before any
						// server call.
						if (isChecked(SCForwardController.this.getViewHolder().getItemSwtichOnOff())
								&& (number == null || number.length() < 2)) {
							return false;
						}

						// With the switch off, the converted number is stored as it is, even when
						// it is null or short.
						_data.setForwardTo(number);
						_data.setEnableForward(isChecked(SCForwardController.this.getViewHolder().getItemSwtichOnOff()));

						SCCallForward forward = SCForwardController.this.getData();
						String response = null;
						// With the switch on the converted number is saved, and with it off the
						// forward is deleted whatever the field holds.
						if(forward.isEnabled())
							response = C2CallServiceMediator.getInstance().saveCallForward(forward.getForwardTo());
						else
							response = C2CallServiceMediator.getInstance().deleteCallForward();
						
						// No response from the mediator counts as a failure.
						if(response == null)
							return false;
						
						// a status code other than 0 marks a failed request
						boolean error = new ApiResponse(response).getStatusCode() != 0;
						Ln.d("fc_tmp",
								"SCForwardController.onButtonSaveClick() - background task... - done. Error: %b, response: %s", error, response);
						// For example, a response with status code 0 makes the task return true.
						return !error;
					}
				}.execute();

	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);	
		final String phoneHint = context.getString(R.string.sc_hint_enter_phone_number);
		final String defaultCC = context.getString(R.string.sc_default_country_code);
		// The validator is given the phone hint and a default country code, both taken from
		// resources.
		_phoneNumberValidator = new PhoneValidator(phoneHint, defaultCC);
		// Decorates once here, and setData decorates again whenever new data arrives.
		if (_decorator != null) {
			_decorator.decorate(this);
		}
	}

	@Override
	public void onEditPhoneNumberChanged(TextView v, Editable text) {
		onValidateInput();
		// Any text turns the switch on and an empty field turns it off, so the validation above
		// sees the switch as it was before this line.
		setChecked(getViewHolder().getItemSwtichOnOff(), text.length() > 0);
	}

	@Override
	public void onSwitchOnOffChanged(CompoundButton v, boolean checked) {
		onValidateInput();
	}

	protected void onValidateInput() {
		// Returns without changes until the holder, the validator built in onCreate and the phone
		// field all exist.
		if (getViewHolder() == null 
		 || _phoneNumberValidator == null
		||  getViewHolder().getItemEditPhoneNumber() == null)
			return;

		String number = getText(getViewHolder().getItemEditPhoneNumber());
		ValidationResult result = _phoneNumberValidator.validate(number);

		// The error shows only while the switch is on, and with it off any earlier error is
		// cleared.
		if (!result.isValid() && isChecked(getViewHolder().getItemSwtichOnOff())) {
			setError(getViewHolder().getItemEditPhoneNumber(), result.getMessage());
		} else {
			setError(getViewHolder().getItemEditPhoneNumber(), null);
		}
		
		// Save stays enabled unless the switch is on and the number is invalid. For example,
		// switch off with text "1" still allows saving, and the background task then deletes the
		// forward.
		boolean enabledSave = true;
		if (isChecked(getViewHolder().getItemSwtichOnOff()) && !result.isValid()) {
			enabledSave = false;
		}
		setEnabled(getViewHolder().getItemButtonSave(), enabledSave);
	}

	@Override
	public void setData(SCCallForward data) {
		// Null is accepted here, and the save task replaces it with a new object.
		this._data = data;
		Ln.d("fc_tmp", "SCForwardController.setData() - %s", data);
		if (_decorator != null)
			_decorator.decorate(this);
	}

	public void setDecorator(IForwardDecorator decorator) {
		this._decorator = decorator;
	}

	@Override
	protected void onBindViewHolder(IForwardViewHolder viewHolder) {
		// Binds the listeners for the field, the switch and the save button, in that order.
		this.onBindEditPhoneNumber(viewHolder);
		this.onBindSwitchOnOff(viewHolder);
		this.onBindButtonSave(viewHolder);

	}

	protected void onBindButtonSave(final IForwardViewHolder viewHolder) {
		bindClickListener(viewHolder.getItemButtonSave(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onButtonSaveClick(v);

					}
				});
	}

	protected void onBindEditPhoneNumber(final IForwardViewHolder viewHolder) {
		bindTextWacther(viewHolder.getItemEditPhoneNumber(), new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each completed edit goes to onEditPhoneNumberChanged, with the field taken from
				// the holder.
				onEditPhoneNumberChanged(viewHolder.getItemEditPhoneNumber(),
						s);

			}
		});
	}

	protected void onBindSwitchOnOff(final IForwardViewHolder viewHolder) {
		bindCheckChangedListener(viewHolder.getItemSwtichOnOff(),
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton v,
							boolean checked) {
						// Each switch change goes to onSwitchOnOffChanged, which revalidates the
						// number.
						onSwitchOnOffChanged(v, checked);
					}
				});

	}

	@Override
	protected IForwardViewHolder onCreateViewHolder(View parent,
			SCViewDescription vd) {
		// Builds the holder whose views the bind methods and getters use.
		return new SCForwardViewHolder(parent, vd);
	}
}
