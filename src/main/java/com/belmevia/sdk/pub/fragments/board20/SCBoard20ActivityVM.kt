/*
 * Holds the board activity's target user id while the activity is recreated.
 */
package com.belmevia.sdk.pub.fragments.board20

import androidx.lifecycle.ViewModel

open class SCBoard20ActivityVM : ViewModel() {
    var targetUserid : String? = null
}
