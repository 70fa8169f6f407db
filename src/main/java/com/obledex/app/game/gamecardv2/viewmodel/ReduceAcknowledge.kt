/*
 * Forwards an AcknowledgeResults event to the match context: a Match payload is acknowledged
 * directly, and anything else uses the MatchContext acknowledgement that takes no argument.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.Match

internal suspend fun reduceAcknowledge(event: GameCardEvent, matchContext: AbstractMatchContext) {
    // Any other event type makes this cast throw, and the else branch requires matchContext to be
    // a MatchContext.
    when (val match = (event as GameCardEvent.AcknowledgeResults).match) {
        is Match -> matchContext.acknowledgeResult(match)
        else -> (matchContext as MatchContext).acknowledgeResult()
    }
}
