/*
 * Single-id lookups that wrap the id in a one-element list for the batch calls and keep the first
 * result.
 */
@file:JvmName("PuzzleRepositoryKt")

package com.obledex.app.feature.puzzle.domain.repository

import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress

/**
 * No fresh flag is passed, so listPuzzlesById runs with its default.
 */
suspend fun PuzzleRepository.getPuzzleById(puzzleId: String): Puzzle? {
    return listPuzzlesById(listOf(puzzleId)).firstOrNull()
}

suspend fun PuzzleRepository.getPuzzleProgressByPuzzleId(
    puzzleId: String,
    fresh: Boolean = false,
): PuzzleProgress? {
    return listPuzzleProgressesByPuzzleId(listOf(puzzleId), fresh).firstOrNull()
}
