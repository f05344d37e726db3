/*
 * Size-bounded cache holding bitmaps through soft references, dropping its eldest entry once the
 * entry count exceeds the configured cache size.
 */
package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;

class SoftBitmapCache extends Cache<String, SoftReference<Bitmap>>{
    public SoftBitmapCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        if(size() > getCacheSize()){
            Bitmap bitmap = eldest.getValue().get();
            return true; 
         }
        return false;
     }
}
