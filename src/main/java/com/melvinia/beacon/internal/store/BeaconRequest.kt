package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

internal sealed class BeaconRequest : Action() {
    data class GetBeacon(
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : BeaconRequest()

    /**
     * Same as GetBeacon plus a signature. Both fall back to BeaconScreenSelector.default() when
     * no selector is given.
     */
    data class GetSecureBeacon(
        val signature: String,
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : BeaconRequest()
}
