/*
 * Stores a signed-in user with two lines, then checks three behaviours. Each number in the numbers
 * list opens its own line's details. Messaging when only one line exists goes out without opening
 * a chat and posts the line-selection-finished event. The line colour picker saves only when a
 * colour is picked. Setup and teardown share the global prefs login key and a sticky profile
 * event, both of which outlive a single test, so @After removes them.
 */
package com.tallanix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.tallanix.mobile.android.R;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.tallanix.mobile.android.activities.NumberManagerActivity;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;
import com.tallanix.mobile.android.events.SelectLineDialogFinshedEvent;
import com.tallanix.mobile.android.fragments.pref.PrefPhoneLineActivity;
import com.tallanix.mobile.android.util.ServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My numbers and a line's details: a number's text opens its own line, and a colour picked for a line is saved. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLineScreensTest {
    /**
     * The extra both the numbers list and the details screen use for a line's id; ids 1 and 2
     * match the rows created in setup.
     */
    private static final String LINE_ID = "com.tallanix.mobile.android.PrefPhoneLine.LINE_ID";

    @Before
    public void signedInUserWithTwoLines() throws Exception {
        // A login e-mail in the global prefs marks a user as signed in.
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        SCCoreFacade.instance().unsubscribe(NumberManager.instance()); // the lines stored here, not synced from the profile
        SCProfile profile = new SCProfile();
        profile.setEmail("ann@mail.example");
        // Posted sticky so that subscribers registering later, such as the providers set up next,
        // still receive it.
        EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile)); // the signed-in user's database
        Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(TallanixContentProvider.class, TallanixContentProvider.AUTHORITY);
        // Both lines start with the same colour, which the colour test compares against.
        NumberData.dao().createOrUpdate(new NumberData(1, "Work", "+15550100", 0xff000000));
        NumberData.dao().createOrUpdate(new NumberData(2, "Home", "+15550200", 0xff000000));
    }

    @After
    public void noUserLeftForLaterTests() {
        GlobalPrefs.getInstance().remove("sc_login_email");
        // Without this, the next test's subscribers would receive this user's profile.
        EventBus.getDefault().removeStickyEvent(SCProfileUpdateEvent.class);
    }

    @Test
    public void numberTextOpensTheDetailsOfItsOwnLine() {
        Activity numbers = Robolectric.buildActivity(NumberManagerActivity.class).setup().get();
        // Runs posted main-thread work so the list's rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = numbers.findViewById(R.id.sw_numbermanager_list);
        // Row 0 is expected to open id 1 (Work) and row 1 id 2 (Home), so the list must keep id
        // order.
        for (int row = 0; row < 2; row++) {
            list.getChildAt(row).findViewById(R.id.sw_didnumber_number).performClick();
            // getNextStartedActivity consumes the intent, so each round sees only the start caused
            // by its own click.
            Intent opened = shadowOf(numbers).getNextStartedActivity();
            assertEquals(PrefPhoneLineActivity.class.getName(), opened.getComponent().getClassName());
            // The -1 default makes a missing extra fail the assertion.
            assertEquals(row + 1, opened.getIntExtra(LINE_ID, -1));
        }
    }

    /**
     * Set by onEvent when the line-selection-finished event reaches this subscribed instance.
     */
    private boolean lineSelectionFinished;

    /**
     * Not sticky: only events posted after subscribing count.
     */
    @SCEventCallback(isSticky = false)
    private void onEvent(SelectLineDialogFinshedEvent evt) {
        lineSelectionFinished = true;
    }

    @Test
    public void messageForTheOnlyLineGoesOutFromItAsAfterPickingTheLine() throws Exception {
        NumberManager.instance().getData().put(1, NumberData.dao().queryForId(1)); // the one line with a number
        // Subscribing before the call lets the event reach onEvent.
        SCCoreFacade.instance().subscribe(this);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceUtil.messageWithLineSelect(activity, "+15550999", "Running late");
        assertNull(shadowOf(activity).getNextStartedActivity()); // no chat opened without the message
        // The check runs right after the call without idling, so the event must be delivered
        // before messageWithLineSelect returns.
        assertTrue(lineSelectionFinished);
        SCCoreFacade.instance().unsubscribe(this);
    }

    @Test
    public void colourPickedForALineIsSavedAndBackChangesNothing() throws Exception {
        Intent intent = new Intent().putExtra(LINE_ID, 2);
        Activity details = Robolectric.buildActivity(PrefPhoneLineActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView prefs = details.findViewById(android.R.id.list);
        // The colour entry is found by its title, so changes to the preference order do not break
        // the test.
        int colour = 0;
        while (!"Line color".equals(((Preference) prefs.getItemAtPosition(colour)).getTitle())) {
            colour++;
        }
        // A null view is allowed; position and id are both the entry's index.
        prefs.performItemClick(null, colour, colour);
        // Back closes the picker without a choice, and after idling the stored colour must be
        // unchanged.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff000000, NumberData.dao().queryForId(2).getColor());

        prefs.performItemClick(null, colour, colour);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The third item, index 2, is labelled Red, and that is the item picked.
        assertEquals("Red", picker.getListView().getItemAtPosition(2));
        shadowOf(picker).clickOnItem(2);
        // Polls up to 50 rounds of 100 ms, idling each time so the save's main-thread callback
        // runs, and stops as soon as the stored colour changes.
        for (int i = 0; i < 50 && NumberData.dao().queryForId(2).getColor() == 0xff000000; i++) { // saved off the main thread
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0xffe53935, NumberData.dao().queryForId(2).getColor());
        // The entry's summary must show the picked colour's name.
        assertEquals("Red", ((Preference) prefs.getItemAtPosition(colour)).getSummary());
    }
}
