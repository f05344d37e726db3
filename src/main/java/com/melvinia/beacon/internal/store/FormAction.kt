/*
 * Actions for the reply form: load it for a conversation, validate or send a message with
 * attachments, close with a draft, and reset.
 */
package com.melvinia.beacon.internal.store

internal sealed class FormAction : Action() {
    data class LoadForm(val conversationId: String) : FormAction()
    data class SendReply(
        val conversationId: String,
        val message: String,
        val attachments: List<Attachment>
    ) : FormAction()

    data class ValidateForm(val message: String) : FormAction()
    data class CloseScreen(val conversationId: String, val draft: String) : FormAction()
    object ResetForm : FormAction()
}
