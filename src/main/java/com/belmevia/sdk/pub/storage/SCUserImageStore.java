/*
 * Keeps contact images as JPEG files on disk and tracks whether each file is current by comparing
 * the contact's image mod time with a row in the dirty-friend table. The URI host of a key picks
 * both the file name and whether the thumbnail or the full user-image path is used. store writes a
 * bitmap only when isUpdateNeeded reports a changed mod time or the file is missing, then records
 * that mod time through updateDB, so isUpdateNeeded returns false until the contact's mod time
 * changes again. get only reads the file and reports staleness through its out-parameter; it never
 * writes.
 */
package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.UriUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.Out;

import java.io.File;
import java.io.FileOutputStream;

public class SCUserImageStore {
    private static SCUserImageStore instance;

    /**
     * Resolved once, when the singleton is constructed, from the context C2CallSdk holds at that
     * moment.
     */
    private final DatabaseHelper helper = DatabaseHelper.instance(C2CallSdk.instance().getContext());

    /**
     * Deletes old files from disk.
     * If a thumbnail is deleted, the corresponding full image will be deleted too, no matter if it exists or not.
     * @param file path of the file to delete
     */
    private void deleteOldfiles(String key, String file){
        File fimage = null;
        File fthumb = null;
        try {
            Ln.d("fc_tmp", "UserImageStore.deleteOldfiles()...");
            fimage = new File(file);
            // Besides the given path, a path containing "thumb-" also deletes the same path with
            // every "thumb-" removed; e.g. /m/thumb-abc.jpg also removes /m/abc.jpg. Missing files
            // are skipped.
            if(file.contains("thumb-")){
                String tmp = file.replace("thumb-", "");
                fthumb = new File(tmp);
            }
            Ln.d("fc_tmp", "UserImageStore.deleteOldfiles() - deleting: %s / %s", fimage, fthumb);

            if(fimage.exists()){
                fimage.delete();
            }

            if(fthumb != null && fthumb.exists()){
                fthumb.delete();
            }
            Ln.d("fc_tmp", "UserImageStore.deleteOldfiles()... - done");
        }
        catch(Exception ex){
            // Failures are printed and swallowed, so callers cannot tell whether anything was
            // deleted.
            ex.printStackTrace();
        }
    }



    /**
     * Lazily creates the single shared store; the second null check inside the class lock stops
     * two threads that both saw null from each building an instance.
     */
    public static SCUserImageStore instance(){
        if( instance == null){
            synchronized (SCUserImageStore.class) {
                if(instance == null){
                    instance = new SCUserImageStore();
                }
            }
        }
        return instance;
    }

    private void updateDB(SCFriendData contact){
        try {
            Ln.d("fc_tmp", "UserImageStore.updateDB() - contact: %s", contact.getId());
            // Marks the contact clean by writing a row keyed by its id with the manager's current
            // image mod time; createOrUpdate replaces any existing row. Example: storing 1500
            // makes the next isUpdateNeeded compare 1500 with 1500 and return false.
            SCDirtyFriendData dirty = new SCDirtyFriendData(contact.getId());
            dirty.setDirty(false);
            dirty.setModTime(contact.getManager().getImageModTime());
            SCDirtyFriendData.dao().createOrUpdate(dirty);

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }



    public Bitmap get(String key, SCFriendData contact, Out<Boolean> bImageModified) {
        Bitmap image = null;

        try {
            // A null contact returns null without setting the out-parameter.
            if(contact == null){
                Ln.d("fc_tmp", "* * * Warning: UserImageStore.get() - contact is null");
                return null;
            }

            // Staleness is only reported; a stale file is still decoded and returned below.
            boolean bModified = isUpdateNeeded(contact);
            if(bImageModified != null){
                bImageModified.value = bModified;
            }

            //
            // check if thumbnail should be loaded.
            //
            String hostkey = UriUtils.getUriHost(key);
            String hostvalue = hostkey;
            SCDownloadType type = SCDownloadType.UserImage;
            // A host such as "thumb-abc" selects the thumbnail type; any other host, or a null
            // one, keeps UserImage.
            if(hostkey != null && hostkey.startsWith("thumb-")){
                type = SCDownloadType.Thumb;
            }

            //
            // Check if image exists on disk
            //
            File file = null;
            String f = MediaUtil.getMediaPath(type, hostvalue);
            file = new File(f);
            // Only a regular file counts, so a directory at this path is treated as missing.
            boolean bExists = file.exists() && file.isFile();

            Ln.d("fc_tmp", "UserImageStore.get() - file: %s, key: %s, type: %s, exists: %b", f, hostvalue, type, bExists);
            if(!bExists){
                return null;
            }
            else{
                // decodeFile gives null when the file cannot be decoded, so a present but
                // unreadable file also yields null.
                image = BitmapFactory.decodeFile(f);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return image;
    }

    /**
     * True only when the mod time is positive, a dirty-table row exists and its stored mod time
     * differs; e.g. manager 1500 against row 1200 gives true. A null contact, a missing row or a
     * query failure all give false, so a contact never recorded counts as up to date.
     */
    public boolean isUpdateNeeded( SCFriendData contact){
        if(contact == null){
            return false;
        }
        long modTime = contact.getManager().getImageModTime();
        // a mod time of 0 or less means there is nothing to update.
        if(modTime <= 0){
            return false;
        }
        try {

            SCDirtyFriendData di = SCDirtyFriendData.dao().queryForId(contact.getId());
            if(di == null){
                Ln.d("fc_tmp", "* * * Warning: UserImageStore.isUpdateNeeded() - contact has no entry in dirty-table: %s", contact.getId() );
                return false;
            }
            // Any difference counts, including a mod time older than the stored one.
            boolean changed = (modTime != di.getModTime());

            Ln.d("fc_tmp", "UserImageStore.isUpdateNeeded() -  %s - %d / %d - %b", contact.getId(), modTime, di.getModTime(), changed);
            return changed;


        }
        catch(Exception ex){
            ex.printStackTrace();

        }
        return false;
    }


    /**
     * Stores the provided bitmap as JPEG, unless an up-to-date image already exists.
     * @param key
     * @param bitmap
     * @param contact
     * @return always true
     */
    public synchronized boolean store(String key, Bitmap bitmap, SCFriendData contact){
        // The method is synchronized on the store, so delete, write and row update for one call
        // never interleave with another store call.
        try {
            //
            // check if thumbnail should be stored.
            //
            String hostkey = UriUtils.getUriHost(key);
            String hostvalue = hostkey;
            SCDownloadType type = SCDownloadType.UserImage;
            if(hostkey != null && hostkey.startsWith("thumb-")){
                type = SCDownloadType.Thumb;
            }

            //
            // Check if image exists on disk
            //
            String f = MediaUtil.getMediaPath(type, hostvalue);
            File file = new File(f);
            boolean bExists = file.exists();
            // A null contact throws here inside the try, so nothing is written and true is still
            // returned.
            Ln.d("fc_tmp", "UserImageStore.store() -  %s - %s / %s - %b",  contact.getId(), hostvalue, f, bExists);

            // A contact with no dirty row never needs an update, so an existing file is kept and a
            // missing one is written once, after which updateDB creates the row.
            boolean bUpdate = isUpdateNeeded(contact);

            //
            // Image must not be stored if it already exists and is uptodate
            //
            if(!bUpdate && bExists){
                Ln.d("fc_tmp", "UserImageStore.store() -  image is uptodate -> do nothing.");
                return true;
            }
            else {
                //
                // remove affected images in any case
                //
                deleteOldfiles(key, f);

                FileOutputStream out = new FileOutputStream(f);
                try {
                    // JPEG at quality 90; the finally closes the stream even when compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                finally {
                    out.close();
                }


                // Reached only after a successful write; if writing throws, the mod time is not
                // recorded and the next store call writes again.
                updateDB(contact);
            }
            Ln.d("fc_tmp", "UserImageStore.store() - done");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return true;
    }
}
