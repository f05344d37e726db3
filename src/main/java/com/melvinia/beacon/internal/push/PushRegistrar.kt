package com.melvinia.beacon.internal.push

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource

/** Push messages of the help desk: registers the device's token and subscribes it to conversations. */
internal interface PushSubscriptionDelegate {
    suspend fun subscribe(conversationId: String)
    suspend fun registerToken()
}

internal typealias PushRegistrar = PushSubscriptionDelegate

internal class PushRegistrarImpl(
    private val apiClient: BeaconRemoteDataSource,
    private val datastore: BeaconDatastore
) : PushSubscriptionDelegate {
    override suspend fun subscribe(conversationId: String) {
        registerToken()
        apiClient.subscribeToConversation(conversationId)
    }

    override suspend fun registerToken() {
        if (datastore.pushToken.isNotEmpty() && !datastore.pushTokenRegistered) {
            apiClient.registerPushToken(datastore.appId, datastore.installId, emptyList())
            datastore.pushTokenRegistered = true
        }
    }
}
