/*
 * Loads the native_codecs library once, through a lazily created singleton, and exposes its byte
 * swapping and pixel format conversions. The constructor records success and the loaded library
 * name. On failure both stay at their defaults and the object is still returned, so callers check
 * isSuccessfullyLoaded() before calling a native method. Conversions come in byte-array and
 * ByteBuffer forms that take the frame width and height. The buffered set also converts NV12 to
 * ARGB or RGBA.
 */
package com.belmevia.lib.android.nativecodecs;

import android.util.Log;

import java.nio.ByteBuffer;

public class NativeCodecs {
    
    /**
     * volatile makes the double-checked locking in instance() publish only a fully constructed
     * object, so the library load runs once.
     */
    private static volatile NativeCodecs __instance = null;
    
    private boolean _isSuccessfullyLoaded = false;
    
    /**
     * null until the library loads, then the same name passed to System.loadLibrary.
     */
    private String _loadedLibrary = null;
    
    public static NativeCodecs instance(){
        if(__instance == null){
            synchronized (NativeCodecs.class) {
                if(__instance == null)
                    __instance = new NativeCodecs();
            }
        }
        return __instance;
    }//instance()
    
    private NativeCodecs(){
        try{            
            System.loadLibrary("native_codecs");  
            // Set only after loadLibrary returns, so a thrown error leaves both fields unset.
            _isSuccessfullyLoaded = true;
            _loadedLibrary = "native_codecs";
            Log.d("fc_tmp","NativeCodecs - Library successfully loaded: native_codecs");
        }
        catch (Throwable e) {   
            Log.e("fc_tmp","* * * NativeCodecs - Loading library failed: native_codecs");
            e.printStackTrace();
        }
    }
    
    public boolean isSuccessfullyLoaded(){
        return _isSuccessfullyLoaded;
    }//isSuccessfullyLoaded
    
    public String getLoadedLibrary(){
        return _loadedLibrary;
    }

    public native int swap_bytes(byte[] buf, int len);
    public native int argb_to_i420(byte[] argb, byte[] i420, int width, int height);
    public native int argb_to_j420(byte[] argb, byte[] j420, int width, int height);
    public native int argb_to_nv21(byte[] argb, byte[] nv21, int width, int height);
    public native int argb_to_nv12(byte[] argb, byte[] nv12, int width, int height);
    public native int argb_to_rgba(byte[] argb, byte[] rgba, int width, int height);

    public native int argb_to_i420_buffered(ByteBuffer argb, ByteBuffer out, int width, int height);
    public native int argb_to_j420_buffered(ByteBuffer argb, ByteBuffer out, int width, int height);
    public native int argb_to_nv21_buffered(ByteBuffer argb, ByteBuffer out, int width, int height);
    public native int argb_to_nv12_buffered(ByteBuffer argb, ByteBuffer out, int width, int height);
    public native int argb_to_rgba_buffered(ByteBuffer argb, ByteBuffer out, int width, int height);
    public native int nv12_to_argb_buffered(ByteBuffer nv12, ByteBuffer out, int width, int height);
    public native int nv12_to_rgba_buffered(ByteBuffer nv12, ByteBuffer out, int width, int height);

    
}
