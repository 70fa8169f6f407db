/*
 * Describes what a chat is tied to. The Match case holds a match id, round and game package, and
 * exposes the package through WithMatchContext.
 */
package com.obledex.app.chat.domain.models

import com.obledex.app.chat.model.WithMatchContext
import com.obledex.app.core.business.gamepackage.GamePackage

sealed class ChatContext {
    data class Match(
        val matchId: String, val round: Int, override val gamePackage: GamePackage
    ) : ChatContext(), WithMatchContext
}
