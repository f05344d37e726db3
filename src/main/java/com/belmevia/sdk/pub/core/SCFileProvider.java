/*
 * Serves files through the support FileProvider, but answers MIME type queries by guessing from
 * the URI path treated as a File, and falls back to the FileProvider's own lookup when the guess
 * is null.
 */
package com.belmevia.sdk.pub.core;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.FileUtil2;

import java.io.File;

public class SCFileProvider extends FileProvider{
	@Override
	public String getType(Uri uri) {
		Ln.d("fc_tmp", "SCFileProvider.getType() - uri: %s", uri);
		String mime = FileUtil2.guessMimeType(new File(uri.getPath()));
		Ln.d("fc_tmp", "SCFileProvider.getType() - guessed Mime: %s", mime);
		if(mime != null){
			return mime;
		}else{
			return super.getType(uri);
		}
	}	
}
