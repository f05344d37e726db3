/*
 * Fills in a call history row on top of the SDK call decorator. decorate lets the base class run
 * first, then rewrites the time and casts the controller to CallHistoryItemController to colour
 * the line indicator, toggle the expand section and fill the back view. Colour and line name come
 * from NumberManager's cached-or-default entry for the event's line. The header gets the caller's
 * name and the footer gets the phone number type, plus an icon when TallanixUserCache knows the
 * user id. The date format and the icon are static, so all instances share them.
 */
package com.tallanix.mobile.android.data.callhistory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.decorator.SCBoardListItemCallDecorator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.util.ContactsUtil;
import com.tallanix.mobile.android.util.Str;
import com.tallanix.mobile.android.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decorates call history list items bound to a {@link CallHistoryItemController}.
 */
public class CallHistoryItemDecorator extends SCBoardListItemCallDecorator {

    /**
     * Built when the class loads, so C2CallSdk.context() must already return a context at that
     * point.
     */
    private final static SimpleDateFormat __dateFormat = new SimpleDateFormat(C2CallSdk
            .context().getString(R.string.sc_date_pattern_short_time));

    /**
     * Created once on first use and sized against the first footer view passed in. Later rows
     * reuse those bounds even if their line height differs.
     */
    private static Drawable __iconTallanixUser;

    private static Drawable getIconTallanixUser(final Context context,
            final TextView onlineStatusText) {
        // With no context the caller gets null, so no icon is set and nothing is cached, and the
        // next call tries again.
        if (context == null)
            return null;
        if (__iconTallanixUser == null) {
            final Resources res =
                    context.getResources();
            __iconTallanixUser = res.getDrawable(R.drawable.sw_ic_swytchuser);
            adjustIcon(__iconTallanixUser, context, onlineStatusText);
        }
        return __iconTallanixUser;
    }

    // Scales the icon down so that it is not taller than one text line
    private static void adjustIcon(final Drawable drawable, final Context context,
            final TextView onlineStatusText) {
        // Example: a line height of 40 and an 60x80 intrinsic icon give a scale of 0.5, so the
        // bounds are 30x40. With a line height of 100 the scale would exceed 1, so the intrinsic
        // 60x80 is kept and the icon is never enlarged.
        float fScale = (float)onlineStatusText.getLineHeight()
                / (float)drawable.getIntrinsicHeight();
        int height = onlineStatusText.getLineHeight();
        if (fScale > 1.0f) {
            height = drawable.getIntrinsicHeight();
            fScale = 1.0f;
        }
        int width = Math.round((float)drawable.getIntrinsicWidth() * fScale);
        drawable.setBounds(0, 0, width, height);
    }

    @Override
    public void decorate(IBoardListItemCallController ctrl) {
        // The base decoration runs first so the overrides below can replace what it set.
        super.decorate(ctrl);
        onDecorateTime(ctrl);
        // Any controller that is not a CallHistoryItemController makes this cast throw
        // ClassCastException.
        CallHistoryItemController callHistoryCtrl = (CallHistoryItemController)ctrl;
         onDecorateLineIndicator(callHistoryCtrl);
         onDecorateExpandSection(callHistoryCtrl);
         onDecorateBackView(callHistoryCtrl);
    }

    private NumberData getNumberData(CallHistoryItemController ctrl) {
        final SCBoardEventData boardEvent = ctrl.getData();
        // Keyed by the event's line value, so both the line indicator and the back view use the
        // same entry.
        return NumberManager.instance().getCachedOrDefault(boardEvent.getLine());
    }

    private void onDecorateBackView(CallHistoryItemController ctrl) {
        NumberData numberData = getNumberData(ctrl);
        // The back view is optional, but the text line is always set to the line's name.
        if (ctrl.getBackview() != null) {
            ctrl.getBackview().setBackgroundColor(numberData.getColor());
        }
        setText(ctrl.getTextLine(), numberData.getName());
    }

    private void onDecorateExpandSection(CallHistoryItemController ctrl) {
        setVisibility(ctrl.getSectionExpand(), ctrl.isExpandedListItem());
    }

    private void onDecorateLineIndicator(CallHistoryItemController ctrl) {
        final NumberData data = getNumberData(ctrl);
        // Red marks a row whose line has no number data.
        final int color = data != null ? data.getColor() : Color.RED;
        Ln.d("tallanix", "CallHistoryItemDecorator.onDecorateLineIndicator() - data: %s, color: %d", data, color);
        ctrl.getLineIndicator().setBackgroundColor(color);
    }

    @Override
    public void onDecorateHeaderAndFooter(final IBoardListItemCallController ctrl) {
        final String userid = ctrl.getData().getUserid();
        final Date timestamp = new Date(ctrl.getData().getTimestamp());
        final String authorName = getAuthorName(ctrl);
        final String authorNameShort = Str.toEclipseString(authorName, 35);
        String footer = getNumberType(ctrl);

        setText(ctrl.getViewHolder().getItemFooterView(), footer);
        setText(ctrl.getViewHolder().getItemHeaderView(), authorNameShort);

        // Rows are recycled, so the header's drawables are cleared every time rather than left
        // over from an earlier item.
        ctrl.getViewHolder().getItemHeaderView().setCompoundDrawables(null, null, null, null);

        // The footer icon is set or cleared in both branches for the same recycling reason.
        final boolean isTallanixUser = TallanixUserCache.instance().containsNumber(userid);
        if (isTallanixUser) {
            final Drawable tallanixUserDrawable = getIconTallanixUser(ctrl.getContext(), ctrl
                    .getViewHolder().getItemFooterView());
            ctrl.getViewHolder().getItemFooterView()
                    .setCompoundDrawables(null, null, tallanixUserDrawable, null);
        }
        else {
            ctrl.getViewHolder().getItemFooterView().setCompoundDrawables(null, null, null, null);
        }

        setVisibility(ctrl.getViewHolder().getItemHeaderView(), true);
        setVisibility(ctrl.getViewHolder().getItemFooterView(), true);

    }

    @Override
    public void onDecorateCallIcon(final IBoardListItemCallController ctrl) {
        final String userid = ctrl.getData().getUserid();
        final SCBoardEventData data = ctrl.getData();

        // The duration is only read for incoming events: -1 when negative, 0 when zero, otherwise
        // 1.
        int sign = 0;
        if (data.getManager().getEventType().isIncoming()) {
            long duration = data.getDuration();
            sign = duration < 0 ? -1 : (duration == 0 ? 0 : 1);
        }
        int resource;
        // A missed call takes precedence over direction, so a missed incoming call shows the
        // missed icon.
        if (SCMissedCallLookupManager.isMissed(ctrl.getData().getId())) {
            resource = R.drawable.sc_call_histroy_icon_missedcall_src;
        }
        else if (data.getManager().getEventType().isIncoming()) {
            resource = R.drawable.sc_call_histroy_icon_callin_online_src;
        }
        else {
            resource = R.drawable.sc_call_histroy_icon_callout_online_src;
        }
        ctrl.getViewHolder().getItemFooterView()
                .setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
    }

    private String getNumberType(final IBoardListItemCallController ctrl) {

        if (ctrl.getData() == null)
            return "";

        final String userid = ctrl.getUserid();

        // Ids that are not phone numbers get an empty footer and skip the number type cache.
        final boolean isPhoneNumber = Str.isPhonenumber(userid);
        if (!isPhoneNumber)
            return "";

        final SCPhoneNumberType phoneType = C2CallSdk.instance().getPhoneNumberCache()
                .lookupNumberType(ctrl.getData().getUserid());
        // A number missing from the cache is labelled as Other.
        SCPhoneNumberType type = phoneType != null ? phoneType : SCPhoneNumberType.Other;
        return type.toString(ctrl.getContext());
    }

    @Override
    protected String getAuthorName(final IBoardListItemCallController ctrl) {

        if (ctrl.getData() == null)
            return "";

        // Anonymous callers get a fixed string, and the contact lookup is not done.
        final boolean isAnonymous = ctrl.getData().getManager().isAnonymousCaller();
        if (isAnonymous)
            return ctrl.getContext().getString(R.string.sw_callhistory_anonymous_caller);

        return ContactsUtil.lookupNameByFriend(ctrl.getData().getFriend(), ctrl.getData()
                .getManager().getFriendId());
    }

    @Override
    protected void onDecorateTime(final IBoardListItemCallController ctrl) {
        setText(ctrl.getViewHolder().getItemTime(), getTimeString(ctrl));
    }

    /**
     * The ago text comes from TimeUtil. For a phone number it is prefixed with ", ", giving for
     * example ", " followed by the ago text.
     */
    protected String getTimeString(final IBoardListItemCallController ctrl) {
        long timestamp = ctrl.getData().getTimestamp();
        boolean isPhoneNumber = Str.isPhonenumber(ctrl.getUserid());
        StringBuilder sb = new StringBuilder();
        if (isPhoneNumber == true) {
            sb.append(", ");
        }
        sb.append(TimeUtil.getTimeAgoString(ctrl.getContext(), timestamp));
        return sb.toString();
    }

}
