/*
 * Builds the contact and reply forms in code and draws them from store state. render shows or
 * hides the name, subject and email fields, fills the four text fields and attaches their watchers
 * once, rebuilds the custom field views when the field list changes, and redraws the attachments.
 * renderReply reuses the same views but shows only the message and the attachments. Typed text
 * goes out through the callbacks, while form, canSend and attachmentCount read what the views hold
 * now. A dropdown custom field takes its value from a dialog, and the bottom bar draws the attach
 * and send buttons on its own.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.widget.customfields.CustomFieldView
import com.melvinia.beacon.internal.common.widget.customfields.PopupCustomFieldView
import com.melvinia.beacon.internal.common.widget.customfields.SingleLineCustomFieldView
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.BeaconCustomFieldType
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.BeaconState
import com.melvinia.beacon.internal.store.FormActions
import com.melvinia.beacon.internal.store.FormInput
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.ui.R

/** A custom field whose value is picked from its options. */
internal class DropdownCustomFieldView(context: Context, listener: (BeaconCustomField, BeaconCustomFieldValue) -> Unit) :
    PopupCustomFieldView(context, null, 0, listener) {
    /**
     * The stored value is an option id as text, and this maps it back to that option's label. It
     * gives an empty string when no option id matches, for example after the options change.
     */
    override fun getValueString(beaconCustomFieldValue: BeaconCustomFieldValue): String =
        customField.options.firstOrNull { it.id.toString() == beaconCustomFieldValue.value }?.label ?: ""

    /**
     * Lists the option labels in a dialog. Tapping one passes the chosen option's id, as text, to
     * setValue, which is the form getValueString reads back.
     */
    override fun resolveStringResolver() {
        val options = customField.options
        AlertDialog.Builder(context)
            .setTitle(customField.name)
            .setItems(options.map { it.label }.toTypedArray()) { _, which ->
                setValue(BeaconCustomFieldValue(customField.id, options[which].id.toString()))
            }
            .show()
    }
}

/** The contact form: name, email, subject, message, the custom fields and the attachments. */
internal class BeaconFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Looked up again on every access through BeaconComponent, so each hint and error uses the
     * current label provider.
     */
    private val labels get() = BeaconComponent.getInstance(context).labelProvider
    private val name = EditText(context)
    private val email = EditText(context)
    private val subject = EditText(context)
    private val message = EditText(context)
    private val fields = LinearLayout(context).apply { orientation = VERTICAL }
    private val attachments = LinearLayout(context).apply { orientation = VERTICAL }
    private val fieldViews = mutableListOf<CustomFieldView>()
    /**
     * The custom field list the views were last built from. render compares the new list against
     * it to skip rebuilding.
     */
    private var boundFields: List<BeaconCustomField> = emptyList()
    /**
     * Shared by render and renderReply, so whichever runs first fills the text and attaches the
     * watchers. Later renders neither overwrite what the visitor typed nor register the watchers
     * again.
     */
    private var prefilled = false

    init {
        orientation = VERTICAL
        name.hint = labels.nameLabel()
        email.hint = labels.emailAddressLabel()
        subject.hint = labels.subjectLabel()
        message.hint = labels.messageHint()
        message.minLines = 4
        name.id = R.id.beacon_form_name
        email.id = R.id.beacon_form_email
        subject.id = R.id.beacon_form_subject
        message.id = R.id.beacon_form_message
        listOf(name, email, subject, message, fields, attachments).forEach { addView(it) }
    }

    /**
     * A snapshot built from the views on each read. Custom field values come from each view's
     * field and value pair; if two views give the same key, the later one wins.
     */
    val form: FormInput
        get() = FormInput(
            name.text.toString(), subject.text.toString(), message.text.toString(), email.text.toString(),
            fieldViews.associate { it.getFieldAndValuePair() }
        )

    /** The attachments the form shows, in order. */
    var added: List<Attachment> = emptyList()
        private set

    val attachmentCount: Int
        get() = added.size

    /**
     * Only the message counts, so a message of spaces alone leaves Send off while the other fields
     * are ignored.
     */
    val canSend: Boolean
        get() = message.text.isNotBlank()

    fun render(
        state: BeaconState.FormState,
        openAttachment: (Attachment) -> Unit,
        deleteAttachment: (String) -> Unit,
        customFieldChanged: (BeaconCustomField, BeaconCustomFieldValue) -> Unit,
        showEmail: Boolean,
        inputChanged: (FormActions) -> Unit
    ) {
        val options = state.contactFormOptions
        if (options.showName) name.show() else name.hide()
        if (options.showSubject) subject.show() else subject.hide()
        if (showEmail) email.show() else email.hide()
        // The prefill is written before the watchers are attached, so setting it cannot send Set
        // actions back to the store.
        if (!prefilled) {
            prefilled = true
            name.setText(state.prefill.name)
            email.setText(state.prefill.email)
            subject.setText(state.prefill.subject)
            message.setText(state.prefill.message)
            // Typing re-checks the field in the store, whose new state draws the form and its Send button again.
            name.afterTextChanged { inputChanged(FormActions.SetName(it.toString())) }
            email.afterTextChanged { inputChanged(FormActions.SetEmail(it.toString())) }
            subject.afterTextChanged { inputChanged(FormActions.SetSubject(it.toString())) }
            message.afterTextChanged { inputChanged(FormActions.SetMessage(it.toString())) }
        }
        // Compared with equals, so an equal list from a new state keeps the existing views and
        // what was entered in them. A different list drops every custom field view and its entered
        // values.
        if (state.customFields != boundFields) {
            boundFields = state.customFields
            fields.removeAllViews()
            fieldViews.clear()
            // The dropdown type gets a dialog picker; every other type gets a single-line view.
            state.customFields.forEach { field ->
                val view = if (field.type == BeaconCustomFieldType.dropdown) DropdownCustomFieldView(context, customFieldChanged)
                else SingleLineCustomFieldView(context, null, 0, customFieldChanged)
                view.bindField(field)
                fieldViews.add(view)
                fields.addView(view as View)
            }
        }
        renderAttachments(state.attachments, openAttachment, deleteAttachment)
    }

    /** The reply form: the message (the draft first) and the attachments only. */
    fun renderReply(
        state: FormViewState.Form,
        openAttachment: (Attachment) -> Unit,
        deleteAttachment: (String) -> Unit,
        messageChanged: (String) -> Unit
    ) {
        // Hidden on every call, not only the first, because the same views serve the contact form.
        listOf(name, email, subject, fields).forEach { it.hide() }
        if (!prefilled) {
            prefilled = true
            message.setText(state.draft)
            message.afterTextChanged { messageChanged(it.toString()) }
        }
        renderAttachments(state.attachments, openAttachment, deleteAttachment)
    }

    private fun renderAttachments(
        states: Map<String, AttachmentState2>,
        openAttachment: (Attachment) -> Unit,
        deleteAttachment: (String) -> Unit
    ) {
        // The attachment list is rebuilt from scratch each time, so removed attachments disappear
        // without any diffing.
        attachments.removeAllViews()
        // Only entries that are AddedAttachment and whose inner state is AttachmentState.Added are
        // shown; any other entry is dropped. The order follows the map's iteration order, and
        // added keeps it for attachmentCount.
        added = states.values.filterIsInstance<AttachmentState2.AddedAttachment>()
            .mapNotNull { (it.attachmentState as? AttachmentState.Added)?.attachment }
        added.forEach { attachment ->
            attachments.addView(TextView(context).apply {
                text = attachment.fileName
                setOnClickListener { openAttachment(attachment) }
                // A long press deletes by file name. Returning true consumes the press, so no
                // click opens the file afterwards.
                setOnLongClickListener { true.also { deleteAttachment(attachment.fileName) } }
            })
        }
    }

    fun renderValidation(validation: FormValidation) {
        name.error = if (validation.nameMissing) labels.fieldRequiredError() else null
        subject.error = if (validation.subjectMissing) labels.fieldRequiredError() else null
        message.error = if (validation.messageMissing) labels.fieldRequiredError() else null
        email.error = if (validation.emailInvalid) labels.emailNotValid() else null
        // Custom field views are only told to show an error, and nothing here clears one. The
        // standard fields above are set or cleared on every call.
        fieldViews.forEach { view ->
            val field = view.getFieldAndValuePair().first
            if (validation.customFields.any { it.id == field.id }) view.showError(labels.customFieldsRequired(field.name))
        }
    }
}

/** The bar under the form: attach a file and send. */
internal class BeaconComposerBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val labels get() = BeaconComponent.getInstance(context).labelProvider
    private val attach = Button(context).apply { text = "+" }
    private val send = Button(context).apply { id = R.id.beacon_form_send }

    init {
        addView(attach)
        addView(send)
    }

    fun render(allowAttachments: Boolean, standalone: Boolean, canSend: Boolean, sendClick: () -> Unit, attachClick: () -> Unit) {
        if (allowAttachments) attach.show() else attach.hide()
        send.text = labels.sendLabel()
        // In standalone mode Send stays enabled whatever the message holds. Both click listeners
        // are replaced on each render, so the latest callbacks apply.
        send.isEnabled = canSend || standalone
        send.setOnClickListener { sendClick() }
        attach.setOnClickListener { attachClick() }
    }
}
