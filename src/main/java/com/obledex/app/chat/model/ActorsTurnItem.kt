/*
 * Chat item marking a user's turn in a match; its id is built only from the sender's user id, so
 * it doesn't change with the timestamp.
 */
package com.obledex.app.chat.model

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User

data class ActorsTurnItem(override val timestamp: Long, override val gamePackage: GamePackage, override val senderUser: User) : ChatItem, WithMatchContext{
    override val id: String = "actors_turn{${senderUser.userId}}"
}
