/*
 * Optional per-user extras: relationship, chat and last game, each null by default, so any subset
 * can be set.
 */
package com.obledex.app.core.business.friends

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Relationship

data class UserInfo(
    val relationship: Relationship? = null,
    val chat: Chat? = null,
    val lastGame: GamePackage? = null
)
