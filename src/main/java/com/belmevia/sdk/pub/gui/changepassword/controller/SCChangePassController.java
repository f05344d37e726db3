/*
 * Drives a change-password form made of old, new and retype fields and a save button. Each text
 * change in any field reruns onValidateInput. That method checks the SHA-1 of the old-password
 * input against the service's stored password, requires a new password of at least six characters,
 * and requires the retype to match the new one. It then sets or clears each field's error, enables
 * or disables save, and fires an SCInputValidityChangedEvent only when the overall result flips.
 * The validators are built in onCreate, and onValidateInput dereferences them, so onCreate must
 * run before any validation. Save starts an async task that sends the new password to the service
 * and, on success, reports a SCFinishEvent to the request listener.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.validation.MatchValidator;
import com.belmevia.sdk.validation.Validator;
import com.belmevia.sdk.validation.MinLengthValidator;
import com.belmevia.sdk.validation.ValidationResult;
import com.belmevia.sdk.lib.util.HashUtil;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCChangePassController 
	extends SCBaseController<IChangePassViewHolder> 
	implements IChangePassController{

	//
	// Members
	//

	private Validator _oldPasswordValidator;
	/**
	 * Holds the length rule for the new password, set in onCreate.
	 */
	private Validator _newPassordValidator;
	/**
	 * Holds the rule that the retyped text must match the new password, set in onCreate.
	 */
	private Validator _retypePasswordValidator;
	/**
	 * Last overall validity, starting false; compared with each new result to detect flips, so an
	 * invalid first validation fires no event.
	 */
	private boolean _isValid = false;
	
	//
	// Constructor
	//
	
	public SCChangePassController(View view, SCViewDescription vd) {
		super(view, vd);
	}


	@Override
	protected void onBindViewHolder(IChangePassViewHolder holder) {
		
		// A null holder is rejected outright, while a null field inside it is tolerated by each
		// binder below.
		if(holder == null)
			throw new IllegalStateException("ViewHolder must not be null!");

		onBindEditNewPassword(holder);
		onBindEditOldPassword(holder);
		onBindEditRetypePassword(holder);
		onBindSaveButton(holder);
	}
	
	/**
	 * A layout without this field gets no watcher, and edits elsewhere still trigger full
	 * validation.
	 */
	private void onBindEditNewPassword(final IChangePassViewHolder vh){
		if(vh.getItemEditNewPassword() == null)
			return;

		vh.getItemEditNewPassword().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Passes the holder's current field, not the watcher's own reference, together
				// with the edited text; only afterTextChanged reacts, so validation runs once per
				// edit.
				onEditNewPassChanged(vh.getItemEditNewPassword(), s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	private void onBindEditOldPassword(final IChangePassViewHolder vh){

		if(vh.getItemEditOldPassword() == null)
			return;

		vh.getItemEditOldPassword().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				onEditOldPassChanged(vh.getItemEditOldPassword(), s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	private void onBindEditRetypePassword(final IChangePassViewHolder vh){
		if(vh.getItemEditRetypePassword() == null)
			return;

		vh.getItemEditRetypePassword().addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				onEditRetypePassChanged(vh.getItemEditRetypePassword(), s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	private void onBindSaveButton(IChangePassViewHolder holder) {
		SCBaseController.bindClickListener(
				holder.getItemButtonSave(), 
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						onButtonSaveClick(v);
					}

				});


	}


	@Override
	protected IChangePassViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
		return new SCChangePassViewHolder(view, vd);
	}
	/**
	 * Turns the save button off when any rule fails; it does nothing if the layout has no save
	 * button.
	 */
	protected void onInputInvalid() {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onInputInvalid() - buttonSave: %s"
				, this.getViewHolder().getItemButtonSave());

		if(this.getViewHolder().getItemButtonSave() == null)
			return;

		getViewHolder().getItemButtonSave().setEnabled(false);
	}
	protected void onInputValid() {
		Ln.d("fc_tmp", "DefaultChangePassMediator.onInputValid()");

		if(this.getViewHolder().getItemButtonSave() == null)
			return;

		this.getViewHolder().getItemButtonSave().setEnabled(true);
	}
	protected void onInputValidityChanged(){
		// The event carries the current _isValid, so this must be called only after that field has
		// been updated.
		SCInputValidityChangedEvent evt = new SCInputValidityChangedEvent(this._isValid);

		this.fireEvent(evt);
	}
	protected void onValidateInput(){
		if(this.getViewHolder() == null)
			return;

		// All three fields are read afresh on every call, so the result never depends on which
		// field triggered it.
		String oldPassword = SCBaseController.getText(getViewHolder().getItemEditOldPassword());
		String newPassword = SCBaseController.getText(getViewHolder().getItemEditNewPassword());
		String retypePassword = SCBaseController.getText(getViewHolder().getItemEditRetypePassword());

		// the stored password is kept hashed, so compare against the hash of the input
		oldPassword = HashUtil.sha1(oldPassword);
		
		
		// The old-password check compares the hashed input against C2CallServiceMediator's stored
		// password, using the same mismatch message as the retype check.
		ValidationResult vrOld = _oldPasswordValidator.validate(oldPassword, C2CallServiceMediator.getInstance().getPassword());
		ValidationResult vrNew = _newPassordValidator.validate(newPassword);
		ValidationResult vrRetype = _retypePasswordValidator.validate(newPassword, retypePassword);

		// All three rules must pass; for example, a correct old password with the five-character
		// new password "abc12" fails the length rule, so isValid is false.
		final boolean isValid = vrOld.isValid() && vrNew.isValid() && vrRetype.isValid();
		
		// Passing null on success removes any message left over from an earlier failed check on
		// the same field.
		if(!vrOld.isValid()){
			SCBaseController.setError(this.getViewHolder().getItemEditOldPassword(), vrOld.getMessage());
		}else{
			SCBaseController.setError(this.getViewHolder().getItemEditOldPassword(), null);
		}
		
		if(!vrNew.isValid()){
			SCBaseController.setError(this.getViewHolder().getItemEditNewPassword(), vrNew.getMessage());
		}else{
			SCBaseController.setError(this.getViewHolder().getItemEditNewPassword(), null);
		}

		if(!vrRetype.isValid()){
			SCBaseController.setError(this.getViewHolder().getItemEditRetypePassword(), vrRetype.getMessage());
		}else{
			SCBaseController.setError(this.getViewHolder().getItemEditRetypePassword(), null);
		}

		if(isValid){
			onInputValid();
		}else{
			onInputInvalid();
		}

		// The change flag is computed before _isValid is overwritten. Starting from false, the
		// first all-valid pass fires an event, while later valid keystrokes fire nothing until a
		// rule fails again.
		final boolean changed = this._isValid != isValid;

		this._isValid = isValid;

		if(changed)
			onInputValidityChanged();
		
		
	}
	
	
	@Override
	public boolean isInputValid(){
		return _isValid;
	}

	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
		super.onCreate(context, dispatcher);
		
		// The minimum length of 6 is passed both into the hint text and into the validator, so
		// both must be changed together.
		_oldPasswordValidator = new MatchValidator(context.getString(R.string.sc_hint_password_mismatch));
		_newPassordValidator = new MinLengthValidator(context.getResources().getString(R.string.sc_hint_min_length, 6), 6, true);
		_retypePasswordValidator = new MatchValidator(context.getString(R.string.sc_hint_password_mismatch));
		
		// Validates once at creation so the save button state and field errors match the fields
		// before any typing.
		this.onValidateInput();
	}
	@Override
	public void onButtonSaveClick(View v){
		Ln.d("fc_tmp", "DefaultChangePassMediator.onButtonSaveClick()");
		
		// Save does not consult _isValid itself; it is gated only by the enabled state that
		// onValidateInput gives the button.
		save();
	}
	@Override
	public void onEditNewPassChanged(TextView tv,  Editable s){
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditNewPassChanged()");
		
		onValidateInput();
	}
	@Override
	public void onEditOldPassChanged(TextView tv, Editable s){
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditOldPassChanged()");
		
		onValidateInput();
	}
	@Override
	public void onEditRetypePassChanged(TextView tv, Editable s){
		Ln.d("fc_tmp", "DefaultChangePassMediator.onEditRetypePassChanged()");

		onValidateInput();
	}

	@Override
	public void save()
	{
		Ln.d("fc_tmp", "DefaultChangePassMediator.save()");

		// The two strings passed to the task are its success and unknown-error messages.
		SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 0L, 
				getApplicationContext().getString(R.string.sc_msg_change_password_success),
				getApplicationContext().getString(R.string.sc_msg_unknown_error)){
			@Override
			protected Boolean doInBackground(Void... params) {
				// Reads the new password again when the task runs, not when save was clicked; an
				// empty value returns false without calling the service.
				String pass = SCBaseController.getText(getViewHolder().getItemEditNewPassword());
				if(!StringExtra.isNullOrEmpty(pass)){
					return C2CallServiceMediator.getInstance().changePassword(pass);
				}else{
					return false;
				}
			}

			@Override
			protected void onSuccess(Boolean result) {
				// Records a ChangePassword analytics event, then sends an SCFinishEvent only if a
				// request listener is attached.
				Flurry.onEvent(FlurryEventType.ChangePassword);
				
				if(getRequestListener() != null)
					getRequestListener().onControllerEvent(new SCFinishEvent());
			}

		};

		task.setCancelable(true);
		task.execute();
	}

}
