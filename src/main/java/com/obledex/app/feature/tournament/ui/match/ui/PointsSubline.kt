/*
 * Pairs a points value with its subline text; ordering uses the points alone.
 */
package com.obledex.app.feature.tournament.ui.match.ui

data class PointsSubline(
        val points: Int,
        val subline: String,
)
