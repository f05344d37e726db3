/*
 * Sets text with an e-mail address on SCTextView, whose delegate records only e-mail clicks, then
 * clicks every clickable span and checks that the address arrived exactly once.
 */
package com.belmevia.sdk.pub.gui.custom;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The message text's links: each kind reaches its own callback. */
@RunWith(RobolectricTestRunner.class)
public class SCTextViewTest {

    @Test
    public void mailAddressGetsMailLink() {
        final List<String> mails = new ArrayList<>();
        SCTextView view = new SCTextView(RuntimeEnvironment.getApplication(), null);
        view.setDelegate(new SCTextView.SCTextViewCallback() {
            public void mentionClick(String mention) {}
            public void emailClick(String email) { mails.add(email); }
            public void phoneNumberClick(String phoneNumber) {}
            public void hashTagClick(String hashTag) {}
            public void webUrlClick(String webUrl) {}
        });
        // The cast picks the setText overload that takes a list of maps, here given null.
        view.setText("write to ann@mail.example today", (List<Map<String, Object>>) null);

        Spanned text = (Spanned) view.getText();
        // Spans of other link kinds would reach the other, empty callbacks, so only the address
        // should reach emailClick.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(view);
        }
        assertEquals("[ann@mail.example]", mails.toString());
    }
}
