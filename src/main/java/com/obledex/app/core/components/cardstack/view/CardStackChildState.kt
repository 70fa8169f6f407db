/*
 * One emitted card snapshot; CardStackAnimations waits for its viewState to reach Ready.
 */
package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.business.cardstack.CardState

data class CardStackChildState(
    val state: CardState,
    val index: Int,
    val backgroundColor: Int,
    val viewState: CardViewState,
    val focusMode: Boolean,
)
