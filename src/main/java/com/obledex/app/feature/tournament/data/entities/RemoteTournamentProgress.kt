/*
 * Plain data for one user's standing in one tournament; canBuyOnFire defaults to false when
 * omitted.
 */
package com.obledex.app.feature.tournament.data.entities

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteTournamentProgress(
    val userId: String,
    val tournamentId: String,
    val eligible: Boolean,
    val points: Int,
    val canBuyOnFire: Boolean = false
)
