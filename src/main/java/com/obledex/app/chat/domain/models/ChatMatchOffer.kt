/*
 * Groups a match offer's input with its resolved game package and player users, and looks up the
 * offer's creator among those players.
 */
package com.obledex.app.chat.domain.models

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class ChatMatchOffer(
    val matchInput: MatchInput,
    val gamePackage: GamePackage,
    val players: List<User>,
) {
    /**
     * Null when the input has no creatorId or when no player carries that id. The lookup runs
     * once, on first access, and the result is then reused.
     */
    val creator: User? by lazy {
        val creatorId = matchInput.creatorId ?: return@lazy null
        players.firstOrNull { it.userId == creatorId }
    }
}
