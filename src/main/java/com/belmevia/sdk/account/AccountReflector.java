/*
 * Resolves the public name and type fields of Account at class load, and reads name from account
 * objects such as those returned by AccountManagerReflector.getAccounts.
 */
package com.belmevia.sdk.account;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Field;

public class AccountReflector extends ReflectionUtils{
	private static Class accountClass;
	private static Field nameField;
	private static Field typeField;
	
	static {
		try {
		    accountClass = Class.forName("android.accounts.Account");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class " + "AccountManager not found");
		}
		if(accountClass != null){
			nameField = findField(accountClass, "name");
			typeField = findField(accountClass, "type");
		}		
	}
	
	/**
	 * Returns null when the field was not found or the read fails.
	 */
	public static String getAccountName(Object obj) {
		try {
			return (String)getFieldValue(obj, nameField);	
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
}
