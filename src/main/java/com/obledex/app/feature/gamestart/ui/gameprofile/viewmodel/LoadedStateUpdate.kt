/*
 * Builds a fresh Loaded game-profile state from the ready data plus the players, pool-match and
 * other values given at construction, and ignores the previous state entirely.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayers
import com.obledex.app.feature.puzzle.domain.usecase.GetActivePuzzleUseCase

internal class LoadedStateUpdate(
    private val readyData: GameProfileViewModel.ReadyData,
    private val players: GameStartPlayers,
    private val poolMatchId: String?,
    private val initialPoolMatches: List<GameStartPlayer.PoolMatch>,
    private val withSetGameBookmarkBanner: Boolean,
    private val playWithFriendsCost: Cost?,
    private val activePuzzle: GetActivePuzzleUseCase.Result?,
) {
    /**
     * The current state is never read, so applying this replaces any state, even Error, with the
     * same Loaded value.
     */
    operator fun invoke(@Suppress("UNUSED_PARAMETER") current: GameProfileState): GameProfileState =
        GameProfileState.Loaded(
            actor = readyData.actorUser,
            gamePackage = readyData.gamePackage,
            packageJson = readyData.packageJson,
            activeMatches = readyData.activeMatches.size,
            startable = readyData.startable,
            players = players,
            poolMatchId = poolMatchId,
            poolMatches = initialPoolMatches,
            totalMatchCount = readyData.totalMatchCount,
            contentLanguage = readyData.contentLanguage,
            withSetBookmarkBanner = withSetGameBookmarkBanner,
            playWithFriendsCost = playWithFriendsCost,
            activePuzzle = activePuzzle,
        )
}
