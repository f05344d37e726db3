/*
 * Opens the account screens for a signed-in user under Robolectric. Setup creates a real call
 * service with the password Secret1 and makes the application's binds to it deliver that service's
 * binder. It then initialises the SDK, rebinds the mediator and runs the main looper so the
 * connection arrives, and finally stores the login e-mail and starts the content provider. Each
 * test opens a screen through open, which passes the layout and an optional group as intent
 * extras. It then calls settle to let background work report before it checks views, the members
 * cursor or the latest toast.
 */
package com.belmevia.sdk.pub.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.sdk.R;
import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My account, its password change and a group's detail, opened for a signed-in user (the bound call service holds the password). */
@RunWith(RobolectricTestRunner.class)
public class SCAccountScreensTest {
    /**
     * Started anew for each test; the group test writes friend rows through it so the group detail
     * can find the members.
     */
    private C2CallContentProvider provider;
    private C2CallService service; // the binder holds it weakly

    @Before
    public void signedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        // Built and created by the test itself, so the test holds the instance whose password the
        // change screen checks against.
        service = Robolectric.buildService(C2CallService.class).create().get();
        service.setPassword("Secret1");
        // Robolectric hands this binder to any bind of C2CallService in the app; the connection
        // callback is posted to the main looper, which is idled after the mediator binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, C2CallService.class), service.onBind(new Intent()));
        C2CallSdk.instance().init(app, new AffiliateCredentials("aff1", app.getPackageName(), "sec1"));
        C2CallServiceMediator.getInstance().invalidateConnection(); // the mediator outlives earlier tests
        C2CallServiceMediator.getInstance().bindService();
        // Runs the posted connection callback now, so the mediator holds the service before any
        // screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        GlobalPrefs.init(app);
        // Stored before the provider is set up, the same order that each provider setup in these
        // tests keeps.
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        provider = Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
    }

    /**
     * The screen reads its layout from the layout extra; setup() takes the activity through
     * create, start and resume before it is returned.
     */
    private <A extends Activity> A open(Class<A> screen, int layout, SCFriendGroup group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("com.belmevia.sdk.layout", layout);
        // The cast picks the Parcelable overload of putExtra, so the group is parcelled into the
        // intent.
        if (group != null) intent.putExtra("com.belmevia.sdk.data_group", (Parcelable) group);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the app's background tasks have answered. */
    private void settle() throws InterruptedException {
        // Thirty rounds of 100 ms give background threads about three seconds, and each round then
        // runs what they posted to the main looper; the loop never ends early.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void profileWithoutPictureOpensWithoutErrorToast() throws Exception {
        SCProfile profile = new SCProfile("u0");
        profile.setEmail("ann@mail.example");
        // Posted as sticky before the screen opens, so the screen receives this profile, which has
        // no picture, when it subscribes.
        EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
        open(SCProfileFragmentActivity.class, R.layout.sc_edit_profile, null);
        settle();
        // No toast at all, so loading the profile reported no error.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndThenSendsTheNewOne() throws Exception {
        Activity screen = open(SCChangePassFragmentActivity.class, R.layout.sc_change_password, null);
        EditText old = screen.findViewById(R.id.sc_changepass_oldpass);
        // New password and retype match, so only the wrong old password keeps save disabled.
        old.setText("Wrong1");
        ((EditText) screen.findViewById(R.id.sc_changepass_newpass)).setText("Secret2");
        ((EditText) screen.findViewById(R.id.sc_changepass_retype)).setText("Secret2");
        assertFalse(screen.findViewById(R.id.sc_changepass_btn_save).isEnabled());
        assertNotNull(old.getCompoundDrawables()[2]); // the field's invalid mark

        // Matching the password the service holds clears the mark and enables save.
        old.setText("Secret1");
        assertTrue(screen.findViewById(R.id.sc_changepass_btn_save).isEnabled());
        assertNull(old.getCompoundDrawables()[2]);
        screen.findViewById(R.id.sc_changepass_btn_save).performClick();
        settle();
        // the task ran and asked the call service, which has no session here to send it with
        assertEquals(screen.getString(R.string.sc_msg_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordChangeShowsOneFormAfterTheScreenTurns() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCChangePassFragmentActivity.class)
                .putExtra("com.belmevia.sdk.layout", R.layout.sc_change_password);
        // recreate() destroys and rebuilds the activity as on a rotation; a single child in the
        // fragment container shows the fragment was not added a second time.
        SCChangePassFragmentActivity screen = Robolectric.buildActivity(SCChangePassFragmentActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(screen.getFragmentContainer())).getChildCount());
    }

    @Test
    public void groupDetailListsItsMembers() throws Exception {
        // Three friends are stored but only u1 and u2 are in the group, so a count of two shows
        // the list keeps to members.
        for (String id : new String[] {"u1", "u2", "u3"}) {
            ContentValues friend = new ContentValues();
            friend.put("_id", id);
            friend.put(SCFriendData.DISPLAY_NAME, "Friend " + id);
            provider.insert(C2CallContentProvider.getDataUri(SCFriendData.ENTITY_PL), friend);
        }
        SCFriendGroup group = new SCFriendGroup("g1", "ann@mail.example", "Team");
        group.setMembers(new HashSet<>(Arrays.asList("u1", "u2")));

        Activity detail = open(SCGroupDetailFragmentActivity.class, R.layout.sc_group_detail, group);
        settle();
        ListView members = detail.findViewById(R.id.sc_group_detail_list_members);
        assertEquals(2, ((CursorAdapter) members.getAdapter()).getCursor().getCount()); // rows under a section header
    }

    @Test
    public void groupRenameNotSavedKeepsTheOldName() throws Exception {
        SCProfile profile = new SCProfile("u0");
        profile.setEmail("ann@mail.example"); // the group's owner, who may rename it
        EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
        // Group g2 is named Team, and that name is expected back after the rename that was not
        // kept.
        Activity detail = open(SCGroupDetailFragmentActivity.class, R.layout.sc_group_detail, new SCFriendGroup("g2", "ann@mail.example", "Team"));
        settle();
        View edit = detail.findViewById(R.id.sc_group_detail_btn_edit);
        EditText name = detail.findViewById(R.id.sc_group_detail_label_name);
        // The first click starts editing the name.
        edit.performClick();
        name.setText("Crew");
        edit.performClick(); // saves: the call service has no session here to send it with
        settle();
        edit.performClick(); // editing again shows the group's name
        // Team, not Crew: the typed name was not kept after the save could not be sent.
        assertEquals("Team", name.getText().toString());
    }
}
