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
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/**
 * Observes top card matches, friend requests, voice chat invitations and accepted
 * invitations and shows the matching in-app notification screens.
 */
class FriendshipManager(
    private val groupManager: GroupManager,
    private val topCardMatchManager: TopCardMatchManager,
    private val userManager: UserManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
    private val voiceChatRepository: VoiceChatRepository,
): Disposable {

    private companion object {
        @Deprecated("")
        const val DATA_VERSION = 3
    }

    private val logger = EloLogger()

    /**
     * With a SupervisorJob, a failed top-level launch does not cancel the scope itself.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() +
                CoroutineName("friendship_manager")
    )
    private val friendshipRequests = ObjectBoxDao<String, Long>("friendship_requests")

    init {
        coroutineScope.launch {
            // The store is initialized before any observer starts, so no observer runs against an
            // uninitialized store.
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

    suspend fun resetCache() {
        logger.debug("resetCache")
        friendshipRequests.removeAll()
    }

    private suspend fun observeTopCardMatches() {
        logger.debug { "observing top card matches" }

        // The actor id is read once, so later changes to the actor user are not picked up by this
        // flow.
        val actorUserId = userManager.actorUser().userId

        groupManager.groups
            .filterNotNull()
            .mapNotNull { groups ->
                groups.filter { group -> group.invitor(actorUserId) != null }.ifEmpty { null }
            }
            .flatMapLatest { groups ->
                groups.map { group ->
                    topCardMatchManager.getTopCardMatchGroups(group.groupId)
                }.merge()
            }
            .filterNotNull()
            .conflate()
            .collect { match ->
                logger.debug { "top card match for $actorUserId: $match" }
            }
    }

    private suspend fun observeFriendRequests() {
        val actorUser = userManager.actorUser()
        val actorUserId = actorUser.userId

        logger.debug { "observing friend requests" }

        groupManager.groups.filterNotNull().collectLatest { groups ->
            groups.mapNotNull { group ->
                val invitedByUserId = group.invitor(actorUserId) ?: return@mapNotNull null
                invitedByUserId to group
            }.also { invitations ->
                logger.debug { "received ${invitations.size} group invitations" }
            }
        }
    }

    /**
     * Suspends until one of the screens on which a notification may be shown is active.
     */
    private suspend fun awaitCanDisplayNotification() {
        awaitScreen { activeScreen ->
            val name = activeScreen.name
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

    private suspend fun observeVoiceChats() {

        val actorUserId = userManager.actorUser().userId

        logger.debug { "observing voice chats" }

        // collectLatest cancels a pending screen wait or dialog wait when a newer voice chat map
        // arrives. Only chats where the actor is invited and is not the creator count, and of
        // those the newest by creationDate is shown.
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

                navigator.navigate(
                    screen = ScreenName.StartVoiceChat,
                    args = StartVoiceChatArgs(it.voiceChatId),
                    options = NavigationOptions.Dialog(shouldHideBottomSheet = false),
                    result = navigationResult,
                )

                // Holds this block until the dialog returns any result, so no other invitation is
                // shown meanwhile unless a newer map cancels the wait.
                navigationResult.awaitAny()
            }
        }
    }

    private suspend fun observeInvitationAccepted() {
        logger.info("observeInvitationAccepted")
        // takeWhile ends the collection for good at the first user with an empty id, so
        // invitation-accepted screens stop until a new manager is created. distinctUntilChangedBy
        // re-runs the block only when invitedUserIds changes, and only its first id is shown.
        userManager.actorUser
            .filterNotNull()
            .takeWhile { user -> user.userId.isNotEmpty() }
            .distinctUntilChangedBy(User::invitedUserIds)
            .collectLatest { user ->
                user.invitedUserIds?.firstOrNull()?.let { userId ->

                    logger.info("observeInvitationAccepted: received userId $userId")

                    awaitCanDisplayNotification()

                    navigator.navigate(
                        screen = ScreenName.Friendship,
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
    private fun Group.getInverseKey(): String {
        return "$type:$groupId:inverse"
    }

    /**
     * Returns the id of the user who invited the actor: the group id for a friend group,
     * otherwise the inviter stored in the actor's member attributes.
     */
    private fun Group.invitor(actorUserId: String): String? {
        // A friend group always yields a non-null inviter, so every friend group counts as an
        // invitation in the observers above.
        return if (type == GroupType.Friend) {
            this.groupId
        } else {
           members.find { member ->
                member.userId == actorUserId
            }?.attributes?.invitedByUser
        }
    }

    /**
     * For a non-friend group only the actor's own member entry is checked; null attributes or a
     * missing inviter give false.
     */
    private fun Group.isInvitorBlacklisted(actorUserId: String, blacklist: Set<String>): Boolean {
        return if (type == GroupType.Friend) {
            blacklist.contains(groupId)
        } else members.any { member ->
            member.userId == actorUserId &&
            member.attributes?.invitedByUser?.takeIf { invitorId ->
                invitorId in blacklist
            } != null
        }
    }

    override fun dispose() = coroutineScope.dispose()

    override val isDisposed: Boolean get() = coroutineScope.isDisposed
}
