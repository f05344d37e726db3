/*
 * Keeps decoded bitmaps in a shared in-memory cache keyed by URI or file path, and loads remote
 * images over HTTP either synchronously or through a request queue. The hard map holds 40 entries
 * and moves hits to the end, and entries it evicts go as soft references into a second cache.
 * Asynchronous requests go into a bounded queue drained by one worker thread, which hands each to
 * a five-thread pool whose tasks fetch the bitmap and put it into the hard cache. The worker ends
 * after three idle seconds and the next request restarts it; both sides check this under the
 * instance lock.
 */
package com.belmevia.sdk.pub.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.ListenerThread;
import com.belmevia.sdk.lib.util.ThreadCallback;
import com.belmevia.sdk.lib.util.device.BitmapExtra;
import com.belmevia.sdk.lib.util.device.HttpUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.util.Out;
import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("serial")
public class BitmapCache extends Cache<String, Bitmap> {
	private static final int __hardCacheSize = 40;
	private static final int __softCacheSize = 20;
	/**
	 * Shared by every request, so at most five remote fetches run at the same time.
	 */
	private static ExecutorService __getRemoteImageThreadPool = Executors.newFixedThreadPool(5);

	private static BitmapCache instance = new BitmapCache(__hardCacheSize);

	/**
	 * Receives bitmaps evicted from the hard cache, held only by soft references so the garbage
	 * collector may clear them.
	 */
	private static SoftBitmapCache softCache = new SoftBitmapCache(__softCacheSize);

	/**
	 * URIs whose fetch threw an exception; getRemoteBitmap refuses them afterwards. Synchronized
	 * because pool threads add to it concurrently.
	 */
	private final Set<String> _invalidUris;
	/**
	 * Per-thread set of URIs on the current redirect path, used to stop redirect loops; each
	 * thread starts with its own empty set.
	 */
	private final ThreadLocal<Set<String>> _redirectChain = new ThreadLocal<Set<String>>() {
		@Override
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};
	/**
	 * Current queue worker, or null once it has exited; read and replaced only under the instance
	 * lock.
	 */
	private WorkingThread _workingThread;


	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_URI = -1;
	public static final int ERROR_FETCHING_BITMAP = -2;
	
	/**
	 * Pending asynchronous requests with capacity 200, filled by getRemoteBitmap(uri, callback)
	 * and drained by WorkingThread.
	 */
	private final ArrayBlockingQueue<RemoteImageRequest> _requestQueue;
	private final int _requestQueueLength = 200;
	
	private BitmapCache(int size) {
		super(size);
		_requestQueue = new ArrayBlockingQueue<RemoteImageRequest>(_requestQueueLength);
		_invalidUris = Collections.synchronizedSet(new HashSet<String>());
	}

	public static BitmapCache instance() {
		return BitmapCache.instance;
	}
	
	
	/**
	 * The error holder is optional: a null holder is ignored.
	 */
	private static void setError(Out<Integer> error, int val) {
		if(error != null) {
			error.value = val;
		}
	}
	
	public Set<String> getInvalidUris() {
		return _invalidUris;
	}
	
	/**
	 * The hard map keeps insertion order, so a hit is removed and reinserted to become the newest
	 * entry, which gives least-recently-used eviction. On a miss the soft cache is checked; a
	 * reference the collector has already cleared is removed and null is returned.
	 */
	public synchronized Bitmap get(String key) {
		Bitmap val = super.get(key);
		if(val != null) {
			super.remove(key);
			super.put(key, val);
		}
		else {
			SoftReference<Bitmap> b = softCache.get(key);
			if(b != null) {
				val = b.get();
				if(val == null) {
					softCache.remove(key);
				}
			}
		}
		return val;
	}
	
	public Bitmap getLocalBitmap(String uri) {
		return getLocalBitmap(uri, null);
	}
	
	public Bitmap getCachedRemoteBitmap(String uri) {
		return get(uri);
	}
	
	/**
	 * Looks in the same cache used for remote bitmaps first, then decodes the file; a decoded
	 * bitmap is not stored in the cache.
	 */
	public Bitmap getLocalBitmap(String uri, Out<Integer> error) {
		if(StringUtil2.isEmpty(uri)) {
			setError(error, ERROR_INVALID_URI);
			return null;
		}

		Bitmap result = getCachedRemoteBitmap(uri);
		if(result != null) {
			setError(error, ERROR_NONE);
			return result;
		}
		
		try {
			result = BitmapExtra.decodeFile(uri);
		}
		catch(Exception e) {
			e.printStackTrace();
			setError(error, ERROR_FETCHING_BITMAP);
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Host name verifier that falls back to wildcard common names with their prefix removed, so
	 * for host a.b a certificate CN of *.a.b is retried as a.b.
	 */
	class MyVerifier extends AbstractVerifier {
		private final X509HostnameVerifier delegate;

		public MyVerifier(final X509HostnameVerifier delegate) {
			this.delegate = delegate;
		}


		@Override
		public void verify(final String host, final String[] cns, final String[] subjectAlts) throws SSLException {

			try {
				this.delegate.verify(host, cns, subjectAlts);
			} catch (final SSLException ex) {

				// retry wildcard common names without their "*." prefix
				boolean matchFound = false;
				for (final String cn : cns) {
					if(cn.startsWith("*.")) {
						try {
							this.delegate.verify(host, new String[] {cn.substring(2)}, subjectAlts);
							matchFound = true;
						}
						catch(Exception e) {

						}
					}
				}
				// The original exception is rethrown only if no stripped name was accepted.
				if(!matchFound) {

					throw ex;
				}
			}
		}

	}

	
	/**
	 * Synchronized so adding a request and checking the worker cannot interleave with the worker's
	 * exit check, which runs under the same lock; a request added after the worker decided to exit
	 * finds the field null and starts a new worker.
	 */
	public synchronized void getRemoteBitmap(String uri, ThreadCallback callback) {
		try {
			RemoteImageRequest req = new RemoteImageRequest(uri, callback);
			
			// drop the oldest request when the queue is (nearly) full
			if(_requestQueue.size() >= _requestQueueLength - 1 && !_requestQueue.isEmpty()) {
				// poll() does not block, even if the worker drained the queue meanwhile. Keeping size
				// below 200 keeps add() from throwing on a full queue.
				_requestQueue.poll();
			}
			_requestQueue.add(req);
			// Also restarts the worker if the previous one died, for example after its loop ended
			// on an exception.
			if(_workingThread == null || !_workingThread.isAlive()) {
				_workingThread = new WorkingThread();
				_workingThread.setName("RemoteImage Worker");
				_workingThread.start();
			}
				
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches synchronously on the calling thread and does not store the result;
	 * GetRemoteBitmapThread does that.
	 */
	public Bitmap getRemoteBitmap(String uri, Out<Integer> error) {
		if(StringUtil2.isEmpty(uri)) {
			setError(error, ERROR_INVALID_URI);

			return null;
		}
		// URIs that failed with an exception earlier are not retried.
		if(_invalidUris.contains(uri)) {
			setError(error, ERROR_INVALID_URI);

			return null;
		}

		Bitmap bitmap = null;
		
		bitmap = getCachedRemoteBitmap(uri);
		if(bitmap != null) {
			setError(error, ERROR_NONE);
			return bitmap;
		}
		
		HttpGet request = null;
		DefaultHttpClient httpclient = HttpUtil.createHttpClient(10000, 10000);

		try { 
			request = new HttpGet(uri);
						
			HttpResponse response = FirebasePerfHttpClient.execute(httpclient, request);
			if(response.getStatusLine().getStatusCode() != 200) {
				// follow a redirect if one is given
				Header location[] = response.getHeaders("Location");
				// Follows the last Location header recursively. The thread's redirect chain
				// records each URI on the path: A redirecting to B and back to A adds A, then B,
				// then fails to add A again, so the loop ends with ERROR_FETCHING_BITMAP.
				if(location != null && location.length != 0 ) {
					final Set<String> chain = _redirectChain.get();
					if(!chain.add(uri)) {
						setError(error, ERROR_FETCHING_BITMAP);
						return null;
					}
					try {
						return getRemoteBitmap(location[location.length-1].getValue(), error);
					}
					finally {
						// Removing the URI on the way back leaves the per-thread set empty again
						// for the next fetch on the same pooled thread.
						chain.remove(uri);
					}
				}
				else {
					// A non-200 status without a Location header is an error but, unlike an
					// exception, does not mark the URI invalid.
					setError(error, ERROR_FETCHING_BITMAP);

					return null;
				}
				
			}

			final HttpEntity entity = response.getEntity();				
			
			
			// The whole body is buffered in memory before decoding.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			if (entity != null) {
				InputStream is = null;
				try {
					is = bufHttpEntity.getContent();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception ex) {
					ex.printStackTrace();
					setError(error, ERROR_FETCHING_BITMAP);
					Ln.e("fc_error", "* * * Error decoding remote bitmap: %s", uri);
					return null;
				}
				finally {
					if(is != null) {
						is.close();
					}
					entity.consumeContent();
				}
				// decodeStream returns null for data it cannot decode, which is reported as a
				// fetch error.
				if(bitmap == null) {
					setError(error, ERROR_FETCHING_BITMAP);
				}
				return bitmap;
			}
		}
		catch(Exception e) {
			// Any exception, such as a connection failure, marks the URI invalid for later calls
			// and aborts the request.
			Ln.e("fc_error", e, "Error while getting remote bitmap: %s", uri);
			setError(error, ERROR_FETCHING_BITMAP);
			_invalidUris.add(uri);
			if(request != null) {
				request.abort();
			}
		}
		
		return null;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		if(size() > getCacheSize()) {
			SoftReference<Bitmap> ref = new SoftReference<Bitmap>(eldest.getValue());
			softCache.put(eldest.getKey(), ref);
		}
		return super.removeEldestEntry(eldest);
	}
	
	@Override
	public synchronized Bitmap put(String key, Bitmap value) {
		return super.put(key, value);
	}

	/**
	 * Loads a remote bitmap and stores it in the cache.
	 */
	public class GetRemoteBitmapThread extends ListenerThread{
		private final String _url;
		private Bitmap _result;
		/**
		 * Stays ERROR_NONE when the URL is null, since internalRun returns before fetching.
		 */
		private int _error = BitmapCache.ERROR_NONE;

		public GetRemoteBitmapThread(String url, ThreadCallback listener) {
			super(listener);
			_url = url;
		}

		public Bitmap getBitmap() { return _result; }

		public int getError() { return _error; }
		
		public String getUrl() {
			return _url;
		}
		
		@Override
		protected void internalRun() {

			if(_url == null) {

				return;
			}
			
			// Lowest priority keeps image downloads from competing with other threads of the
			// process.
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			
			Out<Integer> error = new Out<Integer>(BitmapCache.ERROR_NONE);
	
			_result = getRemoteBitmap(_url, error);
			_error = error.value;
			if(_result != null) {
				// Only successful fetches enter the cache; failures leave nothing stored here.
				BitmapCache.this.put(_url, _result);
			}

		}

	};
	
	private class WorkingThread extends Thread {
		@Override
		public void run() {
				// An exception, such as an interrupt during poll, ends the loop silently; the next
				// queued call then sees a dead thread and starts a new worker.
				try {
					// runs until no request arrives for 3 seconds
					RemoteImageRequest req = null;
					// poll returns null after 3 seconds without a request, which ends the thread if
					// the queue is still empty. Each request runs on the 5-thread pool.
					while(true) {
						req = _requestQueue.poll(3, TimeUnit.SECONDS );
						if(req == null) {
							synchronized(BitmapCache.this) {
								if(_requestQueue.isEmpty()) {
									// The field is cleared only if it still refers to this thread,
									// so a newer worker is not forgotten.
									if(_workingThread == this) {
										_workingThread = null;
									}
									return;
								}
							}
							continue;
						}
						__getRemoteImageThreadPool.execute(new GetRemoteBitmapThread(req.url, req.callback));
					}
				}
				catch(Exception e){
					
				}
		}
	};
	
	/**
	 * Pairs a URL with the callback that is passed to the pool task.
	 */
	private class RemoteImageRequest {
		public String url;
		public ThreadCallback callback;
		
		public RemoteImageRequest(String url, ThreadCallback callback) {
			this.url = url;
			this.callback = callback;
		}
	};


}
