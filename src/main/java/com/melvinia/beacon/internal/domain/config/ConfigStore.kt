/*
 * Loads the widget configuration in the background and publishes it, or the failure, as view
 * state. ConfigStore reacts only to the two beacon requests, takes the optional signature from the
 * secure one, and runs ConfigUseCase.load off the main thread. load checks the beacon id, stores
 * the signature and fetches the config; for a logged-in visitor who is still flagged, it also
 * identifies them.
 */
package com.melvinia.beacon.internal.domain.config

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.SDKInitException
import com.melvinia.beacon.internal.api.BeaconRemoteDataSource
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.model.BeaconCustomerStatus
import com.melvinia.beacon.internal.repository.BeaconRemoteSource
import com.melvinia.beacon.internal.store.Action
import com.melvinia.beacon.internal.store.ActionChannel
import com.melvinia.beacon.internal.store.BeaconRequest
import com.melvinia.beacon.internal.store.BeaconStore
import com.melvinia.beacon.internal.store.ConfigState
import com.melvinia.beacon.internal.store.ScreenAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** Loads the config, and identifies the visitor once after a login. */
internal class ConfigUseCase(
    private val datastore: BeaconDatastore,
    private val repository: BeaconRemoteSource,
    private val apiClient: BeaconRemoteDataSource
) {
    suspend fun load(signature: String?): BeaconConfig {
        if (datastore.beaconId.isEmpty()) throw SDKInitException("Beacon Id must be set")
        // A null signature leaves any previously stored one in place.
        signature?.let { datastore.signature = it }
        val config = repository.fetchConfig()
        if (datastore.isLoggedIn && datastore.shouldIdentifyCustomer) {
            // The flag stays set only when the server reports the customer as not created, so
            // identification is tried again on the next load; any other status clears it.
            datastore.shouldIdentifyCustomer =
                apiClient.identifyCustomer(datastore.beaconUser) == BeaconCustomerStatus.NOT_CREATED
        }
        return config
    }
}

internal class ConfigStore(
    private val useCase: ConfigUseCase,
    private val datastore: BeaconDatastore,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BeaconStore {
    override val viewState = MutableLiveData<ViewState>()
    override val actions = ActionChannel<ScreenAction>()

    override fun dispatch(action: Action, state: ViewState) {
        val signature = when (action) {
            is BeaconRequest.GetBeacon -> null
            is BeaconRequest.GetSecureBeacon -> action.signature
            else -> return
        }
        // LiveData.value may only be set on the main thread, hence uiContext here, while the
        // network work is moved to ioContext inside.
        GlobalScope.launch(uiContext) {
            viewState.value = ViewState.Ready
            viewState.value = try {
                ConfigState(withContext(ioContext) { useCase.load(signature) })
            } catch (e: SDKInitException) {
                ViewState.FatalErrorState(e)
            } catch (e: Exception) {
                ViewState.ErrorState(e)
            }
        }
    }
}
