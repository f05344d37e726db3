package com.belmevia.sdk.pub.gui.timeline.core;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The timeline screen's controller with the server write replaced by recording the media size it would send
 * (a class of its own: the test runner's JVM can't load FlexibleAdapter's newer class files). */
public class TimelineSizeRecorder extends SCTimelineController {
    public int w = -1;
    public int h = -1;

    public TimelineSizeRecorder(View view) {
        super(view, C2CallSdk.vd().timeline(), null);
        resetViewHolder();
    }

    public boolean upload(SCMediaSendObject mediaObject) {
        return onUploaddMediaObject(mediaObject);
    }

    @Override
    protected String onSendTimelineEvent(String userid, String msg, String desc, String media, int w, int h,
                                         ArrayList<String> tags, HashMap<String, String> extras) {
        this.w = w;
        this.h = h;
        return "t1";
    }
}
