/*
 * Four account tiers, each with a lookup name equal to its constant name and an ascending level
 * from 0 for free to 3 for enterprise, for ordering tiers.
 */
package com.belmevia.sdk.affiliate2;

import com.belmevia.lib.xml.StringExtra;

public enum AccountType {
	AT_FREE("AT_FREE", 0),
	AT_LIGHT("AT_LIGHT", 1),
	AT_PRO("AT_PRO", 2),
	AT_ENTERPRISE("AT_ENTERPRISE", 3);
	
	private String typeName;
	private int level;
	private static AccountType[] ACCOUNT_TYPES =  AccountType.values();
	private AccountType(String typeName, int level) {
		this.typeName = typeName;
		this.level = level;
	}
	
	public static AccountType fromName(String typeName) {
		// Null or empty input yields null rather than throwing.
		if(StringExtra.isNullOrEmpty(typeName)) {
			return null;
		}
		
		for(AccountType at : ACCOUNT_TYPES) {
			// The match is exact and case-sensitive, so "at_pro" returns null.
			if(at.typeName.equals(typeName)) {
				return at;
			}
		}
		
		return null;
	}

	public int getLevel() {
		return this.level;
	}
	
	

}
