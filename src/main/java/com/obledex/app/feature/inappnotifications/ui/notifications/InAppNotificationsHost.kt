/*
 * Shows the first notification from the manager's queue as a horizontally swipeable banner, one at
 * a time. A coroutine watches the queue head and waits until nothing is shown, the active screen
 * is suitable, it is not hosted in a dialog or overlay, and the top match is not in focus mode.
 * The entry's handler then either accepts it into the shared current-entry state or it is reported
 * dismissed. Once shown, the banner slides in, stays five seconds, slides away and clears the
 * current entry, which lets the coroutine place the next one.
 */
package com.obledex.app.feature.inappnotifications.ui.notifications

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.inappnotifications.domain.manager.InAppNotificationManager
import com.obledex.app.feature.inappnotifications.domain.models.ActiveMatch
import com.obledex.app.feature.inappnotifications.domain.models.GroupMatchOffer
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.models.NewMessage
import com.obledex.app.feature.inappnotifications.domain.models.PoolMatchNotification
import com.obledex.app.feature.inappnotifications.domain.models.TournamentRankLost
import com.obledex.app.feature.inappnotifications.domain.models.UserIsOnline
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Must sit in a layout that gives it a bounded max width, because that width becomes the swipe
 * distance.
 */
@Composable
fun InAppNotificationsHost(
    modifier: Modifier = Modifier
) {
    val manager = koinInject<InAppNotificationManager>()
    val navigation = koinInject<EloNavigation>()
    val topCardManager = koinInject<TopCardMatchManager>()

    // Holds a clock time in milliseconds before which the next notification may not appear, or
    // null for no wait. It is set when a swipe dismissal is confirmed and cleared by the next
    // entry that reads it.
    val delayNextNotificationState = remember { mutableStateOf<Long?>(null) }
    // Keyed on the manager, so a different manager starts with nothing shown.
    var currentNotificationEntryState = remember(manager) { mutableStateOf<InAppNotificationManager.InAppNotificationEntry?>(null) }

    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(manager) {
        val logger = "InAppNotificationsHost".EloLogger()
        // Turns the Compose state into a flow, so clearing the shown entry re-evaluates the
        // combine below.
        val currentNotificationEntryStateFlow = snapshotFlow { currentNotificationEntryState.value }

        // Only the queue head matters, an empty queue emits nothing, and re-emitting the same head
        // does not process it again.
        manager.state
            .mapNotNull { it.notifications.firstOrNull() }
            .distinctUntilChanged()
            .onEachLatest { entry ->
                logger.debug { "OnEntry: ${entry.notification}" }
                val delayTime = delayNextNotificationState.value
                if (delayTime != null) {
                    delayNextNotificationState.value = null
                    // A negative or zero remainder returns at once. For example, a swipe at time t
                    // sets t + 10000, so an entry arriving 3 s later waits about 7 s.
                    delay(delayTime - EloClock.currentTimeMillis())
                }
                // Wait until no notification is shown and the active screen can host one
                val data = combine(
                    navigation.navigatorController.state.mapNotNull { it.activeScreen },
                    topCardManager.activeMatch,
                    currentNotificationEntryStateFlow
                ) { a, b, c -> Triple(a, b, c) }
                    .first { (navEntry, topMatch, currentNotification) ->
                        currentNotification == null &&
                        navEntry.name.isSuitable() &&
                        navEntry.host != NavigationHost.Dialog &&
                        navEntry.host != NavigationHost.Overlay &&
                        topMatch?.focusMode != true
                    }
                // The handler decides against the destination and active match seen at the moment
                // of display. A rejected entry is never shown and is reported as a System
                // dismissal.
                if (!entry.handler.filter(entry.notification, data.first.destination, data.second)) {
                    manager.handleEvent(InAppNotificationManager.Event.NotificationDismissed(entry.notification, InAppNotification.DismissOrigin.System))
                } else currentNotificationEntryState.value = entry

            }
            .launchIn(this)
    }
    // Reading the state here makes this composable recompose when an entry is set or cleared.
    val currentNotificationEntry = currentNotificationEntryState.value
    if (currentNotificationEntry != null)
        BoxWithConstraints(modifier.fillMaxWidth()) {
            val widthPx = constraints.maxWidth.toFloat()
            // This state is keyed on the shown entry, so each new notification starts again at
            // Initial.
            val swipeableState = key(currentNotificationEntry) { rememberSwipeableState(
                initialValue = InAppNotificationState.Initial,
                animationSpec = tween(500),
                confirmStateChange = {
                    if (it == InAppNotificationState.DismissedToStart || it == InAppNotificationState.DismissedToEnd)
                        delayNextNotificationState.value = EloClock.currentTimeMillis() + 10.seconds.inWholeMilliseconds
                    true
                }
            ) }
            // Keyed on the current value, so each state change restarts the effect and cancels a
            // pending timer. Dragging during the 5 s wait stops the automatic dismissal.
            LaunchedEffect(swipeableState.currentValue) {
                when (swipeableState.currentValue) {
                    InAppNotificationState.Initial -> {
                        delay(500.milliseconds)
                        swipeableState.animateTo(InAppNotificationState.Default, tween())
                    }
                    InAppNotificationState.Default -> {
                        delay(5.seconds)
                        swipeableState.animateTo(InAppNotificationState.DismissedToStart, tween())
                    }

                    else -> {
                        // A future timestamp means a confirmed swipe just happened, so the
                        // dismissal counts as User. Otherwise, as after the 5 s timeout, it counts
                        // as System.
                        val origin = if (EloClock.currentTimeMillis() < (delayNextNotificationState.value ?: 0L)) InAppNotification.DismissOrigin.User else InAppNotification.DismissOrigin.System
                        manager.handleEvent(InAppNotificationManager.Event.NotificationDismissed(currentNotificationEntry.notification, origin))
                        // Clearing the entry satisfies the collector's wait condition, so the next
                        // queued entry can be placed.
                        currentNotificationEntryState.value = null
                    }
                }
            }


            // Shadows the parameter. The caller's modifier styles only the outer box, and this one
            // carries the offset, swipe and click behavior for the banner.
            val modifier = Modifier
                .offset { IntOffset(swipeableState.offset.value.roundToInt(), 0) }
                .swipeable(
                    state = swipeableState,
                    anchors = mapOf(
                        0f to InAppNotificationState.Default,
                        -widthPx to InAppNotificationState.DismissedToStart,
                        widthPx to InAppNotificationState.DismissedToEnd,
                        widthPx + 1 to InAppNotificationState.Initial
                    ),
                    orientation = Orientation.Horizontal
                )
                .clickableNoIndication {
                    // Starts the slide-out without waiting for it, while onClick runs right away
                    // with the same notification.
                    coroutineScope.launch {
                        swipeableState.animateTo(InAppNotificationState.DismissedToStart, tween())
                    }
                    currentNotificationEntry.handler.onClick(currentNotificationEntry.notification)
                }

            // Chooses the banner composable by notification type.
            when (val currentNotification = currentNotificationEntry.notification) {
                is UserIsOnline -> UserIsOnline(
                    currentNotification,
                    modifier
                )
                is ActiveMatch -> ActiveMatch(
                    currentNotification,
                    modifier
                )
                is NewMessage -> NewMessage(
                    currentNotification,
                    modifier
                )
                is GroupMatchOffer -> GroupMatchOffer(
                    currentNotification,
                    modifier
                )
                is PoolMatchNotification -> PoolMatchNotification(
                    currentNotification,
                    modifier
                )
                is TournamentRankLost -> TournamentRankLostNotification(
                    currentNotification,
                    modifier
                )
            }
        }
}

/**
 * Screens on which no notification may appear. The host waits until the user leaves them.
 */
private fun ScreenName.isSuitable() =
    this != ScreenName.Loading
        && this != ScreenName.CreateGroup
        && this != ScreenName.AccountEdit
        && this != ScreenName.Bugreport
        && this != ScreenName.Subscription
        && this != ScreenName.RetainGameBookmarks
        && this != ScreenName.TournamentMatch
        && this != ScreenName.PuzzleMatch
