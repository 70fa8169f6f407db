/*
 * Contract that supplies friend notification counts as a Flow and is called like a function.
 */
package com.obledex.app.core.business.friends

import kotlinx.coroutines.flow.Flow

interface FriendsNotificationsUseCase {
    operator fun invoke(): Flow<FriendsNotifications>
}
