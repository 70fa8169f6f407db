/*
 * Hosts the Compose chat UI of a match's chat card inside an Android View and renders it from the
 * bloc's ChatCardState. Content draws nothing while the view is not VISIBLE. When a different
 * MatchContext instance arrives, it recomputes the shared ChatColors from the game package. It
 * then layers the game's background image under a header and a body chosen by state type. The
 * result of each touch dispatch is recorded so a parent can ask whether the last event was
 * consumed, and user actions go back through bloc?.add.
 */
package com.obledex.app.game.chatcard.ui

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.ui.ChatColors
import com.obledex.app.chat.ui.ChatMessageReactionColors
import com.obledex.app.chat.ui.ChatUi
import com.obledex.app.chat.ui.ChatUiState
import com.obledex.app.chat.ui.DirectChatDisabled
import com.obledex.app.chat.ui.DirectChatEmptyState
import com.obledex.app.chat.ui.LocalChatColors
import com.obledex.app.chat.ui.LocalLinkPreviewGenerator
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.LinkPreviewGenerator
import com.obledex.app.game.R
import com.obledex.app.game.chatcard.bloc.ChatCardEvent
import com.obledex.app.game.chatcard.bloc.ChatCardState
import org.koin.core.context.GlobalContext

class ChatCardComposeView(context: Context) : AbstractBlocComposeView<ChatCardState, ChatCardEvent>(context) {
    val logger = EloLogger()

    val chatColors = ChatColors()
    /**
     * Resolved once from Koin's root scope at construction, so Koin must already be started when
     * this view is created.
     */
    val generator = GlobalContext.get().scopeRegistry.rootScope.get<LinkPreviewGenerator>()

    /**
     * The context whose colors were last written into chatColors. Content compares it by reference
     * to decide when to recompute them.
     */
    var matchContext: MatchContext? = null

    init {
        isNestedScrollingEnabled = false
        logger.debug { "init" }
    }

    private var lastDispatchedTouchEventHandled: Boolean = false // result of the last dispatchTouchEvent call

    /**
     * Returns whether the most recent touch event was handled by this view or its children. A
     * parent can read it to decide whether to intercept; the value stays stale until the next
     * event is dispatched.
     */
    fun disallowInterceptTouchEvents(): Boolean {
        return lastDispatchedTouchEventHandled
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        lastDispatchedTouchEventHandled = super.dispatchTouchEvent(event)
        return lastDispatchedTouchEventHandled
    }

    /**
     * Held at view level rather than inside composition, so typed text survives recompositions and
     * any rebuild of the ChatUiState that shares it.
     */
    private val messageState = mutableStateOf(TextFieldValue())
    val visible = mutableStateOf(false)
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        logger.debug { "setVisibility: $visibility" }
        // Because visible is Compose state, this write triggers recomposition. INVISIBLE and GONE
        // both count as hidden.
        visible.value = visibility == View.VISIBLE
    }

    @Composable
    override fun Content(state: ChatCardState) = EloTheme {
        ProvideKeyboardInsets {
            logger.debug("Content: visible=${visible.value}")
            // While hidden, nothing is emitted and the color update below is skipped, so colors
            // catch up on the first visible composition.
            if (!visible.value) return@ProvideKeyboardInsets

            // This is a reference check, so an equal but new MatchContext still recomputes colors.
            // When both are null, as on a first composition without a context, chatColors keep
            // their defaults.
            if (state.matchContext !== matchContext) {
                matchContext = state.matchContext
                val textColor = state.matchContext?.gamePackage?.let {
                    Color(it.textColor)
                } ?: Color.White
                chatColors.content = textColor
                chatColors.eloContent = chatColors.content
                chatColors.linkColor = chatColors.content
                // Uses the package's journeyHighlightColor only when gameJson has a non-null
                // journeyHighlightColor and a gamePackage exists. Otherwise it falls back to the
                // package text color, and then to Unspecified. It reads the field assigned just
                // above, which now equals state.matchContext.
                val highlight = matchContext?.gameJson?.journeyHighlightColor?.let {
                    matchContext?.gamePackage?.let {
                        Color(it.journeyHighlightColor)
                    }
                } ?: matchContext?.gamePackage?.let {
                    Color(it.textColor)
                } ?: Color.Unspecified
                // Reference backgrounds use the highlight at 30% alpha, while reaction borders
                // below use 50%.
                chatColors.userReferenceBackgroundColor = highlight.copy(alpha = 0.3f)
                chatColors.actorReferenceForegroundColor = highlight
                chatColors.actorReferenceBackgroundColor = highlight.copy(alpha = 0.3f)
                chatColors.userMessageReactionColors = ChatMessageReactionColors(
                    content = textColor,
                    containerBorder = textColor.copy(alpha = 0.5f),
                )
                chatColors.actorMessageReactionColors = ChatMessageReactionColors(
                    content = highlight,
                    containerBorder = highlight.copy(alpha = 0.5f),
                )
            }

            // Makes the computed colors and the link preview generator available to every chat
            // composable below.
            CompositionLocalProvider(
                LocalChatColors provides chatColors,
                LocalLinkPreviewGenerator provides generator,
            ) {
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart,
                ) {
                    // An empty string is passed when there is no game package or background URL.
                    EloImage(
                        image = state.matchContext?.gamePackage?.backgroundUrl ?: "",
                        modifier = Modifier
                            .fillMaxSize(),
                        contentDescription = null,
                        transformations = { transformations(CropTransformation.TOP_CENTER) },
                    )
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ChatCardHeader(
                            actor = state.actor,
                            matchContext = state.matchContext,
                            players = state.players,
                            voiceChat = state.voiceChat,
                            allowAudioCall = state.players.none { it.type == PlayerType.Random } && state !is ChatCardState.Disabled,
                            modifier = Modifier
                                .fillMaxWidth(),
                            onEvent = { bloc?.add(it) }
                        )
                        // weight(1F) gives the body all the height left in the Column below the
                        // header.
                        ChatCardContent(state, Modifier.weight(1F).fillMaxWidth())
                    }
                }
            }
        }
    }

    @Composable
    internal fun ChatCardContent(state: ChatCardState, modifier: Modifier = Modifier) {
        when (state) {
            is ChatCardState.Loading -> {
                Loading(modifier = modifier)
            }
            is ChatCardState.Invalid -> Box(modifier = modifier, contentAlignment = Alignment.Center) {
                // Picks the empty-state copy by precedence: match offer first, then a Wildcard as
                // the first user-less player, then an AI as that player, else random. For example,
                // if the first player without a user is AI and the match is not an offer, the
                // trainer headline shows with no subline.
                val isMatchOffer = state.matchContext.currentMatch is MatchOffer
                val isWildcardMatch = (state.players.firstOrNull { it.user == null })?.type == PlayerType.Wildcard
                    || isMatchOffer
                val isTrainerMatch = (state.players.firstOrNull { it.user == null })?.type == PlayerType.AI
                val headline = when {
                    isMatchOffer -> R.string.chat_card_match_offer_headline
                    isWildcardMatch -> R.string.chat_card_wildcard_headline
                    isTrainerMatch -> R.string.chat_card_trainer_headline
                    else -> R.string.chat_card_random_headline
                }
                val subline = when {
                    isMatchOffer -> R.string.chat_card_match_offer_subline
                    isWildcardMatch -> R.string.chat_card_wildcard_subline
                    isTrainerMatch -> null
                    else -> R.string.chat_card_random_subline
                }
                EmptyStateView(
                    title = stringResource(headline),
                    text = subline?.let {
                        stringResource(it)
                    },
                    image = EloEmptyStateUris.chatCard,
                    textColor = chatColors.content,
                    color = chatColors.content.copy(alpha = 0.7F),
                )
            }
            is ChatCardState.Disabled -> DirectChatDisabled(
                actor = state.actor,
                opponent = state.user,
                relationship = state.relationship,
                modifier = modifier,
            )
            is ChatCardState.Loaded -> {
                // Chat events are wrapped in HandleChatEvent so the card's bloc receives them as
                // its own event type.
                val onEvent: (ChatEvent) -> Unit = { bloc?.add(ChatCardEvent.HandleChatEvent(it)) }
                // An opponent name is found only in a two-player match: it is the first player
                // whose userId differs from the actor's. With any other player count, or when that
                // player has no user, it is null.
                val opponent = state.players.takeIf { it.size == 2 }
                    ?.firstOrNull { it.user?.userId != state.actor.userId }?.user?.username
                // remember is keyed on opponent, so this ChatUiState is rebuilt when the opponent
                // name changes. Other later Loaded states keep using it until the branch leaves
                // composition.
                val uiState = remember(opponent) {
                    ChatUiState(
                        emptyStateContent = {
                            DirectChatEmptyState(
                                username = opponent,
                                onEvent = onEvent,
                                color = Color.White,
                            )
                        },
                        messageInputState = messageState,
                    )
                }
                // The full Loaded state is passed along with its chat messages, and the remembered
                // uiState supplies the empty-state content and the shared input field.
                ChatUi(
                    state = state,
                    messages = state.chat,
                    uiState = uiState,
                    onEvent = onEvent,
                    modifier = Modifier.fillMaxSize(),
                )
            }
            else -> {
                // ignore
            }
        }
    }
}
