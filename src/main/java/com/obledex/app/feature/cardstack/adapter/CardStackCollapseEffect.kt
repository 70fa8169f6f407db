package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.Logger

class CardStackCollapseEffect internal constructor(
    private val logger: Logger,
    private val navigator: EloNavigation

) {
        suspend operator fun invoke(isCollapsed: Boolean) {
            logger.debug {"OnCollapsedChanged: isCollapsed=$isCollapsed" }
            if (!isCollapsed) {
                // Only the first back-stack entry named CardStack is checked, so expanding again
                // while it is present pushes no duplicate.
                val backstackEntry = navigator.navigatorController.state.value.backstack.firstOrNull { it.name == ScreenName.CardStack }?.destination
                // navigate to the card stack screen if it is not on the back stack
                if (backstackEntry == null) { navigator.navigate(ScreenName.CardStack) }
            } else {
                // pop the card stack screen if it is on the back stack
                val popTo = navigator.navigatorController.state.value.backstack.firstOrNull { it.name == ScreenName.CardStack }?.destination
                // Collapsing when the screen is absent does nothing.
                if (popTo != null) {
                    navigator.navigatorController.pop(popTo)
                }
            }
        }
}
