/*
 * Keeps a five-slot ring of source buffers, destination buffers and frame sizes (width, height,
 * YUV size), written by init(). Each init() call first updates the current buffers and the shared
 * _map, then writes them into the slot at _writeCount and advances that counter. The counter wraps
 * to 0 after slot 4. The first call fills two slots with the same frame so the ring starts two
 * entries ahead. getSrcBuffer() and getDestBuffer() return only the buffers from the most recent
 * init(), not any slot.
 */
package com.belmevia.sdk.pub.video;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewEncodingBuffer {

    private static final String YUV_SIZE_KEY     = "YUVSIZE";
    private static final String BITMAP_WIDTH_KEY = "WIDTH";
    private static final String BITMAP_HEIGHT_KEY= "HEIGHT";

    private ByteBuffer _srcBuffer;
    private ByteBuffer _destBuffer;

    /**
     * Index of the next slot init() writes; it stays in 0..4 because it is reset to 0 as soon as
     * it reaches 5.
     */
    private int _writeCount = 0;
    private final int _readCount = 0;
    /**
     * True until the end of the first init(), which makes that call write two slots instead of
     * one.
     */
    private boolean _isFirstTime = true;

    private final List<ByteBuffer> _srcbufferList = new ArrayList<ByteBuffer>();
    private final List<ByteBuffer> _destbufferList = new ArrayList<ByteBuffer>();
    private final List<Map<String, Integer>> _sizeList = new ArrayList<Map<String, Integer>>();

    private final Map<String,Integer> _map = new TreeMap<String,Integer>();

    public ViewEncodingBuffer(){
        // pre-fill the five slots so that init() can set() them by index
        for(int i = 0; i < 5; i++){
            // At construction _srcBuffer and _destBuffer are still null, so every slot holds null
            // until init() writes it, and every size slot refers to the same _map object.
            _srcbufferList.add(_srcBuffer);
            _destbufferList.add(_destBuffer);
            _sizeList.add(_map);
        }
    }

    /**
     * Returns the destination buffer passed to the latest init(), or null before the first call.
     */
    public ByteBuffer getDestBuffer(){
        return _destBuffer;
    }

    public ByteBuffer getSrcBuffer(){
        return _srcBuffer;
    }

    /**
     * Writes one or two ring slots per call. Trace: the first call fills slots 0 and 1 and leaves
     * _writeCount at 2; the next three calls fill slots 2, 3 and 4, and the last of them resets
     * the counter to 0, so the fifth call overwrites slot 0.
     */
    public void init(ByteBuffer srcBuffer, ByteBuffer destBuffer,int width,int height,int yuvsize){
        _srcBuffer = srcBuffer;
        _destBuffer = destBuffer;


        // _map holds the sizes from the latest init() call; each slot stores its own copy of
        // them.
        _map.put(BITMAP_WIDTH_KEY, width);
        _map.put(BITMAP_HEIGHT_KEY, height);
        _map.put(YUV_SIZE_KEY, yuvsize);

        if(_writeCount < 5){
            _srcbufferList.set(_writeCount, srcBuffer);
            _destbufferList.set(_writeCount,destBuffer);
            // A fresh TreeMap copy is stored because _map is overwritten on every call; storing
            // _map itself would make all slots show the latest sizes.
            _sizeList.set(_writeCount, new TreeMap<String,Integer>(_map));
            _writeCount++;

            if(_isFirstTime){
                _srcbufferList.set(_writeCount,srcBuffer);
                _destbufferList.set(_writeCount, destBuffer);
                _sizeList.set(_writeCount, new TreeMap<String,Integer>(_map));
                _writeCount++;
            }

            // Wrapping here keeps the next set() index within the five pre-filled entries;
            // ArrayList.set would throw IndexOutOfBoundsException at index 5.
            if(_writeCount == 5)
                _writeCount = 0;

        }

        _isFirstTime = false;

    }



}
