package com.obledex.app.core.components.cardstack.view

import android.view.View
import com.obledex.app.ui.foundation.R

/**
 * Kept in a view tag; reads null if unset or another type.
 */
var View.cardStackAnimation: CardStackAnimation?
    get() = getTag(R.id.card_stack_animation) as? CardStackAnimation
    set(value) = setTag(R.id.card_stack_animation, value)
