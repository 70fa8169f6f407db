/*
 * Turns chat events into in-app notifications, each paired with one shared handler. invoke sends
 * every ChatManager event through onNewMessage. That method runs a chain of early-return checks on
 * settings, session, message type and age, mentions, mutes, blacklists, chat preference and quiet
 * periods, then builds either a GroupMatchOffer or a NewMessage. At display time, the handler's
 * filter compares the notification with the current navigation destination and the card stack's
 * top match to decide whether it is shown. onClick routes to the matching group chat, profile chat
 * or card stack.
 */
package com.obledex.app.feature.inappnotifications.domain.usecases

import com.obledex.app.core.Settings
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatEvent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.payloadOrNull
import com.obledex.app.core.business.game.GameCardManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.matchOffer
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.isTimeout
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.isBlacklisted
import com.obledex.app.core.business.group.isInverseBlacklisted
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GroupChatArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.inappnotifications.domain.models.GroupMatchOffer
import com.obledex.app.feature.inappnotifications.domain.models.InAppNotification
import com.obledex.app.feature.inappnotifications.domain.models.NewMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class NewMessageNotificationsUseCase(
    private val chatManager: ChatManager,
    private val settings: Settings,
    private val userManager: UserManager,
    private val sessionManager: SessionManager,
    private val jsonUtils: JsonUtils,
    private val matchManager: MatchManager,
    private val groupManager: GroupManager,
    private val configManager: ConfigManager,
    private val matchOfferManager: MatchOfferManager,
    private val gamePackageRepository: GamePackageRepository,
    private val gameCardManager: GameCardManager,
    private val navigator: EloNavigation,
) : InAppNotificationsUseCase {

    /**
     * Lets the non-suspending click handler launch the suspending card-stack steps.
     */
    private val coroutineScope = DisposableCoroutineScope()
    /**
     * A single handler instance is paired with every emitted notification, so it keeps no
     * per-notification state.
     */
    private val handler = object : InAppNotification.Handler {
        override suspend fun filter(notification: InAppNotification, destination: NavigationDestination, topCardMatch: TopCardMatch?): Boolean {

            // Do not show notification if offer is posted in the group already opened
            if (notification is GroupMatchOffer) {
                // A group match offer is hidden only while the GroupChat screen shows that same
                // group. If the args are not GroupChatArgs, the key is null, never equals the
                // group key, and the offer is shown.
                return if (destination.screenName == ScreenName.GroupChat) {
                    val groupKey = (destination.args as? GroupChatArgs)?.groupKey
                    groupKey != notification.group.key
                } else {
                    true
                }
            } else if (notification !is NewMessage) {
                // Notification types other than NewMessage and GroupMatchOffer are never filtered
                // here.
                return true
            }

            val group = notification.group
            // Direct or match chats have no group. Such a message is hidden when the profile chat
            // is open with the sender's id as its args.
            if (group == null) {
                if (
                    destination.screenName == ScreenName.UserProfileChat &&
                    destination.args == notification.message.senderUserId
                ) {
                    return false
                }
            } else {
                // The GroupChat args may be GroupChatArgs, a Group or a Group.Key, and the first
                // cast that succeeds supplies the key. Any other args give null, which never
                // matches.
                val groupKey = (destination.args as? GroupChatArgs)?.groupKey
                    ?: (destination.args as? Group)?.key
                    ?: (destination.args as? Group.Key)
                if (
                    destination.screenName == ScreenName.GroupChat &&
                    groupKey == group.key
                ) {
                    return false
                }
            }

            // Unread state is checked again at display time. If the chat is gone or was read after
            // the event, the notification is dropped.
            val chat = chatManager.getChat(notification.message.chatId)
            if (chat?.hasUnreadMessages != true) {
                return false
            }

            // Do not show notification if chat is open in CardStack
            val match = topCardMatch?.match
            when (val chatId = notification.message.chatId) {
                is ChatId.Direct -> {
                    // In a two-user direct chat with a two-player top card, the notification is
                    // shown only when the sender is not one of that card's players. Any other
                    // player count falls through to the final true.
                    if (chatId.userIds.size == 2 && match != null) {
                        val players = match.players
                        if (players?.size == 2) {
                            return players.none { it.userId == notification.user.userId }
                        }
                    }
                }
                is ChatId.Match -> {
                    // Do not show notification the match chat is open in CardStack
                    if (match?.matchId == chatId.matchId) {
                        return false
                    }
                }
                else -> Unit
            }

            // Reached when no destination or card stack rule hid the notification.
            return true
        }

        override fun onClick(notification: InAppNotification) {
            if (notification is NewMessage) {
                onNewMessageClicked(notification)
            } else if (notification is GroupMatchOffer) {
                navigator.navigate(ScreenName.GroupChat, notification.group)
            }
        }

        // Only defers to the interface's default behaviour.
        override fun onDismissed(
            notification: InAppNotification,
            origin: InAppNotification.DismissOrigin,
        ) {
            super.onDismissed(notification, origin)
        }
    }

    /**
     * mapNotNull drops every event that yields no notification, so the flow emits only displayable
     * items. The settings value is read per event, so a change takes effect without resubscribing.
     */
    override fun invoke(): Flow<Pair<InAppNotification, InAppNotification.Handler>> =
        chatManager.events.mapNotNull { event ->
            val notification = if (settings.inAppNotifications == Settings.InAppNotifications.None) {
                null
            } else {
                when (event) {
                    is ChatEvent.Message -> {
                        onNewMessage(
                            chatId = event.chatId,
                            chat = event.chat,
                            message = event.message,
                        )
                    }
                    is ChatEvent.MessagesAcknowledged -> null
                    else -> null
                }
            }
            // Pairs the notification with the shared handler so collectors can filter and route
            // it.
            notification?.to(handler)
        }

    internal suspend fun onNewMessage(chatId: ChatId, chat: Chat, message: ChatMessage): InAppNotification? {
        // Repeats the settings check because this internal method can be called without going
        // through invoke.
        if (settings.inAppNotifications == Settings.InAppNotifications.None) {
            return null
        }

        val actorUser = userManager.actorUser()
        val actorUserId = actorUser.userId

        // Without a connected session there is no connection timestamp to compare against, so
        // nothing is notified.
        val sessionState = sessionManager.sessionState.value
        if (sessionState !is SessionState.Connected) return null

        // Messages sent before the session's connection timestamp are ignored. Match result and
        // last-round messages never notify.
        if (
            message.sentTime.time < sessionState.timestamp ||
            message.type == MessageType.MatchResult ||
            message.type == MessageType.LastRound
        ) {
            return null
        }

        if (
            chatId is ChatId.Group &&
            chatId.groupType == GroupType.Public &&
            chatId.groupId.startsWith("tournament:")
        ) {
            /** Don't notify about messages in tournament public channel */
            return null
        }

        // A payload that cannot be read gives null, which later turns off mention detection and
        // match-offer handling.
        val payload = message.payloadOrNull(jsonUtils)
        // Any deserialization failure, or a context that is not a Match context, leaves
        // gameContext null.
        val gameContext = try {
            message.context
                ?.let { jsonUtils.deserialize<ChatContext>(it) }
                as? ChatContext.Match
        } catch (_: Throwable) {
            null
        }
        // Only group chats look up a Group; for every other chat kind it stays null.
        val group = (chatId as? ChatId.Group)?.let { groupManager.getGroup(it.groupId, it.groupType) }
        // The actor counts as mentioned when any user reference points to the actor. A null or
        // empty reference map gives false.
        val isActorMentioned = payload?.userReferences?.let { userReferences ->
            userReferences.isNotEmpty() && userReferences.values.any { it.userId == actorUserId }
        } ?: false

        // The filters below are skipped when the actor is mentioned
        if (!isActorMentioned && message.type != MessageType.MatchOffer) {
            // A direct chat with more than two users is treated as a multiplayer match chat. It
            // needs a Match context whose match is still active, and the actor must not have quit
            // or timed out. Otherwise it returns null.
            if (chatId is ChatId.Direct && chatId.userIds.size > 2) {
                /**
                 * We don't want notifications in group matches:
                 * - If user is not a player anymore
                 * - If user timeouted.
                 * - Or if user quit the match
                 */
                val activeMatch = gameContext?.let { matchContext ->
                    matchManager.activeMatches.value.firstOrNull { it.matchId == matchContext.matchId }
                }
                if (gameContext == null || activeMatch == null || activeMatch.isQuit(actorUserId) || activeMatch.isTimeout(actorUserId)) {
                    return null
                }
            }
            if (chatId is ChatId.Group) {
                // We don't want notifications in the public audio chat if inAppNotifications settings is less than `Extensive`
                if (
                    chatId.groupType == GroupType.Public &&
                    settings.inAppNotifications.priority < Settings.InAppNotifications.Extensive.priority
                ) {
                    return null
                }
                group?.let {
                    // A muted group suppresses the notification unless the actor is mentioned or
                    // the message is a match offer.
                    if (it.isMuted(actorUserId)) {
                        return null
                    }
                }
            }
        }

        // Messages with no sender id never produce a notification.
        val senderUserId = message.senderUserId ?: return null
        if (senderUserId == actorUserId) {
            /** Don't notify when user sends a message */
            return null
        }

        // The first configured quiet period for this chat is used; any later entries for the same
        // chat are ignored.
        val noChatTillDate = configManager.appConfiguration.noChatTillDates.firstOrNull {
            it.chatId == chatId
        }
        // Suppressed while the current time is not past the entry's expireDate. For example, an
        // expireDate one hour ahead silences the chat for that hour.
        if (!chat.hasUnreadMessages || (noChatTillDate?.let { EloClock.now() <= it.expireDate } == true)) {
            return null
        }

        /** Don't notify if senderUser is blacklisted */
        if (groupManager.isBlacklisted(actorUserId, senderUserId)) {
            return null
        }

        /** Don't notify if senderUser has blacklisted the actorUser */
        if (groupManager.isInverseBlacklisted(actorUserId, senderUserId)) {
            return null
        }

        // Any chat preference other than Default limits notifications to senders the actor is
        // friends with.
        val relationship = groupManager.relationship(actorUserId, senderUserId)
        if (
            actorUser.chatPreference != ChatPreference.Default &&
            relationship !is Relationship.Friend
        ) {
            return null
        }

        // A match offer becomes a GroupMatchOffer only in a resolved group chat. If
        // buildMatchOffer returns null, no notification is created at all.
        if (payload is ChatMessagePayload.MatchOffer && chat.chatId is ChatId.Group && group != null) {
            return buildMatchOffer(
                actorUser = actorUser,
                chatMessage = message,
                group = group,
            )
        }

        // The set removes the sender if they are also a group member, so all users are fetched in
        // one call.
        val users = buildSet {
            add(senderUserId)
            group?.memberUserIds?.let { addAll(it) }
        }.let { userIds -> userManager.usersByUserId(userIds) }
            .toMap { it.userId }

        // If the sender cannot be resolved, no notification is built.
        val senderUser = users[senderUserId] ?: return null

        // The timestamp records when the notification was built, not when the message was sent.
        return NewMessage(
            user = senderUser,
            group = group,
            message = message,
            users = users,
            gameChatContext = gameContext,
            timestamp = EloClock.currentTimeMillis(),
        )
    }

    /**
     * Returns null when the payload is not a match offer, the offer is unknown or inactive, the
     * game package is unknown, or the creator is not among the offer's players.
     */
    private suspend fun buildMatchOffer(actorUser: User, chatMessage: ChatMessage, group: Group): GroupMatchOffer? {
        val message = chatMessage.payloadOrNull(jsonUtils) as? ChatMessagePayload.MatchOffer ?: return null
        val matchOffer = matchOfferManager.matchOffer(message.matchOfferId)
            ?.takeIf { it.isActive }
            ?: return null
        val gamePackage = gamePackageRepository.gamePackage(message.packageId) ?: return null
        // Only the offer's players are fetched, so the creator must also be one of them.
        val users = matchOffer.players.map { it.userId }
            .let { userManager.usersByUserId(it) }
            .toMap { it.userId }
        val creator = users[matchOffer.creatorId] ?: return null
        return GroupMatchOffer(
            actor = actorUser,
            matchOffer = matchOffer,
            message = chatMessage.trimmedText.takeIf { it.isNotBlank() },
            group = group,
            creator = creator,
            users = users,
            gamePackage = gamePackage,
            timestamp = EloClock.currentTimeMillis(),
        )
    }

    /**
     * Routes by chat kind. Group and two-user direct chats navigate at once; match-related chats
     * first bring the game card forward.
     */
    internal fun onNewMessageClicked(notification: NewMessage) {
        when (val chatId = notification.message.chatId) {
            is ChatId.Group -> {
                navigator.navigate(
                    screenName = ScreenName.GroupChat,
                    args = chatId.key,
                )
            }

            is ChatId.Direct -> {
                // A two-user direct chat opens the profile chat of the notification's user, who is
                // the sender.
                if (chatId.userIds.size == 2) {
                    navigator.navigate(
                        destination = navigator.userProfileChat(
                            userId = notification.user.userId,
                        )
                    )
                } else {
                    // match chat in CardStack
                    notification.gameChatContext?.let { matchContext ->
                        coroutineScope.launch {
                            // showGame runs before navigate inside the same coroutine, so the card
                            // is in place at the front when CardStack opens.
                            gameCardManager.showGame(
                                matchId = matchContext.matchId,
                                showAtFront = true,
                            )
                            navigator.navigate(
                                screenName = ScreenName.CardStack,
                            )
                        }
                    }
                }
            }
            is ChatId.Match ->{
                // Unlike the multi-user direct case, showAtFront is not passed here, so showGame's
                // own default applies.
                coroutineScope.launch {
                    gameCardManager.showGame(
                        matchId = chatId.matchId,
                    )
                    navigator.navigate(
                        screenName = ScreenName.CardStack,
                    )
                }
            }
            is ChatId.Unknown -> Unit
        }
    }
}
