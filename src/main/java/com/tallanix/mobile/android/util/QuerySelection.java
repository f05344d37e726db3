/*
 * Pairs a selection string with its argument list, so both can be passed or returned together as
 * one mutable value.
 */
package com.tallanix.mobile.android.util;

import java.util.ArrayList;

public class QuerySelection {
    public String selection;
    public ArrayList<String> args;

    public QuerySelection() {}

    public QuerySelection(final String selection, final ArrayList<String> args) {
        this.selection = selection;
        this.args = args;
    }

}
