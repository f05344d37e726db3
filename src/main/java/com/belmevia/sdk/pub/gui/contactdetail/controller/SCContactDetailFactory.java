/*
 * Builds a contact detail controller through the base factory, taking its view description from
 * the SDK's contactDetail entry. When the controller is initialised, the factory passes it the
 * contact it was constructed with.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactDetailFactory extends
        SCBaseFactory<IContactDetailController> {

    private final SCFriendData _data;

    /**
     * Uses a default controller factory created with a null argument.
     */
    public SCContactDetailFactory(SCFriendData data) {
        this(new SCContactDetailControllerFactory(null), data);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().contactDetail();
    }

    public SCContactDetailFactory(
            IContactDetailControllerFactory controllerFactory, SCFriendData data) {
        super(controllerFactory);
        _data = data;
    }

    @Override
    protected void onInitController(IContactDetailController controller) {
        // Without a contact, the controller is left with no data, and getUserid returns null.
        if (_data == null) {
            return;
        }
        controller.setData(_data);
    }

}
