/*
 * Glide module that keeps its disk cache in an internal-cache folder named "/media/images/",
 * capped at 1,500,000 bytes, and registers S3ImageModelLoader so S3Image models load as
 * InputStreams.
 */
package com.belmevia.sdk.pub.glideext.s3;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class S3GlideModule implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		
	
		builder.setDiskCache( new InternalCacheDiskCacheFactory( context, "/media/images/", 1500000 )) ;
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
		glide.register(S3Image.class, InputStream.class,
                new S3ImageModelLoader.Factory());
	}

}
