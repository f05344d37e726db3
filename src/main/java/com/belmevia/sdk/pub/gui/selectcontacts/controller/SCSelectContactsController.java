/*
 * Runs the contact selection screen. It builds the view holder, binds its submit button, and
 * creates the loader handler that fills the list with address book emails. The constructors chain,
 * each adding a default (a StringPair with a null second value, the SDK friend list item
 * description, an item controller factory built from the pair), until the last one calls the base
 * list controller. Submitting reads the set that SCSelectionManager keeps under the selection key
 * and sends it both as an SCContactSelectionCommitEvent through fireEvent and as an
 * SCSelectionEvent on the default EventBus. It then fires an SCFinishEvent.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCContactSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.loader.SCSelectContactsLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Set;

public class SCSelectContactsController
    extends SCBaseListController<SCFriendData, ISelectContactsViewHolder, ISelectContactItemControllerFactory, SCSelectContactsLoaderHandler>
    implements ISelectContactsController
{

    /**
     * Stored here only to be handed to the loader handler.
     */
    private final IFilterProvider<SCFriendData, String> _filterProvider;
    /**
     * Only pair.first is kept; it is the key for reading the selection and for the loader handler.
     */
    private final String _selectionKey;
    /**
     * Sent as the tag of the SCSelectionEvent; it stays null unless setTag is called.
     */
    private String _tag;

    public SCSelectContactsController(View container, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, String selectionKey){
        this(container, vd, filterProvider, new StringPair(selectionKey, null));
    }

    public SCSelectContactsController(View container, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, StringPair pair){
        this(container, vd, C2CallSdk.instance().getVD().friendListItem(), filterProvider, pair);
    }

    public SCSelectContactsController(View container, SCViewDescription vd, SCViewDescription vdItem, IFilterProvider<SCFriendData, String> filterProvider, StringPair pair) {
        // The item controller factory gets the same pair, so list items and this controller use
        // one selection key.
        this(container, vd, vdItem, new SCSelectContactItemControllerFactory(null, pair), filterProvider, pair);
    }

    public SCSelectContactsController(View container, SCViewDescription vd, SCViewDescription vdItem, ISelectContactItemControllerFactory factory, IFilterProvider<SCFriendData, String> filterProvider, StringPair pair){
        super(container, vd, vdItem, factory);
        Ln.d("fc_tmp", "SCAddressbookInviteControllerextends.<init>");

        // pair is dereferenced, so it must not be null.
        _selectionKey = pair.first;
        _filterProvider = filterProvider;
    }

    private String getTag() {
        return _tag;
    }

    private void onBindButtonSubmit(ISelectContactsViewHolder vh) {
        Ln.d("fc_tmp", "SCSelectContactsController.onBindButtonSubmit() - %s", vh.getItemButtonSubmit());
        SCBaseController.bindClickListener(vh.getItemButtonSubmit(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonSubmitClicked(view);
            }
        });
    }

    @Override
    protected ISelectContactsViewHolder onCreateViewHolder(View container,
                                                              SCViewDescription vd) {
        return new SCSelectContactsViewHolder(container, vd);
    }

    @Override
    protected void onBindViewHolder(ISelectContactsViewHolder vh) {
        // The submit button is the only view this controller binds itself.
        onBindButtonSubmit(vh);
    }

    private void setTag(String tag) {
        this._tag = tag;
    }

    @Override
    public void commitSelection() {
        // Null when nothing is stored under the key; the events then carry a null array, while an
        // empty set gives a zero-length array.
        final Set<String> selection = SCSelectionManager.instance().getSelection(_selectionKey);

        String[] sel = null;
        if(selection != null){
            sel = new String[selection.size()];
            // The array order follows the set's iteration order, not the order in which items were
            // selected.
            sel = selection.toArray(sel);
        }

        final SCContactSelectionCommitEvent event = new SCContactSelectionCommitEvent(_selectionKey, sel);
        // The commit event and the bus event go out before onPostCommitSelection fires the finish
        // event, so listeners see the selection before the finish.
        fireEvent(event);
        EventBus.getDefault().post(new SCSelectionEvent(_selectionKey, sel, getTag()));

        onPostCommitSelection();
    }

    public Set<String> getSelection() {
        return SCSelectionManager.instance().getSelection(_selectionKey);
    }

    @Override
    public void onButtonSubmitClicked(View view) {
        Ln.d("fc_tmp", "SCSelectContactsController.onButtonSubmitClicked()");
        commitSelection();
    }

    /**
     * Overridable hook run after both selection events; the default only fires an SCFinishEvent.
     */
    protected void onPostCommitSelection(){
        Ln.d("fc_tmp", "SCAddressbookInviteControllerextends.onPostCommitSelection()");
        fireEvent(new SCFinishEvent());
    }

    @Override
    public SCSelectContactsLoaderHandler onCreateLoaderHandler(IListViewProvider listViewProvider,
                                             ILoaderHandlerContextProvider contextProvider,
                                             ISelectContactItemControllerFactory itemControllerFactory,
                                             SCViewDescriptionMap viewDescriptions) {
        Ln.d("fc_tmp", "SCAddressbookInviteControllerextends.onCreateLoaderHandler() - listProvider: %s, listView: %s", listViewProvider, listViewProvider != null ? listViewProvider.getListView() : null);

        // Takes the view description at index 0 of the map. The factory passed in goes to the
        // handler, but onCreateAapder builds its own.
        return new SCSelectContactsLoaderHandler(contextProvider, listViewProvider, itemControllerFactory, viewDescriptions.get(0), _filterProvider, _selectionKey);
    }
}
