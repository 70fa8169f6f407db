/*
 * Drives the groups screen by turning several live data sources into one GroupsState. Once an
 * actor user is known, group content, active matches, match offers and public-room suggestions are
 * combined into a Reduce event. mapData then splits that event into private, public and invitation
 * lists and writes a Loaded state. The online count, latest news and per-group match offers are
 * observed only after the first Loaded state exists, since they need the actor's id from it.
 * Clicks and refreshes are handled in onEvent by launching coroutines that navigate or reload
 * public rooms, while reduce only sets the refreshing flag.
 */
package com.obledex.app.feature.groups.ui.main.bloc

import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.game.activeMatches
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.group.isMember
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.FriendshipArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.feature.groups.domain.mappers.PublicRoomMapper
import com.obledex.app.feature.groups.domain.models.GroupItem
import com.obledex.app.feature.groups.domain.usecases.GroupsContentUseCase
import com.obledex.app.feature.groups.domain.usecases.GroupsMatchOffersUseCase
import com.obledex.app.feature.groups.domain.usecases.PublicRoomSuggestionsUseCase
import com.obledex.app.feature.groups.ui.mappers.GroupsContentMapper
import com.obledex.app.feature.news.domain.usecase.LatestNewsUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration.Companion.milliseconds

/**
 * The screen starts from savedState when one is given, otherwise from Loading.
 */
internal class GroupsViewModel(
    private val application: EloApplication,
    private val latestNews: LatestNewsUseCase,
    private val groupsContent: GroupsContentUseCase,
    private val groupsContentMapper: GroupsContentMapper,
    private val publicRoomSuggestions: PublicRoomSuggestionsUseCase,
    private val mapPublicRooms: PublicRoomMapper,
    savedState: GroupsState?,
) : AbstractStateReducerFlowViewModel<GroupsState, GroupsEvent>(savedState ?: GroupsState.Loading),
    ScreenViewModel {

    private val logger: Logger = EloLogger()

    init {
        logger.debug { "onStart" }
        // Null actors are dropped, and flatMapLatest cancels the previous combine whenever a new
        // actor arrives. combine emits only after each of its four flows has produced a value, and
        // then again whenever any of them changes.
        application.actorManager.actorUser
            .filterNotNull()
            .flatMapLatest { actor ->

                combine(
                    groupsContent(),
                    application.matchManager.activeMatches(250.milliseconds),
                    application.matchOfferManager.matchOffers(),
                    publicRoomSuggestions(),
                ) { content, activeMatches, activeMatchOffers, suggestions ->
                        GroupsEvent.Reduce(
                            actor = actor,
                            publicRoomSuggestions = suggestions,
                            groups = content.groups,
                            chats = content.chats,
                            activeMatches = activeMatches,
                            activeMatchOffers = activeMatchOffers,
                        )
                    }

            }
            .onEach {
                logger.debug("mapping data")
                // mapData is called inside onEach, so each Reduce is mapped fully before the next
                // one is handled.
                mapData(it)
            }
            .launchIn(coroutineScope)

        // observe suspends until the first Loaded state, so it runs in its own coroutine to keep
        // init from blocking.
        coroutineScope.launch {
            observe()
        }
    }

    /**
     * Only a Refresh arriving while the state is Loaded yields a new state, with isRefreshing set
     * to true. Every other pairing of event and state returns null.
     */
    override fun reduce(state: GroupsState, event: GroupsEvent): GroupsState? {
        return when (event) {
            is GroupsEvent.Refresh -> {
                when (state) {
                    is GroupsState.Loaded -> state.copy(isRefreshing = true)
                    else -> null
                }
            }

            else -> null
        }
    }

    override fun onEvent(event: GroupsEvent, prevState: GroupsState, nextState: GroupsState) {
        when (event) {

            is GroupsEvent.ItemClicked -> {
                coroutineScope.launch {
                    // The actor is fetched again on each click rather than read from the state, so
                    // a click can be handled even while the state is still Loading.
                    val actor = application.actorManager.actorUser()
                    onItemClicked(event.item, actor)
                }
            }

            is GroupsEvent.GroupAvatarClicked -> {
                coroutineScope.launch {
                    val actor = application.actorManager.actorUser()
                    onItemClicked(event.item, actor)
                }
            }

            is GroupsEvent.GotoPublicGroup -> {
                coroutineScope.launch {
                    val groups = application.groupManager.groups()
                    // A key with no matching group ends the coroutine quietly, without navigating.
                    val group = groups[event.groupKey] ?: return@launch
                    application.navigator.navigate(
                        application.navigator.groupChat(group)
                    )
                }
            }

            is GroupsEvent.Refresh -> {
                coroutineScope.launch {
                    // This checks the state from before the event. A Refresh made during Loading
                    // was already ignored by reduce, and it does nothing here either.
                    if (prevState !is GroupsState.Loaded) return@launch
                    // first() takes a single emission of suggestions for this refresh only. The
                    // later copy clears the isRefreshing flag that reduce set.
                    val rooms = mapPublicRooms(prevState.actor, publicRoomSuggestions().first().rooms)
                    updateStateOf<GroupsState.Loaded> {
                        copy(publicRooms = rooms, isRefreshing = false)
                    }
                }
            }

            else -> Unit
        }
    }

    private suspend fun observe() {
        // Wait until the first content has been loaded to know the actor
        val userId = state.filterIsInstance<GroupsState.Loaded>().first().actor.userId
        logger.info("observing")
        application.onlineStatusManager.onlineCount
            .onEach { onlineCount ->
                updateStateOf<GroupsState.Loaded> { copy(onlineCount = onlineCount) }
            }
            .launchIn(coroutineScope)

        latestNews()
            .onEach { blog ->
                updateStateOf<GroupsState.Loaded> { copy(blog = blog) }
            }
            .launchIn(coroutineScope)


        // One use case instance is built per observe call and shared by every restart of the
        // flatMapLatest below.
        val gmouc = GroupsMatchOffersUseCase(
            application.matchOfferManager,
            application.gamePackageManager
        )
        // userId was captured once from the first Loaded state, so these match offers keep
        // following that user even if the actor changes later. distinctUntilChanged keeps an
        // unchanged group list from restarting the collection.
        application.groupManager.groups
            .filterNotNull()
            .map { groups -> groups.values.toList() }
            .distinctUntilChanged()
            .flatMapLatest { groups -> gmouc.collect(userId, groups.map { it.key }) }
            .onEach { matchOffers ->
                updateStateOf<GroupsState.Loaded> { copy(matchOffers = matchOffers) }
            }
            .launchIn(coroutineScope)
    }

    private fun onItemClicked(item: GroupItem, actor: User) {
        // A null result opens the chat directly. Otherwise the returned Member is used to open the
        // invitation screen.
        val invited = item.group.invited(userId = actor.userId)
        if (invited == null) {
            application.navigator.navigate(
                application.navigator.groupChat(item.group)
            )
            return
        }

        navigateToAcceptGroupInvitation(item, invited)
    }

    private suspend fun mapData(event: GroupsEvent.Reduce) {
        val actor = event.actor
        val actorUserId = actor.userId
        // The mapper also receives the view model's coroutineScope along with the actor and the
        // raw lists.
        val result = groupsContentMapper(
            coroutineScope,
            actor,
            event.groups,
            event.chats,
            event.activeMatches,
            event.activeMatchOffers,
        )
        // The actor's own groups are the Private or Beta groups for which isMember is true for the
        // actor.
        val groupItems = result.filter {
            (it.group.type == GroupType.Private || it.group.type == GroupType.Beta) && it.group.isMember(actorUserId)
        }
        // Public groups are listed whether or not the actor belongs to them.
        val publicGroupItems = result.filter {
            it.group.type == GroupType.Public
        }.sortedByDescending {
            val groupMessage = it.lastChatMessage
            when {
                groupMessage != null -> groupMessage.sentTime.time
                else -> it.group.updateDate?.time ?: 0L
            }
        }
        // Invitations are Private or Beta groups in which the actor's member entry has the Invitee
        // role. They are sorted with the same newest-first key as the public groups.
        val invitationsItems = result.filter {
            (it.group.type == GroupType.Private || it.group.type == GroupType.Beta) &&
                    it.group.members.any { member -> member.userId == actorUserId && member.role == MemberRole.Invitee }
        }.sortedByDescending {
            val groupMessage = it.lastChatMessage
            when {
                groupMessage != null -> groupMessage.sentTime.time
                else -> it.group.updateDate?.time ?: 0L
            }
        }
        val publicRooms = mapPublicRooms(actor, event.publicRoomSuggestions.rooms)
        // An existing Loaded state keeps its blog, matchOffers and onlineCount and clears
        // isRefreshing. A first load builds a fresh Loaded state and seeds onlineCount from the
        // current value of the online status flow.
        updateState { state ->
            when (state) {
                is GroupsState.Loaded -> state.copy(
                    actor = actor,
                    invitationsItems = invitationsItems,
                    publicGroupItems = publicGroupItems,
                    groupItems = groupItems,
                    publicRooms = publicRooms,
                    hasNewPublicRooms = event.publicRoomSuggestions.hasNewRooms,
                    isRefreshing = false,
                )

                else -> GroupsState.Loaded(
                    actor = actor,
                    invitationsItems = invitationsItems,
                    publicGroupItems = publicGroupItems,
                    groupItems = groupItems,
                    publicRooms = publicRooms,
                    hasNewPublicRooms = event.publicRoomSuggestions.hasNewRooms,
                    onlineCount = application.onlineStatusManager.onlineCount.value,
                )
            }
        }
    }

    private fun navigateToAcceptGroupInvitation(item: GroupItem, invited: Member) {
        // The Friendship screen receives the group key and the id of the user who sent the
        // invitation, taken from invitedByUser.
        application.navigator.navigate(
            screenName = ScreenName.Friendship,
            args = FriendshipArgs.Invitation(
                groupKey = item.group.key,
                userId = invited.invitedByUser
            ),
        )
    }

    override fun handleBack(): Boolean {
        // The back press is passed to the default implementation in ScreenViewModel.
        return super<ScreenViewModel>.handleBack()
    }

    override fun saveState(): Any? {
        // The current state value is returned as the saved state.
        return state.value
    }
}
