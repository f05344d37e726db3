package com.belmevia.lib.security;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class C2SecurityManager {
	static private String TAG = C2SecurityManager.class.getName();
	
	private final static String ASYM_ALGORITHM = "RSA/NONE/PKCS1Padding";
	private final static String SYMMETRIC_ALGORITHM = "AES/CBC/PKCS7Padding";
	private final static int MAX_BLOCK_LENGTH = 256;
	private final static String C2CALL_KP_PREFIX = "C2Call-KeyPair";
	private static final int DEFAULT_ASYM_KEY_SIZE = 2048; 
	private static final int SYMMETRIC_KEY_SIZE = 256; 
	private static final String C2SEC_PREFIX = "c2sec:";

	private static final byte[] X509_PREFIX = new byte[] { 0x30, (byte) 0x82, 0x01,
		0x22, 0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
		(byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03, (byte) 0x82,
		0x01, 0x0f, 0x00 };
	
	private KeyPair _keyPair;
	
	static private final SecureRandom _random = new SecureRandom();
	
	private final Map<String, KeyPair> _groupKeys = new HashMap<String, KeyPair>();
	private final Map<String, KeyPair> _myGroupKeys = new HashMap<String, KeyPair>();
	private String _userid;
	private final String _alias;
	
	public C2SecurityManager(String alias){
		_alias = alias;
	}
	
	public boolean hasKeyPair(){
		return (null != _keyPair);
	}
	
	public String getFingerprint(){
		return getFingerprint(-1);
	}
	
	public String getFingerprint(int len){
		if(null == _keyPair){
			return null;
		}
		return RSAUtil.getFingerprint(_keyPair, len);
	}
	
	public KeyPair generateKeyPair(final Context context) throws Exception {
		Log.d("crypto", "generateKeyPair() - alias: " + _alias);
		KeyPair kp = generateKeyPair(context, _alias);
		C2Keystore.instance().storeUserKey(context, kp, _alias);
		_keyPair = C2Keystore.instance().loadUserKey(context, _alias);
		Log.d(TAG, "PUBLIC_KEY: " + _keyPair.getPublic());
		return _keyPair;
	}
	
	public boolean removeKeyPair(Context context){
		Log.d("crypto", "removeKeyPair() - alias: " + _alias);
		boolean removed = C2Keystore.instance().removeUserKey(context, _alias);
		if(removed) _keyPair = null;
		return removed;
	}

	public boolean loadKeyPair(Context context){
		_keyPair = C2Keystore.instance().loadUserKey(context, _alias);
		return (null != _keyPair);
	}
	
	public static KeyPair generateKeyPair(Context context, String alias) throws Exception{
		KeyPairGenerator kgen = KeyPairGenerator.getInstance("RSA", "BC");
		kgen.initialize(DEFAULT_ASYM_KEY_SIZE);		
		return kgen.generateKeyPair();
	}
	
	public KeyPair generateGroupKeyPair(Context context, String groupid) throws Exception{
		return generateKeyPair(context, groupid);
	}
	
	public void setKeyPair(Context context, KeyPair kp){
		C2Keystore.instance().storeUserKey(context, kp, _alias);
		_keyPair = kp;
	}

	public KeyPair setKeyPair(Context context, String privateKeyBase64, String publicKeyBase64) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PrivateKey privateKey = generatePrivateKey(privateKeyBase64);
		PublicKey publicKey = generatePublicKey(publicKeyBase64);
		KeyPair kp = new KeyPair(publicKey, privateKey);
		setKeyPair(context, kp);
		return _keyPair;
	}
	
	public KeyPair getGroupKey(String groupid){
		KeyPair kp =  _groupKeys.get(groupid);
		if(null == kp) kp = _myGroupKeys.get(groupid);
		return kp;
	}
	
	public void setUserid(String userid){
		_userid = userid;
	}
	
	public String getUserid(){
		return _userid;
	}
	
	public void deleteKeyPair(){
		_keyPair = null;
	}
	
	public void setUserKeyPair(final KeyPair kp){
		_keyPair = kp;
	}
	
	public void deleteKeyPairForGroup(final String groupid){
		_groupKeys.remove(groupid);
	}
	
	public void addGroupKey(final String groupid, final KeyPair keyPair){
		_myGroupKeys.put(groupid, keyPair);
	}
	
	public void removeGroupKey(final String groupid){
		_myGroupKeys.remove(groupid);
	}

	public KeyPair getKeyPair() {
		return _keyPair;
	}
	
	public static byte[] generateSymmetricKey(){
		byte[] key = new byte[SYMMETRIC_KEY_SIZE/8];
		_random.nextBytes(key);
		return key;
	}

	public static PrivateKey generatePrivateKey(byte[] privateKey) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
		return kf.generatePrivate(ks);
	}
	
	public static PublicKey generatePublicKey(byte[] publicKey) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey);
		KeyFactory kf = KeyFactory.getInstance("RSA", "BC");
		return kf.generatePublic(ks);
	}

	public static KeyPair extractKeyPair(byte[] privateKey) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		return extractKeyPair(Base64.encodeToString(privateKey, Base64.NO_WRAP));
	}

	public static KeyPair extractKeyPair(String privateKeyBase64) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		final RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) generatePrivateKey(privateKeyBase64);
		return extractKeyPair(privateKey);
	}

	public static KeyPair extractKeyPair(RSAPrivateCrtKey privateKey) 
			throws InvalidKeySpecException, NoSuchAlgorithmException {
		final RSAPublicKeySpec publicKeySpec = new java.security.spec.RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent());
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		final PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
		return new KeyPair(publicKey, privateKey);
	}

	public static PrivateKey generatePrivateKey(String privateKey64) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		if(null == privateKey64) return null;
		
		try {
			return generatePrivateKey(Base64.decode(privateKey64.getBytes("utf-8"), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte[] getX509PublicKey(String publicKeyBase64){
		if(null == publicKeyBase64) return null;
		
		byte[] key = Base64.decode(publicKeyBase64, Base64.NO_WRAP);
		
		if(key.length < 290){
			return ByteArrayUtil.concatByteArrays(X509_PREFIX, key);
		}
		
		return key;
	}

	public static byte[] getX509PublicKey(byte[] publicKey){
		if(null == publicKey) return null;

		if(publicKey.length < 290){
			return ByteArrayUtil.concatByteArrays(X509_PREFIX, publicKey);
		}
		return publicKey;
	}

	public static String getX509PublicKeyString(String publicKeyBase64){
		if(null == publicKeyBase64) return null;
		byte[] x509Key = getX509PublicKey(publicKeyBase64);
		return Base64.encodeToString(x509Key, Base64.NO_WRAP);
	}
	
	public static PublicKey generatePublicKey(String publicKey64) 
			throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException{
		if(null == publicKey64) return null;
		
		try {
			return generatePublicKey(Base64.decode(publicKey64.getBytes("utf-8"), Base64.NO_WRAP));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static byte[] encrypt(byte[] data, int offs, int len, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
		final Cipher cipher = Cipher.getInstance(ASYM_ALGORITHM, "BC");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data, offs, len);
	}

	public static int encrypt(byte[] data, int offs, int len, byte[] out, PublicKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException {
		final Cipher cipher = Cipher.getInstance(ASYM_ALGORITHM, "BC");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data, offs, len, out);
	}

	public static byte[] decrypt(byte[] data, int offs, int len, PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
		final Cipher cipher = Cipher.getInstance(ASYM_ALGORITHM, "BC");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data, offs, len);
	}
	
	public byte[] decrypt(byte[] data, int offs, int len) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException {
		return decrypt(data, offs, len, getKeyPair().getPrivate());
	}

	public static int decrypt(byte[] data, int offs, int len, byte[] out, PrivateKey key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ShortBufferException, NoSuchProviderException {
		final Cipher cipher = Cipher.getInstance(ASYM_ALGORITHM, "BC");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data, offs, len, out);
	}
	
	/**
	 * Encrypts given data using AES "AES/CBC/PKCS7Padding" algorithm.
	 * @param data Data to be encrypted
	 * @param offs start-offset to encrypt
	 * @param len length of data to encrypt
	 * @param key symmetric key
	 * @return encrypted data
	 * @throws Exception
	 */
	public static byte[] encryptAES(byte[] data, int offs, int len, byte[] key) throws Exception {
		final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		final Cipher cipher = Cipher.getInstance(SYMMETRIC_ALGORITHM);
		byte[] iv = new byte[cipher.getBlockSize()];
		final IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

		byte[] encryptedData = cipher.doFinal(data, offs, len);

		return encryptedData;
	}
	
	/**
	 * Decrypts given data using AES "AES/CBC/PKCS7Padding" algorithm.
	 * @param data Data to be decrypted
	 * @param offs start-offset to decrypt
	 * @param len length of data to decrypt
	 * @param key symmetric key
	 * @return decrypted data
	 * @throws Exception
	 */
	public static byte[] decryptAES(byte[] data, int offs, int len, byte[] key) throws Exception {
		final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		final Cipher cipher = Cipher.getInstance(SYMMETRIC_ALGORITHM);
		final AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
		byte[] iv = new byte[cipher.getBlockSize()];
		final IvParameterSpec ivSpec = new IvParameterSpec(iv);
		params.init(ivSpec);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, params);

		byte[] decryptedData = cipher.doFinal(data, offs, len);

		return decryptedData;
	}
	
	public static byte[] encryptMessage(String msg, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, IOException, ShortBufferException, NoSuchProviderException {
		final int blockSize = hasPadding() ? MAX_BLOCK_LENGTH - 11 : MAX_BLOCK_LENGTH;

		final byte[] msgData = msg.getBytes("utf-8");
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		final DataOutputStream dos = new DataOutputStream(baos);
		final ByteArrayInputStream bais = new ByteArrayInputStream(msgData);
		int available = msgData.length;
		final byte[] block = new byte[MAX_BLOCK_LENGTH];
		byte[] outbuf = new byte[MAX_BLOCK_LENGTH];

		while (available > 0) {
			int len = Math.min(blockSize, available);
			bais.read(block, 0, len);
			available -= len;
			int outputLength = encrypt(block, 0, len, outbuf, publicKey);
			Log.d("C2SecurityManager", "C2SecurityManager.encryptMessage() - outputLength: " + outputLength);
			if (outputLength > 0) {
				dos.writeShort((short) outputLength);
				dos.write(outbuf, 0, outputLength);
			}
		}
		dos.flush();

		return baos.toByteArray();
	}
	
	public static String encryptMessageBase64(String msg, String publicKey64) 
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, ShortBufferException, NoSuchProviderException, InvalidKeySpecException{
		byte[] enc = encryptMessage(msg, generatePublicKey(publicKey64));
		return C2SEC_PREFIX + Base64.encodeToString(enc, Base64.NO_WRAP);
	}
	
	public static String encryptMessageBase64(String msg, PublicKey publicKey) 
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException, ShortBufferException, NoSuchProviderException{
		byte[] enc = encryptMessage(msg, publicKey);
		return C2SEC_PREFIX + Base64.encodeToString(enc, Base64.NO_WRAP);
	}
	
	public String decryptMessage(final String encryptedMessage)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, ShortBufferException, NoSuchProviderException {
		return decryptMessage(encryptedMessage, getKeyPair().getPrivate());
	}

	public static boolean isEncrypted(final String text){
		return (null != text) && text.startsWith(C2SEC_PREFIX);
	}
	
	public static String decryptMessage(final String encryptedMessage, PrivateKey privateKey)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, ShortBufferException, NoSuchProviderException {

		if(privateKey == null){
			Log.d(TAG, "Not an encrypted message : No Private key found");
			return encryptedMessage;
		}
		
		if (!isEncrypted(encryptedMessage)) {
			Log.d(TAG, "Not an encrypted message : " + encryptedMessage);
			return encryptedMessage;
		}
		
		final byte[] data = Base64.decode(encryptedMessage.substring(C2SEC_PREFIX.length()).getBytes("utf-8"), Base64.NO_WRAP);

		if(null == data) return null;

		int available = data.length;
		final DataInputStream bais = new DataInputStream(
				new ByteArrayInputStream(data));
		final ByteArrayOutputStream plain = new ByteArrayOutputStream();
		final byte[] inbuf = new byte[MAX_BLOCK_LENGTH];
		final byte[] outbuf = new byte[MAX_BLOCK_LENGTH];

		while (available > 0) {
			short len = bais.readShort();
			available -= 2;
			if (len > available) {
				Log.d(TAG, "Error invalid message");
				return null;
			}
			bais.read(inbuf, 0, len);
			available -= len;
			Log.d("crypto", "decryptMessage - block length: " + len);
			int outputLen = decrypt(inbuf, 0, len, outbuf, privateKey);
			plain.write(outbuf, 0, outputLen);
		}

		return new String(plain.toByteArray(), "utf-8");
	}

	/**
	 * Write bytes to an outputstream in following format:
	 * 4 byte length (int)
	 * [bytes]
	 * @param dos DataOutputStream
	 * @param data byte array containing all the bytes to write
	 * @param length number of bytes to write
	 * @return the given outputstream for convenience
	 * @throws IOException
	 */
	private static DataOutputStream writeBytes(DataOutputStream dos, byte[] data, int length) throws IOException {
		dos.writeInt(length);
		dos.write(data, 0, length);
		return dos;
	}
	
	/**
	 * Overloaded method assumes the length of the byte array.
	 * @see writeBytes(DataOutputStream dos, byte[] data, int length) 
	 */
	private static DataOutputStream writeBytes(DataOutputStream dos,byte[] data) throws IOException {
		return writeBytes(dos, data, data.length);
	}

	/**
	 * Same as writeBytes, but String is being converted to utf-8 byte array
	 * @param dos 
	 * @param str String to write to outputstream
	 * @return the given outputstream for convenience
	 * @throws IOException
	 */
	private static DataOutputStream writeString(DataOutputStream dos, String str) throws IOException {
		byte[] data = str.getBytes("utf-8");
		return writeBytes(dos, data, data.length);
	}

	
	/**
	 * Encrypts given file with the public key of the given recipient.
	 * The encrypted file is written to a temporary file using the following format:
	 * <b>
	 * offset    length Description
	 * 0	     6	    magic: c2sec:
	 * 6	     X	    userid
	 * i	     4		encrypted sym. key length
	 * i+4		 Y		encrypted sym. key
	 * i+Y+5	 *		encrypted file-content
	 * </b>
	 * @param publicKey PublicKey of the recipient to encrypt the file for.
	 * @return path to temporary file
	 * @throws Exception
	 */
	public static String encryptFile(final Context context, String filepath, PublicKey publicKey, String myUserid) throws Exception {
		final int blockSize = hasPadding() ? MAX_BLOCK_LENGTH - 11 : MAX_BLOCK_LENGTH;
		String outpath = null;
		File file = new File(filepath);

		if(!file.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}
		
		
		int pos = filepath.lastIndexOf(".");
		String ext = null;
		
		if(pos >= 0){
			ext = filepath.substring(pos);
		}
		
		File outFile = FileUtil.getTempFile(context, ext, false);
		
		DataOutputStream dos = null;
		BufferedInputStream bis = null;

		try {

			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile, false)));
			bis = new BufferedInputStream(new FileInputStream(file));

			final byte[] block = new byte[blockSize];			
			final byte[] symKey = generateSymmetricKey();
			final byte[] encKey = encrypt(symKey, 0, symKey.length, publicKey);
			
			Log.d(TAG, "Symmetric key (encrypt) generated");
			
			dos.write(C2SEC_PREFIX.getBytes("utf-8"));
			//write userid of the sender
			writeString(dos, myUserid);
			//write encrypted symmetric key
			writeBytes(dos, encKey, encKey.length);
			encryptStream(bis, dos, symKey);
			dos.close();
			bis.close();
			outpath = outFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			if(null != dos) dos.close();
			if(null != bis) bis.close();
			throw e;
		} finally{
			if(null != dos) dos.close();
			if(null != bis) bis.close();
		}
        
		return outpath;
	}
	
	/**
	 * Checks if specified file is encrypted or not by checking its magic bytes
	 * @param filepath path to file to check
	 * @return yes if this is an encrypted file, otherwise false
	 * @throws FileNotFoundException
	 */
	public static boolean isFileEncrypted(String filepath) throws FileNotFoundException	{
		if (filepath == null) {
			throw new FileNotFoundException("File not Found: " + filepath);
		}

		File file = new File(filepath);

		if(!file.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}
		
		if (file.length() < C2SEC_PREFIX.length()){
			return false;
		}
		
		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
	    final byte[] buffer = new byte[MAX_BLOCK_LENGTH];		
		boolean isEncrypted = false;

		// Check that's an c2sec file
		try {
			final int bytesRead = dis.read(buffer, 0, C2SEC_PREFIX.length());
			// Read the file prefix
			final String fileprefix = new String(buffer, 0, C2SEC_PREFIX.length(), "utf-8");
			if ((bytesRead > 0) && C2SEC_PREFIX.equals(fileprefix)) {
				isEncrypted = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			isEncrypted = false;
		} finally{
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return isEncrypted;
	}
	
	/**
	 * Decrypts an encrypted file using self private key
	 * @param filepath path to file to be decrypted
	 * @return path to decrypted file
	 * @throws Exception
	 */
	public String decryptFile(Context context, String filepath) throws Exception {
		return decryptFile(context, filepath, _keyPair.getPrivate());
	}

	/**
	 * Decrypt the given file using the given private key
	 * The decrypted content is written to a temporary file.
	 * 
	 * C2SEC Header is of following format:
	 * offset length Description
     * 0	 6			magic: c2sec:
     * 6	 X			userid
     * i	 4			encrypted sym. key length
     * i+4	 Y			encrypted sym. key
     * i+Y+5 *			encrypted file-content
	 * @param filepath path to file to be decrypted
	 * @param privateKey Private key of the recipient of the message
	 * @return path to the decrypted file
	 * @throws Exception
	 */
	public static String decryptFile(final Context context, final String filepath, final PrivateKey privateKey) throws Exception {
		String outpath = null;
		
		if (privateKey == null) {
			throw new IllegalArgumentException("Private key must not be null");
		}

		File file = new File(filepath);		
		
		if(!file.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + filepath);
		}
		
		DataOutputStream dos = null;
		DataInputStream dis = null;
		
		if(file.length() < C2SEC_PREFIX.length()){
			Log.d(TAG, "this is not an encrypted file");
			return null;
		}
		
		hasPadding();

		File outFile = FileUtil.getTempFile(context, ".tmp", false);
		
	    final byte[] buffer = new byte[MAX_BLOCK_LENGTH];
	    
		try {
			//Open encrypted file for reading
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			
			if (file.length() >= C2SEC_PREFIX.length()) {
				int bytesRead = dis.read(buffer, 0, C2SEC_PREFIX.length());
				// Read the file prefix
				final String fileprefix = new String(buffer, 0, C2SEC_PREFIX.length(), "utf-8");
				Log.d(TAG, String.format("C2SecurityManager.decryptFile() - fileprefix: %s, bytesRead: %d", fileprefix, bytesRead));
				
				if ((bytesRead <= 0) || !C2SEC_PREFIX.equals(fileprefix)) {
					Log.d(TAG,String.format("c2sec prfix mismatch %s <-> %s -- this is not an encrypted file", fileprefix, C2SEC_PREFIX));
					dis.close();
					return null;
				}
				
				final int useridLength = dis.readInt();
				if(0 == useridLength){
					Log.d(TAG, "userid length not valid: " + useridLength);
				}
				
				// Read userid string from source file
				dis.read(buffer, 0, useridLength);
				final String userid = new String(buffer, 0, useridLength, "utf-8");
				
				Log.d(TAG, "userid: " + userid);
				
				//Create destination file
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outFile, false)));
				
				//read symmetric key length
				final int symkeyLength = dis.readInt();
				
				if(symkeyLength <= 0){
					Log.d(TAG, "Invalid symmetric key length: " + symkeyLength);
					dos.close();
					dis.close();
					return null;
				}

				//read encrypted symmetric key
				int symkeyBytesRead = dis.read(buffer, 0, symkeyLength);
				if(symkeyBytesRead != symkeyLength){
					Log.w(TAG, "Unexpected EOF while reading symmetric key!");
					dos.close();
					dis.close();
					return null;
				}
				
				final byte[] symKey = decrypt(buffer, 0, symkeyLength, privateKey);
				Log.d(TAG, "Symmetric key (decrypt) obtained");
				decryptStream(dis, dos, symKey);
				dos.close();
				dis.close();
				
				outpath = outFile.getAbsolutePath();
			}			
		} catch (IOException e) {
			e.printStackTrace();
			if(null != dos) dos.close();
			if(null != dis) dis.close();
			throw e;
		}finally{
			if(null != dos) dos.close();
			if(null != dis) dis.close();
		}

		return outpath;
	}
	
	/**
	 * Generate symmetric key calculated over n^th iteration of MD5
	 */
	public static byte[] generateSlowSymmetricKey(String secret, String userid) throws UnsupportedEncodingException{
		final byte[] useridBytes = userid.getBytes("utf-8");
		byte[] buffer = RSAUtil.toMd5(secret.getBytes("utf-8"));
		byte[] bufToMd5 = new byte[buffer.length + useridBytes.length + 1];
		
		for(int i = 0; i < 2405; i++){
			System.arraycopy(buffer, 0, bufToMd5, 0, buffer.length);
			bufToMd5[buffer.length] = ':';
			System.arraycopy(useridBytes, 0, bufToMd5, buffer.length + 1, useridBytes.length);
			buffer = RSAUtil.toMd5(bufToMd5);
		}
		
		return buffer;
	}
	
	/**
	 * Export the PrivateKey and PublicKey of asymmetric keypair as c2s file in temp directory.
	 * The key is being encrypted using symmetric algorithm and a random password.
	 * The private key of the user is being converted to PKCS8 Format and the public Key is
	 * converted to X509 Public Key.
	 * 
	 * Note: Using the userid during encryption of the keyfile and the userid during decryption
	 * of the keyfile must match! 
	 * 
	 * C2SEC Header is of following format:
	 * offset length Description
     * 0	 6			magic: c2sec:
     * 6	 4			userid length
     * 10	 X			userid
     * 10+X	 *			encrypted key-content (counting private and public key)
	 * 
	 * @return FileAndPassword (result of export parameters). If result != null, you have to use getFile() to get encrypted key file
	 * and getPassword() to obtain the autogenerated password for the export.
	 * 
	 * @throws IOException
	 */
	public FileAndPassword exportKeyForUser(final Context context) throws IOException {
		if(null == _userid){
			throw new IllegalStateException("userid has not been set. Use C2SecurityManager.setUserid(String userid) before calling this method");
		}
		return exportKeyForUser(context, _userid);
	}

	/**
	 * Export the PrivateKey and PublicKey of asymmetric keypair (loaded from @see C2Keystore) to a temp dir as .c2s file.
	 * The key is being encrypted using symmetric algorithm and a random password. The result (a tuple @FileAndPassword) 
	 * contains the
	 * - absolute path to the exported key file
	 * - the generated password to be used with importKeyFile.
	 * The private key of the user is being converted to PKCS8 Format and the public Key is
	 * converted to X509 Public Key.
	 * 
	 * Note: Using the userid during encryption of the keyfile and the userid during decryption
	 * of the keyfile must match! 
	 * 
	 * @param userid
	 * @return FileAndPassword (result of export parameters). If result != null, you have to use getFile() to get encrypted key file
	 * and getPassword() to obtain the autogenerated password for the export.
	 * @throws IOException 
	 */
	public static FileAndPassword exportKeyForUser(final Context context, final String userid) throws IOException{
		if(Str.isEmpty(userid)){
			throw new IllegalArgumentException("userid must not be empty");
		}
		
		final KeyPair kp = C2Keystore.instance().loadUserKey(context, userid);

		if(null == kp){
			Log.w(TAG, "* * * Warning: C2SecurityManager.exportKeyForUser() - no keypair found for userid: " + userid);
			return null;
		}
		
		return exportKeyForUser(context, userid, kp);
	}
	
	/**
	 * Export the PrivateKey and PublicKey of the given asymmetric keypair to a temp dir as .c2s file.
	 * The key is being encrypted using symmetric algorithm and a random password. The result (a tuple @FileAndPassword) 
	 * contains the
	 * - absolute path to the exported key file
	 * - the generated password to be used with importKeyFile.
	 * The private key of the user is being converted to PKCS8 Format and the public Key is
	 * converted to X509 Public Key.
	 * 
	 * Note: Using the userid during encryption of the keyfile and the userid during decryption
	 * of the keyfile must match! 
	 * 
	 * C2SEC Header is of following format:
	 * offset length Description
     * 0	 6			magic: c2sec:
     * 6	 4			userid length
     * 10	 X			userid
     * 10+X	 *			encrypted key-content (counting private and public key)
	 * 
	 * @param userid
	 * @return FileAndPassword (result of export parameters). If result != null, you have to use getFile() to get encrypted key file
	 * and getPassword() to obtain the autogenerated password for the export.
	 * 
	 * @throws IOException 
	 */
	public static FileAndPassword exportKeyForUser(final Context context, final String userid, KeyPair kp) throws IOException{
		Log.d(TAG, String.format("C2SecurityManager.exportKeyForUser() - userid: %s, kp: %s", userid, kp));
		
		if(Str.isEmpty(userid)){
			throw new IllegalArgumentException("userid must not be empty");
		}
		if(null == kp){
			throw new IllegalArgumentException("key pair must not be null");
		}
		
		final byte[] pubKey = kp.getPublic().getEncoded();
		final byte[] privKey = kp.getPrivate().getEncoded();
		
		final String password = RandomString.randomAlphanumeric(8).replace("l", _random.nextInt(10) + "").replace("I", _random.nextInt(10) + "");
		
		Log.d(TAG, "C2SecurityManager.exportKeyForUser() - password generated");
		final File file = FileUtil.getTempFile(context, "c2call_keys_" + RSAUtil.getFingerprint(kp, null, 5), ".c2s", true);
		
		final DataOutputStream fileOutStream = new DataOutputStream(new FileOutputStream(file));
		
		final byte[] symKey = generateSlowSymmetricKey(password, userid);

		final byte[] prefix = C2CALL_KP_PREFIX.getBytes("utf-8");
		
		final ByteArrayOutputStream boas = new ByteArrayOutputStream(prefix.length + pubKey.length + privKey.length + 8);
		final DataOutputStream dataOutStream = new DataOutputStream(boas);

		dataOutStream.write(prefix);
		writeBytes(dataOutStream, pubKey);
		writeBytes(dataOutStream, privKey);

		dataOutStream.flush();
		
		try {
			fileOutStream.write(C2SEC_PREFIX.getBytes("utf-8"));
			writeBytes(fileOutStream, userid.getBytes("utf-8"));
		} catch (IOException e) {
			fileOutStream.close();
			throw e;
		}

		final ByteArrayInputStream ins = new ByteArrayInputStream(boas.toByteArray());

		try {
			encryptStream(ins, fileOutStream, symKey);	
			return new FileAndPassword(file.getAbsolutePath(), password);			
		} catch (Exception e) {
			e.printStackTrace();
			if(file.exists()){
				file.delete();
			}
		} finally{
			
			if(fileOutStream != null){
				fileOutStream.close();
			}
		}

		return null;
	}

	/**
	 * Imports a keypair from an encrypted .c2s file.
	 * 
	 * Note: Using the userid during encryption of the keyfile and the userid during decryption
	 * of the keyfile must match! 
	 * 
	 * C2SEC Header is of following format:
	 * offset length Description
     * 0	 6			magic: c2sec:
     * 6	 4			userid length
     * 10	 X			userid
     * 10+X	 *			encrypted key-content (counting private and public key)
	 * 
	 * @param path path to .c2s file
	 * @param password password used to decrypt the content of the .c2s file
	 * @return the imported keypair, or null if it could not be imported
	 */
	public static KeyPair importKeyFile(String path, String password) {
		Log.d(TAG, "C2SecurityManager.importKeyFile() - path: " + path);
		
		if(Str.isEmpty(path)){
			throw new IllegalArgumentException("path must not be empty");
		}

		File file = new File(path);

		if(!file.exists()){
			throw new IllegalArgumentException("Input file does not exist: " + path);
		}

		if(file.length() < C2SEC_PREFIX.length()){
			Log.d(TAG, "this is not an encrypted file");
			return null;
		}
		
		DataInputStream dis = null;		
		
		try {
			KeyPair result = null;
			//Open encrypted file for reading
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			result = importKeyFile(dis, password);
			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
		
	}

	/**
	 * Imports a keypair from an encrypted .c2s file.
	 * 
	 * Note: Using the userid during encryption of the keyfile and the userid during decryption
	 * of the keyfile must match! 
	 * 
	 * C2SEC File Header is of following format:
	 * offset length Description
     * 0	 6			magic: c2sec:
     * 6	 4			userid length
     * 10	 X			userid
     * 10+X	 *			encrypted key-content (counting private and public key)
	 * 
	 * @param dis DataInputStream to the .c2s file
	 * @param password password used to decrypt the content of the .c2s file
	 * @return the imported keypair, or null if it could not be imported
	 */
	public static final KeyPair importKeyFile(DataInputStream dis, String password){
		DataOutputStream dos = null;

		if(dis == null){
			Log.w(TAG, "* * * Warning: InputStream is null");
			return null;
		}
		
		hasPadding();

		try {
			final byte[] buffer = new byte[MAX_BLOCK_LENGTH];

			// Check that's an c2sec file
			int bytesRead = dis.read(buffer, 0, C2SEC_PREFIX.length());
			// Read the file prefix
			final String fileprefix = new String(buffer, 0, C2SEC_PREFIX.length(), "utf-8");
			Log.d(TAG, String.format("C2SecurityManager.importKeyFile() - fileprefix: %s, bytesRead: %d", fileprefix, bytesRead));

			if ((bytesRead <= 0) || !C2SEC_PREFIX.equals(fileprefix)) {
				Log.d(TAG,String.format("c2sec prfix mismatch %s <-> %s -- this is not an encrypted file", fileprefix, C2SEC_PREFIX));
				return null;
			} 

			final int useridLength = dis.readInt();
			if(0 == useridLength){
				Log.d(TAG, "userid length not valid: " + useridLength);
			}

			// Read userid string from source file
			dis.read(buffer, 0, useridLength);
			final String userid = new String(buffer, 0, useridLength, "utf-8");

			Log.d(TAG, String.format("C2SecurityManager.importKeyFile() - userid: %s", userid));

			dos = new DataOutputStream(new ByteArrayOutputStream());

			final byte[] symKey = generateSlowSymmetricKey(password, userid);

			Log.d(TAG, "Symmetric key (decrypt) derived");

			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream out = new DataOutputStream(bos);
			decryptStream(dis, out, symKey);

			// This byte-arraystream contains prefix, public- and private key
			final byte[] keydata = bos.toByteArray();

			//Read from decrypted stream
			final DataInputStream cin = new DataInputStream(new ByteArrayInputStream(keydata));

			final byte[] prefix = C2CALL_KP_PREFIX.getBytes("utf-8");

			int avail = 0;
			if((avail = cin.read(buffer, 0, prefix.length)) < prefix.length){
				Log.w(TAG, "* * * Warning: Unexpected end of file found: no C2CALL_KP_PREFIX");
				return null;
			}

			if(!C2CALL_KP_PREFIX.equals((new String(buffer, 0, avail, "utf-8")))){
				Log.w(TAG, "* * * Warning: missing prefix C2CALL_KP_PREFIX");
				return null;
			}

			//Read Public Key Data
			final int pubKeyLen = cin.readInt();	
			final byte[] pubKeyData = new byte[pubKeyLen];
			Log.d(TAG, "C2SecurityManager.importKeyFile() - pubkey length: " + pubKeyLen);

			int pklen = cin.read(pubKeyData);

			if(pklen != pubKeyLen){
				Log.w(TAG, "* * * Warning: Unexpected end of file found while reading pubkey: " + pklen + "/" + pubKeyLen);
				return null;
			}

			//Read Private Key Data
			final int privKeyLen = cin.readInt();
			final byte[] privKeyData = new byte[privKeyLen];			
			Log.d(TAG, "C2SecurityManager.importKeyFile() - prvkey length: " + privKeyLen);

			int prlen = cin.read(privKeyData);

			if(prlen != privKeyLen){
				Log.w(TAG, "* * * Warning: Unexpected end of file found while reading prvkey: " + prlen + "/" + privKeyLen);
				return null;
			}

			PublicKey publicKey = generatePublicKey(pubKeyData);
			PrivateKey privateKey = generatePrivateKey(privKeyData);

			KeyPair kp = new KeyPair(publicKey, privateKey);

			Log.d("TAG", "C2SecurityManager.importKeyFile() - KeyPair: \n" + kp);
			return kp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{			
			try {
				if(dos != null) dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if(dis != null) dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	private static void decryptStream(final DataInputStream dis, final DataOutputStream dos, final byte[] key) throws Exception{
		byte[] block = new byte[MAX_BLOCK_LENGTH];
		int blockLength = 0;
		
		int i = 0;
		// While not fully processed
		int available = 0;
		
		while (dis.available() > 0) {
			//Read bytes in current loop-interation for decryption
			// For every block it reads 4 bytes length information first.
			blockLength = dis.readInt();
			Log.d(TAG, String.format("Decrypting Block: %d, blockLength: %d, available: %d", i, blockLength, dis.available()));
			available = dis.read(block, 0, blockLength);
			
			if (available > 0) {
				available = Math.min(available, MAX_BLOCK_LENGTH);
				byte[] decryptedBlock = decryptAES(block, 0, blockLength, key);

				if(i == 0){
					Log.d(TAG, String.format("1. block decrypt: ----\n%s\n---------", 
							Base64.encodeToString(block, 0, blockLength, Base64.NO_WRAP)));
				}
				//write decrypted bytes to file
				if (null != decryptedBlock) {
					dos.write(decryptedBlock);
				}
				i++;
			} else {
				Log.w(TAG, "Unexpected EOF while decoding blocks!");
				throw new EOFException("Unexpected EOF while decoding blocks");
			}
		}
		
		//write remaining bytes in buffer to file
		dos.flush();
	}
	
	private static void encryptStream(InputStream dis, DataOutputStream dos, final byte[] key) throws IOException, Exception{
		int len = 0;
		int i = 0;
		final byte[] block = new byte[MAX_BLOCK_LENGTH - 11];

		// While not fully processed
		while ((len = dis.read(block)) > 0) {
			Log.d(TAG, String.format("Encrypting Block: %d, blockLength: %d, available: %d", i, len, dis.available()));
			byte[] encData = encryptAES(block, 0, len, key);
			
			if (null != encData) {
				writeBytes(dos, encData);
			}
			i++;
		}
		dos.flush();
	}
	
	public static boolean hasPadding(){
		return true;
	}

}
