/*
 * Creates the friend selection list controller for a view. It passes along the stored filter
 * provider, the selection key pair and the factory's request listener. The single-string
 * constructor wraps the name into a pair with a null second value, and the three-argument
 * constructor leaves the request listener null.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendsControllerFactory extends SCBaseControllerFactory<ISelectFriendsController> implements ISelectFriendsControllerFactory {

    /**
     * The first string of this pair names the selection set in SCSelectionManager.
     */
    private StringPair _selectionKey = new StringPair("friends", null);
    private final IFilterProvider<SCFriendData, String> _filterProvider;

    public SCSelectFriendsControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener, IFilterProvider<SCFriendData, String> filterProvider, String selectionKey) {
        this(resultDispatcher, requestListener, filterProvider, new StringPair(selectionKey, null));
    }

    public SCSelectFriendsControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener, IFilterProvider<SCFriendData, String> filterProvider, StringPair selectionKey) {
        super(resultDispatcher, requestListener);
        _selectionKey = selectionKey;
        _filterProvider = filterProvider;
    }
    public SCSelectFriendsControllerFactory(SCActivityResultDispatcher resultDispatcher, IFilterProvider<SCFriendData, String> filterProvider, StringPair selectionKey){
        this(resultDispatcher, null, filterProvider, selectionKey);

    }

    @Override
    public ISelectFriendsController onCreateController(View view, SCViewDescription vd) {
        // This constructor gives rows the SDK's friend list item view description.
        SCSelectFriendsController result = new SCSelectFriendsController(view, vd, _filterProvider, _selectionKey);
        // The controller gets the factory's request listener, which is null when the factory was
        // built with the three-argument constructor.
        result.setRequestListener(getRequestListener());
        return result;
    }


}
