package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCNumberVerificationHandler;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNumberNotVerifiedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends SMS and computes into how many parts a text is split depending on the character set used.
 * In case of using only single byte characters a message can contain up to 160 characters. 
 * If using wide characters only up to 70 characters are allowed to be contained in a single SMS. 
 */
public class SmsSender {

	/**
	 * Returns amount of chars that can be contained in a single SMS. 
	 * 
	 * @param text Text to be analyzed, containing single, wide (e.g. chinese letters) or a mix of both.
	 * @return 0 for an empty text, else 160 or 70.
	 */
	public static int getCharsPerSms(String text){
		if(StringUtil2.isEmpty(text))
			return 0;
		return (StringUtil2.hasWideChar(text)) ? 70 : 160;
	}
	
	/**
	 * Rounds up to whole parts. For example, 161 single-byte chars at 160 per SMS give 1 part plus
	 * remainder 1, so 2 parts. 140 wide chars at 70 give exactly 2 parts.
	 */
	public static int getSmsPartCount(String text){
		if(StringUtil2.isEmpty(text))
			return 0;
		int partCount = 0;
		int charsPerSms = getCharsPerSms(text);
		int remainder = 0;
		
		partCount = text.length() / charsPerSms;
		remainder = text.length() % charsPerSms;

		if(remainder != 0)
			++partCount;
		
		return partCount;
	}

	/**
	 * Returns 0 if the message was handled, 1 on missing credit and 3 if the number is not verified.
	 */
	public static int sendSms(Context ctx, Handler handler, String userId, String xcallerId, String number, SCBaseRichMessageSendObject multiMessage, int totalSmsCount){
		// The part count comes from the number string. The cost is totalSmsCount times this count,
		// both in the credit check and in the deduction below.
		int totalCharCount = getSmsPartCount(number);
		if(!hasEnoughCredit(ctx, totalSmsCount, totalCharCount))
			return 1;
		
		
		// Credit is checked first, so missing credit returns 1 even when the number is also
		// unverified.
		if(!SCProfileHandler.instance().isSmsAvailable()){
			EventBus.getDefault().post(new SCNumberNotVerifiedEvent(SCNumberVerificationHandler.VerifyFlag.SMS));
			return 3;
		}
		boolean success = false;
		// For example, 2 messages of 3 parts each deduct 6 from the local credit.
		int smsCount = (totalSmsCount * totalCharCount);
		
		Ln.d("fc_test", "userid: %s, xcallerid: %s", userId, xcallerId);

		if(multiMessage == null){
			success = C2CallServiceMediator.getInstance().sendMessage(userId, xcallerId, number);
		}
		else{
			success = sendMultiMessage(userId, xcallerId, number, multiMessage);
		}
		Ln.d("fc_test", "success: %b", success);
		// A failed send deducts nothing and still returns 0.
		if(success){
			final SCCredit credit = SCCoreFacade.instance().getCredit();
			// Reached only after a successful send, so the message counts as handled here.
			if(credit == null)
				return 0;
			// The local amount is lowered and posted at once, and the server refresh follows 2000
			// ms later.
			int newCredit = credit.getMoneyAmount().getAmount() - smsCount;
			credit.getMoneyAmount().setAmount(newCredit);
			EventBus.getDefault().post(credit);
			final Timer timer = new Timer();

			// Refresh the user's credit after a short delay
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						C2CallServiceMediator.getInstance().refreshUserCredit();
					} finally {
						timer.cancel();
					}
				}
			}, 2000);
		}

		return 0; 

	}
	
	
	public static boolean  sendMultiMessage(String userId, String xcallerId, String number, SCBaseRichMessageSendObject multiMessage){
		Ln.d("fc_tmp", "SmsExtra.sendMultiMessage()");
		if(multiMessage == null)
			return false;
		// type must match the concrete subclass, or the cast throws ClassCastException. Types 0 to
		// 3 are location, place, vCard and media.
		switch(multiMessage.type){
		case 0:{
			SCLocationSendObject sm = (SCLocationSendObject)multiMessage;
			SCRichMessagingManager.instance().sendLocation(userId, xcallerId, sm.location, sm.address, number, true);
			break;
		}
		case 1:{
			SCGooglePlaceSendObject sm = (SCGooglePlaceSendObject)multiMessage;
			SCRichMessagingManager.instance().sendLocation(userId, xcallerId, sm.place, number, true);
			break;
		}
		case 2:{
			SCFriendSendObject sm = (SCFriendSendObject)multiMessage;
			SCRichMessagingManager.instance().sendVCard(userId, xcallerId, sm.encodedFriends.toArray(new String[sm.encodedFriends.size()]), number, true);
			break;
		}
		case 3:{
			SCMediaSendObject so = (SCMediaSendObject)multiMessage;
			SCRichMessagingManager.instance().sendRichMessage(userId, xcallerId, so.path, so.bucket, number, true);
			break;
		}
		default:
			Ln.d("fc_tmp", "* * * Warning: SmsExtra.sendMultiMessage() - unhandled type: %d", multiMessage.type);
			return false;
		}
		
		// Returns true for handled types, regardless of what the manager calls did.
		return true;

	}
	
	
	private static boolean hasEnoughCredit(Context ctx, int messageCount, int partCount){
		// When the SDK disables the credit check, every send passes here.
		if(C2CallSdk.instance().isUseSMSCreditCheck() == false)
			return true;
		if(messageCount < 0)
			return false;
		final SCCredit credit = SCCoreFacade.instance().getCredit();
		// No known credit fails the check without posting an event.
		if(credit == null)
			return false;
		int requiredCredits = messageCount * partCount;
		Ln.d("fc_tmp", "Checking credits: %d / %d", requiredCredits, credit.getMoneyAmount().getAmount());
		if(requiredCredits > credit.getMoneyAmount().getAmount()){
			// The required credit reuses the available credit's money amount and VAT flag as a
			// template, with the required count as the amount.
			final SCCredit required = new SCCredit(new SCMoneyAmount(requiredCredits, credit.getMoneyAmount()), credit.isVat());
			postInsufficientCredit(required, credit);
			return false;
		}
		return true;
	}

	
	private static void postInsufficientCredit(SCCredit required, SCCredit available){
		EventBus.getDefault().post(new SCInsufficientCreditEvent(required, available));
	}

}
