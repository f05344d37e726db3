package com.melvinia.beacon.internal.common.widget.stack

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Shows the top card of a stack: the article last opened over the ones before it. */
class CardStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface Adapter {
        fun attach(stack: CardStackView)
    }

    var adapter: Adapter? = null
        set(value) {
            field = value
            value?.attach(this)
        }
}
