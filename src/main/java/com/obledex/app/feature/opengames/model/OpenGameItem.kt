/*
 * Holds one open-game entry: a match, its game package and optional display state for the active
 * player, group, voice chat, badge and unread message.
 */
package com.obledex.app.feature.opengames.model

import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import com.obledex.app.voicechat.domain.model.VoiceChat

data class OpenGameItem(
    val match: MatchInput,
    val gamePackage: GamePackage,
    val activePlayer: Player? = null,
    val activePlayerUser: User? = null,
    val isActorActive: Boolean = false,
    val isInvitation: Boolean = false,
    val isOnVacation: Boolean = false,
    val playerImageUrl: String? = null,
    val playerDecorationUrl: String? = null,
    val round: Int = match.round,
    val players: List<PlayerData>,
    val group: Group? = null,
    val voiceChat: VoiceChat? = null,
    val badge: Badge? = null,
    val unreadMessage: ChatMessage? = null,
) {
    /**
     * Computed once per instance from the match key, and not part of the data class's equals,
     * hashCode or copy parameters.
     */
    val id: String = match.matchKey.toString()
    /**
     * Read from the game package on each access rather than stored.
     */
    val gameIconUrl get() = gamePackage.iconUrl
    val gameName get() = gamePackage.name

    /**
     * Pairs each player's input with the name to display for it.
     */
    data class PlayerData(val player: PlayerInput, val name: String)
    enum class Badge { GameOfTheWeek, Bookmark }
}
