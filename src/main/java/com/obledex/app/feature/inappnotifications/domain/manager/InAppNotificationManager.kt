/*
 * Gathers notifications from five use-case flows into one oldest-first list and removes them when
 * they are dismissed. Each flow is collected in coroutineScope from init. Every emission becomes a
 * ShowNotification event passed to handleEvent, which reduce answers with a new State. Each entry
 * keeps the handler that came with its notification, so dismissal can call onDismissed on that
 * same handler before the entry leaves the list.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.usecases.ActiveMatchNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.InAppNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.NewMessageNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.OnlineNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.PoolMatchNotificationsUseCase
import com.obledex.app.feature.inappnotifications.domain.usecases.TournamentNotificationsUseCase

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class InAppNotificationManager(
    onlineNotification: OnlineNotificationsUseCase,
    activeMatchNotification: ActiveMatchNotificationsUseCase,
    newMessageNotificationsUseCase: NewMessageNotificationsUseCase,
    poolMatchNotificationsUseCase: PoolMatchNotificationsUseCase,
    tournamentNotificationsUseCase: TournamentNotificationsUseCase
) : AbstractStateReducerFlowViewModel<InAppNotificationManager.State, InAppNotificationManager.Event>(State()) {

    private val logger = EloLogger()

    data class State(
        val notifications: List<InAppNotificationEntry> = emptyList()
    )

    /**
     * Pairs a shown notification with its handler; entries are matched by the notification's
     * reference, not by equality.
     */
    data class InAppNotificationEntry(
        val notification: InAppNotification,
        val handler: InAppNotification.Handler
    )

    sealed interface Event {
        data class ShowNotification(
            val notification: InAppNotification,
            val handler: InAppNotification.Handler
        ): Event

        data class NotificationDismissed(
            val notification: InAppNotification,
            val origin: InAppNotification.DismissOrigin
        ): Event
    }


    /**
     * Each use-case flow runs in its own coroutine, so emissions from different sources arrive in
     * no fixed order among themselves; a pair with a null handler throws at the !!.
     */
    init {
        listOf<InAppNotificationsUseCase>(
            onlineNotification,
            activeMatchNotification,
            newMessageNotificationsUseCase,
            poolMatchNotificationsUseCase,
            tournamentNotificationsUseCase
        ).forEach { notificationsUseCase ->
            notificationsUseCase()
                .onEach { eventPair ->
                    handleEvent(Event.ShowNotification(eventPair.first, eventPair.second!!))
                }
                .launchIn(coroutineScope)
        }
    }

    override fun reduce(
        state: State,
        event: Event
    ): State? {
        // New notifications are appended, so the list stays oldest first; showing the same
        // instance twice yields two entries.
        return if (event is Event.ShowNotification) {
            logger.debug { "ShowNotification: ${event.notification}" }
            state.copy(
                notifications = state.notifications +
                        InAppNotificationEntry(
                            event.notification,
                            event.handler
                        )
            )
        } else if (event is Event.NotificationDismissed) {
            logger.debug { "NotificationDismissed: ${event.notification}" }
            // Only the first entry holding this exact instance gets onDismissed, and the call
            // happens before the new state is built; a notification not in the list calls nothing.
            state.notifications
                .firstOrNull { it.notification === event.notification }
                ?.also { entry ->
                    entry.handler.onDismissed(event.notification, event.origin)
                }

            // Removes every entry holding this instance, so after a duplicate show, one dismissal
            // clears both entries but calls onDismissed once.
            state.copy(
                notifications = state.notifications
                    .filter { it.notification !== event.notification }
            )
        } else null
    }
}
