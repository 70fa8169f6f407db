/*
 * Converts a puzzle game status into puzzle-piece counts for the blue, silver, gold and ruby
 * reward assets.
 */
@file:JvmName("DefaultGetPuzzlePieceCountsUseCaseKt")

package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.domain.usecases.PuzzlePieceCounts
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus

/**
 * A missing reward counts as zero, each Long is narrowed with toInt, and updateDate is null when
 * there is no entitlement.
 */
fun PuzzleGameStatus.asPuzzlePieceCounts() =
    PuzzlePieceCounts(
        gameId = gameId,
        blue = (rewards[Asset.PuzzlePieceBlue] ?: 0L).toInt(),
        silver = (rewards[Asset.PuzzlePieceSilver] ?: 0L).toInt(),
        gold = (rewards[Asset.PuzzlePieceGold] ?: 0L).toInt(),
        ruby = (rewards[Asset.PuzzlePieceRuby] ?: 0L).toInt(),
        updateDate = entitlement?.updateDate,
    )
