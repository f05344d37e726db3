/*
 * Lets the user enter or confirm a phone number and request its verification for registration,
 * either through a confirmed resend or through a forced PIN call. onCreate reads the email, the
 * password and an optional number from the arguments and shows the action bar. onCreateView binds
 * the views, prefills the number from the arguments or the device, and wires the buttons. Both
 * buttons lead to onSendNumber, which validates the input, converts it to E.164 and runs a
 * background verification request, popping the back stack when it succeeds. Errors set on the
 * input field are cleared by a text watcher on the next edit.
 */
package com.tallanix.mobile.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCVerifyNumberFacade;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.Validate;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.events.PinCallReqestEvent;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.tallanix.mobile.android.util.Str;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a verification of the entered phone number, optionally via PIN call.
 */
public class PinCallFragment extends Fragment {

    // =========================================================================
    // Constants
    // =========================================================================
    private static final String NUMBER              = "com.tallanix.mobile.android.EnterPinCode.NUMBER";
    /**
     * Argument keys; create(String, String, String) stores only EMAIL and PASSWORD, so NUMBER
     * reaches onCreate only through a Bundle the caller builds for create(Bundle).
     */
    private static final String EMAIL               = "com.tallanix.mobile.android.EnterPinCode.EMAIL";
    private static final String PASSWORD            = "com.tallanix.mobile.android.EnterPinCode.PASSWORD";

    // =========================================================================
    // Fields
    // =========================================================================
    private String              _email;
    private String              _password;
    private String              _number;   
    private EditText            _editNumber;    
    private TextView            _textNumberInfo;

    private View                _btnSubmit;
    private View                _btnCall;
    private View                _btnResend;
    private View                _btnBrowseAreas;

    private SCPhoneNumberInputHandler _phoneNumberInputHandler;



    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; it is passed to the phone number input handler.
     */
    private final Handler _handler = new Handler();

    // =========================================================================
    // Public Methods
    // =========================================================================

    /***
     * Create a new instance
     * 
     * @param number
     *            the number to verify (validated, not stored in the arguments)
     * @param email
     *            the user's email
     * @param password
     *            the user's password
     * 
     * @return the PinCallFragment instance
     */
    public static PinCallFragment create(String number, String email, String password){
        // A fragment made this way starts with a null _number, so onInitChildren falls back to the
        // number the device reports.
        Validate.notNull(number, "number must not be null");
        Validate.notNull(email, "email must not be null");
        Validate.notNull(password, "password must not be null");
        Bundle args = new Bundle();        
        args.putString(EMAIL, email);
        args.putString(PASSWORD, password);
        return PinCallFragment.create(args);
    }
    
    /**
     * Uses the given Bundle as it is; this is the way a caller can supply NUMBER together with the
     * other arguments.
     */
    public static PinCallFragment create(Bundle args) {
        PinCallFragment f = new PinCallFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Prefers the framework action bar; the support action bar is shown only when there is no
        // framework bar and the activity is an AppCompatActivity.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();
        } else if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        _number = getArguments().getString(NUMBER);
        _email = getArguments().getString(EMAIL);
        _password = getArguments().getString(PASSWORD);

    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_pincall, null);       
        onInitChildren(v);
        onInitActionListners();
        return v;
    }


    private void onInitChildren(final View v) {
        _editNumber = (EditText) v.findViewById(R.id.sc_verifynumber_edit_number);
        _btnResend = v.findViewById(R.id.sw_pincall_btn_resend);
        _btnCall = v.findViewById(R.id.sw_pincall_btn_call);
        _textNumberInfo = (TextView) v.findViewById(R.id.sc_verifynumber_info_number);
        _btnBrowseAreas = v.findViewById(R.id.sc_verifynumber_btn_choose);        
        // An empty or missing number argument falls back to the device number; if that is empty
        // too, the field stays blank.
        if(Str.isEmpty(_number))
            _number = DeviceExtra.getPhoneNumber(getActivity());
        Ln.d("tallanix", "PinCallFragment.onInitChildren() - device number: %s", _number);
        if(!Str.isEmpty(_number))
            _editNumber.setText(_number);
        // Ties the number field, the info text and the browse button together; its area browse
        // click is redirected to handleBrowseCountry(false).
        _phoneNumberInputHandler = new SCPhoneNumberInputHandler(null, _editNumber, _textNumberInfo,
                _btnBrowseAreas, _handler, false){

                    @Override
                    public synchronized void onBrowseAreaClick() {
                        handleBrowseCountry(false);
                    }
        };

        _phoneNumberInputHandler.update(true);
    }   

    private void onInitActionListners() {        
        // Resend asks for confirmation first and never forces a PIN call, while Call skips the
        // dialog and forces one.
        _btnResend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onResendNumber(false);
            }
        });     
        _btnCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onSendNumber(true);
            }
        });
        // Any edit clears an error that validateInput set earlier.
        _editNumber.addTextChangedListener(new ClearErrorTextWatcher(_editNumber));
       
    }    

    private boolean validateInput() {
        boolean result = true;
        String pn = _editNumber.getText().toString();
        // The entry must pass Str.isPhonenumber and be longer than four characters; for example,
        // the four-character entry 1234 is rejected by the length check alone.
        if(!(Str.isPhonenumber(_editNumber.getText().toString()) && (pn.length() > 4))){
            _editNumber.setError(getString(R.string.sw_error_enter_phone));
            result = false;
        }
        return result;
    }
    
    protected void onResendNumber(final boolean forcePinCall){
        // The confirmation text embeds the number as currently typed; the request is sent only
        // after OK, and Cancel just closes the dialog.
        String txt = getString(R.string.sw_dlg_verify_number_confirm_text, _editNumber.getText());
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.sw_dlg_verify_number_confirm_title)
            .setMessage(txt)
            .setPositiveButton(R.string.sc_std_btn_ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onSendNumber(forcePinCall);                    
                }
            })
            .setNegativeButton(R.string.sc_std_btn_cancel, null)            
            .create();
        dlg.show();
    }

    protected void onSendNumber(final boolean forcePinCall) {

        // Invalid input stops here with the error already shown on the field, so no request is
        // sent.
        if(!validateInput()){
            Ln.w("tallanix", "* * * Warning: PinCallFragment.onOptionsItemSelected() - input not valid!");
            return;
        }

        final String number = _editNumber.getText().toString();
        // The typed number is converted to E.164 on the calling thread before the task starts,
        // with null as the second argument.
        final String e164 = SCCoreFacade.instance().convertToE164(number, null);

        SimpleAsyncTask<Boolean> verifyNumberTask = new SimpleAsyncTask<Boolean>(
                getActivity(), 0L) {

            @Override
            protected Boolean doInBackground(final Void... params) {
                Ln.d("tallanix", "PinCallFragment.onSendNumber() - e164: %s, force pin forcePinCall: %b", e164, forcePinCall);
                // When a PIN call is forced, the PinCallReqestEvent is posted before the
                // verification request is made.
                if(forcePinCall){
                    Ln.d("tallanix", "PinCallFragment.onSendNumber() -> fire PinCallReqestEvent");
                    SCCoreFacade.instance().postEvent(new PinCallReqestEvent(), true);
                }
                // A return code of 0 counts as success; any other code makes the task result
                // false.
                return SCVerifyNumberFacade.instance().numberVerificationForRegister(e164, null, forcePinCall) == 0;
            }

            @Override
            protected void onSuccess(final Boolean result) {
                // On success the back stack is popped, which returns to the previous screen.
                getFragmentManager().popBackStack();
            }

            @Override
            protected void onFailure() {
                final Map<String, Object> evtData = new HashMap<String, Object>();
                evtData.put("PhoneNumber", number);
                evtData.put("PINCall", forcePinCall);
            }

        };

        verifyNumberTask.execute();

    }
    
 
   
    /**
     * Clears the error indicator of the watched field after every text change; the other two
     * callbacks do nothing.
     */
    private static class ClearErrorTextWatcher implements TextWatcher{
        private EditText _view;
        
        public ClearErrorTextWatcher(EditText view){
            _view = view;
        }
        
        
        @Override
        public void afterTextChanged(Editable editable) {
            _view.setError(null);            
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            
        }
        
    }

}
