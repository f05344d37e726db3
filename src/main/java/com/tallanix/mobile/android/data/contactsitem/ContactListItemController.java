/*
 * Swaps a contact row's data for a freshly loaded contact when the row is tapped, then hands the
 * click to the base controller. While its view is attached to a window, the controller is
 * subscribed to the core event bus. A user-update event is re-posted to the controller's handler
 * before the icon refresh runs. It also offers a contacts-provider lookup from a contact id to a
 * raw contact id, and supplies the Tallanix view holder that the decorator expects.
 */
package com.tallanix.mobile.android.data.contactsitem;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.tallanix.mobile.android.events.TallanixUserUpdateEvent;
import com.tallanix.mobile.android.util.SWContactsContractUtil;
import com.tallanix.mobile.android.util.Str;

public class ContactListItemController extends SCContactListItemController {


	public ContactListItemController(final View layout, final SCViewDescription vd, final SCFriendData data) {
		super(layout, vd, data);
	}

	@Override
	public void onMainViewClick(View v) {
        // The row id is read as a raw contact id, with -1 passed as the fallback to use when it
        // cannot be converted.
        long rawContactId = Str.toLong(getData().getId(), -1);
        Ln.d("c2app", "ContactListItemController.onMainViewClick() - lazy loading contact... - before: %s, rawId: %d", getData(), rawContactId);
        SCFriendData contact = SWContactsContractUtil.loadContact(getContext(), rawContactId);
        // When no contact is loaded, the existing row data is kept and the click still goes
        // through.
        if(contact != null) {
            setData(contact, false);
            Ln.d("c2app", "ContactListItemController.onMainViewClick() - lazy loading contact... - after: %s", getData());

        }
		// This runs after the reload so that base click handling sees the refreshed data.
		super.onMainViewClick(v);
	}


	/**
	 * Returns the _ID of the first raw contact whose CONTACT_ID matches. It returns -1 when the
	 * cursor is null, no row matches, or reading fails. With several raw contacts, the provider's
	 * default order decides which one is returned.
	 */
	public long getRawContactId(long contactId) {
		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(contactId) };
		Cursor c = getContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
		if (c == null) {
			Ln.w("c2app", "* * * Warning: ContactListItemController.getRawContactId() - cursor is null!");
			return -1;
		}
		long result = -1;
		try {
			if (c.moveToFirst()) {
			result = c.getLong(c.getColumnIndex(ContactsContract.RawContacts._ID));
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The cursor is closed on every path, including when an exception was caught.
			if(c != null) {
				c.close();
			}
		}

		return result;
		

	}
	

    private void updateTallanixUserIcon()
    {

    }




	@Override
	public void onViewAttachedToWindow(final View v) {
		super.onViewAttachedToWindow(v);
		Ln.d("tallanix", "ContactListItemController.onViewAttachedToWindow() - %s", this);
		// Subscribing here and unsubscribing on detach ties event delivery to the time the row is
		// on screen.
		SCCoreFacade.instance().subscribe(this);
	}

	@Override
	public void onViewDetachedFromWindow(final View v) {
		SCCoreFacade.instance().unsubscribe(this);
		Ln.d("tallanix", "ContactListItemController.onViewDetachedFromWindow() - %s", this);
		super.onViewDetachedFromWindow(v);
	}

	@Override
	protected IContactListItemViewHolder onCreateViewHolder(final View layout, final SCViewDescription vd) {
		// The decorator draws the Tallanix icon only when it gets this holder type.
		return new ContactListItemViewHolder(layout, vd);
	}

	// * * * * * * * * * Event Handlers: * * * * * * * * * 
	@SCEventCallback
	public void onEvent(final TallanixUserUpdateEvent evt) {
		// The event may arrive off the handler's thread, so the view work is posted to the
		// handler.
		this.getHandler().post(new Runnable() {
			@Override
			public void run() {
                updateTallanixUserIcon();
				
			}
		});
	}
	
}
