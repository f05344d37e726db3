/*
 * Drives the contacts screen: it builds a ContactsLoaderHandler for the list, wires the floating
 * add button to the add-contact flow, and toggles an empty-list placeholder from
 * ContactsUpdateEvent. It registers on the SCCoreFacade event bus in onCreate and unregisters in
 * onDestroy, so onEvent only runs between those calls. The loader handler posts the event after
 * each load, and onEvent weighs the event's filter and count against the current search text.
 */
package com.tallanix.mobile.android.data.contacts;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsViewHolder;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsController;
import com.belmevia.sdk.pub.gui.contacts.loader.SCContactsLoaderHandler;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.software.shell.fab.ActionButton;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.events.ContactsUpdateEvent;
import com.tallanix.mobile.android.util.ContactsUtil;
import com.tallanix.mobile.android.util.Str;

public class ContactsController extends SCContactsController {

    /**
     * Filter provider handed to the loader handler, kept apart from the one given to the
     * superclass constructor.
     */
    private final IFilterProvider<SCFriendData, String> _filterProvider;
    private View _placeholderEmptyList;

    public ContactsController(View view, SCViewDescription viewDescription,
                              SCViewDescription itemViewDescription, IContactListItemControllerFactory mediatorFactory,
                              IFilterProvider<SCFriendData, String> filterProvider,
                              IControllerRequestListener requestListener,
                              IFilterProvider<SCFriendData, String> ownFilterProvider) {
        super(view, viewDescription, itemViewDescription, mediatorFactory,
                filterProvider, requestListener);
        _filterProvider = ownFilterProvider;
    }

    @Override
    public void onCreate(Context context,
                         SCActivityResultDispatcher sCActivityResultDispatcher) {
        super.onCreate(context, sCActivityResultDispatcher);
        SCCoreFacade.instance().subscribe(this);
    }

    @Override
    public void onDestroy() {
        SCCoreFacade.instance().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public final SCContactsLoaderHandler onCreateLoaderHandler(
            IListViewProvider listViewProvider,
            ILoaderHandlerContextProvider loaderHandlerMasterProvider,
            IContactListItemControllerFactory realtimeComparionMediatorFactory,
            SCViewDescriptionMap itemViewDescriptions) {
        // Only the first entry of the item view description map is used, and the handler gets this
        // controller's own filter provider.
        return new ContactsLoaderHandler(loaderHandlerMasterProvider, listViewProvider,
                realtimeComparionMediatorFactory, itemViewDescriptions.get(0),
                _filterProvider);
    }

    @Override
    public void onResume() {
        Ln.d("tallanix", "ContactsFragment.SCContactsController.onResume()");
        super.onResume();

        // Each link is checked because the view holder, list or adapter may not exist yet; the
        // refresh redraws visible rows when the screen resumes.
        if (getViewHolder() != null && getViewHolder().getItemList() != null && getViewHolder().getItemList().getAdapter() != null) {
            ((BaseAdapter) getViewHolder().getItemList().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onBindViewHolder(IContactsViewHolder vh) {
        super.onBindViewHolder(vh);

        // Looked up at binding time, when the view is in place; onEvent reads this field.
        _placeholderEmptyList = getView().findViewById(R.id.placeholder_empty_list);
        ActionButton b = getView().findViewById(R.id.sw_contacts_fab);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddContact();
            }
        });

        // Calls the superclass directly because this class's own showFilterInput does nothing, so
        // the input is shown once here and later calls on this controller have no effect.
        super.showFilterInput(true);
    }

    private void onAddContact() {
        ContactsUtil.openAddContact(getContext());
    }

    @SCEventCallback(isSticky = true, threadMode = SCThreadMode.MainThread)
    private void onEvent(final ContactsUpdateEvent evt) {

        Ln.d("tallanix", "ContactsUpdateEvent.onEvent() - evt: %s", evt);
        // The placeholder shows only for the Favorite filter with zero rows and no search text; an
        // empty All list, or an empty Favorite list while searching "bo", keeps it hidden.
        boolean showPlaceholder = evt.getFilter() == ContactsListFilter.Favorite &&
                evt.getCount() == 0 && Str.isEmpty(getSearchText());

        setVisibility(_placeholderEmptyList, showPlaceholder);
    }

    @Override
    public void showFilterInput(boolean show) {

    }
}
