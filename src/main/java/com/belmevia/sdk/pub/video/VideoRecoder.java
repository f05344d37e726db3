package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a view while it is shown: about five times a second its drawing is written as a JPEG
 * frame <id>_<n>.jpg into the folder, until stopRecoder().
 */
public class VideoRecoder extends Thread {
	private final Activity _activity;
	private final View _view;
	private final File _folder;
	private final String _id;
	private volatile boolean _running = true;

	public VideoRecoder(Activity activity, View view, String id, String folderName) {
		_activity = activity;
		_view = view;
		_id = id;
		_folder = new File(folderName);
	}

	public void stopRecoder() {
		_running = false;
		interrupt();
	}

	@Override
	public void run() {
		_folder.mkdirs();
		try {
			for (int n = 0; _running; ++n) {
				final Bitmap frame = capture();
				if (frame != null) {
					try {
						_folder.mkdirs();
						FileOutputStream out = new FileOutputStream(new File(_folder, _id + "_" + n + ".jpg"));
						try {
							frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						frame.recycle();
					}
				}
				Thread.sleep(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Draws the view on the UI thread; null while it has no size yet.
	private Bitmap capture() throws InterruptedException {
		final Bitmap[] result = new Bitmap[1];
		synchronized (result) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					synchronized (result) {
						if (_view.getWidth() > 0 && _view.getHeight() > 0) {
							result[0] = Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
							_view.draw(new Canvas(result[0]));
						}
						result.notify();
					}
				}
			});
			result.wait(1000);
		}
		return result[0];
	}
}
