/*
 * Store contract: observable view state, a screen-action channel, and dispatch of an action
 * together with a state.
 */
package com.melvinia.beacon.internal.store

import androidx.lifecycle.LiveData

internal interface BeaconStore {
    val viewState: LiveData<ViewState>
    val actions: ActionChannel<ScreenAction>
    fun dispatch(action: Action, state: ViewState)
}
