package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.C2CallAffiliate;
import com.belmevia.sdk.b.c.refresh.FriendsThread;
import com.belmevia.sdk.lib.common.ApiResponse;
import com.belmevia.sdk.lib.common.aidl.IAPIResponse;
import com.belmevia.sdk.lib.util.Xml;
import com.belmevia.sdk.lib.util.device.ContactHasher;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCGroupMember;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.scloyalty.SCDeals;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.xml.history.TimelineHistoryXml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What users share at stubs/backend, through the SipMediator calls the SDK's call service makes for its screens. */
@RunWith(RobolectricTestRunner.class)
public class BackendSharingTest {
    private BackendStandIn backend;
    private SipMediator ann, bob;
    private String annId, bobId;

    /**
     * Registers and logs in a user with the shared password and device id; a login answer other
     * than 0 fails setup.
     */
    private SipMediator user(String first, String email) {
        SipMediator m = new SipMediator();
        m.register(new SCRegistrationData(first, "Lee", "Germany", email, "Secret1", "dev1"), null);
        assertEquals(0, m.loginWithEmailPassword(email, "Secret1", "Android"));
        return m;
    }

    /**
     * Settles first so that getUser is not answered with an earlier identical request's result,
     * then takes the id from the profile XML.
     */
    private String id(SipMediator m) throws InterruptedException {
        settle();
        return SCProfile.fromXml(m.getApiClient().getUser()).getId();
    }

    /**
     * Reads the status code through a cast, which throws ClassCastException for any IAPIResponse
     * that is not an APIResponse.
     */
    private static int status(IAPIResponse r) {
        return ((APIResponse) r).getStatusCode();
    }

    // TaskManager hands an identical request (same command and parameters) the answer of one still held under its tag
    private static void settle() throws InterruptedException {
        Thread.sleep(200);
    }

    /**
     * Calling run instead of start executes FriendsThread on the test thread, so the sticky
     * SCFriendsUpdateEvent is read only after the thread has finished.
     */
    private List<SCFriendData> friendsOf(SipMediator m) throws InterruptedException {
        settle();
        new FriendsThread(m, null).run();
        return EventBus.getDefault().getStickyEvent(SCFriendsUpdateEvent.class).getValue();
    }

    /**
     * Returns the entry with that id, or null when the list has none.
     */
    private SCFriendData entry(List<SCFriendData> list, String id) {
        return list.stream().filter(f -> id.equals(f.getId())).findFirst().orElse(null);
    }

    @Before
    public void setUp() throws Exception {
        // The --points argument seeds voucher code P100 with 100 points, which the wallet test
        // redeems.
        backend = new BackendStandIn("--points", "P100=100");
        BackendStandIn.setUpSdkClient();
        ann = user("Ann", "ann@mail.example");
        bob = user("Bob", "bob@mail.example");
        annId = id(ann);
        bobId = id(bob);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the affiliate the group test loads, so the next test's hash is not salted by it.
        Field affiliate = AffiliateManager.class.getDeclaredField("affiliate");
        affiliate.setAccessible(true);
        affiliate.set(AffiliateManager.Companion.getInstance(), null);
        backend.stop();
    }

    @Test
    public void friendAddedByEmailShowsInBothListsAndCanBeRemoved() throws Exception {
        // The address differs from Bob's registered one in case, yet it still finds him, and the
        // friendship shows from both sides.
        assertTrue(ann.updatePresence(ContactHasher.getSingleHashedContactXml(RuntimeEnvironment.getApplication(), "Bob@Mail.example")));
        assertNotNull(entry(friendsOf(ann), bobId));
        assertNotNull(entry(friendsOf(bob), annId));

        assertTrue(ann.removeFriend(bobId, false));
        assertEquals(null, entry(friendsOf(ann), bobId));
    }

    @Test
    public void groupOfTwoMembersShowsForTheMemberAndOwnerLeavesNoGroupBehind() throws Exception {
        Field affiliate = AffiliateManager.class.getDeclaredField("affiliate"); // the affiliate the backend answers, as the app loads it
        affiliate.setAccessible(true);
        affiliate.set(AffiliateManager.Companion.getInstance(), Xml.read(C2CallAffiliate.class, ann.getSipUsername()));
        // The group starts with an empty id and Ann as owner; sendGroupServices answers with the
        // id the backend assigns.
        SCFriendGroup team = new SCFriendGroup("", annId, "Team");
        HashSet<SCGroupMember> members = new HashSet<>();
        members.add(new SCGroupMember("Bob", "Lee", "bob@mail.example", bobId));
        team.setMemberIds(members);

        String groupId = ann.sendGroupServices(team.toXml(false));
        SCFriendData shown = entry(friendsOf(bob), groupId);
        // The group appears in Bob's friend list under its new id, with user type 2.
        assertEquals(2, shown.getUserType());
        // Only Bob was added, yet the members read back include the owner, Ann.
        assertEquals(new HashSet<>(Arrays.asList(annId, bobId)), SCFriendGroup.fromXml(bob.getGroupInfo(groupId)).getMembers());

        assertTrue(ann.leaveGroup(groupId)); // the owner's leave ends the group
        assertEquals(null, entry(friendsOf(bob), groupId));
    }

    @Test
    public void timelineEntryShowsToFriendsAndCountsTheirLikes() {
        ann.updatePresence(ContactHasher.getSingleHashedContactXml(RuntimeEnvironment.getApplication(), "bob@mail.example"));
        // A TLE_TEXT event from Ann to herself posts a timeline entry; the MsgId info of the
        // answer names that entry.
        String msgId = ((APIResponse) ann.reportCallEvent(null, annId, annId, "TLE_TEXT", "Hello", null, 0, 0, null, null)).getInfo("MsgId");

        assertTrue(bob.removeMessage(msgId)); // the service's likeTimeline
        SCTimelineEventData seen = Xml.read(TimelineHistoryXml.class, bob.getUpdatesSince(0)).getEvents().get(0);
        assertEquals(msgId, seen.getId());
        assertEquals("Hello", seen.getDescription());
        assertEquals(1, seen.getLikeCount());
        // Asking for updates since now gives none, so getUpdatesSince filters by time.
        assertTrue(Xml.read(TimelineHistoryXml.class, bob.getUpdatesSince(System.currentTimeMillis())).getEvents().isEmpty());
    }

    @Test
    public void callMeLinkSwitchSticks() throws Exception {
        SCCallMeLink link = (SCCallMeLink) ann.getCallMeLink();
        // The link starts inactive; saving true turns it on, and the link address stays the same.
        assertFalse(link.isActive());
        assertTrue(ann.saveSettings(true));
        settle();
        SCCallMeLink again = (SCCallMeLink) ann.getCallMeLink();
        assertTrue(again.isActive());
        assertEquals(link.getLink(), again.getLink());
    }

    @Test
    public void callForwardShowsToFriendsUntilUnsetAndNeedsAPhoneNumber() throws Exception {
        ann.updatePresence(ContactHasher.getSingleHashedContactXml(RuntimeEnvironment.getApplication(), "bob@mail.example"));
        // A number without a leading + is refused with status 4; the full international form is
        // accepted.
        assertEquals(4, new ApiResponse(ann.lookupNumber("030 123")).getStatusCode());
        assertEquals(0, new ApiResponse(ann.lookupNumber("+4930123456")).getStatusCode()); // the service's saveCallForward
        // Bob, as Ann's friend, sees her status as Forward while the forward is set.
        assertEquals(SCOnlineStatus.Forward, SCOnlineStatus.create(entry(friendsOf(bob), annId).getStatus()));
        assertEquals(0, new ApiResponse(ann.getDeviceId()).getStatusCode()); // the service's deleteCallForward
        assertEquals(SCOnlineStatus.Offline, SCOnlineStatus.create(entry(friendsOf(bob), annId).getStatus()));
    }

    @Test
    public void campaignShowsToOthersOnceActivatedAndHandsOutItsVouchers() throws Exception {
        String id = ((APIResponse) ann.sendMessageXml("<C2LoyaltyCampaign CampaignName=\"Spring\"/>")).getInfo("CampaignId"); // createCampaign
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("vendorOnly", "ascending")), values = new ArrayList<>(Arrays.asList("false", "false"));
        // Before activation, Bob's campaign list has no deals at all: null rather than an empty
        // list.
        assertNull(Xml.read(SCDeals.class, String.join("", bob.sendCommandList("CMD_C2L_LIST_CAMPAIGN", keys, values))).getDeals());
        // One voucher, V-1, is uploaded to the new campaign while it is still inactive.
        assertEquals(0, status(ann.getApiClient().uploadCampaignVoucher("<V><CampaignVoucher VoucherCode=\"V-1\"/></V>", id)));
        assertEquals(0, status(ann.getCampaignDetails(id))); // activateCampaign
        settle();
        assertEquals("Spring", Xml.read(SCDeals.class, String.join("", bob.sendCommandList("CMD_C2L_LIST_CAMPAIGN", keys, values))).getDeals().get(0).getCampaignName());
        // After activation, Bob draws the campaign's only voucher.
        assertEquals("V-1", ((APIResponse) bob.getCampaignForUser(id, bobId)).getInfo("VoucherCode"));
    }

    @Test
    public void walletShowsRedeemedPointsOnceAndTransfersNoMoreThanItHolds() throws Exception {
        assertEquals(0, status(ann.redeemVoucher("P100", false)));
        settle();
        // A second redemption of the same code is refused with -5.
        assertEquals(-5, status(ann.redeemVoucher("P100", false)));
        assertEquals(100, ann.getCreditStatus(false)); // the service's getWalletPoints
        // 101 points is one more than the 100 Ann holds, so the transfer is refused with -8.
        assertEquals(-8, status(ann.getApiClient().transferPoints(101, bobId, false)));
        assertEquals(0, status(ann.getApiClient().transferPoints(40, bobId, false)));
        settle();
        assertEquals(40, bob.getCreditStatus(false));
        // After giving away 40, Ann holds 60, so a transfer of 61 is again refused with -8.
        assertEquals(-8, status(ann.getApiClient().transferPoints(61, bobId, false)));
    }
}
