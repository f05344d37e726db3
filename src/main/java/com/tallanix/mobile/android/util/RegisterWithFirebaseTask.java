/*
 * Registers a new account with the calling SDK after a Firebase sign-in, then logs in with the
 * derived credentials and opens the main screen. register() picks the phone number and queues a
 * background "register" task. That task blocks for the Firebase ID token, derives a password from
 * number and token, and calls registerNewUser. A status of 0 chains a second background "login"
 * task, which logs in, stores the number as the verified own number and routes the outcome to a
 * toast and an analytics event. A non-zero status shows a failure dialog instead.
 */
package com.tallanix.mobile.android.util;

import com.belmevia.lib.crypt.AESEncryption;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.AsyncTaskHandler;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCResourceUtil;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.ExecutionException;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.common.EmailAndToken;
import com.tallanix.mobile.android.core.TallanixApp;
import com.tallanix.mobile.android.events.FirebaseAuthFailEvent;
import com.tallanix.mobile.android.events.FirebaseAuthSuccessEvent;
import com.tallanix.mobile.android.events.RegisterLoginSuccessEvent;

public class RegisterWithFirebaseTask {
    public void register(final Activity ctx, final AsyncTaskHandler taskHandler, final IdpResponse
            response, String phoneNumber, final String email, final String name, final EmailAndToken googleEmailAndToken) {
        Ln.d("c2app", "RegisterWithFirebaseTask.onFirebaseAuthSuccess() - phone: %s, session: %s ", phoneNumber, response);
        final String number;
        // An explicit number wins; only when it is null is the number taken from the Firebase IdP
        // response.
        if (phoneNumber == null) {
            Ln.d("c2app", "RegisterWithFirebaseTask.onFirebaseAuthSuccess() - phone number is null -> take number from session: %s", response.getPhoneNumber());
            number = response.getPhoneNumber();
        } else {
            number = phoneNumber;
        }
        taskHandler.add("register", new SimpleAsyncTask<APIResponse>(ctx, 0, null) {

            // Bridges the two halves of the task: it is written in doInBackground from the Out
            // holder and read in onSuccess of the same task instance.
            private SCCredentials _credentials;

            @Override
            protected APIResponse doInBackground(Void... vd) {
                Out<SCCredentials> out = new Out<>();
                APIResponse r = onRegisterC2Call(response, number, email, name,out, googleEmailAndToken);
                _credentials = out.value;
                return r;
            }


            @Override
            protected void onSuccess(APIResponse response) {
                Ln.d("c2app", "RegisterWithFirebaseTask.onSuccess() - response: %s", response);
                // Any non-zero status, including the local status 4 built for an empty email,
                // shows the response comment in a dialog and clears the Firebase session.
                if (response.getStatusCode() != 0) {
                    onCreateRegistrationFailedDialog(ctx, response.getComment())
                            .show();
                    ServiceUtil.clearFirebaseSession();
                } else {
                    cancel(false);
                    onRegisterC2CallSuccess(ctx, taskHandler, response, _credentials, number);
                }
            }
        }).execute();
    }

    /**
     * Builds but does not show the dialog, so the caller must call show(). Its only button closes
     * the activity.
     */
    private AlertDialog onCreateRegistrationFailedDialog(final Activity ctx, String description) {
        Ln.d("c2app", "RegisterWithFirebaseTask.onCreateRegistrationFailedDialog()");
        return new AlertDialog.Builder(ctx).setTitle(R.string.app_dlg_registration_failed_title).setMessage(description).
                setNegativeButton(R.string.app_dlg_registration_failed_btn_negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ctx.finish();
                    }
                }).create();
    }

    /**
     * Runs inside doInBackground because awaitIdToken blocks. It returns null when there is no
     * signed-in Firebase user or no token, and a local status-4 response when the email is empty.
     * Otherwise it returns whatever registerNewUser put into its Out holder. The credentials
     * holder is filled only on that last path, whatever the server answered.
     */
    private APIResponse onRegisterC2Call(IdpResponse response, String phoneNumber, String email, String name, Out<SCCredentials> outCredentials, EmailAndToken googleEmailAndToken) {
        Ln.d("c2app", "RegisterWithFirebaseTask.onRegister() - credentials: %s", response.getIdpToken() != null ? "***" : null);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        GetTokenResult tokenResult;
        String token;
        // The assignment inside the condition runs only when a user exists. getIdToken(false) lets
        // Firebase return its cached token unless that token has expired.
        if (firebaseUser != null && (tokenResult = awaitIdToken(firebaseUser)) != null) {
            token = tokenResult.getToken();
        } else {
            token = null;
        }
        if(token == null)
        {
            Ln.e("c2app", "* * * Error: FirebaseRegistrationHandler.onRegister() - invalid credentials: %s", response.getProviderType());
            return null;
        }

        // Password is derived from the first 8 chars of md5("<phone>:<token>")
        String password = AESEncryption.md5crypt(String.format("%s:%s", phoneNumber, token));
        // If md5crypt yields null, the password stays null and is still sent.
        if (password != null) {
            // substring(0, 8) needs md5crypt to return at least 8 characters, or it throws.
            password = password.substring(0, 8);
        }

        Ln.d("c2app", "RegisterWithFirebaseTask.onRegister() - email: %s, phonenumber: %s, name: %s, password: %s", email, phoneNumber, name, password != null ? "***" : null);

        // The email is checked only after the token has been fetched, so an empty email still
        // costs a token request before the session is cleared.
        if(Str.isEmpty(email))
        {
            ServiceUtil.clearFirebaseSession();
            return new APIResponse(4, "Please enter a valid email address!");
        }

        SCRegistrationData registrationData = new SCRegistrationData();
        registrationData.setPhoneNumber(phoneNumber);
        registrationData.setFirstName(name);
        registrationData.setEmail(email);
        registrationData.setPassword(password);
        // The same Firebase ID token that fed the password is also sent as the auth token, tagged
        // with the provider "FirebasePhone".
        registrationData.setDigitsAuthToken(token);
        registrationData.setDigitsProvider("FirebasePhone");

        if (googleEmailAndToken != null)
            registrationData.setGoogleAuthToken(googleEmailAndToken.getToken());
        Ln.d("c2app", "FirebaseRegistrationHandler.onRegister() - registration data prepared");
        Out<APIResponse> out = new Out<APIResponse>();

        // out.value is read right after this call, so registerNewUser is expected to fill it
        // before returning.
        SCCoreFacade.instance().registerNewUser(registrationData, out);

        if(outCredentials != null)
            outCredentials.value = new SCCredentials(email, password);
        return out.value;
    }

    /**
     * Tasks.await blocks the calling thread and throws IllegalStateException on the main thread,
     * so this must run in the background. A failed task yields null. An interrupt also yields null
     * and restores the thread's interrupt flag.
     */
    private static GetTokenResult awaitIdToken(FirebaseUser user) {
        try {
            return Tasks.await(user.getIdToken(false));
        } catch (ExecutionException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Runs from the register task's onSuccess. Without credentials it only shows a toast and
     * starts no login.
     */
    private void onRegisterC2CallSuccess(final Activity ctx, final AsyncTaskHandler taskHandler, final APIResponse response, final SCCredentials cred, final String number) {
        Ln.d("tallanix", "RegisterWithFirebaseTask.onRegisterSuccess() - cred: %s", cred);

        if (cred == null) {
            Toast.makeText(ctx, "login failed - invalid credentials", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sticky events stay in the bus until removed. Clearing both Firebase auth events keeps
        // later subscribers from getting this sign-in result again.
        EventBus.getDefault().removeStickyEvent(FirebaseAuthSuccessEvent.class);
        EventBus.getDefault().removeStickyEvent(FirebaseAuthFailEvent.class);

        taskHandler.add("login", new SimpleAsyncTask<Integer>(ctx, 0) {


            @Override
            protected Integer doInBackground(final Void... params) {
                // The profile is touched only when login returns 0. Any other code is passed
                // through unchanged to onSuccess for the message mapping.
                int r = ServiceUtil.login(cred);
                if (r == 0) {
                    SCProfile scProfile = SCProfileHandler.instance().getProfile();
                    Ln.d("c2app", "RegisterWithFirebaseTask.onRegisterSuccess() - profile: %s", scProfile);
                    if (scProfile != null) {
                        Ln.d("", "RegisterWithFirebaseTask.onRegisterSuccess() - updating number: %s", number);
                        scProfile.setOwnNumber(number);
                        // The number used for registration becomes the profile's own number and is
                        // flagged verified before the profile is saved.
                        scProfile.setOwnNumberVerified(true);
                        SCCoreFacade.instance().updateProfile(scProfile);
                        Ln.d("c2app", "RegisterWithFirebaseTask.onRegisterSuccess() - updating number... - done");
                    }
                }

                return r;
            }

            @Override
            protected void onSuccess(final Integer result) {
                Bundle bundle = new Bundle();
                String m = null;
                bundle.putString("source", "RegisterWithFirebaseTask:onRegisterC2CallSuccess");
                bundle.putString("term", "Response from SCCoreFacade.instance().registerNewUser");
                Ln.d("c2app", "RegisterWithFirebaseTask.onSuccess() - result: %d", result);
                // Maps login codes to messages. For example, 2 gives the invalid-credentials
                // string, 1 a timeout text, and any unlisted code such as 3 the generic "Login
                // failed".
                switch (result) {
                    case 4:
                        m = SCResourceUtil.getString(R.string.app_login_failed_invalid_email);
                        break;
                    case 1:
                        m = "Login failed - connection timeout.";
                        break;
                    case 2:
                        m = SCResourceUtil.getString(R.string.app_login_failed_credentials);
                        break;
                    case 0:
                        Ln.d("c2app", "RegisterWithFirebaseTask.onSuccess() - openMain...");
                        // The main screen is opened before this activity finishes, and the success
                        // event is posted only afterwards.
                        C2CallSdk.startControl().openMain(ctx);
                        ctx.finish();
                        SCCoreFacade.instance().postEvent(new RegisterLoginSuccessEvent(), false);

                        m = "Login success";
                        break;
                    default:
                        m = "Login failed";
                }

                bundle.putString("value", m);
                // Only result 0 is logged as success. Every other code, along with its message, is
                // logged as a failure.
                TallanixApp.getAnalyticManager().
                        logEvent(result == 0 ? "tallanix_c2call_register_success" : "tallanix_c2call_register_failure", bundle);
                Toast.makeText(ctx, m, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }
}
