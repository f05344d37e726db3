// Stands in for Amazon Device Messaging's registration class (obfuscated as a.a.a.a.a_2 in the code; the ADM SDK is
// an Amazon download, not served): a device without the ADM service. It holds no registration id (a()), and a
// registration (b()) is answered at once with the error SERVICE_NOT_AVAILABLE, broadcast to the app's package,
// where the ADM receiver hands it to the handler service.
package a.a.a.a;

import android.content.Context;
import android.content.Intent;

public class a_2 {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private final Context context;

    public a_2(Context context) { this.context = context; }

    public String a() { return null; }

    public void b() {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra("error", "SERVICE_NOT_AVAILABLE"));
    }
}
