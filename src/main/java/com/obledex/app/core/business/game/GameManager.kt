/*
 * Declares the match operations that coordinate game play: checking whether a match can be created
 * or joined, narrowing games to playable ones, creating matches and match offers, joining pool
 * matches and choosing joinable ones. Every method is a suspend function, so callers must run
 * inside a coroutine.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User
import org.koin.core.component.KoinComponent

/**
 * Extending KoinComponent lets implementations and the extensions in GameManagerKt resolve
 * dependencies through Koin.
 */
interface GameManager: KoinComponent {
    suspend fun gameOfTheWeek(): GameOfTheWeek?
    suspend fun canCreateMatch(
        playerInputs: List<PlayerInput>,
        gamePackage: GamePackage,
        activeMatches: List<MatchInput>,
        round: Int = 1,
        multiplayer: Boolean = false,
        isMatchOffer: Boolean = false,
        groupKey: Group.Key? = null,
        totalMatchCount: Int? = null,
    ): MatchStartable

    suspend fun canJoinMatch(
        actorUser: User,
        creatorUser: User,
        gameId: String,
    ): MatchStartable

    /**
     * Takes candidate game ids and an optional opponent, and returns a set of game ids.
     */
    suspend fun playable(
        gameIds: Collection<String>,
        opponent: PlayerInput? = null,
    ): Set<String>

    /**
     * Returns null when no context is produced for the request.
     */
    suspend fun createMatch(request: CreateMatchRequest): MatchContext?

    suspend fun createMatchOffer(request: CreateMatchOfferRequest): MatchOfferContext?

    suspend fun joinPoolMatch(
        actorUser: User,
        creatorUser: User,
        gameId: String,
        matchId: String,
        round: Int,
    ): MatchContext?

    suspend fun joinableMatches(
        poolMatches: List<PoolMatch>,
        activeMatches: List<Match>,
    ): List<PoolMatch>?
}
