/*
 * Process-wide sorted set of strings reached through instance(). TreeSet is unsynchronized and
 * rejects null, so callers must coordinate access.
 */
package com.belmevia.sdk.pub.richmessage;

import java.util.TreeSet;

public class SCPendingUploadCache extends TreeSet<String> {

    private static final long serialVersionUID = 1L;
    private static SCPendingUploadCache __instance = new SCPendingUploadCache();

    private SCPendingUploadCache() {

    }

    public static SCPendingUploadCache instance() {
        return __instance;
    }
}
