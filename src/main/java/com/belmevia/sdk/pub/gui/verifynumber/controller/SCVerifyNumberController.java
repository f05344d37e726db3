/*
 * Drives a phone-number verification screen. A code is generated, sent to the entered number by
 * SMS or by forced call, stored through SCVerifyNumberFacade, and then checked as the user types
 * it. The listeners bound in onBindViewHolder forward to the public handlers. onSendPinMessage
 * does the sending in a SimpleAsyncTask and then reveals the code input, and each keystroke in the
 * code field runs validateCode. validateCode compares MD5 hashes against the saved data; on a
 * match it marks the profile's own number verified and uploads it. setNumber must run before any
 * send, because getNumber reads the input handler that setNumber creates, and onCreate/onDestroy
 * bracket the event-bus subscription.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.validation.MatchValidator;
import com.belmevia.sdk.validation.ValidationResult;
import com.belmevia.sdk.validation.Validator;
import com.belmevia.sdk.lib.util.HashUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCMessageResponseEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCVerifyNumberController extends SCBaseController<IVerifyNumberViewHolder>
                                      implements IVerifyNumberController {

    private boolean _wasForcePinCall;

    /**
     * Created anew by each setNumber call and null until then, so getNumber and onSendPinMessage
     * depend on setNumber having run.
     */
    private SCPhoneNumberInputHandler _phoneNumberInputHandler;
    /**
     * Holds the last non-null number given to setNumberOfSMS, which is the number shown in the
     * code prompt.
     */
    private String _ownNumber;
    /**
     * Set during onSendPinMessage's background work before the message goes out, so it records the
     * call id and flag even when the send then fails.
     */
    private VerifyRequest _lastVerifyRequest;
    private String _lastVerifyCallId;
    /**
     * Built in onCreate; until then validateCode does nothing.
     */
    private Validator _pinCodeValidator;
    /**
     * Written by onSendPinMessage's background work and read by its onSuccess to fill the prompt
     * text.
     */
    private String _numberOfSMS;

    public SCVerifyNumberController(View root, SCViewDescription vd) {
        super(root, vd);
    }

    /**
     * Hashes the typed code so it can be compared with the stored md5Code. Returns an empty string
     * when the layout has no code field, which validateCode treats as invalid.
     */
    private String getMd5Code() {
        if(getViewHolder().getItemEditPinCode() == null) {
            return "";
        }

        return HashUtil.md5(getViewHolder().getItemEditPinCode().getText().toString());
    }

    /**
     * Returns the E.164 form from the input handler, and throws NullPointerException if setNumber
     * has not yet created that handler.
     */
    private String getNumber() {
        return getPhoneNumberInputHandler().getE164Number();
    }

    /**
     * Each bind helper routes a widget event to the matching public handler, so overriding that
     * handler changes what the event does.
     */
    private void onBindButtonCancel(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonCancel(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonCancelClick(v);
            }
        });
    }

    private void onBindButtonPinCall(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonPinCall(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonPinCallClick(v);
            }
        });
    }

    private void onBindButtonSubmit(IVerifyNumberViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonSubmit(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonSubmitClick(v);
            }
        });
    }

    private void onBindEditNumber(IVerifyNumberViewHolder viewHolder) {

        Ln.d("fc_tmp", "SCVerifyNumberController.onBindviewHolder() - %s", viewHolder.getItemEditNumber());
        bindFocusChangeListener(viewHolder.getItemEditNumber(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditNumberFocusChanged(v, hasFocus);
            }
        });
    }


    /**
     * Registers a text watcher, whose onTextChanged runs validateCode on every edit, and a focus
     * listener; the before/after text callbacks stay empty.
     */
    private void onBindEditPinCode(IVerifyNumberViewHolder viewHolder) {
        bindTextWacther(viewHolder.getItemEditPinCode(), new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onEditPinCodeTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        bindFocusChangeListener(viewHolder.getItemEditPinCode(), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onEditPinCodeFocusChanged(v, hasFocus);
            }
        });

    }

    /**
     * Checks the typed code against the verification data saved when the code was sent. Nothing
     * happens before onCreate builds the validator, when the layout lacks a code field, or when no
     * data is saved.
     */
    private void validateCode() {
        EditText codeInput = getViewHolder().getItemEditPinCode();

        if(_pinCodeValidator != null && codeInput != null) {
            SCVerifyNumberFacade.VerificationData verificationData = SCVerifyNumberFacade
                    .instance().getVerificationData(getContext());

            if(verificationData == null) {
                return;
            }

            String md5Code = getMd5Code();
            String checkCode = verificationData.md5Code;
            String number = verificationData.number;

            Ln.d("fc_tmp", "Verify number code");

            StringUtil2.anyEmpty(checkCode, new String[] {
                md5Code
            });

            // An empty stored hash or an empty entered hash counts as invalid without asking the
            // validator.
            ValidationResult validationResult = StringUtil2.anyEmpty(checkCode, new String[] {
                md5Code
            }) ? ValidationResult.invalid : _pinCodeValidator.validate(checkCode, md5Code);

            if(validationResult.isValid()) {
                onNumberVerified(number);
            } else {
                // Wrong attempts count only once the input reaches the saved code length. With
                // codeLength 5, typing 4 characters leaves the count unchanged, and a wrong fifth
                // character increments it.
                if(codeInput.getText().length() == verificationData.codeLength) {

                    int wrongCodeCount = SCVerifyNumberFacade.instance().incWrongCodeCount(getContext());

                    Ln.d("fc_tmp", "* * * Warning - Entered wrong code: %d", wrongCodeCount);

                    // At five or more wrong full-length entries the input is hidden and the saved
                    // code is cleared, so a new code must be requested before trying again.
                    if(wrongCodeCount >= 5) {
                        resetCodeInput();

                        Toast toast = Toast.makeText(
                                getContext(),
                                R.string.sc_msg_verifynumber_sent_fail_by_attempts,
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }
                }
            }
        }
    }

    public VerifyRequest getLastVerifyRequest() {
        return _lastVerifyRequest;
    }

    public SCPhoneNumberInputHandler getPhoneNumberInputHandler() {
        return _phoneNumberInputHandler;
    }

    /*
     *  @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onButtonCancelClick(android.view.View)
     */
    @Override
    public void onButtonCancelClick(View v) {
        // Hides the code input and discards the saved code, abandoning the pending verification.
        resetCodeInput();
    }

    /*
     *  @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onButtonPinCallClick(android.view.View)
     */
    @Override
    public void onButtonPinCallClick(View v) {
        // Skips the choice dialog and requests the code by forced call directly.
        onSendPinMessage(true);
    }

    /*
     *  @see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onButtonSubmitClick(android.view.View)
     */
    @Override
    public void onButtonSubmitClick(View v) {
        // Lets the user pick the delivery: the call item passes true to onSendPinMessage and the
        // SMS item passes false.
        new SCChoiceDialog.Builder(getContext())
            .addItem(
                com.belmevia.sdk.R.string.sc_verifynumber_dlg_pin_call,
                0,
                0,
                new Runnable() {
                    @Override
                    public void run() {
                        onSendPinMessage(true);
                    }
                })
            .addItem(
                    com.belmevia.sdk.R.string.sc_verifynumber_dlg_pin_sms,
                    0,
                    0,
                    new Runnable() {
                        @Override
                        public void run() {
                            onSendPinMessage(false);
                        }
                    })
            .build(getApplicationContext().getString(com.belmevia.sdk.R.string.sc_verifynumber_dlg_title))
            .show();
    }

    /*
     *  @see com.belmevia.sdk.pub.gui.core.controller.SCBaseController#onCreate(android.content.Context, com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher)
     */
    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);

        String hint = context.getString(R.string.sc_hint_wrong_pin);

        // The validator carries the wrong-pin hint text from resources.
        _pinCodeValidator = new MatchValidator(hint);

        // Subscribes so the annotated onEvent receives SCMessageResponseEvent; onDestroy removes
        // the subscription before the base teardown.
        SCCoreFacade.instance().subscribe(this);
    }

    /*
     *  @see com.belmevia.sdk.pub.gui.core.controller.SCBaseController#onDestroy()
    */
    @Override
    public synchronized void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onEditPinCodeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onEditPinCodeTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including when onShowPinCodeInput clears the field.
        validateCode();

    }

    /**
     * Delivered on the main thread. Only status code 402 is acted on, by calling
     * onPaymentRequired; other responses are only logged.
     */
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected void onEvent(SCMessageResponseEvent evt) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onEvent() - evt: %s", evt);

        if(evt.getStatusCode() == 402) {

            onPaymentRequired();
            return;
        }
    }

    /**
     * Empty hook that subclasses can override to react to a 402 response.
     */
    protected void onPaymentRequired() {

    }

    /**
     * First clears the saved code and hides the input, so the screen stops offering code entry. It
     * then sets the own number on the held profile and posts the profile as a sticky event before
     * uploading it.
     */
    protected void onNumberVerified(String number) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onNumberVerified() - number");
        resetCodeInput();

        SCProfile profile = SCProfileHandler.instance().getProfile();

        profile.setOwnNumber(number);
        profile.setOwnNumberVerified(true);

        EventBus.getDefault().postSticky(profile);

        Toast toast = Toast.makeText(
                getContext(),
                getApplicationContext().getString(R.string.sc_msg_erifynumber_verified),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Uploads the profile off the main thread; on success the request listener receives an
        // SCFinishEvent. The last constructor argument is the unknown-error message text.
        new SimpleAsyncTask<Boolean>(getContext(), 0, null, this.getApplicationContext().
                getString(R.string.sc_msg_unknown_error)) {

            @Override
            protected Boolean doInBackground(Void... params) {
                Ln.d("fc_tmp", "SCVerifyNumberController.doInBackground() - updateing profile: %s", profile);
                return C2CallServiceMediator.getInstance().updateUserProfile(profile);
            }

            @Override
            protected void onSuccess(Boolean bindedListView) {
                getRequestListener().onControllerEvent(new SCFinishEvent());
            }
        }.execute();

    }

    /**
     * Generates a fresh code and puts it into the message template at %s. It sends the message to
     * getNumber's result, as a forced call when forcePinCall is true, then saves the code as
     * verification data.
     */
    protected void onSendPinMessage(boolean forcePinCall) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onSendPinMessage() - forcePinCall: %b", forcePinCall);

        getApplicationContext().getString(R.string.sc_msg_verifynumber_sent_success);
        String msgFail    = getApplicationContext().getString(R.string.sc_msg_verifynumber_sent_fail);

        new SimpleAsyncTask<Boolean>(getContext(), 0, null, msgFail) {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean ret = true;
                try {

                    String template = SCVerifyNumberController.this.getApplicationContext().getString(R.string.sc_verifynumber_pin_message);
                    String pinCode = SCVerifyNumberFacade.instance().generateCode(5);
                    String msgText = template.replace("%s", pinCode);

                    // Stored in the field so that onSuccess, on the main thread, can show the same
                    // number in the prompt.
                    _numberOfSMS = getNumber();

                    String callId = C2CallServiceMediator.getInstance().createNewCallid();
                    _lastVerifyRequest = new VerifyRequest(callId, forcePinCall);

                    ret = C2CallServiceMediator.getInstance()
                            .sendMessage(_numberOfSMS, getXCallerId(), msgText, true, forcePinCall, callId, false);

                    // Verification data is saved only after a successful send, and a null result
                    // from saveVerificationData also makes the task report failure.
                    if (ret) {
                        ret &= (SCVerifyNumberFacade.instance().saveVerificationData(SCVerifyNumberController.this.getContext(),
                                _numberOfSMS, pinCode) != null);
                    }
                }
                catch(Exception ex) {
                    // Any exception, including the NullPointerException from getNumber when
                    // setNumber never ran, becomes a false result.
                    ex.printStackTrace();
                    ret = false;
                }
                return ret;
            }

            @Override
            protected void onSuccess(Boolean ret) {
                // Shows the target number in the prompt, reveals the code input (emptying it if it
                // was hidden) and moves focus to it.
                setNumberOfSMS(_numberOfSMS);
                onShowPinCodeInput(true);
                requestFocus(getViewHolder().getItemEditPinCode());
            }

        }.execute();
    }

    /**
     * Passed as the caller id to sendMessage; null here, and subclasses can supply one.
     */
    protected String getXCallerId() {
        return null;
    }

    /**
     * Records the call id and delivery mode of the most recent code request, exposed through
     * getLastVerifyRequest.
     */
    public static class VerifyRequest {
        public String callid;
        public boolean frocePinCall;

        private VerifyRequest() {}

        public VerifyRequest(String callid, boolean frocePinCall) {
            this.callid = callid;
            this.frocePinCall = frocePinCall;
        }

        @Override
        public String toString() {
            return "VerifyRequest{" +
                    "callid='" + callid + '\'' +
                    ", frocePinCall=" + frocePinCall +
                    '}';
        }
    }




    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onEditNumberFocusChanged(android.view.View, boolean)
     */
    @Override
    public void onEditNumberFocusChanged(View v, boolean hasFocus) {


    }

    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onEditPinCodeFocusChanged(android.view.View, boolean)
     */
    @Override
    public void onEditPinCodeFocusChanged(View v, boolean hasFocus) {


    }

    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#onShowPinCodeInput(boolean)
     */
    @Override
    public void onShowPinCodeInput(boolean show) {
        EditText edit = getViewHolder().getItemEditPinCode();

        // The code field is emptied only when it goes from hidden to shown, so calling this again
        // while it is visible keeps what the user typed.
        if (!isVisibile(edit) && show) {
            setText(edit, "");
        }

        // The info view, code container and cancel button are toggled together; the submit and
        // call buttons are not touched.
        setVisibility(getViewHolder().getItemViewPinCodeInfo(), show);
        setVisibility(getViewHolder().getItemContainerPinCode(), show);
        setVisibility(getViewHolder().getItemButtonCancel(), show);
    }

    /**
     * After this, neither validateCode nor the factory's initialisation finds a pending code,
     * since the saved verification data is gone.
     */
    protected void resetCodeInput() {
        onShowPinCodeInput(false);
        SCVerifyNumberFacade.instance().clearSavedData(getContext());
    }


    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#setNumber(java.lang.String)
     */
    @Override
    public void setNumber(String number) {
        // Without a number field there is nothing to attach the input handler to, so
        // _phoneNumberInputHandler keeps its previous value.
        if(getViewHolder().getItemEditNumber() == null) {
            return;
        }

        // A null number becomes an empty string before it is shown.
        number = StringUtil2.nullToEmpty(number);

        getViewHolder().getItemEditNumber().setText(number);
        // The text is set before the handler is built, so the handler starts from the given
        // number, and update(true) then refreshes it.
        _phoneNumberInputHandler = new SCPhoneNumberInputHandler(
                this, getViewHolder().getItemEditNumber(),
                getViewHolder().getItemTextNumberInfo(),
                getViewHolder().getItemButtonBrowseAreas(),
                getHandler(),
                false);

        _phoneNumberInputHandler.update(true);
    }


    /*
     * 	@see com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController#setNumberOfSMS(java.lang.String)
     */
    @Override
    public void setNumberOfSMS(final String number) {
        // A null number leaves both _ownNumber and the prompt unchanged.
        if (number == null)
            return;

        _ownNumber = number;
        // The number replaces each %s in the prompt template.
        String txt = getApplicationContext().getString(R.string.sc_verifynumber_info_code_text).replace("%s",
                _ownNumber);

        if (getViewHolder().getItemTextEnterPinCode() != null) {
            getViewHolder().getItemTextEnterPinCode().setText(txt);
        }
    }


    /*
     * 	@see com.belmevia.sdk.pub.gui.core.controller.SCBaseController#onBindViewHolder(com.belmevia.sdk.pub.gui.core.controller.IViewHolder)
     */
    @Override
    protected void onBindViewHolder(IVerifyNumberViewHolder viewHolder) {
        Ln.d("fc_tmp", "SCVerifyNumberController.onBindviewHolder()");

        // Wires all five listeners when the view holder is bound.
        onBindEditPinCode(viewHolder);
        onBindEditNumber(viewHolder);
        onBindButtonSubmit(viewHolder);
        onBindButtonPinCall(viewHolder);
        onBindButtonCancel(viewHolder);
    }

    /*
     * 	@see com.belmevia.sdk.pub.gui.core.controller.SCBaseController#onCreateViewHolder(android.view.View, com.belmevia.sdk.pub.gui.core.controller.SCViewDescription)
     */
    @Override
    protected IVerifyNumberViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
        return new SCVerifyNumberViewHolder(root, vd);
    }

}
