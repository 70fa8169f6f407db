/*
 * Adds helpers around GameManager for building match requests from loose arguments. The JvmName
 * annotation exposes these top-level functions to Java as the class GameManagerKt. createMatch
 * packs its parameters into a CreateMatchRequest and hands it to the interface method.
 */
@file:JvmName("GameManagerKt")

package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.utils.IdUtils

/**
 * Converts a list of player IDs into a list of PlayerInput objects.
 *
 * @return A list of PlayerInput objects corresponding to the player IDs.
 */
internal fun List<String>.toPlayerInput(): List<PlayerInput> {
    // Each id becomes a player of type User.
    return map { RemoteMatchApi.CreateMatchPlayer(PlayerType.User, it) }
}

/**
 * Because matchId's default is evaluated on each call, every call without an explicit id gets a
 * fresh one from IdUtils.
 */
internal suspend fun GameManager.createMatch(
    gameId: String,
    matchId: String = IdUtils.createMatchId(),
    round: Int = 1,
    challengeId: String? = null,
    players: List<PlayerInput>,
    groupKey: Group.Key? = null,
    matchSettings: Map<String, Any>? = null,
    referenceMatchId: String? = null,
    forceCreation: Boolean = false,
    skipChecks: Boolean = false,
    callback: (suspend (resultingMatch: AbstractMatchContext) -> Unit)? = null,
): MatchContext? {
    val request = CreateMatchRequest(
        gameId = gameId,
        matchId = matchId,
        round = round,
        challengeId = challengeId,
        players = players,
        groupKey = groupKey,
        matchSettings = matchSettings,
        referenceMatchId = referenceMatchId,
        forceCreation = forceCreation,
        skipChecks = skipChecks,
        callback = callback,
    )
    // A member function wins over an extension with a matching signature, so this resolves to
    // GameManager.createMatch(request) rather than recursing.
    return createMatch(request)
}
