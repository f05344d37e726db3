/*
 * Sends the contact form as a new conversation. It identifies the visitor if still flagged,
 * chooses the email, and posts the form with custom fields and recent timeline events. It then
 * subscribes to push for the new conversation when possible and clears the recorded events.
 */
package com.melvinia.beacon.internal.domain.send

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.domain.tracking.TimelineEventTracker
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.push.PushSubscriptionDelegate
import com.melvinia.beacon.internal.store.BeaconState
import com.melvinia.beacon.internal.store.FormActions
import com.melvinia.beacon.internal.store.ViewState

/** Sends the contact form as a new conversation, with the visitor's recent steps in the widget. */
internal class CreateConversation(
    private val apiClient: BeaconRemoteDataSource,
    private val pushSubscriptionDelegate: PushSubscriptionDelegate,
    private val datastore: BeaconDatastore,
    private val tracker: TimelineEventTracker
) {
    suspend fun create(action: FormActions.Send): ViewState {
        val input = action.input
        if (datastore.shouldIdentifyCustomer) {
            datastore.shouldIdentifyCustomer =
                apiClient.identifyCustomer(datastore.beaconUser) == BeaconCustomerStatus.NOT_CREATED
        }
        // A logged-in visitor's stored email wins over whatever was typed in the form.
        val email = if (datastore.isLoggedIn) datastore.email else input.email
        val form = FormActions.Form(input.name, email, input.subject, input.message, input.attachments())
        val conversationId = apiClient.createConversation(form, input.customFieldValues.values.toList(), tracker.getRecentEvents())
        // Push is subscribed only when a push token and a conversation id are both present.
        if (datastore.pushToken.isNotEmpty() && conversationId.isNotEmpty()) {
            pushSubscriptionDelegate.subscribe(conversationId)
        }
        // Reached only after a successful create, so a failed send keeps the events for the next
        // attempt.
        tracker.clear()
        return BeaconState.FormIdle
    }
}
