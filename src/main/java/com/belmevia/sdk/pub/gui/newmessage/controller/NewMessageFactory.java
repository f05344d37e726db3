/*
 * Builds new-message controllers through SCBaseFactory. The view layout comes from the SDK's
 * new-message view description. Each controller it initialises is given the recipient data that
 * was passed to this factory. The three-argument constructor wraps the result dispatcher and
 * request listener in an SCNewMessageControllerFactory. The two-argument one lets a caller supply
 * its own controller factory.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class NewMessageFactory extends SCBaseFactory<INewMessageController>{

    /**
     * May be null; SCNewMessageDecorator then clears the name label and hides the share container.
     */
    private final SCFriendData _data;

    public NewMessageFactory(SCFriendData data, SCActivityResultDispatcher dispatcher, IControllerRequestListener listener){
        this(new SCNewMessageControllerFactory(dispatcher, listener), data);
    }

    public NewMessageFactory(IControllerFactory<INewMessageController> controllerFactory, SCFriendData data) {
        super(controllerFactory);
        _data = data;
    }

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().newMessage();
	}
    @Override
    protected void onInitController(INewMessageController controller) {
        controller.setData(_data);
    }

}
