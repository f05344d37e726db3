/*
 * Eagerly built singleton map from each feature to the set of device ids allowed to use it,
 * consulted through isWhiteListed. Because it is a HashMap, each load step's put replaces any
 * earlier set for the same feature.
 */
package com.belmevia.sdk.affiliate2;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StringUtil2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FeatureWhitelist extends HashMap<Feature, Set<String>> {

    private static final FeatureWhitelist INSTANCE = new FeatureWhitelist();

    /**
     * Order matters here: loadDefaultWhitelist stores a ScreenSharing set first, and
     * loadScreenSharingWhitelist then replaces it. ScreenSharing ends with two ids, GPUImage has
     * two ids, and no other feature gets an entry.
     */
    private FeatureWhitelist() {
        loadDefaultWhitelist();
        loadScreenSharingWhitelist();
        loadGpuImageWhitelist();
    }

    private void loadScreenSharingWhitelist() {
        Set<String> screensharing = new HashSet<String>();
        screensharing.add("8638FA2D13EF9D7CA1E");
        screensharing.add("4AAE6D6714D04DA5253");
        put(Feature.ScreenSharing, screensharing);
    }

    private void loadGpuImageWhitelist() {
        Set<String> list = new HashSet<String>();
        list.add("4AAE6D6714D04DA5253");
        list.add("1F3E9213F51427D53");
        put(Feature.GPUImage, list);
    }

    private void loadDefaultWhitelist() {
        Set<String> defaultWhiteListedDevices = new HashSet<String>();
        defaultWhiteListedDevices.add("8638FA2D13EF9D7CA1E");
        defaultWhiteListedDevices.add("1F3E9213F51427D53");
        defaultWhiteListedDevices.add("7EEB87FF13F747FCC82");
        put(Feature.ScreenSharing, defaultWhiteListedDevices);
    }

    public static final FeatureWhitelist getInstance() {
        return INSTANCE;
    }

    // A feature without a whitelist entry is open to every device.
    public boolean isWhiteListed(Feature feature, String deviceId) {
        Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s ...", feature, deviceId);
        // A null feature or an empty device id is rejected before any lookup.
        if (feature == null || StringUtil2.isEmpty(deviceId)) {
            return false;
        }
        Set<String> ids = get(feature);
        // AudioRecording has no entry, so any non-empty id passes; for GPUImage only the two ids
        // stored at construction pass.
        boolean whiteListed = ((null == ids) || ids.contains(deviceId));
        Ln.d("fc_tmp", "C2CallFeatureWhitelist.isWhiteListed() - %s / %s -> %b", feature, deviceId, whiteListed);
        return whiteListed;
    }
}
