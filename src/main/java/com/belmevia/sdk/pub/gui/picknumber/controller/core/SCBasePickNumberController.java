/*
 * Builds a searchable list of contacts from two sources and lets the user pick one number or
 * address from it. The sources are the device address book, which gives phone numbers and, when
 * enabled, email addresses, and the local friend database. onCreate starts two background loads:
 * one builds the recent list from the newest board events, the other rebuilds the full sorted
 * list, and the flags decide which of the two first fills the shown list. Each search edit cancels
 * the previous filter task, rebuilds _filteredContacts off the UI thread, and updateListAdapter
 * then binds a copy of it to the ListView. A tap resolves the row's number and hands it to
 * onItemClicked, while the keyboard action converts the typed text to E.164 and announces it to
 * the request listener and the event bus.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.BitUtil;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCNumberPickedEvent;
import com.belmevia.sdk.pub.gui.picknumberlistitem.controller.SCPickNumberListItemViewDescription;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base controller class to pick a single number.
 *
 * This controller is there to provide the base implementation for a screen that allows to pick phone numbers or
 * email addresses. The standard implementation will show the addressbook AND the internal user database.
 *
 * You should extends this class if you want to implement an own list layout (ListItem) or modify the list filter criteria.
 *
 * @param <V>
 */
public abstract class SCBasePickNumberController<V extends IBasePickNumberViewHolder>
        extends SCBaseController<V> implements
        IBasePickNumberController<V> {

    /**
     * Bit flags that callers combine with OR and that are tested with BitUtil.hasFlag; with this
     * one set, an empty search shows the recent list instead of the full one.
     */
    public static final int FLAG_SHOW_RECENT_IF_EMPTY = 0x01;
    /**
     * When set, every friend database entry is added to the full list in onInitAppContacts.
     */
    public static final int FLAG_SHOW_FC_USERS = 0x02;
    /**
     * When set, address book email addresses are loaded by onAddEmailAddresses; it is off by
     * default.
     */
    public static final int FLAG_SHOW_EMAILS = 0x04;

    /**
     * Passed into each SCPickNumberEvent so a receiver can tell which picker posted it.
     */
    private String _tag;
    /**
     * The default value is 0x01 | 0x02 = 0x03: recent contacts on an empty search, friends
     * included, emails excluded. The flags are read while the lists load, so they must be set
     * before onCreate to shape the initial lists; later changes only affect later filter runs.
     */
    private int _flags = FLAG_SHOW_RECENT_IF_EMPTY | FLAG_SHOW_FC_USERS;


    // Variable names for the list adapter
    // ones for all contacts
    // ones for the filtered contacts.
    //
    private final ArrayList<Map<String, Object>> _allContacts = new ArrayList<Map<String, Object>>();
    /**
     * Rows currently shown; click positions are used as indexes into this list, and
     * getName/getNumber read from it.
     */
    private final ArrayList<Map<String, Object>> _filteredContacts = new ArrayList<Map<String, Object>>();
    /**
     * Filled by initRecentContacts and used as the content for an empty search when
     * FLAG_SHOW_RECENT_IF_EMPTY is set.
     */
    private final ArrayList<Map<String, Object>> _recentContacts = new ArrayList<Map<String, Object>>();

    /**
     * Handles for the two loading tasks started in initContactsListData.
     */
    private android.os.AsyncTask<Void, Void, Void> _initContactsTask = null;
    private android.os.AsyncTask<Void, Void, Void> _initRecentTask = null;
    /**
     * Only this task is cancelled, in onFilter, when newer search text arrives.
     */
    private android.os.AsyncTask<String, Void, Void> _filterContactsTask = null;

    /**
     * Supplies the view ids that the four adapter columns are bound to.
     */
    private final SCPickNumberListItemViewDescription _vdItem = new SCPickNumberListItemViewDescription();

    /**
     * Column indexes cached across contacts, with -1 meaning not yet resolved; the first phone
     * cursor resolves them, and this works because every phone query uses the same URI and
     * projection.
     */
    private int _cursorIndexPhoneNumber = -1;
    private int _cursorIndexPhoneType = -1;

    private final SimpleAdapter.ViewBinder _viewBinder = null;



    /**
     * @param rootView Root view.
     * @param vds Optional view description.
     * @param requestListener Optional request listener.
     */
    public SCBasePickNumberController(
            final View rootView,
            final SCViewDescription vds,
            final IControllerRequestListener requestListener) {
        super(rootView, vds, requestListener);
    }

    /**
     * Get the name of the item by index.
     *
     * @param index
     * @return
     */
    private String getName(int index) {
        // The index must be inside _filteredContacts; the click handler checks the range before
        // calling.
        Map<String, Object> item = _filteredContacts
                .get(index);
        if(item == null)
            return null;

        return (String) item.get("Name");
    }

    /**
     * Get the phone number of the item by index.
     *
     * @param index
     * @return
     */
    private String getNumber(int index) {
        Map<String, Object> item = _filteredContacts
                .get(index);
        if(item == null)
            return null;

        String number = (String) item.get("Number");
        if (!StringUtil2.isEmpty(number)) {
            if (StringUtil2.isPlusPrefixedNumber(number) == false) {
                number = (String)item.get("Userid");
            }
            if(!StringUtil2.isEmpty(number)) {
                return number;
            }
            else {
                return (String) item.get("Number");
            }
        }
        // A null result makes the click handler ignore the tap.
        return null;
    }


    /**
     * Load all list data from the addressbook.
     */
    private synchronized void initContactsListData() {
        // Load all available numbers in an asyncronous task. This can take
        // *some* time.

        _initRecentTask = new AsyncTask<Void, Void, Void>() {
            // Fills the recent list and, only when FLAG_SHOW_RECENT_IF_EMPTY is set, uses it to
            // seed the shown list; the contacts task below does the opposite, so the flag decides
            // which task supplies the initial rows.
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    initRecentContacts();
                    if(BitUtil.hasFlag(_flags, FLAG_SHOW_RECENT_IF_EMPTY)) {
                        _filteredContacts.clear();
                        _filteredContacts.addAll(_recentContacts);
                    }
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Refreshes the list only in the same case in which doInBackground replaced
                // _filteredContacts.
                if(BitUtil.hasFlag(_flags, FLAG_SHOW_RECENT_IF_EMPTY)) {
                    updateListAdapter();
                }
            }

        };
        _initRecentTask.execute();

        _initContactsTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    initListData();
                    // Seeds the shown list with the full sorted list only when an empty search
                    // should not show recent contacts.
                    if(BitUtil.hasFlag(_flags, FLAG_SHOW_RECENT_IF_EMPTY) == false) {
                        _filteredContacts.clear();
                        _filteredContacts.addAll(_allContacts);
                    }
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                if(BitUtil.hasFlag(_flags, FLAG_SHOW_RECENT_IF_EMPTY) == false)
                    updateListAdapter();
            }

        };
        _initContactsTask.execute();
    }

    /**
     * Load recently called contacts.
     */
    private synchronized void initRecentContacts() {
        try {

            // Both DAOs come from the shared database helper for the current context.
            Dao<SCBoardEventData, String> boardEventsDao = DatabaseHelper
                    .getObservableDao(getContext(), SCBoardEventData.class);
            Dao<SCFriendData, String> friendDataDao = DatabaseHelper
                    .getObservableDao(getContext(), SCFriendData.class);

            QueryBuilder<SCBoardEventData, String> qbEvents = boardEventsDao.queryBuilder();
            qbEvents.selectColumns("contact");
            // Descending by timevalue, so the subquery returns the contact ids of the 20 newest
            // board events.
            qbEvents.orderBy("timevalue", false).limit(20l);

            QueryBuilder<SCFriendData, String> qbFriends = friendDataDao.queryBuilder();
            qbFriends.selectColumns(SCFriendData.PROJECTION_ALL);
            // The IN subquery only selects a set of ids, so repeated contacts among those 20
            // events yield one friend row each. Rows come back in the friend table's order, not by
            // recency.
            qbFriends.where().in("_id", qbEvents);

            Ln.d("fc_tmp", "SCBasePickNumberController.initRecentContacts() - query: %s", qbFriends.prepareStatementString());

            List<SCFriendData> result = friendDataDao.query(qbFriends.prepare());

            for (SCFriendData friendData : result) {
                String name = friendData.getDisplayName();

                String userid;
                // user type 2: group
                if(friendData.getUserType() == 2) {
                    userid = getApplicationContext().getString(R.string.sc_group);
                }
                else {
                    userid = friendData.getEmail();
                }
                // The friend id is passed as the number and no number type is given. onAddContact
                // drops friends with an empty id or an empty display name, and it shows the email
                // instead of the id when an email exists.
                onAddContact(
                        _recentContacts,
                        name,
                        friendData.getId(),
                        null,
                        friendData.getEmail(),
                        friendData.getUserType()
                );

                Ln.d("fc_tmp", "SCBasePickNumberController.initRecentContacts() - adding: %s / %s", name, friendData.getId());
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh the list, that the changes applied to the filtered contacts will be applied to the list adapter
     * and are visible by the list view.
     */
    private void updateListAdapter() {
        try {
            // This runs on the UI thread from onPostExecute and takes no controller lock, so it
            // does not wait while a background filterListData or initListData holds the lock.
            final ListView listView = getListView();
            if (listView == null) {
                return;
            }
            // Clears any selection stored under "pick_numbers" each time the rows are replaced.
            SCSelectionManager.instance().clear("pick_numbers");


            // setup the adapter
            ArrayList<Map<String, Object>> lFilteredContacts = (ArrayList<Map<String, Object>>) _filteredContacts.clone();
            // The adapter gets the shallow clone made just above, so later clear/add calls on
            // _filteredContacts from a background filter do not change the list this adapter
            // holds; the row maps themselves stay shared. Only the four named keys are displayed;
            // a missing key such as NumberType on friend rows shows as empty text.
            SimpleAdapter simpleAdapter = new SimpleAdapter(
                    getContext(),
                    lFilteredContacts,
                    getListItemLayout(),
                    new String[] { "Name", "NumberType", "Number", "TypeIcon" },
                    new int[] {
                            _vdItem.getResourceTextName(),
                            _vdItem.getResourceTextType(),
                            _vdItem.getResourceTextNumber(),
                            _vdItem.getResourceIconType()
                    });
            if(_viewBinder != null) {
                // Installed only when a binder is present.
                simpleAdapter.setViewBinder(_viewBinder);
            }

            listView.setAdapter(simpleAdapter);
            Ln.d("fc_tmp", "SCBasePickNumberController.updateListAdapter() - adapter: %d, list: %d", simpleAdapter.getCount(), listView.getCount());
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter the list data by a free text filter string. Called by a thread so you should not blocking functions
     * to this function.
     *
     * @param filterText Filter text.
     */
    protected synchronized void filterListData(String filterText) {
        // Runs on a filter task thread and holds the controller lock for the whole rebuild, so it
        // waits until a running initListData is finished.
        Ln.d("fc_tmp", "SCBasePickNumberController.filterListData() - filter: %s", filterText);
        try {
            onPreFilterTextChanged(filterText);
            // Clear the list of filtered contacts
            _filteredContacts.clear();

            // A non-empty filter is lowercased with the default locale and matched as a substring
            // against each row value of _allContacts only, never against the recent list. For
            // example, filter "Ann" becomes "ann" and matches Name "Joanna", because "joanna"
            // contains it. The match can also come from Number, Email, Userid or NumberType.
            if(StringUtil2.isEmpty(filterText) == false) {
                filterText = filterText.toLowerCase(Locale.getDefault());

                for(Map<String, Object> contact : _allContacts) {

                    for(Map.Entry<String, Object> prop : contact.entrySet()) {

                        // These two keys hold Integer values, and the String cast below would
                        // throw on them.
                        if(prop.getKey().equals("TypeIcon") || prop.getKey().equals("UserType"))
                            continue;

                        // Absent or null values, such as Email on address book phone rows, are
                        // skipped.
                        if(prop != null && prop.getValue() != null) {
                            final String value = ((String) prop.getValue()).toLowerCase(Locale.getDefault());
                            Ln.d("fc_tmp", "SCBasePickNumberController.filterListData() - %s / %s (overall contact count: %d)", value, contact, _allContacts.size());
                            if(value.contains(filterText)) {
                                _filteredContacts.add(contact);
                                Ln.d("fc_tmp", "\t SCBasePickNumberController.filterListData() - added: %s", value);
                                // The break adds a contact once even if several of its values
                                // match.
                                break;
                            }
                        }
                    }
                }

            }
            else {
                // An empty or null filter restores the default view chosen by the flags instead of
                // matching anything.
                if(BitUtil.hasFlag(_flags, FLAG_SHOW_RECENT_IF_EMPTY)) {
                    Ln.d("fc_tmp", "SCBasePickNumberController.filterListData() -> show only recent friends");
                    _filteredContacts.addAll(_recentContacts);
                }
                else {
                    Ln.d("fc_tmp", "SCBasePickNumberController.filterListData() -> show only all friends");
                    _filteredContacts.addAll(_allContacts);
                }
            }



        } catch (final Exception e) {
            e.printStackTrace();
        }
        finally {
            // The finally block makes the hook run even if filtering throws. It receives the
            // lowercased text for a non-empty filter, because filterText was reassigned above.
            onPostFilterTextChanged(filterText);
        }
    }

    /**
     * The getters return the controller's own lists, not copies, so callers that modify them
     * change what later filters and adapter refreshes use.
     */
    public ArrayList<Map<String, Object>> getAllContacts() {
        return _allContacts;
    }

    public ArrayList<Map<String, Object>> getFilteredContacts() {
        return _filteredContacts;
    }

    public int getFlags() {
        return _flags;
    }

    public ListView getListView() {
        // Null until a view holder is bound.
        return getViewHolder() != null ? getViewHolder().getItemList() : null;
    }

    public ArrayList<Map<String, Object>> getRecentContacts() {
        return _recentContacts;
    }

    @Override
    public String getTag() {
        return _tag;
    }

    /**
     * Get the type icon
     *
     * @return
     */
    protected int getTypeIcon(final String name, final String number, final SCPhoneNumberType type, final String email, final int userType) {
        // A plus-prefixed number selects sc_std_icon_sms_normal_src and anything else selects
        // sc_std_icon_msg_normal_src. The number is the raw argument, which is a friend id for
        // friend rows and the address for email rows. The other parameters are unused here and are
        // left for overriding subclasses.
        return StringUtil2.isPlusPrefixedNumber(number) ? R.drawable.sc_std_icon_sms_normal_src : R.drawable.sc_std_icon_msg_normal_src;
    }


    /**
     * Load the data to be shown on the list.
     */
    public synchronized void initListData() {

        // Rebuilds from scratch: the address book, including any emails, first, then app friends,
        // then one sort over the combined list.
        _allContacts.clear();

        onInitAddressbookData();  // LOAD PHONE & EMAILS
        onInitAppContacts();


        // Sort the contacts array by name
        Collections.sort(_allContacts, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(final Map<String, Object> map1,
                               final Map<String, Object> map2) {
                try {
                    final String name1 = (String) map1.get("Name");
                    final String name2 = (String) map2.get("Name");

                    if (StringUtil2.isEmpty(name1) && StringUtil2.isEmpty(name2)) {
                        return 0;
                    }

                    if (StringUtil2.isEmpty(name1)) {
                        return -1;
                    }

                    if (StringUtil2.isEmpty(name2)) {
                        return 1;
                    }

                    return name1.compareTo(name2);
                }
                catch (final Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    /**
     * Add a <contact> to a list.
     *
     * @param contactList List to add this contact to.
     * @param displayName Name of the contact.
     * @param number Contact's phone number.
     * @param numTypeName Phone number type. Could be something like "mobile" or "work" asf
     */
    protected void onAddContact(final ArrayList<Map<String, Object>> contactList, final String displayName, final String number, final SCPhoneNumberType numTypeName, final String email, final int userType) {

        // Invalid number
        if (StringUtil2.isEmpty(number) || "null".equals(number)) {
            // Entries with no number, or with the literal text "null", are not added.
            return;
        }

        // Create a contact record for LIST ADAPTER

        final Map<String, Object> contactData = new HashMap<String, Object>();

        String name = displayName;
        String num = number;

        // Entries without a display name are also dropped, so each row added here has a non-empty
        // Name.
        if(StringUtil2.isEmpty(name)) {
            return;
        }

        if(StringUtil2.isEmpty(name)) {
            name = number;
        }

        // The icon is chosen from the raw number before num is replaced for display.
        int itemIcon = getTypeIcon(name, number, numTypeName, email, userType);
        if(StringUtil2.isEmpty(email) == false) {
            num = email;
        }
        else {
            num = PhoneNumberConverter.getDefaultInstance().convert(number);
        }
        contactData.put("Name", displayName);
        // The type label, with a ": " suffix, is stored only for a real type; friend and email
        // rows pass null and get none.
        if (numTypeName != null && numTypeName != SCPhoneNumberType.None) {
            contactData.put("NumberType",
                    numTypeName.toString(getContext()) + ": ");
        }
        contactData.put("Number", num);
        contactData.put("TypeIcon", itemIcon);
        contactData.put("Email", email);
        contactData.put("UserType", userType);
        // Userid keeps the original number argument, and getNumber returns it for rows whose
        // displayed Number is not plus-prefixed.
        contactData.put("Userid", number);

        Ln.d("fc_tmp", "SCBasePickNumberController.addContactToListArray() - %s", name);
        contactList.add(contactData);
    }



    /**
     * Does nothing unless FLAG_SHOW_EMAILS is set.
     */
    protected void onAddEmailAddresses() {
        if(BitUtil.hasFlag(_flags, FLAG_SHOW_EMAILS) == false)
            return;

        String email = null;
        String displayName = null;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA, };

        ContentResolver cr = getContext().getContentResolver();
        // Email rows are read sorted by display name, ignoring case.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE NOCASE");

        Set<String> emailHash = new HashSet<String>();
        final int contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID);
        final int name = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
        final int dataId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        while (cursor.moveToNext()) {

            displayName = cursor.getString(name);
            email = cursor.getString(dataId);
            // emailHash keeps only the addresses already added, so each address appears once even
            // if several contacts share it.
            if (emailHash.contains(email))
                continue;
            // Only email addresses that are not known
            // by the system should be imported.
            SCFriendData friend = SCFriendManager.loadByEmail(email);
            // Addresses that already belong to a known friend are skipped, because that friend is
            // listed by onInitAppContacts.
            if (friend == null) {
                emailHash.add(email);
                // The address serves as both number and email, and userType -1 marks an address
                // book email row.
                onAddContact(_allContacts, displayName, email, null, email, -1);
            }
            // Lets other threads run between rows while a large address book is read.
            Thread.yield();
        }

        try {
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add phone number and its type to the current list.
     *
     * @param displayName
     * @param phoneNumber
     * @param numTypeName
     */
    protected void onAddPhoneNumber(final String displayName, final String phoneNumber, final SCPhoneNumberType numTypeName) {
        // Adds to _allContacts directly rather than through onAddContact, so these rows have no
        // Email, UserType or Userid keys and no empty-name check. numTypeName must be non-null,
        // because its label is built without a check.
        final Map<String, Object> item = new HashMap<String, Object>();

        // userType -2 is passed only from here, for address book phone rows.
        final int itemIcon = getTypeIcon(displayName, phoneNumber, numTypeName, null, -2);
        final String num = PhoneNumberConverter.getDefaultInstance().convert(phoneNumber);
        item.put("Name", displayName);
        item.put("Number", num);
        item.put("NumberType", numTypeName.toString(getContext()) + ": ");
        item.put("TypeIcon", itemIcon);

        _allContacts.add(item);
    }

    /**
     * Retrieve phone numbers for the given <contactI> and its <contactName>
     * and add it in the current list.
     *
     * @param contactId
     * @param contactName
     */
    protected void onAddPhoneNumbers(final String contactId, final String contactName) {
        // Fetch and store ALL phone numbers
        final ContentResolver cr = getContext().getContentResolver();
        // Selects every phone row whose CONTACT_ID equals the given id, with all columns.
        final Cursor phones = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                new String[] { contactId }, null);

        _cursorIndexPhoneNumber = _cursorIndexPhoneNumber < 0 ? phones
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                : _cursorIndexPhoneNumber;

        _cursorIndexPhoneType = _cursorIndexPhoneType < 0 ? phones
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
                : _cursorIndexPhoneType;

        while (phones.moveToNext()) {
            final String phoneNumber = phones.getString(_cursorIndexPhoneNumber);
            final int numTypeId = phones.getInt(_cursorIndexPhoneType);
            final SCPhoneNumberType numTypeName = SCPhoneNumberType.fromContactsContract(numTypeId);

            onAddPhoneNumber(contactName, phoneNumber, numTypeName);
        }
        // Closed after the loop; an exception while reading skips this close and leaves the cursor
        // open.
        phones.close();
    }

    /**
     * Binds edit search to listener methods.
     * @param vh
     */
    protected void onBindEditSearch(final V vh) {
        // Each edit of the search box, including one that empties it, starts a new filter run
        // through onEditSearchTextChanged.
        SCBaseController.bindTextWacther(vh.getItemEditSearch(), new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                onEditSearchTextChanged(vh.getItemEditSearch(), s);
            }
        });
        // The editor action bypasses the list entirely. It converts the typed text to E.164 with
        // the default country code, sends a picked event and then a finish event to the request
        // listener if there is one, and always posts SCPickNumberEvent.
        SCBaseController.bindEditActionListener(vh.getItemEditSearch(), new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                String number = SCCoreFacade.instance().convertToE164(v.getText().toString(), SCCoreFacade.instance().getDefaultCountryCode());
                if(getRequestListener() != null) {
                    getRequestListener().onControllerEvent(new SCNumberPickedEvent(number));
                    getRequestListener().onControllerEvent(new SCFinishEvent());
                }
                EventBus.getDefault().post(new SCPickNumberEvent(_tag, number, null));
                // Returning true consumes the editor action.
                return true;
            }
        });

    }

    /**
     * Binds list to listener methods.
     * @param vh
     */
    protected void onBindList(final V vh) {
        // The listener is bound to the current view holder's list, not to the vh argument.
        SCBaseController.bindItemClickListener(getViewHolder().getItemList(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final android.widget.AdapterView<?> parent, final View view, final int position, final long id) {
                Ln.d("fc_tmp", "SCBasePickNumberController.onCilcked() - %s", position);
                try {
                    // Positions outside _filteredContacts are ignored, which protects
                    // getName/getNumber from out-of-range indexes.
                    if (position > _filteredContacts.size() - 1) {
                        return;
                    }
                    if (position < 0) {
                        return;
                    }

                    final String number = getNumber(position);
                    final String name = getName(position);

                    // Rows whose number resolves to null or empty are not passed on.
                    if (StringUtil2.isEmpty(number) == false) {
                        onItemClicked(view, position, number, name);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * @see SCBaseController#onCreate(android.content.Context, com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher)
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Context context,
                         final SCActivityResultDispatcher activityResultDispatcher) {
        super.onCreate(context, activityResultDispatcher);

        // Loading starts only after the base controller is created, because the tasks need
        // getContext and the view holder.
        initContactsListData();
    }

    /**
     * Called when the user edits the search box.
     *
     * @param editSearch
     * @param s
     */
    @Override
    public void onEditSearchTextChanged(final TextView editSearch,
                                        final Editable s) {
        // A null Editable gives null search text, which onFilter then treats as an empty filter.
        final String searchText = s != null ? s.toString() : null;
        onFilter(searchText);
    }

    /**
     * Filters the list asynchronously by the given search text.
     *
     * @param searchText
     */
    protected void onFilter(final String searchText) {
        // The filter text view is shown only while the search is empty.
        boolean emptyFilter = searchText == null || searchText.length() == 0;
        SCBaseController.setVisibility(getViewHolder().getItemTextFilter(), emptyFilter);

        // cancel(true) means the older task's onPostExecute is not called, so only the newest run
        // refreshes the list.
        if(_filterContactsTask != null)
            _filterContactsTask.cancel(true);

        final ListView listView = getListView();
        // Without a list view nothing is filtered, because there would be no place to show the
        // result.
        if(listView == null)
            return;

        _filterContactsTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Clears the list on the UI thread so no rows from the old filter remain visible
                // while the new one runs.
                listView.setAdapter(null);
            }
            @Override
            protected Void doInBackground(final String... params) {
                // For null search text params[0] is null, so filterListData is skipped and
                // onPostExecute rebinds the current _filteredContacts unchanged.
                if(params != null && params.length != 0 && params[0] instanceof String) {
                    try {
                        filterListData(params[0]);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                updateListAdapter();
            }

        };
        _filterContactsTask.execute(searchText);

    }

    protected void onInitAddressbookData() {
        Cursor people = null;
        try {
            final ContentResolver cr = getContext().getContentResolver();
            // The selection keeps only contacts whose HAS_PHONE_NUMBER is not '0', and the sort
            // order is the localized display name order.
            people = cr.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    null,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + "<>'0'",
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME
                            + " COLLATE LOCALIZED ASC");

            // Load all contacts from the addressbook (using the contentresolver)
            while (people.moveToNext()) {
                final String contactName = people
                        .getString(people
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                final String contactId = people.getString(people
                        .getColumnIndex(ContactsContract.Contacts._ID));

                // Only contacts that have phone numbers assigned
                final String hasPhoneNumber = people
                        .getString(people
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Repeats the selection's check on each row and reads that contact's numbers with
                // a second cursor.
                if (Integer.parseInt(hasPhoneNumber) > 0) {
                    this.onAddPhoneNumbers(contactId, contactName);
                }

                // Give other threads a chance to run
                Thread.yield();
            }

            people.close();
            // Set to null after closing so the finally block does not close the cursor a second
            // time.
            people = null;

            // Emails are read only after the contacts cursor is closed, and any exception earlier
            // in this method skips them.
            onAddEmailAddresses();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(people!= null)
                    people.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads every friend row; one try per friend keeps a failing row from stopping the rest.
     */
    protected synchronized void onInitAppContacts() {
        try {
            Dao<SCFriendData, String> dao = DatabaseHelper
                    .getObservableDao(getContext(), SCFriendData.class);

            QueryBuilder<SCFriendData, String> qb = dao.queryBuilder();
            qb.selectColumns(SCFriendData.PROJECTION_ALL);

            Ln.d("fc_tmp", "SCBasePickNumberController.onInitAppContacts() - query: %s", qb.prepareStatementString());
            List<SCFriendData> result = dao.query(qb.prepare());

            for(SCFriendData friendData : result) {

                try {
                    final String name = friendData.getDisplayName();

                    // The flag is checked for each row, so clearing FLAG_SHOW_FC_USERS leaves the
                    // query running but adds none of the results.
                    if(BitUtil.hasFlag(_flags, FLAG_SHOW_FC_USERS)) {
                        onAddContact(
                                _allContacts,
                                name,
                                friendData.getId(),
                                null,
                                friendData.getEmail(),
                                friendData.getUserType());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread with the resolved number and name of a tapped row; the default does
     * nothing, so subclasses decide what a pick does.
     */
    protected void onItemClicked(final View view, final int position, final String number, final String name) {
    }

    /**
     * Called after text is filtered by a new entered searchfilter-text. Subclasses may override
     * but should call super class impl.
     *
     * @param filterText The current searchfilter text.
     */
    protected void onPostFilterTextChanged(final String filterText) {

    }

    /**
     * Called before text is filtered by a new entered searchfilter-text. Subclasses may override
     * but should call super class impl.
     *
     * @param filterText The current searchfilter text.
     */
    protected void onPreFilterTextChanged(final String filterText) {

    }

    /**
     * Must be called before onCreate for the initial lists to follow the new flags.
     */
    public void setFlags(int flags) {
        _flags = flags;
    }

    @Override
    public void setTag(String tag) {
        _tag = tag;
    }

    @Override
    protected void onBindViewHolder(V vh) {
        // Binds the search box before the list; both use the view holder that was just bound.
        onBindEditSearch(vh);
        onBindList(vh);

    }

    /**
     * Returns the layout resource id of list item.
     * @return The layout resource id of list item.
     */
    protected abstract int getListItemLayout();


}
