/*
 * Holds a single integer limit, with nothing beyond data-class equality and copying.
 */
package com.obledex.app.feature.groups.domain.models

data class JoinPulblicRoomDisabled(
    val limit: Int,
) {
}
