/*
 * Pairs a list of groups with an originalSize count held apart from the list's own size.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.Group

data class PublicRooms(
    val groups: List<Group>,
    val originalSize: Int,
)
