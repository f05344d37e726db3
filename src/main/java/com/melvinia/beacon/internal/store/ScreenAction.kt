/*
 * Screen lifecycle signals; only Close carries a value, a refresh flag.
 */
package com.melvinia.beacon.internal.store

internal sealed class ScreenAction {

    data class Close(val refresh: Boolean) : ScreenAction()

    object Opened : ScreenAction()

    object Dismissed : ScreenAction()
}
