/*
 * Drives a screen for friend requests, group invitations and invitation links. On start it reads
 * the destination's args, resolves users, groups, premium titles and game packages through the
 * application managers, and publishes one FriendshipState, or navigates back when something it
 * needs is missing. For an invitation link, it may also find or create a match with the inviting
 * user before publishing. OK, Cancel and Back events become flows that act on whichever state is
 * current: accepting, requesting, claiming a bonus or closing. When args.isDeveloper is set,
 * several actions wait a fixed delay instead of calling the managers.
 */
package com.obledex.app.business.notifications.friendship.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.achievement.titleOf
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType.Friend
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.friendsGroup
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.isInverseBlacklisted
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.dialog.showError
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.usecases.AddFriendUseCase
import com.obledex.app.screens.onboarding.OnboardingManager
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * One instance serves one navigation destination. Every exit path closes that same destination
 * through goBack(destination).
 */
class FriendshipBloc(
    val destination: NavigationDestination
) : AnyBloc<FriendshipState>(
    initialState = FriendshipState.Loading
), KoinComponent {
    private val logger = EloLogger()

    /**
     * These four dependencies come from Koin through inject(), so each one is resolved lazily on
     * first access rather than at construction.
     */
    internal val application: EloApplication by inject()
    private val dialogManager: DialogManager by inject()
    private val configManager: ConfigManager by inject()
    internal val navigation: EloNavigation by inject()

    /**
     * Fails at construction with IllegalArgumentException if the destination has no args or
     * carries args of another type. The two messages tell the cases apart.
     */
    internal val args: FriendshipArgs = requireNotNull(destination.args) { "no args provided" }.let {
        requireNotNull(it as? FriendshipArgs) { "unable to cast args to FriendshipArgs" }
    }

    /**
     * Init blocks and property initializers run in declaration order, so this block sits after
     * args has been assigned.
     */
    init {
        start()
    }

    /**
     * Runs all loading in one coroutine. Each branch ends in exactly one updateState or one
     * goBack; the state stays Loading in the goBack cases.
     */
    override fun onStart() {
        coroutineScope.launch {
            // The actor is fetched before branching because every branch compares against or
            // passes on its userId.
            val user = application.actorManager.actorUser()

            // With developer args, loading starts only after a two-second pause.
            if (args.isDeveloper) {
                delay(2.seconds)
            }

            // Binds a local copy so each branch sees args already smart-cast to its subtype.
            when (val args = args) {
                is FriendshipArgs.RequestFriendship -> {
                    // An unknown requesting user closes the screen without changing state.
                    val requestUser = application.userManager.userByUserId(args.userId)
                    if (requestUser == null) {
                        application.navigator.goBack(destination)
                        return@launch
                    }

                    // A friend request is shown against the actor's own friends group; without one
                    // there is nothing to request into.
                    val group = application.groupManager.friendsGroup(user.userId)
                    if (group == null) {
                        application.navigator.goBack(destination)
                        return@launch
                    }

                    // The title exists only when the user has a premium title id. Its origin then
                    // picks the game package, so no title also means no package.
                    val title = requestUser.titleIdIfPremium?.let { application.achievementManager.titleOf(it) }
                    val gamePackage = title?.origin?.let { application.gamePackageManager.gamePackage(it) }

                    updateState { FriendshipState.Request(group = group, user = requestUser, title = title, gamePackage = gamePackage) }
                }

                is FriendshipArgs.Invitation -> {
                    // The group is looked up in the already-loaded groups map by key, not fetched,
                    // so a group the actor has left or lost resolves to null.
                    val group = application.groupManager.groups()[args.groupKey]

                    if (group == null) {
                        logger.warn { "The group ${args.groupKey} associated to the invitation doesn't exists anymore" }
                        application.navigator.goBack(destination)
                        return@launch
                    }

                    // The inviting user is optional here: a missing userId or an unknown user
                    // gives null, and the Accept state is still built with user null.
                    val invitingUser = args.userId?.let { application.userManager.userByUserId(it) }

                    onInvitationToGroup(
                        user,
                        group,
                        invitingUser
                    )
                }

                is FriendshipArgs.InvitationLink -> {
                    // A link created by the actor is shown as ActorLinkTest; OK on that state only
                    // closes the screen.
                    if (args.userId == user.userId) {
                        updateState { FriendshipState.ActorLinkTest }
                        return@launch

                    } else {
                        val invitingUser = application.userManager.userByUserId(args.userId)

                        // The blacklist is only checked once the inviting user is known
                        if (invitingUser == null || application.groupManager.isInverseBlacklisted(
                                actorUserId = user.userId,
                                userId = args.userId
                            )
                        ) {
                            updateState { FriendshipState.InvitingUserNotFound }
                            return@launch
                        }

                        // A group is resolved only when the link carries a join token. Without one
                        // the code falls through to the match path below.
                        val group = args.groupJoinToken?.let {
                            application.groupManager.getGroupByJoinToken(
                                joinToken = it
                            )
                        }

                        if (group != null) {
                            // The group's owner goes through the same isInverseBlacklisted check
                            // as the inviting user. A hit shows ErrorMessage instead of the group.
                            val isGroupOwnerBlocked = application.groupManager.isInverseBlacklisted(
                                actorUserId = user.userId,
                                userId = group.owner?.userId ?: ""
                            )

                            if (isGroupOwnerBlocked) {
                                updateState { FriendshipState.ErrorMessage }
                                return@launch
                            }

                            // Passing the token makes Accept carry groupJoinToken. That later
                            // selects joinGroupByToken when accepting, and skips
                            // removeMemberFromGroup when cancelling.
                            onInvitationToGroup(
                                user = user,
                                group = group,
                                invitingUser = invitingUser,
                                joinToken = args.groupJoinToken
                            )
                        } else {
                            // Without a game id the package is null and no match is looked up, so
                            // InvitedBy has neither; OK then only marks the deeplink seen and
                            // closes.
                            val gamePackage = args.gameId?.let { application.gamePackageManager.gamePackage(it) }
                            val matchContext = gamePackage?.let { createMatch(user.userId, invitingUser, it, args.wildcardId, args.matchOfferId) }

                            updateState { FriendshipState.InvitedBy(invitingUser = invitingUser, gamePackage = gamePackage, matchContext = matchContext) }
                        }
                    }
                }

                is FriendshipArgs.InvitationAccepted -> {
                    val invitingUser = application.userManager.userByUserId(args.userId)
                    // Closes the screen if the inviting user is unknown, or if the InvitationBonus
                    // lane is already unlocked. Developer args bypass the lane check only.
                    if (invitingUser == null
                        || (user.isLaneUnlocked(UnlockedLane.InvitationBonus) && !args.isDeveloper)
                    ) {
                        navigation.goBack(destination)
                        return@launch
                    }

                    updateState { FriendshipState.InvitationAccepted(user = user, invitingUser = invitingUser) }
                }
            }
        }
    }

    /**
     * Builds the Accept state for a group invitation. The same path serves invitations opened by
     * group key and those reached through a join-token link.
     */
    private suspend fun onInvitationToGroup(
        user: User,
        group: Group,
        invitingUser: User?,
        joinToken: String? = null
    ) {
        // A member whose role is Invitee does not count, so an actor who is only invited is still
        // shown as not a member.
        val isMember = group.members.any { it.userId == user.userId && it.role != MemberRole.Invitee }
        val invitingUserTitle = invitingUser?.titleIdIfPremium?.let {
            application.achievementManager.titleOf(
                title = it
            )
        }
        val invitingUserGamePackage = invitingUserTitle?.origin?.let {
            application.gamePackageManager.gamePackage(
                gameId = it
            )
        }
        // Counts the actor's active matches whose first opponent is the inviting user. For
        // example, three active matches with two against that user give 2.
        val commonMatchesWithInvitingUser = application.matchManager.activeMatches.value.count {
            it.firstOpponent(user.userId)?.userId == invitingUser?.userId
        }

        // Friend groups skip member loading. Other groups fetch their members' users and key them
        // by userId for the Accept state.
        val membersMap = if (group.type == Friend) {
            emptyMap()
        } else {
            application.userManager.usersByUserId(group.memberUserIds)
                .toMap { it.userId }
        }

        // Falls back to 50 members when no limit is configured
        val maxPrivateUserGroupMember =
            configManager.appConfiguration.limits?.groupPrivate ?: 50

        // memberLimitReached counts every member except the actor, invitees included. With the
        // limit at 50, 50 other members give true and 49 give false.
        updateState {
            FriendshipState.Accept(
                group = group,
                user = invitingUser,
                title = invitingUserTitle,
                gamePackage = invitingUserGamePackage,
                groupJoinToken = joinToken,
                members = membersMap,
                activeMatchCount = commonMatchesWithInvitingUser,
                memberLimitReached = group.members.count { it.userId != user.userId } >= maxPrivateUserGroupMember,
                isActorMember = isMember,
            )
        }
    }

    /**
     * Cancellation is ignored so that a cancelled coroutine does not close the screen. Any other
     * error closes the destination first and then shows an error dialog. acceptInvitation also
     * calls this directly with errors it caught.
     */
    override fun onError(error: Throwable) {
        if (error is CancellationException) return

        navigation.goBack(destination)
        dialogManager.showError(error)
    }

    /**
     * Each event maps to a cold flow, so currentState is read when the flow is collected, not when
     * the event arrives. Unknown events produce an empty flow.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<FriendshipState> {
        return when (event) {
            is FriendshipEvent.OkClicked -> {
                flow {
                    when (val state = currentState) {
                        is FriendshipState.Accept -> {
                            acceptInvitation(state)
                        }
                        is FriendshipState.InvitationAccepted -> {
                            // Shows busy, then runs the rest on the application's coroutine scope
                            // rather than inside this flow. In order, it marks the bonus as seen,
                            // opens Home, claims daily rewards and finally closes this
                            // destination.
                            emit(state.copy(isBusy = true))

                            application.coroutineScope.launch {
                                application.actorManager.markInvitationBonusAsSeen()
                                application.navigator.navigate(ScreenName.Home)

                                application.economyManager.claimDailyRewards()
                                navigation.goBack(destination)
                            }
                        }

                        is FriendshipState.Request -> {
                            requestInvitation(state)
                        }

                        is FriendshipState.InvitedBy -> {
                            // Marks the link's deeplink as seen for the inviting user, then closes
                            // if there is no game package. When matchContext is a MatchContext the
                            // screen just closes; otherwise the package's lobby is opened.
                            application.coroutineScope.launch()  {
                                if (state.invitingUser != null) {
                                    application.friendshipManager.setFriendshipDeeplinkSeen(state.invitingUser.userId)
                                }

                                if (state.gamePackage == null) {
                                    application.navigator.goBack(destination)
                                    return@launch
                                }

                                if (state.matchContext is MatchContext) {
                                    application.navigator.goBack(destination)
                                } else {
                                    application.navigator.navigate(application.navigator.lobbyGame(gamePackage = state.gamePackage))
                                }
                            }
                        }

                        is FriendshipState.Accepted -> {
                            // Terminal and informational states only close the destination.
                            // Loading and any other state fall to the else branch and ignore OK.
                            navigation.goBack(destination)
                        }

                        is FriendshipState.RequestSent -> {
                            navigation.goBack(destination)
                        }

                        is FriendshipState.ActorLinkTest -> {
                            application.navigator.goBack(destination)
                        }

                        is FriendshipState.InvitingUserNotFound -> {
                            application.navigator.goBack(destination)
                        }

                        else -> Unit
                    }
                }
            }

            is FriendshipEvent.CancelClicked -> {
                flow {
                    when (val currentState = currentState) {
                        is FriendshipState.Accept -> {
                            // Declining a non-friend group invitation shows busy and removes the
                            // actor from the group, but only when no join token is set. Through a
                            // token link no removal is made, and developer args wait one second
                            // instead. Friend groups simply close.
                            if (currentState.group.type != Friend) {
                                emit(currentState.copy(isBusy = true))

                                if (args.isDeveloper) {
                                    delay(1.seconds)
                                } else {
                                    if (currentState.groupJoinToken == null) {
                                        val user = application.actorManager.actorUser()
                                        application.groupManager.removeMemberFromGroup(group = currentState.group, memberUserId = user.userId)
                                    }
                                }
                            }

                            navigation.goBack(destination)
                        }
                        else -> {
                            navigation.goBack(destination)
                        }
                    }
                }
            }

            is FriendshipEvent.HandleBack -> {
                flow {
                    // Back is ignored while this destination is hosted as a dialog; in any other
                    // host it closes the screen.
                    if (destination.host != NavigationHost.Dialog) {
                        navigation.goBack(destination)
                    }
                }
            }

            else -> emptyFlow()
        }
    }

    /**
     * Emits busy first so the UI reflects the pending action. A non-friend group sends the actor
     * to CreateGroup and returns with the state left busy.
     */
    private suspend fun FlowCollector<FriendshipState>.requestInvitation(
        state: FriendshipState.Request
    ) {
        emit(state.copy(isBusy = true))

        val user = application.actorManager.actorUser()

        if (state.group.type != Friend) {
            application.navigator.navigate(ScreenName.CreateGroup)
            return
        }

        if (args.isDeveloper) {
            delay(1.seconds)
        } else {
            // Throws IllegalArgumentException when the Request state carries no user.
            val requestedId = requireNotNull(state.user?.userId)
            val result = get<AddFriendUseCase>()(
                actorUserId = user.userId,
                userId = requestedId
            )

            // getOrNull is null both for a failed result and for a successful null value. Either
            // case clears busy and leaves the Request screen in place.
            if (result.getOrNull() == null) {
                emit(state.copy(isBusy = false))
                return
            }
        }

        // On success, the display fields carry over into RequestSent, and OK on that state closes
        // the screen.
        emit(
            FriendshipState.RequestSent(
                group = state.group,
                user = state.user,
                title = state.title,
                gamePackage = state.gamePackage
            )
        )
    }

    /**
     * Chooses the accept operation from the group type and membership. Friend groups accept the
     * friendship. A non-member joins by token when one is set, and otherwise accepts the
     * invitation. An existing member needs no call, which gives a null error.
     */
    private suspend fun FlowCollector<FriendshipState>.acceptInvitation(
        state: FriendshipState.Accept
    ) {
        emit(state.copy(isBusy = true))

        // The actor's own user and title are fetched here only to fill the Accepted state for
        // friend groups.
        val user = application.actorManager.actorUser()
        val userTitle = user.titleIdIfPremium?.let {
            application.achievementManager.titleOf(
                title = it
            )
        }
        val joinToken = state.groupJoinToken
        val isUserMember = state.group.members.any { it.userId == user.userId && it.role != MemberRole.Invitee }

        val error = if (args.isDeveloper) {
            delay(1.seconds)
            null
        } else {
            when {
                state.group.type == Friend -> {
                    safeInvoke {
                        application.friendshipManager.acceptFriendship(
                            group = state.group,
                            userId = user.userId
                        )
                    }
                }

                !isUserMember -> {
                    if (joinToken != null) {
                        safeInvoke {
                            application.groupManager.joinGroupByToken(joinToken)
                        }
                    } else {
                        safeInvoke {
                            application.groupManager.acceptInvitation(
                                group = state.group,
                                userId = user.userId
                            )
                        }
                    }
                }

                else -> null
            }
        }

        // A failure is routed through onError, which closes the screen and shows the dialog, so
        // the busy state is never cleared here.
        if (error != null) {
            onError(error)
            return
        }

        if (state.group.type != Friend) {
            // For non-friend groups this screen is closed first and then the group chat opens,
            // which developer args skip.
            application.navigator.goBack(destination)

            if (!args.isDeveloper) {
                application.navigator.navigate(application.navigator.groupChat(state.group))
            }

            return
        }

        // Only friend groups reach Accepted, which shows both users and their titles.
        emit(
            FriendshipState.Accepted(
                group = state.group,
                user = state.user,
                title = state.title,
                gamePackage = state.gamePackage,
                actorUser = user,
                actorUserTitle = userTitle
            )
        )
    }

    // Tries the match offer, then the wildcard, then an active match, and finally creates a new match
    private suspend fun createMatch(
        userId: String,
        invitingUser: User,
        gamePackage: GamePackage,
        wildcardId: String?,
        matchOfferId: String?
    ): MatchContext? {
        logger.debug { "Determining match context for compatible invitation: ${gamePackage.id} - $wildcardId - $matchOfferId" }
        
        // The deeplink game id is recorded with OnboardingManager before any match source is
        // tried, so it is set whichever source succeeds.
        get<OnboardingManager>().setDeeplinkGameId(gamePackage.id)

        // Each elvis step runs only when the previous one gave null. For example, an offer id
        // whose accept fails yields null, so the wildcard is tried next. createNewMatch is last
        // and returns non-null, and its exceptions are not caught here.
        return matchOfferId?.let {
            acceptMatchOffer(
                matchOfferId = it
            )
        } ?: wildcardId?.let {
            useWildcard(
                invitingWildcardId = it
            )
        } ?: activeMatch(
            actorUserId = userId,
            invitingUser = invitingUser,
            gameId = gamePackage.id
        ) ?: createNewMatch(
            gamePackage = gamePackage,
            userId = userId,
            invitingUser = invitingUser
        )
    }

    private suspend fun createNewMatch(
        gamePackage: GamePackage,
        userId: String,
        invitingUser: User
    ): MatchContext {
        // A new match always pairs exactly the actor and the inviting user in that order, flagged
        // eligible.
        val request = CreateMatchRequest(
            gameId = gamePackage.id,
            players = listOf(
                CreateMatchPlayer.user(userId),
                CreateMatchPlayer.user(invitingUser.userId)
            ),
            eligible = true
        )

        return application.gameManager.createMatch(
            request = request
        )
    }

    private suspend fun activeMatch(
        actorUserId: String,
        invitingUser: User,
        gameId: String
    ): AbstractMatchContext? {
        // Takes the first active match in the same game whose first opponent is the inviting user
        // and loads it by its key. If none matches, the result is null.
        return application.matchManager.activeMatches.value.find {
            it.gameId == gameId && it.firstOpponent(actorUserId)?.userId == invitingUser.userId
        }?.let {
            application.matchManager.loadMatch(
                matchIndex = it.key
            )
        }
    }

    private suspend fun useWildcard(
        invitingWildcardId: String
    ): AbstractMatchContext? {
        // Any exception thrown by useWildcard becomes null, so createMatch moves on to the next
        // source.
        return runCatching {
            application.matchManager.useWildcard(
                wildcardId = invitingWildcardId
            )
        }.getOrNull()
    }

    private suspend fun acceptMatchOffer(
        matchOfferId: String
    ): MatchContext? {
        // Accepts the offer, then loads its match; a failure in either call yields null.
        return runCatching {
            application.matchOfferManager.accept(
                matchOfferId = matchOfferId
            )

            application.matchOfferManager.loadMatch(
                matchOfferId = matchOfferId
            )
        }.getOrNull()
    }

    // Runs the action and returns the error it threw, if any
    private suspend fun safeInvoke(action: suspend () -> Unit): Throwable? = runCatching { action() }.exceptionOrNull()
}
