/*
 * Pairs a list of suggested groups with a flag for new rooms.
 */
package com.obledex.app.feature.groups.domain.models

import com.obledex.app.core.business.group.Group

data class PublicRoomSuggestions(
    val rooms: List<Group>,
    val hasNewRooms: Boolean
)
