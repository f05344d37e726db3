/*
 * Builds the chat, new-message, greeting and renew screens under Robolectric and checks that their
 * layouts hold the views their code looks up by id. It also checks that the chat list's name
 * lookup falls back to the number. Each test runs with a login e-mail in the global prefs and both
 * content providers registered, and the e-mail is removed afterwards.
 */
package com.tallanix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.Chat20Activity;
import com.tallanix.mobile.android.activities.NewMessageActivity;
import com.tallanix.mobile.android.activities.RenewDidActivity;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;
import com.tallanix.mobile.android.fragments.Chat20InputFragment;
import com.tallanix.mobile.android.host.ContactsProvider;
import com.tallanix.mobile.android.ui.custom.HorizontalNumberPicker;
import com.tallanix.mobile.android.util.ContactsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat, greeting and renew screens inflate layouts that hold the controls their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlsTest {

    @Before
    public void signedInUsersDatabases() {
        // A login e-mail in the global prefs marks the user whose databases the providers open.
        GlobalPrefs.getInstance().putString("sc_login_email", "ann@mail.example");
        Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(TallanixContentProvider.class, TallanixContentProvider.AUTHORITY);
    }

    @After
    public void noUserLeftForLaterTests() { // the SDK's prefs outlive a test
        GlobalPrefs.getInstance().remove("sc_login_email");
    }

    @Test
    public void chatScreenHasTheAppsInputBarAndInfoBar() {
        Intent intent = new Intent().putExtra("com.belmevia.sdk.userid", "+15550100");
        // Only create() runs here, not setup(), so start and resume are skipped and the checks
        // cover what onCreate inflates.
        Chat20Activity chat = Robolectric.buildActivity(Chat20Activity.class, intent).create().get();
        // The input fragment must be the app's subclass, not merely any input fragment.
        assertTrue(chat.getChatInputFragment() instanceof Chat20InputFragment);
        assertTrue(chat.findViewById(R.id.sc_newmessage_text) instanceof SCChatEditText);
        assertNotNull(chat.findViewById(R.id.sc_newmessage_btn_send));
        assertNotNull(chat.findViewById(R.id.sw_board_info_name));
    }

    @Test
    public void chatListNamesThePeerByTheAddressBookOrByTheNumber() {
        // the name ChatHistoryFragment puts in a row's header
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").add("Ann Example", "+15550101");
        assertEquals("Ann Example", ContactsUtil.phoneNumberLookupName("+15550101", true));
        // A number with no contact comes back unchanged.
        assertEquals("+4930123456", ContactsUtil.phoneNumberLookupName("+4930123456", true));
    }

    @Test
    public void newMessageScreenShowsItsSendButtonBesideAttach() {
        // The screen inflates whichever layout this extra names.
        Intent intent = new Intent().putExtra("com.belmevia.sdk.layout", R.layout.sc_new_message);
        Activity screen = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        TextView text = screen.findViewById(R.id.sc_newmessage_text);
        // Typing and then clearing runs the text-change handling both ways; afterwards send must
        // still be shown alongside attach.
        text.setText("Hello");
        text.setText("");
        assertTrue(screen.findViewById(R.id.sc_newmessage_btn_send).isShown());
        assertTrue(screen.findViewById(R.id.sc_newmessage_btn_attach).isShown());
    }

    @Test
    public void greetingScreenStepsTheRingTimeWithItsPicker() {
        // the greeting screen's layout as PrefGreetingFragment inflates it, with the picker it binds
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with a null parent, outside any fragment, as a plain view tree.
        View greeting = LayoutInflater.from(host).inflate(R.layout.app_edit_greeting, null);
        HorizontalNumberPicker ringTime = greeting.findViewById(R.id.app_greeting_pick_diverttime);
        // Set to 20; one plus click must show 25, a step of 5.
        ringTime.setValue(20);
        TextView seconds = greeting.findViewById(R.id.app_numberpicker_txt_number);
        assertEquals("20", seconds.getText().toString());
        greeting.findViewById(R.id.app_numberpicker_btn_plus).performClick();
        assertEquals("25", seconds.getText().toString());
        // The record control must be a Button, the type the binding code expects.
        assertTrue(greeting.findViewById(R.id.app_greeting_btn_record) instanceof Button);
    }

    @Test
    public void renewScreenShowsTheNumberAndAPlanList() {
        // Extras give the number, a DID number of 1, a country and an empty pricing table.
        Intent intent = new Intent().putExtra("com.tallanix.mobile.android.OrderDid.NUMBER", "+15550100")
                .putExtra("com.tallanix.mobile.android.OrderDid.DIDNUM", 1)
                .putExtra("com.tallanix.mobile.android.OrderDid.COUNTRY", new SCDidPricingTable.Country("United States", "1"))
                .putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", new SCDidPricingTable());
        Activity renew = Robolectric.buildActivity(RenewDidActivity.class, intent).setup().get();
        TextView number = renew.findViewById(R.id.sw_select_plan_txt_number);
        // Non-digits are stripped before the check, so any formatting passes: "+1 555-0100"
        // becomes "15550100", which ends with "5550100".
        assertTrue(number.getText().toString().replaceAll("\\D", "").endsWith("5550100"));
        // The plan list must be a ListView even when the pricing table is empty.
        assertTrue(renew.findViewById(R.id.sw_select_plan_list) instanceof ListView);
    }
}
