/*
 * Drives the friend selection screen. Items record picks in SCSelectionManager under the first
 * string of the key pair, and this controller reads that set back on commit. Typing in the filter
 * field updates the loader handler's query and restarts it. Submitting sends the selection as a
 * local commit event and as an EventBus event carrying the tag, then a finish event follows.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.events.SCFinishEvent;
import com.belmevia.sdk.pub.gui.core.events.SCFriendSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriends.loader.SCSelectFriendsLoaderHandler;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.belmevia.sdk.pub.util.SCSelectionManager;
import com.belmevia.sdk.pub.util.StringPair;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Set;

public class SCSelectFriendsController extends
        SCBaseListController<SCFriendData, ISelectFriendsViewHolder, ISelectFriendListItemControllerFactory, SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>>
        implements ISelectFriendsController{

    /**
     * This is the same name the item controllers use in the selection manager, so both sides work
     * on one set.
     */
    protected final String _selectionKey;
    protected final IFilterProvider<SCFriendData, String> _filterProvider;
    /**
     * Id of the filter EditText, looked up in the root view.
     */
    protected static final int searchId = R.id.sc_filter_edit_serach;
    private String _tag;

    public SCSelectFriendsController(View view, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, String selectionMgrName){
        // A single name is wrapped into a pair with a null second value.
        this(view, vd, filterProvider, new StringPair(selectionMgrName, null));
    }
    public SCSelectFriendsController(View view, SCViewDescription headerVd, IFilterProvider<SCFriendData, String> filterProvider, StringPair selectionMgrName){
        // Rows use the SDK's friend list item view description.
        this(view, headerVd, C2CallSdk.instance().getVD().friendListItem(), filterProvider, selectionMgrName );
    }

    public SCSelectFriendsController(View view, SCViewDescription headerVd, SCViewDescription viewDescription, IFilterProvider<SCFriendData, String> filterProvider, StringPair selectionMgrName){
        // The item controller factory gets the same key pair, so rows toggle the set this
        // controller later commits.
        this(view, headerVd, viewDescription, new SCSelectFriendListItemControllerFactory(null, selectionMgrName), filterProvider, selectionMgrName);
    }

    public SCSelectFriendsController(View view, SCViewDescription headerVd, SCViewDescription viewDescription, ISelectFriendListItemControllerFactory factory, IFilterProvider<SCFriendData, String> filterProvider, StringPair selectionMgrName){
        super(view, headerVd, viewDescription, factory);
        Ln.d("fc_tmp", "SCSelectContactsController.<init>");
        _selectionKey = selectionMgrName.first;
        _filterProvider = filterProvider;
        EditText filter = (EditText)view.findViewById(searchId);
        // Layouts without the search field get no text watcher and no filtering.
        if (filter != null) {
            filter.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The query is rebuilt on every keystroke. A null sequence counts as an empty
                    // query.
                    if(s != null)
                        onFilterTextChanged(s.toString());
                    else
                        onFilterTextChanged("");
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
    @Override
    protected ISelectFriendsViewHolder onCreateViewHolder(View view, SCViewDescription vd) {
        return new SCSelectFriendsViewHolder(view, vd);
    }

    @Override
    protected void onBindViewHolder(ISelectFriendsViewHolder vh) {
            // Only the submit button is bound here.
            onBindButtonSubmit(vh);
    }

    @Override
    public SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory> onCreateLoaderHandler(
            IListViewProvider listProvider, ILoaderHandlerContextProvider contextProvider,
            ISelectFriendListItemControllerFactory factory, SCViewDescriptionMap mapListVdLayout) {
        Ln.d("fc_tmp", "SCSelectContactsController.onCreateLoaderHandler() - listProvider: %s, listView: %s", listProvider, listProvider != null ? listProvider.getListView() : null);
        // The first layout in the map is used for list rows. The filter provider and selection key
        // are handed on to the loader handler.
        return new SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>(
                contextProvider, listProvider, factory, mapListVdLayout.get(0),
                _filterProvider, _selectionKey);

    }

    @Override
    public void commitSelection() {
        Set<String> strings = SCSelectionManager.instance().getSelection(_selectionKey);
        // The array stays null when the manager returns no set, and that null goes into both
        // events. For example, the set {"a","b"} gives a two-element array.
        String[] selected = null;
        if(strings != null){
            selected = strings.toArray(new String[strings.size()]);
        }

        // Order matters: first the local commit event, then the EventBus event with the tag, then
        // whatever onPostCommitSelection does.
        fireEvent(new SCFriendSelectionCommitEvent(_selectionKey, selected));
        EventBus.getDefault().post(new SCSelectionEvent(_selectionKey, selected, _tag));

        onPostCommitSelection();
    }
    @Override
    public void onButtonSubmitClicked(View v) {
        commitSelection();
    }

    protected void onFilterTextChanged(String query) {
        Ln.d("c2app", "SelectGroupMembersController.onFilterTextChanged() - query: %s", query);
        getLoaderHandler().setFilterQuery(query);
        // The restart makes the loader run again with the new query.
        getLoaderHandler().restart();
    }

    protected void onPostCommitSelection(){
        Ln.d("fc_tmp", "SCSelectContactsController.onPostCommitSelection()");
        // The finish event comes after both selection events, so listeners get the selection
        // before the screen is told to finish.
        fireEvent(new SCFinishEvent());
    }


    /*
        Item View
    */
    private void onBindButtonSubmit(ISelectFriendsViewHolder vh) {
        View view = vh.getItemButtonSubmit();
        // No click handler is set when the holder has no submit button.
        if(view != null){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonSubmitClicked(v);
                }
            });
        }
    }

    public Set<String> getSelection() {
        // This is the same lookup commitSelection does, and the result is returned as the manager
        // gives it.
        return SCSelectionManager.instance().getSelection(_selectionKey);
    }

    @Override
    public void setTag(String tag) {
        // The tag is read only when commitSelection builds the EventBus event.
        _tag = tag;
    }

    public String getTag(String tag) {
        return _tag;
    }
}
