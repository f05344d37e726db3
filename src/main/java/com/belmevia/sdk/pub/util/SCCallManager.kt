/*
 * Holds one incoming call record in process-wide static state; each set replaces the previous
 * value, and get returns null until the first set.
 */
package com.belmevia.sdk.pub.util

import com.belmevia.sdk.pub.common.SCIncomingCallData

class SCCallManager {
    companion object {
        private var incomingCallData: SCIncomingCallData? = null

        @JvmStatic
        fun getIncomingCallData(): SCIncomingCallData? {
            return incomingCallData
        }

        @JvmStatic
        fun setIncomingCallData(data: SCIncomingCallData) {
            incomingCallData = data
        }
    }
}
