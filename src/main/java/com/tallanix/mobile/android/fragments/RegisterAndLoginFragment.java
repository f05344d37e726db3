/*
 * Runs the start screen's sign-in flow and its signup links. A tap on sign-in checks permissions,
 * clears any old Firebase session and looks up a Google email and token in the background. A valid
 * token leads to Firebase phone sign-in, and that result comes back through onActivityResult. The
 * verified phone number is then mapped to an email, and RegisterWithFirebaseTask registers it with
 * the Google token held in a field. A RegisterLoginSuccessEvent from the event bus closes the
 * activity. A signup model loaded from Firebase when the fragment is created supplies the signup
 * link and the text of the registration-denied dialog.
 */
package com.tallanix.mobile.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCDebugFacade;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.common.EmailAndToken;
import com.tallanix.mobile.android.core.MelviNiaWrapper;
import com.tallanix.mobile.android.core.PermissionActivityHandler;
import com.tallanix.mobile.android.core.Pref;
import com.tallanix.mobile.android.core.TallanixApp;
import com.tallanix.mobile.android.dialogs.UnlockCodeDialog;
import com.tallanix.mobile.android.events.RegisterLoginSuccessEvent;
import com.tallanix.mobile.android.firebasemodels.SignupModel;
import com.tallanix.mobile.android.permissions.PermissionsResultAction;
import com.tallanix.mobile.android.util.AuthUtil;
import com.tallanix.mobile.android.util.IAsyncTaskActivity;
import com.tallanix.mobile.android.util.IntentUtil;
import com.tallanix.mobile.android.util.RegisterWithFirebaseTask;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RegisterAndLoginFragment extends Fragment implements IAsyncTaskActivity {
    /**
     * Request code for the Firebase UI sign-in activity started in onFirebaseAuth;
     * onActivityResult matches on it.
     */
    private static final int SWY_FIREBASE_SIGN_IN = 8080;

    /**
     * Holds the background tasks, keyed "googleCheck" and "queryEmail", and is also handed to
     * RegisterWithFirebaseTask; onDestroy cancels everything it holds.
     */
    private AsyncTaskHandler _asyncTaskHandler = new AsyncTaskHandler();
    private View _digitsButton;
    private View _imgLogo;
    private TextView _textVersion;
    private View _btnHelp;
    private View _btnSignup;
    private View _btnGuide;
    private View _btnUnlock;
    /**
     * Filled asynchronously by getSignupData and stays null until the read succeeds, or for good
     * if it is cancelled. Every reader therefore falls back to the default signup link.
     */
    private SignupModel firebaseSignupModel;

    /**
     * Written by the background Google check and read later by startEnterEmail, which passes it to
     * the registration task; it keeps the result of the last check.
     */
    private EmailAndToken _googleEmailAndToken;
    /**
     * Set only once the Firebase sign-in screen is launched; onResume uses it so the help button
     * appears only after that point.
     */
    private boolean isLoginClicked = false;
    public static RegisterAndLoginFragment create(){
        return new RegisterAndLoginFragment();
    }

    public RegisterAndLoginFragment() {}

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Two request codes arrive here: 101 from the Play Services error dialog or the account
        // picker, and SWY_FIREBASE_SIGN_IN from the Firebase sign-in screen.
        Ln.d("c2app", "RegisterAndLoginFragment.onActivityResult() - request: %d, result: %d, data: %s", request, result, IntentUtil.toString(data));
        switch (request) {
            case 101: {
                if(result == Activity.RESULT_OK) {
                    // After the user fixes Play Services or picks an account, the whole sign-in
                    // flow starts again, including the permission check. A cancelled result does
                    // nothing.
                    onSignInClicked();
                }
            } break;
            case SWY_FIREBASE_SIGN_IN: {
                // The response may be null, for example when the user backs out; only the error
                // branch below checks for that.
                IdpResponse response = IdpResponse.fromResultIntent(data);
                Bundle bundle = new Bundle();
                bundle.putString("source", "RegisterAndLoginFragment:onActivityResult");
                bundle.putString("term", "Response from FirebaseAuth");
                bundle.putString("value", "resultCode : " + result);
                TallanixApp.getAnalyticManager().logEvent("tallanix_firebase_auth", bundle);
                if (result == Activity.RESULT_OK) {
                    // Only a successful sign-in carries on to the phone-to-email lookup.
                    startEnterEmail(response);
                } else if (result == Activity.RESULT_CANCELED) {
                    // isConnected blocks until the ping process exits, so it runs on its own thread.
                    // The toast appears only when the ping fails, but the Firebase session is
                    // cleared either way.
                    final Activity activity = getActivity();
                    // The thread has no tie to the fragment's lifecycle, so it uses the Activity
                    // captured above instead of calling getActivity() later.
                    new Thread() {
                        @Override
                        public void run() {
                            if(!isConnected()){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity,"Please connect to working internet connection!",Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }.start();
                    clearFirebase();
                }else {
                    String errorMessage = getResources().getString(R.string.sw_dlg_gauth_firebase_error_text);
                    if(response != null){
                        // Appends the Firebase UI error code to the message, so error code 3 gives
                        // "<text>-3". A response with no error object appends "-0", and a null
                        // response appends nothing.
                        errorMessage+="-" + (response.getError() != null ? response.getError().getErrorCode() : 0);
                    }
                    onCreateAuthErrorDialog(R.string.sw_dlg_gauth_general_error_title, errorMessage, null).show();
                }
            } break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Ln.d("c2app", "RegisterAndLoginFragment.onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Registers onEvent with the event bus; onDestroy removes it, so both calls must stay
        // paired.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Ln.d("c2app", "RegisterAndLoginFragment.onCreateView()");
        // The view is inflated with no parent, so layout params from the container are not applied
        // to its root.
        View view = inflater.inflate(R.layout.app_register_and_login, null);
        onInitChildren(view);
        // Listeners need the views found by onInitChildren, so the order of these two calls
        // matters.
        onInitActionListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        Ln.d("c2app", "RegisterAndLoginFragment.onDestroy()");
        // Pending background work is cancelled before the fragment is unsubscribed, so late
        // results don't reach a destroyed fragment.
        _asyncTaskHandler.cancelAll();
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Ln.d("c2app", "RegisterAndLoginFragment.onCreate()");
        super.onCreate(savedInstanceState);
        // Starts the signup data read early so the model is most likely ready by the time a signup
        // button is tapped.
        getSignupData();
    }

    @Override
    public void onResume() {
        // The stored flag is only logged here and then switched to true. The button's visibility
        // below depends only on isLoginClicked.
        boolean showHelpButtonOnLogin = Pref.global().isShowHelpButtonOnLogin();

        Ln.d("c2app", "RegisterAndLoginFragment.onResume() - showHelp: %b", showHelpButtonOnLogin);
        super.onResume();

        if(getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }

        // Shows help when the user returns from the Firebase sign-in screen; before that it stays
        // hidden.
        SCBaseController.setVisibility(_btnHelp, isLoginClicked); // help button should be visible for only register screen
        if (!showHelpButtonOnLogin) { // after showing help button with .setVisibility , set setShowHelpButtonOnLogin to true,

            Pref.global().setShowHelpButtonOnLogin(true);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // @ INITIALIZE
    //
    ///////////////////////////////////////////////////////////////////////////
    private void onInitChildren(final View v) {
        _digitsButton = v.findViewById(R.id.sw_start_btn_signin);
        _imgLogo = v.findViewById(R.id.sw_start_img_logo);
        _textVersion = (TextView) v.findViewById(R.id.sw_start_label_version);
        _btnHelp = v.findViewById(R.id.sw_start_btn_help);
        _btnSignup = v.findViewById(R.id.sw_start_btn_signup);

        // The help button starts hidden; onResume may show it later.
        SCBaseController.setVisibility(_btnHelp, false); // help button should be hidden on main screen

        try {
            // Shows the installed version name. If the package lookup fails, the label keeps
            // whatever text the layout gives it.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            _textVersion.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onInitActionListeners() {
        _digitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInClicked();
            }
        });


        _btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaches user attributes and field data before opening the help screen, so they
                // go with the help session.
                MelviNiaWrapper.Companion.addUserAttributesAndFieldData(getActivity());
                MelviNiaWrapper.Companion.openBeaconScreen(getActivity());
            }
        });

        _btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signupUrl;

                if(firebaseSignupModel != null && !TextUtils.isEmpty(firebaseSignupModel.getLink())
                        && (firebaseSignupModel.getLink().startsWith("http://") || firebaseSignupModel.getLink().startsWith("https://"))){
                    signupUrl = firebaseSignupModel.getLink();
                }else{
                    signupUrl = getString(R.string.sw_start_default_signup_link);
                }

                openSignupUrl(signupUrl);

            }
        });
    }

    private void onUnlockCodeClicked() {
        new UnlockCodeDialog(getActivity())
        .show();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // @ AUTH
    //
    ///////////////////////////////////////////////////////////////////////////

    private void onSignInClicked() {

        Ln.d("c2app", "RegisterAndLoginFragment.onSigninClicked()");
        Bundle bundle = new Bundle();
        bundle.putString("source", "RegisterAndLoginFragment:onSigninClicked");
        bundle.putString("term", "user press login button");
        TallanixApp.getAnalyticManager().logEvent("tallanix_press_login", bundle);

        // The outcome of the permission check decides the flow. Granted continues to the Google
        // check, and denied logs the user out instead of signing in.
        PermissionActivityHandler phandler = new PermissionActivityHandler(this.getActivity(), new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Bundle bundle = new Bundle();
                bundle.putString("source", "RegisterAndLoginFragment:onSigninClicked");
                bundle.putString("term", "Check app permission");
                bundle.putString("value", "Granted");
                TallanixApp.getAnalyticManager().logEvent("tallanix_check_permission", bundle);

                // Clears any earlier Firebase session before a new attempt so the sign-in screen
                // starts fresh.
                clearFirebase();
                // A null email makes the Google lookup use its query without an email argument.
                onGoogleAuth(null);
            }

            @Override
            public void onDenied(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("source", "RegisterAndLoginFragment:onSigninClicked");
                bundle.putString("term", "Check app permission");
                bundle.putString("value", "Deny : " + s);
                TallanixApp.getAnalyticManager().logEvent("tallanix_check_permission", bundle);

                ServiceUtil.logout(getActivity());
            }
        });
        phandler.handle();
    }

    private void clearFirebase() {
        try {
            // Any exception from clearing the session is logged and swallowed, so sign-in and
            // cancel paths carry on anyway.
            ServiceUtil.clearFirebaseSession();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onGoogleAuth(final String email) {
        // The task is registered under "googleCheck" so onDestroy can cancel it; the lookup runs
        // off the main thread and onFinished runs after it.
        _asyncTaskHandler.add("googleCheck", new SimpleAsyncTask<EmailAndToken>(this.getActivity(), 0, null, null) {
            // Filled by AuthUtil when the lookup fails, and passed to onGoogleAuthFailed so the
            // right dialog can be chosen.
            Out<Exception> _error = new Out<Exception>();
            @Override
            protected EmailAndToken doInBackground(Void... asyncParams) {
                // Stores the result in the field as well, since startEnterEmail needs the Google
                // token after the phone sign-in finishes.
                _googleEmailAndToken = Str.isEmpty(email)
                                       ? AuthUtil.queryEmailAndToken(getActivity(), _error)
                                       : AuthUtil.queryEmailAndToken(getActivity(), email, _error);
                return _googleEmailAndToken;
            }

            @Override
            protected void onFinished() {
                Ln.d("c2app", "RegisterAndLoginFragment.onGoogleAuth() - google email and token: %s", _googleEmailAndToken);
                // A result counts as valid only when it has a non-empty token; a null result or an
                // empty token goes to the failure path.
                Boolean valid = _googleEmailAndToken != null && !Str.isEmpty(_googleEmailAndToken.getToken());
                Bundle bundle = new Bundle();
                bundle.putString("source", "RegisterAndLoginFragment:onGoogleAuth");
                bundle.putString("term", "Result of google auth checking");
                bundle.putString("value", "GoogleEmailAndToken : " + (valid ? "valid" : "invalid"));
                TallanixApp.getAnalyticManager().logEvent("tallanix_google_auth", bundle);

                if (valid) {
                    onFirebaseAuth();
                }else {
                    onGoogleAuthFailed(_error.value);
                }
            }
        }).execute();
    }

    private void onGoogleAuthFailed(Exception error) {
        Ln.d("c2app", "RegisterAndLoginFragment.onGoogleAuthFailed() - error: %s", error);

        // A null error with no token is treated as having no Google account on the device, which
        // shows the account dialog.
        if (error == null) {
            onCreateGoogleAccountErrorDialog().show();
        }else {
            if (error instanceof GooglePlayServicesAvailabilityException) {
                GooglePlayServicesAvailabilityException gpsae = (GooglePlayServicesAvailabilityException)error;
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int gPlayServicesAvailability = gpsae.getConnectionStatusCode();
                // The Play Services dialog uses request code 101, so a fix made there restarts
                // sign-in through onActivityResult.
                Dialog dlg = googleApiAvailability.getErrorDialog(getActivity(), gPlayServicesAvailability, 101);
                dlg.show();
            } else if (error instanceof IOException) {
                // Checked in order: network errors first, then service state errors, with all
                // other exceptions falling into the general dialog.
                onCreateGoogleAuthErrorDialog(R.string.sw_dlg_gauth_network_error_title, R.string.sw_dlg_gauth_network_error_text, null).show();
            } else if (error instanceof IllegalStateException) {
                onCreateGoogleAuthErrorDialog(R.string.sw_dlg_gauth_google_service_error_title, R.string.sw_dlg_gauth_google_service_text, "52").show();
            } else {
                onCreateGoogleAuthErrorDialog(R.string.sw_dlg_gauth_general_error_title, R.string.sw_dlg_gauth_general_error_text, null).show();
            }
        }
    }

    /**
     * The dialog has three buttons: dismiss, retry the Google check, and open help. The help
     * callback runs the same two calls as the help button.
     */
    private AlertDialog onCreateGoogleAuthErrorDialog(int title, int msg, final String helpId) {
        return new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setMessage(msg)
        .setNegativeButton(R.string.sw_dlg_gauth_error_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setPositiveButton(R.string.sw_dlg_gauth_error_btn_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Retry calls onGoogleAuth directly and does not clear the Firebase session or
                // check permissions again.
                onGoogleAuth(null);
            }
        })
        .setNeutralButton(R.string.sw_dlg_gauth_error_btn_neutral, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MelviNiaWrapper.Companion.addUserAttributesAndFieldData(getActivity());
                MelviNiaWrapper.Companion.openBeaconScreen(getActivity());
            }
        })
        .create();
    }

    /**
     * Same three-button dialog as above, but it takes a message string so the Firebase error code
     * can be shown in it.
     */
    private AlertDialog onCreateAuthErrorDialog(int title, String msg, final String helpId) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(R.string.sw_dlg_gauth_error_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.sw_dlg_gauth_error_btn_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onGoogleAuth(null);
                    }
                })
                .setNeutralButton(R.string.sw_dlg_gauth_error_btn_neutral, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MelviNiaWrapper.Companion.addUserAttributesAndFieldData(getActivity());
                        MelviNiaWrapper.Companion.openBeaconScreen(getActivity());
                    }
                })
                .create();
    }
    /**
     * Offers two choices: leave the app, or pick an account, which returns to onActivityResult
     * with request code 101.
     */
    private AlertDialog onCreateGoogleAccountErrorDialog() {
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.sw_dlg_no_google_account_title)
        .setMessage(R.string.sw_dlg_no_google_account_text)
        .setNegativeButton(R.string.sw_dlg_no_google_account_btn_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the whole host activity, not just this dialog.
                getActivity().finish();
            }
        })
        .setPositiveButton(R.string.sw_dlg_no_google_account_btn_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AuthUtil.pickUserAccount(RegisterAndLoginFragment.this, 101);
            }
        })
        .create();
    }

    /**
     * Built when the phone number maps to no email. Once the remote model is loaded, its title and
     * message replace the bundled strings; the link uses the same http or https check as the
     * signup button.
     */
    private AlertDialog onCreateUserRegistrationDeniedDialog() {

        final String link;
        String alertTitle=getString(R.string.sw_dlg_register_denied_title);
        String alertMessage = getString(R.string.sw_dlg_register_denied_text);

        if(firebaseSignupModel != null){
            if(!TextUtils.isEmpty(firebaseSignupModel.getLink()) && (firebaseSignupModel.getLink().startsWith("http://") || firebaseSignupModel.getLink().startsWith("https://"))){
                link = firebaseSignupModel.getLink();
            }else{
                link = getString(R.string.sw_start_default_signup_link);
            }

            alertTitle = firebaseSignupModel.getAlertTitle();
            alertMessage = firebaseSignupModel.getAlertMessage();
        }else{
            link = getString(R.string.sw_start_default_signup_link);
        }
        return new AlertDialog.Builder(getActivity())
        .setTitle(alertTitle)
        .setMessage(alertMessage)
        .setPositiveButton(R.string.sw_start_signup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openSignupUrl(link);
            }
        })
        .setNegativeButton(R.string.sw_dlg_register_denied_btn_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining signup drops the Firebase phone session that was just created.
                clearFirebase();
            }
        })
        .create();
    }

    private void openSignupUrl(String signupUrl) {
        try{
            // Any exception, such as no app on the device that can view the link, is ignored and
            // leaves the user on this screen.
            Uri signupUri = Uri.parse(signupUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, signupUri));
        }
        catch (Exception ex){}
    }

    private void sendDebugLogs() {
        String sendTo = getString(R.string.app_debug_email_to);
        String subject = getString(R.string.app_debug_email_subject);
        String body = getString(R.string.app_debug_email_body);
        SCDebugFacade.instance().sendDeviceInfo(getActivity(), new String[] {sendTo, "support@company.example"}, subject, body);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // @ FIREBASE
    //
    ///////////////////////////////////////////////////////////////////////////

    protected void onFirebaseAuth(){
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),
                SWY_FIREBASE_SIGN_IN);

        // The flag is set right after launching sign-in, so it is already true in the onResume
        // that runs on return.
        isLoginClicked = true; // it will be use to display help button in screen resume for register screen
    }


    @Override
    public AsyncTaskHandler getAsyncTaskHandler() {

        return _asyncTaskHandler;
    }

    private void startEnterEmail(final IdpResponse response) {
        final Bundle bundle = new Bundle();
        bundle.putString("source", "RegisterAndLoginFragment:startEnterEmail");
        // Registered under "queryEmail" so onDestroy can cancel the lookup. The bundle is shared:
        // the background step writes "term" and onSuccess adds "value".
        _asyncTaskHandler.add("queryEmail", new SimpleAsyncTask<String>(getActivity(), 0, null) {

            @Override
            protected String doInBackground(Void... asyncParams) {
                final String phoneNumber = response.getPhoneNumber();
                Ln.d("c2app", "RegisterAndLoginFragment.getEmail() - check phone: %s", response.getPhoneNumber());
                try{
                    // The mapping from phone number to email runs on the background thread. If it
                    // throws, no "term" is written and the code falls through to the email in the
                    // sign-in response.
                    final String existingEmail = SCCoreFacade.instance().getEmailOfPhoneNumber(phoneNumber);
                    String maskPhoneNumber = "invalid";
                    if(!Str.isEmpty(phoneNumber) && phoneNumber.length() > 4){
                        // Keeps all but the last four digits for analytics. For example
                        // "+15551234567", 12 characters, becomes "+1555123xxxx"; a number of four
                        // characters or fewer is logged as "invalid".
                        maskPhoneNumber = phoneNumber.substring(0, phoneNumber.length() - 4) + "xxxx";
                    }
                    String emailStatus = !Str.isEmpty(existingEmail) ? "valid" : "invalid";

                    bundle.putString("term", "Prepare C2Call login: Phone="+maskPhoneNumber+", Email="+emailStatus);
                    Ln.d("c2app", "RegisterAndLoginFragment.doInBackground() - existingEmail: %s", existingEmail);

                    if(!Str.isEmpty(existingEmail)) return existingEmail;
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Falls back to the email carried by the Firebase response, or "" if there is
                // none; an empty string leads to the registration-denied dialog.
                return (response.getEmail() != null) ? response.getEmail() : "";
            }

            @Override
            protected void onSuccess(final String email) {
                Ln.d("c2app", "RegisterAndLoginFragment.onSuccess()");

                if (!Str.isEmpty(email)) {
                    bundle.putString("value", "Email is valid");
                    TallanixApp.getAnalyticManager().logEvent("tallanix_c2call_prepare_success", bundle);

                    RegisterWithFirebaseTask registerWithFirebaseTask = new RegisterWithFirebaseTask();
                    // Registration needs both the phone identity from Firebase and the Google
                    // token saved by the earlier check; it shares this fragment's task handler, so
                    // onDestroy also cancels it.
                    registerWithFirebaseTask.register(getActivity(), _asyncTaskHandler, response, response.getPhoneNumber(), email, null, _googleEmailAndToken);
                } else {
                    bundle.putString("value", "Email is empty");
                    TallanixApp.getAnalyticManager().logEvent("tallanix_c2call_prepare_failure", bundle);
                    onCreateUserRegistrationDeniedDialog().show();
                }
            }

        }).execute();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // @ C2Call
    //
    ///////////////////////////////////////////////////////////////////////////
    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    private void onEvent(RegisterLoginSuccessEvent evt) {
        Ln.d("c2app", "RegisterAndLoginFragment.onEvent() - evt: %s", evt);
        // A successful registration or login event closes the host activity; the annotation makes
        // it run on the main thread.
        getActivity().finish();
    }

    private void getSignupData(){

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("signup");


        // Reads the "signup" node once, with no live updates. Later changes in the database are
        // not seen until the fragment is created again.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is mapped to SignupModel. A missing node leaves the field null, and
                // the callers fall back to default strings for that case.
                firebaseSignupModel = dataSnapshot.getValue(SignupModel.class);
            }

            // On a cancelled read nothing happens and the model stays null.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Blocks until one ping finishes, so it must not run on the main thread; onActivityResult
     * calls it from a worker thread.
     */
    private boolean isConnected(){

        Runtime runtime = Runtime.getRuntime();
        try {

            Process  mIpAddrProcess = runtime.exec("ping -c 1 google.com");
            int mExitValue = mIpAddrProcess.waitFor();
            // Exit code 0 means the ping got a reply; any other exit code, an interruption or a
            // failure to start the process all count as offline.
            if(mExitValue==0){
                return true;
            }else{
                return false;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
