/*
 * Holds progress in one tournament; daysPlayed and points read the two per-run lists together by
 * run index.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TournamentProgress(
  public val tournamentId: String,
  public val eligible: Boolean,
  public val points: Int,
  public val canBuyOnFire: Boolean = false,
  public val matchStartCount: List<Int>? = null,
  public val pointsPerRun: List<Int?>? = null,
) {
  /**
   * Counts runs with at least one start, so [2,0,1] over a 7-day tournament gives 2/7, and a null
   * list gives 0.
   */
  public fun daysPlayed(tournament: Tournament): Float {
    return matchStartCount?.count { it > 0 }?.toFloat()?.div(tournament.durationInDays) ?: 0F
  }

  public fun points(runIndex: Int): Int? {
    // Points for a run show only if that run started; an index past either list gives null.
    return if ((matchStartCount?.getOrNull(runIndex) ?: 0) > 0) {
      pointsPerRun?.getOrNull(runIndex)
    } else {
      null
    }
  }
}
