/*
 * Stores and checks a phone-number verification code: a numeric code is sent to the number by
 * message, its MD5 hex digest, the number and the code length are kept in preferences and mirrored
 * in a cached VerificationData, and a typed code is later hashed and compared with the stored
 * digest. A match clears the stored data and may mark the number as verified in the user profile,
 * while a mismatch raises a persisted wrong-code counter. The synchronized methods share the cache
 * and the digest object on the singleton instance.
 */
package com.belmevia.sdk.pub.facade;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.util.RandomUtil;
import com.belmevia.sdk.lib.util.HashUtil;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class SCVerifyNumberFacade {
	
	/**
	 * In-memory copy of the three saved preference values; md5Code holds the hex digest, never the
	 * plain code.
	 */
	public static class VerificationData {
		public String number;
		public int codeLength;
		public String md5Code;
		
		@Override
		public String toString() {
			return "VerificationData [number=" + number + ", codeLength="
					+ codeLength + ", md5Code=" + md5Code + "]";
		}
	}

	private static SCVerifyNumberFacade __instance = new SCVerifyNumberFacade();
	/**
	 * Shared digest, reset before each use in saveVerificationData, which is synchronized so two
	 * hashes cannot interleave.
	 */
	private MessageDigest _md5;
	private VerificationData _data = null;
	
	/**
	 * Template only; generateCode clones it before changing the digit count, so the shared
	 * instance keeps its five-digit pattern.
	 */
	private static DecimalFormat __codeFormat = new DecimalFormat("00000");
	
	protected SCVerifyNumberFacade() {
		try {
			_md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public static SCVerifyNumberFacade instance(){
		return __instance;
	}
	
	/**
	 * Removes the wrong-code counter as well, and dropping the cache makes the next
	 * getVerificationData reread preferences and return null.
	 */
	public synchronized void clearSavedData(Context context){
		PreferenceUtil.removePreference(context, context.getString(R.string.key_verifynumber_saved_number));
		PreferenceUtil.removePreference(context, context.getString(R.string.key_verifynumber_saved_code));
		PreferenceUtil.removePreference(context, context.getString(R.string.key_verifynumber_saved_code_length));
		PreferenceUtil.removePreference(context, context.getString(R.string.key_verifynumber_wrong_code_count));
		
		_data = null;
	}
	
	/**
	 * Pads the random value with leading zeros to the requested length, e.g. length 4 and a random
	 * value of 42 give "0042". For length 10 or more, 10^length exceeds the int range and the cast
	 * yields Integer.MAX_VALUE.
	 */
	public String generateCode(int length){
		
		int maxNumber = (int) Math.pow(10, length);
		int randomNumber = RandomUtil.nextRandom(maxNumber);
		
		DecimalFormat codeFormat = (DecimalFormat) __codeFormat.clone();
		codeFormat.setMinimumIntegerDigits(length);
		return codeFormat.format(randomNumber);
	}
	
	public int getCodeLength(Context context){
		return PreferenceUtil.getInt(context, context.getString(R.string.key_verifynumber_saved_code_length), 0);
	}
	
	/**
	 * Once the cache is filled it is returned without rereading preferences; a missing length
	 * falls back to 0.
	 */
	public synchronized VerificationData getVerificationData(Context context){
		if(_data != null)
			return _data;
		
		final String number = PreferenceUtil.getStringRes(context, R.string.key_verifynumber_saved_number, null);
		final String md5Code = PreferenceUtil.getStringRes(context, R.string.key_verifynumber_saved_code, null);
		final int codeLength = PreferenceUtil.getInt(context, context.getString(R.string.key_verifynumber_saved_code_length), 0);
		
		// An empty number or digest counts as no data, so nothing is cached.
		if(StringUtil2.isEmpty(number) || StringUtil2.isEmpty(md5Code))
			return null;
		
		_data = new VerificationData();
		_data.number = number;
		_data.md5Code = md5Code;
		_data.codeLength = codeLength;		
		
		return _data;
	}
	
	/**
	 * Stored count, or 0 when none has been written.
	 */
	public int getWrongCodeCount(Context context){
		return PreferenceUtil.getInt(context, context.getString(R.string.key_verifynumber_wrong_code_count), 0);
	}
	
	/**
	 * Read, add one, write back; a stored 2 becomes 3 and 3 is returned.
	 */
	public int incWrongCodeCount(Context context){
		int count = getWrongCodeCount(context);
		++count;
		
		setWrongCodeCount(context, count);
		return count;
	}
	
	/**
	 * Reads preferences directly, ignoring the cache, and only tests for null, so empty saved
	 * strings still count as available here but not in getVerificationData.
	 */
	public boolean isVerificationDataAvailable(Context context){
		final String number = PreferenceUtil.getStringRes(context, R.string.key_verifynumber_saved_number, null);
		final String md5Code = PreferenceUtil.getStringRes(context, R.string.key_verifynumber_saved_code, null);
		
		return (number != null && md5Code != null);
	}
	
	public synchronized int numberVerificationForRegister(String number, String verifyCode, boolean registerIfNotExisting){
		
		return C2CallServiceMediator.getInstance().numberVerify(number, verifyCode, registerIfNotExisting);
		
	}
	
	public void resetWrongCodeCount(Context context){
		setWrongCodeCount(context, 0);	
	}
	
	/**
	 * Returns the hex digest that was stored, or null for empty input without touching
	 * preferences.
	 */
	public synchronized String saveVerificationData(Context context, String number, String verifyCode){
		Ln.d("fc_tmp", "SCVerifyNumberFacade.saveVerificationData() - number: %s", number);
		if(StringUtil2.isEmpty(number) || StringUtil2.isEmpty(verifyCode))
			return null;
		
		_md5.reset();
		_md5.update(verifyCode.getBytes());
		
		final String encodedCode = StringUtil2.bytesToHex(_md5.digest()); 
		
		// A fresh code starts with a zero wrong-code count.
		resetWrongCodeCount(context);
		
		PreferenceUtil.putStringRes(context, R.string.key_verifynumber_saved_number, number);
		PreferenceUtil.putStringRes(context, R.string.key_verifynumber_saved_code, encodedCode);
		PreferenceUtil.putInt(context, context.getString(R.string.key_verifynumber_saved_code_length), verifyCode.length());
		
		
		// The cache is updated in place so it matches the preferences just written.
		if(_data == null)
			_data = new VerificationData();
		_data.number = number;
		_data.md5Code = encodedCode;
		_data.codeLength = verifyCode.length();
		
		Ln.d("fc_tmp", "SCVerifyNumberFacade.saveVerificationData() - saved: %s", _data);
		
		return encodedCode;
						
	}
	
	
	/**
	 * Send a verification code
	 * 
	 * @param context The app's context.
	 * @param number the number to validate.
	 * @param pin the verification code to send.
	 * 
	 * @return true if the message was sent and the code was saved.
	 */
	public synchronized boolean sendVerificationCode(Context context, String number, String pin, boolean autoAssignPhoneAccount){
		Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - sendVerificationCode: %s, autoUpdate: %b", number, autoAssignPhoneAccount);
		try	{
			final String message = context.getString(R.string.sc_verifynumber_pin_message, pin);
			// The code is saved only after the message was sent, so a failed send leaves any
			// earlier saved code in place.
			boolean success = C2CallServiceMediator.getInstance().sendMessage(number, null, message, true, autoAssignPhoneAccount, null, false);
			Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - sucess: %b", success);
			if(!success)
				return false;
			
			final String encodedCode = saveVerificationData(context, number, pin);
			
			return (encodedCode != null); 
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public void setWrongCodeCount(Context context, int count){
		PreferenceUtil.putInt(context, context.getString(R.string.key_verifynumber_wrong_code_count), count);	
	}
	
	public synchronized boolean updateProfileNumber(Context context, String number){

		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - number: %s", number);
		final SCProfile	profile = SCProfileHandler.instance().getProfile();
		
		profile.setOwnNumber(number);
		profile.setOwnNumberVerified(true);
		
		// The profile is posted as a sticky event before the server update, so subscribers see the
		// verified number even if that update returns false.
		EventBus.getDefault().postSticky(profile);
		return C2CallServiceMediator.getInstance().updateUserProfile(profile);
			
	}
		
	public synchronized boolean validateCode(Context context, String code, boolean autoUpdate) {
		
		Ln.d("fc_tmp", "SCVerifyNumberFacade.validateCode() - autoUpdate: %b", autoUpdate);
		
		VerificationData data = getVerificationData(context);
		if(data == null || StringUtil2.isEmpty(code)){
			return false;
		}
		
		// Must produce the same hex format as bytesToHex in saveVerificationData, or no code can
		// match.
		String hashedCode = HashUtil.md5(code);
		
		String savedCode = data.md5Code;
		String number = data.number;
		
		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - validate code: %s / %s...", savedCode, hashedCode);
		
		if(StringUtil2.anyEmpty(savedCode, hashedCode)){
			return false;
		}
			
		boolean success = savedCode.equals(hashedCode);
		
		Ln.d("fc_tmp", "SCVerifyNumberFacade.updateProfileNumber() - validate code: %s / %s ---> success: %b", savedCode, hashedCode, success);
			
		if(success){
			// Number was read before clearing, so the profile update still gets it after the cache
			// is dropped.
			clearSavedData(context);	
			if (autoUpdate)
				return updateProfileNumber(context, number);
		}
		else{
			incWrongCodeCount(context);
		}
		
		return success;
	}
	
}
