/*
 * Base for all screen states shown here. ErrorState wraps a throwable and reports whether it is an
 * SDKInitException.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.SDKInitException

internal abstract class ViewState {
    object Loading : ViewState()
    object Ready : ViewState()
    object Empty : ViewState()
    object Offline : ViewState()

    open class ErrorState(val exception: Throwable) : ViewState() {
        fun isSdkInitError(): Boolean {
            return exception is SDKInitException
        }
    }

    /**
     * As an ErrorState subclass, a fatal error can also answer isSdkInitError.
     */
    class FatalErrorState(error: Throwable) : ErrorState(error)
}
