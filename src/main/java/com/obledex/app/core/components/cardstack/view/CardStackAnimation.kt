package com.obledex.app.core.components.cardstack.view

/**
 * The two add animations differ by direction; removal has only one.
 */
enum class CardStackAnimation {
    ADD_FROM_BOTTOM,
    ADD_FROM_SIDE,
    REMOVE
}
