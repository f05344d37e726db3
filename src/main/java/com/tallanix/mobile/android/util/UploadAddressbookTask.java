package com.tallanix.mobile.android.util;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.util.Out;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Thread meant to upload the addressbook for the
 * current user. Uploading is currently disabled,
 * so running this thread only logs that nothing
 * is done.
 */
public class UploadAddressbookTask extends Thread  {
	
	/**
	 * Kept from construction; run() returns before reading it.
	 */
	private final boolean _forceUpdate;
	
	/**
	 * Preference key for the datacount of the address-book
	 * from the last upload.
	 */
	public static final String PREF_ADDRESSBOOK_DATA_COUNT = "sw_last_addressbook_data_count";
	private static boolean __isUploading;
	
	/**
	 * Create a new instance with {@code forceUpdate} 
	 * set to false.
	 */
	public UploadAddressbookTask() {
		this(false);
	}
	
	/**
	 * Create a new instance with the given value 
	 * for {@code forceUpdate}
	 * @param forceUpdate TRUE if an update is forced
	 * 						regardless of the last 
	 * 						data count
	 */
	public UploadAddressbookTask(final boolean forceUpdate) {
		_forceUpdate = forceUpdate;
	}

	@Override
	public void run() {
		try {
			Ln.d("tallanix", "TallanixApp.UploadAddressbookTask()...");
			
			// Uploading the addressbook is disabled
			Ln.d("tallanix", "TallanixApp.UploadAddressbookTask()... uploading addressbook is disabled -> do nothing!");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * A null list yields an empty list. Each number is formatted into the registration pattern,
	 * keeping the input order.
	 */
	private List<String> getGeneratedMailsFromNumbers(final List<String> numbers) {
		List<String> generated = new ArrayList<String>();
		if(numbers == null)
			return generated;
		
		final String pattern = C2CallSdk.context().getString(R.string.sc_number_registration_pattern);
		
		for(String number : numbers) {
			String mail = String.format(pattern, number);
			Ln.d("tallanix", 
					"TallanixApp.getGeneratedMailsFromNumbers() - %s", mail);
			generated.add(mail);
		}
		return generated;
	}
	
	/**
	 * Returns true at once when the entry count differs from the stored count, and in that case
	 * hash is left unset.
	 */
	private boolean isUpdateNecessary(final List<String> data, final Out<String> hash) {
		final int lastSize = Pref.user().getAddressBookDataCount();
		Ln.d("tallanix", "TallanixApp.isUpdateNecessary()... last: %d / cur: %d", lastSize, data.size());
		if(lastSize != data.size()) {
			Ln.d("tallanix", "TallanixApp.isUpdateNecessary() - diffrent entry count -> true");
			return true;
		}
		
		// Sorts the caller's list in place, so the hash does not depend on input order.
		Collections.sort(data);
		int dataHash = data.hashCode();
		// Hash of the sorted list as a decimal string; different data with the same hash is
		// treated as unchanged.
		final String sHash = "" + data.hashCode(); 
		final String lastHash = Pref.user().getAddressBookDataHash();
		Ln.d("tallanix", "TallanixApp.isUpdateNecessary() - lastHash: %s / newHash: %s", lastHash, sHash);
		if(hash != null)
			hash.value = sHash;
			
		return !sHash.equals(lastHash);
		
	}
}
