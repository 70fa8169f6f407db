/*
 * Runs four observers that turn group, voice chat and actor-user updates into in-app notification
 * screens, all launched from the constructor in one shared coroutine scope. Before any observer
 * starts, the stored friendship-request records are initialized with a data version. Every screen
 * is shown only after awaitCanDisplayNotification reports an allowed active screen, so
 * notifications wait while the user is elsewhere. The Group extensions derive inviter ids and
 * storage keys for the handlers. dispose stops all observers by disposing the shared scope.
 */
package com.obledex.app.feature.inappnotifications.domain.manager

import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.actorUser
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.NavigationOptions
import com.obledex.app.core.components.navigator.awaitAny
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.navigator.StartVoiceChatArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/**
 * Observes top card matches, friend requests, voice chat invitations and accepted
 * invitations and shows the matching in-app notification screens.
 */
class FriendshipManager(
    internal val groupManager: GroupManager,
    internal val topCardMatchManager: TopCardMatchManager,
    internal val userManager: UserManager,
    internal val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
    private val voiceChatRepository: VoiceChatRepository,
): Disposable {

    private companion object {
        @Deprecated("")
        const val DATA_VERSION = 3
    }

    internal val logger = EloLogger()

    /**
     * One scope owns every observer launched in init, so disposing it stops all of them together.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() +
                CoroutineName("friendship_manager")
    )
    internal val friendshipRequests = ObjectBoxDao("friendship_requests")

    init {
        // The DAO is initialized before the four observers are launched, so none of them touches
        // stored requests before it is ready. Each observer gets its own child coroutine, so one
        // long-running collect doesn't block the others.
        coroutineScope.launch {
            friendshipRequests.initialize(DATA_VERSION)
            launch {
                observeTopCardMatches()
            }
            launch {
                observeFriendRequests()
            }
            launch {
                observeVoiceChats()
            }
            launch {
                observeInvitationAccepted()
            }
        }
    }

    /**
     * Clears every stored request record but leaves the running observers going.
     */
    suspend fun resetCache() {
        logger.debug("resetCache")
        friendshipRequests.removeAll()
    }

    internal suspend fun observeTopCardMatches() {
        logger.debug { "observing top card matches" }

        // Read once, so this observer keeps the id it started with even if the actor changes
        // later.
        val actorUserId = userManager.actorUser().userId

        // flatMapLatest cancels the top card lookup for a previous group as soon as a new group is
        // emitted. Null results are dropped, and conflate lets the collector skip to the newest
        // match while it is still busy with an earlier one.
        FriendsGroupFlow(groupManager.groups, actorUserId)
            .flatMapLatest { group ->
                flow { emitTopCardMatches(this, group, actorUserId) }
            }
            .filterNotNull()
            .conflate()
            .collect(TopCardMatchCollector(actorUserId, this))
    }

    internal suspend fun observeFriendRequests() {
        val actorUser = userManager.actorUser()
        val actorUserId = actorUser.userId

        logger.debug { "observing friend requests" }

        // Each request waits for a screen that can show it and only then stores its key; a newer
        // map doesn't cancel that wait: the next map is handled once the shown request is
        // answered.
        groupManager.groups.filterNotNull().collect { groups ->
            groups.values.mapNotNull { group ->
                val invitedByUserId = group.invitor(actorUserId) ?: return@mapNotNull null
                // A pair is built only for a group whose invitor is known. A group where the actor
                // has no member entry or no recorded inviter is skipped.
                invitedByUserId to group
            }.also { invitations ->
                logger.debug { "received ${invitations.size} group invitations" }
            }
            // A new handler is created for each emitted map and receives the whole map, not only
            // the invitation pairs built above.
            FriendRequestsHandler(actorUserId, this@FriendshipManager)(groups)
        }
    }

    /**
     * Suspends until one of the screens on which a notification may be shown is active.
     */
    internal suspend fun awaitCanDisplayNotification() {
        awaitScreen { activeScreen ->
            val name = activeScreen.name
            // Only the six listed screens return true; any other active screen keeps the caller
            // waiting.
            name != ScreenName.Loading && (
                name == ScreenName.Games ||
                name == ScreenName.Groups ||
                name == ScreenName.Friends ||
                name == ScreenName.CardStack ||
                name == ScreenName.UserProfileChat ||
                name == ScreenName.GroupChat
            )
        }
    }

    internal suspend fun observeVoiceChats() {

        val actorUserId = userManager.actorUser().userId

        logger.debug { "observing voice chats" }

        // Only chats where the actor is listed as Invited and is not the creator count, and the
        // latest creationDate wins. For example, invitations created at 10 and 20 yield the one at
        // 20. collectLatest cancels a pending wait as soon as a new map arrives, and the newest
        // invitation in that map is handled instead.
        voiceChatRepository.voiceChats.filterNotNull().collectLatest { voiceChats ->
            voiceChats.values.filter { voiceChat ->
                voiceChat.user(actorUserId)?.let { user ->
                            voiceChat.creatorId != actorUserId &&
                                    user.state == VoiceChat.UserState.Invited
                        } ?: false
            }.maxByOrNull { it.creationDate }?.let { it ->

                logger.debug { "found voice chat invitation: $it" }

                awaitCanDisplayNotification()

                val navigationResult = navigationResult()

                // The dialog can't be dismissed, and awaiting its result keeps this collection
                // busy until the user answers or a newer map cancels it.
                navigator.navigate(
                    screenName = ScreenName.StartVoiceChat,
                    args = StartVoiceChatArgs(it.voiceChatId),
                    options = NavigationOptions.Dialog(isCancelable = false),
                    result = navigationResult,
                )

                navigationResult.awaitAny()
            }
        }
    }

    internal suspend fun observeInvitationAccepted() {
        logger.info("observeInvitationAccepted")
        // takeWhile ends this observer for good at the first actor with an empty userId, so later
        // users are not observed. distinctUntilChangedBy reacts only when invitedUserIds changes,
        // and only the first id in the list is shown.
        userManager.actorUser
            .filterNotNull()
            .takeWhile { user -> user.userId.isNotEmpty() }
            .distinctUntilChangedBy(User::invitedUserIds)
            .collectLatest { user ->
                user.invitedUserIds?.firstOrNull()?.let { userId ->

                    logger.info("observeInvitationAccepted: received userId $userId")

                    awaitCanDisplayNotification()

                    // No result is awaited here, so once navigation is issued this collection
                    // stays idle until the list changes again.
                    navigator.navigate(
                        screenName = ScreenName.Friendship,
                        args = FriendshipArgs.InvitationAccepted(
                            userId = userId
                        )
                    )
                }
            }
    }


    /**
     * Builds the inverse key of this group from its type and id.
     */
    internal fun Group.getInverseKey(): String {
        // For example, a group whose type prints as Friend with groupId 42 yields
        // Friend:42:inverse.
        return "$type:$groupId:inverse"
    }

    /**
     * Returns the id of the user who invited the actor: the group id for a friend group,
     * otherwise the inviter stored in the actor's member attributes.
     */
    internal fun Group.invitor(actorUserId: String): String? {
        return if (type == GroupType.Friend) {
            this.groupId
        } else {
           // If the actor has no member entry or its attributes are null, null is returned and
           // observeFriendRequests skips the group.
           members.find { member ->
                member.userId == actorUserId
            }?.attributes?.invitedByUser
        }
    }

    /**
     * Follows the same rule as invitor. A friend group counts when its groupId is in the set. Any
     * other group counts only when the actor's own member entry names a blacklisted inviter, so a
     * missing inviter gives false.
     */
    internal fun Group.isInvitorBlacklisted(actorUserId: String, blacklist: Set<String>): Boolean {
        return if (type == GroupType.Friend) {
            blacklist.contains(groupId)
        } else members.any { member ->
            member.userId == actorUserId &&
            member.attributes?.invitedByUser?.takeIf { invitorId ->
                invitorId in blacklist
            } != null
        }
    }

    /**
     * Disposing cancels the shared scope and ends all four observers; the shown code launches them
     * only from init.
     */
    override fun dispose() = coroutineScope.dispose()

    override val isDisposed: Boolean get() = coroutineScope.isDisposed
}
