/*
 * Lists the ids of every participant in a match input.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.playerUserIds

private object MatchPlayerIds : (MatchInput) -> List<String> {

    override operator fun invoke(
        matchInput: MatchInput,
    ): List<String> {
        // User ids come first, then each non-null npcId. Example: users [u1,u2] and npcIds null,
        // n7 give [u1,u2,n7].
        return matchInput.playerUserIds +
                matchInput.players.mapNotNull { it.npcId }
    }
}
