/*
 * Fans frames from one blocking provider out into separate queues, one per stream, keyed by each
 * frame's ssrc, so every consumer blocks only on its own stream. start launches a worker thread
 * that waits for a provider, polls it with a one-second timeout and queues each frame. A new ssrc
 * creates its queue and notifies the StreamListener. Each queue keeps at most the five newest
 * frames. stop clears the active flag and pushes an empty frame into every queue to wake blocked
 * getFrame callers.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.video.FrameData;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SCVideoFrameDispatcher {

	/**
	 * addFrame drops from the head until the size is below this value, so with five queued frames
	 * the oldest is dropped before the new one is added.
	 */
	private int QUEUE_CAPACITY = 5;
	
	/**
	 * A concurrent map because the worker inserts queues while consumer threads call getFrame and
	 * clear.
	 */
	private Map<Long, BlockingQueue<FrameData>> _data = new ConcurrentHashMap<Long, BlockingQueue<FrameData>>();
	private IBlockingDataProvider<FrameData> _provider;
	private volatile boolean _isActive;
	private Worker _worker;
	private StreamListener _streamListener;
	/**
	 * Holds true exactly while _provider is null, since setProvider keeps the two in step; the
	 * worker waits on it until a provider appears.
	 */
	private SimpleLock	_providerLock = new SimpleLock(true);
	
	// -----------------------------------------------------

	public interface StreamListener {
		void onNewStream(long ssrc);
	}
	
	// -----------------------------------------------------

	public SCVideoFrameDispatcher(IBlockingDataProvider<FrameData> frameProvider) {
		setProvider(frameProvider);
	}

	// -----------------------------------------------------
	
	public void clear() {
		_data.clear();
	}
	
	// -----------------------------------------------------

	public FrameData getFrame(long ssrc) {
		return getFrame(ssrc, 5000);
	}

	// -----------------------------------------------------
	
	public synchronized void setProvider(IBlockingDataProvider<FrameData> provider) {
		this._provider = provider;
		this._providerLock.setValue(provider == null);
	}

	// -----------------------------------------------------
	
	public void setStreamListener(StreamListener listener) {
		this._streamListener = listener;
	}
	
	// -----------------------------------------------------
	
	public void start() {
		if (_worker != null)
			_worker.interrupt();

		_isActive = true;
		_worker = new Worker();
		_worker.start();
	}

	// -----------------------------------------------------

	public void stop() {
		_isActive = false;
	
		// Wake up consumers waiting in getFrame() with an empty frame
		for(BlockingQueue<FrameData> q : _data.values()) {
			// The frame with a null buffer, null info and 0 carries no video, so consumers must
			// treat it as the stop signal.
			q.add(new FrameData((ByteBuffer)null, (FrameInfo)null, 0));
		}
	}

	// -----------------------------------------------------

	private void addFrame(FrameData data) {
		boolean isNew = false;
		// Only the worker thread calls this, so the check-then-put that creates a queue cannot
		// race with another insert.
		BlockingQueue<FrameData> queue = _data.get(data.ssrc);

		if (queue == null) {
			isNew = true;
			queue = new LinkedBlockingQueue<FrameData>();
			_data.put(data.ssrc, queue);
		}

		while (queue.size() >= QUEUE_CAPACITY) {
			queue.poll();
		}

		queue.add(data);

		// Read once into a local so a concurrent setStreamListener(null) cannot clear it between
		// the check and the call; it fires only for the frame that created the queue, after that
		// frame is queued.
		StreamListener listener = _streamListener;
		if(listener != null && isNew) {
			listener.onNewStream(data.ssrc);
		}
	}

	// -----------------------------------------------------

	public void clear(long ssrc) {
		// After removal, the next frame for this ssrc creates a fresh queue and fires onNewStream
		// again.
		_data.remove(ssrc);
	}

	// -----------------------------------------------------

	public FrameData getFrame(long ssrc, long timeout) {
		BlockingQueue<FrameData> queue = _data.get(ssrc);

		// An unknown ssrc returns null at once, while a null from poll means the timeout passed
		// with no frame.
		if (queue == null) {
			Ln.w("c2app",
					"* * * Warning: SCVideoFrameDispatcher.getFrame() - stream does not exist: %d",
					ssrc);
			return null;
		} else {
			try {
				return queue.poll(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller and returns null, the same as a
				// timeout.
				Thread.currentThread().interrupt();
				return null;
			}
		}

	}

	// -----------------------------------------------------

	private void waitForProvider() {
		
		while(_isActive && _provider == null) {
			Ln.d("c2app", "SCVideoFrameDispatcher.waitForProvider() - frame provider is null -> waiting...");
			_providerLock.waitUntilFalse(500);	
		}
	}
	
	// -----------------------------------------------------

	private class Worker extends Thread {

		@Override
		public void run() {
			Ln.d("c2app", "Worker.run()...");

			// Any exception ends the worker loop; it is printed and the thread exits without
			// restarting.
			try {
				while (_isActive) {

					waitForProvider();
					
					// Read into a local because setProvider can set the field to null after
					// waitForProvider returns; in that case the loop simply goes round again.
					IBlockingDataProvider<FrameData> provider = _provider;
					if (provider == null) {
						continue;
					}
					// The bounded wait keeps the loop rechecking _isActive even when no frames
					// arrive.
					FrameData frame = provider.pollData(1000, TimeUnit.MILLISECONDS);
					if (frame == null) {
						Ln.d("c2app", "SCVideoFrameDispatcher.run() - frame is null -> ignore");
						continue;
					}

					addFrame(frame);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				Ln.d("c2app", "Worker.run()... - done");
			}
		}
	}
}
