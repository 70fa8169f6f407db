/*
 * Holds friend-request and voice-chat notifications until the screen and the active top card allow
 * them. It does this by watching group, voice-chat and actor-user streams. On construction one
 * scope awaits initialization of the friendship_requests store and then launches four independent
 * collectors. observeTopCardMatches builds a focus-mode TopCardMatch from the first group where
 * the actor is an invitee and that group's invitor. It hands the match to TopCardMatchManager only
 * after awaitCanDisplayNotification returns. The store is cleared whenever the actor's id or
 * handle changes after the first user seen, and dispose stops all collectors.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.cardstack.TopCardMatch
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.voicechat.domain.repository.VoiceChatRepository
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Dependencies are resolved from Koin while the properties initialize, so Koin must be started
 * before an instance is built.
 */
class FriendshipManager() : Disposable, KoinComponent {
    internal val logger: Logger = EloLogger()
    private val groupManager: GroupManager = get()
    internal val topCardMatchManager: TopCardMatchManager = get()
    private val coroutineScope: DisposableCoroutineScope =
        DisposableCoroutineScope(SupervisorJob() + CoroutineName("friendship_manager"))
    private val actorManager: ActorManager = get()
    internal val navigator: EloNavigation = get()
    /**
     * Store cleared by resetCache. It is initialized with DATA_VERSION before any collector runs.
     */
    internal val friendshipRequests: ObjectBoxDao = ObjectBoxDao("friendship_requests", get(), get())
    private val awaitScreen: AwaitScreenUseCase = get()

    private companion object {
        @Deprecated("Hack because we changed Member structure")
        const val DATA_VERSION = 3
    }

    init {
        coroutineScope.launch {
            // Awaited before the four launches, so if initialize throws, no collector is started.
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

    internal suspend fun observeTopCardMatches() {
        logger.debug { "observeTopCardMatches" }
        // The id is read once, so this collector keeps matching the id it started with even if the
        // actor user changes later.
        val actorUserId = actorManager.actorUser().userId
        // flatMapLatest drops the inner chain for the previous group whenever a new group list
        // arrives, so the group, invitor and user lookups restart each time. A group with no
        // resolvable invitor emits nothing.
        groupManager.groups
            .filterNotNull()
            .mapNotNull { groups ->
                groups.firstOrNull { group ->
                    group.members.any { member ->
                        member.userId == actorUserId
                                && member.role == MemberRole.Invitee
                    }
                }
            }
            .flatMapLatest { friendRequest ->
                groupManager.group(friendRequest.groupId, friendRequest.type)
                    .filterNotNull()
                    .mapNotNull { group ->
                        invitor(
                            group,
                            actorUserId
                        )
                    }
                    .flatMapLatest { invitorUserId ->
                        groupManager.observeUser(invitorUserId)
                    }
                    .map { invitor: User? ->
                        invitor?.let {
                            // matchIndex and matchCount of -1 mark a card outside any match list.
                            // focusMode true makes canDisplay return false for other notifications
                            // while this card is active.
                            TopCardMatch(
                                groupId = friendRequest.groupId,
                                groupType = friendRequest.type,
                                groupName = it.getPrimaryUsernameOrDefault(),
                                matchIndex = -1,
                                matchCount = -1,
                                focusMode = true,
                                acceptUrl = friendRequest.getAcceptUrl(it.getPrimaryUsernameOrDefault())
                            )
                        }
                    }
            }
            .filterNotNull()
            .conflate()
            .collect { topCardMatch ->
                awaitCanDisplayNotification(actorUserId, focusModeOnly = true)

                // Because of conflate, while this collector waits for the display check, only the
                // newest pending match is kept and older ones are skipped.
                topCardMatchManager.updateTopCardMatches(
                    listOf(topCardMatch)
                )
            }
    }

    internal suspend fun observeFriendRequests() {
        val actorUserId = actorManager.actorUser().userId

        // Waits for the desktop and then one more second, so requests are never evaluated before
        // the main screen is up.
        navigator.awaitDesktop(true)

        delay(1000)

        logger.debug { "observeFriendRequests" }
        groupManager.groups
            .filterNotNull()
            .collectLatest { groups ->
                val friendRequests = groups.mapNotNull { group ->
                    when {
                        // A group qualifies only if the actor is listed in it with the Invitee
                        // role.
                        isInvited(group, actorUserId) -> group
                        else -> null
                    }
                }

                if (friendRequests.isNotEmpty()) {
                    val friendRequest = friendRequests.first()
                    // Only the first qualifying group is considered, and it is skipped when no
                    // invitor id can be resolved.
                    invitor(friendRequest, actorUserId) ?: return@collectLatest

                    // collectLatest cancels this wait as soon as a new group list arrives.
                    awaitCanDisplayNotification(actorUserId)
                }
            }
    }

    internal suspend fun awaitCanDisplayNotification(
        actorUserId: String,
        focusModeOnly: Boolean = false
    ): Unit {
        // Wait for a suitable screen, then for the active match to allow a notification
        while (true) {
            // A null result from awaitScreen restarts the loop. Any screen that is not a dialog is
            // accepted.
            if (awaitScreen { screen ->
                    when {
                        screen.isDialog() -> false
                        else -> true
                    }
                } != null
            ) {

                // Suspends until the active match allows display; a null match passes immediately.
                topCardMatchManager.activeMatch
                    .firstOrNull { activeMatch ->
                        canDisplay(activeMatch, actorUserId, focusModeOnly)
                    }

                // After 400 ms the current value is checked again. If the card changed meanwhile,
                // the whole loop repeats, including the screen wait.
                delay(400)

                val activeMatch = topCardMatchManager.activeMatch.value
                if (canDisplay(activeMatch, actorUserId, focusModeOnly)) {
                    break
                }
            }
        }
    }

    internal fun canDisplay(
        activeMatch: TopCardMatch?,
        actorUserId: String,
        focusModeOnly: Boolean = false
    ): Boolean {
        // A null match always allows display. For example, a non-focus card with isActive true
        // passes when focusModeOnly is true but fails when it is false. A focus-mode card fails in
        // both cases.
        return activeMatch == null
                || if (focusModeOnly) {
            !activeMatch.focusMode
        } else {
            !activeMatch.focusMode
                    && !activeMatch.isActive(actorUserId)
                    && !activeMatch.waitingForBackendMove
        }
    }

    internal suspend fun observeVoiceChats() {
        // Resolved only when this collector starts, not at construction.
        val voiceChatRepository: VoiceChatRepository = get()

        val actorUserId = actorManager.actorUser().userId

        logger.debug { "observeVoiceChats" }
        voiceChatRepository.getVoiceChats()
            .filterNotNull()
            .collectLatest { voiceChats ->
                val voiceChat = voiceChats.firstOrNull()

                voiceChat?.let {
                    awaitCanDisplayNotification(actorUserId)
                }
            }
    }

    internal suspend fun observeInvitationAccepted() {
        // Starts as null so the first user that arrives does not clear the store.
        var previousActorUser: User? = null
        actorManager.actorUser
            .filterNotNull()
            .filter { actorUser -> actorUser.userId.isNotEmpty() }
            .distinctUntilChangedBy { actorUser -> "${actorUser.userId}_${actorUser.primaryHandle}" }
            .collectLatest { actorUser ->
                if (previousActorUser != null) {
                    resetCache()
                }
                previousActorUser = actorUser
            }
    }

    private fun isInvited(group: Group, userId: String): Boolean =
        group.members
            .any { member ->
                member.userId == userId
                        && member.role == MemberRole.Invitee
            }

    /**
     * For Friend groups the group id itself is the invitor id. Otherwise it is the actor member's
     * invitedByUser, or null if the actor is not a member or that attribute is missing.
     */
    internal fun invitor(group: Group, actorUserId: String): String? = when (group.type) {
        GroupType.Friend -> group.groupId
        else -> group.members
            .firstOrNull { it.userId == actorUserId }
            ?.attributes
            ?.invitedByUser
    }

    internal fun isInvitorBlacklisted(
        group: Group,
        actorUserId: String,
        blacklist: Set<String>
    ): Boolean =
        when (group.type) {
            // Follows the same Friend versus member-attribute split as invitor.
            GroupType.Friend -> blacklist.contains(group.groupId)
            else -> group.members.any {
                it.userId == actorUserId
                        && blacklist.contains(it.attributes?.invitedByUser)
            }
        }

    /**
     * Joins the type's string form and the group id, e.g. group id "g1" gives "<type>:g1:inverse".
     */
    internal fun getInverseKey(group: Group): String = "${group.type}:${group.groupId}:inverse"

    /**
     * Cancelling the scope stops all four collectors.
     */
    override fun dispose() = coroutineScope.dispose()

    override val isDisposed: Boolean
        get() = coroutineScope.isDisposed
}
