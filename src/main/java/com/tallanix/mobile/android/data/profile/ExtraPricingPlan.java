/*
 * Holds free-plan name constants: a shared prefix and two full values.
 */
package com.tallanix.mobile.android.data.profile;

public class ExtraPricingPlan {

    public static final String SWY_FREE_PREFIX = "SWY_FREE_";
    public static final String SWY_FREE_6M = "SWY_FREE_6M";
    public static final String SWY_FREE_12M = "SWY_FREE_12M";
}
