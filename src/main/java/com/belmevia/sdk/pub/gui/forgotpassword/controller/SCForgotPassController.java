/*
 * Drives a password-reset screen with an email field and a submit button, revalidating the field
 * on each edit and sending the reset request in the background. The last validation result is kept
 * in _validationResult, which sets the field error and the button state, and each change in
 * validity is announced with an event. Submitting, from the editor action or the button, checks
 * the validator again and then calls the service mediator off the UI thread, finishing the
 * controller in onSuccess. onCreate has to run before any edit or submit, because it builds the
 * validator the other methods use.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.validation.EmailValidator;
import com.belmevia.sdk.validation.Validator;
import com.belmevia.sdk.validation.ValidationResult;

public class SCForgotPassController extends
		SCBaseController<IForgotPassViewHolder> implements
		IForgotPassController {

	/**
	 * Null until the first validation with a bound view holder, and isInputValid treats null as
	 * invalid.
	 */
	private ValidationResult _validationResult = null;
	/**
	 * Holds the value from setData or from the latest edit, but submission reads the field itself
	 * through getEmail.
	 */
	private String _data;
	private Validator _emailValidator;
	
	public SCForgotPassController(View parent, SCViewDescription vd) {
		super(parent, vd);
	}

	@Override
	public String getData() {
		return _data;
	}

	@Override
	public boolean isInputValid() {
		return _validationResult != null && _validationResult.isValid();
	}

	@Override
	public void onButtonSubmitClick(View v) {
		submit();
	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
		final String emailHint = context.getResources().getString(R.string.sc_hint_enter_email);
		// The validator exists only from here on, so onValidateInput and onSubmit depend on
		// onCreate having run.
		_emailValidator = new EmailValidator(emailHint);
		// Sets the first error and button state for any text already in the field, and does
		// nothing if no view holder is bound.
		onValidateInput();
	}

	@Override
	public boolean onEditEmailAction(TextView v, int id, KeyEvent event) {
		submit();
		// Returning true marks the editor action as handled, so the action key submits.
		return true;
	}

	@Override
	public void onEditEmailChanged(TextView v, Editable s) {
		// onValidateInput reads the field's text itself, not _data, so the order of these two
		// lines does not change the result.
		onValidateInput();		
		this._data = s.toString();
	}

	protected void onInputValidityChanged(){
		// Runs only when validity flips, so listeners get one event per transition, carrying the
		// new state.
		SCInputValidityChangedEvent event = new SCInputValidityChangedEvent(_validationResult.isValid());
		fireEvent(event);
	}
	
	protected void onSubmit(){
		// The editor action reaches this method even while the submit button is disabled, so an
		// invalid result here stops with only a log entry.
		if(!_emailValidator.getResult().isValid()){
			Ln.e("fc_tmp", "* * * Warning: DefaultForgotPassMediator.submit() - email is not valid: %s", getEmail());
			return;
		}
		
		// The two resource strings passed to the task are its success and failure messages.
		new SimpleAsyncTask<Boolean>(getContext(), 0L,
				getApplicationContext().getString(R.string.sc_msg_forgot_password_success),
				getApplicationContext().getString(R.string.sc_msg_forgot_password_fail)) {

			@Override
			protected Boolean doInBackground(Void... params) {
				String email = SCForgotPassController.this.getEmail();
				Ln.d("fc_tmp", "SCForgotPassController.submit() - background task - email: %s", email);
				// An empty field gives false without contacting the server.
				if(StringExtra.isNullOrEmpty(email))
					return false;
					
				return C2CallServiceMediator.getInstance().sendPasswordEmail(email);
			}

			@Override
			protected void onSuccess(Boolean result) {
				Ln.d("fc_tmp", "SCForgotPassController.submit() - success");
				// The result value is not inspected here before the controller is finished.
				SCForgotPassController.this.finish();
			}
		}.execute();
		
	}
	
	protected void onValidateInput() {
		// With no holder bound there is nothing to validate, and _validationResult keeps its old
		// value.
		if(getViewHolder() == null)
			return;
		
		// Null counts as invalid. For example, an empty field at start gives invalid to invalid
		// and no event, and typing a valid address then gives false to true and one event.
		boolean validOld = _validationResult != null && _validationResult.isValid();
		String emailText = getText(getViewHolder().getItemEditEmail());
		_validationResult = _emailValidator.validate(emailText);
		
		if(_validationResult.isValid()) {
			setError(getViewHolder().getItemEditEmail(), null);
			setEnabled(getViewHolder().getItemButtonSubmit(), true);
		} else {
			setError(getViewHolder().getItemEditEmail(), _validationResult.getMessage());
			setEnabled(getViewHolder().getItemButtonSubmit(), false);
		}
		
		if(validOld != _validationResult.isValid())
			onInputValidityChanged();
	}
	

	@Override
	public void setData(String data) {
		this._data = data;
		setText(getViewHolder().getItemEditEmail(), data);
	}
	
	@Override
	public void submit() {
		Ln.d("fc_tmp", "SCForgotPassController.submit()");
		onSubmit();
	}

	@Override
	protected void onBindViewHolder(IForgotPassViewHolder viewHolder) {
		// Fails early because both bind steps dereference the holder.
		if(viewHolder == null)
			throw new IllegalStateException("ViewHolder must not be null!");
		
		onBindEditEmail(viewHolder);
		onBindButtonSubmit(viewHolder);
	}
	
	private void onBindEditEmail(final IForgotPassViewHolder viewHolder) {
		bindTextWacther(viewHolder.getItemEditEmail(), new TextWatcher() {
			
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
				// Each completed edit goes to onEditEmailChanged, with the field taken from the
				// holder.
				onEditEmailChanged(viewHolder.getItemEditEmail(), s);
				
			}
		});
		
		bindEditActionListener(viewHolder.getItemEditEmail(), new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Passes on onEditEmailAction's answer, which is always true.
				return onEditEmailAction(v, actionId, event);
			}
		});
	}
	
	private void onBindButtonSubmit(final IForgotPassViewHolder viewHolder) {
		
		bindClickListener(viewHolder.getItemButtonSubmit(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonSubmitClick(v);
				
			}
		});
	}
	

	private String getEmail() {
		// Live text from the field, read independently of _data.
		return getText(getViewHolder().getItemEditEmail());
	}
	
	@Override
	protected IForgotPassViewHolder onCreateViewHolder(View parent,
			SCViewDescription vd) {
		// Builds the holder that the bind methods and getters work on.
		return new SCForgotPassViewHolder(parent, vd);
	}
	

}
