package com.melvinia.beacon

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.ui.BeaconActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconActivityTest {
    @Test
    fun opensAndGoesOnToTheHelpHomeOnceTheConfigIsLoaded() {
        val context = RuntimeEnvironment.getApplication()
        BeaconTestApi.initBeacon(context)
        val api = BeaconTestApi(mapOf("GET /v1/b1" to (200 to BeaconTestApi.config())))
        try {
            val activity = Robolectric.buildActivity(BeaconActivity::class.java).setup().get()
            val app = shadowOf(context)
            var next = app.nextStartedActivity
            val until = System.currentTimeMillis() + 5000
            while (next == null && System.currentTimeMillis() < until) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(activity).nextStartedActivity
            }
            assertEquals(BeaconSuggestionsActivity::class.java.name, next?.component?.className)
        } finally {
            api.stop()
        }
    }
}
