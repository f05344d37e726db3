// Stands in for Amazon Device Messaging's message receiver (obfuscated as a.a.a.a.c in the code; not served): hands
// each intent it receives to the handler service named by the subclass.
package a.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import adm.messaging.handler.base.AdmHandlerBase;

public class c extends BroadcastReceiver {
    private final Class<? extends AdmHandlerBase> service;

    public c(Class<? extends AdmHandlerBase> service) { this.service = service; }

    @Override public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, service));
    }
}
