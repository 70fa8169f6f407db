/*
 * Shows friends-related in-app notifications driven by a bloc's state, and sends the user's clicks
 * and dismissals back to that bloc as events. A bloc is attached through BlocDelegate, and the
 * watcher reacts to changes of the state's notification field. A non-null value builds a view and
 * registers it with the notification controller, together with a filter that decides, for the
 * current screen and top card, whether it stays visible or is cleared. A null value removes
 * whatever is showing. While a FriendsNotificationsBloc is attached, its one-shot events are
 * collected during the resumed lifecycle state to show a snackbar, and that collection is
 * cancelled on detach.
 */
package com.obledex.app.notifications.friends

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.obledex.app.business.notifications.friends.FriendsNotification
import com.obledex.app.business.notifications.friends.FriendsNotificationsBloc
import com.obledex.app.business.notifications.friends.FriendsNotificationsEvent
import com.obledex.app.business.notifications.friends.FriendsNotificationsState
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.isOnline
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.notification.DefaultNotificationController
import com.obledex.app.core.components.notification.Notification
import com.obledex.app.core.components.notification.NotificationFilterResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.feature.legacy.R
import com.obledex.app.notifications.friends.ui.ActiveMatchNotificationView
import com.obledex.app.notifications.friends.ui.GroupMatchOfferNotificationView
import com.obledex.app.notifications.friends.ui.NewMessageNotificationView
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The context is used to inflate the notification views, and the lifecycle owner scopes both bloc
 * attachment and event collection.
 */
internal class FriendsNotificationsController(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val notificationController: DefaultNotificationController,
) : KoinComponent {

    private val logger = EloLogger()

    val snackbarManager: SnackbarManager by inject()
    private val onlineStatusManager: OnlineStatusManager by inject()
    private val matchManager: MatchManager by inject()
    private val actorManager: ActorManager by inject()

    private val context: Context = context

    /**
     * Holds the coroutine collecting the bloc's one-shot events; it is set in onAttach and set to
     * null in onDetach and dispose.
     */
    private var eventsJob: Job? by AutoCancelJobDelegate()

    /**
     * The state's notification field is compared with byRef(). A null value clears the
     * notification on screen, and any other value shows a new one.
     */
    private val watcher =
        ModelWatcher.Builder<FriendsNotificationsState>().apply {
            watch(FriendsNotificationsState::notification, byRef()) { notification ->
                if (notification == null) {
                    // The field is reset before the controller clears the notification, so a later
                    // null or click does not clear the same notification a second time.
                    currentNotification?.also {
                        currentNotification = null
                        notificationController.clearNotification(it)
                    }
                } else {
                    showNotification(notification)
                }
            }
        }.build()

    var bloc: Bloc<FriendsNotificationsState, Any>? by BlocDelegate(
        watcher,
        { lifecycleOwner.lifecycle },
        onAttach = onAttach@{
            // Only a FriendsNotificationsBloc exposes notificationEvents, so any other bloc is
            // attached without event collection.
            val currentBloc = (it as? FriendsNotificationsBloc) ?: return@onAttach
            eventsJob = lifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
                currentBloc.notificationEvents.collect { event ->
                    if (event == FriendsNotificationsEvent.FriendshipAccepted) {
                        // Only FriendshipAccepted produces a snackbar; every other event is
                        // ignored here.
                        snackbarManager.show(R.string.friends_notification_friend_request_accepted)
                    }
                }
            }
        },
        onDetach = {
            eventsJob?.cancel()
            eventsJob = null
        },
    )

    private fun showNotification(model: FriendsNotification) {
        logger.debug { "showNotification: $model" }
        val view = createNotificationView(model)

        // The key is the model's string form, so models with equal strings share a key. The
        // notification stays visible for 10 seconds, and the model supplies the hidden duration.
        // The filter picks a rule by model type; other types are always shown. Dismissal forgets
        // the current notification and reports it to the bloc.
        val notification = notificationController.showNotification(
            key = model.toString(),
            view = view,
            visibleDuration = 10.seconds,
            hiddenDuration = model.scheduleTimeout,
            contentColorDuringTransition = null,
            clickThroughFilter = { screen, topCardMatch ->
                when (model) {
                    is FriendsNotification.NewMessage -> filterNewMessage(screen, model, topCardMatch)
                    is FriendsNotification.GroupMatchOffer -> filterGroupMatchOffer(screen, model, topCardMatch)
                    is FriendsNotification.ActiveMatch -> filterActiveMatch(screen, model)
                    is FriendsNotification.UserIsOnline -> filterUserIsOnline(topCardMatch, model)
                    else -> NotificationFilterResult.Show
                }
            },
            dismissAction = {
                currentNotification = null
                bloc?.add(FriendsNotificationsEvent.NotificationDismissed(model))
            }
        )

        // Kept so that a later null state or a click can clear exactly this notification.
        this.currentNotification = notification
        // A click clears the notification before the bloc learns of it, so the bloc's reaction
        // starts with nothing left on screen.
        view.setOnClickListener {
            currentNotification = null
            notificationController.clearNotification(notification)
            bloc?.add(FriendsNotificationsEvent.NotificationClicked(model))
        }
    }

    internal fun filterNewMessage(
        screen: NavigationDestination,
        model: FriendsNotification.NewMessage,
        topCardMatch: TopCardMatch?,
    ): NotificationFilterResult {
        // The chat of this message is already open
        if (model.group == null) {
            // For a one-to-one chat, the screen args are compared against the sender's user id. A
            // group message instead needs the open GroupChat's group to equal the model's group.
            if (screen.screenName == ScreenName.UserProfileChat && screen.args == model.message.senderUserId) {
                return NotificationFilterResult.Clear
            }
        } else if (screen.screenName == ScreenName.GroupChat && screen.args as? Group == model.group) {
            return NotificationFilterResult.Clear
        }

        val match: MatchInput? = topCardMatch?.match
        return when (val chatId = model.message.chatId) {
            is ChatId.Direct -> {
                // Direct chats without exactly two participants are always shown, whatever card is
                // on top.
                if (chatId.userIds.size != 2) {
                    NotificationFilterResult.Show
                } else if (match?.players?.size != 2) {
                    NotificationFilterResult.Show
                } else if (match.players.any { it.userId == model.user.userId }) {
                    // Hide it among the cards
                    NotificationFilterResult.Clear
                } else {
                    NotificationFilterResult.Show
                }
            }

            is ChatId.Match -> {
                // With no top card, matchId is null and never equals the chat's matchId, so the
                // message is shown.
                if (match?.matchId == chatId.matchId) {
                    // Hide it among the cards
                    NotificationFilterResult.Clear
                } else {
                    NotificationFilterResult.Show
                }
            }
            else -> {
                NotificationFilterResult.Show
            }
        }
    }

    internal fun filterActiveMatch(
        screen: NavigationDestination,
        model: FriendsNotification.ActiveMatch,
    ): NotificationFilterResult {
        // On the card stack the notification is always cleared, whatever the state of the match.
        return if (screen.screenName == ScreenName.CardStack) {
            NotificationFilterResult.Clear
        } else {
            val userId = actorManager.userId
            val matchKey = model.match.key
            // The match counts as current only if an active match has the same key and isActive is
            // true for the signed-in user; otherwise the notification is cleared.
            val myActiveMatch = matchManager.activeMatches.value.any {
                it.key == matchKey && it.isActive(userId)
            }
            if (myActiveMatch) {
                NotificationFilterResult.Show
            } else {
                NotificationFilterResult.Clear
            }
        }
    }

    internal fun filterGroupMatchOffer(
        screen: NavigationDestination,
        model: FriendsNotification.GroupMatchOffer,
        topCardMatch: TopCardMatch?,
    ): NotificationFilterResult {
        val group = screen.args as? Group

        return when {
            // Cleared only while that exact group's chat is open, which means both the group id
            // and the type must match.
            screen.screenName == ScreenName.GroupChat && group?.groupId == model.group.groupId && group.type == model.group.type -> NotificationFilterResult.Clear
            else -> NotificationFilterResult.Show
        }
    }


    internal suspend fun filterUserIsOnline(
        topCardMatch: TopCardMatch?,
        model: FriendsNotification.UserIsOnline,
    ): NotificationFilterResult {
        // This is hidden for Active matches
        return if (onlineStatusManager.isOnline(model.user.userId)) {
            // An online friend is hidden only when they play in the top card and that card is
            // Active. A friend who is offline is always cleared.
            if (topCardMatch?.cardState == CardState.Active && topCardMatch.match.players.any { it.userId == model.user.userId }) {
                NotificationFilterResult.Clear
            } else {
                NotificationFilterResult.Show
            }
        } else {
            NotificationFilterResult.Clear
        }
    }

    /**
     * Builds the view class matching the notification type, bound to the given model.
     */
    private fun createNotificationView(model: FriendsNotification): View {
        return when (model) {
            is FriendsNotification.UserIsOnline -> OnlineNotificationView(context).apply { setModel(model) }
            is FriendsNotification.GroupInvitation -> GroupInvitationNotificationView(context).apply { setModel(model) }
            is FriendsNotification.NewMessage -> NewMessageNotificationView(context).apply { setModel(model) }
            is FriendsNotification.GroupMatchOffer -> GroupMatchOfferNotificationView(context).apply { setModel(model) }
            is FriendsNotification.ActiveMatch -> ActiveMatchNotificationView(context).apply { setModel(model) }
            else -> TODO()
        }
    }

    /**
     * The notification currently on screen, or null when none is showing or it has been clicked or
     * dismissed.
     */
    private var currentNotification: Notification? = null

    /**
     * Drops the event job reference and releases the bloc through its delegate; call this when the
     * controller is no longer used.
     */
    fun dispose() {
        eventsJob = null
        this.bloc = null
    }
}
