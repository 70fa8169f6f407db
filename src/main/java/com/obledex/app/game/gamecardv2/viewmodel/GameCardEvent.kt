/*
 * Closed set of game card events: play, a player joining, and acknowledging a match's results.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.MatchInput

sealed interface GameCardEvent {
    data object Play : GameCardEvent

    data object PlayerJoined : GameCardEvent

    data class AcknowledgeResults(
        val match: MatchInput,
    ) : GameCardEvent
}
