/*
 * Declares an empty interface with no methods.
 */
package com.tallanix.mobile.android.data.contactsitem;

public interface ISwContactListItemViewHolder {
}
