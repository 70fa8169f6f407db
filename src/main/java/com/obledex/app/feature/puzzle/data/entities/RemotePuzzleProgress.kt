/*
 * Holds a user's progress on one puzzle as it arrives from the server, with defaults filling in
 * absent fields, and maps it to the domain PuzzleProgress.
 */
package com.obledex.app.feature.puzzle.data.entities

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemotePuzzleProgress(
    val userId: String,
    val puzzleId: String,
    val startsPerRun: List<Int> = emptyList(),
    val pointsPerRun: List<Int?> = emptyList(),
    val timezoneOffset: Int = 0,
    val finished: Boolean = false,
    val reward: Map<Asset, @JvmSuppressWildcards Long>? = null,
    val acknowledged: Boolean = false,
    val matchId: String? = null
)

/**
 * userId and timezoneOffset are dropped, and every other field is passed through as is.
 */
fun RemotePuzzleProgress.asPuzzleProgress() = PuzzleProgress(
    puzzleId = puzzleId,
    startsPerRun = startsPerRun,
    pointsPerRun = pointsPerRun,
    finished = finished,
    reward = reward,
    acknowledged = acknowledged,
    matchId = matchId
)
