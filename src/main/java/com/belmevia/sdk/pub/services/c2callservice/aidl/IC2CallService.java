/*
 * Binder interface for the SDK's service. Stub is the base of an in-process implementation, and
 * asInterface turns the binder received on connection back into that object. Stub has no
 * onTransact and asInterface builds no proxy, so every method below is a direct Java call on the
 * local object.
 */
package com.belmevia.sdk.pub.services.c2callservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.belmevia.sdk.lib.common.aidl.IAPIResponse;
import com.belmevia.sdk.lib.common.aidl.IBroadcast;
import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.common.aidl.IInvitedList;
import com.belmevia.sdk.lib.common.aidl.MoneyAmount;
import com.belmevia.sdk.lib.common.aidl.OpenInvite;
import com.belmevia.sdk.lib.common.aidl.Profile;
import com.belmevia.sdk.lib.common.aidl.RegistrationData;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;
import com.belmevia.sdk.pub.common.SCBroadcastList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binder interface of C2CallService (implemented by C2CallServiceSlave, used by C2CallServiceMediator).
 */
public interface IC2CallService extends IInterface
{
	public static abstract class Stub extends Binder implements IC2CallService
	{
		/**
		 * Used by both attachInterface and queryLocalInterface, so the lookup in asInterface finds
		 * the stub registered in the constructor.
		 */
		private static final String DESCRIPTOR = "com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallService";

		public Stub()
		{
			// Registers this object under DESCRIPTOR; without this, queryLocalInterface returns
			// null and asInterface yields null even in-process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service runs in the app's own process, so the binder handed to onServiceConnected is
		 * the stub itself; a binder of another process is not served (null).
		 */
		public static IC2CallService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// An object registered under the descriptor that does not implement IC2CallService
			// also gives null rather than a ClassCastException.
			return iin instanceof IC2CallService ? (IC2CallService) iin : null;
		}

		@Override
		public IBinder asBinder()
		{
			// The stub is its own binder, as a local IInterface object is.
			return this;
		}
	}

	/**
	 * Every method declares RemoteException. Since asInterface hands out only the local stub, no
	 * binder transaction stands between caller and implementation, so whether it is thrown rests
	 * with the implementation alone.
	 */
	boolean commitAddresses(String addresses) throws RemoteException;
	boolean inviteFriend(IInvitation invitation) throws RemoteException;
	/**
	 * refreshMSGHistory and refreshCallHistory share forceDB and a maxDays limit, and only the
	 * message one adds useDeletedAPI. Like the other refresh calls around them, they return void.
	 */
	void refreshMSGHistory(boolean useDeletedAPI, boolean forceDB, int maxDays) throws RemoteException;
	void refreshCallHistory(boolean forceDB, int maxDays) throws RemoteException;
	void refreshRelationEvents() throws RemoteException;
	void retrieveProfile() throws RemoteException;
	void refreshFriends() throws RemoteException;
	void refreshOpenInvites() throws RemoteException;
	void refreshContacts() throws RemoteException;
	/**
	 * The two price queries differ in inputs: the Xml form takes a currency code, and the String
	 * form adds a timeUnitString. Both carry the isVat and isSms switches and return one String.
	 */
	String getPriceOfNumberXml(String number, String currencyCode, boolean isVat, boolean isSms) throws RemoteException;
	boolean writeContact(String contactXML) throws RemoteException;
	String getPriceOfNumberString(String number, String currency, boolean isVat, String timeUnitString, boolean isSms) throws RemoteException;
	boolean deleteGroup(String groupId) throws RemoteException;
	/**
	 * properties is typed Map<Object, Object>, so its keys and values are unchecked Objects; tags
	 * is a list of strings.
	 */
	IAPIResponse writeTimeline(String msgid, String caller, String callee, String eventType, String message, String mediaKey, int mediaWidth, int mediaHeight, List<String> tags, Map<Object, Object> properties) throws RemoteException;
	String getTimeline(long startTime) throws RemoteException;
	boolean deleteTimeline(String msgid) throws RemoteException;
	boolean dislikeTimeline(String msgid) throws RemoteException;
	boolean likeTimeline(String msgid) throws RemoteException;
	String didReserveNumber(String countryCode, String areaCode, String googleAuthToken) throws RemoteException;
	/**
	 * The DID calls take the purchase receipt in two forms: didOrderNumber takes a String, while
	 * didExtendNumber and didOrderReservedNumber take an IBillingReceipt. All return int, as do
	 * didReorderNumber and didCancelNumber, which take only didnum.
	 */
	int didOrderNumber(int didnum, String country, String areaCode, String priceModel, String receipt) throws RemoteException;
	/**
	 * The three invite decisions by idnum return boolean. confirmInvite and rejectInvite further
	 * down take an OpenInvite instead and return void.
	 */
	boolean confirmInviteForId(int idnum) throws RemoteException;
	boolean blockInviteForId(int idnum) throws RemoteException;
	boolean revokeInviteForId(int idnum) throws RemoteException;
	boolean addInviteForEmail(String email, String comment) throws RemoteException;
	String getGroup(String groupId) throws RemoteException;
	/**
	 * joinBroadcast and joinGroup return int, unlike the boolean results of updateBroadcast and
	 * deleteBroadcast.
	 */
	int joinBroadcast(String groupId) throws RemoteException;
	boolean updateBroadcast(IBroadcast broadcast, boolean silent) throws RemoteException;
	boolean deleteBroadcast(String groupId) throws RemoteException;
	/**
	 * createBroadcast returns a String and updateBroadcast a boolean; both take the silent flag
	 * along with the IBroadcast.
	 */
	String createBroadcast(IBroadcast broadcast, boolean silent) throws RemoteException;
	/**
	 * getBroadcast takes an array of group ids. It, listBroadcast and listMyBroadcasts all answer
	 * with SCBroadcastList, and the list calls take a long after value and an int limit.
	 */
	SCBroadcastList getBroadcast(String[] groupIds) throws RemoteException;
	SCBroadcastList listBroadcast(boolean isAlive, long after, int limit) throws RemoteException;
	String deleteCallForward() throws RemoteException;
	String getRecordingFile() throws RemoteException;
	int stopRecording() throws RemoteException;
	/**
	 * Recording: startRecording takes a path and returns int, stopRecording returns int,
	 * getRecordingFile returns a String and isRecording a boolean.
	 */
	int startRecording(String path) throws RemoteException;
	void useInReplyTo(String msgId) throws RemoteException;
	boolean updateRelationEvents(String xml) throws RemoteException;
	String saveCallForward(String number) throws RemoteException;
	IInvitedList listOpenInvitations() throws RemoteException;
	IInvitedList listRequestedInvitations() throws RemoteException;
	ICallMeLink getCallmeLink() throws RemoteException;
	boolean setCallmeLinkActive(boolean value) throws RemoteException;
	boolean changePassword(String password) throws RemoteException;
	void confirmInvite(OpenInvite invite) throws RemoteException;
	boolean renewSession() throws RemoteException;
	boolean sendReadReport(String receiver, String messageId) throws RemoteException;
	int logout() throws RemoteException;
	int didReorderNumber(int didnum) throws RemoteException;
	String didTarifInfo() throws RemoteException;
	int didCancelNumber(int didnum) throws RemoteException;
	int didExtendNumber(int didnum, String country, String pricemodel, IBillingReceipt receipt) throws RemoteException;
	int didOrderReservedNumber(int didnum, String country, String number, String priceModel, IBillingReceipt receipt, String googleAuthToken) throws RemoteException;
	/**
	 * Vendor calls: create, update and delete return IAPIResponse, while getVendor returns a plain
	 * String.
	 */
	IAPIResponse createVendor(String vendorXML) throws RemoteException;
	IAPIResponse deleteVendor(String vendorId) throws RemoteException;
	IAPIResponse updateVendor(String vendorXML) throws RemoteException;
	String getVendor(String vendorId) throws RemoteException;
	String getCampaignStatus(String campaignId) throws RemoteException;
	String getUserInfo(String userid, String email) throws RemoteException;
	String createGroup(String groupXml) throws RemoteException;
	/**
	 * Campaign calls split by result. Create, update, review, activate, deActivate, delete,
	 * getCampaignVoucher and uploadVoucherList return IAPIResponse. getCampaign, getCampaignStatus
	 * and the list calls return a String.
	 */
	IAPIResponse createCampaign(String xmlString) throws RemoteException;
	IAPIResponse updateCampaign(String xmlString) throws RemoteException;
	IAPIResponse reviewCampaign(String campaignId, boolean activate) throws RemoteException;
	List<String> getCountriesForAccessNumbers() throws RemoteException;
	boolean registerAps(int type, int service, String deviceToken) throws RemoteException;
	boolean redeemVoucher(String code) throws RemoteException;
	/**
	 * Registration comes in two forms taking the same RegistrationData and googleAuthToken; one
	 * returns an int and the WithApiResponse form a String.
	 */
	int registerNewUser(RegistrationData registrationData, String googleAuthToken) throws RemoteException;
	String registerNewUserWithApiResponse(RegistrationData registrationData, String googleAuthToken) throws RemoteException;
	String getSessionId() throws RemoteException;
	/**
	 * fbLogin, login, loginWithSession and loginWithToken all return int. Of these, only fbLogin
	 * and login take a minimal-initialization flag, which initSipHandler and reconnect take as
	 * well.
	 */
	int fbLogin(String accessToken, boolean useMinimalInitializationng) throws RemoteException;
	String getEmail() throws RemoteException;
	String getPassword() throws RemoteException;
	boolean unregisterAps(String deviceToken) throws RemoteException;
	String getC2dmId() throws RemoteException;
	void rejectInvite(OpenInvite invite) throws RemoteException;
	void initInstantPresenceSubsribeThread() throws RemoteException;
	void stopInstantPresenceSubscribeThread() throws RemoteException;
	int joinGroup(String groupid) throws RemoteException;
	String getBrainTreeToken() throws RemoteException;
	boolean addBrainTreeCredit(int value, String currency, String nonce, String channel) throws RemoteException;
	/**
	 * Credit calls pass amounts as int with a currency string: valueInCent in addCreditGooglePlay
	 * and addCredit, and value in addBrainTreeCredit.
	 */
	boolean addCreditGooglePlay(int valueInCent, String currency, String token, String sku, String serviceEmail, String orderid, String receipt, String prvkey) throws RemoteException;
	boolean addCredit(int valueInCent, String currency, String token, String transactionId, String receipt) throws RemoteException;
	String getEmailOfPhoneNumber(String number) throws RemoteException;
	boolean initSipHandler(boolean useMinimalInitialization) throws RemoteException;
	int stopPlayingFile() throws RemoteException;
	boolean checkExistingUser(String email) throws RemoteException;
	/**
	 * A raw Map, as is the argument of reportActivity, so entries come back unchecked and callers
	 * cast them.
	 */
	Map getTollfreeAccessNumbers() throws RemoteException;
	/**
	 * Both generic request forms take a cmd with keys and values lists, and differ only in result:
	 * IAPIResponse or an ArrayList of String.
	 */
	IAPIResponse postGenericRequestToApiResonse(String cmd, List<String> keys, List<String> values) throws RemoteException;
	ArrayList<String> postGenericRequestToListString(String cmd, List<String> keys, List<String> values) throws RemoteException;
	boolean reportInvitedFriends(List<String> addressList) throws RemoteException;
	int login(String email, String password, boolean useMinimalInitialization) throws RemoteException;
	void startRunningThreads() throws RemoteException;
	void stopRunningThreads() throws RemoteException;
	int loginWithSession(String session) throws RemoteException;
	int loginWithToken(String token) throws RemoteException;
	boolean sendTypingEvent(String receiver, String uid) throws RemoteException;
	boolean sendPushMessage(int type, String userid, String message, String replyTo) throws RemoteException;
	String sendOfferWall(String xml, boolean requestFilteredList) throws RemoteException;
	/**
	 * File playback: startPlayingFile takes the file with two float factors, origFactor and
	 * fileFactor, and returns int, as do stopPlayingFile and setMutePlayFile; isPlayingFile
	 * returns boolean.
	 */
	int startPlayingFile(String file, float origFactor, float fileFactor) throws RemoteException;
	/**
	 * Point and wallet calls take a useVendor flag, except redeemPointsForCallCredit. Most return
	 * IAPIResponse, but getWalletPoints returns int, and getWalletHistory returns a String for
	 * start and end longs with an ascending flag.
	 */
	IAPIResponse purchasePoints(int points, String reference, boolean useVendor) throws RemoteException;
	IAPIResponse redeemPoints(int points, String reason, String reference, boolean useVendor) throws RemoteException;
	String getMeetingForMeetingId(String meetingId) throws RemoteException;
	String getMeetingIdForMeetingGroup(String groupid) throws RemoteException;
	IAPIResponse redeemPointsForCallCredit(int points) throws RemoteException;
	IAPIResponse redeemWalletVoucher(String voucherCode, boolean useVendor) throws RemoteException;
	String createNewCallid() throws RemoteException;
	String getAffiliateInfo() throws RemoteException;
	int getWalletPoints(boolean useVendor) throws RemoteException;
	String getWalletHistory(long start, long end, boolean ascending, boolean useVendor) throws RemoteException;
	IAPIResponse getCampaignVoucher(String campaignId, String userid) throws RemoteException;
	IAPIResponse uploadVoucherList(String xmlString, String campaignId) throws RemoteException;
	IAPIResponse deleteCampaign(String campaignId) throws RemoteException;
	boolean cancelWebCallback(String callbackId) throws RemoteException;
	boolean removeContact(String userid, boolean refresh) throws RemoteException;
	String listActivityRewards() throws RemoteException;
	void hangup() throws RemoteException;
	String getSmartDialNumber(String country, String number, String description) throws RemoteException;
	String externalNumberVerify(int id, String number, String digitsOAuth, String digitsProvider) throws RemoteException;
	boolean isPlayingFile() throws RemoteException;
	boolean sendDTMF(int dtmf) throws RemoteException;
	String getCampaign(String campaignId) throws RemoteException;
	int recallMessage(String mid, String remoteUser) throws RemoteException;
	/**
	 * The one method here returning a long.
	 */
	long getServerTime() throws RemoteException;
	int setMutePlayFile(boolean mute) throws RemoteException;
	String refreshTags() throws RemoteException;
	boolean reconnect(boolean useMinimalInitialization) throws RemoteException;
	boolean isInitializationFinished() throws RemoteException;
	boolean isInitialized() throws RemoteException;
	boolean isReconnecting() throws RemoteException;
	/**
	 * Takes eight arguments in fixed order, with three booleans (isVerifySms, forcePinCall,
	 * fireInsertEvent) spread among the strings, so swapping two of them still compiles.
	 */
	boolean sendMessage(String userId, String xcallerid, String message, boolean isVerifySms, boolean forcePinCall, String callid, String multiMessageText, boolean fireInsertEvent) throws RemoteException;
	String getSessionCookie() throws RemoteException;
	void invite(String userId, String callerid, boolean useVideo, boolean isGroup) throws RemoteException;
	void refreshUserCredit() throws RemoteException;
	String didInfo(int didnum) throws RemoteException;
	boolean register(int timeout, boolean isPushCall) throws RemoteException;
	IAPIResponse activateCampaign(String campaignId) throws RemoteException;
	IAPIResponse deActivateCampaign(String campaignId) throws RemoteException;
	String createGroupLink(String groupid) throws RemoteException;
	void doPayment(MoneyAmount payment, String language) throws RemoteException;
	String getRichMessageUrl(String key) throws RemoteException;
	boolean isRecording() throws RemoteException;
	String listActiveCampaigns(boolean asc) throws RemoteException;
	String listCampaignsForVendor(boolean active, boolean asc) throws RemoteException;
	String listDealsForUser(boolean onlyActive, boolean asc) throws RemoteException;
	String listReviewCampaigns(boolean asc) throws RemoteException;
	SCBroadcastList listMyBroadcasts(long after, int limit) throws RemoteException;
	/**
	 * Shares forcePinCall with sendMessage and returns int.
	 */
	int numberVerify(String phoneNumber, String pinMessage, boolean forcePinCall) throws RemoteException;
	/**
	 * removeCallHistory and removeMessageHistory both take a list named callIds.
	 */
	boolean removeCallHistory(List<String> callIds) throws RemoteException;
	boolean removeChatHistory(String userId) throws RemoteException;
	/**
	 * removeFriend and removeContact both take a refresh flag along with the userid.
	 */
	boolean removeFriend(String userid, boolean refreshFriends) throws RemoteException;
	boolean removeMessageHistory(List<String> callIds) throws RemoteException;
	boolean reportAbusingContent(String contentId, String abuseType, String comment) throws RemoteException;
	boolean reportActivity(Map activity) throws RemoteException;
	IAPIResponse requestStripeEphemeralKey(String apiVersion) throws RemoteException;
	String requestWebCallbackForNumber(String number1, String number2) throws RemoteException;
	boolean sendPasswordEmail(String email) throws RemoteException;
	boolean sendSCEvent(String userid, String event, String message) throws RemoteException;
	IAPIResponse transferPoints(int points, String toUser, boolean useVendor) throws RemoteException;
	boolean updateGroup(String groupXml) throws RemoteException;
	boolean updateUserProfile(Profile profile) throws RemoteException;
}
