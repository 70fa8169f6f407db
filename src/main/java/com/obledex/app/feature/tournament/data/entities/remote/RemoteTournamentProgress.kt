/*
 * Holds one user's points and eligibility for a tournament; canBuyOnFire defaults to false and
 * both lists default to null.
 */
package com.obledex.app.feature.tournament.data.entities.remote

import com.squareup.moshi.JsonClass

@JsonClass(
    generateAdapter = true
)
data class RemoteTournamentProgress(
    val userId: String,
    val tournamentId: String,
    val eligible: Boolean,
    val points: Int,
    val canBuyOnFire: Boolean = false,
    val matchStartCount: List<Int>? = null,
    val pointsPerRun: List<Int?>? = null
)
