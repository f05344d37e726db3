package com.melvinia.beacon

import com.melvinia.beacon.internal.core.api.CoreApiClient

/** The docs repository that Beacon.getRepositoryInstance() hands out, over the docs API client. */
internal class BeaconRepository(val apiClient: CoreApiClient)
