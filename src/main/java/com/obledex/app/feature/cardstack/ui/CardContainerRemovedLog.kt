/*
 * Builds the debug message reporting that the given card's container was removed.
 */
package com.obledex.app.feature.cardstack.ui

import com.obledex.app.core.logging.LogFormatter

internal class CardContainerRemovedLog(
    private val cardId: CardId,
) : (LogFormatter) -> String {
    override fun invoke(debug: LogFormatter): String = "CardContainerRemoved: $cardId"
}
