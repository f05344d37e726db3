/*
 * Keeps a rotation offset per camera id in memory and persists the whole map as JSON under one
 * GlobalPrefs key. The singleton loads the map once in its constructor, and every change saves it
 * at once; all methods lock the instance.
 */
package com.belmevia.sdk.pub.storage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class SCCamStateStore  {

    private Map<Integer, Integer> _camRotationOffsets = new HashMap<Integer, Integer>();

    private static final SCCamStateStore __instance = new SCCamStateStore();

    private SCCamStateStore() {
        load();

    }

    public static final SCCamStateStore instance() {
        return __instance;
    }


    public synchronized void clear() {
        _camRotationOffsets.clear();
        save();
    }

    public synchronized int getRotationOffset(int camId) {
        Integer offset = _camRotationOffsets.get(camId);
        Ln.d("fc_tmp", "SCCamStateStore.getRotationOffset() - rotation: %s (cam: %d)", offset, camId);
        // An unknown camera id yields 0.
        return offset != null ? offset : 0;
    }

    public synchronized void load() {
        Gson gson = new Gson();
        final String json = GlobalPrefs.getInstance().getString("sc_viewvideo_call_cam_rotation_offset", null);
        Ln.d("fc_tmp", "CamStateStore.save() - loading rotation offsets... %s", json);
        // With no saved value, the store starts from an empty map.
        if(json == null) {
            _camRotationOffsets = new HashMap<Integer, Integer>();
            return;
        }
        try {
            // The TypeToken makes Gson parse the JSON object keys back into Integer camera ids.
            _camRotationOffsets = gson.fromJson(json, new TypeToken<HashMap<Integer, Integer>>(){}.getType());
            Ln.d("fc_tmp", "CamStateStore.save() - loading rotation offsets... - done");
        } catch (Exception ex) {
            ex.printStackTrace();
            _camRotationOffsets = new HashMap<Integer, Integer>();
        }
    }

    public synchronized void save() {
        final Gson gson = new Gson();
        final String jsonLog = gson.toJson(_camRotationOffsets);
        GlobalPrefs.getInstance().putString("sc_viewvideo_call_cam_rotation_offset", jsonLog);
        Ln.d("fc_tmp", "CamStateStore.save() - saved rotation offsets: %s", jsonLog);
    }

    /**
     * Each change rewrites the full map in preferences.
     */
    public synchronized void setRotationOffset(int camId, int offset) {
        _camRotationOffsets.put(camId, offset);
        save();
    }
}
