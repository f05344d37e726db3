package com.belmevia.sdk.thirdparty.amazon;

import android.net.Uri;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.FileUtil2;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AwsHandler {
	/**
	 * Held as Object and cast to AmazonS3Client at each use; it stays null until initS3client
	 * succeeds.
	 */
	private Object _s3client;
	private Object _credentials;
	/**
	 * Both maps are keyed by the full key string, including scheme and query. Entries are only
	 * overwritten on regeneration, never removed.
	 */
	private ConcurrentHashMap<String, URL> urlMap = new ConcurrentHashMap<String, URL>();
	private ConcurrentHashMap<String, Long> expireMap = new ConcurrentHashMap<String, Long>();
	
	private static AwsHandler __instance = new AwsHandler();


	private static Boolean __isAvailable = null;

	private AwsHandler(){
	}

	public static AwsHandler instance(){
		return __instance;
	}
	
	public boolean initS3client(String accessKeyId, String secretKey, String token) {
		if(!isAvailable())
			return false;
		
		AWSSessionCredentials credentials = new BasicSessionCredentials(
				accessKeyId,
				secretKey,
				token);
		return initS3client(credentials);
	}
	
	/**
	 * Returns false when the credentials equal the ones in use, and the existing client is kept;
	 * true means a new client replaced it.
	 */
	private boolean initS3client(Object credentialsObj) {	
		if(AwsExtra.areCredentialsEqual(credentialsObj, _credentials)) {
			return false;
		}

		AWSSessionCredentials credentials = (AWSSessionCredentials)credentialsObj;		
		Ln.e("fc_tmp", "AwsHandler.initS3client() - \n\tkeyid: %s", credentials.getAWSAccessKeyId());
		// 30 * 1000 ms, a 30 second socket timeout.
		ClientConfiguration cc = new ClientConfiguration().withSocketTimeout(30 * 1000);
		
		_s3client = new AmazonS3Client(credentials, cc);		
		((AmazonS3Client)_s3client).setEndpoint(C2CallSdk.context().getString(R.string.sc_s3_endpoint));
		_credentials = credentials;
		
		return true;
	}
	
	public Object getS3client() {
		return _s3client;
	}


	/**
	 * Submit a file to AWS.
	 *
	 * @param filename
	 * @param bucket
	 * @param isThumb
	 * @param listener - an optional progress listener or null
	 */
	public String submitFile(String filename, AwsBucket bucket, boolean isThumb, ProgressListener listener) {
		if(!isAvailable("AwsHandler.submitFile()"))
			return null;

		// Receives the scheme-prefixed key from createKey and is returned after the upload;
		// putObject exceptions reach the caller.
		Out out = new Out<String>();
		PutObjectRequest fileRequest = (PutObjectRequest)createPutRequest(filename, bucket, isThumb, null, out);
		if(fileRequest == null)
			return null;
		if(listener != null) {
			fileRequest.setProgressListener(listener);
		}
		
		Ln.d("fc_tmp", "AwsHandler.subimtFile() - PutObjectRequest: bucket: %s, key: %s, file: %s", bucket.getBucketName(), fileRequest.getKey(), filename);
		((AmazonS3Client)_s3client).putObject(fileRequest);
		Ln.d("fc_tmp", "AwsHandler.subimtFile() - done.");

		return (String)out.value;
	}
	

	/**
	 * Creates a put request. 
	 * 
	 * @param path - the path of the file to submit
	 * @param bucket - the bucket the file belongs to
	 * @param isThumb - determines if this is a thumbnail
	 * @param predef - a predefined key or null
	 * @return the put request or null
	 */
	public Object createPutRequest(String path, AwsBucket bucket, boolean isThumb, String predef, Out<String> out) {
		Ln.d("fc_tmp", "AwsHandler.createPutRequest() - path: %s, bucket: %s, isThumb: %b, predefKey: %s", path, bucket, isThumb, predef);
		if(StringUtil2.isEmpty(path) || bucket == null)
			return null;

		File file = new File(path);
		if(!file.exists()) {
			Ln.e("fc_error", "* * * Error - AwsHandler.submitFile() - file not found: %s", path);
			return null;
		}

		Out<String> keyOut = new Out<String>();
		Out.set(out, createKey(path, bucket, predef, keyOut, isThumb));
		
		return new PutObjectRequest(bucket.getBucketName(), keyOut.value, file);
	}
	
	/**
	 * Generates a presigned media URL from the AwsServer and caches it
	 * until it expires.
	 * @param key - the key of the media
	 * @return The URL to access the object or null.
	 */
	public URL generateMediaUrl(String key) {
		if(!isAvailable("AwsHandler.generateUrl()"))
			return null;
		
		if(_s3client == null) {
			Ln.e("fc_tmp", "AwsHandler.generateMediaUrl() - S3Client not yet initialized!");
			return null;
		}
		
		// A cached URL is reused only while its stored expiry is still in the future; otherwise a
		// fresh one is signed and both maps are overwritten.
		URL url = urlMap.get(key);
		if(url != null){
			Long expire = expireMap.get(key);
			if(expire != null && expire > System.currentTimeMillis()){
				return url;
			}
		}
		
		AwsBucket bucket = AwsBucket.createFromKey(key);
		if(bucket == null)
			return null;
		
		// createFromKey falls back to Image for keys without "://", but this check returns null
		// for them, so only scheme-prefixed keys get URLs.
		int idx = key.indexOf("://");
		if(idx == -1)
			return null;

		String objectKey = key.substring(idx + 3);
		idx = objectKey.indexOf("?");
		if(idx != -1)
			objectKey = objectKey.substring(0, idx);
		// 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. The cache expiry is the
		// same as the URL's own expiry.
		long testExpire = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000); // = one week
		url = ((AmazonS3Client) _s3client).generatePresignedUrl(bucket.getBucketName(), objectKey, new Date(testExpire));

		if (null == url) {
			return null;
		}
		
		urlMap.put(key, url);
		expireMap.put(key, testExpire);
		
		return url;
	}
	
	/**
	 * Generates a URL from the AwsServer.
	 * 
	 * @param bucketName
	 *            - the name of the bucket.
	 * @param objectName
	 *            - the name of the file (including path).
	 * @return The default (https) URL to access the contents of the object.
	 */

	public String generateUrl(String bucketName, String objectName) {
		if (!isAvailable("AwsHandler.generateUrl()"))
			return null;

		// Not cached, and it takes a bucket name directly rather than a typed key.
		URL url = ((AmazonS3Client) _s3client).generatePresignedUrl(bucketName,
				objectName,
				new Date(System.currentTimeMillis()
						+ (7 * 24 * 60 * 60 * 1000)) // = one week;
		);

		if (null == url) {
			return null;
		}

		// getFile() returns the path plus the query string, so the signing parameters survive when
		// the host is replaced.
		return "https://s3.amazonaws.com" + url.getFile();
	}

	/**
	 * Returns the S3 object for the given key.
	 * 
	 * @param keyUrl
	 *            The key in the form bucketType://objectKey
	 * @return the S3 object or null
	 */
	public Object getS3Object(String keyUrl) throws Throwable {
		if(_s3client == null) {
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - S3Client not yet initialized!");
			return null;
		}
		
		if(!isAvailable("AwsHandler.getS3Object()")) {
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - isAvailable == false");
			return null;
		}

		if(keyUrl == null) {
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - keyUrl == null");
			return null;
		}
		
		// A key that failed once is refused from then on without contacting S3.
		if(AwsErrorCache.instance().contains(keyUrl) ) {
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - already cached an error for the key '%s' -> return null", keyUrl);
			return null;
		}
		
		Throwable ex = null;
		try {
			String scheme = null;
			String host = null;
			try {
				Uri uri = Uri.parse(keyUrl);
				scheme = uri.getScheme();
				host = uri.getHost();
			}
			catch(Exception ex2) {
				Ln.e("fc_tmp", "AwsHandler.getS3Object() - Parse KeyUrl", ex2);
				return null;
			}
			
			// A null or unknown scheme falls back to the Image bucket.
			AwsBucket bucket = AwsBucket.create(scheme);
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - %s / %s", bucket.getBucketName(), host);
			GetObjectRequest gor = new GetObjectRequest(bucket.getBucketName(), host);

			return ((AmazonS3Client) _s3client).getObject(gor);
		}
		catch(Throwable ex2) {
			ex = ex2;
			Ln.e("fc_tmp", "AwsHandler.getS3Object() - Error", ex);
			AwsErrorCache.instance().add(keyUrl);
			throw ex2;
		}
	}

	/**
	 * @return true if the S3 library is available
	 */
	public static boolean isAvailable() {
		return isAvailable(null);
	}	
	
	/**
	 * The class check runs once and its result is cached. The finally block still logs a warning,
	 * tagged when a tag is given, on every call while the library is missing.
	 */
	public static boolean isAvailable(String tag) {
		final String ERROR = "* * * AWS Library is not available!";
		try{
			if (null != __isAvailable)
				return __isAvailable;

			try {
				Class.forName("com.amazonaws.services.s3.AmazonS3Client");
				__isAvailable = true;
			} catch (Exception e) {
				e.printStackTrace();
				__isAvailable = false;
			}
			Ln.d("fc_tmp", "AwsHandler - isAvailable: %b" , __isAvailable);
			return __isAvailable;
		}
		finally{
			if(!__isAvailable){
				Ln.w("c2call", tag != null ? ERROR + " - " + tag : ERROR);
			}
		}
	}
	
	
	
	public static String createKey(String filename, AwsBucket bucket, String predefKey, Out<String> keyOut, boolean isThumb) {
    	AwsContentType contentType = AwsContentType.create(StringUtil2.nullToEmpty(FileUtil2.getMimeTypeFromUrl(filename)), bucket);
    	Ln.d("fc_tmp", "AwsHandler.createKey() - contentType: %s", contentType);
		final String prefix = bucket.getBucketType() + "://";
		
		String key = predefKey != null ? predefKey :  UUID.randomUUID().toString().replace("-", "");
		
		int idx = key.indexOf("://");
		if(idx != -1)
			key = key.substring(idx + 3);
		
		Ln.d("fc_tmp", "AwsHandler.createKey() - key: %s", key);
		
    	// Only generated keys in a bucket with a file prefix, which is Vcard here, are replaced by
    	// the prefix plus a fresh random UUID.
    	if(!StringUtil2.isEmpty(bucket.getFilePrefix()) && StringUtil2.isEmpty(predefKey)) {
    		key = bucket.getFilePrefix() + StringUtil2.randomUuid();
    	}

    	// Applied after the prefix and UUID choice, so a thumbnail of a predefined key differs
    	// from it only by "thumb-".
    	if(isThumb) {
    		key = "thumb-" + key;
    	}    	
    	
    	String extension = StringUtil2.nullToEmpty(contentType.getExtension());
		// When the content type gives no extension, as with None, the file name's own extension is
		// used.
		if(StringUtil2.isEmpty(extension)) {
			extension = extensionFromFile(new File(filename));
		}
		
		// Only generated keys get an extension, and only when the key does not already end with
		// it. Predefined keys are kept as given.
		if(predefKey == null && extension != null && !key.endsWith(extension)){
			key += "." + extension;
		}
    	
    	if(keyOut != null)
    		keyOut.value = key;
    	
    	return new StringBuilder(prefix.length() + key.length()).append(prefix).append(key).toString();
    }
	
	/**
	 * Returns the text after the last dot of the name, without directories. "a.tar.gz" gives "gz";
	 * "a" and "a." give null.
	 */
	protected static String extensionFromFile(File f) {
		if(f == null)
			return null;
		
		String filename = f.getName();
		int idx = filename.lastIndexOf(".");
		if(idx == -1)
			return null;
		
		if(idx + 1 < filename.length())
			return filename.substring(idx + 1);
		
		return null;
	}
}
