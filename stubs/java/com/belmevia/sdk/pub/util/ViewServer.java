// Stands in for ViewServer (the hierarchy-viewer window server, not served): it keeps the windows the
// activities register and opens no socket.
package com.belmevia.sdk.pub.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ViewServer {

	private static ViewServer server;
	private final List<Activity> windows = new ArrayList<Activity>();

	public static synchronized ViewServer get(Context context) {
		if (server == null)
			server = new ViewServer();
		return server;
	}

	public synchronized void addWindow(Activity activity) {
		if (!windows.contains(activity))
			windows.add(activity);
	}

	public synchronized void removeWindow(Activity activity) {
		windows.remove(activity);
	}
}
