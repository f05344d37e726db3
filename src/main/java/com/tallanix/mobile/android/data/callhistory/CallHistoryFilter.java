package com.tallanix.mobile.android.data.callhistory;

/**
 * Which calls the call history shows: all calls, or only the missed ones.
 */
public enum CallHistoryFilter {
    All,
    Missed
}
