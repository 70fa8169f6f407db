/*
 * Tournament participant record; Moshi codegen builds its adapter, and matchId defaults to null.
 */
package com.obledex.app.feature.tournament.domain.models

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class TournamentParticipant(
    val userId: String,
    val joinDate: Date,
    val matchId: String? = null
)
