/*
 * Controls the call-me link screen. It holds the current SCCallMeLink, binds the activate switch
 * and the share button, and redraws the views through a decorator each time data is set. onCreate
 * finishes the screen with an SCFinishEvent when the affiliate feature check for call-me links
 * fails, and it does so before base setup runs. Toggling the switch sends the new state to the
 * service mediator in a background task and re-fetches the link. Back on the main thread, the
 * fetched link is stored in the profile, the profile is posted as a sticky event, and the link is
 * set as data. A failed request shows an unknown-error toast instead. Sharing passes the link text
 * to ShareUtils only when a non-empty link is held.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AppUse;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.ShareUtils;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.ToastUtil;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.gui.callmelink.decorator.ICallMeLinkDecorator;
import com.belmevia.sdk.pub.gui.callmelink.decorator.SCCallMeLinkDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class SCCallMeLinkController extends SCBaseController<ICallMeLinkViewHolder> implements ICallMeLinkController {


    /***********************************************************************************************
     * Variables
     **********************************************************************************************/
    private ICallMeLinkDecorator _decorator = new SCCallMeLinkDecorator();
    /**
     * Null until setData is called. The share handler reads it, and the decorator treats null as
     * an empty, inactive link.
     */
    private SCCallMeLink _data;


    /***********************************************************************************************
     * Construction
     **********************************************************************************************/
    public SCCallMeLinkController(View view, SCViewDescription vd) {
        super(view, vd);
    }


    /***********************************************************************************************
     * Public methods
     **********************************************************************************************/
    @Override
    public SCCallMeLink getData() {
        return _data;
    }

    @Override
    public void onButtonShareClicked(View view) {
        // With no data or an empty link, the share click does nothing.
        if(_data != null && !StringUtil2.isEmpty(_data.getLink())) {
            ShareUtils.shareText(getContext(), _data.getLink());
        }
    }

    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {

        // When the feature is unavailable, the method returns before super.onCreate, so the base
        // controller's creation step never runs for this screen.
        if(!AffiliateManager.getInstance().checkFeature(AppUse.USE_CALLMELINK)) {
            fireEvent(new SCFinishEvent());
            return;
        }


        super.onCreate(context, dispatcher);
    }

    @Override
    public void onSwitchActivateChanged(CompoundButton btn, final boolean checked) {
        // The service calls run in doInBackground, off the main thread. onPostExecute runs on the
        // main thread, where toasts, profile updates and view decoration happen.
        new AsyncTask<Void, Void, SCCallMeLink>() {
            @Override
            protected SCCallMeLink doInBackground(Void... params) {
                try {
                    boolean success = C2CallServiceMediator.getInstance().setCallmeLinkActive(checked);
                    // A rejected activation returns null, just as an exception does, so both cases
                    // end in the error toast below.
                    if(success == false) {
                        return null;
                    }
                    SCCallMeLink result = (SCCallMeLink) C2CallServiceMediator.getInstance().getCallmeLink();

                    return result;

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SCCallMeLink result) {
                // Null means the activation failed or the fetch failed. The held data and the
                // decorated views are left as they were.
                if(result == null) {
                    Ln.e("fc_error", "* * * Error: CallmeLink: link is null!");
                    // at least try to show error message
                    ToastUtil.showToastText(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                else {
                    Ln.d("fc_tmp", "DefaultCallMeLinkMediator.onSwitchActivateChanged() - CallmeLink: %s - %b", result.getLink(), result.isActive());
                    SCProfile profile = SCProfileHandler.instance().getProfile();
                    // When a profile exists, the link is stored in it and the profile's copy is
                    // decorated. The profile is then posted sticky so later subscribers receive
                    // the updated state.
                    if(profile != null) {
                        profile.setCallMeLink(result);
                        setData(profile.getCallMeLink());
                        EventBus.getDefault().postSticky(profile);
                    }
                    // The fetched result is always set last. With a profile, the decorator
                    // therefore runs twice, and the held data ends up being the fetched object
                    // itself.
                    setData(result);
                }
            }
        }.execute();
    }

    @Override
    public void setData(SCCallMeLink data) {
        // Every setData immediately redraws through the current decorator. A null decorator only
        // stores the data.
        this._data = data;
        if(_decorator != null) {
            _decorator.decorate(this);
        }
    }

    public void setDecorator(ICallMeLinkDecorator decorator) {
        // The new decorator takes effect on the next setData. Passing null turns off redrawing.
        this._decorator = decorator;
    }


    /***********************************************************************************************
     * Protected methods
     **********************************************************************************************/
    @Override
    protected void onBindViewHolder(ICallMeLinkViewHolder viewHolder) {
        if(viewHolder == null) {
            // A null view holder is treated as a setup error and stops binding with an exception.
            throw new IllegalStateException("ViewHolder must not be unll!");
        }

        onBindSwitchActivate(viewHolder);
        onBindButtonShare(viewHolder);
    }

    @Override
    protected ICallMeLinkViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
        return new SCCallMeLinkViewHolder(view, vd);
    }


    /***********************************************************************************************
     * Private methods
     **********************************************************************************************/
    private void onBindSwitchActivate(ICallMeLinkViewHolder viewHolder) {
        // Every checked-state change of the switch triggers a background activation request
        // through onSwitchActivateChanged.
        bindCheckChangedListener(viewHolder.getItemSwitchActivate(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                onSwitchActivateChanged(btn, checked);
            }
        });
    }

    private void onBindButtonShare(ICallMeLinkViewHolder viewHolder) {
        bindClickListener(viewHolder.getItemButtonShare(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks go through onButtonShareClicked, so overriding that method changes the
                // share behaviour without rebinding.
                onButtonShareClicked(v);
            }
        });
    }

}
