/*
 * Three states: no buttons shown, only the left ones, or only the right ones.
 */
package com.belmevia.sdk.pub.fragments.board20

enum class ButtonsState {
    GONE, LEFT_VISIBLE, RIGHT_VISIBLE
}
