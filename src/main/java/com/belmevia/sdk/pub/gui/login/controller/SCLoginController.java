/*
 * Runs the login screen. It wires the username and password fields, the login and forgot-password
 * buttons, and restores remembered credentials. The login button is enabled only while both fields
 * are non-empty, tracked by two flags the text watchers share. A login click starts one
 * SimpleAsyncTask, stored in _loginTask, which calls ServiceManager.login in the background. That
 * task saves credentials and opens the main screen on success, maps the response code to a toast
 * on failure, and clears _loginTask when finished; onDestroy cancels it.
 */
package com.belmevia.sdk.pub.gui.login.controller;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.runtime.ServiceManager;
import com.belmevia.sdk.b.c.net.LoginManager;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.NetworkUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;

/**
 * Controller responsible for the "Login" view.
 *
 */
public class SCLoginController extends SCBaseController<ILoginViewHolder> implements ILoginController {

    /**
     * Non-null while a login is in flight. onButtonLoginClick refuses to start a second task until
     * onLoginFinished clears it.
     */
    private SimpleAsyncTask<Boolean> _loginTask;
    /**
     * Set by the username watcher and read by both watchers; the login button is enabled only when
     * both flags are true.
     */
    private boolean _nameHasValue;
    private boolean _passwordHasValue;

    public SCLoginController(View rootView, SCViewDescription vd) {
        super(rootView, vd);
    }

    /**
     * cancel(false) does not interrupt a running background login. The reference is dropped so the
     * controller no longer holds the task.
     */
    private void cancelLoginTask() {
        if (_loginTask != null && !_loginTask.isCancelled()) {
            _loginTask.cancel(false);
            _loginTask = null;
        }
    }
    /**
     * Returns true only when the remember flag is stored as true and the fields were filled. If
     * the flag is false or any exception occurs, the fields are left unchanged.
     */
    private boolean loadRemberedData(ILoginViewHolder vh) {
        try {
            String user = GlobalPrefs.getInstance().getString("sc_login_email", null);
            String pass = GlobalPrefs.getInstance().getString("sc_login_password", null);
            boolean remember = GlobalPrefs.getInstance().getBoolean("sc_login_remember", false);

            Ln.d("fc_tmp", "DefaultLoginMediator.loadRememberedData() - %s / %s / %b", user, pass != null ? "***" : null, remember);

            // Stored user and password are ignored unless the remember flag was saved as true.
            if(!remember)
                return false;

            if (vh.getItemEditUsername() != null) {

                ((EditText)vh.getItemEditUsername()).setText(user);
            }
            if (vh.getItemEditPassword() != null) {
                ((EditText)vh.getItemEditPassword()).setText(pass);
            }

            // Passing remember, which is true at this point, checks the remember-password box so
            // the preference persists on the next save.
            vh.setRememberPassword(remember);
            return true;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the live field text through the view holder, which returns null when the field is
     * absent.
     */
    public String getPasswordForLogin() {
        return getViewHolder().getPassword();
    }

    public String getUsernameForLogin() {
        return getViewHolder().getUsername();
    }

    /**
     * The default returns false, so the IME handles the action itself. Subclasses may override it.
     */
    @Override
    public boolean onPasswordEditAction(TextView v, int actionId,
            KeyEvent event) {
        return false;
    }

    @Override
    public boolean onUsernameEditAction(TextView v, int actionId,
            KeyEvent event) {
        return false;
    }

    protected void onBindItemForgotPassword(ILoginViewHolder vh) {
        if(vh.getItemButtonForgotPassword() != null) { 
            vh.getItemButtonForgotPassword().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButtonForgotPasswordClick(v);
                }
            }); 
        }
    }

    protected void onBindItemLoginButton(ILoginViewHolder vh) {
        if(vh.getItemButtonLogin() != null) { 
            View buttonLogin = vh.getItemButtonLogin();
            // The button starts disabled. The text watchers enable it once both fields hold text.
            buttonLogin.setEnabled(false);
            buttonLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButtonLoginClick(v);
                }
            });

        }
    }


    protected void onBindItemPassword(final ILoginViewHolder viewHolder) {
        EditText editPass = (EditText)viewHolder.getItemEditPassword();
        if( editPass != null) { 
            editPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    return onPasswordEditAction(v, actionId, event);
                }
            });
            editPass.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {


                    // Recomputes only this field's flag and combines it with the other field's
                    // last flag. For example, typing a password while the name is empty leaves the
                    // button disabled.
                    _passwordHasValue = !StringUtil2.isEmpty(s.toString()); 
                    View button = viewHolder.getItemButtonLogin();
                    if(button != null) {
                        if(_nameHasValue && _passwordHasValue) {
                            button.setEnabled(true);
                        } else {
                            button.setEnabled(false);
                        }
                    }
                }
            });
        }
    }
    protected void onBindItemUsername(final ILoginViewHolder viewHolder) {
        final EditText editUser = (EditText)viewHolder.getItemEditUsername();
        if(editUser == null)
            return;

        // Select-all on focus lets the user replace a prefilled username in one step. The input
        // type requests an email-style keyboard.
        editUser.setSelectAllOnFocus(true);
        editUser.setInputType(InputType.TYPE_CLASS_TEXT 
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        editUser.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return onUsernameEditAction(v, actionId, event);
            }
        });
        editUser.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        _nameHasValue = !StringUtil2.isEmpty(s.toString());
                        View button = viewHolder.getItemButtonLogin();
                        if(button != null) {
                            if(_nameHasValue && _passwordHasValue) {
                                button.setEnabled(true);
                            } else {
                                button.setEnabled(false);
                            }
                        }
                    }
                });
    }

    protected void onBindKeyboardAction(final ILoginViewHolder vh) {
        EditText editPass = (EditText) vh.getItemEditPassword();
        // This runs after onBindItemPassword, so this listener takes the place of the one set
        // there for the password field.
        editPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done triggers a login only when both fields hold text. The action
                    // is reported as handled either way.
                    if (!StringUtil2.anyEmpty(vh.getUsername(), vh.getPassword()))
                        onButtonLoginClick(vh.getItemButtonLogin());
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onButtonForgotPasswordClick(View v) {
        Activity ctx = getContextActivity();

        if (ctx == null)
            return;

        C2CallSdk.startControl().openForgotPassword(ctx, v, R.layout.sc_forgot_password, 
                StartType.Auto);
    }
    @Override
    public void onButtonLoginClick(View v) {

        // Guards against double taps: a task still referenced here means a login is already
        // running.
        if(_loginTask != null) {
            Ln.w("fc_tmp", "* * * Warning: SCLoginController.onButtonLoginClick() - loginTask already running");
            return;
        }

        // A null active network info means no connection, so the user is told and no task is
        // created.
        if(NetworkUtil.getActiveNetworkInfo(getContext()) == null) {
            ToastUtil.showToast(getContext(), R.string.sc_msg_network_unavailable, Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }

        Activity activity = getContextActivity();
        if(activity != null) {
            DeviceExtra.hideKeyboard(activity);
        }

        // The reference is stored before execute() so that a click during the run hits the guard
        // above.
        _loginTask = onCreateLoginTask();
        _loginTask.execute();
    }

    protected SimpleAsyncTask<Boolean> onCreateLoginTask() {
        // Credentials and the remember choice are read here on the calling thread. The background
        // work uses only these captured values.
        final String username = getUsernameForLogin(); 
        final String password = getPasswordForLogin();
        final boolean rememberPassword = getViewHolder().isRememberPasswordEnabled();

        final SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext()) {
            private int _response;

            @Override
            protected void onFinished() {
                onLoginFinished();
            }

            @Override
            protected void onShowFailure() {
                onLoginFailed(_response);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Ln.d("fc_tmp", "LoginMangaer.loginAsyncTask() - user: %s, pass: %s", username, password != null ? "***" : null);
                // The raw response code is kept in the task so onShowFailure can pass it to
                // onLoginFailed.
                _response = ServiceManager.getInstance().login(SCLoginController.this.getContext(), username, password);
                Ln.d("fc_tmp", "LoginMangaer.loginAsyncTask() - response: %d", _response);

                // 0 means the login succeeded
                return _response == 0;
            }

            @Override
            protected void onSuccess(Boolean loggedIn) {
                // Credentials are saved only after a successful login, with the remember choice
                // captured when the task was created.
                LoginManager.getInstance().saveCredentials(SCLoginController.this.getContext(), username, password, rememberPassword);
                SCLoginController.this.onLoginSuccess();
            }
        };
        return task;
    }


    @Override
    public synchronized void onDestroy() {
        // Cancels any login first so a late completion does not act on a destroyed controller.
        cancelLoginTask();
        super.onDestroy();
    }

    protected void onLoginFailed(int response) {
        String failed = null;
        // Response 2 shows the invalid-data message. Response 1 and any other non-zero code show
        // the generic failure message; for example, 5 falls to default.
        switch(response) {
        case 1:
            failed = getApplicationContext().getString(R.string.sc_msg_login_failed);
            break;
        case 2:
            failed = getApplicationContext().getString(R.string.sc_msg_login_invalid_data);
            break;
        default:
            failed = getApplicationContext().getString(R.string.sc_msg_login_failed);
            break;
        }
        ToastUtil.showToastText(getContext(), failed, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    protected void onLoginFinished() {
        // Clearing the task reference re-enables login clicks after any outcome.
        _loginTask = null;
    }

    protected void onLoginSuccess() {
        onStartMainActivity();
        // The main activity is opened first, then a finish event asks the host to close the login
        // screen.
        fireEvent(new SCFinishEvent());
    }

    @Override
    public void onStartMainActivity() {

        Activity ctx = getContextActivity();
        if (ctx == null)
            return;

        C2CallSdk.instance().getStartControl().openMain(ctx);
    }

    @Override
    protected void onBindViewHolder(ILoginViewHolder vh) {
        onBindItemForgotPassword(vh);
        onBindItemLoginButton(vh);
        onBindItemUsername(vh);
        onBindItemPassword(vh);
        // Runs after the text watchers are bound, so filling the fields here updates both flags
        // and the login button state.
        loadRemberedData(vh);
        onBindKeyboardAction(vh);
    }

    @Override
    protected ILoginViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
        return new SCLoginViewHolder(root, vd);
    }
}
