/*
 * Glide stream loader for S3Image models. The factory creates a loader, and the loader makes one
 * fetcher per request; the fetcher uses the image key as its id and returns S3Image.getStream from
 * loadData. cleanup closes the returned stream and the model's S3 object, while cancel only closes
 * the S3 object.
 */
package com.belmevia.sdk.pub.glideext.s3;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

class S3ImageModelLoader implements StreamModelLoader<S3Image> {

	public static class Factory implements ModelLoaderFactory<S3Image, InputStream> {
		@Override
		public ModelLoader<S3Image, InputStream> build(Context context, GenericLoaderFactory factories) {
			return new S3ImageModelLoader();
		}

		@Override
		public void teardown() {
			// Do nothing.
		}
	}


	@Override
	public DataFetcher<InputStream> getResourceFetcher(final S3Image model, int width, int height) {

		return new DataFetcher<InputStream>() {

			private InputStream stream;

			@Override
			public String getId() {
				// Glide builds its cache key from this id, so S3Image objects with the same key
				// count as the same source even if their thumbnail flag or size differ.
				return model.getKey();
			}

			@Override
			public InputStream  loadData(Priority priority) throws Exception {
				// May be null for unsupported keys or failed fetches; the stream is kept so
				// cleanup can close it.
				stream = model.getStream();
				return stream;
			}

			@Override
			public void cleanup() {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						// Ignored.
					}
				}
				model.cancel();
				
			}

			@Override
			public void cancel() {
				model.cancel();
				
			}		
		};
	}
}
