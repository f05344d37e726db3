/*
 * Thin HTTP helpers. One method builds a thread-safe Apache HttpClient with HTTP/1.1, UTF-8
 * content, no expect-continue and the given timeouts. The others open an HttpURLConnection wrapped
 * by FirebasePerfUrlConnection.instrument: the GET helpers return the body as text or as the raw
 * stream, and the POST helper sends form-encoded pairs and returns the body only on status 200.
 * Each request helper catches every exception, prints the stack trace and returns null, so null
 * stands for any failure, from a malformed URL to a timeout.
 */
package com.belmevia.sdk.lib.util.device;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import com.belmevia.sdk.lib.util.time.NameValuePair;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	/**
	 * Both timeouts are in milliseconds: connectionTimeout bounds setting up the connection and
	 * socketTimeout bounds each wait for data. Plain http is mapped to port 80 and https to 443,
	 * and the ThreadSafeClientConnManager lets one returned client be shared by several threads.
	 */
	public static DefaultHttpClient createHttpClient(int connectionTimeout, int socketTimeout) {
        HttpParams params = new BasicHttpParams();
 
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // With expect-continue off, a request body is sent at once instead of after a 100 Continue
        // reply.
        params.setBooleanParameter("http.protocol.expect-continue", false);
 
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
 
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
         registry.register(new Scheme("https", sf, 443));
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
        
 
        return new DefaultHttpClient(ccm, params);
    }
	
	/**
	 * The read timeout bounds each blocking read, not the whole download. An error status of 400
	 * or above makes getInputStream throw, so it also ends in null rather than in an error body.
	 */
	public static String httpGet(String url, int connectTimeout, int readTimeout) {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			urlConnection.setConnectTimeout(connectTimeout);
			urlConnection.setReadTimeout(readTimeout); 
			urlConnection.setRequestMethod("GET"); 

			InputStream is = urlConnection.getInputStream();
			return StreamUtils.readAllText(is);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses 30 000 ms, that is 30 s, for both timeouts.
	 */
	public static String httpGet(String url) {
	  return httpGet(url, 30 * 1000, 30 * 1000);
    }

    /**
     * Sends the same request as httpGet but returns the open stream unread; the caller owns it and
     * must close it, and this method does not disconnect the connection.
     */
    public static InputStream openStream(String url, int connectTimeout, int readTimeout){
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setRequestMethod("GET");

            return urlConnection.getInputStream();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
	}
	
	
	/**
	 * The body is built first so that its exact byte length can go into Content-Length before
	 * connecting. Each pair becomes &name=value, with only the value URL-encoded as UTF-8, and a
	 * null name or value turns into the text "null" through the "" + concatenation. Example: the
	 * pairs (a, "x y") and (b, "1") give "&a=x+y&b=1".
	 */
	public static String httpPost(String requestURL, LinkedList<NameValuePair<String, String>> params) {
	    System.out.println("Url : "+requestURL);

	    HttpURLConnection connection = null;
	    InputStream is = null;
	    try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // PrintStream writes with the platform default charset, which matters only for
	        // non-ASCII names, since the values are already percent-encoded.
	        PrintStream ps = new PrintStream(baos);
						
		    for(int i = 0; i < params.size(); i++) {
		    	String key = "" + params.get(i).name;
		    	
		    	ps.print("&" + key +
		    			  "=" + URLEncoder.encode("" + params.get(i).value, "UTF-8"));
		    }
		    
		    ps.flush();
		    // Closing flushes everything into baos, so baos.size() below is the final body length.
		    ps.close();
	        
	        URL url = new URL(requestURL);
	        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Content-Length", "" + baos.size());
	        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
	        connection.setDoOutput(true);
	        // The headers must be set before connect(), because request properties cannot be
	        // changed once the connection is open.
	        connection.connect();

	        OutputStream outputStream = connection.getOutputStream();
	        outputStream.write(baos.toByteArray());

	        
	        // getResponseCode finishes sending the written body and blocks until the status line
	        // arrives.
	        int serverResponseCode = connection.getResponseCode();
	        if(serverResponseCode == 200) {
	            is = connection.getInputStream();	            
	            return StreamUtils.readAllText(connection.getInputStream());
	        } else {
	        	 System.out.println("Error Response : "+serverResponseCode + " / " + connection.getResponseMessage());
	        }

	    } catch(Exception e) {
	        e.printStackTrace();
	    } finally {
	    	// The finally block also runs after the return on 200, so the stream and the
	    	// connection are released once the text has been read.
	    	if(is != null) {
	    		try {
					is.close();
				} catch (IOException e) {
				}
	    	}
	    	if(connection != null)
	    		connection.disconnect();
	    }
	    return null;
	}

}
