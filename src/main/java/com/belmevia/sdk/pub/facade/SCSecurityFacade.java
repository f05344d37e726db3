package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.security.C2SecurityManager;
import com.belmevia.lib.security.FileAndPassword;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SecurityUtil;
import com.belmevia.sdk.runtime.UserSecurityManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * Facade for the handling of chat end-to-end encryption
 */
public class SCSecurityFacade {
	
	private static final SCSecurityFacade __instance = new SCSecurityFacade();
	
	private SCSecurityFacade() {
	}
	
	
	public static SCSecurityFacade instance() {
		return __instance;
	}
	
	public String decrypt(Context context, String message, String failureString){
		return UserSecurityManager.decryptWithUserKey(context, message, failureString);		
	}
	
	
	
	/**
	 * Delete the current KeyPair and
	 * update user profile. 
	 * 
	 * NOTE: calling this method updates the user profile.
	 * 
	 * @param context cannot be null.
	 * 
	 * @return true if success, false if failed. 
	 * May fail because the keypair could not be
	 * deleted, because there is no profile, or because
	 * updating the profile failed.
	 */
	public boolean deleteAndUpdateKeypair(Context context){
		
		Ln.d("fc_tmp", "SCSecurityFacade.deleteAndUpdateKeypair()...");

		//remove the stored keypair
		if(!SecurityUtil.deleteKeyPair(context)){
			return false;
		}
		
		SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile == null){
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.deleteAndUpdateKeypair() - Profile is null");
			UserSecurityManager.getInstance().setKeyPair(context, null);
			return false; //if there is no user profile, there is nothing to do here
		}
		
		profile.setPublicKey(null, null);
		
		final boolean updateSuccess = SCCoreFacade.instance().updateProfile(profile);
		
		return updateSuccess;

	}
	
	/**
	 * Deletes only the keypair for this user. 
	 * Does not update the user profile.
	 * For an example usage: refer to
	 * deleteAndUpdateKeypair(Context context).
	 * 
	 * @param context must not be null.
	 * 
	 * @return true if success.
	 * 
	 * @see deleteAndUpdateKeypair(Context context).
	 */
	public boolean deleteKeyPair(Context context){

		return UserSecurityManager.getInstance().removeKeyPair(context);

	}
	
	/**
	 * Encrypt a plain text string
	 * with a public key.
	 * @param context App Context
	 * @param message Plain text that will be encrypted
	 * @param key Key to use for encryption
	 * @return Encrypted string
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws IOException
	 */
	public String encrypt(Context context, String message, PublicKey key) throws NoSuchPaddingException, ShortBufferException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, IOException{
		return C2SecurityManager.encryptMessageBase64(message, key);
	}
	

	/**
	 * Encrypt a file with a public key
	 * @param context App Context
	 * @param source Source file path
	 * @param publicKey Public key to use for encryption
	 * @param destination Destination file path
	 * @throws Exception
	 */
	public String encryptFile(Context context, String source, PublicKey publicKey, String destination) throws Exception{
		return C2SecurityManager.encryptFile(context, source, publicKey, destination);
	}
	
	
	public FileAndPassword exportKeyForUser(Context context) throws IOException {
		return UserSecurityManager.getInstance().exportKeyForUser(context);
	}
	
	
	public PrivateKey generatePrivateKey(String privKey) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		return C2SecurityManager.generatePrivateKey(privKey);
	}
	

	/**
	 * Generate a KeyPair via SecurityUtil for the current user.
	 * 
	 * @param context
	 * @return The KeyPair, or null if an error occurred.
	 * NOTE: this facade method is already doing profile update behind the scenes
	 * after a new keypair is generated, so no need to call profile update again afterwards. 
	 * 
	 */
	public KeyPair generateKeypair(Context context, boolean overwrite){

		KeyPair keyPair = null;

		try {

			Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()...");

			final String userId = SCProfileHandler.instance().getProfileUserId();
			if (StringUtil2.isEmpty(userId)) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - userid is empty");
				return null;
			}

			Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()... - userid: %s", userId);  

			Out<Boolean>out = new Out<Boolean>();
			keyPair = SecurityUtil.generateKeyPair(context,overwrite,out);

			if (keyPair == null) {
				Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - KeyPair is null");
				return null;
			}
			
			if(out.value){
				
				final SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile == null){
					Ln.w("fc_tmp", "* * * Warning: SCSecurityFacader.generateKeypair() - Profile is null");
					UserSecurityManager.getInstance().setKeyPair(context, null);
					return null;
				}
				
				profile.setPublicKey(keyPair.getPublic(), DeviceExtra.getDeviceName());
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair() - updating profile... - key: %s", profile.getPublicKeyString());
				final boolean updateSuccess = SCCoreFacade.instance().updateProfile(profile);
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair() - updating profile... - done, success: %b", updateSuccess);
				if(!updateSuccess){
					profile.setPublicKey(null, null);
					UserSecurityManager.getInstance().setKeyPair(context, null);
					return null;
				}
			}
			else{
				Ln.d("fc_tmp", "SCSecurityFacader.generateKeypair()... - done");
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}

		return keyPair;
	}
	
	
	/**
	 * Get the fingerprint of the given key for the current user.
	 * @param keyIndex index of the key.
	 * @return the fingerprint.
	 */
	public String getFingerprint(int keyIndex) {

		return UserSecurityManager.getInstance().getFingerprint(keyIndex);

	}
	
	/**
	 * Gets the current user's keypair. 
	 * Be careful to keep the private key secure.
	 */
	public KeyPair getKeyPair(){

		return UserSecurityManager.getInstance().getKeyPair();

	}
	
	public PrivateKey getPrivateKey(){
		KeyPair keyPair = getKeyPair();
		return (keyPair != null) ? keyPair.getPrivate() : null;
	}
	
	/**
	 * Import a key file
	 * @param activity
	 * @param data
	 * @param email
	 */
	public int importKeyFile(Activity activity, Uri data, String email){
		return UserSecurityManager.getInstance().handleEmailImport(activity, data, email);
	}
	
	public boolean isCorrectKey(KeyPair keyPair){

		return UserSecurityManager.getInstance().matchesProfileKey(keyPair);

	}
	
	/**
	 * Check if a string is encrypted
	 * @param message Message that will be checked
	 * @return True if encrypted, False if not encrypted
	 */
	public boolean isEncrypted(String message){
		return C2SecurityManager.isEncrypted(message);
	}

	/**
	 * Verifies if the user's private key already exists and matches the profile's public key. 
	 * @param context Must be non null.
	 * @return True if it matches, false if not.
	 */
	public boolean isPrivateKeyValid(Context context) {
		
		if(UserSecurityManager.getInstance() == null){
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.isPrivateKeyValid() - UserSecurityManager is not initialized");
			return false;
		}
		
		return UserSecurityManager.getInstance().hasCorrectKey(context);

	}
	
	/**
	 * Returns true if secure messaging is enabled in the app's resources.
	 * @param context cannot be null
	 * @return true if enabled, false if disabled..
	 */
	public boolean isSecureMessagingEnabled(Context context) {
		
		return "true".equalsIgnoreCase(context.getString(R.string.sc_enable_secure_messaging));
		
	}
	
	/**
	 * Opens dialog to import Key file
	 * @param activity
	 * @param data
	 * @return True if no error occurred
	 */
	public boolean openImportKeyFileDialog(Activity activity, Uri data){
		return UserSecurityManager.getInstance().showEmailImportDialog(activity, data);
	}
	
	/**
	 * Set the public key of the given keyPair in the current user's profile and update the profile.
	 * If keyPair is NULL, the public key in the user's profile is set to NULL.
	 * If the update succeeds, the keyPair is stored as the current keypair,
	 * otherwise the current keypair is set to NULL.
	 * 
	 * @param context
	 * @param keyPair
	 * @return true if the profile was updated
	 */
	public boolean setAndUpdateKeypair(Context context, KeyPair keyPair){
		
		Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()...");
		
		final SCProfile profile = SCProfileHandler.instance().getProfile();
		if(profile == null){
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.setAndUpdateKeypair() - Profile is null");
			UserSecurityManager.getInstance().setKeyPair(context, null);
			return false;
		}
		
		profile.setPublicKey((keyPair != null) ? keyPair.getPublic() : null, DeviceExtra.getDeviceName());
		
		final boolean success = SCCoreFacade.instance().updateProfile(profile);
		Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - updated profile: %b", success);
		
		if(success){
			UserSecurityManager.getInstance().setKeyPair(context, keyPair);
		
			Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - set key:\npub: %s", (keyPair != null) ? keyPair.getPublic() : null);
			Ln.d("fc_tmp", "SCSecurityFacade.setAndUpdateKeypair()... - done.");
		}
		else{
			profile.setPublicKey(null, null);
			UserSecurityManager.getInstance().setKeyPair(context, null);
		}
		
		return success;

	}

	
	/**
	 * Set the KeyPair in the UserSecurityManager.
	 * This does not update the profile.
	 * @param context Context for accessing shared prefs. Must not be null.
	 * @param keyPair The KeyPair to set.
	 * 
	 * @see setAndUpdateKeypair(Context context, KeyPair keyPair)
	 */
	public void setKeyPair(Context context, KeyPair keyPair){

		UserSecurityManager.getInstance().setKeyPair(context, keyPair);

	}
	
	
	public String toBase64(Key key){
		
		return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
	}
	
	/**
	 * Try to decrypt a message with current user PrivateKey,
	 * return failureString if failed.
	 * Note that this will call decrypt() and catch
	 * any exception that may occur and print the exception
	 * stack trace.
	 * 
	 * @param context
	 * @param message
	 * @param failureString
	 * 
	 * @return the decrypted message, or failureString if decryption failed.
	 */
	public String tryDecrypt(Context context, String message, String failureString) {
		
		return tryDecrypt(context, null, message, failureString);
		
	}
	
	/**
	 * Decrypt a message with the user's key, using
	 * R.string.sc_encrypted_message as failure string.
	 * 
	 * @param context The application context. Must not be null.
	 * @param message The message to decrypt.
	 * @return The decrypted message
	 */
	public String decrypt(Context context, String message) {
		
		return decrypt(context, message, context.getString(R.string.sc_encrypted_message));
		
	}
	
	/**
	 * Decrypt a message.
	 * 
	 * @param context Context for accessing shared preferences.
	 * @param key The key to use, or null to use the current user's key.
	 * @param message The message to decrypt.
	 * @param failureString The message to return if decryption fails.
	 * 
	 *  @return Decrypted message. If failed, will return the
	 *  failureString.
	 */
	public String tryDecrypt(Context context, PrivateKey key, String message, String failureString){
		
		try {
			
			return decrypt(context, key, message);
		} 
		catch(Exception ex){
			ex.printStackTrace();
		}
		return failureString;
	}
	
	/**
	 * Decrypt a message.
	 * 
	 * @param context The application context for accessing shared preferences. Must not be null.
	 * @param key The key to use, or null to use the current user's private key.
	 * @param message The message to decrypt.
	 * @return The decrypted message, or the message itself if it is not encrypted
	 * @throws NoSuchPaddingException
	 * @throws IOException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException if no key is available
	 */
	public String decrypt(
			Context context, 
			PrivateKey key,
			String message) 
			throws NoSuchPaddingException, IOException, BadPaddingException, IllegalBlockSizeException, InvalidKeyException {
		
		if(!C2SecurityManager.isEncrypted(message))
			return message;
		String decrypted = message;
		Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - explicit key: %b", key != null);
		
		if(key == null){
			key = (UserSecurityManager.getInstance() != null && UserSecurityManager.getInstance().getKeyPair() != null ? UserSecurityManager.getInstance().getKeyPair().getPrivate() : null);
		}
		Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - key to use: %b", key != null);
		if(key == null){
			Ln.w("fc_tmp", "* * * Warning: SCSecurityFacade.decrypt() - no key found for user!");
			throw new InvalidKeyException("key must not be null");
		}
		
		//Decrypt

		try {
			decrypted = C2SecurityManager.decryptMessage(message, key);
			Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - decryption success!");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} catch (ShortBufferException e) {
			throw new IOException(e);
		} catch (NoSuchProviderException e) {
			throw new IOException(e);
		} 
		
		Ln.d("fc_tmp", "SCSecurityFacade.decrypt() - decrypted with group key:\n\tenc: %s", message);
		
		return decrypted;
		
	}
	
	
	
	
	/**
	 * Encrypt a given String with the given Public Key.
	 * 
	 * @param strPublicKey The public key that will be used for encryption.
	 * @param message The message to encrypt.
	 * @return An encrypted string.
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 * @throws IOException
	 * @throws InvalidKeySpecException 
	 */
	public String encrypt(Context context, String message, String strPublicKey)
            throws NoSuchPaddingException, ShortBufferException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException, IOException, InvalidKeySpecException {

        return C2SecurityManager.encryptMessageBase64(message, strPublicKey);

    }
	
	/**
	 * Encrypt a file with a public key. 
	 * calls generatePublicKey internally.
	 * 
	 * @param context For intermediate IO operations, must not be null.
	 * @param inputFile Name of Input File, must not be null
	 * @param publicKey, the public key.
	 * @param outputFile Name of Output File, must not be null
	 * @throws Exception if failed.
	 */
	public String encryptFile(Context context, String inputFile, 
			String publicKey, 
			String outputFile) throws Exception{
		 
		return encryptFile(context, inputFile, C2SecurityManager.generatePublicKey(publicKey), outputFile);
		
	}

}
