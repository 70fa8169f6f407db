/*
 * Turns a game player input into a card display name and avatar URL. name chooses a localized
 * label by player type, checking the actor ID, deletion and suspension in order; player pairs that
 * name with the player type's avatar URL.
 */
package com.obledex.app.game

import android.content.Context
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.game.R

class PlayerName(
    private val context: Context,
    private val actorUserId: String?
) {
    fun name(
        player: PlayerInput,
        user: User?,
        npc: NPC? = null,
        useActorname: Boolean = false
    ): String {
        return when (player.type) {
            PlayerType.User -> {
                when {
                    // Order matters: the actor check runs first, so the actor gets the "you" label
                    // even when deleted, unless useActorname is true.
                    player.userId == actorUserId && !useActorname -> context.getString(com.obledex.app.ui.foundation.R.string.default_username_you)
                    user != null && !user.isDeleted -> {
                        if (user.isSuspended()) context.getString(com.obledex.app.ui.foundation.R.string.default_username_suspended)
                        else user.username
                    }
                    else -> context.getString(com.obledex.app.ui.foundation.R.string.default_username_deleted)
                }
            }

            PlayerType.Random -> context.getString(R.string.game_card_player_random)
            PlayerType.Wildcard -> context.getString(R.string.game_card_player_wildcard)
            // AI players fall back to the default AI name when no npc is given or its firstName is
            // null.
            PlayerType.AI -> npc?.firstName ?: context.getString(com.obledex.app.ui.foundation.R.string.default_ai_username)
        }
    }

    fun avatarUrl(
        player: PlayerInput,
        user: User?
    ): String? {
        return player.avatarUrl(user)
    }

    fun player(player: PlayerInput, user: User?, npc: NPC? = null): Pair<String, String?> {
        // Unlike avatarUrl, the URL here comes from the player type and also receives the npc.
        return name(player = player, user = user, npc = npc) to player.type.avatarUrl(user, npc)
    }
}
