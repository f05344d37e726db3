/*
 * Selects which contacts the loader handler's query includes.
 */
package com.tallanix.mobile.android.data.contacts;

public enum ContactsListFilter {
    All, Tallanix, Favorite;
}
