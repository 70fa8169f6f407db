/*
 * A closed set of match change notifications, each carrying the affected match; updates also carry
 * the previous match, which may be null.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match

sealed class MatchEvent {
    data class MatchesUpdated(val matches: List<Match>) : MatchEvent()
    data class MatchCreated(val match: Match) : MatchEvent()
    data class MatchUpdated(val match: Match, val oldMatch: Match?) : MatchEvent()
    data class MatchRemoved(val match: Match) : MatchEvent()
    data class PoolMatchJoined(val match: Match) : MatchEvent()
}
