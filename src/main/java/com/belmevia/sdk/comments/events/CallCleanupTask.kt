/*
 * Timer task that refreshes the call history through the service mediator each time it runs.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import java.util.TimerTask

class CallCleanupTask : TimerTask() {
    override fun run() {
        C2CallServiceMediator.getInstance().refreshCallHistory();
    }
}
