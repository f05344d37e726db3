/*
 * Process-wide singleton that maps a controller class to its scanned annotation data, so
 * reflection runs once per class. Backed by a ConcurrentHashMap, so get and put may be called from
 * several threads. After clear(), the next bind() of each class scans it again.
 */
package com.belmevia.sdk.pub.viewbinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SCViewBinderCache {
    private static final SCViewBinderCache __instance = new SCViewBinderCache();

    /**
     * ConcurrentHashMap rejects null keys and values, so put() with a null class or struct throws
     * NullPointerException.
     */
    private Map<Class<?>, SCViewBinderStruct> _data = new ConcurrentHashMap<Class<?>, SCViewBinderStruct>();

    public static final SCViewBinderCache instance(){
        return __instance;
    }

    private SCViewBinderCache(){
    }

    public void clear(){
        _data.clear();
    }


    /**
     * Returns null for a class that has not been scanned yet or was removed by clear().
     */
    public SCViewBinderStruct get(Class<?> clz){
        return _data.get(clz);
    }



    public void put(Class<?> clz, SCViewBinderStruct data){
        _data.put(clz, data);
    }
}
