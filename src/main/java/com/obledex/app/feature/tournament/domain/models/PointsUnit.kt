/*
 * Lists the four units a points value can be counted in.
 */
package com.obledex.app.feature.tournament.domain.models

enum class PointsUnit {

    Points,
    Attempts,
    Turns,
    Seconds
}
