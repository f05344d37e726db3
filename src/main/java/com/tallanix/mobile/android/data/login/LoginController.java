/*
 * Drives the login screen. validateInput checks the username and password fields, and only when
 * both pass does onButtonLoginClick run ServiceUtil.login on a background task, with credentials
 * read from the view holder. onSuccess maps the integer result either to opening the main screen
 * and finishing the activity, or to a centered toast chosen by the result code. onBindViewHolder
 * wires the password field's Done key to the same click handler, so keyboard submission and the
 * login button share one path, including validation.
 */
package com.tallanix.mobile.android.data.login;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.login.controller.ILoginViewHolder;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginController;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

public class LoginController extends SCLoginController {

	public LoginController(View v, SCViewDescription viewDescription) {
		super(v, viewDescription);
	}

	@Override
	public void onButtonLoginClick(View v) {
		// validateInput marks each bad field with an error and returns false, and in that case
		// nothing is sent to the server.
		if (validateInput() == false) {
			return;
		}


		// The credentials are read inside doInBackground, so they reflect the fields when the task
		// runs rather than at click time.
		new SimpleAsyncTask<Integer>(getContext(), 0L) {

			@Override
			protected Integer doInBackground(final Void... params) {

				// try to login
				return ServiceUtil.login(new SCCredentials(getViewHolder()
						.getUsername(), getViewHolder().getPassword()));
			}

			@Override
			protected void onSuccess(final Integer result) {
				// Unboxing here requires ServiceUtil.login to have produced a non-null Integer.
				int ret = result.intValue();
				switch (ret) {
				// Code 0 is success: the main screen opens and this activity finishes, so it does
				// not stay on the back stack.
				case 0:
					Ln.d("tallanix", "LoginFragment.onButtonLoginClick() - login success");
					Toast.makeText(getContext(), "Login success", Toast.LENGTH_SHORT).show();

					C2CallSdk.startControl().openMain(getContextActivity());
					getContextActivity().finish();
					break;
				case 1:
					Toast timeoutToast = Toast.makeText(getContext(),
							R.string.app_login_failed_timeout,
							Toast.LENGTH_SHORT);
					timeoutToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					timeoutToast.show();
					break;
				case 2:
					Toast credentialsToast = Toast.makeText(getContext(),
							R.string.app_login_failed_credentials,
							Toast.LENGTH_SHORT);
					credentialsToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					credentialsToast.show();
					break;
				case 4:
					Toast invalidEmailToast = Toast.makeText(getContext(),
							R.string.app_login_failed_invalid_email,
							Toast.LENGTH_SHORT);
					invalidEmailToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					invalidEmailToast.show();
					break;
				// Any code other than 0, 1, 2 and 4, including 3, shows the generic failure text,
				// which is also logged.
				default:
					String text = getContext().getString(
							R.string.app_login_failed_generic);
					Ln.d("tallanix", "LoginFragment.onButtonLoginClick() - %s", text);
					Toast genericToast = Toast.makeText(getContext(), text,
							Toast.LENGTH_SHORT);
					genericToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
					genericToast.show();
					break;
				}
			}
		}.execute();
	}

	@Override
	protected void onBindViewHolder(final ILoginViewHolder vh) {
		// The base binding runs first; the listener set below replaces any editor-action listener
		// already on the password field.
		super.onBindViewHolder(vh);

		((EditText)vh.getItemEditPassword()).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				boolean handled = false;
				Ln.d("avoo", "LoginFragment.onEditorAction() - actionId: %d, event: %s", actionId, event);
				// Only the Done action submits, and only when StringUtil2.anyEmpty does not report the
				// fields as empty. Otherwise it returns false and the editor keeps its default
				// handling.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					if(!StringUtil2.anyEmpty(vh.getUsername(), vh.getPassword())) {
						handled = true;
						// This goes through the button path, so validateInput still runs and can
						// reject input that anyEmpty let through.
						onButtonLoginClick(vh.getItemButtonLogin());
					}
				}
				
				return handled;
			}
		});
	}
	
	/**
	 * Every field is checked even after one fails, so all errors appear at once. Example: password
	 * "abcde" has 5 characters and fails; "abcdef" has 6 and passes.
	 */
	private boolean validateInput() {
		final String username = getText((TextView) getViewHolder()
				.getItemEditUsername());
		final String password = getText((TextView) getViewHolder()
				.getItemEditPassword());
		boolean bRet = true;
		String errorUsername = getContext().getResources().getString(
				R.string.sc_hint_enter_email);
		Resources resources = getContext().getResources();
		// The minimum of 6 is formatted into the hint and must stay equal to the length check
		// below.
		String errorPassword = resources.getString(
				R.string.sc_hint_min_length, 6);
		if (Str.isEmail(username) == false) {
			((EditText) getViewHolder().getItemEditUsername())
					.setError(errorUsername);
			bRet = false;
		}
		if (password == null || password.length() < 6) {
			((EditText) getViewHolder().getItemEditPassword())
					.setError(errorPassword);
			bRet = false;
		}
		return bRet;

	}
}
