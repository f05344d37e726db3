/*
 * A board fragment whose controller is built from two SDK pieces, each overridden by an anonymous
 * subclass. The first is an item controller factory that turns call rows into
 * CallHistoryItemController instances. The second is a board controller that loads its rows
 * through CallHistoryLoaderHandler. The factory is built first and handed to the board controller,
 * and the board controller later asks for the loader handler through onCreateLoaderHandler.
 */
package com.tallanix.mobile.android.fragments;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.fragments.SCBoardFragment;
import com.belmevia.sdk.pub.gui.board.controller.IBoardController;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemCallController;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.IBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionMap;
import com.belmevia.sdk.pub.gui.core.loaderhandler.IBoardLoaderHandler;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.util.IListViewProvider;
import com.tallanix.mobile.android.data.callhistory.CallHistoryItemController;
import com.tallanix.mobile.android.data.callhistory.CallHistoryLoaderHandler;

/**
 * The calls tab: the SDK's board with the app's call history loader (line filter) and call rows.
 */
public class CallHistoryFragment extends SCBoardFragment {

    @Override
    protected IBoardController onCreateController(final View view, final SCViewDescription vd) {
        // The factory gets the fragment's result dispatcher. Only call items are overridden, so
        // every other row type keeps the SDK's controllers.
        final IBoardListItemControllerFactory factory = new SCBoardListItemControllerFactory(getResultDispatcher()) {
            @Override
            protected IBoardListItemCallController onCreateCallItemController(final View v, final SCViewDescription ivd,
                    final SCBoardEventData data) {
                return new CallHistoryItemController(v, ivd, data);
            }
        };
        // The row description comes from the SDK's global view description. The board controller
        // receives the factory built above.
        return new SCBoardController(view, vd, C2CallSdk.instance().getVD().boardListItem(), factory, null) {
            @Override
            public IBoardLoaderHandler<?> onCreateLoaderHandler(final IListViewProvider viewProvider,
                    final ILoaderHandlerContextProvider contextProvider, final IBoardListItemControllerFactory itemControllerFactory,
                    final SCViewDescriptionMap vdMap) {
                // The handler gets the view map and item factory that the SDK passes to this
                // callback, plus a user id that is looked up when the callback runs.
                return new CallHistoryLoaderHandler(contextProvider, viewProvider, getUserId(), vdMap, itemControllerFactory);
            }
        };
    }
}
