package com.belmevia.android.lib.contactapi.common;

import java.util.ArrayList;

/** The contacts read by one ContactAPI.newContactList call. */
public class ContactList extends ArrayList<Contact> {
}
