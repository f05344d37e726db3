/*
 * Keeps one process-wide download directory path. It starts as the app's internal files directory
 * and is replaced by setDownloadDirectory once the new directory exists and is readable and
 * writable. getDefaultDownloadDirectory returns that path, and can create it first through
 * ensureDirectoryExists.
 */
package com.belmevia.sdk.lib.util.device;

import android.os.Environment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Validate;

import java.io.File;
import java.io.IOException;

public class StorageExtra {
    /**
     * Evaluated at class load, so C2CallSdk.context() must already be available when this class is
     * first used.
     */
    private static String downloadDirectory = C2CallSdk.context().getFilesDir().getAbsolutePath();

    /**
     * Any failed check throws before the assignment, leaving the previous path in place.
     */
    public static void setDownloadDirectory(File directory) throws IOException{

        Validate.notNull(directory, "directory must not be null");
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException("The given file is not a directory: " + directory);
            }
        } else {
            boolean result = directory.mkdirs();
            // mkdirs() also returns false when the directory appeared in the meantime, so only a
            // directory that is still missing counts as an error.
            if (!result && !directory.exists()) {
                throw new IOException("Unable to create directory: " + directory);
            }
        }
        if (!directory.canRead()) {
            throw new IOException("No read permission for directory: " + directory);
        }
        if (!directory.canWrite()) {
            throw new IOException("No write permission for directory: " + directory);
        }
        Validate.isTrue(directory.exists() && directory.isDirectory(), "Failed: exists() && isDirectory()");
        downloadDirectory = directory.getAbsolutePath();
        Ln.d("fc_tmp", "StorageExtra.setDownloadDirectory() - input: %s -> %s", directory, downloadDirectory);
    }

    public static String getDefaultDownloadDirectory(boolean checkExists){
        Ln.d("fc_tmp", "StorageExtra.getDefaultDownloadDirectory() - %s", Environment.getExternalStorageState());

        if(!checkExists)
            return downloadDirectory;

        // Null when the path is an existing file or cannot be created.
        return (ensureDirectoryExists(downloadDirectory) != null) ? downloadDirectory : null;
    }

    public static File ensureDirectoryExists(String path){
        try {
            File dir = new File(path);
            // Reduces to: the path is missing, or it is an existing directory; an existing plain
            // file falls through to null.
            if (!dir.exists() || (dir.exists() && dir.isDirectory()) ) {
                Ln.d("fc_tmp", "StorageExtra.enuserDirectoryExists() - exists: %b / %s", dir.exists(), path);
                if(!dir.exists()){
                    if (!dir.mkdirs() && !dir.exists()) return null;
                    Ln.d("fc_tmp", "StorageExtra.ensureDirectoryExists() - set readable/executable: %s", dir);
                    // Only a newly created directory is made readable and executable for all
                    // users; existing directories keep their permissions.
                    dir.setReadable(true, false);
                    dir.setExecutable(true, false);
                }

                return dir;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
