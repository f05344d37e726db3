/*
 * Holds the video capabilities parsed from one XML element's attributes: support level, maximum
 * and initial resolution, and maximum frame rate, all filled in place by parse.
 */
package com.belmevia.sdk.payment;

import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCResolution;

import org.w3c.dom.Element;

public class VideoSupport {
    public VideoSupportLevel level = VideoSupportLevel.None;
    public SCResolution maxResolution = null;
    public SCResolution initialResolution = null;
    public int maxFramerate = -1;


    /**
     * Returns false only for a null element or an exception outside the nested frame-rate block,
     * where a malformed frame rate just prints a stack trace. An absent attribute reads as an
     * empty string, and fromString maps that to None.
     */
    public boolean parse(Element el) {
        if (el == null)
            return false;

        try {
            final String supportStr = el.getAttribute("videoSupport");
            final String maxResStr = el.getAttribute("videoMaxResolution");
            final String initResStr = el.getAttribute("videoInitialResolution");
            final String fpsStr = el.getAttribute("videoMaxFramerate");


            this.level = VideoSupportLevel.fromString(supportStr);
            this.maxResolution = SCResolution.create(maxResStr);
            this.initialResolution = SCResolution.create(initResStr);
            try {
                // An empty frame-rate attribute leaves maxFramerate unchanged, which is -1 on a
                // fresh object.
                if (!StringUtil2.isEmpty(fpsStr))
                    this.maxFramerate = Integer.parseInt(fpsStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public String toString() {
        return "VideoSupport: " + level + "; VideoMaxResolution: " + maxResolution + "; VideoInitialResolution: " + initialResolution + "; VideoMaxFramerate: " + maxFramerate;

    }
}
