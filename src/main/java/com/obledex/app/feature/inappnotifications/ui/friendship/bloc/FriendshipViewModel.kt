/*
 * Builds the Friendship screen's state from the [FriendshipArgs] the destination carries, and
 * handles its OK, cancel and back events. onStart resolves the actor, users, groups and possibly a
 * match, then either sets a state or closes the screen when something it needs is missing.
 * mapEventToState reads currentState, so what an OK or cancel does depends on the state set there:
 * it joins, leaves or opens group chats, sends friend requests, or grants a bonus. Any other error
 * closes the screen and shows an error dialog.
 */
package com.obledex.app.feature.inappnotifications.ui.friendship.bloc

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupManager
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
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.groups.domain.usecases.AddFriendUseCase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The Friendship screen's bloc: resolves its [FriendshipArgs] into a state and handles the
 * screen's [FriendshipEvent]s.
 */
class FriendshipViewModel(
    internal val destination: NavigationDestination,
    internal val application: EloApplication,
    internal val navigation: EloNavigation,
    private val dialogManager: DialogManager,
    private val configManager: ConfigManager,
    internal val addFriendUseCase: AddFriendUseCase,
    private val groupManager: GroupManager,
) : AnyBloc<FriendshipState>(FriendshipState.Loading) {

    /**
     * Read once at construction; a destination whose args are missing or of another type makes
     * requireNotNull throw, so no view model is created.
     */
    private val args: FriendshipArgs = requireNotNull(destination.args as? FriendshipArgs) { "no FriendshipArgs provided" }

    /**
     * Initializers run in the order written, so [args] is already set when start() runs here.
     */
    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // Every branch below needs the actor, so it is resolved once before the branch is
            // chosen.
            val actor = application.actorManager.actorUser()
            when (val args = args) {
                is FriendshipArgs.RequestFriendship -> {
                    val requestUser = application.userManager.userByUserId(args.userId)
                    val group = groupManager.friendsGroup(actor.userId)
                    // Without the user or the actor's friends group the screen is closed, and no
                    // state replaces Loading.
                    if (requestUser == null || group == null) {
                        navigation.goBack(destination)
                        return@launch
                    }
                    updateState { requestState(it, group, requestUser) }
                }

                is FriendshipArgs.Invitation -> {
                    // The group is looked up by the key in the args; a group that no longer exists
                    // closes the screen.
                    val group = groupManager.groups()[args.groupKey]
                    if (group == null) {
                        navigation.goBack(destination)
                        return@launch
                    }
                    // The args may carry no user id; the inviting user is then null and handed on
                    // as null.
                    val invitingUser = args.userId?.let { application.userManager.userByUserId(it) }
                    // A null join token makes a later OK change the actor's role instead of using
                    // a token.
                    onInvitationToGroup(actor, group, invitingUser, null)
                }

                is FriendshipArgs.InvitationLink -> {
                    // A link created by the actor themselves gets its own state and nothing is
                    // loaded.
                    if (args.userId == actor.userId) {
                        updateState { actorLinkTestState(it) }
                        return@launch
                    }
                    val invitingUser = application.userManager.userByUserId(args.userId)
                    // An unknown inviter and an inviter in a blacklist relation with the actor
                    // both end in the same not-found state.
                    if (invitingUser == null || groupManager.isInverseBlacklisted(actor.userId, args.userId)) {
                        updateState { invitingUserNotFoundFirst(it) }
                        return@launch
                    }
                    // No token, or a token that resolves to no group, leads to the game path
                    // below.
                    val group = args.groupJoinToken?.let { groupManager.getGroupByJoinToken(it) }
                    if (group != null) {
                        // A group without an owner is checked with an empty user id.
                        if (groupManager.isInverseBlacklisted(actor.userId, group.owner?.userId ?: "")) {
                            updateState { invitingUserNotFoundSecond(it) }
                            return@launch
                        }
                        onInvitationToGroup(actor, group, invitingUser, args.groupJoinToken)
                    } else {
                        val gamePackage = args.gameId?.let { application.gamePackageManager.gamePackage(it) }
                        val matchContext = gamePackage?.let { createMatch(actor.userId, invitingUser, it, args.wildcardId, args.matchOfferId) }
                        // The match state needs both a known game package and a match; otherwise
                        // InvitedBy gets just the user and a package that may be null.
                        if (gamePackage != null && matchContext != null) {
                            updateState(InvitedByStateLambda(invitingUser, gamePackage, matchContext))
                        } else {
                            updateState { FriendshipState.InvitedBy(user = invitingUser, gamePackage = gamePackage) }
                        }
                    }
                }

                is FriendshipArgs.InvitationAccepted -> {
                    val invitingUser = application.userManager.userByUserId(args.userId)
                    // The screen closes for an unknown inviter, or when the actor has already
                    // unlocked the invitation bonus lane; with isDeveloper set it is shown even
                    // then.
                    if (invitingUser == null || (actor.isLaneUnlocked(UnlockedLane.InvitationBonus) && !args.isDeveloper)) {
                        navigation.goBack(destination)
                        return@launch
                    }
                    updateState { invitationAcceptedState(it, actor, invitingUser) }
                }
            }
        }
    }

    private suspend fun onInvitationToGroup(actor: User, group: Group, invitingUser: User?, joinToken: String?) {
        // An actor still listed as Invitee is not counted as a member, so OK will promote them to
        // Member.
        val isActorMember = group.members.any { it.userId == actor.userId && it.role != MemberRole.Invitee }
        // Counts the actor's active matches whose first opponent is the inviting user.
        val activeMatchCount = application.matchManager.activeMatches.value.count {
            it.firstOpponent(actor.userId)?.userId == invitingUser?.userId
        }
        // Members are loaded only for groups that are not Friend groups; Friend groups get an
        // empty map.
        val members = if (group.type == Friend) emptyMap()
        else application.userManager.usersByUserId(group.memberUserIds).toMap { it.userId }
        // The limit falls back to 50 when the config has no limits or no groupPrivate value.
        val maxMemberCount = configManager.appConfiguration.limits?.groupPrivate ?: 50
        updateState {
            buildAcceptState(it, group, maxMemberCount, invitingUser, joinToken, members, activeMatchCount, isActorMember, actor)
        }
    }

    // Tries the match offer, then the wildcard, then an active match, and finally creates a new match
    private suspend fun createMatch(
        actorUserId: String,
        invitingUser: User,
        gamePackage: GamePackage,
        wildcardId: String?,
        matchOfferId: String?,
    ): MatchContext? = matchOfferId?.let {
        // A failed accept or load yields null, and the chain moves on to the wildcard.
        runCatching {
            application.matchOfferManager.accept(it)
            application.matchOfferManager.loadMatch(it)
        }.getOrNull()
    } ?: wildcardId?.let {
        // If using the wildcard fails, the chain goes on to look for an existing match.
        runCatching { application.matchManager.useWildcard(it) }.getOrNull()
    } ?: application.matchManager.activeMatches.value.find {
        it.gameId == gamePackage.id && it.firstOpponent(actorUserId)?.userId == invitingUser.userId
    }?.let {
        // If loading that match returns null, a new match is created below.
        application.matchManager.loadMatch(it.key)
    } ?: application.matchManager.createMatch(
        CreateMatchRequest(
            gameId = gamePackage.id,
            players = listOf(PlayerInput.user(actorUserId), PlayerInput.user(invitingUser.userId)),
        )
    )

    /**
     * Cancellation only ends the work.
     */
    override fun onError(error: Throwable) {
        if (error is CancellationException) return
        navigation.goBack(destination)
        dialogManager.showError(error)
    }

    override fun mapEventToState(event: Any): Flow<FriendshipState> = when (event) {
        is FriendshipEvent.OkClicked -> flow {
            // The action is chosen by the state current at the moment of the click.
            when (val state = currentState) {
                is FriendshipState.Accept -> {
                    // Marks the state busy before the suspending calls below.
                    emit(state.copy(isBusy = true))
                    val actor = application.actorManager.actorUser()
                    // Friend groups stay on this screen and move to Accepted; other groups close
                    // it and open the group chat.
                    if (state.group.type == Friend) {
                        acceptInvitationError(state, actor)
                        emit(FriendshipState.Accepted(state.group, state.user, state.gamePackage, actor))
                    } else {
                        // Only a non-member joins, by the link's token if there is one, otherwise
                        // by turning the invitee into a Member.
                        if (!state.isActorMember) {
                            if (state.groupJoinToken != null) groupManager.useGroupJoinToken(state.groupJoinToken)
                            else groupManager.changeMemberRole(state.group.key, actor.userId, MemberRole.Member)
                        }
                        // This screen is closed first, and the group chat is opened after it.
                        navigation.goBack(destination)
                        navigation.navigate(navigation.groupChat(state.group))
                    }
                }

                is FriendshipState.Request -> {
                    emit(state.copy(isBusy = true))
                    val actor = application.actorManager.actorUser()
                    // A Request state without a user makes requireNotNull throw here.
                    val result = addFriendUseCase(actor.userId, requireNotNull(state.user?.userId))
                    // A failed or empty result clears busy, so the button can be pressed again.
                    if (result.getOrNull() == null) emit(state.copy(isBusy = false))
                    else emit(FriendshipState.RequestSent(state.group, state.user, state.gamePackage))
                }

                is FriendshipState.InvitationAccepted -> {
                    emit(state.copy(isBusy = true))
                    grantInvitationBonusAndOpenGameStart(state)
                }

                is FriendshipState.InvitedBy -> navigateAfterInvitedBy(state)

                else -> navigation.goBack(destination)
            }
        }

        is FriendshipEvent.CancelClicked -> flow {
            val state = currentState
            // Leaving the group is done only for invitations to non-Friend groups that came
            // without a join token; in every case the screen closes.
            if (state is FriendshipState.Accept && state.group.type != Friend && state.groupJoinToken == null) {
                emit(state.copy(isBusy = true))
                groupManager.removeMemberFromGroup(state.group, application.actorManager.actorUser().userId)
            }
            navigation.goBack(destination)
        }

        is FriendshipEvent.HandleBack -> flow {
            // Inside a dialog host, back does nothing here.
            if (destination.host != NavigationHost.Dialog) navigation.goBack(destination)
        }

        else -> emptyFlow()
    }
}
