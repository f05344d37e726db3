package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.comments.events.FriendsEventListener;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.core.SCDownloadManager;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCImageLoader {
    
    /**
     * Created eagerly and returned by getInstance; the constructor is protected, so other code
     * gets this shared instance.
     */
    private static SCImageLoader instance = new SCImageLoader();
    

    /**
     * Callbacks run on the executor threads, not on the caller's thread. Error codes sent by this
     * class: -1 download or decode failed, -2 resize failed, -3 exception in the location task, -4
     * no bitmap for a location. Progress is only reported by the location path, as 0 and then 100.
     */
    public interface SCImageLoaderListener {
        void imageDownloadSuccess(String imageKey, Bitmap bitmap);
        void imageDownloadFailed(String imageKey, int errorCode, String message);
        void imageDownloadProgress(String imageKey, int progressInPercent); 
    }
    
    protected class SCImageLoaderListenerWrapper {
        /**
         * -1 means no bound; the bounds are only read when useMaxSize is true.
         */
        protected int maxWidth = -1;
        protected int maxHeight = -1;
        protected boolean useMaxSize;
        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public boolean isUseMaxSize() {
            return useMaxSize;
        }

        public boolean isUseThumbnail() {
            return useThumbnail;
        }

        protected String imageKey;
        protected boolean useThumbnail;
        protected SCImageLoaderListener listener;
        
        protected SCImageLoaderListenerWrapper(String rawImageKey, boolean useThumbnail, SCImageLoaderListener listener) {
            this.imageKey = rawImageKey;
            this.useThumbnail = useThumbnail;
            this.listener = listener;
        }
        
        protected SCImageLoaderListenerWrapper(String imageKey, int maxWidth, int maxHeight, SCImageLoaderListener listener) {
            this.imageKey = imageKey;
            this.useThumbnail = false;
            this.useMaxSize = true;
            this.listener = listener;
            this.maxHeight = maxHeight;
            this.maxWidth  = maxWidth;
        }
        
        public String getImageKey() {
            return imageKey;
        }
        
        public SCImageLoaderListener getListener() {
            return listener;
        }
    }
    
    /**
     * thumbnailFromImage scales every thumbnail to exactly these dimensions.
     */
    protected final int thumbnailWidth = 80;
    protected final int thumbnailHeight = 80;
    
    /**
     * Thumbnails are keyed by the raw image key. Full images and resized images share imageCache,
     * with resized entries stored under "key-WxH". userImageKeyCache maps a user id to that user's
     * image key.
     */
    protected Cache<String, Bitmap> userimageThumbnailCache = new Cache<String, Bitmap>(100);
    protected Cache<String, Bitmap> imageCache = new Cache<String, Bitmap>(20);
    protected Cache<String, String> userImageKeyCache = new Cache<String, String>(1000);
    /**
     * Each mutex object guards the matching cache, or the downloadListener registrations for
     * listenerMutex.
     */
    protected String userimageThumbnailMutex = "userimageThumbnailMutex";
    protected String imageMutex = "imageMutex";
    protected String listenerMutex = "listenerMutex";
    /**
     * At most five downloads run at once; further tasks wait in the executor's queue.
     */
    protected ExecutorService downloadExecutor = Executors.newFixedThreadPool(5);

    /**
     * An entry exists while a download with listeners is in progress for that key; invalidateImage
     * refuses to clear a key that has an entry.
     */
    protected ConcurrentHashMap<String, ArrayList<SCImageLoaderListenerWrapper>> downloadListener = new ConcurrentHashMap<String, ArrayList<SCImageLoaderListenerWrapper>>();
    
    public static SCImageLoader getInstance() {
        return instance;
    }
    
    protected SCImageLoader() {
    }
    
    /**
     * Parses the key into a location and returns null with no callback when it can't be parsed.
     * Otherwise the fetch runs on the executor and this method still returns null, so results only
     * reach the listener. Location requests are not merged through downloadListener. The listener
     * is held weakly, so once it has been collected the callbacks are skipped.
     */
    private Bitmap getLocationImageForKey(String locationKey, SCImageLoaderListener listener, int maxWidth, int maxHeigth) {
        Ln.d("fc_bitmap", "getLocationImageForKey(" + locationKey + ") / max: " + maxWidth + "x" + maxHeigth);
        final SCStringLocation location = SCRichMessagingManager.extractLocation(locationKey);
        
        if(location == null) {
            return null;
        }
        
        final WeakReference<SCImageLoaderListener> listenerRef = listener == null ? null : new WeakReference<SCImageLoaderListener>(listener);
        
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Ln.d("fc_bitmap", "Start downloadImageForKey: %s", locationKey);
                    
                    SCImageLoaderListener tmpListener = null;
                   
                    Out<String> uri = new Out<String>();
                    
                    // Read once for the progress calls; the result callbacks below read the weak
                    // reference again.
                    final SCImageLoaderListener l = listenerRef == null ? null : listenerRef.get();
                    
                    if(l != null) {
                        l.imageDownloadProgress(locationKey, 0);
                    }
                    
                    // Always requests a 480x480 image; uri is filled as an out value and is only
                    // logged.
                    Bitmap locationBitmap = GooglePlaces.getLocationBitmap(location, 480, 480, uri);
                    
                    if(l != null) {
                        l.imageDownloadProgress(locationKey, 100);
                    }

                    Ln.d("fc_bitmap", "getLocationImageForKey - url: %s, bitmap: %s: ", uri, locationBitmap);
                    
                    if(locationBitmap != null) {
                        // Writes the bitmap as a JPEG to the key's local file so a later
                        // getImageforKey finds it locally. A write failure is only logged, and the
                        // listener is still notified.
                        if(storeImageForKey(locationKey, locationBitmap) == false) {
                            Ln.d("fc_bitmap", "getLocationImageForKey - Failed to storeImageStreamForKey: %s", locationKey);
                        }
                        
                        if(listenerRef != null) {
    
                            // A resize happens only when both bounds are positive and the bitmap
                            // exceeds one of them. Example: a 480x480 bitmap with bounds 200x100
                            // is resized, while bounds 500x500 pass the original bitmap through.
                            if(maxWidth > 0 && maxHeigth > 0){
                                boolean resized = locationBitmap.getWidth() > maxWidth || locationBitmap.getHeight() > maxHeigth; 
                                if(resized) {
                                    Bitmap maxImg = maxSizeFromImage(locationBitmap, maxWidth, maxHeigth);
                                    //try to get the listener reference
                                    tmpListener = listenerRef.get();
                                    // If the listener has been collected, the task returns before
                                    // caching the resized bitmap.
                                    if(tmpListener == null) {
                                        return;
                                    }
                                    if(maxImg == null) {
                                        try {
                                            tmpListener.imageDownloadFailed(locationKey, -2, "Resize failed from original image");
                                        }
                                        catch(Exception e) {
                                            Ln.e("fc_bitmap", "downloadImageForKey", e);
                                        }
                                    }
                                    else {
                                        synchronized (imageMutex) {
                                            // Same "key-WxH" form that getImageforKey looks up, so
                                            // the next call with these bounds is a cache hit.
                                            imageCache.put(locationKey + "-" + maxWidth + "x" + maxHeigth, maxImg);
                                        }
                                        try {
                                            tmpListener.imageDownloadSuccess(locationKey, maxImg);
                                        }
                                        catch(Exception e) {
                                            Ln.e("fc_bitmap", "downloadImageForKey", e);
                                        }
                                    }
                                }
                                else {
                                    tmpListener = listenerRef.get();
                                    if(tmpListener == null) {
                                        return;
                                    }
                                    try {
                                        tmpListener.imageDownloadSuccess(locationKey, locationBitmap);
                                    }
                                    catch(Exception e) {
                                        Ln.e("fc_bitmap", "downloadImageForKey", e);
                                    }
                                }
                            }
                            else {
                                tmpListener = listenerRef.get();
                                if(tmpListener == null) {
                                    return;
                                }
                                try {
                                    tmpListener.imageDownloadSuccess(locationKey, locationBitmap);
                                }
                                catch(Exception e) {
                                    Ln.e("fc_bitmap", "downloadImageForKey", e);
                                }
                            }
                        }
                    }
                    else {
                        // No bitmap came back for the location: report code -4.
                        if(listenerRef != null) {
                            tmpListener = listenerRef.get();
                            if(tmpListener != null) {
                                try {
                                    tmpListener.imageDownloadFailed(locationKey, -4, "Image download failed for location");
                                }
                                catch(Exception e) {
                                    Ln.e("fc_bitmap", "downloadImageForKey", e);
                                }
                            }
                        }
                        Ln.w("fc_bitmap", "getLocationImageForKey - Failed to get bitmap for location: %s", locationKey);
                    }
                }
                catch(Exception e) {
                    // Any exception in the task ends with code -3 and the exception message.
                    Ln.e("fc_bitmap", "Exception - downloadImageForKey: %s", location, e);
                    
                    if(listenerRef != null) {
                        SCImageLoaderListener tmpListener = listenerRef.get();
                        if(tmpListener != null) {
                            tmpListener.imageDownloadFailed(locationKey, -3, e.getMessage());
                        }
                    }
                }
            }
        });
        
        // The location result is delivered only through the listener.
        return null;
        
        
    }
    /**
     * Removes the cached user id to key mapping so the next lookup queries again, and passes a
     * null modification time for the user. Exceptions are logged and swallowed.
     */
    private void setUserimageDirty(String userid) {
        try{
            userImageKeyCache.remove(userid);
            FriendsEventListener.getInstance().updateModTime(userid, null);
        }
        catch(Exception e ){
            Ln.e("fc_bitmap","SCImageLoader - setUserimageDirty: " + userid, e);
        }
    }
    
    /**
     * Reads the stored friend record and passes its image modification date on. Does nothing when
     * there is no record. Exceptions are logged and swallowed.
     */
    private void updateDB(String userid) {
        try{
            Ln.d("fc_bitmap", "SCImageLoader.updateDB() - contact: %s", userid);
            SCFriendData data = SCFriendData.dao().queryForId(userid);
            if(data == null) {
                return;
            }
            FriendsEventListener.getInstance().updateModTime(userid, data.getImageModifyDate());
        }
        catch(Exception e ){
            Ln.e("fc_bitmap","SCImageLoader - updateDB: " + userid, e);
        }
    }
    
    /**
     * Returns true on every path. With a listener, a key already in flight only gets the wrapper
     * appended, and no new task is started. Otherwise the wrapper is registered under the key and
     * a task is submitted. A null listener always submits a task without registering. storeImage
     * false removes the local file after decoding. cacheLargeImage puts the full bitmap in
     * imageCache under the raw key.
     */
    protected boolean downloadImageForKey(String imageKey, final SCImageLoaderListenerWrapper listener, final boolean storeImage, final boolean cacheLargeImage) {
        
        if(listener != null) {
            synchronized(listenerMutex) {

                ArrayList<SCImageLoaderListenerWrapper> l = downloadListener.get(imageKey);
    
                //we are already downloading, just add the listener to the list
                if(l != null) {
                    Ln.d("fc_bitmap", "Image download alread in progress, adding listener: %s", imageKey);
                    l.add(listener);
                    return true;
                }
            }
        }
            
            if(listener != null) {
                
                // The new list holds this wrapper, so later callers for the same key join it
                // instead of downloading again.
                ArrayList<SCImageLoaderListenerWrapper> l = new ArrayList<SCImageLoaderListenerWrapper>();
                
                l.add(listener);
                
                downloadListener.put(imageKey, l);
            }
        
        final String userid = useridForUserimageKey(imageKey);
        
        if(userid != null) {
            Ln.d("fc_bitmap", "Download image for userid: %s", userid);
        }
        
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Ln.d("fc_bitmap", "Start downloadImageForKey: %s", imageKey);
                    Bitmap bitmap = null;
                    Bitmap maxImg = null;
                    Bitmap thumbnail = null;
                        
                        // The stream is first written to the local file, and the bitmap is then
                        // decoded from that file rather than from the stream.
                        InputStream bitmapStream = SCDownloadManager.instance().getInputStream(imageKey);
                        
                        if(bitmapStream != null) {
                            boolean success = storeImageStreamForKey(imageKey, bitmapStream);
                            
                            if(success) {
                                Ln.d("fc_bitmap", "Done - downloadImageForKey: %s", imageKey);
                            
                                File localfile = localFileForImageKey(imageKey);
                                
                                if(localfile != null && localfile.exists() == true) {
                                    bitmap = BitmapFactory.decodeFile(localfile.getAbsolutePath());
                                    
                                    if(bitmap == null) {
                                        Ln.d("fc_bitmap", "Error  - downloadImageForKey failed to decode file: %s / %s", imageKey, localfile.getAbsolutePath());
                                    }
                                    else {
                                        Ln.d("fc_bitmap", "Success - downloadImageForKey: %s", imageKey);
                                    }
                                }
                                else {
                                    Ln.d("fc_bitmap", "Error  - downloadImageForKey file not found: %s / %s", imageKey, localfile == null ? null : localfile.getAbsolutePath());
                                }
                            }
                            else {
                                Ln.d("fc_bitmap", "downloadImageForKey - Failed to storeImageStreamForKey: %s", imageKey);
                            }
                            
                            // The stream is closed whether or not storing succeeded, and close
                            // errors are ignored.
                            try {
                                bitmapStream.close();
                            }
                            catch(Exception e){
                                
                            }
                            
                            if(bitmap != null) {
                                // Without storeImage the file only served for decoding, so it is
                                // deleted and only the memory caches keep the image.
                                if(storeImage == false) {
                                    File file = localFileForImageKey(imageKey);
                                    if(file != null) {
                                        file.delete();
                                    }
                                }

                                if(cacheLargeImage) {
                                    synchronized (imageMutex) {
                                        imageCache.put(imageKey, bitmap);
                                    }
                                }
                                
                                if(userid != null) {
                                    thumbnail = thumbnailFromImage(bitmap);
                                    
                                    if(thumbnail != null) {
                                        synchronized (userimageThumbnailMutex) {
                                            userimageThumbnailCache.put(imageKey, thumbnail);
                                        }
                                    }
                                    else {
                                        // A thumbnail failure clears the key's file and cache
                                        // entries. While this key still has a listener list
                                        // registered, invalidateImage returns false and clears
                                        // nothing.
                                        invalidateImage(imageKey);
                                    }
                                }
                            }
                        }
                        else {
                            Ln.w("fc_bitmap", "downloadImageForKey - Failed to get bitmap stream for imageKey: %s", imageKey);
                        }
                        
                            // Delivery runs while holding listenerMutex, so a caller trying to
                            // join this key in downloadImageForKey waits until every callback here
                            // has returned. The entry is removed only in the finally block
                            // afterwards.
                            synchronized(listenerMutex) {
    
                                ArrayList<SCImageLoaderListenerWrapper> l = downloadListener.get(imageKey);
                    
                                if(l != null) {
                                    
                                    for(SCImageLoaderListenerWrapper il : l) { 
                                        SCImageLoaderListener tmpListener = il.getListener();
                                        if(tmpListener == null)  {
                                            Ln.d("fc_bitmap", "Listener == null for key:" + imageKey);
                                            continue;
                                        }
                                        
                                        // Without a decoded bitmap, every waiting listener gets
                                        // code -1.
                                        if(bitmap != null) {
                                            if(il.isUseThumbnail()) {
                                                // Keys outside the userimage scheme get their
                                                // thumbnail built on the first thumbnail request.
                                                if(thumbnail == null && userid == null) {
                                                    // Built at most once per task and reused for every
                                                    // later thumbnail wrapper in the list.
                                                    thumbnail = thumbnailFromImage(bitmap);
                                                    
                                                    if(thumbnail != null) {
                                                        synchronized (userimageThumbnailMutex) {
                                                            userimageThumbnailCache.put(imageKey, thumbnail);
                                                        }
                                                    }
                                                }
                                                if(thumbnail != null) {
                                                    try {
                                                        Ln.d("fc_bitmap","1:imageDownloadSuccess for key:" + imageKey);
                                                        tmpListener.imageDownloadSuccess(imageKey, thumbnail);
                                                    }
                                                    catch(Exception e) {
                                                        Ln.e("fc_bitmap", "downloadImageForKey", e);
                                                    }
                                                }
                                                else {
                                                    try {
                                                        Ln.d("fc_bitmap","1:imageDownloadFailed for key:" + imageKey + " / Resize failed from original image");
                                                        tmpListener.imageDownloadFailed(imageKey, -2, "Resize failed from original image");
                                                    }
                                                    catch(Exception e) {
                                                        Ln.e("fc_bitmap", "downloadImageForKey", e);
                                                    }
                                                }
                                            }
                                            else if(il.isUseMaxSize()) {
                                                // Looks up the wrapper's sized key first. Wrappers
                                                // with different bounds have different keys, so each
                                                // computes and caches its own resized bitmap.
                                                synchronized (imageMutex) {
                                                    maxImg = imageCache.get(il.getImageKey());
                                                }
                                                    
                                                if(maxImg == null) {
                                                    // The wrapper's own bounds are used, so two
                                                    // listeners for one key can receive bitmaps of
                                                    // different sizes.
                                                    maxImg = maxSizeFromImage(bitmap, il.getMaxWidth(), il.getMaxHeight());
                                                    
                                                    if(maxImg == null) {
                                                        invalidateImage(imageKey);
                                                        try {
                                                            Ln.d("fc_bitmap","2:imageDownloadFailed for key:" + imageKey + " / Resize failed from original image");
                                                            tmpListener.imageDownloadFailed(imageKey, -2, "Resize failed from original image");
                                                        }
                                                        catch(Exception e) {
                                                            Ln.e("fc_bitmap", "downloadImageForKey", e);
                                                        }
                                                    }
                                                    else {
                                                        synchronized (imageMutex) {
                                                            imageCache.put(il.getImageKey(), maxImg);
                                                        }
                                                    }
                                                }
                                                if(maxImg != null) {
                                                    try {
                                                        Ln.d("fc_bitmap","2:imageDownloadSuccess for key:" + imageKey);
                                                        tmpListener.imageDownloadSuccess(imageKey, maxImg);
                                                    }
                                                    catch(Exception e) {
                                                        Ln.e("fc_bitmap", "downloadImageForKey", e);
                                                    }
                                                }
                                                
                                            }
                                            else {
                                                // Wrappers that asked for neither a thumbnail nor a
                                                // size limit get the full decoded bitmap.
                                                try {
                                                    Ln.d("fc_bitmap","3:imageDownloadSuccess for key:" + imageKey);
                                                    tmpListener.imageDownloadSuccess(imageKey, bitmap);
                                                }
                                                catch(Exception e) {
                                                    Ln.e("fc_bitmap", "downloadImageForKey", e);
                                                }
                                            }
                                        }
                                        else{
                                            try {
                                                Ln.d("fc_bitmap","3:imageDownloadFailed for key:" + imageKey);
                                                tmpListener.imageDownloadFailed(imageKey, -1, "Image download failed");
                                            }
                                            catch(Exception e) {
                                                Ln.e("fc_bitmap", "downloadImageForKey", e);
                                            }
                                        }
                                    }
                                }
                            }
                }
                catch(Exception e) {
                    // Exceptions here are only logged. Listeners that had not yet been called
                    // before the exception get no callback.
                    Ln.e("fc_bitmap", "Exception - downloadImageForKey: %s", imageKey, e);
                }
                finally {
                    // Runs on every outcome, so the key can be downloaded again and invalidated
                    // afterwards.
                    downloadListener.remove(imageKey);
                    Ln.d("fc_bitmap", "Remove Listener: %s", imageKey);
                    
                }
            }
        });
        
        return true;
    }
    
    public Bitmap getImageforKey(String imageKey, SCImageLoaderListener listener, int maxwidth, int maxheight) {
        
        if(imageKey == null) {
            return null;
        }
        String key = imageKey + "-" + maxwidth + "x" + maxheight;
        
        Bitmap bitmap = null;
        synchronized (imageMutex) {
            bitmap = imageCache.get(key);
        }
        // A recycled bitmap can't be drawn, so it counts as a miss and the image is loaded again.
        if(bitmap != null && bitmap.isRecycled() == false) {
            Ln.d("fc_bitmap", "Got image from Cache for Key: %s", key);
            return bitmap;
        }
        
        
        File localfile = localFileForImageKey(imageKey);
        
        if(localfile != null && localfile.exists() == true) {
            bitmap = BitmapFactory.decodeFile(localfile.getAbsolutePath());
            
            if(bitmap != null) {
                // Returns the same bitmap when it already fits, or a scaled copy. Either result is
                // cached under the sized key. On a failed resize the raw key's file and cached
                // entries are dropped and the code falls through to a fresh fetch.
                Bitmap maxImgBitmap = maxSizeFromImage(bitmap, maxwidth, maxheight);
                if(maxImgBitmap != null) { 
                    synchronized (imageMutex) {
                        imageCache.put(key, maxImgBitmap);
                    }
                    return maxImgBitmap;
                }
                else {
                    invalidateImage(imageKey);
                }
            }
        }
        
        
        // Checked after the local file because the location path stores its bitmap in the same
        // local file, so repeat requests are served from disk.
        if(imageKey.startsWith("loc://") == true){
            return getLocationImageForKey(imageKey, listener, maxwidth, maxheight);
        }
        
        // Stores the file but does not cache the full image. The wrapper carries the sized key, so
        // the task caches its result where this method looks first.
        downloadImageForKey(imageKey, new SCImageLoaderListenerWrapper(key, maxwidth, maxheight, listener), true, false);
        
        return null;
    }

    
    /**
     * Gets the contact/ profile image for the given key.
     * If the image is already locally stored, it is loaded synchronously.
     * 
     * Otherwise, the download of the image is started and the method
     * returns null immediately. Once the image is downloaded the
     * given listener is called.
     */
    
    
    public Bitmap getProfileImageforKey(String imageKey, SCImageLoaderListener listener, boolean withThumbnail) {
        
        Bitmap userimage = null;
        
        // Thumbnails and full images live in separate caches, both under the raw key.
        if(withThumbnail ) {
            synchronized (userimageThumbnailMutex) {
                userimage = userimageThumbnailCache.get(imageKey);
            }
        }
        else {
            synchronized (imageMutex) {
                userimage = imageCache.get(imageKey);
            }
        }
        
        if(userimage != null) {
            Ln.d("fc_bitmap", "Got image from Cache for Key: %s / %b", imageKey, withThumbnail);
            return userimage;
        }
        
        File localfile = localFileForImageKey(imageKey);
        
        if(localfile != null && localfile.exists() == true) {
            userimage = BitmapFactory.decodeFile(localfile.getAbsolutePath());
            
            if(userimage != null) {
                
                if(withThumbnail == false) {
                    synchronized (imageMutex) {
                        // Same imageCache key that a download with cacheLargeImage uses for the
                        // full image.
                        imageCache.put(imageKey, userimage);
                    }
                    return userimage;
                }
                else {
                    Bitmap thumbnail = thumbnailFromImage(userimage);
                    if(thumbnail != null) {
                        synchronized (userimageThumbnailMutex) {
                            userimageThumbnailCache.put(imageKey, thumbnail);
                        }
                        return thumbnail;
                    }
                    else {
                        // A failed thumbnail or decode removes the file and cached entries, so the
                        // download below starts from scratch.
                        invalidateImage(imageKey);
                    }
                }
            }
            else {
                invalidateImage(imageKey);
            }
        }
        
        
        
        // Stores the file and leaves caching to the task: a thumbnail for thumbnail requests, plus
        // the full image only when withThumbnail is false and this method reads it from disk
        // later.
        downloadImageForKey(imageKey, new SCImageLoaderListenerWrapper(imageKey, withThumbnail, listener), true, false);
        
        return null;
    }
    
    public Bitmap getProfileImageforUserid(String userid, SCImageLoaderListener listener, boolean withThumbnail){
        
        if(userid == null) {
            return null;
        }
        
        String imageKey = userimageKeyForUserid(userid);
        
        return getProfileImageforKey(imageKey, listener, withThumbnail);
    }
    
    /**
     * Returns false, changing nothing, for a null key or while a download for the key has
     * listeners registered, so a running task's file is not deleted under it. Otherwise deletes
     * the local file and removes the raw key from both bitmap caches. Sized "key-WxH" entries are
     * left in imageCache.
     */
    public boolean invalidateImage(String imageKey) {
        Ln.d("fc_bitmap", "Invalidate Image: %s", imageKey);
        if(imageKey == null) {
            return false;
        }
        
        synchronized(listenerMutex) {
            if(this.downloadListener.get(imageKey) != null) {
                Ln.d("fc_bitmap", "Invalidate Image - Download already in progress: %s", imageKey);
                return false;
            }
        }
        File localfile = localFileForImageKey(imageKey);

        if(localfile.exists()) {
            localfile.delete();
        }
        
        synchronized (imageMutex) {
            imageCache.remove(imageKey);
        }
        synchronized (userimageThumbnailMutex) {
            userimageThumbnailCache.remove(imageKey);
        }
        return true;
    }
    
    public void invalidateProfileImage(String userid) {
        // The user's key mapping is cleared only when the image was actually invalidated.
        if(invalidateImage(userimageKeyForUserid(userid))) {
            setUserimageDirty(userid);
        }
    }
    
    public boolean isLocalImageAvailableForKey(String imageKey) {
        File localfile = localFileForImageKey(imageKey);
        if(localfile != null && localfile.exists() == true) {
            return true;
        }
        return false;
    }
    
    /**
     * The path comes from MediaUtil for this key; when it gives no path the result is null.
     */
    public File localFileForImageKey(String imageKey) {
        String s = MediaUtil.getMediaPathForKey(imageKey, false);
        
        if(s == null) {
            return null;
        }
        
        return new File(s);
    }
    
    /**
     * Returns the input itself when it already fits or has a zero dimension, avoiding a division
     * by zero. Otherwise it scales by the smaller of the two ratios, keeping the aspect ratio and
     * truncating to int. Example: 800x600 into 200x200 gives ratios 0.25 and 0.333, so the result
     * is 200x150. Non-positive bounds with a larger bitmap produce a target size of zero or less,
     * which createScaledBitmap rejects, and null is returned.
     */
    protected Bitmap maxSizeFromImage(Bitmap inbitmap, int maxWidth, int maxHeight) {
        
        if(inbitmap == null) {
            return null;
        }
        
        if(inbitmap.getWidth() <= maxWidth &&  inbitmap.getHeight() <= maxHeight) {
            return inbitmap;
        }
        else if(inbitmap.getWidth() == 0 || inbitmap.getHeight() == 0) {
            return inbitmap;
        }
        
        float width = inbitmap.getWidth();
        float height= inbitmap.getHeight();
        float widthRatio = ((float)maxWidth) / width;
        float heightRatio = ((float)maxHeight) / height;
        
        try {
            if(widthRatio < heightRatio) {
                return Bitmap.createScaledBitmap(inbitmap, (int) (width * widthRatio), (int)(height * widthRatio), false);
            }
            return Bitmap.createScaledBitmap(inbitmap, (int) (width * heightRatio), (int)(height * heightRatio), false);
        }
        catch (Exception e) {
            Ln.e("fc_bitmap", "maxSizeFromImage: %s", e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Replaces any existing file with a JPEG at quality 100. Returns false for null input or any
     * write error.
     */
    protected boolean storeImageForKey(String imageKey, Bitmap bitmap) {
        if(imageKey == null || bitmap == null) {
            return false;
        }
        
        File file = localFileForImageKey(imageKey);
        
        if(file.exists() == true) {
            file.delete();
        }
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            
            fos.close();
        }
        catch(Exception e) {
            Ln.e("fc_bitmap", "storeImageForKey: %s", imageKey, e);
            return false;
        }
        
        return true;
    }
    
    /**
     * Copies the stream into the key's file in 10000-byte chunks, replacing any existing file.
     * Does not close the input stream; the caller does. Returns false for null input or any I/O
     * error.
     */
    protected boolean storeImageStreamForKey(String imageKey, InputStream bitmapStream) {
        if(imageKey == null || bitmapStream == null) {
            return false;
        }
        
        File file = localFileForImageKey(imageKey);
        
        if(file.exists() == true) {
            file.delete();
        }
        
        FileOutputStream fos = null;
        InputStream is = bitmapStream;
        int n;
        byte [] buffer = new byte[10000];
        
        try {
            fos = new FileOutputStream(file);
            
            // Stops once read returns -1 at end of stream.
            while((n = is.read(buffer, 0, buffer.length)) > 0) {
                fos.write(buffer, 0, n);
            }
            
            fos.flush();
            
            fos.close();
        }
        catch(Exception e) {
            Ln.e("fc_bitmap", "storeImageForKey: %s", imageKey, e);
            return false;
        }
        
        return true;
    }
    
    /**
     * Scales to exactly 80x80 whatever the source shape, so a 160x80 image is squeezed
     * horizontally. Returns a new bitmap, or null on null input or a scaling error.
     */
    protected Bitmap thumbnailFromImage(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        
        try {
            bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeight, false);
            
            return bitmap;
        }
        catch(Exception e) {
            Ln.e("fc_bitmap", "thumbnailFromImage", e);
        }
        return null;
    }
    
    protected String useridForUserimageKey(String imageKey) {
        if(imageKey != null && imageKey.startsWith("userimage://")) {
            int start = imageKey.indexOf("://");
            
            if( start == -1) {
                return null;
            }
            
            start +=3;
            
            int end = imageKey.indexOf(".jpg");
            
            if(end == -1 || end <= start) {
                return null;
            }
            return imageKey.substring(start,  end);
        }
        return null;
    }
    
    protected String userimageKeyForUserid(String userid) {
        try {
            
            String key = userImageKeyCache.get(userid);
            
            if(key != null) {
                return key;
            }
            
            SCFriendData d = SCFriendData.dao().queryForId(userid);
        
            if(d == null) {
                d = SCCoreFacade.instance().getUserInfo(userid);
            }
            
            if(d != null) {
                String s = d.getImageLarge();
                
                if(s != null) {
                    Ln.d("fc_bitmap","Caching userimageKeyForUserid: " + userid + " / " + s);
                    userImageKeyCache.put(userid, s);
                    return s;
                }
            }
        }
        catch(Exception e){
            Ln.e("fc_bitmap", "userimageKeyForUserid", e);
        }
        String key =  StringUtil.buildStr("userimage://", userid, ".jpg"); 
        
        userImageKeyCache.put(userid, key);
        
        return key;
    }
}
