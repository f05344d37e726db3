/*
 * Small views the widget builds in code: a centred spinner, a message with an optional retry, a
 * text field with a clear button, an agent name line and an email prompt. Each reads its texts
 * from the label provider at the moment it draws. The message view and the prompt show themselves
 * when given content and take callbacks from their caller.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.melvinia.beacon.internal.common.BeaconComponent
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.model.BeaconAgent
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.ViewState

/** A spinner in the widget's colour. */
class BeaconLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        // The spinner is centred at its natural size inside the frame, which can be any size.
        addView(ProgressBar(context).apply { applyBeaconColor() }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}

/** A message in place of content: an error with an optional retry button, or "nothing found". */
internal class BeaconMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val labels get() = BeaconComponent.getInstance(context).labelProvider
    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private val retry = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(message)
        addView(retry)
    }

    /**
     * The listener calls through a nullable reference, so a missing retry callback does nothing.
     * The button is also hidden in that case.
     */
    fun showError(state: ViewState.ErrorState, retryClick: (() -> Unit)?) {
        message.text = labels.errorMessageFor(state.exception)
        retry.text = labels.tryAgain()
        retry.setOnClickListener { retryClick?.invoke() }
        if (retryClick == null) retry.hide() else retry.show()
        show()
    }

    fun showEmpty() {
        // Joins two labels with a space, for example "Nothing found" and "Try another search"
        // become one line.
        message.text = "${labels.nothingFound()} ${labels.docsSearchEmpty()}"
        retry.hide()
        show()
    }
}

/** A text field with a clear button at its end. */
class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    /**
     * Index 2 of the relative drawables is the end drawable. A release inside the end padding
     * clears the text, for example at x >= 520 when the width is 600 and totalPaddingEnd is 80.
     * Without a drawable, every touch goes to the normal handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear: Drawable? = compoundDrawablesRelative[2]
        if (clear != null && event.action == MotionEvent.ACTION_UP && event.x >= width - totalPaddingEnd) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}

/** The names of the agents who answer. */
internal class BeaconAgentsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun render(agents: List<BeaconAgent>) {
        // Names are joined with ", ", and an empty list leaves the text empty.
        text = agents.joinToString(", ") { it.name }
    }

    fun setAgents(agents: List<BeaconAgent>) = render(agents)
}

/**
 * Another name for the same view, so either name can be used with it.
 */
internal typealias BeaconParticipantsView = BeaconAgentsView

/** Asks for the visitor's email address before showing their conversations. */
internal class BeaconEmailPromptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val labels get() = BeaconComponent.getInstance(context).labelProvider
    private val email: EditText = EditText(context)
    private val error = TextView(context)
    private val next = Button(context)

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { text = labels.confirmToViewConversations() })
        addView(email.apply { hint = labels.emailAddressLabel() })
        addView(error.apply { hide() })
        addView(next.apply { text = labels.continueTo() })
    }

    fun setListener(listener: (Action) -> Unit) {
        // Sends the trimmed text whatever its validity; callers check isValid and show the errors
        // themselves.
        next.setOnClickListener { listener(AuthAction.Login(email.text.toString().trim())) }
    }

    fun showEmptyEmailError() = showError(labels.fieldRequiredError())

    fun showInvalidEmailError() = showError(labels.emailNotValid())

    /**
     * Shows the error, and nothing in this view hides it again.
     */
    private fun showError(text: String) {
        error.text = text
        error.show()
    }

    /**
     * True only for non-blank text that matches the platform's email pattern.
     */
    fun isValid() = email.text.toString().isValidForEmail()
}
