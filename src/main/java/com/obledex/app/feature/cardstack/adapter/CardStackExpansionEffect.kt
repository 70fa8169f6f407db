/*
 * Forwards an expanded flag to the card stack state by calling expand or collapse on the concrete
 * CardStackStateImpl.
 */
package com.obledex.app.feature.cardstack.adapter

import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.cardstack.ui.CardStackState
import com.obledex.app.feature.cardstack.ui.CardStackStateImpl
import kotlinx.coroutines.CoroutineScope

class CardStackExpansionEffect internal constructor(
    private val logger: Logger,
    private val scope: CoroutineScope,
    private val cardStackState: CardStackState
) {
        suspend operator fun invoke(isExpanded: Boolean) {
            logger.debug { "OnNavigatorStateChanged: isExpanded=$isExpanded" }
            if (isExpanded) {
                // runCatching discards any exception, so a state that is not CardStackStateImpl,
                // or a failing expand or collapse, passes unnoticed.
                runCatching {
                    (cardStackState as CardStackStateImpl).doExpand()
                }
            } else {
                runCatching {
                    (cardStackState as CardStackStateImpl).doCollapse()
                }
            }
        }
}
