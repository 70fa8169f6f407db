/*
 * Pairs a User with its UserInfo and exposes their fields as flat read-only properties, which are
 * re-read from the wrapped objects on every access.
 */
package com.obledex.app.core.business.friends

import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User

data class ExtendedUser(val user: User, val info: UserInfo) {
    val userId: String get() = user.userId
    val username: String get() = user.username
    val nickname: String? get() = user.nickname
    val avatarUrl: String? get() = user.avatarURL

    /**
     * These three are null whenever the matching UserInfo field is null.
     */
    val relationship: Relationship? get() = info.relationship
    val chat: Chat? get() = info.chat
    val lastGame: GamePackage? get() = info.lastGame
}
