/*
 * Wraps the match shown on the top card with flags for a pending backend move and focus mode.
 */
package com.obledex.app.core.business.cardstack

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput

data class TopCardMatch(
    val match: MatchInput,
    val waitingForBackendMove: Boolean = false,
    val focusMode: Boolean = false,
) {

    /**
     * True only for an entry with this userId that is a Player with active set; other PlayerInput
     * kinds never count.
     */
    fun isActive(userId: String): Boolean =
        match.players.any { it.userId == userId && it is Player && it.active }
}
