/*
 * Exposes group notification counts as a stream, obtained by invoking the use case.
 */
package com.obledex.app.feature.groups.usecases

import kotlinx.coroutines.flow.Flow

interface GroupsNotificationsUseCase {
    operator fun invoke(): Flow<GroupsNotifications>
}
