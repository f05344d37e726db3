/*
 * Customizes the SDK's new-message screen so that every message is treated as SMS and sent from a
 * chosen line. On binding, getSMSLine picks the default line if it supports SMS, otherwise the
 * first SMS-capable sorted number, and the line is shown on a colored button; if there is no such
 * line, a dialog reports this. Tapping the button opens SelectLineDlg when more than one line
 * exists. Its choice returns as an InternalSelectLineEvent posted through SCCoreFacade, and
 * onEvent stores that line as the default and updates the button. getXCallerId sends the stored
 * line's number, or else the profile's own number.
 */
package com.tallanix.mobile.android.data.newmessage;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.newmessage.controller.INewMessageViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageController;
import com.belmevia.sdk.pub.gui.newmessage.decorator.INewMessageDecorator;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.db.NumberData;
import com.tallanix.mobile.android.db.NumberDataManager;
import com.tallanix.mobile.android.dialogs.SelectLineDialog;
import com.tallanix.mobile.android.events.SelectLineEvent;
import com.tallanix.mobile.android.util.DialogUtil;
import com.tallanix.mobile.android.util.Str;

public class NewMessageController extends SCNewMessageController {
    /**
     * The button is assigned in onBindViewHolder, and setLine dereferences it, so setLine must not
     * run before binding.
     */
    private Button _btnChooseLine;
    /**
     * The line currently selected for sending. It stays null until setLine accepts a line, and
     * until then getXCallerId falls back to the profile's own number.
     */
    private NumberData _numberData;

    public NewMessageController(final View view, final SCViewDescription viewDescription, final IControllerRequestListener requestListener, final SCFriendData contact) {
        // The contact is not handed to the base constructor; it is applied afterwards through
        // setData, and only when it is non-null.
        super(view, viewDescription, requestListener, null);
        setShowPriceInfoIdleDialog(true);
        if (contact != null) {
            this.setData(contact);
        }
    }

    @Override
    protected INewMessageDecorator onCreateDecorator() {
        return new NewMessageDecorator();
    }

    @Override
    protected void onBindViewHolder(INewMessageViewHolder vh) {
        super.onBindViewHolder(vh);

        _btnChooseLine = (Button) getView().findViewById(R.id.sw_newmessage_btn_from);
        _btnChooseLine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onChooseLineClicked();
            }
        });

        NumberData line = getSMSLine();
        if (line == null) {
            DialogUtil.showNoSMSCapableNumbersDialog(getContextActivity(), true);
        } else {
            setLine(line);
        }
    }

    /**
     * Returns null when there is no profile, or when neither the default line nor any sorted
     * number supports SMS. Example: if the default line lacks SMS and the sorted list holds A
     * without SMS and then B with SMS, B is returned.
     */
    protected NumberData getSMSLine() {
        SCProfile profile = SCCoreFacade.instance().getProfile();
        NumberData defaultLine = NumberManager.instance().getDefaultLine();

        if (profile == null) {
            return null;
        }
        if (defaultLine != null && profile.supportsSMS(defaultLine.getNumber())) {
            return defaultLine;
        }

        // no default number or does not support SMS, get first number that supports SMS
        for (NumberData number : NumberDataManager.getSortedNumbers()) {
            if (profile.supportsSMS(number.getNumber())) {
                return number;
            }
        }

        // no sms capable number found!
        return null;
    }

    private void onChooseLineClicked() {
        // With zero or one line there is nothing to choose, so the tap is ignored.
        if (NumberManager.instance().getNumLines() <= 1) {
            return;
        }

        SelectLineDlg dlg = new SelectLineDlg();
        dlg.smsNumbersOnly = true;
        Bundle args = new Bundle();
        // The null tag matches the null tag of the InternalSelectLineEvent that SelectLineDlg
        // posts on selection.
        args.putString("com.tallanix.mobile.android.SelectLine.TAG", null);
        // DEFAULT carries the id of the line currently shown on the button, or 0 when none is set.
        args.putInt("com.tallanix.mobile.android.SelectLine.DEFAULT", _numberData != null ? _numberData.getId() : 0);
        dlg.setArguments(args);
        dlg.show(getContextActivity().getFragmentManager(), "new_message_dlg_select_line");
    }

    @Override
    protected String getXCallerId() {
        Ln.d("tallanix", "NewMessageController.getXCallerId( - numberData: %s", _numberData);
        return _numberData != null ? _numberData.getNumber() : SCProfileHandler.instance().getProfile().getOwnNumber();
    }

    public void setLine(NumberData line) {
        Ln.d("tallanix", "NewMessageController.setLine() - line: %s", line);
        if (line == null) {
            Ln.w("tallanix", "* * * Warning: NewMessageController.setLine() - line is null!");
            return;
        }

        _numberData = line;

        // MULTIPLY tints the button background with the line color, and the text takes the same
        // color.
        _btnChooseLine.getBackground().setColorFilter(line.getColor(), PorterDuff.Mode.MULTIPLY);
        _btnChooseLine.setText(Str.toSafeString(line.getName()));
        _btnChooseLine.setTextColor(line.getColor());
    }

    @SCEventCallback
    private void onEvent(InternalSelectLineEvent evt) {
        Ln.d("tallanix", "NewMessageController.onEvent() - evt: %s", evt);

        NumberManager.instance().setDefaultLineNumber(evt.getLine().getId());
        setLine(evt.getLine());
    }

    @Override
    public boolean isSms() {
        return true;
    }

    private static class InternalSelectLineEvent extends SelectLineEvent {

        public InternalSelectLineEvent(String tag, NumberData line) {
            super(tag, line);
        }
    }

    /**
     * The dialog holds no reference to the controller, so it reports the chosen line by posting an
     * event and then dismisses itself.
     */
    public static class SelectLineDlg extends SelectLineDialog {

        @Override
        protected void onLineSelected(Activity ctx, NumberData cur) {
            SCCoreFacade.instance().postEvent(new InternalSelectLineEvent(null, cur), false);
            dismiss();
        }
    }
}
