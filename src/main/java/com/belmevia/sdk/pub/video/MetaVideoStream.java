/*
 * Gathers incoming VStreams keyed by ssrc and merges their frames into one queue. Each added
 * stream gets its own reader thread, which pairs every VP8 frame with its stream and enqueues it,
 * and read() blocks until an entry arrives. lock() and unlock() set a flag that add, remove,
 * dispose and getFirstStream wait on before touching the map. A single shared _isActive flag
 * governs all reader threads.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VStream;
import com.belmevia.sdk.pub.util.SimpleLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class MetaVideoStream {

	private class SingleReadThread extends Thread {

		private final VStream _stream;

		public SingleReadThread(VStream stream) {
			_stream = stream;
		}

		@Override
		public void run() {
			try {
				// The thread ends when the flag clears, when readFrame() returns null, or on any
				// exception.
				while (_isActive) {
					final VP8Frame frame = _stream.getVideoStream().readFrame();
					if (frame == null) {
						return;
					}

					final VideoDecodingData data = new VideoDecodingData(frame, _stream);
					_processingQueue.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private final SimpleLock _lock = new SimpleLock();
	private volatile boolean _isActive = true;
	private final Map<Long, VStream> _streams = Collections
			.synchronizedMap(new HashMap<Long, VStream>());
	private final LinkedBlockingQueue<VideoDecodingData> _processingQueue = new LinkedBlockingQueue<VideoDecodingData>();

	public synchronized void add(VStream stream) {
		_lock.waitUntilFalse(0);
		_streams.put(stream.getSsrc(), stream);
		new SingleReadThread(stream).start();
	}

	public synchronized void dispose() {
		_lock.waitUntilFalse(0);

		for (VStream vStream : _streams.values()) {
			vStream.dispose();
		}

		_isActive = false;
		_streams.clear();
		// The invalid sentinel wakes a read() that is blocked on the empty queue.
		_processingQueue.add(VideoDecodingData.invalidInstance());
	}

	public synchronized VStream getFirstStream() {

		_lock.waitUntilFalse(0);

		if(_streams.isEmpty()) {
			return null;
		}

		// Follows HashMap iteration order, so "first" is whichever stream the map yields, not the
		// earliest one added.
		return _streams.values().iterator().next();
	}

	public VStream getStream(Long ssrc) {
		return _streams.get(ssrc);
	}

	public Collection<VStream> getStreams() {
		// A copy of the map's values, taken while holding the map's lock.
		synchronized (_streams) {
			return new ArrayList<VStream>(_streams.values());
		}
	}

	public void lock() {
		_lock.setValue(true);
	}

	public VideoDecodingData read() {
		try {
			return _processingQueue.take();
		} catch (Exception e) {
			return null;
		}
	}
	public synchronized void remove(long ssrc) {
		_lock.waitUntilFalse(0);
		_streams.remove(ssrc);
	}

	public void setActive(boolean active) {
		_isActive = active;
	}

	public void unlock() {
		_lock.setValue(false);
	}

}
