/*
 * Contract for notification sources: invoking returns a flow of notifications, each paired with a
 * handler that may be null.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import kotlin.Pair
import kotlinx.coroutines.flow.Flow

interface InAppNotificationsUseCase {
    operator fun invoke(): Flow<Pair<InAppNotification, InAppNotification.Handler?>>
}
