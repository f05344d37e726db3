package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Bitmap loading and scaling helpers. */
public class BitmapExtra {

	public static Bitmap decodeFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** Decodes with the largest power-of-two sample size that keeps both sides at least width x height. */
	public static Bitmap decodeFileDownsampled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeFileSampled(String path, int width, int height) {
		return decodeFileDownsampled(path, width, height);
	}

	/** Downsampled, then scaled to fit into width x height keeping its aspect ratio. */
	public static Bitmap loadScaledBitmap(String path, int width, int height) {
		return scaleBitmap(decodeFileDownsampled(path, width, height), width, height);
	}

	/** Scales to fit into width x height keeping the aspect ratio; null stays null. */
	public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
		if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
			return src;
		}
		float f = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * f)),
				Math.max(1, Math.round(src.getHeight() * f)), true);
	}

	/** A blurred copy: scaled down by the radius and back up with filtering. */
	public static Bitmap blurBitmap(Bitmap src, int radius) {
		if (src == null || radius <= 1) {
			return src;
		}
		Bitmap small = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / radius),
				Math.max(1, src.getHeight() / radius), true);
		return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
	}

	public static byte[] toByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The drawable resource as a bitmap, scaled to width x height when scale is set. */
	public static Bitmap drawableToBitmap(Context context, int drawable, int width, int height, boolean scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
		return scale ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
	}
}
