/*
 * Turns form and attachment actions into view states for a contact form and sends it as a new
 * conversation. A single FormState is held in form, and every action that edits it replaces it
 * with a copy, then posts it to the LiveData. loadForm must finish before any action that reads
 * form, since reading the lateinit property before then throws. Screen actions such as opened and
 * dismissed go to a separate channel. Send validates the input, logs in when needed, uploads the
 * attachments and creates the conversation, all in that order. The network and upload work runs on
 * ioContext and the results are posted from uiContext.
 */
package com.melvinia.beacon.internal.domain.send

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.domain.attachment.AttachmentUploadException
import com.melvinia.beacon.internal.domain.b.AttachmentUploader
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.model.emptyCustomFieldValue
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentState2 as AttachmentStatus
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.BeaconState.AttachmentFailed
import com.melvinia.beacon.internal.store.BeaconState.FormIdle
import com.melvinia.beacon.internal.store.BeaconState.FormState
import com.melvinia.beacon.internal.store.BeaconState.LoadError
import com.melvinia.beacon.internal.store.BeaconState.SendError
import com.melvinia.beacon.internal.store.FormActions
import com.melvinia.beacon.internal.store.FormInput
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.defaultViewFlags
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * send and loadForm launch coroutines on uiContext and switch to ioContext only around repository,
 * upload and conversation calls, so callers can swap both contexts.
 */
internal class ContactFormStore(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRemoteSource,
    private val createConversation: CreateConversation,
    private val attachmentUploader: AttachmentUploader,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {

    /**
     * Assigned only by loadForm's coroutine, and replaced with a copy by every later edit; reading
     * it first throws UninitializedPropertyAccessException.
     */
    private lateinit var form: FormState
    private val mutableViewState: MutableLiveData<ViewState> = MutableLiveData()
    private val screenChannel: ActionChannel<ScreenAction> = ActionChannel()

    /**
     * Exposes the mutable LiveData itself rather than a read-only LiveData view.
     */
    override val viewState: MutableLiveData<ViewState>
        get() = mutableViewState

    override val actions: ActionChannel<ScreenAction>
        get() = screenChannel

    companion object {
        /**
         * Shared by all instances through the companion object; isAttachmentLimitReached compares
         * the count of added attachments to it with equality.
         */
        private var maxAttachments = 3

        fun attachmentLimit() = maxAttachments
    }

    /**
     * Load and Retry share loadForm, so a retry after a failed load starts the fetch again. Any
     * action type not listed here posts ViewState.Offline instead of being ignored.
     */
    override fun dispatch(action: Action, previousState: ViewState) {
        when (action) {
            is FormActions.Open -> {
                postScreenState(ScreenAction.Opened)
            }

            is FormActions.Dismiss -> {
                postScreenState(ScreenAction.Dismissed)
            }

            is AttachmentAction.AttachmentAdded -> {
                attachmentAdded(action)
            }

            is AttachmentAction.DeleteAttachment -> {
                deleteAttachment(action)
            }

            is FormActions.Load,
            is FormActions.Retry -> {
                loadForm()
            }

            is FormActions.Send -> {
                send(action)
            }

            is FormActions.SetName -> {
                updateName(action.value)
            }

            is FormActions.SetSubject -> {
                updateSubject(action.value)
            }

            is FormActions.SetMessage -> {
                updateMessage(action.value)
            }

            is FormActions.SetEmail -> {
                updateEmail(action.value)
            }

            is FormActions.SetCustomField -> {
                toggleCustomField(action.field, action.value)
            }

            is FormActions.SetEmailAndLogin -> {
                loginIfNeeded(action.email, action.shouldLogin)
            }

            is FormActions.SaveDraft -> {
                saveDraft(action)
            }

            is AuthAction.Login -> {
                login(action.email)
            }

            else -> {
                postViewState(ViewState.Offline)
            }
        }
    }

    /**
     * Posts through postValue, so it can be called from any thread and the value reaches observers
     * on the main thread.
     */
    fun postScreenState(viewState: ScreenAction) {
        screenChannel.postValue(viewState)
    }

    /**
     * With postValue, several values posted before the main thread runs collapse into the last
     * one.
     */
    fun postViewState(viewState: ViewState) {
        mutableViewState.postValue(viewState)
    }

    /**
     * Collects the required fields whose value equals the empty value or is null or blank. For
     * example, a required field holding "  " is added, while an optional field holding "" is not.
     */
    private fun missingRequiredFields(
        values: Map<BeaconCustomField, BeaconCustomFieldValue>
    ): ArrayList<BeaconCustomField> {
        return ArrayList<BeaconCustomField>().apply {
            for (field in values.keys) {
                val value = values[field]
                val fieldEmpty = value == emptyCustomFieldValue() || value?.value.isNullOrBlank()

                if (fieldEmpty && field.required) {
                    add(field)
                }
            }
        }
    }

    /**
     * Name and subject count as missing only when the form options show them, and the email is
     * checked only when the user is not logged in. The message is always required, and the Boolean
     * in the pair is the validation's isValid.
     */
    private fun validateInput(
        input: FormInput
    ): Pair<Boolean, FormValidation> {
        val missingRequiredFields = missingRequiredFields(
            input.customFieldValues
        )

        val validation = FormValidation(
            nameMissing = form.contactFormOptions.showName && input.name.isBlank(),
            subjectMissing = form.contactFormOptions.showSubject && input.subject.isBlank(),
            messageMissing = input.message.isBlank(),
            emailInvalid = !datastore.isLoggedIn && !input.email.isValidForEmail(),
            customFields = missingRequiredFields
        )

        return validation.isValid to validation
    }

    /**
     * Keeps the missing-fields list in step with one field, matched by id. A now-valid field that
     * is listed is removed, and a now-invalid field that is absent is added. In the other two
     * cases validation stays null and the current validation is posted again unchanged.
     */
    private fun toggleCustomField(field: BeaconCustomField, value: BeaconCustomFieldValue) {
        val fieldValid = isCustomFieldValid(field, value)
        val validation: FormValidation? =
            form.validation.customFields.firstOrNull { it.id == field.id }.let { currentField ->
                var validation: FormValidation? = null

                if (fieldValid) {
                    if (currentField != null) {
                        val updated = form.validation.customFields.toMutableList()
                        updated.remove(currentField)
                        validation = form.validation.copy(customFields = updated)
                    }
                } else {
                    if (currentField == null) {
                        val updated = form.validation.customFields.toMutableList()
                        updated.add(field)
                        validation = form.validation.copy(customFields = updated)
                    }
                }
                validation
            }

        applyValidation(validation ?: form.validation)
    }

    /**
     * When the limit is reached, the form is left as it is and IdleAttachment is posted instead of
     * the form. Entries are keyed by file name, so adding a second file with the same name
     * replaces the first.
     */
    private fun attachmentAdded(action: AttachmentAction.AttachmentAdded) {
        val viewState =
            if (isAttachmentLimitReached()) {
                AttachmentStatus.IdleAttachment
            } else {
                form = form.copy(
                    attachments = form.attachments.toMutableMap().apply {
                        this[action.attachment.fileName] =
                            AttachmentStatus.AddedAttachment(AttachmentState.Added(action.attachment))
                    }
                )

                form
            }

        postViewState(viewState)
    }

    /**
     * The entry is kept and marked deleted rather than removed. Because of that, uploadAttachments
     * skips it and the limit count drops by one.
     */
    private fun deleteAttachment(action: AttachmentAction.DeleteAttachment) {
        form = form.copy(
            attachments = form.attachments.toMutableMap().apply {
                this[action.fileName] =
                    AttachmentStatus.DeletedAttachment(AttachmentState.Deleted(action.fileName))
            }
        )

        postViewState(form)
    }

    private fun applyValidation(validation: FormValidation) {
        form = form.copy(
            validation = validation,
            isValid = validation.isValid
        )

        postViewState(form)
    }

    /**
     * Unlike the overload above, isValid is taken from the caller instead of from the validation.
     */
    private fun applyValidation(isValid: Boolean, validation: FormValidation) {
        form = form.copy(
            validation = validation,
            isValid = isValid
        )

        postViewState(form)
    }

    /**
     * Nothing is saved while the last set view state is FormIdle. Only name, subject, message and
     * email go into the draft; custom fields and attachments are dropped.
     */
    private fun saveDraft(action: FormActions.SaveDraft) {
        if (mutableViewState.value != FormIdle) {
            datastore.contactFormDraft = action.input.run {
                PreFilledForm(name, subject, message, email)
            }
        }
    }

    /**
     * A loaded form is reposted as it is, with no new fetch. Otherwise Ready is posted, agents and
     * then custom fields are fetched one after the other, and the form starts with no attachments,
     * default flags and isValid false. Any throwable during this posts LoadError and leaves form
     * unset.
     */
    private fun loadForm() {
        if (::form.isInitialized) {
            postViewState(form)
        } else {
            GlobalScope.launch(uiContext) {
                try {
                    postViewState(ViewState.Ready)

                    val agentsDeferred = withContext(ioContext) {
                        repository.getAgents()
                    }

                    val customFieldsDeferred = withContext(ioContext) {
                        repository.getCustomFields()
                    }

                    form = FormState(
                        agentsDeferred,
                        customFieldsDeferred,
                        datastore.contactFormOptions,
                        mapOf(),
                        defaultViewFlags(),
                        false,
                        loadPrefilledForm()
                    )

                    postViewState(form)
                } catch (throwable: Throwable) {
                    postViewState(LoadError(throwable))
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun loadPrefilledForm(): PreFilledForm = when {
        datastore.contactFormDraft != emptyPreFilledForm() -> datastore.contactFormDraft
        datastore.preFilledForm != emptyPreFilledForm() -> datastore.preFilledForm
        else -> emptyPreFilledForm()
    }

    /**
     * Invalid input only applies the validation, with no login or network call. Valid input goes
     * through login, then upload, then conversation creation. A FormIdle result also clears the
     * saved draft.
     */
    private fun send(action: FormActions.Send) {
        GlobalScope.launch(uiContext) {
            postViewState(ViewState.Ready)

            val validation = validateInput(action.input)
            if (validation.first) {
                try {
                    // The email is passed as the login flag only when it was not flagged invalid,
                    // and loginIfNeeded still skips the login for a user who is already logged in.
                    loginIfNeeded(action.input.email, !validation.second.emailInvalid)
                    action.input.setAttachments(withContext(ioContext) { uploadAttachments() })

                    postViewState(
                        withContext(ioContext) {
                            createConversation.create(action)
                        }.also {
                            if (it == FormIdle) {
                                datastore.clearContactFormDraft()
                            }
                        }
                    )
                } catch (throwable: Throwable) {
                    // An upload failure names the failing file; every other throwable, including
                    // ones from login or conversation creation, becomes SendError.
                    if (throwable is AttachmentUploadException) {
                        postViewState(AttachmentFailed(throwable.attachment.fileName))
                    } else {
                        postViewState(SendError(throwable))
                    }
                }
            } else {
                applyValidation(validation.second)
            }
        }
    }

    /**
     * Uploads one at a time in map iteration order, only for entries still marked added, and
     * collects the returned URLs. The first failing upload throws, so later files are never sent.
     */
    private suspend fun uploadAttachments(): List<String> =
        mutableListOf<String>().apply {
            if (form.attachments.isNotEmpty()) {
                for ((_, attachment) in form.attachments) {
                    if (attachment is AttachmentStatus.AddedAttachment) {
                        val state = attachment.attachmentState as AttachmentState.Added
                        val url = withContext(ioContext) {
                            attachmentUploader.upload(state.attachment)
                        }

                        add(url)
                    }
                }
            }
        }

    /**
     * For example, three files added and one deleted gives a count of 2, so a third may still be
     * added.
     */
    private fun isAttachmentLimitReached(): Boolean =
        form.attachments.values.count {
            it is AttachmentStatus.AddedAttachment
        } == maxAttachments

    /**
     * Each update method recomputes one flag and keeps the other flags from the current
     * validation, so errors on untouched fields stay.
     */
    private fun updateName(name: String) {
        val validation = form.validation.copy(
            nameMissing = form.contactFormOptions.showName && name.isBlank()
        )

        applyValidation(isValid = validation.isValid, validation = validation)
    }

    private fun updateSubject(subject: String) {
        val validation = form.validation.copy(
            subjectMissing = form.contactFormOptions.showSubject && subject.isBlank()
        )

        applyValidation(isValid = validation.isValid, validation = validation)
    }

    private fun updateMessage(message: String) {
        val validation = form.validation.copy(
            messageMissing = message.isBlank()
        )

        applyValidation(isValid = validation.isValid, validation = validation)
    }

    private fun updateEmail(email: String) {
        val validation = form.validation.copy(
            emailInvalid = !datastore.isLoggedIn && !email.isValidForEmail()
        )

        applyValidation(isValid = validation.isValid, validation = validation)
    }

    /**
     * Any non-empty text counts as a value here, spaces included; an optional field is always
     * valid.
     */
    private fun isCustomFieldValid(field: BeaconCustomField, value: BeaconCustomFieldValue): Boolean {
        val hasValue = value != emptyCustomFieldValue() && value.value.isNotEmpty()

        return hasValue || !field.required
    }

    /**
     * Used both by send and by the SetEmailAndLogin action.
     */
    private fun loginIfNeeded(email: String, shouldLogin: Boolean) {
        if (!datastore.isLoggedIn && shouldLogin) {
            login(email)
        }
    }

    /**
     * An email that fails the format check is ignored without any state being posted.
     */
    private fun login(email: String) {
        if (email.isValidForEmail()) {
            Beacon.login(email)
        }
    }
}
