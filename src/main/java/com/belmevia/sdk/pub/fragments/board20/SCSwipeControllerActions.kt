/*
 * Every member has a default that does nothing or returns null, so implementers override only what
 * they need; a null result makes SCSwipeController use its own colour or label.
 */
package com.belmevia.sdk.pub.fragments.board20

interface SCSwipeControllerActions {
    open fun onSwipeLeft(position: Int) {}
    open fun onSwipeRight(position: Int) {}

    open fun colorForSwipeLeft(position: Int): Int? {
        return null
    }

    open fun colorForSwipeRight(position: Int): Int? {
        return null
    }
    open fun textForSwipeLeft(position: Int): String? {
        return null
    }

    open fun textForSwipeRight(position: Int): String? {
        return null
    }
}
