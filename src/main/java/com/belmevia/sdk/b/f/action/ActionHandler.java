/*
 * Turns message action types into screens, browser intents or call starts. handleBoardEvent reads
 * an event's action type: StartCall goes to startGroupCall with the event's user id, and every
 * other type goes to handleAction's switch. Each opener returns true once it has launched
 * something and false otherwise, and exceptions are caught and reported as false. The openers are
 * protected, so a subclass can override single actions.
 */
package com.belmevia.sdk.b.f.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.IntentUtil2;
import com.belmevia.sdk.pub.activities.SCDIDActivity;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IGroupCallStartHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.Locale;

public class ActionHandler {
    private static ActionHandler instance = new ActionHandler();

    public static ActionHandler getInstance() {
        return instance;
    }

    protected boolean openDidActivity(Context context) {
        IntentUtil2.startActivity(context, SCDIDActivity.class);
        return true;
    }

    protected boolean openLocalOfferwall(Context context) {
        // openOfferwall takes an Activity, so nothing opens for other contexts.
        if (context instanceof Activity)
            C2CallSdk
                    .startControl()
                    .openOfferwall((Activity) context, null,
                            R.layout.sc_offerwall, StartType.Activity);
        return true;
    }

    protected boolean openStoreUpdate(Context context) {
        try {
            Uri uri = Uri
                    .parse("https://play.google.com/store/apps/details?id=com.example.app.android.messenger");

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing or startActivity throws.
        return false;
    }

    /**
     * The page URL carries the session key, the default locale such as "en_US", a fixed device
     * string, the device id and the manufacturer as query parameters.
     */
    protected boolean openWebOfferwall(Context context) {
        try {
            Uri uri = Uri
                    .parse(
                            "https://www.messenger.example/offerwall/index.html")
                    .buildUpon()
                    .appendQueryParameter("fc_sessionkey",
                            C2CallServiceMediator.getInstance().getSessionId())
                    .appendQueryParameter("locale",
                            Locale.getDefault().toString())
                    .appendQueryParameter("device", "Android")
                    .appendQueryParameter("deviceid",
                            DeviceExtra.getDeviceId(context))
                    .appendQueryParameter("devicename",
                            DeviceExtra.getManufacturer()).build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean handleBoardEvent(Context context, SCBoardEventData data) {
        Ln.d("fc_tmp",
                "MessageActionTypeHandler.handleAction() - data: %s", data);
        // Missing context, data or action type means nothing can be dispatched.
        if (context == null || data == null
                || data.getManager().getActionType() == null) {
            return false;
        }
        SCMessageActionType at = data.getManager().getActionType();
        try {
            switch (at) {
                case StartCall:
                    // Board events supply the call partner from their own user id instead of a
                    // separate parameter.
                    return startGroupCall(context, data.getUserid());
                default:
                    return handleAction(context, at, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean handleAction(Context context,
                                SCMessageActionType actionType, Object param) {
        Ln.d("fc_tmp",
                "MessageActionTypeHandler.handleAction() - action type: %s",
                actionType);
        if (context == null || actionType == null) {
            return false;
        }
        try {
            switch (actionType) {
                case InviteSms:
                    return inviteSms(context);
                case InviteAddressBook:
                    return inviteAddressBook(context);
                case ConfirmEmail:
                    return openConfirmEmail(context);
                case GetDid:
                    return openDidActivity(context);
                case StartCall:
                    // param must be a String or null; any other type throws ClassCastException,
                    // which the catch turns into false.
                    return startGroupCall(context, (String) param);
                case Update:
                    return openStoreUpdate(context);
                case WebOfferwall:
                    return openWebOfferwall(context);
                case LocalOfferwall:
                    return openLocalOfferwall(context);
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean startGroupCall(Context context, String userid) {
        Ln.d("fc_tmp",
                "MessageActionTypeHandler.onStartCall() - userid: %s",
                userid);
        // Without a registered group call handler the call is not started and false is returned.
        IGroupCallStartHandler gsh = C2CallSdk.groupCallStartHandler();
        if (gsh != null) {
            gsh.onGroupCallStarted(context, userid);
            return true;
        }
        return false;
    }

    protected boolean openConfirmEmail(Context context) {
        try {
            // Adds resendconfirmation=true next to the session key and locale.
            Uri uri = Uri
                    .parse("https://www.messenger.example/didmobile")
                    .buildUpon()
                    .appendQueryParameter("fc_sessionkey",
                            C2CallServiceMediator.getInstance().getSessionId())
                    .appendQueryParameter("locale",
                            Locale.getDefault().toString())
                    .appendQueryParameter("resendconfirmation", "true")
                    .build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean inviteAddressBook(Context context) {
        // Reports the invite as not handled unless a subclass overrides it.
        return false;
    }

    protected boolean inviteSms(Context context) {
        return false;
    }
}
