/*
 * Adapts the SDK dial pad in two ways. Pressing call is blocked when there are no lines, and
 * otherwise the E.164 number is placed through line selection. The nested input handler reports
 * every number change to the callback, together with whether that exact number is in the supplied
 * contact list. It also reduces the location text to the country.
 */
package com.tallanix.mobile.android.data.dialpage;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.gui.core.common.SCPhoneNumberInputHandler;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadViewHolder;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadController;
import com.tallanix.mobile.android.data.numbermanagment.NumberManager;
import com.tallanix.mobile.android.util.DialogUtil;
import com.tallanix.mobile.android.util.ServiceUtil;
import com.tallanix.mobile.android.util.Str;

import java.util.List;

public class CustomDialPadController extends SCDialpadController {

    /**
     * The Boolean reports whether the number is exactly one of the contact numbers given to the
     * constructor.
     */
    public interface CustomDialPadControllerCallback {
        public void onDialNumberChanged(String number, Boolean isContact);
    }

    private Activity mActivity;
    private CustomDialPadControllerCallback mCallback;
    /**
     * This list is read on every text change, so it must be non-null for as long as the pad is in
     * use.
     */
    private List<String> mContactNumbers;

    public CustomDialPadController(View layout, SCViewDescription vd, Activity activity, CustomDialPadControllerCallback callback, List<String> contactNumbers) {
        super(layout, vd);
        mActivity = activity;
        mCallback = callback;
        mContactNumbers = contactNumbers;
    }

    @Override
    public void onCallClick(View view) {
        int numLines = NumberManager.instance().getNumLines();
        // With zero lines, a dialog is shown instead of starting a call.
        if (numLines == 0) {
            DialogUtil.showNoLineDialog(mActivity);
        } else {
            String number = getE164Number();
            if (Str.isEmpty(number)) {
                // An empty number is only logged, and no call is started.
                Ln.w("tallanix", "* * * Warning: DialpadFragment.onCallClick() - number is empty");
            } else {
                ServiceUtil.callWithLineSelect(mActivity, number);
            }
        }
    }

    @Override
    protected SCPhoneNumberInputHandler onCreatePhoneNumberInputHandler(IDialpadViewHolder holder) {
        // The final true turns on contact searching in the input handler.
        return new PhoneNumberInputHandler(this,
                holder.getItemEditNumber(),
                holder.getItemTextNumberInfo(),
                holder.getItemImageFlag(),
                holder.getItemButtonBrowseAreas(),
                this.getHandler(),
                true);
    }

    class PhoneNumberInputHandler extends SCPhoneNumberInputHandler {

        PhoneNumberInputHandler(final IController<?> ctrl, final EditText editNumber, final TextView textNumberInfo, final ImageView imageFlag, final View buttonBrowseAreas, final Handler handler,
                                final boolean searchContacts) {
            super(ctrl, editNumber, textNumberInfo, imageFlag, buttonBrowseAreas, handler, searchContacts);
        }

        @Override
        protected String getLocationString(final SCPhoneNumberLocation location) {
            // A missing location shows as an empty string.
            if (location == null)
                return "";
            return Str.toSafeString(location.country);
        }

        @Override
        public void onEditNumberTextChanged(final boolean on_ui_thread, Handler handler) {
            // Super runs first, so the number read next reflects the edited text.
            super.onEditNumberTextChanged(on_ui_thread, handler);
            String dialNumber = getE164Number();

            // contains compares whole strings, so a number reports as a contact only if the list
            // holds it in this same form.
            mCallback.onDialNumberChanged(dialNumber, mContactNumbers.contains(dialNumber));
        }
    }

}
