/*
 * Extends the SDK contact-detail controller so the screen uses ContactDetailDecorator, toggles the
 * favorite when the button row is clicked, and checks the app's line count before calls and SMS.
 * Each setData re-resolves the SC user id: the contact's numeric id is looked up in
 * TallanixUserCache and the result is cached in a field that getUserid refills when it is null.
 * onBindViewHolder finds the favorite views first and then attaches the click listener, and it
 * attaches nothing if no data is set yet. Calls and messages go to ServiceUtil with line
 * selection, or show a dialog when no line exists or, for SMS only, when the profile cannot send
 * SMS.
 */
package com.tallanix.mobile.android.data.contactdetail;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailViewHodler;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.util.DialogUtil;
import com.tallanix.mobile.android.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Collection;

public class ContactDetailController extends SCContactDetailController{

    public ContactDetailController(final View view, final SCViewDescription viewDescr, Activity activity) {
        super(view, viewDescr);
        // Installed in the constructor, so every later decoration pass on this controller goes
        // through the app's overrides.
        setContactDetailDecorator(new ContactDetailDecorator());

        mActivity = activity;
    }

    @Override
    protected void onBindViewHolder(IContactDetailViewHodler viewHolder) {
        super.onBindViewHolder(viewHolder);
        // The views must be looked up before the listener is attached, because
        // onInitActionListeners uses _layoutRowOfAddFav and would throw on a null field if run
        // first with data present.
        onInitChildren();
        onInitActionListeners();

    }

    private void onInitChildren() {
        final View view = getView();
        _btnAddToFav = (TextView)view.findViewById(R.id.sw_contactdetail_btn_add_fav);
        _layoutRowOfAddFav = (LinearLayout)view.findViewById(R.id.sw_contactvdetail_section_buttons);
    }

    private void onInitActionListeners(){
        // With no data there is no contact to toggle, so no listener is set; a later setData does
        // not attach one, only another bind does.
        if(getData() == null){
            return ;
        }

        // The whole button-row layout receives the click, not the favorite TextView alone.
        _layoutRowOfAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
    }

    /**
     * Returns true at the first contact number found in TallanixUserCache, and false when none
     * matches or the contact has no numbers; getData() must not be null here.
     */
    public boolean isTallanixUser() {

        Collection<SCPhoneData> numbers = new ArrayList<SCPhoneData>();
        numbers.addAll(getData().getPhoneNumbers());

        for (SCPhoneData phoneData : numbers) {
            SCPhoneNumberType.create(phoneData.getNumberType());

            /**
             * Check if the phone number is in the Tallanix user cache
             */
            boolean containsNumber = TallanixUserCache.instance().containsNumber(phoneData.getNumber());
            Ln.d("fc_tmp", "ContactDetailController.isTallanixUser() - %s -> %b", phoneData.getNumber(), containsNumber);
            if (containsNumber)
                return true;

        }

        return false;
    }

    @Override
    public void setData(final SCFriendData data){
        Ln.d("c2app", "ContactDetailController.setData() - data (before): %s", data);
        super.setData(data);
        Ln.d("c2app", "ContactDetailController.setData() - data (after): %s", getData());
        // Resolving on every setData stops the cached SC user id from still pointing at the
        // previous contact.
        updateSCUserId();
    }

    /**
     * A null ID or a non-numeric ID leaves _scUserId null, because the parse
     * error is swallowed.
     */
    public void updateSCUserId(){

        // Cleared first so a failed lookup never keeps an old value; for example an id "42" is
        // parsed to 42L and looked up in the cache.
        _scUserId = null;
        if(getData() != null && getData().getId() != null){
            try{
                Long id = Long.parseLong(getData().getId());
                _scUserId = TallanixUserCache.instance().getSCUserid(id);
            }catch(NumberFormatException e){}
        }
    }

    @Override
    public String getUserid(){
        // A null field, from no lookup yet or from a failed one, triggers a new resolve, so a
        // contact without a usable id is retried on every call.
        if(_scUserId == null){
            updateSCUserId();
        }
        return _scUserId;
    }

    @Override
    public void onNumberSmsClicked(View from, SCPhoneNumberType type, String number) {

        // With zero lines there is nothing to send from, so the no-line dialog is shown on the
        // Activity passed to the constructor and no SMS is sent.
        if (NumberManager.instance().getNumLines() == 0) {
            DialogUtil.showNoLineDialog(mActivity);

            return ;
        }

        // Check that the profile is SMS capable
        SCProfile profile = SCCoreFacade.instance().getProfile();
        // A null profile skips this check and goes straight on to sending.
        if (profile != null && !profile.isSMSCapable()){
            DialogUtil.showNoSMSCapableNumbersDialog(getContextActivity(), false);
            return ;
        }

        ServiceUtil.messageWithLineSelect(getContextActivity(), number);
    }

    @Override
    protected void onCall(final String ident, final boolean withVideo){
        // The same no-line guard as for SMS; the call then starts with line selection using only
        // ident.
        if (NumberManager.instance().getNumLines() == 0) {
            DialogUtil.showNoLineDialog(mActivity);

            return ;
        }

        Ln.d("tallanix", "ContactDetailController.onCall() - %s", ident);

        // Call with line selection
        ServiceUtil.callWithLineSelect(getContextActivity(), ident);
    }

    // ================================================================================================
    // Private Members
    // ================================================================================================
    private LinearLayout _layoutRowOfAddFav;
    private TextView _btnAddToFav;
    /**
     * Result of updateSCUserId; null means not yet resolved or not resolvable.
     */
    private String _scUserId;
    /**
     * Used for the no-line dialogs, while the other dialogs and ServiceUtil calls use
     * getContextActivity().
     */
    private Activity mActivity;
}
