/*
 * Helps with storage credentials. getAwsCredentials reads the "AWSToken" info from an API response
 * and builds a hex key from its session id with MD5Crypt.cryptAWSKey. It then decrypts the Base64
 * token with AES/CBC and parses the resulting JSON into Credentials with Gson. areCredentialsEqual
 * lets the S3 client be rebuilt only when the credentials change.
 */
package com.belmevia.sdk.thirdparty.amazon;

import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.amazonaws.auth.AWSSessionCredentials;
import com.belmevia.lib.androidlog.Ln;
import android.util.Base64;
import org.apache.commons.codec.binary.Hex;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.thirdparty.amazon.json.Credentials;
import com.google.gson.Gson;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AwsExtra {
	public static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding";	

	/**
	 * Two nulls count as equal. One null, or any argument that is not AWSSessionCredentials, gives
	 * false. Otherwise the key id, secret key and session token are compared null-safely.
	 */
	public static boolean areCredentialsEqual(Object o1, Object o2) {
		if(o1 == null && o2 == null)
			return true;
		if(o1 instanceof AWSSessionCredentials == false)
			return false;
		if(o2 instanceof AWSSessionCredentials == false)
			return false;
		
		if(o1 == null ^ o2 == null)
			return false;
		
		AWSSessionCredentials c1 = (AWSSessionCredentials)o1;
		AWSSessionCredentials c2 = (AWSSessionCredentials)o2;
		
		if(StringUtil2.equalsNullSafe(c1.getAWSAccessKeyId(), c2.getAWSAccessKeyId()) == false ||
			StringUtil2.equalsNullSafe(c1.getAWSSecretKey(), c2.getAWSSecretKey()) == false ||
			StringUtil2.equalsNullSafe(c1.getSessionToken(), c2.getSessionToken()) == false) {
			return false;
		}
		return true;		
	}
	
    public static String decryptToken(String encryptedToken, String cryptKey){
        try {
        	// The first plaintext block is discarded, so a random IV is sufficient here
        	byte[] IV = getIv();
            byte[] cipheredBytes = Base64.decode(encryptedToken.getBytes(), 0);
            Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM);
            AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
            params.init(new IvParameterSpec(IV));
            cipher.init(Cipher.DECRYPT_MODE, getKey(cryptKey), params);
            // The first 16 decrypted bytes are dropped, so 48 bytes of plaintext give a 32-byte
            // string. Plaintext shorter than 16 bytes makes the array size negative; the exception
            // is caught and null is returned. The bytes are turned into a String with the platform
            // default charset.
            byte[] plaintext = cipher.doFinal(cipheredBytes);
            byte[] result = new byte[plaintext.length - 16];
            System.arraycopy(plaintext, 16, result, 0, result.length);
            return new String(result);
       }
       catch(Exception ex) {
            ex.printStackTrace();
            return null;
       }
   }
	
	/**
	 * Returns null when the response, its session id or its infos are missing, when the token is
	 * absent, or on any exception. A null decrypt result is passed on to Gson, which returns null
	 * for a null string.
	 */
	public static Credentials getAwsCredentials(APIResponse response) {
		try {
	        if(response != null && response.getSessionId() != null && response.getInfos() != null){
	        	String tokenStr = response.getInfo("AWSToken");
	        	Ln.d("fc_tmp", "AWS token received: %b", tokenStr != null);
	        	if(tokenStr == null)
	        		return null;
	            
	        	String jsonStr = AwsExtra.decryptToken(tokenStr, MD5Crypt.cryptAWSKey(response.getSessionId()));
				Ln.d("fc_tmp", "AWS JSON decrypted: %b", jsonStr != null);
	        	Credentials credentials = AwsExtra.parseCredentials(jsonStr);
				Ln.d("fc_tmp", "AWS Credentials parsed: %b", credentials != null);
	        	return credentials;
	        }
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        return null;
	}
	
	/**
	 * The key must be an even-length hex string; 32 hex chars decode to 16 bytes, an AES-128 key.
	 * Odd length or non-hex characters make decodeHex throw.
	 */
	private static SecretKeySpec getKey(String key32CharHex)throws Exception{
        char[] keyChars = key32CharHex.toCharArray();
        byte[] key128bits = Hex.decodeHex(keyChars);
        return new SecretKeySpec(key128bits, "AES");
    
    }
	
	public static Credentials parseCredentials(String jsonStr) {
		Gson gson = new Gson();
		return gson.fromJson(jsonStr, Credentials.class);
	}
	
	/**
	 * 16 bytes is the AES block size, which CBC requires for its IV.
	 */
	private static byte[] getIv()throws Exception{
        byte[] IV = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(IV);
        return IV;
    }
}
