// Stands in for Amazon Device Messaging's handler base (an Amazon SDK download, not served): an IntentService that
// hands each intent it gets to the callback its extras name ("registration_id", "unregistered", "error"), else to
// onMessage.
package adm.messaging.handler.base;

import android.app.IntentService;
import android.content.Intent;

public abstract class AdmHandlerBase extends IntentService {
    protected AdmHandlerBase(String name) { super(name); }

    @Override protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra("error")) onRegistrationError(intent.getStringExtra("error"));
        else if (intent.hasExtra("registration_id")) onRegistered(intent.getStringExtra("registration_id"));
        else if (intent.hasExtra("unregistered")) onUnregistered(intent.getStringExtra("unregistered"));
        else onMessage(intent);
    }

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);
}
