/*
 * Integer result codes, grouped by the kind of request they answer: vouchers, registration and
 * login, friends, Facebook accounts, and session, token and credit checks. The groups reuse the
 * same numbers. RESULT_VOUCHERVALID, RESULT_SUCCESS and RESULT_FBSUCCESS are all 0, and 1 is
 * shared by three constants. So a bare value can only be mapped to a constant when the caller
 * knows which group it belongs to.
 */
package com.belmevia.sdk.pub.client;

public class SCError {
	/**
	 * Voucher outcomes; 0 and 1 here collide with RESULT_SUCCESS and RESULT_REGISTRATIONSENT
	 * below.
	 */
	public static final int RESULT_VOUCHERVALID = 0;
	public static final int RESULT_VOUCHERINVALID = 1;
	public static final int RESULT_DIGITSAUTH_FAILED = 46;
	
	public static final int RESULT_REGISTRATIONSENT = 1;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CONFIRMSUCCESS = 6;
	public static final int RESULT_ALREADYCONFIRMED = 7;
	public static final int RESULT_NOTCONFIRMED = 5;
	public static final int RESULT_INVALIDPASSWORD = 2;
	public static final int RESULT_USERNOTFOUND = 22;
	public static final int RESULT_INTERNALERROR = 3;
	public static final int RESULT_INVALIDEMAIL = 4;
	public static final int RESULT_ALREADYREGISTERED = 77;
	public static final int RESULT_NUMBERALREADYREGISTERED = 78;
	
	public static final int RESULT_NOTREGISTERED = 11;
	public static final int RESULT_PASSWORDNOTSAME = 12;
	public static final int RESULT_PASSWORDLENGTH = 13;
	public static final int RESULT_ERROR = 14;
	public static final int RESULT_FRIENDALREADYMEMBER = 9;
	public static final int RESULT_FRIENDINVITESENT = 8;
	public static final int RESULT_INALIDCOMMENT = 10;
	public static final int RESULT_FRIENDALREADYFRIEND = 15;
	public static final int RESULT_FRIENDRELATIONDELETED = 16;
	public static final int RESULT_MAILNOTSEND = 17;
	
	public static final int RESULT_MAINTENENCE = 20;
	
	/**
	 * The Facebook group restarts at 0, so 7, 8 and 9 equal RESULT_ALREADYCONFIRMED,
	 * RESULT_FRIENDINVITESENT and RESULT_FRIENDALREADYMEMBER.
	 */
	public static final int RESULT_FBSUCCESS = 0;
	public static final int RESULT_FBSUCCESSWITHOUTFRIENDS = 1;
	
	public static final int RESULT_FBACCOUNTALREADYCONNECTED = 7;
	public static final int RESULT_FBOIDINUSE = 8;
	public static final int RESULT_FBNOCMDREGISTER = 9;
	public static final int RESULT_FBEMAILINUSE = 10;
	public static final int RESULT_FBERROR = 11;
	public static final int RESULT_FBINVALIDEMAIL = 12;
	public static final int RESULT_FBINVALIDPASSWORD = 6;
	
	public static final int RESULT_FBNOUSER = 5;
	public static final int RESULT_FBNOFBID = 4;
	public static final int RESULT_FBNOPASSWORD = 3;
	public static final int RESULT_FBNOEMAIL = 2;
	
	/**
	 * Codes from 44 to 58 appear only once in this class.
	 */
	public static final int RESULT_EXTENDED_VALIDATION_REQUIRED  = 58;
	
	public static final int RESULT_INVALIDSESSION		= 44;
	public static final int RESULT_INVALIDPIN			= 45;
	
	public static final int RESULT_INVALIDTOKEN			= 55;
	public static final int RESULT_NOT_ENOUGH_CREDIT 	= 56;
	public static final int RESULT_SERVICE_ACCESS_DENIED = 57;
}
