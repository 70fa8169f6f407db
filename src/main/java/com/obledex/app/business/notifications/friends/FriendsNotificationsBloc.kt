/*
 * Turns three upstream sources into events fed back through add: online-status updates collected
 * through collectWhenResumed, chat message and acknowledgement events, and matches that newly
 * appear in the active list once an actor user and a connected session exist. mapEventToState
 * sends each event to a handler that runs a chain of filters. These cover self, blacklist,
 * settings level, session connect time, mute, unread state and rate limits. A handler that passes
 * them all emits a state holding a single FriendsNotification, which replaces whatever
 * notification was shown before. Dismissals and clicks clear the notification only while that same
 * instance is still in state. Clicks then navigate to match creation, an existing match, a group
 * chat or a profile.
 */
package com.obledex.app.business.notifications.friends

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.collectWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatEvent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.payloadOrNull
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.isTimeout
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.friends
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.isBlacklisted
import com.obledex.app.core.business.group.isInverseBlacklisted
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap
import com.obledex.app.notifications.friends.GroupMatchOfferNotificationBuilder
import java.util.LinkedList
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class FriendsNotificationsBloc(
    internal val actorManager: ActorManager,
    private val onlineStatusManager: OnlineStatusManager,
    internal val userManager: UserManager,
    internal val groupManager: GroupManager,
    internal val achievementManager: AchievementManager,
    internal val matchManager: MatchManager,
    internal val gameCardManager: GameCardManager,
    private val settings: Settings,
    internal val navigation: EloNavigation,
    private val applicationLifecycle: ApplicationLifecycle
): AnyBloc<FriendsNotificationsState>(FriendsNotificationsState()), KoinComponent {

    internal val logger = EloLogger()

    private val jsonUtils: JsonUtils by inject()
    private val chatManager: ChatManager = get()
    private val sessionManager: SessionManager = get()
    private val gamePackageManager: GamePackageManager = get()

    /**
     * Maps a user id to the time of that user's last online notification in milliseconds, for the
     * 40-minute per-user cooldown in onUserIsOnline.
     */
    private val lastOnlineNotificationMap = HashMap<String, Long>()
    /**
     * Times of the most recent online notifications, oldest first and trimmed to three entries,
     * for the global limit of three notifications within 90 seconds.
     */
    internal val lastOnlineNotifications = LinkedList<Long>()

    internal val _notificationEvents = EventChannel<FriendsNotificationsEvent>()
    /**
     * Builds notifications for match offers posted in group chats; onNewMessage uses it instead of
     * the generic NewMessage model.
     */
    private val groupMatchOfferNotificatioBuilder = GroupMatchOfferNotificationBuilder(get<EloApplication>(), jsonUtils)

    val notificationEvents: Flow<FriendsNotificationsEvent> = _notificationEvents.asSharedFlow()

    init {
        start()
    }

    /**
     * Launches three independent collectors in the bloc's scope, each turning upstream data into
     * events that mapEventToState then handles.
     */
    override fun onStart() {
        coroutineScope.launch {
            // Each online-status update from collectWhenResumed becomes an IsOnline event.
            applicationLifecycle.collectWhenResumed(onlineStatusManager.userOnlineStatus) { status ->
                add(FriendsNotificationsEvent.IsOnline(status))
            }
        }
        // Only NewMessage and MessagesAcknowledged chat events are forwarded; every other chat
        // event is ignored.
        coroutineScope.launch {
            chatManager
                .events
                .collect { chatEvent ->
                    when (chatEvent) {
                        is ChatEvent.NewMessage -> add(
                            FriendsNotificationsEvent.NewMessage(chatEvent.chatId, chatEvent.message)
                        )
                        is ChatEvent.MessagesAcknowledged -> add(
                            FriendsNotificationsEvent.MessagesAcknowledged(chatEvent.chat)
                        )
                        else -> Unit
                    }
                }
        }
        // Waits for a non-null actor user and a Connected session, then diffs each active-match
        // list against the previous one so that only newly appearing matches produce events.
        coroutineScope.launch {
            // Active matches seen so far, to notify only about new ones
            var knownMatches: List<Match>? = null
            actorManager
                .actorUser
                .filterNotNull()
                .combine(
                    sessionManager.sessionState.filterIsInstance<SessionState.Connected>()
                ) { user, session -> user to session }
                .collectLatest {
                    matchManager.activeMatches.collect { matches ->
                        val previous = knownMatches
                        knownMatches = matches
                        // The very first list only seeds the baseline. Later, if the previous list
                        // was [A, B] and the new one is [B, C], an ActiveMatch event is added for
                        // C only.
                        if (previous != null) {
                            matches
                                .filter { match -> previous.none { it.matchId == match.matchId } }
                                .forEach { add(FriendsNotificationsEvent.ActiveMatch(it)) }
                        }
                    }
                }
        }
    }

    override fun CoroutineScope.mapEventToState(
        event: Any
    ): Flow<FriendsNotificationsState> {
        // Each event maps to a cold flow whose handler may emit one new state; unrecognised event
        // types map to an empty flow and leave the state unchanged.
        return when(event) {
            is FriendsNotificationsEvent.TriggerDummyNotification -> flow {
                // Shows the actor's own online notification without a match, skipping every filter
                // that onUserIsOnline applies.
                val actorId = actorManager.userId ?: return@flow
                val (user, title) = loadUser(actorId) ?: return@flow
                emit(currentState.copy(notification = FriendsNotification.UserIsOnline(
                    user,
                    title,
                    null,
                    timestamp = EloClock.currentTimeMillis()
                )))
            }
            is FriendsNotificationsEvent.IsOnline -> flow {
                onUserIsOnline(event)
            }
            is FriendsNotificationsEvent.GroupMemberAdded -> flow {
                onGroupMemberAdded(event)
            }
            is FriendsNotificationsEvent.NewMessage -> flow {
                logger.debug {
                    "New message: $event"
                }
                onNewMessage(event)
            }
            is FriendsNotificationsEvent.ActiveMatch -> flow {
                onActiveMatch(event)
            }
            is FriendsNotificationsEvent.MessagesAcknowledged -> flow {
                val state = currentState
                // A notification of any other kind casts to null, so the acknowledgement can only
                // clear a NewMessage notification for the same chat.
                val notification = (state.notification as? FriendsNotification.NewMessage)
                val notificationChat = notification?.message?.chatId

                logger.debug {
                    "Messages acknowledged: $event, notification chat: $notificationChat"
                }

                if (notificationChat == event.chat.chatId) {
                    emit(state.copy(notification = null))
                }
            }
            is FriendsNotificationsEvent.NotificationDismissed -> flow {
                // Identity check: a dismissal aimed at an older notification that has already been
                // replaced does not clear the newer one.
                if (currentState.notification !== event.model) return@flow

                emit(currentState.copy(notification = null))
            }
            is FriendsNotificationsEvent.NotificationClicked -> flow {
                // Only UserIsOnline and GroupInvitation notifications react to clicks; other kinds
                // are left as they are.
                when (val model = event.model) {
                    is FriendsNotification.UserIsOnline -> onUserIsOnlineNotifcationClicked(model)
                    is FriendsNotification.GroupInvitation -> onGroupInvitationNotificationClicked(model)
                    else -> Unit
                }
            }
            else -> emptyFlow()
        }
    }

    /**
     * Applies filters from cheapest to costliest: self and blacklist, then the settings level,
     * then the per-user cooldown, then the global rate limit, then the match and friend-count
     * rule, and loads the user last.
     */
    private suspend fun FlowCollector<FriendsNotificationsState>.onUserIsOnline(
        event: FriendsNotificationsEvent.IsOnline
    ) {
        val userOnlineStatus = event.userOnlineStatus
        val actorId = actorManager.userId ?: return
        val userId = userOnlineStatus.userId

        if (userId == actorId) return
        if (groupManager.isBlacklisted(actorId, userId)) return

        val friends = groupManager.friends(actorId)
        // Counts as a friend only with role Member in the actor's friends list; other roles are
        // treated as non-friends below.
        val isFriend = friends.any { it.userId == userId && it.role == MemberRole.Member }

        val inAppNotifications = settings.inAppNotifications
        if (inAppNotifications == Settings.InAppNotifications.None) return
        // Restrained only lets friends through; None blocks everyone.
        if (inAppNotifications == Settings.InAppNotifications.Restrained && !isFriend) return

        val now = EloClock.currentTimeMillis()
        // A user with no entry defaults to 0, so their first notification always clears the
        // cooldown.
        val lastNotification = lastOnlineNotificationMap[userId] ?: 0L
        val lastNotificationDiff = now - lastNotification
        // Example: a notification at minute 0 blocks this user until minute 40; an update at
        // minute 39 is dropped.
        if (lastNotificationDiff < 40.minutes.inWholeMilliseconds) return

        // No more than 3 online notifications within 90 seconds
        if (
            lastOnlineNotifications.size >= 3 &&
            now - lastOnlineNotifications.first() < 90.seconds.inWholeMilliseconds
        ) return

        // Picks the first listed match in which this user is the actor's first opponent; it is
        // attached so a click opens that match instead of creating a new one.
        val match = matchManager
            .listMatches(true)
            .firstOrNull { match ->
                match.firstOpponent(actorId)?.userId == userId
            }

        // Once the actor has 8 or more friends, non-friends are only announced when they share a
        // match with the actor.
        if (!isFriend && match == null && friends.size >= 8) return

        val (user, title) = loadUser(userId) ?: return
        val notification = FriendsNotification.UserIsOnline(
            user,
            title, 
            match,
            timestamp = now
        )

        // Bookkeeping happens only after loadUser succeeds, so a failed lookup consumes neither
        // the cooldown nor the rate-limit slot.
        lastOnlineNotificationMap[userId] = now
        lastOnlineNotifications.add(now)
        // Example: with entries at 0 s, 30 s and 60 s, an update at 80 s is blocked because 80 − 0
        // < 90. An update at 95 s passes, is appended, and the 0 s entry is dropped.
        while (lastOnlineNotifications.size > 3) {
            lastOnlineNotifications.removeFirst()
        }

        emit(currentState.copy(notification = notification))
    }

    /**
     * Clears the notification if it is still shown, then opens the linked match or, without one,
     * the create-match screen with the user prefilled.
     */
    internal suspend fun FlowCollector<FriendsNotificationsState>.onUserIsOnlineNotifcationClicked(
        model: FriendsNotification.UserIsOnline
    ) {
        if (currentState.notification === model) {
            emit(currentState.copy(notification = null))
        }

        val match = model.match
        if (match == null) {
            navigation.navigate(
                navigation.createMatch(prefilledUser = model.user)
            )
        } else {
            // Opening the match is launched in the bloc's scope rather than awaited inside this
            // flow.
            coroutineScope.launch { gameCardManager.openMatch(match) }
        }
    }

    /**
     * Announces being added to a group by someone else, for Private and Friend groups only.
     */
    private suspend fun FlowCollector<FriendsNotificationsState>.onGroupMemberAdded(
        event: FriendsNotificationsEvent.GroupMemberAdded
    ) {
        val actorId = actorManager.userId ?: return
        // For Private groups the inviter is the member's invitedByUser; for Friend groups the
        // group id itself is used as the inviter's user id. Any other type, or a null inviter,
        // ends here.
        val inviter = when(event.group.type) {
            GroupType.Private -> event.member.invitedByUser
            GroupType.Friend -> event.group.groupId
            else -> null
        } ?: return

        // Additions made by the actor themselves produce no notification.
        if (inviter == actorId) return
        if (groupManager.isBlacklisted(actorId, inviter)) return

        val (user, title) = loadUser(inviter) ?: return

        emit(currentState.copy(notification = FriendsNotification.GroupInvitation(
            user = user,
            group = event.group,
            title = title,
            timestamp = EloClock.currentTimeMillis()
        )))
    }

    /**
     * Clears the notification if it is still shown, then opens the group chat for Private groups
     * or the inviter's profile for Friend groups; other types only clear.
     */
    internal suspend fun FlowCollector<FriendsNotificationsState>.onGroupInvitationNotificationClicked(
        model: FriendsNotification.GroupInvitation
    ) {
        logger.debug {
            "Group invitation notification clicked"
        }

        if (currentState.notification === model) {
            // Remove notification
            emit(currentState.copy(notification = null))
        }

        when {
            model.group.type == GroupType.Private -> {
                navigation.navigate(navigation.groupChat(model.group))
            }
            model.group.type == GroupType.Friend -> {
                coroutineScope.launch { navigation.navigate(navigation.profile(model.user)) }
            }
        }
    }

    private suspend fun FlowCollector<FriendsNotificationsState>.onActiveMatch(
        event: FriendsNotificationsEvent.ActiveMatch
    ) {
        // Requires a connected session. Matches last updated before the connection timestamp are
        // treated as already known and are skipped.
        val sessionState = sessionManager.sessionState.value as? SessionState.Connected ?: return
        if (event.match.updateDate.time < sessionState.timestamp) return

        if (settings.inAppNotifications == Settings.InAppNotifications.None) return

        // Without a creator user that can be loaded there is no notification.
        val user = event.match.creatorId.orEmpty().let {
            userManager.userByUserId(it)
        } ?: return

        // The game package is required for the notification, so an unknown game id ends here.
        val gamePackage = gamePackageManager.gamePackage(event.match.gameId) ?: return
        val now = EloClock.currentTimeMillis()
        emit(currentState.copy(
            notification = FriendsNotification.ActiveMatch(
                match = event.match,
                creator = user,
                gamePackage = gamePackage,
                timestamp = now
            )
        ))
    }

    /**
     * Filters a new message step by step: age, message type, chat kind, mention, sender, unread
     * state, blacklist and chat preference. It then builds either a group match-offer notification
     * or a generic NewMessage notification.
     */
    private suspend fun FlowCollector<FriendsNotificationsState>.onNewMessage(
        event: FriendsNotificationsEvent.NewMessage
    ) {
        val actorUser = actorManager.actorUser()
        val actorId = actorUser.userId
        val sessionState = sessionManager.sessionState.value as? SessionState.Connected ?: return
        val state = currentState
        val chatId = event.chatId
        val message = event.message

        // Messages sent before the current session connected are treated as backlog and skipped.
        if (message.sentTime.time < sessionState.timestamp) return
        if (message.type == MessageType.MatchResult) return
        if (message.type == MessageType.LastRound) return

        // Public tournament chats are skipped
        when(chatId) {
            is ChatId.Group -> {
                // Example: a Public group whose id starts with "tournament:" never notifies, not
                // even for mentions.
                if (
                    chatId.groupType == GroupType.Public &&
                    chatId.groupId.startsWith(prefix = "tournament:")
                ) return
            }
            is ChatId.Direct -> {}
        }

        val payload = message.payloadOrNull(jsonUtils)
        // Keeps the context only when it parses as a match context. A missing context, a parse
        // failure or any other context type leaves it null.
        val chatContext = try {
            val contextJson = message.context
            val context = if (contextJson != null) {
                jsonUtils.deserialize<ChatContext>(contextJson)
            } else null

            context as? ChatContext.Match
        } catch (t: Throwable) {
            null
        }

        // The actor counts as mentioned when any user reference in the parsed payload carries the
        // actor's id; a missing payload means not mentioned.
        val mentionedInMessage = payload?.userReferences?.values?.any {
            it.userId == actorId
        } == true

        // Mentions and match offers bypass the chat-kind rules below.
        if (!mentionedInMessage && message.type != MessageType.MatchOffer) when(chatId) {
            is ChatId.Direct -> {
                // A direct chat with more than two users needs a still-active match from its
                // context in which the actor has neither quit nor timed out.
                if (chatId.userIds.size > 2) {
                    val match = chatContext?.let { context ->
                        matchManager.activeMatches.value.firstOrNull {
                            it.matchId == context.matchId
                        }
                    }

                    // Cannot get match or match does not exist any longer
                    if (match == null) return
                    if (match.isQuit(actorId) || match.isTimeout(actorId)) return
                }
            }
            is ChatId.Group -> {
                if (chatId.groupType == GroupType.Public) {
                    // Public group chats need a settings level whose priority is at least that of
                    // Extensive.
                    if (settings.inAppNotifications.priority < Settings.InAppNotifications.Extensive.priority) return
                }

                // A group muted for the actor suppresses the notification; a group missing from
                // the map does not.
                groupManager.groups().get(chatId.key)?.let { group ->
                    if (group.isMuted(actorId)) return
                }
            }
        }

        val senderId = message.senderUserId ?: return
        if (senderId == actorId) return

        val chat = chatManager.getChat(chatId)
        // Nothing is shown once the chat has no unread messages, for example after they were
        // already read.
        if (!chat.hasUnreadMessages) return

        // Blocks in either direction suppress the notification.
        if (groupManager.isBlacklisted(actorId, senderId)) return
        if (groupManager.isInverseBlacklisted(actorId, senderId)) return

        val friendshipStatus = groupManager.relationship(actorId, senderId)
        // With any chat preference other than Default, only senders in a Friend relationship can
        // notify.
        if (actorUser.chatPreference != ChatPreference.Default && friendshipStatus !is Relationship.Friend) {
            return
        }

        val notification = when {
            // A match offer in a group chat goes through the builder; if it yields null, the
            // trailing elvis ends the handler.
            payload is ChatMessagePayload.MatchOffer && chat.chatId is ChatId.Group -> {
                groupMatchOfferNotificatioBuilder.build(message)
            }
            else -> {
                // Loads the sender together with all group members, so the notification can
                // resolve every user the message may show.
                val userIds = mutableSetOf(senderId)
                val group = when(chatId) {
                    is ChatId.Group -> groupManager.getGroup(chatId.groupId, chatId.groupType)
                    is ChatId.Direct -> null
                }

                if (group != null) {
                    userIds.addAll(group.memberUserIds)
                }

                val users = userManager.usersByUserId(userIds).toMap(User::userId)

                // If the sender cannot be loaded, nothing is shown.
                val sender = users[senderId] ?: return

                FriendsNotification.NewMessage(
                    user = sender,
                    group = group,
                    message = message,
                    users = users,
                    gameChatContext = chatContext,
                    timestamp = EloClock.currentTimeMillis()
                )
            }
        } ?: return

        logger.debug {
            "Showing notification: $notification"
        }
        // The copy is made from the state read at the start of this handler, before the suspending
        // lookups above.
        emit(state.copy(notification = notification))
    }

    /**
     * Returns null when the user cannot be loaded. The title is looked up only when
     * titleIdIfPremium is non-null and is otherwise null.
     */
    private suspend fun loadUser(userId: String): Pair<User, Title?>? {
        val user = userManager.userByUserId(userId) ?: return null

        val title = user.titleIdIfPremium?.let { titleId ->
            achievementManager.titleOf(titleId)
        }

        return user to title
    }
}
