/*
 * Holds one integer limit as the only data for this state.
 */
package com.obledex.app.feature.groups.domain.models

data class JoinPublicRoomDisabled(val limit: Int)
