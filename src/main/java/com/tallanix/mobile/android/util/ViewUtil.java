/*
 * A recursive helper that sets the enabled state on a view and on its whole subtree.
 */
package com.tallanix.mobile.android.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** Enables or disables the view and every view below it. */
    public static void enableAll(final View view, final boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The recursion goes as deep as the view tree. A null child returns at the check
                // above.
                enableAll(group.getChildAt(i), enabled);
            }
        }
    }
}
