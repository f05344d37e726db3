/*
 * Customizes the SDK's contact-detail decoration: the favorite label, a hidden invite button,
 * name, email and the phone number table. Contacts whose numeric id is in TallanixUserCache get
 * the video call, call and message buttons made visible, while others get the SDK's default
 * handling. The number table is rebuilt on each pass: it is cleared, its numbers are deduplicated
 * ignoring spaces and case, and one ContactDetailNumberRow is added per remaining number, in input
 * order.
 */
package com.tallanix.mobile.android.data.contactdetail;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;
import com.belmevia.sdk.pub.gui.contactdetail.decorator.SCContactDetailDecorator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public class ContactDetailDecorator extends SCContactDetailDecorator {

    @Override
    protected synchronized void decorate(final IContactDetailController controller, boolean decorateGUI, boolean decoratePrice) {
        Ln.d("c2app", "ContactDetailDecorator.decorate() - data (before): %s", controller.getData());
        // The method is synchronized on this decorator, so passes from different threads run one
        // at a time; the log lines record the data before and after the SDK's decoration.
        super.decorate(controller, decorateGUI, decoratePrice);
        Ln.d("c2app", "ContactDetailDecorator.decorate() - data (after): %s", controller.getData());
    }

    @Override
    public void onDecorateFavorite(final IContactDetailController controller) {
        super.onDecorateFavorite(controller);

        TextView button = (TextView) controller.getView().findViewById(R.id.sw_contactdetail_btn_add_fav);
        if (button != null) {
            // Shows the "add" text when the contact is not a favorite and the "delete" text when
            // it is; the button is simply skipped if the layout lacks it.
            button.setText(!controller.getData().getManager().isFavorite() ? controller.getContext().getString(R.string.sw_contactdetail_add_to_fav) :
                    controller.getContext().getString(R.string.sw_contactdetail_del_from_fav));
        }
    }

    @Override
    public void onDecorateInviteButton(IContactDetailController controller) {
        // The invite button is hidden for every contact.
        setVisibility(controller.getViewHolder().getItemButtonInvite(), false);
    }

    @Override
    public void onDecorateCallAndMsgButtons(final IContactDetailController controller) {

        long id;
        try {
            // A non-numeric id such as "abc", or a null id, makes Long.parseLong throw
            // NumberFormatException, and the SDK's default button logic is used instead.
            id = Long.parseLong(controller.getData().getId());
        } catch (NumberFormatException e) {
            super.onDecorateCallAndMsgButtons(controller);
            return;
        }
        if(!TallanixUserCache.instance().containsId(id)){
            super.onDecorateCallAndMsgButtons(controller);
        }else{
            // Known app users get all three buttons shown, without the SDK's default logic.
            setVisibility(controller.getViewHolder().getItemButtonVideoCall(), true);
            setVisibility(controller.getViewHolder().getItemButtonCall(), true);
            setVisibility(controller.getViewHolder().getItemButtonMessage(), true);
        }
    }

    @Override
    public void onDecorateName(IContactDetailController controller) {
        showName(controller);
    }

    public void showName(IContactDetailController controller) {
        String userName = controller.getData().getDisplayName();
        Ln.d("user name: ", "Name - data: %s", controller.getData().getDisplayName());
        setText(controller.getViewHolder().getItemTextUserName(), userName);
    }

    @Override
    public void onDecorateEmail(IContactDetailController controller) {
        Ln.d("user email: ", "Email - data: %s", controller.getData().getEmail());
        setText(controller.getViewHolder().getItemTextEmail(), controller.getData().getEmail());
    }

    @Override
    public void onDecorateTableNumbers(IContactDetailController controller, TableLayout tableNumbers,
                                       IBaseFriendData data, boolean showEmpty){

        // Without a table there is nothing to fill or clear.
        if(tableNumbers == null){
            return;
        }

        // Rows are cleared before the data check, so missing data or numbers leave an empty table
        // rather than the previous contact's rows.
        tableNumbers.removeAllViews();

        if(data == null || data.getPhoneNumbers() == null){
            return;
        }

        Collection<SCPhoneData> phoneDatas = data.getPhoneNumbers();

        Collection<SCPhoneData> removeDuplicates = new ArrayList<SCPhoneData>();

        // Zero or one number cannot contain duplicates, so the comparison set is skipped.
        if (phoneDatas.size() > 1) {
            removeDuplicates.addAll(removeDuplicates(phoneDatas));
        } else {
            removeDuplicates.addAll(phoneDatas);
        }

        Ln.d("fc_tmp", "ContactDetailDecorator.onDecorateTableNumbers() - data: %s, number count: %d", data, removeDuplicates.size());
        for(SCPhoneData phoneData : removeDuplicates){
            SCPhoneNumberType type = com.belmevia.sdk.pub.common.SCPhoneNumberType.create(phoneData.getNumberType());

            // Each row gets the raw number and converts it to E.164 itself, so two entries that
            // survive here can still show the same converted number.
            TableRow row = new ContactDetailNumberRow(controller, data.getManager(), type, phoneData.getNumber());

            tableNumbers.addView(row);

            Ln.d("fc_tmp", "ContactDetailDecorator.onDecorateTableNumbers() - add number: %s (%s)", phoneData.getNumber(), type);
        }
    }

    public Collection<SCPhoneData> removeDuplicates(Collection<SCPhoneData> numbers) {

        // The TreeSet treats two numbers as equal when compare returns 0, so for example "+49 30
        // 123" and "+4930123" both become "+4930123" and only the first is kept.
        Set<SCPhoneData> set = new TreeSet<SCPhoneData>(new Comparator<SCPhoneData>() {

            @Override
            public int compare(SCPhoneData lhs, SCPhoneData rhs) {

                // Both numbers have their spaces removed. The match is case-insensitive.
                String lhsNumber = lhs.getNumber().replace(" ", "").trim();
                String rhsNumber = rhs.getNumber().replace(" ", "").trim();

                return lhsNumber.compareToIgnoreCase(rhsNumber);
            }
        });

        // Survivors are collected in input order.
        Collection<SCPhoneData> removeDuplicates = new ArrayList<SCPhoneData>();
        for (SCPhoneData number : numbers) {
            // add returns false for a number equal to one already kept, which drops the later
            // entry.
            if (set.add(number)) {
                removeDuplicates.add(number);
            }
        }

        return removeDuplicates;
    }
}
