/*
 * Process-wide sorted set of strings reached through instance(). TreeSet is unsynchronized and
 * rejects null, so callers must coordinate access.
 */
package com.belmevia.sdk.pub.richmessage;

import java.util.TreeSet;

public class SCPendingDownloadCache extends TreeSet<String> {

    private static final long serialVersionUID = 1L;
    private static SCPendingDownloadCache __instance = new SCPendingDownloadCache();

    private SCPendingDownloadCache() {

    }

    public static SCPendingDownloadCache instance() {
        return __instance;
    }
}
