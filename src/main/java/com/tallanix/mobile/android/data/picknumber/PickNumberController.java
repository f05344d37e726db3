/*
 * Picks a phone number from a search field backed by an address-book list. Input is resolved in
 * three ways: when the field loses focus, when the editor action fires, or when a list item is
 * clicked. Each of these paths posts an SCPickNumberEvent on the default EventBus, tagged with
 * this controller's tag. Loading the address book hands each contact's phone numbers to the
 * superclass, dropping exact duplicates, and then adds email addresses. The stopped flag, set by
 * onStop, can end that loop early. List visibility follows the filter text, plus a one-shot flag
 * that a click on the field sets.
 */
package com.tallanix.mobile.android.data.picknumber;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberController;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.tallanix.mobile.android.util.ContactsUtil;
import com.tallanix.mobile.android.util.Str;

import java.util.HashSet;
import java.util.Set;

public class PickNumberController extends SCPickNumberController {

    /**
     * Set by onStart and onStop, and polled between contacts in onInitAddressbookData so that a
     * load still running after a stop breaks out of its loop.
     */
    protected boolean stopped = false;
    /**
     * One-shot flag: a click on the hidden-list field sets it before refiltering, so that the next
     * onPostFilterTextChanged shows the list even for empty text. That callback then resets it.
     */
    private boolean _forceShowList = false;

    /**
     * Entries already passed to the superclass during the current load. It is cleared at the start
     * of each onInitAddressbookData and used to skip exact repeats.
     */
    private Set<NumberData> _numberData = new HashSet<>();

    public PickNumberController(View v, SCViewDescription vd, IControllerRequestListener listener) {
        super(v, vd, listener);

        setFlags(0);
    }

    public void setNumber(String number) {
        setText(getViewHolder().getItemEditSearch(), number);
    }

    @Override
    protected void onBindViewHolder(final IPickNumberViewHolder vh) {
        super.onBindViewHolder(vh);

        // On focus loss the typed text becomes a number in one of three ways. Text that
        // Str.isPhonenumber accepts is used as is. Otherwise it is looked up as a friend's email,
        // taking the friend's id as number and the display name as name. Otherwise, if it has more
        // than four digits, it is converted to E.164.
        vh.getItemEditSearch().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Ln.d("tallanix", "PickNumberController.onFocusChange() - hasFocus: %b", hasFocus);
                if(!hasFocus) {
                    String input = vh.getItemEditSearch().getText().toString();
                    String number = Str.isPhonenumber(input) ? input : null;
                    String name = null;

                    if(number == null) {
                        SCFriendData fd = SCCoreFacade.getFriendByEmail(input);
                        if(fd != null) {
                            number = fd.getId();
                            name = fd.getManager().getDisplayName();
                        }
                    }
                    Ln.d("tallanix", "PickNumberController.onFocusChange() - number: %s, digits: %d", input, Str.countDigits(input));
                    // Only reached when nothing resolved the input. For example, text with 10
                    // digits is converted using the default country code, its contact name is
                    // looked up, and the converted number is written back into the field. Text
                    // with 4 or fewer digits stays unresolved.
                    if(Str.isEmpty(number) && Str.countDigits(input) > 4) {
                        Ln.d("tallanix", "PickNumberController.onFocusChange() - unable to resove input -> suppose this is a malformed phone number...");
                        String countryCode = SCCoreFacade.instance().getDefaultCountryCode();
                        number = SCCoreFacade.instance().convertToE164(input, countryCode);
                        Ln.d("tallanix", "PickNumberController.onFocusChange() - input: %s -> %s", input, number);
                        name = ContactsUtil.phoneNumberLookupName(number, false);
                        SCBaseController.setText(vh.getItemEditSearch(), number);
                    }
                    // Unresolved input posts no event, but the list is hidden either way.
                    if(number != null) {
                        acceptInput(number, name);
                    }
                    setVisibility(getViewHolder().getItemList(), false);

                }

            }
        });

        // Toggles the list. If it is visible it is hidden; otherwise the force flag is set and the
        // current text is refiltered so that the list can appear even when the field is empty.
        vh.getItemEditSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ln.d("tallanix", "PickNumberController.OnClickListener() - visible: %b", getListView().getVisibility() == View.VISIBLE);
                if(getListView().getVisibility() == View.VISIBLE) {
                    setVisibility(getListView(), false);
                } else {
                    _forceShowList = true;
                    String filter = getViewHolder().getItemEditSearch().getText().toString();
                    onFilter(filter);
                }
            }
        });

        // The editor action always converts the text to E.164 with no name. It notifies the
        // request listener, if one is set, and also posts on the EventBus. Returning true marks
        // the action as consumed.
        bindEditActionListener(vh.getItemEditSearch(), new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String number = v.getText().toString();
                String countryCode = SCCoreFacade.instance().getDefaultCountryCode();
                number = SCCoreFacade.instance().convertToE164(number, countryCode);
                if(getRequestListener() != null) {
                    getRequestListener().onControllerEvent(new SCNumberPickedEvent(number));
                }
                EventBus.getDefault().post(new SCPickNumberEvent(getTag(), number, null));
                return true;
            }
        });
    }

    /**
     * Left empty, replacing the superclass step, so this controller adds no app contacts there.
     */
    @Override
    protected synchronized void onInitAppContacts() {
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }


    @Override
    protected void onInitAddressbookData() {
        Ln.d("tallanix", "PickNumberController.onInitAddressbookData()");
        _numberData.clear();

        Cursor addressbookCursor = null;
        try {
            // Only contacts whose HAS_PHONE_NUMBER is not '0' are returned, sorted by display name
            // in localized ascending order.
            addressbookCursor = getContext().getContentResolver().query(	ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER	+	"<>'0'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if(addressbookCursor == null){
                Ln.w("tallanix", "* * * Warning: PickNumberController.onInitAddressbookData() - cursor is null!");
                return;
            }

            while(addressbookCursor.moveToNext()){
                String cn = addressbookCursor.getString(addressbookCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String cnID = addressbookCursor.getString(addressbookCursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Integer.parseInt throws on a non-numeric value. That exception lands in the
                // outer catch and ends the whole load, keeping numbers added so far.
                if(Integer.parseInt(addressbookCursor.getString(addressbookCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){
                    Ln.d("tallanix", "PickNumberController.onInitAddressbookData() - contactId: %s, name: %s", cnID, cn);
                    onAddPhoneNumbers(cnID, cn);
                }
                // Yields between contacts and stops when the context is gone or onStop ran.
                // Breaking only leaves the loop, so email addresses are still added below.
                Thread.yield();
                if (getContext() == null || stopped) {
                    Ln.d("sc_tmp", "onInitAddressbookData - Stopped!");
                    break;
                }
            }
            // The finally block repeats the close for paths where an exception skipped this line;
            // errors from that second close are only printed.
            addressbookCursor.close();

			/* Search now inside addressbook for e-mail addresses */
            onAddEmailAddresses();

        } catch (Exception e) {
            // Any failure ends the load after printing the trace; entries already added stay in
            // the list.
            e.printStackTrace();
        } finally {
            if(addressbookCursor != null){
                try{
                    addressbookCursor.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onAddPhoneNumber(String contactName, String phoneNumber, SCPhoneNumberType numberType) {
        // Equality covers name, number and type. The same number under another contact name or
        // type is therefore still added, and only exact repeats are logged and skipped.
        NumberData nd = new NumberData(contactName, phoneNumber, numberType);
        if(_numberData.contains(nd)) {
            Ln.d("tallanix", "PickNumberController.onAddPhoneNumber() - number already added: %s", nd);
            return;
        }
        _numberData.add(nd);
        super.onAddPhoneNumber(contactName, phoneNumber, numberType);
    }

    @Override
    protected void onItemClicked(View view, int position, String value, String name) {
        Ln.d("tallanix", "PickNumberController.onItemClicked() - %s / %s / %s", value, name, getRequestListener());
        // The field shows the contact name when there is one, otherwise the value. The event still
        // carries value and name separately.
        String number = Str.isEmpty(name) ? value : name;
        getViewHolder().getItemEditSearch().setText(number);
        acceptInput(value, name);
    }

    @Override
    protected void onPostFilterTextChanged(final String s) {
        Ln.d("tallanix", "PickNumberController.onPostFilterTextChanged() - forceShow: %b", _forceShowList);
        // The visibility change is posted to the handler rather than applied here. The list shows
        // when forced or when the filter text is non-empty, and the force flag is cleared so that
        // only one pass honours it.
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                boolean showList = _forceShowList || !Str.isEmpty(s);
                setVisibility(getListView(), showList);
                _forceShowList = false;

            }
        });
    }

    /**
     * Every accepted pick posts the event, then resets the filter with an empty string.
     */
    private void acceptInput(String value, String name) {
        EventBus.getDefault().post(new SCPickNumberEvent(getTag(), value, name));
        onFilter("");
    }

    @Override
    protected int getTypeIcon(String name, String number, SCPhoneNumberType numberType, String email, int userType) {
        return 0;
    }

    /**
     * Key for the duplicate set. equals and hashCode both use all three fields and treat nulls
     * alike, so they agree as HashSet requires.
     */
    private static class NumberData {
        public String name;
        public String number;
        public SCPhoneNumberType numberType;

        private NumberData(String name, String number, SCPhoneNumberType numberType) {
            this.name = name;
            this.number = number;
            this.numberType = numberType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NumberData that = (NumberData) o;

            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (number != null ? !number.equals(that.number) : that.number != null) return false;
            return numberType == that.numberType;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination; a null field contributes 0.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (number != null ? number.hashCode() : 0);
            result = 31 * result + (numberType != null ? numberType.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "NumberData{" +
                    "name='" + name + '\'' +
                    ", number='" + number + '\'' +
                    ", numberType=" + numberType +
                    '}';
        }
    }
}
