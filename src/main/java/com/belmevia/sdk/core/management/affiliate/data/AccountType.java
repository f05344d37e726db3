/*
 * Ranks account tiers by a numeric level from 0 for free to 3 for enterprise, so capability checks
 * compare levels instead of exact tiers; create turns a stored identifier back into a constant.
 */
package com.belmevia.sdk.core.management.affiliate.data;

import com.belmevia.lib.xml.StringExtra;

public enum AccountType {
    AT_FREE("AT_FREE", 0),
    AT_LIGHT("AT_LIGHT", 1),
    AT_PRO("AT_PRO", 2),
    AT_ENTERPRISE("AT_ENTERPRISE", 3);
 
//****************************************************************************************************
// Statics
//****************************************************************************************************     
    private static AccountType[] __values = AccountType.values();
    
//****************************************************************************************************
// Members
//****************************************************************************************************        
    private String _value;
    /**
     * The >= checks below depend on levels rising with capability, so a new tier needs a level
     * that keeps that order.
     */
    private int _level;
//****************************************************************************************************
// Construction
//****************************************************************************************************    
    AccountType(String value, int level) {
        _value = value;
        _level = level;
    }
    
//****************************************************************************************************
// Operations
//****************************************************************************************************    
    public int level() {
        return _level;
    }
    
    public boolean isPro() {
        // A higher tier passes every lower check: AT_ENTERPRISE has level 3, which is at least
        // AT_PRO's 2, so it counts as pro, while AT_LIGHT at 1 does not.
        return _level >= AT_PRO.level();
    }
    
    public boolean isEnterprise() {
        return _level >= AT_ENTERPRISE.level();
    }
    
    public static AccountType create(String value) {
        // Null or empty input returns null before the scan, and an unknown identifier also gives
        // null, so callers must handle both.
        if(StringExtra.isNullOrEmpty(value))
            return null;
        
        for(AccountType item : __values) {
            if(item._value.equals(value)) {
                return item;
            }
        }
        
        return null;
    }
}
