/*
 * Groups one chat card participant's player type with an optional user and an optional NPC.
 */
package com.obledex.app.game.chatcard.model

import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User

data class ChatCardPlayer(
    val type: PlayerType,
    val user: User?,
    val npc: NPC?,
)
