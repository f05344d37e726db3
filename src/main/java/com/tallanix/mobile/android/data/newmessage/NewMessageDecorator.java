/*
 * Extends the SDK new-message decoration. After the base pass, it sets the search field's trailing
 * icon and the SMS header's visibility by checking whether the contact's id is in
 * TallanixUserCache.
 */
package com.tallanix.mobile.android.data.newmessage;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.decorator.SCNewMessageDecorator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.TallanixUserCache;
import com.tallanix.mobile.android.util.DrawableUtil;

public class NewMessageDecorator extends SCNewMessageDecorator {

    @Override
    public void decorate(INewMessageController c) {
        super.decorate(c);

        // Stops after the base decoration when the controller, its view holder or its data is
        // missing, because the icon needs the contact id.
        if (c == null ||
                c.getViewHolder() == null ||
                c.getData() == null) {
            return;
        }

        onDecorateMessageIcon(c);
    }

    private void onDecorateMessageIcon(INewMessageController c) {
        EditText et = (EditText) c.getView().findViewById(R.id.sc_picknumber_edit_search);
        // Without the search field in this view, no icon is set.
        if (et == null) {
            return;
        }

        boolean bTallanixUser = TallanixUserCache.instance().containsNumber(c.getData().getId());

        // Contacts found in TallanixUserCache get the app message icon; all others get the
        // text-message icon.
        int icon = bTallanixUser ? R.drawable.pref_tallanix_message_icon : R.drawable.sw_ic_text_message;

        Resources res = c.getContext().getResources();
        Drawable d = res.getDrawable(icon);
        // setCompoundDrawables uses the bounds already on the drawable, unlike its
        // WithIntrinsicBounds variant, so DrawableUtil.adjustIcon runs first.
        DrawableUtil.adjustIcon(d, et);

        // The icon goes in the end (right) slot, and the left, top and bottom slots are cleared.
        et.setCompoundDrawables(null, null, d, null);
    }

    @Override
    protected void onDecorateSmsHeader(final INewMessageController m) {
        // The SMS header is shown only for contacts not in TallanixUserCache, and is hidden when
        // there is no contact data.
        boolean visible = m.getData() != null ? !TallanixUserCache.instance().containsNumber(m.getData().getId()) : false;
        setVisibility(m.getViewHolder().getItemContainerSmsHeader(), visible);
    }
}
