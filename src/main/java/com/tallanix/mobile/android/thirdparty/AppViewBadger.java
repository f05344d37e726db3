package com.tallanix.mobile.android.thirdparty;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The count of unread help desk messages, shown on the settings tab and on the help entry.
 */
public class AppViewBadger {
    private static final AppViewBadger __instance = new AppViewBadger();

    private TextView _tabBadge;
    private int _count;

    public static AppViewBadger instance() {
        return __instance;
    }

    /** Puts a badge into the tab's layout, at its top right. */
    public void setViewForTab(final Context context, final ViewGroup tabLayout) {
        _tabBadge = new TextView(context);
        _tabBadge.setTextColor(Color.WHITE);
        _tabBadge.setBackgroundColor(Color.RED);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tabLayout.addView(_tabBadge, lp);
    }

    public void showBadgeForTab() {
        show(_tabBadge, _count);
    }

    /** Shows the count on the view (hidden at 0) and on the tab. */
    public void setBadge(final TextView view, final int count) {
        _count = count;
        show(view, count);
        showBadgeForTab();
    }

    private static void show(final TextView view, final int count) {
        if (view != null) {
            view.setText(String.valueOf(count));
            view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
