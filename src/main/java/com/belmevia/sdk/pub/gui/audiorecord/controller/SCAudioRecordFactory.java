/*
 * Builds audio-record controllers through the base factory. The convenience constructor wraps the
 * dispatcher and listener in an SCAudioRecordControllerFactory, and the view description comes
 * from the SDK singleton's audioRecord entry.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordFactory extends SCBaseFactory<IAudioRecordController> {

	public SCAudioRecordFactory(SCActivityResultDispatcher dispatcher, IControllerRequestListener requestListener) {
        this(new SCAudioRecordControllerFactory(dispatcher, requestListener));
	}

	@Override
	protected void onInitController(IAudioRecordController controller) {
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().audioRecord();
	}

    public SCAudioRecordFactory(IControllerFactory<IAudioRecordController> controllerFactory) {
        super(controllerFactory);
    }
}
