package com.melvinia.beacon

/** Thrown when the library is used before it was set up (no Beacon ID, no login). */
class SDKInitException(message: String) : RuntimeException(message)
