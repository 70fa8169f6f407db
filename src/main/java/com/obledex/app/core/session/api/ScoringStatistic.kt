package com.obledex.app.core.session.api

import com.squareup.moshi.JsonClass

/**
 * Counts of won, lost, tied, quitted, started and total games.
 */
@JsonClass(generateAdapter = true)
public data class ScoringStatistic(
  val wins: Int = 0,
  val losses: Int = 0,
  val ties: Int = 0,
  val quitted: Int = 0,
  val started: Int = 0,
  val total: Int = 0
)
