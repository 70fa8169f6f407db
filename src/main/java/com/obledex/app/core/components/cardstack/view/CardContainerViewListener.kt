package com.obledex.app.core.components.cardstack.view

import com.obledex.app.core.components.cardstack.model.ScrollState

/**
 * Called with the new scroll state and a card position.
 */
interface CardContainerViewListener {
    fun onScrollStateChanged(state: ScrollState, position: Int)
}
