/*
 * Drives the registration form by binding watchers and click listeners to the view holder's
 * widgets and copying each edit into the shared SCRegistrationData. Every edit re-runs validation
 * of email, password length and password retype, and the result enables or disables the register
 * button. A register click hides the keyboard and starts a background request through the service
 * mediator, and its result code leads to a success toast plus finish event or to a failure toast.
 * The validators are created in onCreate, so onValidateInput needs onCreate to have run first. The
 * decorator is reapplied on create and whenever data or decorator is replaced.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.validation.EmailValidator;
import com.belmevia.sdk.validation.MatchValidator;
import com.belmevia.sdk.validation.MinLengthValidator;
import com.belmevia.sdk.validation.ValidationResult;
import com.belmevia.sdk.validation.Validator;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;
import com.belmevia.sdk.pub.gui.register.decorator.IRegisterDecorator;
import com.belmevia.sdk.pub.gui.register.decorator.SCRegisterDecorator;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class SCRegisterController extends SCBaseController<IRegisterViewHolder> implements IRegisterController{
	

	/**
	 * Starts as an empty instance, so the field setters have a target even when the constructor
	 * gets null data.
	 */
	private SCRegistrationData 		_data = new SCRegistrationData();
	private IRegisterDecorator		_decorator = new SCRegisterDecorator();
	/**
	 * Non-null while a registration request is pending; register() uses it as a guard, and
	 * onFinished and onDestroy clear it.
	 */
	private SimpleAsyncTask<Integer>	_registerTask;
	
	private Validator				_emailValidator;
	private Validator				_passwordValidator;
	private Validator				_retypePasswordValidator;
	/**
	 * Result of the last onValidateInput pass; it starts false, so the first passing validation
	 * fires a change event.
	 */
	boolean 						_isValid;
	
	
	public SCRegisterController(View view, SCViewDescription vd){
		this(view, vd, null);
	}
	
	public SCRegisterController(View view, SCViewDescription vd, SCRegistrationData data){
		super(view, vd);
		// A null argument keeps the default empty data.
		if(data != null)
			_data = data;
		
	}
    //===========================================================================
    // Overrides/Implements
    //===========================================================================
	@Override
	protected void onBindViewHolder(IRegisterViewHolder vh){
		onBindEditEmail(vh);
		onBindEditFirstname(vh);
		onBindEditLastname(vh);
		onBindEditPassword(vh);
		onBindEditPasswordRetype(vh);
		onBindButtonRegister(vh);
		onBindChooseCountry(vh);
	}
	@Override
	protected IRegisterViewHolder onCreateViewHolder(View root, SCViewDescription vd){
		return new SCRegisterViewHolder(root, vd);
	}
	@Override
	public SCRegistrationData getData() {
		return _data;
	}
	
	@Override
	public void setData(SCRegistrationData data) {
		// Null is swapped for fresh data so later field setters never hit null; the decorator then
		// runs again against the new data.
		_data = data != null 
				? data
				: new SCRegistrationData();
		onDecorate(_decorator);
	}
	@Override
	public void setDecorator(IRegisterDecorator decorator) {
		_decorator = decorator;
		onDecorate(_decorator);
	}

    //===========================================================================
    // Overrides/Implements - Lifecycle
    //===========================================================================
	@Override
	public void onCreate(Context context, SCActivityResultDispatcher dispatcher){
		super.onCreate(context, dispatcher);
		
		final Context ctx 	= context;
		String msg = ctx.getString(R.string.sc_hint_wrong_email);
		_emailValidator 			= new EmailValidator(msg);
		msg = ctx.getResources().getString(R.string.sc_hint_min_length, 6);
		// The same minimum of 6 is passed to the hint text and to the validator, so both must
		// change together.
		_passwordValidator			= new MinLengthValidator(msg, 6, true);
		msg = ctx.getString(R.string.sc_hint_password_mismatch);
		_retypePasswordValidator	= new MatchValidator(msg);
		
		// Runs after the validators exist, in case decoration triggers text watchers that
		// validate.
		onDecorate(_decorator);
	}
	
	@Override
	public synchronized void onDestroy() {
		// Stops any pending request before the base controller tears down, so no result is
		// delivered to a destroyed screen.
		SCBaseController.cancelTask(_registerTask, false);
		_registerTask = null;
		super.onDestroy();
	}
    //===========================================================================
    // Overrides/Implements - View Specific
    //===========================================================================
	@Override
	public void onInputValid() {
		// Called on every validation pass, so the button always follows the current validity.
		SCBaseController.setEnabled(getViewHolder().getItemButtonRegister(), true);
	}
	@Override
	public void onInputInvalid() {
		SCBaseController.setEnabled(getViewHolder().getItemButtonRegister(), false);
	}
	
    //===========================================================================
    // Callbacks
    //===========================================================================
	@Override
	public void onRegisterSuccess() {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onRegisterSuccess()");
		Flurry.onEvent(FlurryEventType.RegisterSuccess);
		// Shows a toast, then fires SCFinishEvent so that listeners can close the screen.
		ToastUtil.showToast(getContext(), R.string.sc_msg_register_success, Toast.LENGTH_SHORT, Gravity.CENTER);
		fireEvent(new SCFinishEvent());
	}
	@Override
	public void onRegisterFailed(int code) {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onRegisterFailed() - %d", code);
		Flurry.onEvent(FlurryEventType.RegisterFailed);
		// Code 4 shows the wrong-email hint; every other code, including -1 from failed local
		// validation, shows the generic failure toast.
		if(code != 4)
			ToastUtil.showToast(getContext(), R.string.sc_msg_register_fail, Toast.LENGTH_SHORT, Gravity.CENTER);
		else
			ToastUtil.showToast(getContext(), R.string.sc_hint_wrong_email, Toast.LENGTH_SHORT, Gravity.CENTER);
		
	}

	protected void onInputValidityChanged() {
		// Fired only when validity flips; see the comparison in onValidateInput.
		fireEvent(new SCInputValidityChangedEvent(_isValid));
	}
	@Override
	public void register() {
		Ln.d("fc_tmp", "DefaultRegisterMediator.register()");;
		
		// A second click while a request is pending is ignored instead of starting a parallel
		// registration.
		if(_registerTask != null){
			Ln.w("fc_tmp", "* * * Warning: SCRegisterController.register() - register task already running");
			return;
		}
		// Validation has already marked the bad fields; -1 only selects the generic failure toast.
		if(onValidateInput() == false){
			Ln.d("fc_tmp", "DefaultRegisterMediator.register() - validation failed!");
			onRegisterFailed(-1);
			return;
		}
		
		ensureDataNotNull();
		
		SCBaseController.cancelTask(_registerTask);
		
		_registerTask = new SimpleAsyncTask<Integer>(getContext()){
	
			@Override
			protected void onFinished() {
				// Clears the guard so the next click can register again, and re-enables the fields
				// disabled before execute.
				_registerTask = null;
				setInputEnabled(true);
			}
			@Override
			protected Integer doInBackground(Void... params) {
				Ln.d("fc_tmp", "DefaultRegisterMediator.register() - async register...");
				Flurry.onEvent(FlurryEventType.RegisterClicked);
				// Sends the whole _data object together with the auth token from
				// getGoogleAuthToken, which is null unless a subclass overrides it.
				int res = C2CallServiceMediator.getInstance().registerNewUser(_data,  getGoogleAuthToken());
				Ln.d("fc_tmp", "DefaultRegisterMediator.register() - async register... - done. Response: %d", res);
				return res;
			}
	
			@Override
			protected void onSuccess(Integer response) {
				// 0 and 14 both count as a successful registration
				if(response == 0 || response == 14){
					onRegisterSuccess();
				}
				else{
					onRegisterFailed(response);
				}
			}
			
		};
		// The fields that write into _data stay disabled while the request reads it.
		setInputEnabled(false);
		_registerTask.execute();
		
		
	}

	@Override
	public boolean onValidateInput() {
		IViewHolder vh = getViewHolder();
		if(vh == null)
			return false;
		
		// Reads the widgets rather than _data because the retyped password is never stored in
		// _data.
		final String email = SCBaseController.getText(getViewHolder().getItemEditEmail());
		final String pwd = SCBaseController.getText(getViewHolder().getItemEditPassword());
		final String retypedPwd = SCBaseController.getText(getViewHolder().getItemEditPasswordRetype());
		ValidationResult emailRes = _emailValidator.validate(email);
		ValidationResult pwdRes = _passwordValidator.validate(pwd);
		ValidationResult retypedPwdRes = _retypePasswordValidator.validate(pwd, retypedPwd);
		
		// All three results are applied so that each field's error is either set or cleared; bRes
		// turns false if any one of them fails.
		boolean bRes = true;
		
		if(emailRes.isValid() == false){
			SCBaseController.setError(getViewHolder().getItemEditEmail(), emailRes.getMessage());
			bRes = false;
		}
		else{
			SCBaseController.setError(getViewHolder().getItemEditEmail(), null);
		}
		if(pwdRes.isValid() == false){
			SCBaseController.setError(getViewHolder().getItemEditPassword(), pwdRes.getMessage());
			bRes = false;
		}
		else
			SCBaseController.setError(getViewHolder().getItemEditPassword(), null);
		if(retypedPwdRes.isValid() == false){
			SCBaseController.setError(getViewHolder().getItemEditPasswordRetype(), retypedPwdRes.getMessage());
			bRes = false;
		}
		else{
			SCBaseController.setError(getViewHolder().getItemEditPasswordRetype(), null);
		}
		
		if(bRes == true){
			onInputValid();
		}
		else{
			onInputInvalid();
		}
		// check if validity changed
		boolean bChanged = _isValid != bRes;
		_isValid = bRes;
		if(bChanged){
			onInputValidityChanged();
		}
		
		
		return bRes;
		
	}

	@Override
	public void onButtonRegisterClicked(View v) {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onButtonRegisterClicked()");
		Activity a = getContextActivity();
		// Hiding the keyboard needs an Activity, so it is skipped when the context is not one.
		if(a != null)
			DeviceExtra.hideKeyboard(a);
		
		register();
	}
	
	
	@Override
	public void onChooseCountryClicked(View v) {
		Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked()");
		final SCDialogCountrySelection dlg = new SCDialogCountrySelection(getContext(), true, false);
		dlg.setTitle(R.string.sc_register_label_country);
		// The selection is read on dismiss; dismissing without a choice returns null and leaves
		// _data unchanged.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked() - onDismiss()");
				final SCCountry country = dlg.getSelection();
				if(country == null){
					Ln.d("fc_tmp", "DefaultRegisterMediator.onChooseCountryClicked() - onDismiss() - country is null");
					return;
				}
				onCountrySelected(country);
			}
		});
		dlg.show();
	}
	@Override
	public void onEditFirstnameChanged(TextView v, Editable s) {
		// Each field handler writes its text into _data and then validates the whole form, not
		// only this field.
		ensureDataNotNull();
		_data.setFirstName(s.toString());
		onValidateInput();
	}


	@Override
	public void onEditLastnameChanged(TextView v,Editable s) {
		ensureDataNotNull();
		_data.setLastName(s.toString());
		onValidateInput();
		
	}
	@Override
	public void onEditEmailChanged(TextView v,Editable s) {
		ensureDataNotNull();
		_data.setEmail(s.toString());
		onValidateInput();
	}
	@Override
	public void onEditPasswordChanged(TextView v,Editable s) {
		ensureDataNotNull();
		_data.setPassword(s.toString());
		onValidateInput();
	}

	@Override
	public void onEditPasswordRetypeChanged(TextView v, Editable s) {
		// The retyped password is only used for the match check and is not copied into _data.
		onValidateInput();
	}
	protected void onCountrySelected(SCCountry country){
		Ln.d("fc_tmp", "SCRegisterController.onCountrySelected() - country: %s", country);
		if(country == null)
			return;
				
		// Stores the country's name, not the country object, and shows the same name in the
		// choose-country view.
		_data.setCountry(country.getName());
		SCBaseController.setText(getViewHolder().getItemChooseCountry(), country.getName());
		
		
	}
	protected String getGoogleAuthToken(){
		// Subclasses can override this to supply a token for registerNewUser.
		return null;	
	}
    //===========================================================================
    // Helper
    //===========================================================================

	protected void onDecorate(IRegisterDecorator decorator){
		// Uses the _decorator field and ignores the argument; a null decorator means no
		// decoration.
		if(_decorator != null){
			_decorator.decorate(this);
		}
		
	}
	private void ensureDataNotNull(){
		// Fails fast with IllegalStateException instead of letting a field setter throw
		// NullPointerException.
		if(_data == null)
			throw new IllegalStateException("RegistrationData must not be null!");
	}
	private void setInputEnabled(boolean enabled){
		final IRegisterViewHolder vh = getViewHolder();
		// Does nothing before a view holder exists.
		if(vh == null)
			return;
		SCBaseController.setEnabled(vh.getItemEditEmail(), enabled);
		SCBaseController.setEnabled(vh.getItemEditFirstname(), enabled);
		SCBaseController.setEnabled(vh.getItemEditLastname(), enabled);
		SCBaseController.setEnabled(vh.getItemEditPassword(), enabled);
		SCBaseController.setEnabled(vh.getItemChooseCountry(), enabled);
	}
    private void onBindEditEmail(final IRegisterViewHolder vh){
    	// Only afterTextChanged acts, so each edit is forwarded once with the final text.
    	bindTextWacther(vh.getItemEditEmail(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onEditEmailChanged(vh.getItemEditEmail(), s);
			}
		});
    }
    private void onBindEditFirstname(final IRegisterViewHolder vh){
    	SCBaseController.bindTextWacther(vh.getItemEditFirstname(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onEditFirstnameChanged(vh.getItemEditFirstname(), s);
			}
		});
    }
    private void onBindEditLastname(final IRegisterViewHolder vh){
    	SCBaseController.bindTextWacther(vh.getItemEditLastname(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onEditLastnameChanged(vh.getItemEditLastname(), s);
			}
		});
    }
    private void onBindEditPassword(final IRegisterViewHolder vh){
    	SCBaseController.bindTextWacther(vh.getItemEditPassword(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onEditPasswordChanged(vh.getItemEditPassword(), s);
			}
		});
    }
    private void onBindEditPasswordRetype(final IRegisterViewHolder vh){
    	SCBaseController.bindTextWacther(vh.getItemEditPasswordRetype(), new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				onEditPasswordRetypeChanged(vh.getItemEditPasswordRetype(), s);
			}
		});
    }
    private void onBindButtonRegister(final IRegisterViewHolder vh){
    	// Clicks are routed to onButtonRegisterClicked, which runs the same guarded register()
    	// path.
    	SCBaseController.bindClickListener(vh.getItemButtonRegister(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onButtonRegisterClicked(vh.getItemButtonRegister());
			}
		});
    }
    private void onBindChooseCountry(final IRegisterViewHolder vh){
    	// Opens the country dialog; the selection arrives later through onCountrySelected.
    	SCBaseController.bindClickListener(vh.getItemChooseCountry(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onChooseCountryClicked(vh.getItemButtonRegister());
			}
		});
    }
}
