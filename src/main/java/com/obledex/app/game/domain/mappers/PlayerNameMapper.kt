/*
 * Picks the display name for a game card player. It uses localized strings for the actor, deleted
 * and suspended users, AI players and random slots, and otherwise the NPC's first name or the
 * username.
 */
package com.obledex.app.game.domain.mappers

import android.content.res.Resources

import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.NPCPlayer
import com.obledex.app.game.gamecardv2.viewmodel.RandomPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer
import com.obledex.app.ui.foundation.R

fun playerName(player: GameCardPlayer?, resources: Resources): String {
    // A null player or an unmatched subtype yields an empty string.
    return when (player) {
        is UserPlayer -> when {
            // The actor check comes first, so the current user gets the "you" string even if the
            // account is deleted or suspended; deleted is checked before suspended.
            player.isActor -> resources.getString(R.string.default_username_you)
            player.user.isDeleted -> resources.getString(R.string.default_username_deleted)
            player.user.isSuspended() -> resources.getString(R.string.default_username_suspended)
            else -> player.user.username
        }
        is NPCPlayer -> player.npc.firstName
        is AIPlayer -> resources.getString(R.string.default_ai_username)
        is RandomPlayer -> resources.getString(com.obledex.app.game.R.string.game_card_player_random)
        else -> ""
    }
}
