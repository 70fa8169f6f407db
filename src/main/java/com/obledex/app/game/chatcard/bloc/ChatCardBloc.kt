/*
 * Runs a match's chat card by following the game context's matches, building the player list,
 * deciding whether the embedded chat can load, and copying chat and voice-chat state into
 * ChatCardState. onStart restarts onMatchChanged for each match and cancels the previous run.
 * onMatchChanged either falls back to OnMatchChangedChatState with voice-chat updates, or loads
 * the chat through ChatBloc, waits for its first Loaded state and then follows later ones. For
 * AbstractMatchContext matches, observeMatch pushes turn context into the chat and disables the
 * card once the actor quits or stops being active. Events forward chat events, open profiles or
 * request a scroll.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.chat.bloc.ChatBloc
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.model.ActorsTurnItem
import com.obledex.app.chat.model.ChatConfig
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.chat.ChatContext
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.chatId
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.toMap
import com.obledex.app.game.chatcard.model.ChatCardPlayer
import com.obledex.app.game.manualcard.viewmodel.CardAction
import com.obledex.app.voicechat.domain.usecase.VoiceChatUseCases
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Starts in Loading for the game context's current match context; dispose also disposes the chat
 * bloc passed in here.
 */
class ChatCardBloc(
    private val gameContext: GameContext,
    private val application: EloApplication,
    private val jsonUtils: JsonUtils,
    private val voiceChatUseCases: VoiceChatUseCases,
    internal val userManager: UserManager,
    val chat: ChatBloc
): Bloc<ChatCardState, ChatCardEvent>(
    initialState = ChatCardState.Loading(gameContext.currentMatchContext)
) {

    private val logger = EloLogger()

    /**
     * GoBack sets this to ScrollToDefault; as a StateFlow it does not re-emit when set to the
     * value it already holds.
     */
    val action = MutableStateFlow<CardAction?>(null)

    init {
        start()
    }

    override fun onError(error: Throwable) {
        logger.error(error) { "onError" }
    }

    /**
     * Lets the base class wrap state-update callbacks in this bloc's own event type.
     */
    override fun mapUpdateStateEvent(callback: suspend (ChatCardState) -> ChatCardState?): ChatCardEvent {
        return ChatCardEvent.UpdateState(callback)
    }

    override fun onStart() {
        coroutineScope.launch {
            // Handling of the previous match is cancelled once a new match arrives.
            var matchJob: Job? = null
            // Looked up once and reused for every match that follows.
            val actor = application.actorManager.actorUser()

            // Each new match context resets the card to Loading first, and flatMapLatest then
            // follows only the newest context's match flow, skipping null matches.
            gameContext.matchContext
                .onEach { updateState { ChatCardState.Loading(gameContext.currentMatchContext) } }
                .flatMapLatest { it.match.filterNotNull() }
                .collect { match ->
                    matchJob?.cancel()
                    // Collectors launched inside onMatchChanged use this job's scope, so
                    // cancelling the job stops them too. The handler gets
                    // gameContext.currentMatchContext rather than the context the match came from.
                    matchJob = coroutineScope.launch {
                        onMatchChanged(this, actor, gameContext.currentMatchContext, match)
                    }
                }
        }
    }

    internal suspend fun onMatchChanged(
        scope: CoroutineScope,
        actor: User,
        matchContext: MatchContext,
        match: MatchInput
    ) {
        val ids = match.playerUserIds
        // A player whose userId or npcId has no entry in these maps gets a null user or npc.
        val userMap = application.userManager.usersByUserId(ids).toMap { it.userId }
        val npcMap = application.userManager.getNPCs()
        val players = match.players.map { player ->
            ChatCardPlayer(
                type = player.type,
                user = userMap[player.userId],
                npc = npcMap[player.npcId]
            )
        }
        // Only a card that is already Loaded takes the new players; Loading or other states are
        // left as they are.
        updateState {
            when (it) {
                is ChatCardState.Loaded -> it.copy(players = players)
                else -> it
            }
        }

        val chatId = match.chatId

        // A chat that can't be loaded here leaves the card Invalid, or Disabled when the chat
        // itself is disabled (OnMatchChangedChatState).
        val chatUnavailable = when {
            // A Random player, or an AI player without an NPC id, does not make the chat
            // unavailable here. Whether it loads then depends only on the chatId check below.
            match.players.any { it.type == PlayerType.Random || (it.type == PlayerType.AI && it.npcId == null) } -> {
                // Example: a user against a Random player with a chatId gives false here, so the
                // chat can load. A user against an AI with an npcId skips this branch and becomes
                // unavailable below.
                false
            }
            // Any NPC in the match, or a missing chatId, always makes it unavailable.
            else -> chatId == null || match.players.any { it.npcId != null }
        }
        // The disabled check runs only when the chat could otherwise load.
        val chatDisabledState = if (chatUnavailable || chatId == null) null else chat.chatDisabled(chatId)

        // A direct chat needs at least two user ids. With fewer, or with no chatId, or with chat
        // disabled, the card shows no chat and this handler ends.
        if ((chatId is ChatId.Direct && ids.size < 2) || chatId == null || chatUnavailable || chatDisabledState != null) {
            // The fallback state keeps the current voiceChat, so rebuilding the card does not drop
            // it.
            val update = OnMatchChangedChatState(chatDisabledState, matchContext, players, actor, this, chatId)
            updateState { update(it).update(voiceChat = it.voiceChat) }

            // Voice chat is still followed on this path, keyed only by matchId, until the match
            // job is cancelled.
            voiceChatUseCases.observeVoiceChat(matchContext.matchId)
                .onEach { newVoiceChat ->
                    logger.debug { "onVoiceChat: $newVoiceChat" }
                    updateState { it.update(voiceChat = newVoiceChat) }
                }
                .launchIn(scope)

            // Returning here keeps the chat from being loaded.
            return
        }

        // The serialized match, round and package become the chat's context; observeMatch may
        // later replace it.
        val turnItem = jsonUtils.serialize(
            ChatContext.Match(matchId = matchContext.matchId, round = matchContext.currentMatch.round, packageId = matchContext.gameId),
            typeOf<ChatContext.Match>(),
            false
        )
        // The relationship is taken with the first other player found, or with a null id when the
        // actor is the only player.
        val relationship = application.groupManager.relationship(actor.userId, ids.find { it != actor.userId })

        chat.handleEvent(
            ChatEvent.Load(
                chatId = chatId,
                chatConfig = ChatConfig(
                    friendsAreTaggable = false,
                    linksAllowed = if (players.size > 2 || relationship is Relationship.Friend) {
                        // Matches with more than two players, or against a friend, allow 7
                        // links; all others 0.
                        7
                    } else {
                        // Example: a two-player match against a non-friend gives 0 links, and a
                        // three-player match gives 7.
                        0
                    },
                    context = turnItem,
                    taggableUserIds = ids,
                    withFirstTimeUserActions = players.size == 2,
                )
            )
        )

        // This suspends until the chat reaches Loaded. If it never does, the card stays in its
        // earlier state.
        val initialChat = chat.state.filterIsInstance<ChatState.Loaded>().first()
        // This replaces any current card state, including Loading.
        updateState {
            ChatCardState.Loaded(
                matchContext,
                players,
                actor,
                chat = initialChat
            )
        }

        // updateStateOf changes only a Loaded card, so voice updates are ignored once the card is
        // Disabled.
        voiceChatUseCases.observeVoiceChat(matchContext.matchId, match)
            .onEach { newVoiceChat ->
                updateStateOf<ChatCardState.Loaded> {
                    it.copy(voiceChat = newVoiceChat)
                }
            }
            .launchIn(scope)

        if (matchContext is AbstractMatchContext) {
            observeMatch(actor, matchContext, scope)
        }

        // drop(1) skips the Loaded state already used as initialChat. This collect suspends for as
        // long as the match job runs.
        chat.state
            .filterIsInstance<ChatState.Loaded>()
            .drop(1)
            .collect { loadedChat ->
                updateStateOf<ChatCardState.Loaded> {
                    it.copy(
                        chat = loadedChat
                    )
                }
            }
    }

    private fun observeMatch(
        actor: User,
        matchContext: AbstractMatchContext,
        coroutineScope: CoroutineScope
    ) {
        val gamePackage = matchContext.gamePackage

        val game = ActorsTurnItem(0L, gamePackage, actor)

        // This reruns only when the number of players who quit or the actor's active status
        // changes; a new round alone does not rerun it.
        matchContext.match.distinctUntilChanged { old, new ->
            old.players.count { it.quit } == new.players.count { it.quit } &&
                    old.isActive(actor.userId) == new.isActive(actor.userId)
        }.onEach { match ->
            chat.handleEvent(ChatEvent.UpdateState {
                // The chat is changed only when it is Loaded. It keeps its link limit, gets the
                // turn item as context and gets the current player ids as taggable users.
                when (this) {
                    is ChatState.Loaded -> copy(
                        chatConfig = chatConfig.copy(
                            linksAllowed = chatConfig.linksAllowed,
                            context = jsonUtils.serialize(game, typeOf<ActorsTurnItem>(), false),
                            taggableUserIds = match.playerUserIds,
                        )
                    )
                    else -> this
                }
            })
            // Runs on every emission that gets past the filter above, before the disable check.
            ObserveMatchAction(actor, game, this, matchContext)(match)

            // The card turns Disabled once the actor has quit or is no longer active, keeping its
            // players and voice chat.
            if (match.players.any { it.userId == actor.userId && it.quit } || !match.isActive(actor.userId)) {
                updateState {
                    // Only a Loaded card is disabled; other states stay as they are.
                    when (it) {
                        is ChatCardState.Loaded -> ChatCardState.Disabled(it.matchContext, it.players, it.voiceChat, actor, null, null)
                        else -> it
                    }
                }
            }
        }.launchIn(coroutineScope)
    }

    override fun mapEventToState(event: ChatCardEvent): Flow<ChatCardState> {
        return when (event) {
            is ChatCardEvent.HandleChatEvent -> {
                // This forwards the event to the chat and emits no card state.
                flow { chat.handleEvent(event.chatEvent) }
            }
            is ChatCardEvent.PlayerClicked -> flow {
                // Clicks are ignored unless the card is Loaded, and for players without a user,
                // such as NPCs.
                val state = currentState as? ChatCardState.Loaded ?: return@flow

                val userId = event.player.user?.userId ?: return@flow

                // Clicking on the actor opens the actor's own profile screen; any other user opens
                // that user's profile.
                if (userId == state.actor.userId) {
                    application.navigator.navigate(ScreenName.ActorProfile)
                } else {
                    application.navigator.navigate(application.navigator.userProfile(userId))
                }
            }
            is ChatCardEvent.GoBack -> flow {
                action.value = CardAction.ScrollToDefault
            }
            else -> emptyFlow()
        }
    }

    override fun dispose() {
        // The base dispose runs before the chat bloc is disposed.
        super.dispose()
        chat.dispose()
    }
}
