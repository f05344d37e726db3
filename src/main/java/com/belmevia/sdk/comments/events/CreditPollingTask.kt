/*
 * Polls the user's credit through the service mediator on each timer tick.
 */
package com.belmevia.sdk.comments.events

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import java.util.TimerTask

class CreditPollingTask : TimerTask() {
    override fun run() {
        // Exceptions are caught because an uncaught one would end the Timer thread and stop all
        // later polls.
        try {
            Ln.d("fc_tmp", "CallEventListener.run() - _creditPollingTimer");
            C2CallServiceMediator.getInstance().refreshUserCredit();
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }
}
