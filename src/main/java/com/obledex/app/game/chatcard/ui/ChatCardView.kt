/*
 * Draws a game chat card: it gets the card's bloc for the current game context, observes its
 * state, passes one-shot card actions to the surrounding card stack, and derives chat colors from
 * the match's game package. Those colors, the link preview generator and the game colors are
 * handed down as composition locals, which ChatCardContent reads. ChatCardContent picks a view by
 * state variant: a loading indicator, the full chat, an explanatory empty state or a disabled
 * direct chat. User input goes back to the bloc through bloc.add, either straight from the header
 * or wrapped in HandleChatEvent from the chat.
 */
package com.obledex.app.game.chatcard.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.LineBreak

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.ui.ChatColors
import com.obledex.app.chat.ui.ChatMessageReactionColors
import com.obledex.app.chat.ui.ChatUiConfig
import com.obledex.app.chat.ui.ChatUi
import com.obledex.app.chat.ui.LocalChatColors
import com.obledex.app.chat.ui.LocalLinkPreviewGenerator
import com.obledex.app.chat.ui.rememberChatUIState
import com.obledex.app.chat.ui.DirectChatDisabled
import com.obledex.app.chat.ui.DirectChatEmptyState
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.utils.LinkPreviewGenerator
import com.obledex.app.feature.cardstack.ui.LocalCardContainerState
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R
import com.obledex.app.game.chatcard.bloc.ChatCardBloc
import com.obledex.app.game.chatcard.bloc.ChatCardEvent
import com.obledex.app.game.chatcard.bloc.ChatCardState
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.gamecardv2.ui.GameCardBackground
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.rememberGameColors
import com.obledex.app.game.manualcard.viewmodel.CardAction

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.core.context.GlobalContext

/**
 * Root of the chat card. It must run inside a card stack, because it reads LocalCardState and
 * LocalCardContainerState and uses them to dismiss the card, scroll to the default page and set
 * the card color.
 */
@Composable
fun ChatCard() {

    // --- STATE OBSERVATION ---
    val gameCardModel = viewModel<GameCardModel>()
    // The bloc is requested with the card model's game context as its argument, so it is tied to
    // the game this card belongs to.
    val bloc = viewModel<ChatCardBloc>(arrayOf(gameCardModel.gameContext))
    // The bloc's current state is the initial value, so the first composition already has a state,
    // and reading value makes the card recompose on every new state.
    val state = bloc.collectAsState(bloc.currentState).value

    // Resolved from the global Koin container on each recomposition rather than remembered.
    val linkPreviewGenerator = GlobalContext.get().get<LinkPreviewGenerator>()

    // --- CARD STATE ---
    val card = LocalCardState.current
    val cardContainer = LocalCardContainerState.current

    // --- ACTION HANDLING ---
    LaunchedEffect(bloc) {
        // A null value means no action is pending. Each action is handled once and then reset to
        // null, so a later identical action counts as a new value instead of a repeat.
        bloc.action
            .filterNotNull()
            .onEach { action ->
                when (action) {
                    CardAction.Dismiss -> card.dismiss()
                    CardAction.ScrollToDefault -> cardContainer.scrollToPage(cardContainer.defaultPageIndex)
                }
                bloc.action.value = null
            }
            .launchIn(this) // Use the CoroutineScope of the LaunchedEffect directly
    }

    // --- DYNAMIC COLORS ---
    val typography = EloTheme.typography
    // The match context comes from the current state, so colors and background follow state
    // changes.
    val matchContext = state.matchContext
    val gamePackage = matchContext.gamePackage
    // Created once and changed in place by the RunEffect below, so the instance given to
    // LocalChatColors stays the same while its fields change.
    val chatColors = remember { ChatColors() }
    val gameColors = rememberGameColors(gamePackage)

    // Runs again whenever a new gameColors instance is produced, which keeps the card's own color
    // in step with the game package.
    LaunchedEffect(gameColors) {
        // Set the color of the card to the game background color
        card.color.value = gameColors.background
    }

    with(state.matchContext) {
        // Keyed on the match context's key, so the colors are applied again only when that key
        // changes. Content, eloContent and linkColor all take the package text color. Every
        // reference background is the journey highlight color at 30% alpha, so a fully opaque
        // highlight becomes a 0.30-alpha tint, and reactions use each color at full and at half
        // alpha.
        RunEffect(key) {
            val secondaryColor = Color(gamePackage.textColor)
            chatColors.apply {
                content = secondaryColor
                eloContent = content
                linkColor = content
                contentTextStyle = typography.body2.copy(lineBreak = LineBreak.Unspecified)
                val actorReferenceColor = Color(matchContext.gamePackage.journeyHighlightColor)
                userReferenceBackgroundColor = actorReferenceColor.copy(alpha = 0.30f)
                actorReferenceForegroundColor = actorReferenceColor
                actorReferenceBackgroundColor = actorReferenceColor.copy(alpha = 0.30f)
                userMessageReactionColors =
                    ChatMessageReactionColors(secondaryColor, secondaryColor.copy(alpha = 0.5f))
                actorMessageReactionColors =
                    ChatMessageReactionColors(actorReferenceColor, actorReferenceColor.copy(alpha = 0.5f))
            }
        }
    }

    // Back press scrolls the container to its default page instead of passing the press on.
    WithBackPressHandler(onBackPressed = { cardContainer.scrollToPage(cardContainer.defaultPageIndex) }) {
        // --- MAIN UI ---
        CompositionLocalProvider(
            LocalChatColors provides chatColors,
            LocalLinkPreviewGenerator provides linkPreviewGenerator,
            LocalGameColors provides gameColors
        ) {
            // BoxWithConstraints is used so the background can be sized from the measured
            // constraints.
            BoxWithConstraints {
                // Background asset
                GameCardBackground(
                    gamePackage = gamePackage,
                    constraints = constraints,
                    modifier = Modifier.fillMaxSize()
                )
                // Main content of the chat
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    val actor = state.actor
                    // True when any player is Random or the state is Disabled. For example, a
                    // Loaded state with one Random player shows the header with isLoaded false.
                    val isRandomMatch = state.players.any { it.type == PlayerType.Random } || state is ChatCardState.Disabled
                    ChatCardHeader(
                        actor = actor,
                        matchContext = matchContext,
                        players = state.players,
                        voiceChat = state.voiceChat,
                        isLoaded = !isRandomMatch,
                        modifier = Modifier.fillMaxWidth(),
                        onEvent = { bloc.add(it) }
                    )
                    // Content depending on state
                    ChatCardContent(
                        bloc = bloc,
                        state = state,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Picks the card body for each state variant. Invalid reads LocalChatColors, so it expects
 * ChatCard to provide the colors.
 */
@Composable
private fun ChatCardContent(
    bloc: ChatCardBloc,
    state: ChatCardState,
    modifier: Modifier = Modifier,
) = when (state) {
    is ChatCardState.Loading -> Loading(modifier)
    is ChatCardState.Loaded -> {
        val chatState = state.chat
        // Remembered from the state's message text, so the typed text and scroll state survive
        // recomposition.
        val chatUIState = rememberChatUIState(chatState.messageText)
        val dispatchEvent = { event: ChatEvent -> bloc.add(ChatCardEvent.HandleChatEvent(event)) }
        // Only a one-on-one chat shows the opponent's name in the empty state
        val opponentName = state.players
            .takeIf { it.size == 2 }
            ?.firstOrNull { it.user?.userId != state.actor.userId }
            ?.user?.username
        // The config is rebuilt whenever the opponentName or the bloc changes, so the empty state
        // shows the current name and sends events to the current bloc.
        val config = remember(opponentName, bloc) {
            // The empty state gets a null name when there are not exactly two players, or when no
            // player other than the actor has a username.
            ChatUiConfig<ChatCardState.Loaded>(
                emptyState = {
                    DirectChatEmptyState(opponentName, dispatchEvent, buttonColor = Color.White)
                }
            )
        }
        ChatUi(
            state,
            chatState,
            config,
            dispatchEvent,
            Modifier.fillMaxSize(),
            chatUIState,
        )
    }
    is ChatCardState.Invalid -> Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val chatColors = LocalChatColors.current
        val isMatchOffer = state.matchContext.currentMatch is MatchOffer
        // The opponent is the first player without a user account. For a match offer, isWildcard
        // is true whatever the opponent type is.
        val opponent = state.players.firstOrNull { it.user == null }
        val isWildcard = opponent?.type == PlayerType.Wildcard
                || isMatchOffer
        val isAI = opponent?.type == PlayerType.AI
        val headline = when {
            // The order of the branches matters: a match offer is checked before isWildcard, so it
            // gets its own text even though isWildcard is also true.
            isMatchOffer -> stringResource(R.string.chat_card_match_offer_headline)
            isWildcard -> stringResource(R.string.chat_card_wildcard_headline)
            // Uses the NPC's first name when there is one, otherwise the default AI username
            // resource.
            isAI -> stringResource(R.string.chat_card_trainer_headline,
                opponent?.npc?.firstName
                    ?: stringResource(com.obledex.app.ui.foundation.R.string.default_ai_username)
            )
            else -> stringResource(R.string.chat_card_random_headline)
        }
        val subline = when {
            isMatchOffer -> stringResource(R.string.chat_card_match_offer_subline)
            isWildcard -> stringResource(R.string.chat_card_wildcard_subline)
            // An AI opponent shows only a headline, with no subline.
            isAI -> null
            else -> stringResource(R.string.chat_card_random_subline)
        }
        EmptyStateView(
            headline = headline,
            subline = subline,
            uri = EloEmptyStateUris.chatCard,
            headlineColor = chatColors.content,
            sublineColor = chatColors.content.copy(alpha = 0.7f)
        )
    }
    is ChatCardState.Disabled -> {
        val actor = state.actor
        // Uses the state's user first. Otherwise it takes the NPC first name of the first player
        // whose user id differs from the actor's, and a player without a user account also passes
        // that test. It can end up null.
        val username = state.user?.username
            ?: state.players.firstOrNull { it.user?.userId != state.actor.userId }?.npc?.firstName
        DirectChatDisabled(
            actor = actor,
            username = username,
            modifier = modifier
        )
    }
}
