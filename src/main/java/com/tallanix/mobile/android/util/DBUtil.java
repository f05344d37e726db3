package com.tallanix.mobile.android.util;

import android.database.DatabaseUtils;

import java.util.Collection;

public class DBUtil {

    /** The values as an SQL set for IN, each one an escaped literal: ('1','2'). */
    public static String toSelectionSet(final Collection<?> values) {
        final StringBuilder sb = new StringBuilder("(");
        for (Object value : values) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(value));
        }
        return sb.append(')').toString();
    }
}
