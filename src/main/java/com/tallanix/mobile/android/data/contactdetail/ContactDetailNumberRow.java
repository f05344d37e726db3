/*
 * A TableRow showing one contact phone number with call and message icons, inflated from
 * app_contact_detail_number_item. The constructor converts the number to E.164 with the default
 * country code, builds the content views and wires clicks that forward to the controller's
 * onNumberCallClicked and onNumberSmsClicked. The controller is held through a WeakReference, so
 * once it is collected the clicks do nothing. getNumber reads back the displayed text, which is
 * the converted number rather than the one passed in. The price, editing and modus callbacks have
 * empty bodies.
 */
package com.tallanix.mobile.android.data.contactdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.datamanager.BaseFriendManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailNumberRow;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;
import com.tallanix.mobile.android.util.ResourcesExtra;

import java.lang.ref.WeakReference;

public class ContactDetailNumberRow extends TableRow implements IContactDetailNumberRow{

    public ContactDetailNumberRow(final IContactDetailController controller,
                                  final BaseFriendManager<?> contact, final SCPhoneNumberType type, final String number) {
        super(controller.getContext());
        setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        // This converted form is what the row displays and what getNumber passes to the
        // controller.
        _number = SCCoreFacade.instance().convertToE164(number, SCCoreFacade.instance().getDefaultCountryCode());
        _type = type;
        _boundContact = contact;
        _controller = new WeakReference<IContactDetailController>(controller);

        // The cache is checked with the raw number as passed in, not the E.164 form.
        boolean isTallanixUser = TallanixUserCache.instance().containsNumber(number);
        _isTallanixUser = isTallanixUser;

        Ln.d("tallanix", "ContactDetailNumberRow.<init> - isTallanixUser: %b", isTallanixUser);

        // Must run before addView, because _content is only created in initContent.
        initChildren(controller.getContext());
        addView(_content);
    }

    private void initChildren(final Context context){
        initContent(context);
        initActionListeners();
    }

    private void initContent(final Context context){
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the row's layout params are set explicitly on the next
        // lines.
        _content = inflater.inflate(R.layout.app_contact_detail_number_item, null);
        final TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        _content.setLayoutParams(params);
        initContentViews();
    }

    private void initContentViews(){
        // Child views are found by resource name through ResourcesExtra rather than through
        // generated R ids.
        _textNumber = (TextView)_content.findViewById(ResourcesExtra.getId("sw_number_row_number"));
        _textNumberType = (TextView)_content.findViewById(ResourcesExtra.getId("sw_number_row_number_type"));
        _btnCall = (ImageView)_content.findViewById(ResourcesExtra.getId("sw_number_row_btn_call"));
        _btnMessage = (ImageView)_content.findViewById(ResourcesExtra.getId("sw_number_row_btn_message"));

        _textNumber.setText(_number);
        // The type label is produced from the row's context, so its text follows that context's
        // resources.
        _textNumberType.setText(_type.toString(getContext()));

        _btnCall.setImageResource(R.drawable.sw_ic_pstn_call);
        _btnMessage.setImageResource(R.drawable.sw_ic_text_message);
    }

    private void initActionListeners(){
        final IContactDetailController controller = _controller.get();
        // If the controller is already gone at construction, no listeners are attached and both
        // buttons do nothing.
        if(controller == null){
            return;
        }
        _btnMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSmsClicked();
            }
        });
        _btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onThisClicked();
            }
        });
    }

    @Override
    public SCPhoneNumberType getType() {
        return _type;
    }

    @Override
    public String getNumber() {
        // Returns the displayed text, which is the E.164 form set in initContentViews.
        return _textNumber.getText().toString();
    }

    @Override
    public void setPriceInfo(String priceInfo) {
    }

    @Override
    public void setEditing(boolean editing) {
    }

    private void onSmsClicked(){
        final IContactDetailController controller = _controller.get();
        // The controller may have been collected since construction; then the click is ignored.
        if(controller == null){
            return;
        }

        controller.onNumberSmsClicked(this, _type, getNumber());
    }

    private void onThisClicked(){
        Ln.d("tallanix", "ContactDetailNumberRow.onThisClicked() - controller: %s", _controller.get());
        final IContactDetailController controller = _controller.get();
        // Same guard as for SMS; a collected controller means the call click does nothing.
        if(controller == null){
            return;
        }
        controller.onNumberCallClicked(this, _type, getNumber());
    }

    @Override
    public void setModus(final Modus modus) {
    }

    // ================================================================================================
    // Private Members
    // ================================================================================================
    private final SCPhoneNumberType _type;
    private final BaseFriendManager<?> _boundContact;
    private final String _number;

    private TextView _textNumberType;
    private TextView _textNumber;
    private ImageView _btnMessage;
    private ImageView _btnCall;
    private View _content;
    private final boolean _isTallanixUser;

    /**
     * Weak, so a row does not keep its controller alive.
     */
    private final WeakReference<IContactDetailController> _controller;
}
