/*
 * Animations a card view can be tagged with when added or removed.
 */
package com.obledex.app.core.components.cardstack.view

import android.view.View
import com.obledex.app.ui.foundation.R

enum class CardStackAnimation {
    ADD_FROM_BOTTOM,
    ADD_FROM_SIDE,
    REMOVE
}

/**
 * Stored as a view tag; reads null if unset.
 */
var View.cardStackAnimation: CardStackAnimation?
    get() = getTag(R.id.card_stack_animation) as? CardStackAnimation
    set(value) = setTag(R.id.card_stack_animation, value)
