/*
 * Builds the view-model player list for a game card from a match's player inputs. The suspending
 * invoke looks up the actor, the match's users, the NPCs and the package's neutral color once. For
 * finished matches it reorders the players by normalized rank. It then passes each entry and its
 * list position to playerMapper, which picks the UserPlayer, NPCPlayer, AIPlayer or RandomPlayer
 * subtype.
 */
package com.obledex.app.game.domain.mappers

import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.utils.normalizeRankings
import com.obledex.app.game.gamecardv2.viewmodel.AIPlayer
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.NPCPlayer
import com.obledex.app.game.gamecardv2.viewmodel.RandomPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer

class GameCardPlayerMapper(private val userManager: UserManager) {

    /**
     * Each returned entry's index is its position in the final list, so for a finished match it
     * follows rank order rather than the input order.
     */
    suspend operator fun invoke(match: MatchInput, gamePackage: GamePackage): List<GameCardPlayer> {
        val actor = userManager.actorUser()
        val actorUserId = actor.userId
        // The user and NPC lookups run once per call and are shared by every per-player mapping
        // below.
        val players = userManager.usersByUserId(match.playerUserIds)
        val npcs = userManager.getNPCs()
        val neutralColor = gamePackage.playerNeutralColor
        // Finished matches are shown with normalized rankings, ordered by the resulting index
        val playersInput = if (!match.finished || match !is Match) match.players
            else match.players
                .normalizeRankings(
                    getRank = { player -> player.rank ?: match.players.size },
                    isRelevant = { it.userId == actorUserId },
                    setRank = { player, rank -> player.copy(index = rank) }
                )
                .sortedBy { it.index }
        // In the finished branch, a player without a rank counts as rank players.size (e.g. 4 in a
        // four-player match), so unranked players sort to the bottom; the actor is the relevant
        // player for normalizeRankings, and the normalized rank is written into index before
        // sorting.
        return playersInput.mapIndexed { index, player ->
            playerMapper(
                index = index,
                player = player,
                match = match,
                actorUserId = actor.userId,
                users = players,
                npcs = npcs,
                neutralColor = neutralColor
            )
        }
    }

    private fun playerMapper(
        index: Int,
        player: PlayerInput,
        match: MatchInput,
        actorUserId: String?,
        users: List<User>,
        npcs: Map<String, NPC>,
        neutralColor: Int,
    ): GameCardPlayer {
        // The result feeds isActive: true for an active Player, and otherwise, when the userId
        // equals actorUserId, it follows waitingForBackendMove, which is false for a match that is
        // not a Match. A non-Player input leaves player2 null, so that branch compares null with
        // actorUserId.
        val isNeutral = (player as? Player).let { player2 ->
            when {
                player2?.active == true -> true
                player2?.userId == actorUserId -> (match as? Match)?.waitingForBackendMove == true
                else -> false
            }
        }
        // A non-Player input has no color string, so it gets whatever safeParseColor returns with
        // neutralColor as the fallback.
        val color = ColorUtils.safeParseColor((player as? Player)?.color, neutralColor)
        // Only a Player carries a rank; a plain PlayerInput yields null.
        val rank = (player as? Player)?.rank
        // Any PlayerType other than User or AI maps to RandomPlayer.
        return when (player.type) {
            PlayerType.User -> {
                // If the lookup holds no user with this id, a User.deleted placeholder is used,
                // and a null userId becomes an empty string.
                val user = users.firstOrNull { it.userId == player.userId } ?: User.deleted(player.userId.orEmpty())
                UserPlayer(
                    index = index,
                    player = player,
                    color = color,
                    rank = rank,
                    isActive = isNeutral,
                    user = user,
                    isActor = actorUserId == player.userId
                )
            }
            PlayerType.AI -> {
                // An AI player whose npcId is a key in npcs becomes an NPCPlayer; otherwise it
                // falls back to a generic AIPlayer.
                val npc = npcs[player.npcId]
                if (npc != null) {
                    NPCPlayer(
                        index = index,
                        player = player,
                        color = color,
                        rank = rank,
                        isActive = isNeutral,
                        npc = npc
                    )
                } else {
                    AIPlayer(
                        index = index,
                        player = player,
                        color = color,
                        rank = rank,
                        isActive = isNeutral,
                    )
                }
            }
            else -> RandomPlayer(
                index = index,
                player = player,
                color = color,
                rank = rank,
                isActive = isNeutral,
            )
        }
    }
}
