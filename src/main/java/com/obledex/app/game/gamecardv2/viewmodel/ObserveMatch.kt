/*
 * Keeps a game card's player list and state in step with a live match by launching three
 * collectors in the given scope, then returns without waiting for them. The first derives the
 * players and looks up, through the user repository, any opponents the match cannot resolve. The
 * second turns match errors into an Error state. The third pushes actor changes into the state.
 * All three write only through updateState, so their updates may interleave.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.User

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

internal suspend fun GameCardViewModel.observeMatch(
    scope: CoroutineScope,
    matchContext: MatchContext,
    currentMatch: MatchInput,
    actor: User
) {
    // Recomputes only when the players list changes, and transformLatest cancels any pending
    // opponent lookups when a newer list arrives.
    matchContext.match
        .distinctUntilChangedBy { input -> input.players }
        .transformLatest { (_, match) ->
            val updatedMatch = match ?: currentMatch
            // A null match falls back to the snapshot passed in.
            val localPlayers = updatedMatch.localPlayers()
            val localPlayerUserIds = localPlayers.map(User::uuid).toSet()
            val extractExternalUsers = match == null && withAi
            // For each local player in a cell, the other cell members are opponents, and those
            // with no alternate user count as missing. For example, with cell {A,B,C}, local
            // player A and an alternate only for B, opponentUids is [C] and the opponent is B.
            val missingOpponents = updatedMatch.cells
                .filter { c -> extractExternalUsers || localPlayerUserIds.intersect(c.playerIds).isNotEmpty() }
                .flatMap { cell ->
                    localPlayerUserIds.intersect(cell.playerIds)
                        .mapNotNull { playerId ->
                            val opponentIds =
                                cell.playerIds.minus(playerId)
                            val opponents = opponentIds
                                .mapNotNull { opponentId ->
                                    updatedMatch.getAlternate(
                                        cell.uuid,
                                        opponentId
                                    )
                                }
                            val missingOpponents =
                                opponentIds.minus(opponents.map(User::uuid).toSet())
                            // No MatchOpponent is produced when nothing is missing, and a human
                            // alternate is preferred over an AI one.
                            missingOpponents
                                .ifEmpty { null }
                                ?.let { userUids ->
                                    MatchOpponent(
                                        mission = updatedMatch.mission,
                                        cellUid = cell.uuid,
                                        playerUid = playerId,
                                        rounds = cell.rounds,
                                        opponentUids = userUids.toList(),
                                        opponent = opponents
                                            .find { opponent -> !opponent.isAi }
                                            ?: opponents.firstOrNull()
                                    )
                                }
                        }
                }
            // When nothing is missing, the plain players are emitted and no user lookups start.
            val playersSubs = missingOpponents.ifEmpty {
                return@transformLatest emit(updatedMatch.players)
            }.map { missingOpponent ->
                userRepository.getUserFlow(missingOpponent.opponentUids, missingOpponent.opponent)
                    .map { opponent ->
                        missingOpponent.copy(manualOpponent = opponent)
                    }
            }

            // combine emits only after every user flow has emitted once, then emits again on any
            // change.
            combine(playersSubs) { opponents ->
                updatedMatch
                    .players
                    .map { player ->
                        val opponent = opponents.find { opponent ->
                            opponent.playerUid == player.uuid
                        }
                        // Players without a missing-opponent entry get a null opponent, and when
                        // one player has several entries, the first one wins.
                        player.copy(opponent = opponent)
                    }
            }.collect(::emit)
        }
        .onEach { players ->
            updateState { state ->
                when (state) {
                    is GameCardState.Acknowledge -> state.copy(players = players)
                    is GameCardState.Dismissed -> state.copy(players = players)
                    is GameCardState.Error -> state.copy(players = players)
                    is GameCardState.Play -> state.copy(players = players)
                    is GameCardState.Results -> state.copy(players = players)
                    else -> state
                }
            }
        }
        .launchIn(scope)

    // Each error replaces whatever state is current with Error.
    matchErrors(matchContext).onEach { error ->
        updateState { state ->
            state.handleErrorState(error)
        }
    }.launchIn(scope)

    // Null users and leading emissions of the starting actor are skipped. Once a different user
    // arrives, every later emission passes, including the original actor again.
    userManager.actorUser
        .filterNotNull()
        .dropWhile { user -> user.uuid == actor.uuid }
        .onEach { user ->
            updateState { state ->
                state.update(user)
            }
        }
        .launchIn(scope)
}
