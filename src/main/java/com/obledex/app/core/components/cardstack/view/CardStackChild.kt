/*
 * Card views expose index, state, color and focus mode, and publish their CardStackChildState as a
 * flow.
 */
package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.business.cardstack.CardState
import kotlinx.coroutines.flow.Flow

interface CardStackChild : Flow<CardStackChildState> {
    var cardIndex: Int
    var cardState: CardState
    val cardBackgroundColor: Int
    val cardFocusMode: Boolean
    fun disallowInterceptTouchEvents(): Boolean = false
}
