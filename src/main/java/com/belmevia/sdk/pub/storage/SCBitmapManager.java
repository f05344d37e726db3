/*
 * Keeps bitmaps in a two-tier memory cache and loads missing ones from a file, a stored user
 * image, SCDownloadManager's stream or plain HTTP. Asynchronous requests go into a bounded queue.
 * A single worker thread, started on demand and exiting after 3 idle seconds, passes each request
 * to a four-thread pool whose task downloads and caches the bitmap and then reports it to a weakly
 * held listener. An optional verifier can stop a request before it is queued and again before
 * delivery. Hard-cache entries evicted past the limit move to a soft-reference cache that get()
 * consults on a miss.
 */
package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Out;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SCBitmapManager extends Cache<String, Bitmap> {

    /**
     * Single shared instance with a hard-cache capacity of 30; callers reach it through
     * instance().
     */
    private static SCBitmapManager __instance = new SCBitmapManager(30);
    private static final int __softCacheSize = 20;
    /**
     * Second tier: bitmaps pushed out of the hard cache are kept here behind SoftReferences, so
     * the garbage collector may reclaim them under memory pressure.
     */
    private static SoftBitmapCache _softCache = new SoftBitmapCache(__softCacheSize);
    /**
     * Static pool shared by the process; at most four downloads run at once.
     */
    private static ExecutorService __getRemoteImageThreadPool = Executors.newFixedThreadPool(4);

    /**
     * One queued download, run on a pool thread. Listener and verifier are held weakly so a
     * pending task does not keep them alive; if either has been collected, its step is skipped.
     */
    public class GetRemoteBitmapRunnable implements Runnable {
        private WeakReference<IBitmapListener> listener;
        private WeakReference<IBitmapUpdateVerifier> verifier;
        private final Object _extraData;
        private String _url = null;
        private Bitmap _result = null;

        public int getError() {
            return _error;
        }

        private final int _error;

        public String getUrl() {
            return _url;
        }

        public Object getExtraData() {
            return _extraData;
        }

        public Bitmap getBitmap() {
            return _result;
        }

        public GetRemoteBitmapRunnable(String url, IBitmapListener listener,
                                       IBitmapUpdateVerifier verifier, Object extraData) {
            super();
            _error = ERROR_NONE;
            _url = url;
            if(listener != null)
                this.listener = new WeakReference<IBitmapListener>(listener);
            if(verifier != null)
                this.verifier = new WeakReference<IBitmapUpdateVerifier>(verifier);
            _extraData = extraData;

        }

        /**
         * Delivery is skipped when the verifier says the url is already loaded or no longer valid.
         * After one successful call the listener reference is dropped, so a second call delivers
         * nothing. This runs on the pool thread, so listeners receive it off the calling thread.
         */
        public synchronized void notifyRemoteBitmapLoaded(Bitmap result,
                                                          String url) {
            final WeakReference<IBitmapUpdateVerifier> verifWeakRef = verifier;
            if (verifWeakRef != null) {
                final IBitmapUpdateVerifier verif = verifWeakRef.get();
                if (verif != null
                        && (verif.isUrlAlreadyLoaded(url) || !verif
                        .isUrlStillValid(url))) {
                    Ln.i("fc_tmp",
                            "notifyRemoteBitmapLoaded : Url already loaded or not longer valid: %s",
                            url);
                    return;
                }
            }
            if (listener != null) {
                final IBitmapListener lst = listener.get();
                if (lst != null) {
                    lst.onRemoteBitmapLoaded(result, url);
                    listener.clear();
                    listener = null;

                }
            }
        }

        @Override
        public void run() {
            try {
                if (_url == null) {
                    return;
                }
                // Lowest priority keeps downloading and decoding behind other work in the process.
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                Out<Integer> error = new Out<Integer>(0);
                _result = downloadRemoteBitmap(_url, _extraData, error);
                notifyRemoteBitmapLoaded(_result, _url);
                // Clearing the fields releases the bitmap from the task and makes a repeated run
                // return at once.
                _result = null;
                _url = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Drains _requestQueue into the pool. poll waits up to 3 seconds; a null result ends the loop
     * and the thread exits, which is why getRemoteBitmap starts a new worker when none is alive.
     */
    private class WorkingThread extends Thread {
        @Override
        public void run() {
            try {
                RemoteImageRequest request;

                do {
                    request = _requestQueue.poll(3, TimeUnit.SECONDS);

                    if (request != null) {
                        __getRemoteImageThreadPool
                                .execute(new GetRemoteBitmapRunnable(request.url,
                                        request.listener,
                                        request.bitmapUpdateVerifier,
                                        request.extraData));
                    }
                } while (request != null);
            } catch (Exception ex) {}
        }
    }

    /**
     * Holds a request with strong references while it is queued; the weak references are created
     * only when it becomes a GetRemoteBitmapRunnable.
     */
    private class RemoteImageRequest {
        public String url = null;
        public IBitmapListener listener = null;
        public IBitmapUpdateVerifier bitmapUpdateVerifier = null;
        public Object extraData = null;

        public RemoteImageRequest(String url, IBitmapListener listener,
                                  Object aExtraData) {
            this.url = url;
            this.listener = listener;
            this.bitmapUpdateVerifier = null;
            this.extraData = aExtraData;
        }

        public RemoteImageRequest(String url, IBitmapListener listener,
                                  IBitmapUpdateVerifier bitmapUpdateVerifier, Object aExtraData) {
            this(url, listener, aExtraData);
            this.bitmapUpdateVerifier = bitmapUpdateVerifier;
        }
    }

    /**
     * onRemoteBitmapLoaded is called on the caller's thread for a cache hit and on a pool thread
     * after a download.
     */
    public interface IBitmapListener {
        void onRemoteBitmapLoaded(Bitmap result, String url);

        void onProfileBitmapLoaded();

        int getDefaultPictureResource();
    }

    /**
     * setBitmapLoadUrl is called before a request is queued. isUrlAlreadyLoaded is checked both
     * before queueing and before delivery, while isUrlStillValid is checked only before delivery.
     */
    public interface IBitmapUpdateVerifier {
        void setBitmapLoadUrl(String url);

        void clearBitmapLoadUrl();

        boolean isUrlAlreadyLoaded(String url);

        boolean isUrlStillValid(String url);
    }

    private static final int __hardCacheSize = 30;
    private final int _requestQueueLength = 200;
    /**
     * Capacity 200. trimRequestQueueIfNecessary drops the oldest request before the queue fills,
     * because add throws on a full queue.
     */
    private final ArrayBlockingQueue<RemoteImageRequest> _requestQueue = new ArrayBlockingQueue<SCBitmapManager.RemoteImageRequest>(
            _requestQueueLength);
    /**
     * Two-way index: each listener maps to one url, and each url maps to a set of listeners.
     */
    private final Map<String, Set<IBitmapListener>> _urlToListener = Collections
            .synchronizedMap(new HashMap<String, Set<IBitmapListener>>());
    private final Map<IBitmapListener, String> _listenerToUrl = Collections
            .synchronizedMap(new HashMap<IBitmapListener, String>());

    /**
     * Urls whose fetch threw an exception; getRemoteBitmap refuses them afterwards with
     * ERROR_INVALID_URI. Nothing in this class removes entries.
     */
    private final Set<String> _invalidUris = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Urls visited on the current redirect path. It is kept per thread because pool threads follow
     * redirects concurrently.
     */
    private final ThreadLocal<Set<String>> _redirectChain = new ThreadLocal<Set<String>>() {
        @Override
        protected Set<String> initialValue() {
            return new HashSet<String>();
        }
    };

    private WorkingThread _workingThread;
    /**
     * Lock for every cache read and write (get, put, remove, clear). The listener maps use the
     * instance monitor instead.
     */
    protected String mutex = "SCBitmapManager-Mutex";

    private SCBitmapManager(int cacheSize) {
        super(cacheSize);
    }

    /**
     * Records the pairing in both directions and creates the url's set on first use; null
     * arguments are ignored.
     */
    private synchronized void addListener(IBitmapListener listener, String url) {
        if (listener == null || url == null) {
            return;
        }
        _listenerToUrl.put(listener, url);
        Set<IBitmapListener> s = _urlToListener.get(url);
        if (s == null) {
            s = new HashSet<IBitmapListener>();
            _urlToListener.put(url, s);
        }

        s.add(listener);
    }

    public static SCBitmapManager instance() {
        return __instance;
    }

    public static final int ERROR_NONE = 0;
    public static final int ERROR_INVALID_URI = -1;
    public static final int ERROR_FETCHING_BITMAP = -2;

    /**
     * Null-safe, so callers may pass no Out holder.
     */
    private static void setError(Out<Integer> out, int error) {
        if (out != null) {
            out.value = error;
        }
    }



    /**
     * When 199 or more requests are waiting, takes the oldest off the head and unregisters its
     * listener. For example, with 199 queued one is dropped, leaving 198 and room for the add that
     * follows. The dropped request is never downloaded and its listener is never called.
     */
    private void trimRequestQueueIfNecessary() throws InterruptedException {
        if (_requestQueue.size() >= _requestQueueLength - 1
                && !_requestQueue.isEmpty()) {
            RemoteImageRequest r = _requestQueue.take();
            if (r != null) {
                deleteListener(r.listener);
            }
        }
    }


    @Override
    public void clear() {
        synchronized (mutex) {
            super.clear();
        }
    }

    /**
     * Removes the listener from both maps. A listener that was never added looks up a null url,
     * and the set lookup then finds nothing.
     */
    public synchronized void deleteListener(IBitmapListener listener) {
        if (listener == null) {
            return;
        }
        String url = _listenerToUrl.get(listener);
        _listenerToUrl.remove(listener);
        Set<IBitmapListener> s = _urlToListener.get(url);
        if (s != null) {
            s.remove(listener);
        }
    }

    /**
     * Downloads and returns remote bitmap
     */
    public Bitmap downloadRemoteBitmap(String url, Object extraData, Out<Integer> error) {
        Bitmap bitmap;
        //try to take it from external storage...
        bitmap = BitmapExtra.decodeFile(url);
        // A bitmap decoded by BitmapExtra.decodeFile from the url is returned without being
        // cached.
        if(bitmap != null) {
            Ln.d("fc_tmp", "SCBitmapManager.downloadRemoteBitmap() - from file: %s bitmap");
            return bitmap;
        }


        // Image and user-image urls go through the stored image first, then SCDownloadManager's
        // stream; every other url is fetched over HTTP.
        final SCRichMessageType type = SCRichMessageType.create(url);
        if(type == SCRichMessageType.UserImage || type == SCRichMessageType.Image) {
            // A hit here was already put in the cache by getStoredImage.
            bitmap = getStoredImage(url, extraData);
            if(bitmap != null) {
                return bitmap;
            }
            InputStream inputStream = SCDownloadManager.instance().getInputStream(url);
            if(inputStream != null) {
                // decodeStream yields null for data it cannot decode; a failure to close the
                // stream is ignored.
                bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (Exception ex) {}
            }

        } else {
            bitmap = getRemoteBitmap(url, true, error);
        }

        //any cases, add it to the memory cache
        if(bitmap != null) {
            // The HTTP path has already cached the bitmap with storeInCache true; putting the same
            // key again just replaces the value.
            put(url, bitmap);
            //if user - store bitmap to disk
            if(extraData instanceof SCFriendData) {
                // Only friend data triggers storing to disk, keyed by url.
                SCUserImageStore.instance().store(url, bitmap, (SCFriendData)extraData);
            }
        }
        return bitmap;
    }

    /**
     * On a hard hit the entry is removed and re-put under mutex, so the cache treats it as newly
     * added. A soft hit is returned but not moved back into the hard cache. A cleared soft
     * reference is removed, so later lookups skip it and return null.
     */
    public Bitmap get(String key) {
        synchronized (mutex) {
            Bitmap map = super.get(key);

            if (map != null) {
                remove(key);
                super.put(key, map);
            } else {
                SoftReference<Bitmap> rf = _softCache.get(key);
                if (rf != null) {
                    map = rf.get();
                    if (map == null) {
                        _softCache.remove(key);
                    }
                }
            }
            return map;
        }
    }

    public Bitmap getCachedRemoteBitmap(String url) {
        return get(url);
    }

    public Set<String> getInvalidUris() {
        return _invalidUris;
    }

    /**
     * Blocking variant: checks the cache, then calls downloadRemoteBitmap with no extra data; any
     * exception becomes null.
     */
    public Bitmap getRemoteBitmap(String url, Out<Integer> error) {
        try {
            final Bitmap bitmap = getCachedRemoteBitmap(url);
            if (bitmap != null) {
                Ln.d("fc_tmp",
                        "########BitmapManager.getRemoteBitmap() - cache hit - %s",
                        url);
                return bitmap;
            }
            return downloadRemoteBitmap(url, null, error);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    public void getRemoteBitmap(String url, IBitmapListener listener, Object extra) {
        getRemoteBitmap(url, listener, null, extra);
    }

    /**
     * A cache hit calls the listener synchronously and queues nothing. A miss queues a request and
     * makes sure a worker thread is running; the result arrives later on a pool thread.
     */
    public void getRemoteBitmap(String url, IBitmapListener listener, IBitmapUpdateVerifier verifier, Object extra) {
        if (url == null || listener == null) {
            Ln.e("fc_error",
                            "* * * Error: BitmapManager.getRemoteBitmap() - invalid parameters: %s / %s",
                            url, listener);
            return;
        }

        try {

            final Bitmap bitmap = getCachedRemoteBitmap(url);
            if (bitmap != null) {
                Ln.d("fc_tmp",
                                "########BitmapManager.getRemoteBitmap() - cache hit - %s",
                                url);
                listener.onRemoteBitmapLoaded(bitmap, url);
            } else {
                if (verifier != null) {
                    // setBitmapLoadUrl runs before isUrlAlreadyLoaded, so the verifier records the
                    // url even when the request stops here.
                    verifier.setBitmapLoadUrl(url);
                    if (verifier.isUrlAlreadyLoaded(url)) {
                        Ln.i("fc_tmp", "Bitmap already loaded for Url: " + url);
                        return;
                    }
                }

                final RemoteImageRequest request = new RemoteImageRequest(url,
                        listener, verifier, extra);
                // Trimming comes first because ArrayBlockingQueue.add throws IllegalStateException
                // on a full queue; the catch below would swallow that and lose the new request.
                trimRequestQueueIfNecessary();
                _requestQueue.add(request);
                // The worker exits after 3 idle seconds, so it is recreated here whenever it is
                // absent or dead.
                if (_workingThread == null || !_workingThread.isAlive()) {
                    _workingThread = new WorkingThread();
                    _workingThread.setName("RemoteImage Worker");
                    _workingThread.start();

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronous HTTP fetch that follows redirects and reports failures through the error holder.
     */
    public Bitmap getRemoteBitmap(String url, boolean storeInCache, Out<Integer> error) {
        Bitmap resultBitmap = null;
        // Empty urls and urls that threw before are refused before any network access.
        if (StringUtil2.isEmpty(url) || _invalidUris.contains(url)) {
            setError(error, ERROR_INVALID_URI);
            return null;
        }

        String workingUrl = url;
        Bitmap bitmap = getCachedRemoteBitmap(workingUrl);
        if (bitmap != null) {
            setError(error, ERROR_NONE);
            return bitmap;
        }

        DefaultHttpClient client = HttpUtil.createHttpClient(10000, 10000);

        HttpGet request = null;
        try {
            request = new HttpGet(workingUrl);
            HttpResponse response = FirebasePerfHttpClient.execute(client, request);
            // A status other than 200 is a failure unless it carries a Location header; the last
            // such header is followed by a recursive call.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Header[] locations = response.getHeaders("Location");
                if (locations != null && locations.length != 0) {
                    final Set<String> chain = _redirectChain.get();
                    // Loop detection example: A redirects to B and B back to A. The chain holds A,
                    // then A and B, and adding A again fails, so the fetch ends with
                    // ERROR_FETCHING_BITMAP instead of recursing forever.
                    if (!chain.add(workingUrl)) {
                        setError(error, ERROR_FETCHING_BITMAP);
                        return null;
                    }
                    try {
                        return getRemoteBitmap(locations[locations.length - 1].getValue(), storeInCache, error);
                    } finally {
                        // Removing in finally empties the chain as the recursion unwinds, so the
                        // next top-level call on this thread starts fresh.
                        chain.remove(workingUrl);
                    }
                }
                // A non-200 response without a redirect is not added to _invalidUris, so the url
                // may be tried again later.
                setError(error, ERROR_FETCHING_BITMAP);
                return null;
            }

            HttpEntity resultEntity = response.getEntity();
            // Buffering reads the whole body into memory before decoding.
            BufferedHttpEntity bufEntity = new BufferedHttpEntity(resultEntity);
            if (resultEntity != null) {
                InputStream stream = null;
                try {
                    stream = bufEntity.getContent();
                    resultBitmap = BitmapFactory.decodeStream(stream);
                    if (storeInCache) {
                        // The bitmap is cached under the url actually fetched, which after a
                        // redirect is the final location. When reached through
                        // downloadRemoteBitmap, it is also stored under the original url.
                        put(workingUrl, resultBitmap);
                    }
                } catch (Exception ex) {
                    resultBitmap = null;
                    ex.printStackTrace();
                    setError(error, ERROR_FETCHING_BITMAP);
                    Ln.e("fc_error",
                                    "* * * Error decoding remote bitmap: %s",
                                    workingUrl);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                    // consumeContent finishes the entity so its content is released.
                    resultEntity.consumeContent();
                }
            }
        } catch (Exception ex) {
            // Any exception from the request marks the url invalid for the life of the instance
            // and aborts the request.
            Ln.e("fc_error", ex,
                    "Error while getting remote bitmap: %s",
                    workingUrl);

            setError(error, ERROR_FETCHING_BITMAP);
            _invalidUris.add(workingUrl);
            if (request != null) {
                request.abort();
            }
            return null;
        }

        return resultBitmap;
    }

    /**
     * Only friend extras consult SCUserImageStore. An image reported as read from disk yields
     * null, so downloadRemoteBitmap goes on to fetch and store it again; an in-memory one is
     * cached and returned.
     */
    public Bitmap getStoredImage(String url, Object extraData) {
        final Out<Boolean> fromDisk = new Out<>();
        Bitmap map = null;

        if(extraData instanceof SCFriendData)
            map = SCUserImageStore.instance().get(url, (SCFriendData)extraData, fromDisk);

        Ln.d("fc_tmp", "SCBitmapManager.getStoredImage() - fromDisk: %s, dirty: %b", url, fromDisk.value);
        if(map != null && fromDisk.value == false) {
            put (url, map);
            return map;
        }

        return null;
    }

    /**
     * Before the superclass decides on eviction, an eldest entry beyond getCacheSize is copied
     * into the soft cache, so evicted bitmaps stay reachable until they are collected.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > getCacheSize()) {
            _softCache
                    .put(eldest.getKey(), new SoftReference<Bitmap>(
                            eldest.getValue()));
        }
        return super.removeEldestEntry(eldest);
    }

    /**
     * put and remove lock mutex so they are serialized with get's remove-and-re-put sequence.
     */
    @Override
    public Bitmap put(String key, Bitmap value) {
        synchronized (mutex) {
            return super.put(key, value);
        }
    }

    @Override
    public Bitmap remove(Object key) {
        synchronized (mutex) {
            return super.remove(key);
        }
    }



}
