/*
 * Function object that maps a card stack child state to its index.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.components.cardstack.view.CardStackChildState

internal object CardIndexGetter : (CardStackChildState) -> Int {
    override fun invoke(value: CardStackChildState): Int = value.index
}
