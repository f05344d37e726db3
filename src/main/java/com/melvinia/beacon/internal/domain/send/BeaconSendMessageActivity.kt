/*
 * Runs the message composer screen, driven by a BeaconViewModel. onCreate inflates the layout,
 * wires the toolbar and listeners, then observes the view model's viewState and effects streams,
 * and dispatches FormActions.Load on a fresh start. handleViewState swaps which panel is visible
 * (loading view, form with bottom bar, sent confirmation, or error view) by the type of state
 * delivered. User input goes back to the view model as dispatched actions: send, attachment add
 * and delete, custom field values, and draft saves in onPause. The file picker result comes back
 * through onActivityResult, and the nested AppBarOffsetListener turns app bar scroll offsets into
 * collapsed-title changes.
 */
package com.melvinia.beacon.internal.domain.send

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.BaseBeaconActivity
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.common.widget.BeaconAgentsView
import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.extensions.collapse
import com.melvinia.beacon.internal.extensions.expand
import com.melvinia.beacon.internal.extensions.handleAttachment
import com.melvinia.beacon.internal.extensions.handleUpFromSecondary
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.hideKeyboard
import com.melvinia.beacon.internal.extensions.openFileFromUri
import com.melvinia.beacon.internal.extensions.openFileSelector
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconCustomField
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentAction
import com.melvinia.beacon.internal.store.AttachmentState2
import com.melvinia.beacon.internal.store.BeaconState
import com.melvinia.beacon.internal.store.BeaconViewModel
import com.melvinia.beacon.internal.store.FormActions
import com.melvinia.beacon.internal.store.FormValidation
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.internal.store.initialState
import com.melvinia.beacon.ui.R
import kotlin.math.abs
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent

internal class BeaconSendMessageActivity : BaseBeaconActivity() {

    /**
     * Each launcher builds an explicit intent for this activity. startAsRoot and
     * startFromPreviousMessage set boolean extras that are read back by handleRootIntent and
     * isOpenedFromPreviousMessage, so the key strings must match exactly.
     */
    companion object Launcher {
        fun startForResult(context: Activity) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            // Launched with BaseBeaconActivity.firstRequestCode, so the caller can receive the
            // RESULT_OK that resetToComposer sets.
            context.startActivityForResult(intent, BaseBeaconActivity.firstRequestCode)
        }

        fun start(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            context.startActivity(intent)
        }

        fun startAsRoot(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            intent.putExtra("com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY", true)
            context.startActivity(intent)
        }

        fun startFromPreviousMessage(context: Context) {
            val intent = Intent(context, BeaconSendMessageActivity::class.java)
            intent.putExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", true)
            context.startActivity(intent)
        }
    }

    /**
     * Makes sure the toolbar is expanded only on the first FormState render. Later renders leave
     * the app bar as it is, so a collapse caused by the keyboard is not undone by each state
     * update.
     */
    private var hasExpanded = false

    /**
     * Created on first access, which happens in onCreate after setContentView. Because
     * ViewModelProviders scopes it to this activity, it outlives configuration changes, and
     * onCreate relies on that to skip reloading.
     */
    private val viewModel by lazy {
        BeaconViewModelFactory.Screen.SEND_MESSAGE.let { screen ->
            val viewModelFactory = BeaconComponent.getInstance(this)
                .createScreen(screen)
            ViewModelProviders.of(this, viewModelFactory)[BeaconViewModel::class.java]
        }
    }
    /**
     * These lazy lookups use !!, so they must not be touched before setContentView in onCreate; an
     * earlier access throws.
     */
    private val beaconBottomBar: BeaconComposerBottomBar by lazy {
        findViewById<BeaconComposerBottomBar>(R.id.beacon_send_message_bottom_bar)!!
    }

    private val beaconAgents: BeaconAgentsView by lazy {
        findViewById<BeaconAgentsView>(R.id.beacon_messages_agents)!!
    }
    private val beaconForm: BeaconFormView by lazy {
        findViewById<BeaconFormView>(R.id.beacon_message_form)!!
    }
    private val beaconSent: View by lazy {
        findViewById<View>(R.id.beacon_message_sent_container)!!
    }
    private val beaconSentTitle: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_sent_title)!!
    }
    private val beaconSentDescription: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_sent_description)!!
    }
    private val beaconSentIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.beacon_message_sent_icon)!!
    }

    private val goToPreviousMessagesButton: Button by lazy {
        findViewById<Button>(R.id.message_action_sent_previous_messages)!!
    }

    private val beaconLoading: BeaconLoadingView by lazy {
        findViewById<BeaconLoadingView>(R.id.beacon_message_loading)!!
    }

    private val beaconMessage: BeaconMessageView by lazy {
        findViewById<BeaconMessageView>((R.id.beacon_message_error_view))!!
    }
    private val appBarLayout: AppBarLayout by lazy {
        findViewById<AppBarLayout>(R.id.appbar_layout)!!
    }

    private val collapsingToolbar: CollapsingToolbarLayout by lazy {
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)!!
    }

    private val toolbarExpandedContent: View by lazy {
        findViewById<View>(R.id.toolbar_expanded_content)!!
    }

    private val expandedTitle: TextView by lazy {
        findViewById<TextView>(R.id.toolbar_expanded_title)!!
    }

    private val toolbarHeader: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_subtitle1)!!
    }

    private val toolbarSubtitle: TextView by lazy {
        findViewById<TextView>(R.id.beacon_message_toolbar_subtitle2)!!
    }

    /**
     * Holds the most recent FormState handed to renderComposerState, starting from initialState().
     */
    private var viewState: BeaconState.FormState = initialState()

    /**
     * Hides the Up affordance only when the activity was launched through startAsRoot.
     */
    private fun handleRootIntent() {
        if (intent.getBooleanExtra(
                "com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY",
                false
            )
        ) {
            hideHomeUp()
        }
    }

    /**
     * Colours and texts are applied first. After that, opening the soft keyboard always collapses
     * the app bar. Closing the keyboard does not expand it again.
     */
    private fun setupListeners() {
        applyBeaconColors()
        setUpViews()

        KeyboardVisibilityEvent.setEventListener(
            this
        ) { isOpen ->
            if (isOpen) {
                setToolbarExpanded(false)
            }
        }

        beaconAgents.gravity = Gravity.CENTER
        // Opens the conversations list and finishes this activity, so Back does not return to the
        // sent confirmation.
        goToPreviousMessagesButton.setOnClickListener {
            BeaconConversationsActivity.open(this)
            finish()
        }
    }

    private fun applyBeaconColors() {
        expandedTitle.applyBeaconTextColour()
        toolbarHeader.applyBeaconTextColour()
        toolbarSubtitle.applyBeaconTextColour()
        collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor)
        collapsingToolbar.setBackgroundColor(primaryColor)
        appBarLayout.setBackgroundColor(primaryColor)
        collapsingToolbar.setContentScrimColor(primaryColor)
        goToPreviousMessagesButton.apply {
            applyBeaconColor()
            applyBeaconTextColour()
        }
        beaconSentIcon.applyBeaconColor()

        // statusBarColor exists only from API 21, so the guard keeps older devices from calling
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = primaryColor
        }
    }

    private fun isOpenedFromPreviousMessage() =
        intent.getBooleanExtra("com.melvinia.beacon.uiOPENED_FROM_PREVIOUS_MESSAGE", false)

    private fun showErrorSnackbar() {
        Snackbar.make(beaconForm, stringResolver.deletingAttachmentError(), Snackbar.LENGTH_LONG).show()
    }

    private fun showLoading() {
        // Hides the keyboard before the form it belongs to is hidden.
        hideKeyboard(beaconLoading)
        hide(beaconSent)
        hide(beaconForm)
        hide(beaconMessage)
        show(beaconLoading)
        hide(beaconBottomBar)
    }

    private fun showContent() {
        hide(beaconSent)
        hide(beaconLoading)
        hide(beaconMessage)
        show(beaconForm)
        show(beaconBottomBar)
    }

    private fun showRootSnackbar() {
        Snackbar.make(window.decorView.findViewById<ViewGroup>(android.R.id.content)!!, stringResolver.emailNotValid(), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Only the ScreenAction.Dismissed effect opens the file picker; every other effect is ignored.
     * dispatchAttachmentAdd sends FormActions.Dismiss instead of opening the picker itself, so the
     * picker is opened only from here, and its result arrives in onActivityResult.
     */
    fun handleUiEvent(event: ScreenAction) {
        if (event is ScreenAction.Dismissed) openFileSelector()
    }

    /**
     * The when takes the first branch that matches. SendError and LoadError are handed to
     * showMessageError as ErrorState, so they are ErrorState subtypes, and the final ErrorState
     * branch catches only the other error states. States with no branch change nothing on screen.
     */
    fun handleViewState(state: ViewState) {
        when (state) {
            is ViewState.Ready -> showLoading()
            is BeaconState.FormState -> renderComposerState(state)
            is BeaconState.FormIdle -> resetToComposer()
            is BeaconState.SendError -> showMessageError(state, ::dispatchFormSubmit)
            is BeaconState.LoadError -> showMessageError(state) {
                viewModel.dispatch(FormActions.Retry)
            }
            is AttachmentState2.DeleteAttachmentError -> showErrorSnackbar()
            is AttachmentState2.IdleAttachment -> showSentError()
            is BeaconState.AttachmentFailed -> showMessageSnackbar(state.fileName)
            is ViewState.ErrorState -> showMessageError(state, null)
        }
    }

    private fun dispatchFormSubmit() {
        viewModel.dispatch(FormActions.Send(beaconForm.form))
    }

    private fun dispatchAttachmentAdd() {
        viewModel.dispatch(FormActions.Dismiss)
    }

    private fun dispatchCustomField(field: BeaconCustomField, fieldValue: BeaconCustomFieldValue) {
        viewModel.dispatch(FormActions.SetCustomField(field, fieldValue))
    }

    /**
     * Despite its name, this shows the sent confirmation, collapses the app bar, and hides the
     * form, bottom bar, loading and error views. It also clears the beacon folder under filesDir
     * and sets RESULT_OK for a startForResult caller.
     */
    private fun resetToComposer() {
        collapse(appBarLayout)
        hideKeyboard(beaconSent)
        show(beaconSent)
        hide(beaconLoading)
        hide(beaconForm)
        hide(beaconMessage)
        hide(beaconBottomBar)
        filesDir.cleanUpBeaconFolder()
        setResult(Activity.RESULT_OK)
    }

    private fun showSentError() {
        Snackbar.make(beaconForm, stringResolver.tooManyFilesError(), Snackbar.LENGTH_LONG).show()
    }

    private fun openAttachment(uri: Uri) {
        openFileFromUri(uri)
    }

    /**
     * A null action is passed for generic error states; SendError and LoadError pass a retry
     * callback.
     */
    private fun showMessageError(state: ViewState.ErrorState, action: (() -> Unit)?) {
        hideKeyboard(beaconForm)
        hide(beaconSent)
        hide(beaconLoading)
        hide(beaconForm)
        hide(beaconBottomBar)
        beaconMessage.showError(state, action)
    }

    private fun renderFormValidation(validation: FormValidation) {
        beaconForm.renderValidation(validation)
    }

    /**
     * Handles any request code. Only RESULT_OK with a non-null intent is passed to
     * handleAttachment. On success it dispatches AttachmentAdded; on failure it shows the message
     * in a snackbar. Load is dispatched after every result, including cancelled ones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            handleAttachment(data.data, {
                viewModel.dispatch(
                    AttachmentAction.AttachmentAdded(
                        beaconForm.attachmentCount,
                        Attachment.create(it)
                    )
                )
            }, { msg ->
                Snackbar.make(beaconForm, msg, Snackbar.LENGTH_LONG).show()
            }, stringResolver)
        }
        viewModel.dispatch(FormActions.Load)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_send_message)
        setupToolbar(stringResolver.sendMessageTitle())
        setUpNavigationToolbar()
        setupListeners()
        handleRootIntent()
        // Null emissions are skipped. When an observer is registered again after recreation,
        // LiveData delivers the last value to it, which re-renders the screen.
        viewModel.viewState.observe(this, Observer {
            it?.let(::handleViewState)
        })
        viewModel.effects.observe(this, Observer {
            it?.let(::handleUiEvent)
        })
        // Loads only on a fresh start. After recreation the retained view model already holds the
        // state.
        if (savedInstanceState == null) {
            viewModel.dispatch(FormActions.Load)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == android.R.id.home -> {
                // When opened from a previous message, Up just finishes. Otherwise
                // handleUpFromSecondary decides where to navigate.
                if (isOpenedFromPreviousMessage()) {
                    finish()
                } else {
                    handleUpFromSecondary()
                }

                true
            }
            item.itemId == R.id.menu_close -> {
                // The close menu item leaves through finishWithResult rather than plain finish.
                finishWithResult()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        // Runs on every pause, including when the file picker covers this screen. It saves the
        // form as it is at that moment, before super.onPause.
        viewModel.dispatch(FormActions.SaveDraft(beaconForm.form))
        super.onPause()
    }

    /**
     * Caches the state, shows the form panel, and expands the toolbar the first time only. It then
     * renders agents, form, bottom bar and validation in that order.
     */
    private fun renderComposerState(state: BeaconState.FormState) {
        viewState = state
        showContent()
        if (!hasExpanded) {
            hasExpanded = true
            setToolbarExpanded(true)
        }
        beaconAgents.render(state.agents)
        // The form gets callbacks to open an attachment by parsing its originalUri, to dispatch
        // DeleteAttachment, and to forward custom field values. It also gets !Beacon.isLoggedIn()
        // as a flag and viewModel::dispatch for any other actions.
        beaconForm.render(
            state, { attachment -> openAttachment(Uri.parse(attachment.originalUri)) },
            { attachmentState -> viewModel.dispatch(AttachmentAction.DeleteAttachment(attachmentState)) },
            this::dispatchCustomField, !Beacon.isLoggedIn(), viewModel::dispatch
        )
        // The bottom bar gets allowAttachments, !Beacon.docsEnabled(), the form's canSend, a send
        // callback and the attach callback.
        beaconBottomBar.render(state.contactFormOptions.allowAttachments,
            !Beacon.docsEnabled(),
            beaconForm.canSend, {
                // Logged-in users skip the email check. Anonymous users must pass isValidForEmail;
                // if they fail, nothing is dispatched and the email snackbar is shown instead.
                if (Beacon.isLoggedIn() || beaconForm.form.email.isValidForEmail()) {
                    viewModel.dispatch(FormActions.Send(beaconForm.form))
                } else {
                    showRootSnackbar()
                }
            }, ::dispatchAttachmentAdd)
        renderFormValidation(state.validation)
    }

    private fun showMessageSnackbar(message: String) {
        // Brings the form back into view before reporting the failed file by name.
        showContent()
        Snackbar.make(root, stringResolver.uploadingAttachmentError(message), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Expanding also makes the expanded header content visible. Collapsing leaves those views as
     * they are.
     */
    private fun setToolbarExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            show(toolbarExpandedContent)
            show(expandedTitle)
            expand(appBarLayout)
        } else {
            collapse(appBarLayout)
        }
    }

    override fun setUpViews() {
        title = stringResolver.sendMessageTitle()
        toolbarHeader.text = stringResolver.howCanWeHelp()
        toolbarSubtitle.text = stringResolver.responseTimeHint()
        expandedTitle.text = stringResolver.sendMessageTitle()
        goToPreviousMessagesButton.text = stringResolver.previousMessages()
        beaconSentTitle.text = stringResolver.weAreOnIt()
        // The sent description joins three resolved strings with single spaces.
        beaconSentDescription.text =
                "${stringResolver.messageConfirmation()} ${stringResolver.viewAndUpdateHint()} ${stringResolver.previousMessages()}"
    }

    private fun setupToolbar(title: String) {
        // Only show the collapsed title once the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(object : AppBarOffsetListener() {
            override fun onOffsetState(appBarLayout: AppBarLayout, state: OffsetState) {
                when (state) {
                    OffsetState.EXPANDED, OffsetState.IDLE -> collapsingToolbar.title = " "
                    OffsetState.COLLAPSED -> collapsingToolbar.title = title
                }
            }
        })

        // Sets the title directly, before any offset callback has run.
        collapsingToolbar.title = title

        setSupportActionBar(toolbar)
    }

    /**
     * Turns raw vertical offsets into three states and calls onOffsetState only when the state
     * changes. Example with totalScrollRange 300: offset 0 gives EXPANDED, -150 gives IDLE, -300
     * gives COLLAPSED. A second -150 in a row triggers no callback.
     */
    abstract class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {

        enum class OffsetState {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        /**
         * Starts as IDLE, so a first offset that lands between the two ends produces no callback.
         */
        private var currentState = OffsetState.IDLE

        abstract fun onOffsetState(appBarLayout: AppBarLayout, state: OffsetState)

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            currentState = when {
                verticalOffset == 0 -> {
                    if (currentState != OffsetState.EXPANDED) {
                        onOffsetState(appBarLayout, OffsetState.EXPANDED)
                    }
                    OffsetState.EXPANDED
                }
                // Offsets are zero or negative while the bar collapses, hence abs. Using >= also
                // covers offsets past the scroll range.
                abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                    if (currentState != OffsetState.COLLAPSED) {
                        onOffsetState(appBarLayout, OffsetState.COLLAPSED)
                    }
                    OffsetState.COLLAPSED
                }
                else -> {
                    if (currentState != OffsetState.IDLE) {
                        onOffsetState(appBarLayout, OffsetState.IDLE)
                    }
                    OffsetState.IDLE
                }
            }
        }
    }
}
