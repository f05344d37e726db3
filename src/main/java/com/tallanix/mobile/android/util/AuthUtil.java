/*
 * Finds a Google account on the device and fetches a token whose scope names the app's web client
 * id as audience, keeping the last email and token in static fields. The Account overload of
 * queryEmailAndToken does the work; the other two first resolve an Account by a given email or by
 * the first Google account whose name looks like an email. Failures return null with the exception
 * put in the optional Out holder.
 */
package com.tallanix.mobile.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.util.Out;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.common.EmailAndToken;

import java.util.Arrays;
import java.util.regex.Pattern;

public class AuthUtil
{

	private static final String SCOPE_PREFIX = "audience:server:client_id:";

	/**
	 * Static, so shared by every caller in the process; _lastEmail is set before the token request
	 * and keeps its value even when that request fails.
	 */
	private static String _lastEmail;

	private static String _lastToken;

	public static String getLastEmail()
	{
		return _lastEmail;
	}

	public static EmailAndToken queryEmailAndToken(final Activity ctx,
			final Out<Exception> error)
	{
		Ln.d("c2app", "AuthUtil.queryEmailAndToken()");

		return queryEmailAndToken(ctx, getGoogleAcccount(ctx), error);
	}

	public static EmailAndToken queryEmailAndToken(final Activity ctx,
			final String email, final Out<Exception> error)
	{
		return queryEmailAndToken(ctx, getGoogleAcccount(ctx, email), error);
	}

	public static EmailAndToken queryEmailAndToken(final Activity ctx,
			final Account account, final Out<Exception> error)
	{
		Ln.d("c2app",
			"AuthUtil.queryEmailAndToken() - predefined account: %s", account);

		if (error != null)
		{
			// Cleared up front so a non-null value afterwards always comes from this call.
			error.value = null;
		}
		if (account != null && !Str.isEmpty(account.name))
		{
			Ln.w("c2app",
				"* * * Warning: AuthUtil.queryEmailAndToken() - force use of Application context");

			// Token calls use the application context; the Activity is kept only for starting the
			// recovery intent.
			final Context appContext = ctx.getApplicationContext();

			try
			{
				// Clearing the previous token from the cache makes getToken fetch a fresh one
				// instead of returning a possibly expired copy; a value that Str.isEmail accepts
				// is not cleared. Errors here are printed and ignored.
				if (_lastToken != null && !Str.isEmail(_lastToken))
				{
					Ln.d("c2app",
						"AuthUtil.queryEmailAndToken() - invalidating last token: %s",
						_lastToken);

					GoogleAuthUtil.clearToken(appContext, _lastToken);
				}
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}

			final String email = account.name;

			try
			{
				// Scope is the prefix plus the web client id, so an id X gives
				// audience:server:client_id:X.
				final String scope = getScope(ctx);

				Ln.d("c2app",
					"AuthUtil.queryEmailAndToken() - email: %s, account: %s, scope: %s",
					email, account, scope);

				_lastEmail = email;

				final String token =
					GoogleAuthUtil.getToken(appContext, account, scope);
				_lastToken = token;

				return new EmailAndToken(email, token);
			}
			catch (final IllegalStateException ex)
			{
				ex.printStackTrace();
				if (error != null)
					error.value = ex;

			}
			catch (final GooglePlayServicesAvailabilityException ex)
			{
				ex.printStackTrace();
				if (error != null)
					error.value = ex;
			}
			catch (final UserRecoverableAuthException ex)
			{
				ex.printStackTrace();
				// A BadAuthentication message only adds a log line; the exception is otherwise
				// handled like any other recoverable one.
				if ("BadAuthentication".equals(ex.getMessage()))
				{
					Ln.w("c2app",
						"* * * Warning: AuthUtil.queryEmailAndToken() - email seems not to be configured on this device: %s",
						email);
				}
				if (error != null)
					error.value = ex;

				Ln.w("c2app",
					"* * * Warning: AuthUtil.queryEmailAndToken() - UserRecoverableAuthException -> starting intent: %s",
					ex.getIntent());

				// Launches the sign-in or consent screen with request code 102; the Activity's
				// onActivityResult receives the outcome while this call still returns null, so the
				// token has to be queried again afterwards.
				ctx.startActivityForResult(ex.getIntent(), 102);
			}
			catch (final Exception ex)
			{
				ex.printStackTrace();
				if (error != null)
					error.value = ex;
			}
		}
		else
		{
			Ln.w("c2app",
				"* * * Warning: AuthUtil.queryEmailAndToken() - no Google Account specified");

		}
		return null;
	}

	public static Account getGoogleAcccount(final Context ctx, final String email)
	{
		if (Str.isEmpty(email))
		{
			return null;
		}
		final AccountManager am = AccountManager.get(ctx);
		final Account[] accounts = am.getAccounts();
		// Name match ignores case; a matching name with a type other than com.google is skipped
		// and the search continues.
		for (final Account account : accounts)
		{
			if (email.equalsIgnoreCase(account.name))
			{
				if ("com.google".equalsIgnoreCase(account.type))
				{
					Ln.d("c2app",
						"AuthUtil.getGoogleAcccount() - found google account: %s",
						account.name);
					return account;
				}
			}
			Ln.d("c2app",
				"AuthUtil.getGoogleAcccount() - not a google account: %s",
				account.name);

		}
		return null;
	}

	public static Account getGoogleAcccount(final Context ctx)
	{
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final AccountManager am = AccountManager.get(ctx);
		final Account[] accounts = am.getAccounts();
		Ln.d("c2app", "AuthUtil.getGoogleAccount() - accounts: %s",
			Arrays.toString(accounts));
		for (final Account account : accounts)
		{
			// Returns the first account in AccountManager order whose name matches
			// Patterns.EMAIL_ADDRESS and whose type is com.google; no match gives null.
			if (emailPattern.matcher(account.name).matches())
			{
				if ("com.google".equalsIgnoreCase(account.type))
				{
					Ln.d("c2app",
						"AuthUtil.getGoogleAcccount() - found email account: %s",
						account.name);
					return account;
				}
			}
			Ln.d("c2app",
				"AuthUtil.getGoogleAcccount() - not a google account: %s",
				account.name);

		}
		return null;
	}

	public static void pickUserAccount(final Activity activity,
			final int requestCode)
	{
		final String[] accountTypes = new String[]
		{ "com.google" };
		final Intent intent =
			AccountPicker.newChooseAccountIntent(null, null, accountTypes,
				false,
				null, null, null, null);
		// Unlike the Fragment overload, this starts the chooser without checking that any activity
		// can handle it.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickUserAccount(final Fragment fragment,
			final int requestCode)
	{
		final String[] accountTypes = new String[]
		{ "com.google" };
		final Intent intent =
			AccountPicker.newChooseAccountIntent(null, null, accountTypes,
				false,
				null, null, null, null);
		// When nothing resolves the intent the call silently does nothing; getActivity must be
		// non-null, so the fragment has to be attached.
		if (intent.resolveActivity(fragment.getActivity()
				.getPackageManager()) != null)
		{
			fragment.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Retrieve the web client id.
	 * 
	 * @return <code>String</code> with the web client id
	 */
	public static String getWebClientId(final Context ctx)
	{
		return ctx.getString(R.string.sw_google_auth_webclient_id_release);
	}

	private static String getScope(final Context ctx)
	{
		return SCOPE_PREFIX + getWebClientId(ctx);
	}
}
