/*
 * Contract for a stream of group notification counts; it may emit null.
 */
package com.obledex.app.feature.groups.domain.usecases

import kotlinx.coroutines.flow.Flow

interface GroupsNotificationsUseCase {
    operator fun invoke(): Flow<GroupsNotifications?>
}
