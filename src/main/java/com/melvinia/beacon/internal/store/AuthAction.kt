/*
 * Holds the single action that starts a login with the user's email address.
 */
package com.melvinia.beacon.internal.store

internal sealed class AuthAction : Action() {
    data class Login(val email: String) : AuthAction()
}
