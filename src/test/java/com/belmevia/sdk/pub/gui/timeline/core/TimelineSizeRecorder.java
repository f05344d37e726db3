package com.belmevia.sdk.pub.gui.timeline.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBase;
import com.belmevia.sdk.pub.gui.timeline.items.core.SCTimelineItemBaseViewHolder;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The timeline screen's controller with the server write replaced by recording the media size it would send,
 * and binding a row as its list does (a class of its own: the test runner's JVM can't load FlexibleAdapter's newer class files). */
public class TimelineSizeRecorder extends SCTimelineController {
    public int w = -1;
    public int h = -1;

    public TimelineSizeRecorder(View view) {
        super(view, C2CallSdk.vd().timeline(), null);
        resetViewHolder();
    }

    /** The row of an entry's list item, bound after onCreate as the list binds it. */
    public View bindRow(Context context, SCTimelineEventData data) {
        SCTimelineItemBase item = createListItem(data);
        SCTimelineItemBaseViewHolder holder = item.createViewHolder(LayoutInflater.from(context).inflate(item.getLayoutRes(), null), _adapter);
        item.bindViewHolder(_adapter, holder, 0, new ArrayList<>());
        return holder.itemView;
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
