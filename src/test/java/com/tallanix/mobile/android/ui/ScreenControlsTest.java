package com.tallanix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.client.SCDidPricingTable;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.gui.custom.SCChatEditText;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.activities.Chat20Activity;
import com.tallanix.mobile.android.activities.GreetingActivity;
import com.tallanix.mobile.android.activities.RenewDidActivity;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.core.TallanixContentProvider;
import com.tallanix.mobile.android.fragments.Chat20InputFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chat, greeting and renew screens inflate layouts that hold the controls their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreenControlsTest {

    @Before
    public void signedInUsersDatabases() {
        GlobalPrefs.getInstance().putString2("sc_login_email", "ann@mail.example");
        Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(TallanixContentProvider.class, TallanixContentProvider.AUTHORITY);
    }

    @Test
    public void chatScreenHasTheAppsInputBarAndInfoBar() {
        Intent intent = new Intent().putExtra("com.belmevia.sdk.userid", "+15550100");
        Chat20Activity chat = Robolectric.buildActivity(Chat20Activity.class, intent).create().get();
        assertTrue(chat.getChatInputFragment() instanceof Chat20InputFragment);
        assertTrue(chat.findViewById(R.id.sc_newmessage_text) instanceof SCChatEditText);
        assertNotNull(chat.findViewById(R.id.sc_newmessage_btn_send));
        assertNotNull(chat.findViewById(R.id.sw_board_info_name));
    }

    @Test
    public void greetingScreenStepsTheRingTimeWithItsPicker() throws Exception {
        // a signed-in user with one line (line 0), posted as a login posts it; NumberManager makes its row (id 1)
        SCProfile profile = new SCProfile("ann@mail.example");
        profile.setEmail("ann@mail.example");
        profile.setDidNumber("+15550100");
        SCDidExt line = new SCDidExt();
        line.setDidnum(0);
        line.setNumber("+15550100");
        profile.getDiDNumbers().add(line);
        EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
        for (int ms = 0; ms < 10000 && NumberManager.instance().getCached(1) == null; ms += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        Intent intent = new Intent().putExtra("com.tallanix.mobile.android.EnterEmail.LINEID", 1);
        Activity greeting = Robolectric.buildActivity(GreetingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView seconds = greeting.findViewById(R.id.app_numberpicker_txt_number);
        assertEquals("20", seconds.getText().toString());
        greeting.findViewById(R.id.app_numberpicker_btn_plus).performClick();
        assertEquals("25", seconds.getText().toString());
    }

    @Test
    public void renewScreenShowsTheNumberAndAPlanList() {
        Intent intent = new Intent().putExtra("com.tallanix.mobile.android.OrderDid.NUMBER", "+15550100")
                .putExtra("com.tallanix.mobile.android.OrderDid.DIDNUM", 1)
                .putExtra("com.tallanix.mobile.android.OrderDid.COUNTRY", new SCDidPricingTable.Country("United States", "1"))
                .putExtra("com.tallanix.mobile.android.OrderDid.PRICINGTABLE", new SCDidPricingTable());
        Activity renew = Robolectric.buildActivity(RenewDidActivity.class, intent).setup().get();
        TextView number = renew.findViewById(R.id.sw_select_plan_txt_number);
        assertTrue(number.getText().toString().replaceAll("\\D", "").endsWith("5550100"));
        assertTrue(renew.findViewById(R.id.sw_select_plan_list) instanceof ListView);
    }
}
