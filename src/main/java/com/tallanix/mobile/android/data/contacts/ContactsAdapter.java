/*
 * Binds rows of a contacts cursor to SDK list-item controllers. Each row becomes an SCFriendData
 * marked as a local contact, and rows are grouped under section headers by the uppercased first
 * letter of the display name. The cursor comes from ContactsLoaderHandler, whose projection puts
 * the contact id in column 0 and the display name in column 1. The base adapter must call
 * onPreCalculateSectionHeaders before getGroupName, because the first caches the column index that
 * the second reads.
 */
package com.tallanix.mobile.android.data.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.contactsitem.ContactListItemDecorator;
import com.tallanix.mobile.android.util.ThreadUtil;

public class ContactsAdapter extends
        SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> {

    /**
     * Index of DISPLAY_NAME in the current cursor, set in onPreCalculateSectionHeaders; it keeps
     * its earlier value (0 at first) when that method returns early on a closed cursor.
     */
    private int _groupColumn;

    public ContactsAdapter(Context context, Cursor c,
                           int itemLayoutId,
                           IContactListItemControllerFactory mediatorFactory,
                           SCViewDescription viewDescription, int flags) {
        super(context, c, itemLayoutId, null, mediatorFactory,
                viewDescription, flags);
        Ln.d("tallanix", "ContactsAdapter.<init> - this: %s, stack:\n", this, ThreadUtil.getCallStack());
    }

    @Override
    protected SCFriendData onCreateData(Cursor cursor) {
        // Reads by position rather than by name, relying on the projection order _ID,
        // DISPLAY_NAME; the numeric id is stored as its decimal string, so 42 becomes "42".
        long id = cursor.getLong(0);
        String name = cursor.getString(1);

        SCFriendData data = new SCFriendData();
        data.setId(id + "");
        data.setDisplayName(name);
        data.setUserType(SCFriendManager.TYPE_LOCAL_CONTACT);
        return data;
    }

    @Override
    public View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newItemView(context, cursor, parent);
        View favIcon = view.findViewById(R.id.sc_frienditem_favorite);
        Ln.d("tallanix", "ContactsAdapter.newView() - favIcon: %s", favIcon);
        return view;
    }

    @Override
    protected IDecorator<IContactListItemController> onCreateDecorator(
            IContactListItemController item) {
        return new ContactListItemDecorator();
    }

    @Override
    protected void onPreCalculateSectionHeaders() {

        if (getCursor().isClosed()) {
            Ln.w("swyitch", "* * * Warning - ContactsAdapter.onPreCalculateSectionHeaders() - cursor is already closed!");
            return;
        }
        _groupColumn = getCursor().getColumnIndex(Contacts.DISPLAY_NAME);
    }

    @Override
    protected String getGroupName(Cursor c, int position) {
        String name = c.getString(_groupColumn);
        // Only the first character counts, so "anna" and "Anna" both fall under header "A", in
        // line with the case-insensitive sort the loader requests.
        return ("" + name.charAt(0)).toUpperCase();
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        Ln.d("tallanix", "ContactsAdapter.notifyDataSetChanged() - this: %s", this);
        super.notifyDataSetChanged();
    }
}
