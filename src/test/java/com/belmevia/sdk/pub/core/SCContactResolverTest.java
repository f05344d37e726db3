package com.belmevia.sdk.pub.core;

import static org.junit.Assert.assertEquals;

import com.belmevia.sdk.lib.common.NameOrder;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A friend made for a picked number (no names, no email) is named by its number, as the new message's "To" shows it. */
@RunWith(RobolectricTestRunner.class)
public class SCContactResolverTest {
    @Test
    public void friendWithOnlyNumberIsNamedByNumber() {
        assertEquals("+49301234567", new SCContactResolver().getDisplayName(new SCFriendData("+49301234567"), NameOrder.FirstSecond));
    }
}
