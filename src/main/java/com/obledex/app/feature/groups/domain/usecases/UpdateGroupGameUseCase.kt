/*
 * Replaces a group's gameIds attribute with a one-element set of the given id, or with null when
 * the id is null, and returns the updated group.
 */
package com.obledex.app.feature.groups.domain.usecases

import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager

class UpdateGroupGameUseCase(
    private val groupManager: GroupManager,
) {

    suspend operator fun invoke(
        group: Group,
        gameId: String?,
    ): Group {
        return groupManager.updateGroupAttributes(
            group = group,
            update = mapOf("gameIds" to gameId?.let { setOf(it) }),
        )
    }
}
