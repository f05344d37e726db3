/*
 * Collects an email address after phone verification and uses it to register and then log in the
 * user. onCreate reads the token, number, campaign and Google auth data from the intent and binds
 * the views; each edit re-validates the address, and submit starts a background registration whose
 * status code chooses between logging in, an extended-validation dialog and a failure dialog. A
 * successful login stores the verified number on the profile and opens the main screen. Background
 * tasks live in _asyncTaskHandler and are cancelled in onDestroy.
 */
package com.tallanix.mobile.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCActivityStateHandler;
import com.belmevia.sdk.pub.gui.videorecord.statehandler.SCState;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.viewbinder.SCViewBinder;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindOnClick;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindTextWatcher;
import com.belmevia.sdk.pub.viewbinder.annotations.SCBindView;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.common.EmailAndToken;
import com.tallanix.mobile.android.core.Pref;
import com.tallanix.mobile.android.events.FirebaseAuthFailEvent;
import com.tallanix.mobile.android.events.FirebaseAuthSuccessEvent;
import com.tallanix.mobile.android.events.RegisterLoginSuccessEvent;
import com.belmevia.lib.crypt.AESEncryption;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

@SCConnectionIndependent
public class EnterEmailActivity extends AppCompatActivity {

    public static final String RESULT_EMAIL = "com.tallanix.mobile.android.EnterEmailActivity.RESULT_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_enteremail);
        // The @SCBindView fields are assigned nowhere else here, so binding must follow
        // setContentView and come before _editEmail or _txtInfo are used below.
        new SCViewBinder().bind(this);

        getIntent().getExtras().setClassLoader(EmailAndToken.class.getClassLoader());
        token = getIntent().getStringExtra("smartphone.briltime.brilnet.TOKEN");
        phonenumber = getIntent().getStringExtra("smartphone.briltime.brilnet.PHONENUMBER");
        campaign = getIntent().getStringExtra("smartphone.briltime.brilnet.CAMPAIGN");

        _googleEmailAndToken = getIntent().getParcelableExtra("com.tallanix.mobile.android.EnterEmail.GOOGLE_AUTH");
        _predefinedEmail = getIntent().getStringExtra("com.tallanix.mobile.android.EnterEmail.EMAIL");
        _autoSubmit = getIntent().getBooleanExtra("com.tallanix.mobile.android.EnterEmail.AUTO_SUBMIT", false);
        _existingEmail = getIntent().getBooleanExtra("com.tallanix.mobile.android.EnterEmail.EXISTING_EMAIL", false);

        Ln.d("c2app", "EnterEmailActivity.onCreate() - email: %s, existingEmail: %b, googleAuth: %s", _predefinedEmail, _existingEmail , _googleEmailAndToken);

        _editEmail.setText(Str.toSafeString(_predefinedEmail));

        // An existing email swaps the info text for the login wording; otherwise the layout's own
        // text stays.
        if (_existingEmail) {
            _txtInfo.setText(com.tallanix.mobile.android.R.string.sw_enteremail_login_text);
        }

        // Run silently so the submit button starts enabled or disabled to match the prefilled
        // address without showing an error before the user has typed.
        validateEmail(_predefinedEmail, false);

        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    protected void onDestroy() {
        // Pending registration and login tasks are cancelled before the facade subscription made
        // in onCreate is removed.
        _asyncTaskHandler.cancelAll();
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole activity is handed over; the fields marked @SCState are _predefinedEmail and
        // _googleEmailAndToken, and restore mirrors this after super has restored the views.
        SCActivityStateHandler.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SCActivityStateHandler.restoreInstanceState(this, savedInstanceState);
    }

    @SCBindTextWatcher(R.id.sw_enteremail_edit_email)
    private void onEmailChanged(String email) {
        Ln.d("c2app", "EnterEmailActivity.onEmailChanged() - email: %s", email);
        // showError is false on every keystroke, so the field error appears only when submit is
        // pressed with an invalid address.
        validateEmail(email, false);
    }

    /**
     * Sets the submit button's enabled state from the result on every call, valid or not, and
     * flags the field only when showError is true.
     */
    private boolean validateEmail(final String email, boolean showError ) {

        boolean b = Str.isEmail(email);
        Ln.d("c2app", "EnterEmailActivity.validateEmail() - email: %s, valid: %b", email, b);
        if (!b) {
            if (showError) {
                _editEmail.setError(getString(R.string.sw_error_enter_email));
            }
        }

        SCBaseController.setEnabled(_btnSubmit, b);
        return b;
    }

    @SCBindOnClick(R.id.sw_enteremail_btn_submit)
    private void onSubmitClicked(View v) {
        String email = _editEmail.getText().toString();
        Ln.d("c2app", "EnterEmailActivity.onSubmitClicked() - email: %s", email);
        if (validateEmail(email, true)) {

            Ln.e("c2app", "EnterEmailActivity.onSubmitClicked() - email: %s / %s / %s", email);

            startRegister(email);
        }
    }

    private void startRegister(final String email) {

        // Registered under the name startRegister so onDestroy's cancelAll can stop it.
        // doInBackground runs the blocking onRegister and keeps the credentials in _credentials
        // because onSuccess receives only the response.
        _asyncTaskHandler.add("startRegister", new SimpleAsyncTask<APIResponse>(this, 0, null) {
            private SCCredentials _credentials;

            @Override
            protected APIResponse doInBackground(Void... params) {
                Out<SCCredentials> out = new Out<>();
                APIResponse response = onRegister(email, out);
                _credentials = out.value;
                return response;
            }

            @Override
            protected void onSuccess(APIResponse response) {
                Ln.d("c2app", "StartFragment.onSuccess() - response: %s", response);
                String comment = response.getComment();
                int statusCode = response.getStatusCode();
                // Status 0 logs in with the credentials built for this email; 58 shows the
                // extended-validation dialog; any other code shows the server comment in the
                // failure dialog. In both non-zero cases the Firebase session is cleared.
                switch (statusCode) {
                    case 0:
                        cancel(false);
                        onRegisterSuccess(response, _credentials, phonenumber);
                        break;
                    case 58:
                        onCreateExtendedValidationDialog(response, _credentials, phonenumber).show();
                        ServiceUtil.clearFirebaseSession();
                        break;
                    default:
                        onCreateRegistrationFailedDialog(response.getComment()).show();
                        ServiceUtil.clearFirebaseSession();
                        break;
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // Back and the up arrow both call ServiceUtil.logout instead of the default back handling.
        ServiceUtil.logout(this);
    }

    /**
     * Fills outCredentials with the same email and password that were sent, whatever the response,
     * and returns the response that registerNewUser wrote into outResponse.
     */
    private APIResponse onRegister(String email, Out<SCCredentials> outCredentials) {
        Ln.d("c2app", "RegisterWithFirebaseTask.onRegister() - token present: %b", token != null);

        String password = AESEncryption.md5crypt(String.format("%s:%s", phonenumber, email.toLowerCase()));

        // A null hash is passed on as a null password rather than cut.
        if (password != null) {
            password = password.substring(0, 8);
        }

        Ln.d("c2app", "RegisterWithFirebaseTask.onRegister() - email: %s, phonenumber: %s", email, phonenumber);

        SCRegistrationData reg = new SCRegistrationData();
        reg.setPhoneNumber(phonenumber);
        reg.setEmail(email);
        reg.setPassword(password);

        // The intent's token is sent as the digits auth token, with the provider fixed to
        // FirebasePhone.
        reg.setDigitsAuthToken(token);
        reg.setDigitsProvider("FirebasePhone");

        reg.setUnlockCode(Pref.global().getRegisterUnlockCode());
        reg.setGoogleAuthToken(_googleEmailAndToken.getToken());
        // Campaign is set only when the intent supplied one.
        if(campaign != null) reg.setCampaign(campaign);

        Ln.d("c2app", "EnterEmailActivity.onRegister() - registration data prepared, campaign: %s", campaign);

        Out<APIResponse> outResponse = new Out<>();
        SCCoreFacade.instance().registerNewUser(reg, outResponse);

        if (outCredentials != null) {
            outCredentials.value = new SCCredentials(email, password);
        }
        return outResponse.value;
    }

    private void onRegisterSuccess(final APIResponse response, final SCCredentials cred, final String number) {
        Ln.d("tallanix", "EnterEmailActivity.onRegisterSuccess() - cred: %s", cred);
        // A null cred stops here with a toast, before any login task is queued.
        if (cred == null) {
            Toast.makeText(this, "login failed - invalid credentials", Toast.LENGTH_SHORT).show();
            return;
        }

        // Sticky Firebase auth events are removed before logging in, so subscribers registering
        // later no longer receive them.
        EventBus.getDefault().removeStickyEvent(FirebaseAuthSuccessEvent.class);
        EventBus.getDefault().removeStickyEvent(FirebaseAuthFailEvent.class);

        _asyncTaskHandler.add("login", new SimpleAsyncTask<Integer>(this, 0) {
            @Override
            protected Integer doInBackground(Void... params) {
                int r = ServiceUtil.login(cred);
                // Only a login result of 0 updates the profile: the registered number is stored as
                // the own number, marked verified and saved through the facade; a null profile
                // skips the update but still returns 0.
                if (r == 0) {
                    SCProfile profile = SCProfileHandler.instance().getProfile();
                    Ln.d("", "EnterEmailActivity.onRegisterSuccess() - profile: %s", profile);
                    if (profile != null) {
                        Ln.d("", "EnterEmailActivity.onRegisterSuccess() - updating number: %s", number);
                        profile.setOwnNumber(number);
                        profile.setOwnNumberVerified(true);
                        SCCoreFacade.instance().updateProfile(profile);
                        Ln.d("", "EnterEmailActivity.onRegisterSuccess() - updating number... - done");
                    }
                }
                return r;
            }

            @Override
            protected void onSuccess(final Integer result) {
                String msg = "Login failed";
                // Codes 1, 2 and 4 get specific messages and every other non-zero code keeps
                // "Login failed". Only 0 posts RegisterLoginSuccessEvent, opens the main screen
                // and finishes; a toast follows in every case.
                switch (result) {
                    case 0:
                        msg = "Login success";
                        SCCoreFacade.instance().postEvent(new RegisterLoginSuccessEvent(), false);
                        C2CallSdk.startControl().openMain(EnterEmailActivity.this);
                        finish();
                        break;
                    case 1:
                        msg = "Login failed - connection timeout.";
                        break;
                    case 2:
                        msg = getString(R.string.app_login_failed_credentials);
                        break;
                    case 4:
                        msg = getString(R.string.app_login_failed_invalid_email);
                        break;
                }
                Toast.makeText(EnterEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Negative closes the activity; positive only dismisses, leaving the entered email in place
     * for another submit.
     */
    private AlertDialog onCreateRegistrationFailedDialog(String comment) {
        Ln.d("c2app", "EnterEmailActivity.onCreateRegistrationFailedDialog()");

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.sw_dlg_registration_failed_title)
                .setMessage(comment)
                .setNegativeButton(R.string.sw_dlg_registration_failed_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.sw_dlg_registration_failed_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // only dismisses the dialog
                    }
                })
                .create();

        return dlg;
    }

    /**
     * Positive forwards the original response, credentials and number to onExtendedValidation;
     * negative finishes the activity.
     */
    private AlertDialog onCreateExtendedValidationDialog(final APIResponse response, final SCCredentials credentials, final String phoneNumber) {
        Ln.d("c2app", "EnterEmailActivity.onCreateExtendedValidationDialog()");
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.sw_dlg_extended_validation_title)
                .setMessage(response.getComment())
                .setNegativeButton(R.string.sw_dlg_extended_validation_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.sw_dlg_extended_validation_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        onExtendedValidation(response, credentials, phoneNumber);
                    }
                })
                .create();

        return dlg;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void onExtendedValidation(final APIResponse response, final SCCredentials credentials, final String phoneNumber) {
    }

    /**
     * Holds the registration and login tasks by name; all are cancelled together in onDestroy.
     */
    private AsyncTaskHandler _asyncTaskHandler = new AsyncTaskHandler();

    @SCBindView(R.id.sw_enteremail_infotext)
    private TextView _txtInfo;

    @SCBindView(R.id.sw_enteremail_edit_email)
    private EditText _editEmail;

    @SCBindView(R.id.sw_enteremail_btn_submit)
    private Button _btnSubmit;

    @SCState
    private String _predefinedEmail;

    private boolean _autoSubmit;

    private boolean _existingEmail;

    @SCState
    private EmailAndToken _googleEmailAndToken;

    /**
     * Filled from intent extras in onCreate: token is sent with registration, phonenumber is both
     * registered and later saved on the profile, and campaign is optional.
     */
    private String token;
    private String phonenumber;
    private String campaign;

}
