/*
 * Drives the invite screen, where the user enters a first name, last name, email address and
 * message for a new contact and submits it. onBindViewHolder wires text watchers on the four
 * fields and a click listener on the submit button. Each text change funnels into onValidateInput,
 * which checks only the email field, shows or clears its error, enables or disables submit, and
 * fires SCInputValidityChangedEvent to the request listener when validity flips. Submitting builds
 * an SCInvitation from the fields on a background task, hands it to C2CallServiceMediator, and
 * finishes the screen on success.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.validation.EmailValidator;
import com.belmevia.sdk.validation.ValidationResult;
import com.belmevia.sdk.validation.Validator;
import com.belmevia.sdk.lib.util.device.EmailIntentUtil;
import com.belmevia.sdk.lib.util.device.PreferenceUtil;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCInputValidityChangedEvent;
import com.belmevia.sdk.pub.util.SimpleAsyncTask;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

/**
 * Handles all logic for the Invite Screen. The Invite Screen may be
 * used to manually invite a new contact via entering its email address.
 */
public class SCInviteController extends SCBaseController<IInviteViewHolder> implements IInviteController {


    /**
     * Created in onCreate, so onValidateInput relies on onCreate having run before it reaches the
     * validate call.
     */
    private Validator _emailValidator;

    /**
     * Last known email validity. It starts false, so the first valid result after onCreate counts
     * as a change and fires an event.
     */
    private boolean _isValid;

    /**
     * Default constructor.
     *
     * @param rootView the root view of the screen
     * @param vd the view description
     */
    public SCInviteController(View rootView, SCViewDescription vd) {
        super(rootView, vd);
    }

    @Override
    public boolean isInputValid() {
        return _isValid;
    }

    @Override
    public void onButtonSubmitClick(View anchor) {
        // The button click and any external call share one path through submit().
        submit();
    }

    @Override
    public void onCreate(Context context, SCActivityResultDispatcher dispatcher) {
        super.onCreate(context, dispatcher);
        
        String hint = context.getResources().getString(R.string.sc_hint_enter_email);
        // The localized email hint string is passed to the EmailValidator constructor.
        _emailValidator = new EmailValidator(hint);
        
        // Runs once at startup so the error marker and submit button match the initial email text
        // before the user types.
        onValidateInput();
    }

    /**
     * Creates a new Invitation out of the content in the TextFields.
     *
     * @return the created invitation.
     */
    protected SCInvitation onCreateInvitation() {
        IInviteViewHolder vh = getViewHolder();
        String message = getText(vh.getItemEditMessage());
        // A null or whitespace-only message falls back to the default invite text. For example "
        // " trims to length 0 and is replaced, while " hi " is kept untrimmed.
        if(message == null || message.trim().length() == 0) {
            message = EmailIntentUtil.getInviteEmailText(C2CallSdk.context());
        }
        // Name and email are taken exactly as read from the fields. Only the message gets the
        // blank fallback.
        SCInvitation invitation = new SCInvitation(
                getText(vh.getItemEditFirstname()),
                getText(vh.getItemEditLastname()),
                getText(vh.getItemEditEmail()),
                message);
        return invitation;
    }

    @Override
    public void onEditEmailChanged(TextView view, Editable s) {
        Ln.d("fc_tmp", "DefaultInviteMediator.onEditEmailChanged()");
        // Every field's change handler revalidates, although the result depends on the email text
        // alone.
        onValidateInput();
    }


    @Override
    public void onEditFirstnameChanged(TextView view, Editable s) {
        onValidateInput();
    }

    @Override
    public void onEditLastnameChanged(TextView view, Editable s) {
        onValidateInput();
    }

    @Override
    public void onEditMessageChanged(TextView view, Editable s) {
        onValidateInput();
    }

    /**
     * Informs the subscriber that the valid state of one of the InputTextFields
     * changed.
     */
    protected void onInputValidityChanged() {
        // With no request listener attached the change is simply not reported, but _isValid is
        // still updated by the caller.
        if (getRequestListener() != null) {
            getRequestListener().onControllerEvent(new SCInputValidityChangedEvent(_isValid));
        }
    }

    /**
     * Validates the User Input and notifies the subscriber if the validity has changed.
     *
     */
    protected void onValidateInput() {
        // Without a view holder there is no email field to read and no button to toggle, so
        // validation is skipped and _isValid keeps its previous value.
        if (getViewHolder() == null)
            return;

        ValidationResult vr = _emailValidator.validate(getText(getViewHolder().getItemEditEmail()));
        boolean newValid = vr.isValid();
        if(newValid) {
            onInputValid(vr);
        }
        else {
            onInputInvalid(vr);
        }
        // Compares against the old value before overwriting it. An event fires only on a flip:
        // false to true or true to false. Repeated valid keystrokes (true to true) stay silent.
        boolean needInform = _isValid != newValid;
        _isValid = newValid;
        if (needInform) {
            onInputValidityChanged();
        }
    }

    @Override
    public void setData(SCInvitation invitation) {
        // A null invitation leaves whatever the fields already contain, including the prefilled
        // message.
        if (invitation == null)
            return;

        IInviteViewHolder vh = getViewHolder();
        setText(vh.getItemEditFirstname(), invitation.getFirstName());
        setText(vh.getItemEditLastname(), invitation.getLastName());
        setText(vh.getItemEditEmail(), invitation.getEmail());
        setText(vh.getItemEditMessage(), invitation.getMessage());
    }

    @Override
    public void submit() {

        // When handleMustBeOnline() returns true, nothing is sent.
        if(handleMustBeOnline())
            return;

        // The two strings are the success and failure messages handed to SimpleAsyncTask. The 0 is
        // passed as its second argument.
        new SimpleAsyncTask<Boolean>(getContext(), 0, 
                getApplicationContext().getString(R.string.sc_msg_contact_import_success),
                getApplicationContext().getString(R.string.sc_msg_contact_import_fail)) {

            @Override
            protected Boolean doInBackground(Void... params) {
                // The invitation is assembled inside doInBackground, so it reflects the field
                // contents at the moment the task runs.
                SCInvitation inv = onCreateInvitation();

                // The Boolean returned by inviteFriend becomes the task result that
                // SimpleAsyncTask receives.
                return C2CallServiceMediator.getInstance().inviteFriend(inv, true);
            }

            @Override
            protected void onSuccess(Boolean success) {
                // Records a single-invite analytics event, then closes the screen via finish().
                Flurry.onEvent(FlurryEventType.InviteSingle);
                finish();
            }
        }.execute();
    }

    /**
     * Binds a click listener to the Submit button.
     *
     * @param vh the ViewHolder to bind to.
     */
    private void onBindButtonSubmit(final IInviteViewHolder vh) {
        // Clicks are routed to onButtonSubmitClick, so subclasses overriding that method change
        // what the button does.
        bindClickListener(getViewHolder().getItemButtonSubmit(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSubmitClick(v);
            }
        });
    }

    /**
     * Binds the TextChangedWatcher to the email input field.
     *
     * @param vh the ViewHolder to bind to.
     */
    private void onBindEditEmail(final IInviteViewHolder vh) {
        // Only afterTextChanged does work. The other two TextWatcher callbacks are required by the
        // interface and left empty.
        bindTextWacther(vh.getItemEditEmail(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                onEditEmailChanged(vh.getItemEditEmail(), s);
            }
        });
    }

    /**
     *  Binds the TextChangedWatcher to the first name input field.
     * @param vh the ViewHolder to bind to.
     */
    private void onBindEditFirstname(final IInviteViewHolder vh) {
        bindTextWacther(vh.getItemEditFirstname(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                onEditFirstnameChanged(vh.getItemEditFirstname(), s);
            }
        });
    }


    /**
     * Binds the TextChangedWatcher to the last name input field.
     * @param vh the ViewHolder to bind to.
     */
    private void onBindEditLastname(final IInviteViewHolder vh) {
        bindTextWacther(vh.getItemEditLastname(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                onEditLastnameChanged(vh.getItemEditLastname(), s);
            }
        });
    }

    /**
     * Binds the TextChangedWatcher to the text input field for the message.
     * Note: The initial text is read from the preference stored under
     * R.string.key_defaultInviteMessage, falling back to the default invite text.
     *
     * @param vh the ViewHolder to bind to.
     */
    private void onBindEditMessage(final IInviteViewHolder vh) {
        // The stored default message is looked up under the key string
        // R.string.key_defaultInviteMessage. If no value is stored, the SDK's default invite email
        // text is used.
        String message = PreferenceUtil.getString(getContext(),
                getApplicationContext().getResources().getString(R.string.key_defaultInviteMessage), 
                EmailIntentUtil.getInviteEmailText(C2CallSdk.context()));

        // The text is set before the watcher is bound, so this prefill does not trigger
        // onEditMessageChanged or validation.
        setText(getViewHolder().getItemEditMessage(), message);
        bindTextWacther(vh.getItemEditMessage(), new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                onEditMessageChanged(vh.getItemEditMessage(), s);
            }
        });        
    }

    @Override
    protected void onBindViewHolder(IInviteViewHolder vh) {

        // A null holder is treated as a programming error rather than skipped, unlike the null
        // checks in onValidateInput.
        if (vh == null)
            throw new IllegalStateException("ViewHolder must not be null!");

        // The field watchers are bound first, then the message prefill, then the submit button.
        onBindEditFirstname(vh);
        onBindEditLastname(vh);
        onBindEditEmail(vh);
        onBindEditMessage(vh);
        onBindButtonSubmit(vh);
    }

    @Override
    protected IInviteViewHolder onCreateViewHolder(View root, SCViewDescription vd) {
        return new SCInviteViewHolder(root, vd);
    }

    private void onInputValid(ValidationResult result) {
        // Passing null clears any previous error marker on the email field.
        setError(getViewHolder().getItemEditEmail(), null);
        setEnabled(getViewHolder().getItemButtonSubmit(), true);   
    }

    private void onInputInvalid(ValidationResult result) {
        // Shows the validator's message on the email field and disables submit until the email
        // validates.
        setError(getViewHolder().getItemEditEmail(), result.getMessage());
        setEnabled(getViewHolder().getItemButtonSubmit(), false);
    }
    
}
