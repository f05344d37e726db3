/*
 * Creates a temporary file in the app's cache directory with the prefix "c2sec", unless a prefix
 * is given, and the given extension; it can be deleted when the VM exits.
 */
package com.belmevia.lib.security;

import android.content.Context;

import java.io.File;
import java.io.IOException;

class FileUtil {

	static File getTempFile(Context context, String ext, boolean deleteOnExit) throws IOException {
		return getTempFile(context, "c2sec", ext, deleteOnExit);
	}

	static File getTempFile(Context context, String prefix, String ext, boolean deleteOnExit) throws IOException {
		File file = File.createTempFile(prefix, ext, context.getCacheDir());
		if (deleteOnExit) {
			file.deleteOnExit();
		}
		return file;
	}
}
