/*
 * Converts rows from Android's contacts provider into SCFriendData. Column positions are looked up
 * on the first cursor seen and cached in static fields for every later cursor, one cache for plain
 * contact cursors and one for email cursors. Phone numbers are fetched separately through
 * ContactAPI per contact id and mapped to SCPhoneNumberType. loadContact queries a single contact
 * with CONTACT_PROJECTION and fills in its first email address.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumber;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.data.SCPhoneData;

import java.util.ArrayList;
import java.util.List;

public class SWContactsContractUtil {

    /**
     * Filled once from the first cursor and never reset. Every later cursor must put the same
     * columns at the same positions, as the two projections below do.
     */
    private static CursorIndices contactCursorIndices;
    private static ContactEmailCursorIndices contactEmailCursorIndices;

    public static SCFriendData loadContact(final Context context, final long rawid) {
        Cursor cursor = null;
        Ln.d("fc_tmp", "FriendManager.loadContact() - id: %d", rawid);
        try{
            // Matches the CONTACT_ID column against the given id, written as a quoted literal in
            // the selection.
            String w = String.format("%s = '%d'", ContactsContract.Data.CONTACT_ID, rawid);
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, CONTACT_PROJECTION, w, null, null);

            // No rows gives null. Any exception, including a null cursor from the resolver, is
            // printed, and the method falls through to return null.
            if(cursor.getCount() == 0) {
                Ln.d("fc_tmp", "FriendManager.loadContact() - no contact found for id: %d", rawid);
                return null;
            }

            // Only the first row is converted, although the provider can return several Data rows
            // for one contact.
            cursor.moveToNext();
            SCFriendData data = fromContactCursor(cursor, true);

            // The first address from ContactAPI becomes the contact's email. When none is found,
            // the email stays unset.
            ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(context, "" + rawid);
            if(emails != null && !emails.isEmpty()) {
                data.setEmail(emails.get(0).getAddress());
            }

            return data;
        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            // Runs on every exit, including the early returns, so the cursor is always closed once
            // it was opened.
            if(cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Column positions come from getColumnIndex, which yields -1 for a column the cursor lacks.
     */
    public static void ensureEmailCurusorIndices(final Cursor cursor) {
            if (contactEmailCursorIndices != null)
                return;
            contactEmailCursorIndices = new ContactEmailCursorIndices();
            contactEmailCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            contactEmailCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            contactEmailCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            contactEmailCursorIndices.email = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Email.DATA);
            contactEmailCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
    }

    public static void ensureContactCurusorIndices(final Cursor cursor) {
        if (contactCursorIndices != null)
            return;
        contactCursorIndices = new CursorIndices();
        contactCursorIndices.rawId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        contactCursorIndices.contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        contactCursorIndices.displayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        contactCursorIndices.photoId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
        contactCursorIndices.mime = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);


    }

    /**
     * Rejects a null or closed cursor, and one whose position is still -1 because moveToNext was
     * never called.
     */
    private static SCFriendData fromContactCursor(final Cursor cursor, final boolean loadPhoneNumbers, final CursorIndices indices) {
        if (cursor == null || cursor.isClosed() || cursor.getPosition() < 0)
            return null;
        try {
            long contactId = cursor.getLong(indices.contactId);
            SCFriendData friend = new SCFriendData();

            friend.setId("" + contactId);
            friend.setDisplayName(cursor.getString(indices.displayName));
            // Only the email variant reads the email column. The ensure call is a no-op once the
            // email indices are cached.
            if (indices instanceof ContactEmailCursorIndices) {
                ensureEmailCurusorIndices(cursor);
                friend.setEmail(cursor.getString(contactEmailCursorIndices.email));
            }
            // A contact from the device's contacts contract
            friend.setUserType(SCFriendManager.TYPE_LOCAL_CONTACT);

            // The photo id is stored as text in the large-image field, so photo id 42 becomes
            // "42".
            friend.setImageLarge("" + cursor.getInt(indices.photoId));
            if (loadPhoneNumbers) {
                // Issues one extra ContactAPI query per contact on the caller's thread. A contact
                // with no numbers keeps its phone list unset.
                List<SCPhoneNumber> numbers = getPhoneNumbersFromContactCursor(contactId);
                if (numbers != null && !numbers.isEmpty()) {
                    ArrayList<SCPhoneData> datas = new ArrayList<SCPhoneData>();
                    for (SCPhoneNumber n : numbers) {
                        // The number type is stored as the enum's string form, for example
                        // "Mobile".
                        SCPhoneData pd = new SCPhoneData(n.getNumber(), n.getType().toString(), friend);
                        datas.add(pd);
                    }
                    friend.setPhoneNumbers(datas);
                }
            }

            return friend;

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    public static SCFriendData fromContactCursor(final Cursor cursor, final boolean loadPhoneNumbers) {
        ensureContactCurusorIndices(cursor);
        return fromContactCursor(cursor, loadPhoneNumbers, contactCursorIndices);
    }

    public static SCFriendData fromEmailContactCursor(final Cursor cursor, final boolean loadPhoneNumbers) {
        ensureEmailCurusorIndices(cursor);
        return fromContactCursor(cursor, loadPhoneNumbers, contactEmailCursorIndices);
    }


    /**
     * Its first five columns match CONTACT_PROJECTION in order, and the email column is added
     * last.
     */
    public static final String[] CONTACT_EMAIL_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.DATA,// 5

    };
    public static final String[] CONTACT_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.Data.MIMETYPE

    };

    /**
     * Codes 1, 2 and 3 match ContactsContract's TYPE_HOME, TYPE_MOBILE and TYPE_WORK. Any other
     * code, for example 7, becomes Other.
     */
    private static List<SCPhoneNumber> getPhoneNumbersFromContactCursor(final long cid) {
        List<SCPhoneNumber> numbers = new ArrayList<>();

        Context ctx = C2CallSdk.context();
        List<Phone> phones = ContactAPI.instance().getPhoneNumbers(ctx, "" + cid);
        for (Phone p : phones) {
            SCPhoneNumberType type;
            int t = p.getType();
            switch (t) {
                case 1:
                    type = SCPhoneNumberType.Home;
                    break;
                case 3:
                    type = SCPhoneNumberType.Work;
                    break;
                case 2:
                    type = SCPhoneNumberType.Mobile;
                    break;
                default:
                    type = SCPhoneNumberType.Other;
            }
            numbers.add(new SCPhoneNumber(type, p.getNumber()));
        }

        return numbers;

    }

    /**
     * Holds cached column positions, with -1 marking a column the first cursor did not have.
     */
    private static class CursorIndices {
        public int rawId;
        public int contactId;
        public int displayName;
        public int photoId;
        public int mime;
    }

    /**
     * Adds the position of the email data column for cursors built from CONTACT_EMAIL_PROJECTION.
     */
    private static class ContactEmailCursorIndices extends CursorIndices {
        public int email;
    }
}
