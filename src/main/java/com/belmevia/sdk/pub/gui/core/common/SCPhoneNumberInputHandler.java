/*
 * Links a phone-number EditText to a live location lookup. Each edit is converted to E.164 and
 * located to a country and area. The result is written back as formatted text, a label string and
 * a flag icon. The text watcher, the locator's area callback and the default-code listener all
 * lead into onEditNumberTextChanged, which holds _updateNumberInfoMutex while it compares and
 * stores _e164Number. View updates are posted through the supplied Handler. The country and area
 * dialogs rewrite the field when they close, which fires the watcher again; in remote-controlled
 * mode no view listeners are attached and the owner drives lookups through update.
 */
package com.belmevia.sdk.pub.gui.core.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.phone.PhoneNumberLocator;
import com.belmevia.sdk.lib.util.EventListener;
import com.belmevia.sdk.lib.util.device.DrawableExtra;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.ui.SetVisibilityRunnable;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.dialog.SCDialogAreaSelection;
import com.belmevia.sdk.pub.gui.dialog.SCDialogCountrySelection;
import com.belmevia.sdk.pub.util.SCArea;
import com.belmevia.sdk.pub.util.SCCountry;

public class SCPhoneNumberInputHandler {
    private final IController<?> _controller;
    private final TextView _labelNumberInfo;
    private final EditText _editNumber;
    private final View _buttonBrowseAreas;
    private final ImageView _imageFlag;
    private final PhoneNumberConverter _numberConverter = PhoneNumberConverter.getDefaultInstance();
    /**
     * Guards the compare-and-store of _e164Number and the comparison in the area callback, so a
     * late callback and a fresh edit work from one consistent number.
     */
    private final Object _updateNumberInfoMutex = new Object();
    private final Handler _handler;
    /**
     * Last location applied to the views; the dialog handlers read it to preselect a country and
     * to build "+country+area" text.
     */
    private SCPhoneNumberLocation _currentLocation;
    private SCDialogAreaSelection _dialogAreaSelection;
    private SCDialogCountrySelection _dialogCountrySelection;
    /**
     * Last converted number; it stays null until the first lookup, so the first call never takes
     * the unchanged-number shortcut.
     */
    private String _e164Number;
    private boolean _isRemoteControlled = false;
    /**
     * Receives area results from the locator for the number passed to locate.
     */
    PhoneNumberLocator.AreaCallback _extratAareaListener = new OnExtractedArea();
    private final EventListener<String> _onDefaultCountryCodeChangedListner = new OnDefaultCountryCodeChangedListener();

    /**
     * Read only when the button state is next refreshed, so a change takes effect on the following
     * lookup.
     */
    private boolean _showBrowseButton = true;


    /**
     * Same as the full constructor with no flag ImageView.
     */
    public SCPhoneNumberInputHandler(
            IController<?> controller,
            EditText editNumber,
            TextView labelNumberInfo,
            View buttonBrowseAreas,
            Handler handler,
            boolean isRemoteControlled) {
        this(controller, editNumber, labelNumberInfo, null, buttonBrowseAreas, handler, isRemoteControlled);
    }

    public SCPhoneNumberInputHandler(
            IController<?> controller,
            EditText editNumber,
            TextView labelNumberInfo,
            ImageView imageFlag,
            View buttonBrowseAreas,
            Handler handler,
            boolean isRemoteControlled) {
        Ln.d("fc_tmp", "PhoneNumberInputHandler.<init> -  editNumber: %s", editNumber);
        _controller = controller;
        _isRemoteControlled = isRemoteControlled;
        _editNumber = editNumber;
        _labelNumberInfo = labelNumberInfo;
        _buttonBrowseAreas = buttonBrowseAreas;
        _imageFlag = imageFlag;
        _handler = handler;
        // Listeners are attached before the icon is set, so the default-code listener is
        // registered even in remote-controlled mode.
        initActionListeners();

        final SCCountry defCountry = SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context());
        Ln.d("fc_tmp", "PhoneNumberInputHandler - defCountry: %s", defCountry);
        // Runs on the calling thread rather than through the Handler; with no default country the
        // views keep their current drawables.
        if(defCountry != null) {
            updateCountryIcon(defCountry);
        }
    }

    private Context getContext() {
        return _editNumber.getContext();
    }

    /**
     * The default-code listener is registered in every mode; only the click and text listeners
     * depend on _isRemoteControlled.
     */
    private void initActionListeners() {
        PhoneNumberConverter.getDefaultCodeHolder().addListener(_onDefaultCountryCodeChangedListner);

        Ln.d("fc_tmp", "PhoneNumberInputHandler.initActionListeners() - isRemoteControlled: %b", _isRemoteControlled);
        // Remote-controlled handlers get no text watcher, so nothing updates until update is
        // called.
        if(_isRemoteControlled) {
            return;
        }

        if (_labelNumberInfo != null) {
            _labelNumberInfo.setClickable(true);
            _labelNumberInfo.setOnClickListener(new OnNumberInfoClicked());
        }

        if (_editNumber != null) {
            _editNumber.addTextChangedListener(new OnEditNumberTextChanged());
        }

        if (_buttonBrowseAreas != null) {
            _buttonBrowseAreas.setOnClickListener(new OnSearchClicked());
        }

        // The flag image opens the same area browser as the browse button, not the country dialog.
        if (_imageFlag != null) {
            _imageFlag.setOnClickListener(new OnSearchClicked());
        }


    }

    public View getBrowseAreas() {
        return _buttonBrowseAreas;
    }

    public String getE164Number() {
        return _e164Number;
    }

    /**
     * The number info label opens the country picker without forcing a renewal.
     */
    public void onNumberInfoClicked() {
        handleBrowseCountry(false);

    }

    /**
     * The handler argument decides where the view update runs: the text watcher passes null and
     * updates inline, while update and the default-code listener post through the Handler.
     */
    public void onEditNumberTextChanged(boolean forceRenewArea, Handler handler) {
        Ln.d("fc_tmp", "PhoneNumberInputHandler.onEditNumberTextChanged() - view: %s", _editNumber);
        if (_editNumber == null) {
            return;
        }

        synchronized (_updateNumberInfoMutex) {
            // Both sides go through nullToEmpty, so a null conversion matches a stored empty
            // number; while the stored number is still null the shortcut is skipped.
            final String numberE164 = _numberConverter.convert(_editNumber.getText().toString());
            // Skip the area lookup if the number hasn't changed
            if (!forceRenewArea && _e164Number != null && StringUtil2.nullToEmpty(numberE164).equals(StringUtil2.nullToEmpty(_e164Number))) {
                // Unchanged number: only the browse button and icon are refreshed from the cached
                // location.
                onBrowseAreasButtonState(_currentLocation);
                return;
            }

            _e164Number = numberE164;
            SCPhoneNumberLocation location = PhoneNumberLocator.getInstance().locate(getContext(), _e164Number, _extratAareaListener);
            // On the inline path, onLocationUpdated calls setText, which re-enters this method
            // through the watcher on the same thread. The monitor is reentrant, and the
            // unchanged-number check ends the cycle when the formatted text converts to the same
            // number.
            if (handler != null) {
                handler.post(new UpdateNumberInfoRunnable(location));
            } else {
                onLocationUpdated(location);
            }
        }
    }

    public void setShowBrowseButton(boolean show) {
        _showBrowseButton = show;
    }

    private void onLocationUpdated(SCPhoneNumberLocation location) {
        _currentLocation = location;

        final String displayText = getLocationString(location);
        // Label text comes from getLocationString, which subclasses may override.
        SCBaseDecorator.setText(_labelNumberInfo, displayText);

        final String text = _editNumber.getText().toString();
        final String formated = C2CallSdk.phoneNumberFormatter().format(text, location);
        // After setText the caret is moved to the end rather than left at the start. For example,
        // formatted "+49 30 123" places it at 10.
        _editNumber.setText(formated);
        // Put cursor at end
        _editNumber.setSelection(formated.length(), formated.length());

        handleCountryIcon(location);
        onBrowseAreasButtonState(location);

    }

    /**
     * Visibility goes through the Handler, so _handler must be non-null whenever a lookup reaches
     * this point.
     */
    private void onBrowseAreasButtonState(SCPhoneNumberLocation location) {
        Ln.d("fc_tmp", "PhoneNumberInputHandler.onBrowseAreasButtonState() - location: %s", location);

        // A hidden button is GONE, so it takes no layout space.
        int visibility = !_showBrowseButton ? View.GONE : View.VISIBLE;
        _handler.post(new SetVisibilityRunnable(_buttonBrowseAreas, visibility));

        handleCountryIcon(location);
    }

    /**
     * Posted so the drawables change on the Handler's thread; a null location resets the views to
     * the fallback search icons.
     */
    private void handleCountryIcon(final SCPhoneNumberLocation location) {
        _handler.post(new Runnable() {

            @Override
            public void run() {
                final SCCountry country = location == null ? null : location.country;
                updateCountryIcon(country);
            }
        });
    }

    /**
     * Each target falls back to a search icon when the country is null or has no flag; the label
     * uses a different fallback than the button and flag image.
     */
    protected void updateCountryIcon(SCCountry country) {
        Ln.d("fc_tmp", "PhoneNumberInputHandler.updateCountryIcon() - country: %s", country);
        DrawableExtra.applyCountryFlag(getContext(), _labelNumberInfo, country, R.drawable.sc_std_icon_search);
        final Drawable drawable = DrawableExtra.getFlagDrawable(getContext(), country, R.drawable.ic_sc_action_search_grey);
        if(_buttonBrowseAreas != null) {
            // An ImageView gets the drawable as its content, any other view as its background.
            if(_buttonBrowseAreas instanceof ImageView) {
                ((ImageView)_buttonBrowseAreas).setImageDrawable(drawable);
            }
            else {
                _buttonBrowseAreas.setBackgroundDrawable(drawable);
            }
        }
        if(_imageFlag != null) {
            _imageFlag.setImageDrawable(drawable);
        }
    }

    protected String getLocationString(SCPhoneNumberLocation location) {
        return StringUtil2.toSafeString(location);
    }

    /**
     * Does nothing until a location with a country has been applied. The dialog itself uses the
     * country reported by the locator's provider, and returns early if that is null.
     */
    public synchronized void onBrowseAreaClick() {
        if (_currentLocation == null || _currentLocation.country == null) {
            return;
        }
        SCCountry country = PhoneNumberLocator.getInstance().getProvider().getCountry();
        if (country == null) {
            return;
        }
        _dialogAreaSelection = new SCDialogAreaSelection(getContext(), country);
        _dialogAreaSelection.setOnDismissListener(new OnAreaDialogDismissListener());
        _dialogAreaSelection.show();
    }

    /**
     * forceRenew is passed to the dialog; preselection happens only once a location is known, and
     * the preselected country may be null.
     */
    public void handleBrowseCountry(boolean forceRenew) {
        _dialogCountrySelection = new SCDialogCountrySelection(getContext(), forceRenew, true);
        _dialogCountrySelection.setOnDismissListener(new OnCountryDialogDismissListener());
        if (_currentLocation != null) {
            _dialogCountrySelection.setSelection(_currentLocation.country);
        }
        _dialogCountrySelection.show();
    }

    /**
     * Runs on the Handler after dismissal. Only a hand-picked country rewrites the field, e.g.
     * code "49" gives "+49", which the watcher then looks up.
     */
    private synchronized void onCountryDialogDismissed() {
        if (_dialogCountrySelection == null) {
            return;
        }
        SCCountry selection = _dialogCountrySelection.getSelection();
        if (selection == null) {
            return;
        }

        if (_dialogCountrySelection.isItemSelectedByHand() == true) {
            _editNumber.setText("+" + selection.getCode());
        }
    }

    /**
     * Joins the country code and area code with no separator, e.g. "49" and "30" give "+4930"; any
     * exception is printed and swallowed.
     */
    private synchronized void onAreaDialogDismissed() {
        try {
            if (_dialogAreaSelection == null || _currentLocation == null || _currentLocation.country == null) {
                return;
            }

            SCArea selection = _dialogAreaSelection.getSelection();
            if (selection == null) {
                return;
            }

            _editNumber.setText("+" + _currentLocation.country.getCode() + selection.getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the renewal flag through and routes the view update through the Handler.
     */
    public synchronized void update(boolean forceRenewArea) {
        onEditNumberTextChanged(forceRenewArea, _handler);
    }

    /**
     * Re-runs a lookup from the Handler thread with a chosen renewal flag.
     */
    private class HandleEditNumberTextChanged implements Runnable {

        private final boolean _forceRenewArea;

        public HandleEditNumberTextChanged(boolean forceRenewArea) {
            super();
            _forceRenewArea = forceRenewArea;
        }

        @Override
        public void run() {
            onEditNumberTextChanged(_forceRenewArea, _handler);
        }

    }

    /**
     * Carries a location to onLocationUpdated on the Handler's thread.
     */
    private class UpdateNumberInfoRunnable implements Runnable {

        private final SCPhoneNumberLocation _location;

        public UpdateNumberInfoRunnable(SCPhoneNumberLocation location) {
            super();
            _location = location;
        }

        @Override
        public void run() {
            onLocationUpdated(_location);
        }

    }

    /**
     * Both dismiss listeners defer their work to the Handler instead of running it inside the
     * dismiss callback.
     */
    private class OnAreaDialogDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    onAreaDialogDismissed();
                }
            });
        }
    }

    public class OnCountryDialogDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    onCountryDialogDismissed();
                }
            });

        }

    }


    /**
     * Only afterTextChanged reacts; it passes no Handler, so the update runs inline inside the
     * watcher.
     */
    private class OnEditNumberTextChanged implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            onEditNumberTextChanged(false, null);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

    }

    private class OnExtractedArea implements PhoneNumberLocator.AreaCallback {

        @Override
        public void onExtractAreaFinished(String number, SCArea area) {
            synchronized (_updateNumberInfoMutex) {
                // Recomputes from the current field text rather than _e164Number, so edits made
                // since locate are detected.
                String e164 = _numberConverter.convert(_editNumber.getText().toString());
                // The editText was changed while we looked for the area
                // code...
                if (!e164.equals(number)) {
                    // Stale result: a forced re-lookup is posted so the unchanged-number shortcut
                    // cannot discard the newer text.
                    _handler.post(new HandleEditNumberTextChanged(true));
                } else {
                    final SCPhoneNumberLocation location = new SCPhoneNumberLocation();
                    final PhoneNumberLocator loc = PhoneNumberLocator.getInstance();
                    location.country = loc.getLastCountry();
                    location.area = area;

                    // With an area, the full update (label, formatting, icon) is posted, using the
                    // country from the locator's last lookup. Without one, only the button and
                    // icon are refreshed.
                    if (area != null) {
                        _handler.post(new UpdateNumberInfoRunnable(location));
                    } else {
                        onBrowseAreasButtonState(location);
                    }
                }
            }

        }

    }

    private class OnNumberInfoClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onNumberInfoClicked();
        }

    }

    private class OnSearchClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            onBrowseAreaClick();

        }

    }

    /**
     * Reacts to changes of the converter's default country code.
     */
    private class OnDefaultCountryCodeChangedListener implements EventListener<String> {

        @Override
        public void onEvent(String code) {
            // Empty codes are ignored. Otherwise renewal is forced, because the typed text may be
            // unchanged and the shortcut would skip the lookup.
            if(StringUtil2.isEmpty(code) == false) {
                onEditNumberTextChanged(true, _handler);
            }

        }

    }

}
