/*
 * Handles AdmHandlerBase push callbacks. A new or removed registration id is passed to the
 * C2CallServiceMediator singleton. Each incoming message becomes an SCPushMessage tagged
 * SCEventSource.ADM and goes to PushMessageService under the "FC_C2DM_MESSAGE" extra, the same key
 * GcmIntentService uses, so both push sources reach PushMessageService in one form. Registration
 * errors are only logged.
 */
package com.belmevia.sdk.pub.services.intentservices;

import adm.messaging.handler.base.AdmHandlerBase;

import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.IntentUtil3;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCPushMessage;

public class AdmService extends AdmHandlerBase {

	public AdmService() {
		super(AdmService.class.getName());
	}

	@Override
    protected void onRegistered(String message) {
        Ln.d("fc_tmp", "AdmService.onRegistered() - new regid: %s", message);
        // The two leading numeric arguments are passed as fixed values alongside the new id.
        C2CallServiceMediator.getInstance().registerAps(1, 0, message);
    }

    @Override
    protected void onUnregistered(String message) {
        Ln.d("fc_tmp", "AdmService.onUnregistered() - regid: %s", message);
        C2CallServiceMediator.getInstance().unregisterAps(message);
    }

    @Override
    protected void onMessage(Intent message) {
        Ln.d("fc_tmp",
                "AdmService.onMessage() - Message: %s\n------- END OF MESSAGE -----\n",
                IntentUtil3.bundleToString(message.getExtras()));

        // Conversion from the raw intent extras is left to SCPushMessage's companion factory.
        SCPushMessage push = SCPushMessage.Companion.createMessage(message, SCEventSource.ADM);

        // Forward the push message to the push message service
        Intent i = new Intent(this, PushMessageService.class);
        i.putExtra("FC_C2DM_MESSAGE", push);
        Ln.d("fc_tmp", "Message Receiver calling its service...");
        // Started with a plain startService, unlike the GCM path, which goes through
        // WakefulWorkSender.
        startService(i);


        Ln.i("fc_tmp", "Message: " + message.getExtras().toString());
        Ln.i("fc_tmp", "ADM: " + push.toString());

    }    

    @Override
    protected void onRegistrationError(String errorId) {
    	// Nothing beyond the log happens, so no retry is triggered from here.
    	Ln.d("fc_tmp", "AdmService.onRegistrationError() - error: %s", errorId);
    };

}
