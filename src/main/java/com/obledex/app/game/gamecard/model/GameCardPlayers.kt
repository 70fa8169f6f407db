/*
 * Builds the GameCardPlayer rows for a match. Users for every player with a user id are fetched in
 * one suspending batch call. Each player input is then paired with its user by id, named through
 * PlayerName, and given a color and, for a full Match, its last move. Rows keep the order of the
 * input list.
 */
package com.obledex.app.game.gamecard.model

import android.content.Context
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.lastMoveOf
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.game.PlayerName

class GameCardPlayers(
    context: Context,
    private val userManager: UserManager,
    actorUserId: String?,
    private val onPlayerClicked: ((GameCardPlayer) -> Unit)? = null
) {

    /**
     * Shared by every update and built from the context and actor user id passed to this class.
     */
    private val playerName = PlayerName(context, actorUserId)

    suspend fun updatePlayers(
        actorUser: User,
        match: MatchInput,
        gamePackage: GamePackage?
    ): List<GameCardPlayer> = updatePlayers(actorUser, match.players, match, gamePackage)

    suspend fun updatePlayers(
        actorUser: User,
        players: List<PlayerInput>,
        match: MatchInput,
        gamePackage: GamePackage?
    ) = players
        .mapNotNull { it.userId }
        .let { userIds ->
            userManager.usersByUserId(userIds)
        }
        .let { users ->
            val neutralColor = gamePackage?.playerNeutralColor ?: 0
            // The index is the position in the given list; it later becomes the row key for
            // non-user players and the lookup key for the last move.
            players.mapIndexed { index, playerInput ->
                val user = users.firstOrNull { it.userId == playerInput.userId }

                val (username, avatarURL) = playerName.player(playerInput, user)

                GameCardPlayer(
                    match = match,
                    actorUser = actorUser,
                    player = playerInput,
                    index = index,
                    user = user,
                    color = (playerInput as? Player)?.color.let {
                        // The player's color, or null for an input that is not a Player, is parsed
                        // with the package's neutral color, or 0 without a package, as the second
                        // argument.
                        ColorUtils.safeParseColor(
                            it,
                            neutralColor
                        )
                    },
                    username = username,
                    avatarURL = avatarURL,
                    lastMove = (match as? Match)?.lastMoveOf(index),
                    onClicked = onPlayerClicked ?: {}
                )
            }
        }
        .sortedBy { it.index }

}
