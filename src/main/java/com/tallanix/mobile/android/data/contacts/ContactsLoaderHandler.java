/*
 * Builds and re-runs the device contacts query behind the contacts list, narrowed by the active
 * ContactsListFilter, by the search text, and by the rule that a contact must have a phone number.
 * setFilter and TallanixUserUpdateEvent both call restart, after which onCreateLoader rebuilds the
 * selection from the current state. Rows come back sorted case-insensitively by display name and
 * feed a ContactsAdapter. When a load finishes, the row count and filter are posted as a
 * ContactsUpdateEvent for the controller's empty-list placeholder.
 */
package com.tallanix.mobile.android.data.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.loader.SCContactsLoaderHandler;
import com.belmevia.sdk.pub.gui.core.adapter.SCBaseControllerCursorAdapter;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.Validate;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;
import com.tallanix.mobile.android.events.ContactsUpdateEvent;
import com.tallanix.mobile.android.events.TallanixUserUpdateEvent;
import com.tallanix.mobile.android.util.DBUtil;
import com.tallanix.mobile.android.util.Debug;
import com.tallanix.mobile.android.util.QuerySelection;
import com.tallanix.mobile.android.util.Str;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactsLoaderHandler extends SCContactsLoaderHandler {

    /**
     * Current filter, starting at All; read by getQuerySelection and onContactsLoadFinished.
     */
    private ContactsListFilter _filter = ContactsListFilter.All;

    public ContactsLoaderHandler(ILoaderHandlerContextProvider contextProvider,
                                 IListViewProvider listViewProvider,
                                 IContactListItemControllerFactory itemMediator, SCViewDescription itemViewDescription,
                                 IFilterProvider<SCFriendData, String> filterProvider) {
        super(contextProvider, listViewProvider, itemMediator, itemViewDescription, filterProvider);

    }

    public Context getContext() {
        return getContextProvider().getLoaderActivity().getLoaderContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The subscription lets TallanixUserUpdateEvent re-run the query. onDestroy removes it
        // before the parent is destroyed.
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    protected SCBaseControllerCursorAdapter<SCFriendData, IContactListItemController, IContactListItemControllerFactory, IDecorator<IContactListItemController>> onCreateAapder(
            Cursor c) {
        return new ContactsAdapter(getContext(), c, R.layout.app_contact_list_item,
                getItemMediatorFactory(), getItemViewDescription(), 0);
    }

    @SCEventCallback
    public void onEvent(final TallanixUserUpdateEvent evt) {
        Ln.d("tallanix", "ContactsLoaderHandler.onEvent(TallanixUserUpdateEvent)");
        // The Tallanix filter's id set is read from TallanixUserCache only when the query is built, so
        // a restart is needed to pick up changes.
        restart();
    }


    public void setFilter(final ContactsListFilter filter) {
        // Null is rejected up front so the switch in getQuerySelection always has a value;
        // assignment comes before restart so the new query sees the new filter.
        Validate.notNull(filter, "filter must not be null");
        _filter = filter;
        restart();
    }

    private QuerySelection getQuerySelection() throws SQLException {
        QuerySelection result = new QuerySelection();
        // "1" is an always-true SQL condition, so every later clause can simply be appended as "
        // AND ...", even when the filter adds none.
        result.selection = "1";
        result.args = new ArrayList<>();
        switch (_filter) {
            case All:
                break;
            case Favorite:
                // Favorite ids come from the local favorites table, not the contacts provider; a
                // SQLException here propagates to onCreateLoader, which catches it.
                List<SCFavoriteData> favorites = SCFavoriteData.dao().queryForAll();

                List<String> favoriteIds = new ArrayList<>(favorites.size());
                for (SCFavoriteData fav : favorites)
                    favoriteIds.add(fav.getId());

                String favSet = DBUtil.toSelectionSet(favoriteIds);
                Ln.d("tallanix", "ContactsLoaderHandler.getQuerySelection() - favSet: %s", favSet);
                // Keeps only contacts whose _ID is in the favorite id set, giving "1 AND _id IN "
                // followed by the set text.
                result.selection += " AND " + ContactsContract.Contacts._ID + " IN " + favSet;
                break;
            case Tallanix:
                String idSet = DBUtil.toSelectionSet(TallanixUserCache.instance().getAllContactIds());
                Ln.d("tallanix", "ContactsLoaderHandler.getQuerySelection() - tallanix user set: %s", idSet);
                result.selection += " AND " + ContactsContract.Contacts._ID + " IN " + idSet;
                break;
            default:
                Debug.ensure(false, "unahandled filter type");
                return null;
        }

        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Ln.d("tallanix", "ContactsLoaderHandler.onCreateLoader() - %d", id);
        // Only loader id 7 is served; any other id gets null.
        if (id != 7) {
            return null;
        }
        try {
            String[] projection = {
                    BaseColumns._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };


            QuerySelection sel = getQuerySelection();
            // Added for every filter, so contacts without a phone number never appear.
            sel.selection += " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";

            String filter = getFilterQuery();
            if (!Str.isEmpty(filter)) {
                // The search text is bound as an argument rather than spliced into the SQL, and
                // wrapped in % so it matches anywhere in the name, e.g. "an" matches "Joanne".
                sel.selection += " AND " + ContactsContract.Contacts.DISPLAY_NAME + "  LIKE ?";
                sel.args.add("%" + filter + "%");
            }

            // Points the query at the default contacts directory through the directory query
            // parameter.
            Uri uriContacts = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.DEFAULT))
                    .build();

            Ln.d("tallanix", "ContactsLoaderHandler.onCreateLoader() - uri: %s", uriContacts);
            return new CursorLoader(getContext(), uriContacts, projection,
                    sel.selection, sel.args.toArray(new String[sel.args.size()]),
                    ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");

        } catch (final Exception e) {
            // Any failure while building the query, including the favorites lookup, is printed and
            // the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onContactsLoadFinished(
            final Cursor c,
            IContactListItemControllerFactory itemMediatoryFactory) {

        // A null cursor counts as zero rows; the event is posted before the superclass takes the
        // cursor and carries the filter this load used.
        ContactsUpdateEvent evt = c != null ? new ContactsUpdateEvent(c.getCount(), _filter) : new ContactsUpdateEvent(0, _filter);
        SCCoreFacade.instance().postEvent(evt, true);

        super.onContactsLoadFinished(c, itemMediatoryFactory);
    }

}
