/*
 * Mirrors the store's view states and screen actions into LiveData for the screens, and dispatch
 * passes each action back with the current state.
 */
package com.melvinia.beacon.internal.store

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

internal class BeaconViewModel(private val reducer: BeaconStore) : ViewModel() {

    val viewState = MediatorLiveData<ViewState>()
    val effects = MediatorLiveData<ScreenAction>()

    init {
        viewState.value = ViewState.Loading
        viewState.addSource(reducer.viewState) { state ->
            // Error states are published like any other, so the screens can show them
            viewState.value = state
        }

        effects.addSource(reducer.actions) {
            effects.value = it
        }
    }

    fun dispatch(action: Action) {
        // This relies on viewState never being null, which holds because init sets Loading before
        // any source emits.
        reducer.dispatch(action, viewState.value!!)
    }
}
