/*
 * Holds one game's blue, silver, gold and ruby piece counts, with an optional update date.
 */
package com.obledex.app.core.domain.usecases

import org.threeten.bp.ZonedDateTime

data class PuzzlePieceCounts(
    val gameId: String,
    val blue: Int,
    val silver: Int,
    val gold: Int,
    val ruby: Int,
    val updateDate: ZonedDateTime?
)
