/*
 * Keeps one process-wide loader that parses an XML string and copies its root element's attributes
 * into a single reused VideoSupport, which getInfo hands out.
 */
package com.belmevia.sdk.payment;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.util.device.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VideoSupportLoader {

    private static VideoSupportLoader instance = new VideoSupportLoader();

    private VideoSupport info = new VideoSupport();
    private boolean loaded = false;



    public static VideoSupportLoader getInstance(){
        return instance;
    }

    /**
     * Clears loaded first, so early returns and exceptions leave it false. The result of
     * info.parse is ignored, so true only means the XML parsed, and info is updated in place.
     */
    public boolean load(String xml) {
        try {
            loaded = false;
            if (StringExtra.isNullOrEmpty(xml))
                return false;
            final Document doc = XmlUtil.parseXml(xml);
            if (doc == null)
                return false;
            final Element el = doc.getDocumentElement();
            info.parse(el);
            loaded = true;

            return loaded;
        } catch (Exception e) {
            e.printStackTrace();
            loaded = false;
            return false;
        }
    }

    public VideoSupport getInfo() {
        return info;
    }
}
