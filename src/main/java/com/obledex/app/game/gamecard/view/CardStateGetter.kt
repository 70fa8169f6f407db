/*
 * Function object that extracts the untyped state carried by a card stack child state.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.components.cardstack.view.CardStackChildState

internal object CardStateGetter : (CardStackChildState) -> Any {
    override fun invoke(value: CardStackChildState): Any = value.state
}
