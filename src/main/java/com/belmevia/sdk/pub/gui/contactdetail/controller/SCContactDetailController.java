/*
 * Drives the contact detail screen. It wires the view holder's optional buttons to handlers, keeps
 * the shown contact and the extra number record found by that contact's email, and redraws through
 * the decorator whenever data or mode changes. Calls, messages and pushes go out through the SDK's
 * call manager, start control and service mediator. Address-book contacts open the system editor
 * instead of entering edit mode. For the other contacts, save copies the number rows into the
 * extra record on a background task, then writes it as XML or removes it. onCreate registers a
 * contacts observer that reloads address-book contacts, and onDestroy unregisters it.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.runtime.ConnectionGuard;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.phone.PhoneNumberConverter;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.lib.util.device.XmlUtil;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.datamanager.FriendExtraManager;
import com.belmevia.sdk.pub.db.util.contacts.ContactsContractUtil;
import com.belmevia.sdk.pub.gui.contactdetail.decorator.IContactDetailDecorator;
import com.belmevia.sdk.pub.gui.contactdetail.decorator.SCContactDetailDecorator;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.decorator.IDecorator;
import com.belmevia.sdk.pub.gui.core.events.SCEditModusChangedEvent;
import com.belmevia.sdk.pub.gui.dialog.SCChoiceDialog;
import com.belmevia.sdk.pub.gui.dialog.SCMessageBox;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.pub.util.StringPair;

import java.util.UUID;

public class SCContactDetailController extends SCBasePictureController<IContactDetailViewHodler>
    implements IContactDetailController {

    /**
     * Contact currently shown; null until setData receives a non-null value, and most actions
     * return early while it is null.
     */
    private SCFriendData _data;
    /**
     * Extra number record matched to the contact by email, or created by
     * onCreateExtraDataIfNecessary; save writes nothing unless it is set.
     */
    private SCFriendExtraData _extraData;
    /**
     * Changed only through setEditing for contacts that are not local; number taps are ignored
     * while it is true.
     */
    private boolean _isEditing = false;
    /**
     * Redraws the views from this controller's state; the setter replaces a null argument with a
     * new default decorator.
     */
    private IContactDetailDecorator _detailDecorator = new SCContactDetailDecorator();
    /**
     * Built with getHandler(), so change callbacks are dispatched through that handler; it is
     * registered in onCreate and unregistered in onDestroy.
     */
    private final ContentObserver _contactObserver = new ContentObserver(getHandler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Ln.d("fc_tmp", "SCContactDetailController.onChange()");

            try {

                // No contact has been set yet, so there is nothing to reload.
                if(_data == null ) {
                    return;
                }

                try {
                    // Only address-book contacts are reloaded; their user id is the numeric
                    // contacts row id, so "42" loads row 42.
                    if(_data.getManager().isLocal()) {
                        final long id = Long.parseLong(getUserid());
                        final SCFriendData newData = ContactsContractUtil.loadContact(getContext(), id);
                        // The reloaded contact is applied through a posted Runnable, so setData
                        // and its redecoration run after this callback returns.
                        getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                setData(newData);
                            }
                        });
                    }
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public SCContactDetailController(View parent, SCViewDescription vd) {
        super(parent, vd);
    }

    /**
     * Shared by the voice and video buttons. It stops when no contact is set or when
     * checkConnection returns true. A contact whose status is Push gets a call-me push instead of
     * a call.
     */
    private void call(boolean video) {

        if (getData() == null) {
            return;
        }

        if (ConnectionGuard.checkConnection(getContext(), null)) {
            return;
        }

        if (getData().getManager().getStatus() == SCOnlineStatus.Push) {
            push();
        } else {
            onCall(getUserid(), video);
        }
    }

    /**
     * Each onBind method attaches one click listener to an optional view; a null view from the
     * holder is skipped, so a layout can leave that button out.
     */
    private void onBindButtonAddNumber(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonAddNumber();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonAddNumberClick(v);
            }
        });
    }

    private void onBindButtonCall(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonCall();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonCallClick(v);
            }
        });
    }

    private void onBindButtonMessage(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonMessage();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonMessageClick(v);
            }
        });
    }

    private void onBindButtonSave(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonSave();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonSaveClick(v);
            }
        });
    }

    private void onBindButtonVideoCall(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonVideoCall();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonVideoCallClick(v);
            }
        });
    }

    private void onBindIconFavorite(IContactDetailViewHodler holder) {
        View v = holder.getItemIconFavorite();
        if(v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onIconFavoriteClick(v);
            }
        });
    }

    private void onBindSectionAddNumber(IContactDetailViewHodler holder) {
        View v = holder.getItemSectionAddNumber();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSectionAddNumberClick(v);
            }
        });
    }

    private void onbindButtonInvite(IContactDetailViewHodler holder) {
        View v = holder.getItemButtonInvite();
        if (v == null) {
            return;
        }

        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonInviteClick(v);
            }
        });
    }

    /**
     * Sends the call-me push for the current contact and reports the boolean outcome as an info
     * box on true or an error box on false.
     */
    private void push() {
        if (getData() == null) {
            return;
        }

        if (ConnectionGuard.isConnected(getContext())) {
            return;
        }

        // The message is read here, before the task is built, and captured for the background
        // send.
        final String msg = getCallmePushMessage();

        SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext()) {

            @Override
            protected Boolean doInBackground(Void... params) {
                return onSendCallmePush(msg);
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (result) {
                    SCMessageBox.showInfo(getContext(), getApplicationContext().getString(R.string.sc_msg_push_sent));
                } else {
                    SCMessageBox.showError(getContext(), getApplicationContext().getString(R.string.sc_msg_unknown_error));
                }
            }
        };

        task.execute();

    }

    /**
     * Opens the message board for the contact's user id as an Activity, anchored at the message
     * button; it does nothing without an Activity context.
     */
    private void sendMessage() {
        if (getData() == null) {
            return;
        }

        if (ConnectionGuard.checkConnection(getContext(), null)) {
            return;
        }

        Activity activity = getContextActivity();
        if (activity != null) {
            C2CallSdk.instance().getStartControl().openBoard(activity, getViewHolder().getItemButtonMessage(), R.layout.sc_board, getUserid(), StartType.Activity);
        }
    }

    /**
     * Synchronized entry to onUpdate; in this class onUpdate ignores both flags and always
     * redecorates.
     */
    private synchronized void update(boolean force, boolean triggerEvent) {
        onUpdate(force, triggerEvent);
    }

    /**
     * Push text from the user's preferences, falling back to the default push string resource when
     * no preference is stored.
     */
    protected String getCallmePushMessage() {

        String msg = PreferenceUtil.getString(getContext(),
            getApplicationContext().getString(R.string.key_defaultPushMessage),
            getApplicationContext().getString(R.string.sc_push_default_text));

        return msg;
    }

    @Override
    public SCFriendData getData() {
        return _data;
    }

    @Override
    public SCFriendExtraData getExtraData() {
        return _extraData;
    }

    /**
     * Returns null before any contact is set; for address-book contacts the id is the contacts row
     * id used by the observer and the editor.
     */
    @Override
    public String getUserid() {
        return _data != null ? getData().getId() : null;
    }

    @Override
    public boolean isEditing() {
        return _isEditing;
    }

    @Override
    public void onButtonAddNumberClick(View sender) {
        Ln.d("fc_tmp", "SCContactDetailController.addNumberClicked()");

        final SCChoiceDialog dlg = onCreateAddNumberDialog();

        if (dlg != null) {
            dlg.show();
        }
    }

    @Override
    public void onButtonCallClick(View sender) {
        call(false);
    }

    /**
     * Does nothing when the contact already has an extra record. Unless the display name contains
     * "@", it is split with StringUtil2.splitOnLast on a space, and the pair becomes the
     * invitation's name parts; otherwise both parts stay null.
     */
    @Override
    public void onButtonInviteClick(View sender) {

        if (_extraData != null) {
            return;
        }

        String displayName = _data.getDisplayName();
        Pair<String, String> nameparts = new StringPair(null, null);
        if (!displayName.contains("@")) {
            nameparts = StringUtil2.splitOnLast(_data.getDisplayName(), " ");
        }

        SCInvitation invitation = new SCInvitation(nameparts.first, nameparts.second, _data.getEmail());

        Activity activity = getContextActivity();
        if (activity != null) {
            C2CallSdk.startControl().openInvite(activity, sender, R.layout.sc_invite, invitation, StartType.Auto);
        }
    }

    @Override
    public void onButtonMessageClick(View sender) {
        sendMessage();
    }

    @Override
    public void onButtonSaveClick(View sender) {
        save();
    }

    @Override
    public void onButtonVideoCallClick(View sender) {
        call(true);
    }

    /**
     * The id's digit test decides whether the call manager dials a phone number or a service user.
     */
    protected void onCall(String userId, boolean video) {

        // determine if userId is a phone number or a c2call id
        boolean isPhoneNumber = StringUtil2.isDigits(userId);

        CallManager.getInstance().call(this, userId, isPhoneNumber, video, false);
    }

    /**
     * Returns false without calling when the converted number is empty; otherwise it starts a
     * voice call (never video) to the converted number and returns true.
     */
    protected boolean onCallNumber(String number) {

        // convert the number to E.164 format
        PhoneNumberConverter conv = PhoneNumberConverter.getDefaultInstance();
        String e164 = conv.convert(number);
        Ln.d("fc_tmp", "SCContactDetailController.onCallNumber() - e164 number: %s (orig: %s)", e164, number);

        if (StringUtil2.isEmpty(e164)) {
            return false;
        }

        onCall(e164, false);

        return true;
    }

    /**
     * The screen is decorated once before the observer is registered; notifyForDescendants is
     * true, so a change under any contact URI triggers the reload.
     */
    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);
        update(true, true);
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _contactObserver);
    }

    @Override
    public SCChoiceDialog onCreateAddNumberDialog() {
        return C2CallSdk.dialogFactory().createAddNumberDialog(this);
    }

    /**
     * The new record's id is a random UUID with its four dashes removed, leaving 32 hex
     * characters, and it takes the contact's email; the record is not saved until save runs.
     */
    @Override
    public boolean onCreateExtraDataIfNecessary() {

        if (_data == null) {
            return false;
        }

        if (_extraData != null) {
            return false;
        }

        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");
        final String email = _data.getEmail();
        _extraData = new SCFriendExtraData(id, email);

        return true;
    }

    @Override
    public synchronized void onDestroy() {
        getContext().getContentResolver().unregisterContentObserver(_contactObserver);
        super.onDestroy();
    }

    protected void onEditAddressbookContact() {
        if (!getData().getManager().isLocal()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(getUserid())));
        getContext().startActivity(intent);
    }

    /**
     * The decorator is skipped on the initial switch, but the mode-changed event is fired every
     * time.
     */
    protected void onEditModusChanged(boolean initial) {
        IDecorator d = _detailDecorator;
        if (d != null && !initial) {
            d.decorate(this);
        }

        SCEditModusChangedEvent event = new SCEditModusChangedEvent();
        fireEvent(event);
    }

    @Override
    public void onIconFavoriteClick(View sender) {
        toggleFavorite();
    }

    /**
     * Ignored in edit mode so a number can be tapped while editing without dialing; the success
     * flag of onCallNumber is discarded.
     */
    @Override
    public void onNumberCallClicked(View sender, SCPhoneNumberType type, String number) {
        if (_isEditing) {
            return;
        }

        Ln.d("fc_tmp", "SCContactDetailController.onNumberCallClicked() - number: %s", number);

        onCallNumber(number);
    }

    /**
     * Clears the number of the given type by setting it to null; it does nothing when there is no
     * extra record or it has no manager.
     */
    @Override
    public void onNumberDeleteClicked(View sender, SCPhoneNumberType type) {
        if (_extraData == null) {
            return;
        }

        if (_extraData.getManager() != null) {
            _extraData.getManager().setPhoneNumber(type, null);
        }
    }

    /**
     * Unlike the call tap, this is not blocked in edit mode; the boolean result is discarded.
     */
    @Override
    public void onNumberSmsClicked(View sender, SCPhoneNumberType type, String number) {
        onSendSMS(number);
    }

    @Override
    public void onNumberTextChanged(View view, SCPhoneNumberType type, CharSequence s) {
        if (_extraData != null) {
        }
    }

    @Override
    public void onSectionAddNumberClick(View sender) {
        onButtonAddNumberClick(sender);
    }

    /**
     * Returns the mediator's success flag, which push turns into the info or error message.
     */
    protected boolean onSendCallmePush(String message) {
        return C2CallServiceMediator.getInstance().sendPushMessage(1, getUserid(), message, (String) null);
    }

    /**
     * Returns false when the number converts to an empty string or there is no Activity; otherwise
     * it returns openBoard's result for the converted number.
     */
    protected boolean onSendSMS(String number) {
        // convert the number to E.164 format
        PhoneNumberConverter conv = PhoneNumberConverter.getDefaultInstance();
        String e164 = conv.convert(number);
        if (StringUtil2.isEmpty(e164)) {
            return false;
        }

        Activity activity = getContextActivity();
        if (activity != null) {
            return C2CallSdk.instance().getStartControl().openBoard(activity, null, R.layout.sc_board, e164, StartType.Auto);
        } else {
            return false;
        }
    }

    /**
     * Both flags are ignored here; a null decorator is reported as an IllegalStateException
     * instead of being skipped.
     */
    protected synchronized void onUpdate(boolean force, boolean triggerEvent) {
        IDecorator d = _detailDecorator;

        if (d == null) {
            throw new IllegalStateException("ContactDetailDecorator must not be null");
        }

        d.decorate(this);
    }

    /**
     * Copies the number rows of the extra-numbers table into the extra record; the caller must
     * have set _extraData. A row with an empty number removes that type, other rows set it, and
     * views that are not number rows are logged and skipped.
     */
    protected void onUpdateExtraNumbers() {
        Ln.d("fc_tmp", "SCContactDetailController.onUpdateExtraNumbers()");

        TableLayout table = getViewHolder().getItemTableExtraNumbers();

        if (table == null) {
            return;
        }

        // The list is cleared first, so a number whose row is gone from the table is not kept.
        _extraData.getPhoneNumbers().clear();

        for (int i = 0; i < table.getChildCount(); ++i) {
            View v = table.getChildAt(i);

            if (!(v instanceof IContactDetailNumberRow)) {
                Ln.w("fc_tmp", "* * * Warning: SCContactDetailController.onUpdateExtraNumbers() - table row '%s' should implement 'IContactDetailNumberRow'", v);
                continue;
            }

            IContactDetailNumberRow row = (IContactDetailNumberRow) v;

            String number = row.getNumber();
            SCPhoneNumberType type = row.getType();

            Ln.d("fc_tmp", "SCContactDetailController.onUpdateExtraNumbers() - number: %s, type: %s", number, type);

            if (StringUtil2.isEmpty(number)) {
                this._extraData.getManager().removeNumber(type);
            } else {
                this._extraData.getManager().setPhoneNumber(type, number);
            }
        }

    }

    @Override
    public void save() {
        Ln.d("fc_tmp", "SCContactDetailControl.save()");

        if (_data == null || _extraData == null || !_isEditing) {
            setEditing(false, false);
            onUpdate(false, true);
            if (getViewHolder().getItemButtonSave() != null) {
                getViewHolder().getItemButtonSave().setVisibility(View.GONE);
            }
            return;
        }

        try {

            SimpleAsyncTask<Boolean> task = new SimpleAsyncTask<Boolean>(getContext(), 500L) {

                @Override
                protected void onFinished() {
                    Activity activity = getContextActivity();
                    if (activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    onUpdateExtraNumbers();
                    Ln.d("fc_tmp", "SCContactDetailControl.save() - start background task");

                    // When the mask of numbers is empty, the whole record is removed on the
                    // service by its id instead of being written.
                    if (_extraData.getManager().getPhoneNumberMask(false).isEmpty()) {
                        Ln.d("fc_tmp", "SCContactDetailControl.save() - removing contact: %s", _extraData.getId());
                        return C2CallServiceMediator.getInstance().removeContact(_extraData.getId());
                    }

                    // Empty entries are dropped before the record is serialized to XML, and the
                    // mediator's write result becomes the task result.
                    _extraData.getManager().removeEmptyNumbers();
                    String data = XmlUtil.toXml(_extraData);
                    Ln.d("fc_tmp", "SCContactDetailControl.save() - xml: %s", data);

                    return C2CallServiceMediator.getInstance().writeContact(data);
                }

                @Override
                protected void onSuccess(Boolean result) {
                    setEditing(false, false);
                    onUpdate(false, true);
                    if (getViewHolder().getItemButtonSave() != null) {
                        getViewHolder().getItemButtonSave().setVisibility(View.GONE);
                    }
                }
            };
            task.setCancelable(true);
            task.execute();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Passing null restores a new default decorator, so the field is set again rather than left
     * null.
     */
    public void setContactDetailDecorator(IContactDetailDecorator detailDecorator) {
        _detailDecorator = detailDecorator != null ? detailDecorator : new SCContactDetailDecorator();
    }

    /**
     * A null argument is ignored and the current contact stays. When the email is null, the extra
     * record lookup is skipped and _extraData keeps its earlier value; a found record is refreshed
     * before the decorator redraws.
     */
    @Override
    public void setData(SCFriendData data) {
        Ln.d("fc_tmp", "SCContactDetailController.setData() - data: %s", data);

        if (data == null) {
            return;
        }

        Ln.d("fc_tmp", "SCContactDetailController.setData() - email: %s", data.getEmail());
        _data = data;

        if (_data.getEmail() != null) {
            _extraData = FriendExtraManager.queryByEmail(_data.getEmail());
            if (_extraData != null) {
                _extraData.getManager().refresh();
            }
            Ln.d("fc_tmp", "SCContactDetailController.setData() - set extra data: %s, id: %s", _extraData, _extraData != null ? _extraData.getId() : null);
        }

        if (_detailDecorator != null) {
            _detailDecorator.decorate(this);
        }
    }

    /**
     * An address-book contact opens the system editor and returns, so _isEditing is not changed
     * for it; for other contacts the flag is set and the mode change is announced.
     */
    @Override
    public void setEditing(boolean on, boolean initial) {
        Ln.d("fc_tmp", "SCContactDetailController.setEditing() - %b", on);

        if (getData().getManager().isLocal()) {
            onEditAddressbookContact();
            return;
        }
        _isEditing = on;
        onEditModusChanged(initial);
    }

    /**
     * Flips the favorite flag and redraws only the favorite icon. It returns the previous state,
     * so true means the contact was a favorite and has just been removed. The formatted message is
     * only logged.
     */
    public boolean toggleFavorite() {
        boolean res = _data.getManager().isFavorite();
        getData().getManager().setFavorite(!res);
        if(_detailDecorator != null) {
            _detailDecorator.onDecorateFavorite(this);
        }
        String template = res ? getApplicationContext().getString(R.string.sc_msg_friend_removed_favorite)
                :  getApplicationContext().getString(R.string.sc_msg_friend_added_favorite);
        String message = String.format(template, _data.getManager().getDisplayName());
        Ln.d("fc_tmp", "SCContactDetailController.toggleFavorite() - %b => %s", res, message);
        return res;
    }

    @Override
    protected IContactDetailViewHodler onCreateViewHolder(View view,
                                                               SCViewDescription vd) {
        return new SCContactDetailViewHolder(view, vd);
    }

    /**
     * The base holder is bound first, then one listener is attached for each optional view.
     */
    @Override
    protected void onBindViewHolder(IContactDetailViewHodler holder) {
        super.onBindViewHolder(holder);

        onBindButtonVideoCall(holder);
        onBindButtonCall(holder);
        onBindButtonMessage(holder);
        onbindButtonInvite(holder);
        onBindButtonAddNumber(holder);
        onBindSectionAddNumber(holder);
        onBindButtonSave(holder);
        onBindIconFavorite(holder);
    }
}
