/*
 * Looks up media, thumbnail and text URLs per uri in a synchronized map held by one eagerly
 * created singleton. Each getter returns the matching field of the stored MediaUrls, or null when
 * the uri has no entry.
 */
package com.belmevia.sdk.media2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaUrlRegistry {
    
    /**
     * Holds the three URLs for one uri. Any field may be null, and toString prints them in media,
     * thumb, text order.
     */
    public static class MediaUrls {
        public String text;
        public String thumb; 
        public String media;
        
        @Override
        public String toString() {
            return String.format("media: %s; thumb: %s; text: %s", media, thumb,  text);
        }
    }   
    
    private static MediaUrlRegistry         instance = new MediaUrlRegistry();
    
    private final Map<String, MediaUrls>    entries;

    // Constructor
    private MediaUrlRegistry() { entries = Collections.synchronizedMap(new HashMap<String, MediaUrls>()); }
    
    public static MediaUrlRegistry getInstance() {
        return instance;
    }
    
    public String getThumbUrl(String uri) {
        final MediaUrls ent = entries.get(uri);
        // Null means either that the uri has no entry or that its thumb is null; callers cannot
        // tell these apart.
        return ent != null ? ent.thumb : null;
    }
    
    public String getMediaUrl(String uri) {
        final MediaUrls ent = entries.get(uri);
        return ent != null ? ent.media : null;
    }


}
