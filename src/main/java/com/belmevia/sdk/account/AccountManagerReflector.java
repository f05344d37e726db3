/*
 * Looks up AccountManager and its get(Context) and getAccounts() methods once at class load, then
 * calls them by reflection so callers get the device's accounts as plain Objects; any failed
 * lookup or call yields null.
 */
package com.belmevia.sdk.account;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class AccountManagerReflector extends ReflectionUtils {
	private static Class accountManagerClass;
	private static Method getAccountsMethod;
	private static Method getAccountManagerMethod;
	
	static {
		// If the class is missing, both methods stay null and every public call below returns
		// null.
		try {
			accountManagerClass = Class.forName("android.accounts.AccountManager");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class " + "AccountManager not found");
		}
		if(accountManagerClass != null){
			getAccountsMethod = findMethod(accountManagerClass, "getAccounts");
			getAccountManagerMethod = findMethod(accountManagerClass, "get", Context.class);		
		}		
	}
	
	public static Object getAccountManager(Context context) {
		if (getAccountManagerMethod == null || accountManagerClass == null)
			return null;

		return invokeMethod(getAccountManagerMethod, null, context);
	}
	
	/**
	 * Fetches the manager first; a null manager or any exception ends in null rather than an
	 * array.
	 */
	public static Object[] getAccounts(Context context) {
		try {
			Object manager = getAccountManager(context);
			if(manager == null)
				return null;
			
			return (Object[])invokeMethod(getAccountsMethod, manager);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
}
