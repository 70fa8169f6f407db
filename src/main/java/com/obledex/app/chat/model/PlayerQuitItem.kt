/*
 * Models a chat entry for a player quitting, tied to a game package.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class PlayerQuitItem(
    override val timestamp: Long,
    override val gamePackage: GamePackage,
    override val senderUser: User?,
) : ChatItem, WithMatchContext {
    /**
     * A null sender yields "player_quit{null}".
     */
    override val id: String = "player_quit{${senderUser?.userId}}"
}
