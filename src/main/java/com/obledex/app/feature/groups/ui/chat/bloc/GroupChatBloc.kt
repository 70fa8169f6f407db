/*
 * Drives a group chat screen by turning a streamed group, the app configuration and an embedded
 * ChatBloc into GroupChatState values. onStart resolves the group key from the navigation args,
 * launches load, waits for the first Loaded state and then applies active match counts. load
 * handles each distinct group emission: it ends in a Disabled state while a no-chat-till date is
 * still ahead, and otherwise loads the chat through the shared ChatBloc and follows its Loaded
 * states for the actor's match offer. UI events arrive through mapEventToState, which forwards
 * chat events, navigates, or launches action objects on coroutineScope. dispose releases this bloc
 * and the embedded chat bloc together.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatBloc
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.PublicGroupStartDate
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.MatchOfferPlayer
import com.obledex.app.core.business.game.model.matchSettings
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isAvailable
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.group.isPublic
import com.obledex.app.core.business.group.publicGroupType
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.business.user.isTeam
import com.obledex.app.core.components.navigator.GroupChatArgs
import com.obledex.app.core.components.navigator.GroupProfileArgs
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.OpenGamesArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.groups.domain.models.GroupMuting
import com.obledex.app.feature.groups.domain.usecases.GroupSendMessageEnabledUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveActiveGroupMatchesUseCase
import com.obledex.app.feature.groups.domain.usecases.ObserveGroupUseCase
import com.obledex.app.feature.gamestart.domain.usecases.CreateMatchOfferUseCase

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.threeten.bp.ZonedDateTime

/**
 * Starts in Loading(null), with no group attached yet. The ChatBloc passed in is owned by this
 * bloc: events are forwarded to it, its state is read back, and it is disposed here.
 */
class GroupChatBloc(
    val destination: NavigationDestination,
    private val observeActiveMatches: ObserveActiveGroupMatchesUseCase,
    internal val createMatchOffer: CreateMatchOfferUseCase,
    private val challengeManager: ChallengeManager,
    private val configManager: ConfigManager,
    internal val sendMessageEnabled: GroupSendMessageEnabledUseCase,
    private val observeGroup: ObserveGroupUseCase,
    internal val application: EloApplication,
    private val invitation: Invitation,
    private val languageRepository: LanguageRepository,
    private val chat: ChatBloc,
) : Bloc<GroupChatState, GroupChatEvent>(initialState = GroupChatState.Loading(null)), ScreenViewModel {

    private val logger: Logger = EloLogger()

    /**
     * Null whenever the destination carries a Group, a Group.Key or anything else; onStart then
     * falls back to those types.
     */
    val args: GroupChatArgs? = destination.args as? GroupChatArgs

    /**
     * args and logger are declared above this block, so their initializers have already run when
     * start() is called.
     */
    init {
        start()
    }

    /**
     * Lets the base Bloc wrap a state-transform callback in an UpdateState event, so the transform
     * runs in the event queue against the state current at that moment.
     */
    override fun mapUpdateStateEvent(callback: suspend (GroupChatState) -> GroupChatState?): GroupChatEvent =
        GroupChatEvent.UpdateState(callback)

    override fun onStart() {
        // Active matches are observed only after the first Loaded state, so applyMatchCounts
        // never sees Loading. If the chat stays disabled, matches are never observed.
        coroutineScope.launch {
            // Resolution order: GroupChatArgs.groupKey, then a Group's key, then the args as a
            // Group.Key. Null args throw "no args provided". Any other type throws the cast error,
            // and so does a GroupChatArgs whose groupKey is null, since it is neither a Group nor
            // a Group.Key.
            val groupKey = args?.groupKey
                ?: (destination.args as? Group)?.key
                ?: ((destination.args ?: throw IllegalArgumentException(
                    "no args provided"
                )) as? Group.Key) ?: throw IllegalArgumentException(
                    "unable to cast args to ${Group.Key::class.java.simpleName}"
                )

            // Resolved once, so every later group emission is handled for this same actor.
            val actorUser = application.actorManager.actorUser()

            // Load everything
            launch { load(actorUser, groupKey) }

            // Wait until loaded
            this@GroupChatBloc.filterIsInstance<GroupChatState.Loaded>().first()

            // Then observe active group matches and handle their states
            observeActiveMatches(actorUserId = actorUser.userId, groupKey = groupKey)
                .onEach { applyMatchCounts(it) }
                .launchIn(this)
        }
    }

    /**
     * Runs for the lifetime of the screen. Each distinct group emission leads to either a Disabled
     * state or a Loaded state, followed by tracking the chat's match offer.
     */
    internal suspend fun load(actorUser: User, groupKey: Group.Key) {
        // Only joinToken, members, groupId, attributes and name count as a change. collectLatest
        // then cancels the previous emission's work, including the chat.state collection at the
        // end of the block.
        this.observeGroup(groupKey = groupKey)
            .distinctUntilChanged { old: Group, new: Group ->
                return@distinctUntilChanged old.joinToken == new.joinToken && old.members == new.members && old.groupId == new.groupId && old.attributes == new.attributes && old.name == new.name
            }
            .collectLatest { group: Group ->

                if (currentState is GroupChatState.Loading) {
                    // The Loading check is repeated inside the callback because another event may
                    // change the state before this update is processed.
                    add(mapUpdateStateEvent {
                        if (it is GroupChatState.Loading) loadingWithGroup(it, group) else it
                    })
                }

                // Public group: add the actor as member if they are not one yet
                if (group.type == GroupType.Public && group.members.none { it.userId == actorUser.userId }) {
                    // If the group flow then emits the new member list, the members comparison
                    // above lets it through, and collectLatest restarts this block for the updated
                    // group.
                    this.application.groupManager.changeMemberRole(
                        groupKey = group.key,
                        userId = actorUser.userId,
                        role = MemberRole.Member
                    )
                }

                val publicGroupType = group.publicGroupType
                val chatId = ChatId.Group(groupKey)
                val noChatTill: AppConfiguration.NoChatTillDate? =
                    this.configManager.appConfiguration.noChatTillDates
                        .find { it.chatId == chatId }
                // The date is checked only when a group emits. For example, with expireDate at
                // 12:00, an emission at 11:59 disables the chat. An emission at 12:01 loads it,
                // with the start date at least expireDate (see loadChat).
                if (noChatTill != null) {
                    val now = EloClock.now()
                    if (now <= noChatTill.expireDate) {
                        groupChatDisabled(group, publicGroupType, actorUser)
                        return@collectLatest
                    }
                }

                val isPublic = group.type == GroupType.Public

                // Get link
                val link: InvitationLink? = group.joinToken?.let {
                    invitation.createInvitationLink(group.key, null, null)
                }

                // Load chat
                val loaded = loadChat(
                    chatId,
                    isPublic,
                    actorUser,
                    publicGroupType,
                    group,
                    noChatTill?.expireDate
                )

                // Load groupGames
                val actorBookmarks = actorBookmarks(group, loaded.actor)

                // Load active actors' match offer if exist
                val matchOffer: ChatMessagePayload.MatchOffer? = loaded.items.actorMatchOffer(
                    actorUserId = loaded.actor.userId,
                    group = group
                )

                // Muting is modeled only for public groups that have a public group type; private
                // and untyped groups get null.
                val groupMuting: GroupMuting? =
                    if (group.isPublic() && publicGroupType != null) GroupMuting.valueOf(
                        group,
                        loaded.actor.userId
                    ) else null

                // Shown only for public group types, and only when it tells the actor something.
                // For example, a group with no language on a "de" device gives "de". An actor
                // whose default is "de" and who has one language gets null.
                val language =
                    publicGroupType?.let {
                        languageRepository.mapLanguages(
                            listOf(
                                group.language
                                    ?: Locale.getDefault().language
                            )
                        )
                            .first()
                            .takeIf { language -> language.code != actorUser.defaultLanguage || actorUser.languages.size > 1 }
                    }

                val chatPostLimits = configManager.appConfiguration.chatPostLimits
                // An entry for this exact chat id wins. Otherwise, for public group types, the
                // first entry whose publicGroupType equals the type's name is used. A private
                // group with no id match gets null.
                val postLimit = chatPostLimits
                    .firstOrNull { it.chatId == chatId.value }
                    ?: chatPostLimits
                        .takeIf { publicGroupType != null }
                        ?.firstOrNull { it.publicGroupType == publicGroupType?.name }
                logger.debug("Chat post limit: $postLimit")
                updateState {
                    loadedWithSendMessageEnabled(
                        group,
                        loaded,
                        postLimit,
                        language,
                        groupMuting,
                        actorBookmarks,
                        matchOffer,
                        link
                    )
                }

                // This collection suspends until the next distinct group emission cancels it. Each
                // chat Loaded state re-derives the actor's match offer with this group and post
                // limit.
                chat.state
                    .filterIsInstance<ChatState.Loaded>()
                    .collectLatest {
                        updateActorMatchOffer(it, actorUser, group, postLimit)
                    }
            }
    }

    /**
     * Sends a Load event to the shared ChatBloc with a config derived from the group type and
     * membership, then suspends until the chat reports a Loaded state.
     */
    private suspend fun loadChat(
        chatContext: ChatId.Group,
        isPublicGroup: Boolean,
        actorUser: User,
        publicGroupType: PublicGroupType?,
        group: Group,
        noChatTillDate: ZonedDateTime?,
    ): ChatState.Loaded {

        // Team members may post links in public groups; everyone else there gets linksAllowed 0
        // instead of 7.
        val forcePublish = isPublicGroup && !actorUser.role.isTeam

        // Public chats start at the later of the group's public start time and the no-chat-till
        // expiry, both in epoch millis; with no expiry, 0 leaves the group start time. Private
        // chats get no start date.
        val startDate = if (isPublicGroup) {
            maxOf(
                PublicGroupStartDate(groupId = group.groupId),
                noChatTillDate?.epochMillis ?: 0L
            ).let { Date(it) }
        } else null

        // Private group the actor is not a member of
        val notMember = !isPublicGroup && group.members.none { it.userId == actorUser.userId }

        // Members with the Invitee role are left out of taggableUserIds.
        val config = ChatConfig(
            friendsAreTaggable = isPublicGroup,
            linksAllowed = forcePublish.let { if (it) 0 else 7 },
            eloIsTaggable = isPublicGroup,
            startDate = startDate,
            payloadsRemovable = true,
            taggableUserIds = group.members.mapNotNull {
                // The member is kept only when its role is not Invitee; mapNotNull drops the null
                // that takeIf yields otherwise.
                it.userId.takeIf { _ ->
                    it.role != MemberRole.Invitee
                }
            },
            withEloTeamBadge = isPublicGroup,
            readOnly = notMember
        )
        this.chat.handleEvent(ChatEvent.Load(chatContext, config))
        return this.chat.state.filterIsInstance<ChatState.Loaded>().first()
    }

    /**
     * Builds the Disabled state. Unlike load, the language here is not filtered against the
     * actor's own languages, so public groups always show it.
     */
    private fun groupChatDisabled(
        group: Group,
        publicGroupType: PublicGroupType?,
        actorUser: User,
    ) {
        val groupMuting = if (group.isPublic() && publicGroupType != null) GroupMuting.valueOf(
            group,
            userId = actorUser.userId
        ) else null
        val language =
            publicGroupType?.let {
                languageRepository.mapLanguages(listOf(group.language ?: Locale.getDefault().language))
                    .first()
            }
        // Not a recursive call: this method takes no language or muting, so the state-level
        // builder with those named parameters is used.
        updateState {
            groupChatDisabled(
                group = group,
                actorUser = actorUser,
                language = language,
                muting = groupMuting,
            )
        }
    }

    /**
     * Private groups list the group's games, or the actor's bookmarks when the group lists none.
     * Each entry is marked as game of the week, favorite and currently available. Beta groups list
     * only the group's games and give null when none resolve. Other group types give null.
     */
    internal suspend fun actorBookmarks(
        group: Group,
        actor: User,
    ): List<GroupChatState.Loaded.ActorBookmark>? =
        when (group.type) {
            GroupType.Private -> {
                val gameOfTheWeek: String? =
                    challengeManager.gameOfTheWeek()?.gameId
                val bookmarks: Set<String> = actor.bookmarkedGameIds
                // A null or empty group list falls back to the bookmarks. For example, a group
                // with games [a, b] and bookmark {b} gives a not favorite and b favorite.
                group.gameIds.let {
                    if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        bookmarks
                    }
                }.let { gameIds ->
                    val now = EloClock.currentTimeMillis()
                    // Ids without a known game package are dropped. The stable sort on
                    // !isGameOfTheWeek moves the game of the week to the front and keeps the rest
                    // in order.
                    gameIds.mapNotNull {
                        this.application.gamePackageManager.gamePackage(
                            gameId = it
                        )?.let { gamePackage ->
                            GroupChatState.Loaded.ActorBookmark(
                                gamePackage = gamePackage,
                                isGameOfTheWeek = it == gameOfTheWeek,
                                isFavorite = bookmarks.contains(it),
                                enabled = gamePackage.isAvailable(now)
                            )
                        }
                    }.sortedBy { !it.isGameOfTheWeek }
                }
            }

            GroupType.Beta -> {
                val gameIds = group.gameIds
                if (gameIds != null) {
                    gameIds.mapNotNull { gameId ->
                        this.application.gamePackageManager.gamePackage(gameId = gameId)
                            ?.let {
                                GroupChatState.Loaded.ActorBookmark(
                                    gamePackage = it,
                                    isGameOfTheWeek = false
                                )
                            }
                    }.takeIf { it.isNotEmpty() }
                } else null
            }
            else -> null
        }

    /**
     * Most events read currentState once and do nothing unless it is Loaded. Longer work is
     * launched on coroutineScope, so the returned flow completes right away.
     */
    override fun mapEventToState(event: GroupChatEvent): Flow<GroupChatState> = when (event) {
        is GroupChatEvent.HandleChatEvent -> flow {
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded
            if (loaded != null) {
                // When a draft match offer is being sent, mapEventOffer runs in parallel with
                // forwarding the send, and it uses the state read before the send.
                if (event.chatEvent is ChatEvent.SendMessage) {
                    if (loaded.chat.payload is ChatMessagePayload.MatchOffer) {
                        this@GroupChatBloc.coroutineScope.launch {
                            this@GroupChatBloc.mapEventOffer(loaded)
                        }
                    }
                }
            }
            this@GroupChatBloc.chat.handleEvent(event.chatEvent)
        }

        is GroupChatEvent.GoBack -> flow { application.navigator.goBack() }
        is GroupChatEvent.HandleBack -> flow {
            // Without a Loaded state there is nothing to dismiss, so back navigates away at once.
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: run {
                application.navigator.goBack()
                return@flow
            }
            when (val chat = loaded.chat) {
                else -> {
                    // Back first closes open user suggestions; only when none are shown does it
                    // leave the screen.
                    when (val userSuggestions = chat.userSuggestions) {
                        null -> {
                            application.navigator.goBack()
                        }

                        else -> {
                            this@GroupChatBloc.chat.handleEvent(ChatEvent.RemoveUserSuggestions)
                        }
                    }
                }
            }
        }

        is GroupChatEvent.GotoDetails -> flow {
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: return@flow
            val group: Group = loaded.group
            application.navigator.navigate(
                ScreenName.GroupProfile,
                GroupProfileArgs(groupKey = group.key)
            )
        }

        is GroupChatEvent.OfferMatchClicked -> flow {
            // A plain click offers the match without a content language or jewel price.
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: return@flow
            val group = loaded.group
            createDummyMatchOffer(
                gamePackage = event.gamePackage,
                group = group,
                actor = loaded.chat.actor,
                contentLanguage = null,
                jewelPrice = null
            )
        }

        is GroupChatEvent.SelectGameForMatchOffer -> flow {
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: return@flow
            coroutineScope.launch {
                PlayWithRoomOffer(this@GroupChatBloc, loaded.group, loaded.chat.actor).run()
            }
        }

        is GroupChatEvent.ShowOpenGames -> flow {
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: return@flow
            application.navigator.navigate(
                ScreenName.OpenGames,
                OpenGamesArgs.ForGroup(loaded.group.key)
            )
        }

        is GroupChatEvent.MuteGroup -> flow {
            val state = this@GroupChatBloc.currentState
            // Works in both Loaded and Disabled states because muting is also shown when the chat
            // is disabled. The new muting is emitted right away, while MuteGroupAction runs
            // separately.
            val group = state.group ?: return@flow
            val muting = event.muting
            coroutineScope.launch {
                MuteGroupAction(event, this@GroupChatBloc, group).run()
            }
            when (state) {
                is GroupChatState.Loaded -> emit(state.copy(muting = muting))
                is GroupChatState.Disabled -> emit(state.copy(muting = muting))
                else -> {}
            }
        }

        is GroupChatEvent.ResetInvitationLink -> flow {
            val loaded = this@GroupChatBloc.currentState as? GroupChatState.Loaded ?: return@flow
            val group = loaded.group
            // Blocks a second reset, or any other busy operation, until busy is cleared again.
            if (loaded.busy != null) return@flow
            emit(loaded.copy(busy = GroupChatState.Busy.ResettingInvitationLink))
            coroutineScope.launch {
                ResetInvitationLinkAction(this@GroupChatBloc, group).run()
            }
        }

        is GroupChatEvent.ChangeLanguage -> flow {
            // Unlike the other navigations, the raw Group.Key is passed as the arguments.
            val group = this@GroupChatBloc.currentState.group ?: return@flow
            this@GroupChatBloc.application.navigator.navigate(
                ScreenName.ChangeGroupLanguage,
                group.key
            )
        }

        is GroupChatEvent.DismissDescription -> flow {
            // Sets the group's description-dismissed flag and shows the group the server returns.
            val group = this@GroupChatBloc.currentState.group ?: return@flow
            this@GroupChatBloc.coroutineScope.launch {
                SetGroupFlagsAndRefresh(this@GroupChatBloc, group).run()
            }
        }

        else -> emptyFlow()
    }

    /**
     * Creates the offer locally, with a new match id, the group's id and type, the package's
     * player bounds and the actor as creator and only player. It is handed to the chat as an
     * OfferMatch event rather than sent anywhere from here.
     */
    internal fun createDummyMatchOffer(
        gamePackage: GamePackage,
        group: Group,
        actor: User,
        contentLanguage: String?,
        jewelPrice: Int?,
    ) {
        val offer: MatchOffer = MatchOffer(
            IdUtils.createMatchId(),
            gamePackage.id,
            group.groupId,
            group.type,
            3,
            gamePackage.minPlayerCount,
            gamePackage.maxPlayerCount,
            actor.userId,
            Date(),
            Date(),
            matchSettings(contentLanguage),
            listOf(MatchOfferPlayer(userId = actor.userId, joinDate = Date()))
        )
        this@GroupChatBloc.chat.handleEvent(
            ChatEvent.OfferMatch(
                matchOffer = offer,
                gamePackage = gamePackage,
                jewelPrice = jewelPrice,
            )
        )
    }

    /**
     * Always consumes the back press; the actual decision is made later, when the HandleBack event
     * is processed.
     */
    override fun handleBack(): Boolean {
        add(GroupChatEvent.HandleBack)
        return true
    }

    /**
     * The chat bloc is disposed together with this bloc because no other code here releases it.
     */
    override fun dispose() {
        super.dispose()
        chat.dispose()
    }
}
