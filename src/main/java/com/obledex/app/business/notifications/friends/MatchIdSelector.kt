/*
 * Gives a match's id as the key for the active-match snapshot map.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.business.game.model.Match

internal object MatchIdSelector : (Match) -> String {
    override fun invoke(value: Match): String = value.matchId
}
