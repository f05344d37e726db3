/*
 * Supplies the select-contacts controller through the base factory, wrapping an
 * SCSelectContactsControllerFactory built from the filter provider and selection pair, and takes
 * the screen's view description from the SDK's selectContacts.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactsFactory extends SCBaseFactory<ISelectContactsController> {

    public SCSelectContactsFactory(IFilterProvider<SCFriendData, String> filterProvider, StringPair pair) {
        // The filter provider and pair pass straight through to the wrapped controller factory.
        this(new SCSelectContactsControllerFactory(null, filterProvider, pair));
    }

    public SCSelectContactsFactory(IControllerFactory<ISelectContactsController> injectee) {
        super(injectee);
    }

    @Override
    protected void onInitController(ISelectContactsController controller) {
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().selectContacts();
    }

}
