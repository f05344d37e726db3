package com.belmevia.sdk.thirdparty.fcm

/**
 * Names the push code resolves at runtime: the intent service class, relative to the app package.
 */
object FCMConstants {
    const val DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GCMIntentService"
}
