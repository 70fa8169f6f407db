/*
 * Shows a floating column of badges for chat match offers the actor can still act on but whose
 * messages are scrolled out of view. ChatMatchOffers keeps the badge list in a remembered
 * MutableState, and ComputeMatchOffers fills it on every composition. ComputeMatchOffers first
 * filters the offers off the main thread, then tracks the first and last visible list indices.
 * After a short pause it drops any offer whose message is on screen. MatchOffer draws each badge,
 * and tapping a badge scrolls the list to its message; the column is hidden while the keyboard is
 * open.
 */
package com.obledex.app.chat.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.chat.R
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.chat.model.ChatItem
import com.obledex.app.chat.model.ChatMessageItem
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.snapshotFlow
import kotlin.Pair
import kotlin.collections.first
import kotlin.collections.firstOrNull
import kotlin.collections.lastOrNull
import kotlin.to

// Active offers the actor created, or can still join
internal fun computePossibleMatchOffers(
    actor: User,
    messages: List<ChatItem>
): List<Pair<ChatMessageItem, MatchOffer>> = buildList(16) {
    // The offer is read from the first message's payload. Items whose payload is not
    // ChatMessagePayload.MatchOffer, or whose matchOffer is not the MatchOffer model, give null
    // and are skipped.
    messages.filterIsInstance<ChatMessageItem>().forEach { item ->
        val offer = (item.messages.first().payload as? ChatMessagePayload.MatchOffer)
            ?.matchOffer as? MatchOffer
        if (offer != null && offer.isActive) {
            // The creator always sees an active offer. Anyone else sees it only if there is a free
            // seat and they are not already a player. For example, with maxPlayerCount 4 and three
            // other players, the offer is kept; with four players it is dropped.
            if (offer.creatorId == actor.userId ||
                (offer.players.size < offer.maxPlayerCount &&
                        offer.players.all { it.userId != actor.userId })
            ) {
                add(item to offer)
            }
        }
    }
}

/**
 * Results are written into the caller's matchOffers state rather than returned, so the caller
 * reads the filtered list directly.
 */
@Composable
private fun ComputeMatchOffers(
    user: User,
    list: List<ChatItem>,
    state: LazyListState,
    matchOffers: MutableState<List<Pair<ChatMessageItem, MatchOffer>>>
) {
    // Keyed on list, so a new message list restarts the work on Dispatchers.Default.
    // produceState's value is not reset on restart, so the previous result stays shown until the
    // new one is ready.
    val possibleMatchOffers = produceState<List<Pair<ChatMessageItem, MatchOffer>>>(
        initialValue = emptyList(),
        list
    ) {
        value = withContext(Dispatchers.Default) { computePossibleMatchOffers(user, list) }
    }
    val indices = produceState<Pair<Int?, Int?>>(
        initialValue = null to null,
        state
    ) {
        // snapshotFlow emits only when the first or last visible index actually changes. Plain
        // scrolling within the same items therefore does not restart the filter below.
        snapshotFlow {
            state.layoutInfo.visibleItemsInfo.firstOrNull()?.index to state.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        }.onEach {
            value = it
        }.collect()
    }

    // Only offers whose messages are currently scrolled out of view
    val visibleMatchOffers = produceState<List<Pair<ChatMessageItem, MatchOffer>>>(
        initialValue = emptyList(),
        indices.value.first,
        indices.value.second,
        possibleMatchOffers.value
    ) {
        delay(100.milliseconds)
        // Visible keys are read fresh after the delay and compared with item.id. This relies on
        // the list items being keyed by their chat item id.
        val visibleKeys = state.layoutInfo.visibleItemsInfo.mapTo(hashSetOf()) { it.key }
        value = possibleMatchOffers.value
            .filter { it.first.id !in visibleKeys }
    }

    // Copying the latest filtered list into the caller's state on each composition is what makes
    // ChatMatchOffers redraw when the filter result changes.
    matchOffers.value = visibleMatchOffers.value
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatMatchOffers(
    actor: User,
    messages: List<ChatItem>,
    state: LazyListState,
    indices: Map<Any, Int>,
    modifier: Modifier = Modifier,
    scope: CoroutineScope
) {
    val matchOffers =
        remember { mutableStateOf(emptyList<Pair<ChatMessageItem, MatchOffer>>()) }

    ComputeMatchOffers(actor, messages, state, matchOffers)

    androidx.compose.animation.AnimatedVisibility(
        visible = !WindowInsets.isImeVisible && matchOffers.value.isNotEmpty(),
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column {
            matchOffers.value.forEachIndexed { index, (item, offer) ->
                (item.messages.first().payload as? ChatMessagePayload.MatchOffer)
                    ?.gamePackage?.let { gp ->
                        MatchOffer(
                            actor,
                            offer,
                            gp,
                            modifier = Modifier
                                .padding(
                                    top = if (index > 0)
                                        12.dp
                                    else
                                        0.dp
                                )
                                .clickable {
                                    // indices maps an item id to its list position. An id missing
                                    // from the map makes the tap do nothing. The scroll is
                                    // launched in scope because animateScrollToItem suspends.
                                    indices[item.id]?.let {
                                        scope.launch { state.animateScrollToItem(it) }
                                    }
                                }
                        )
                    }
            }
        }
    }
}


@Composable
private fun MatchOffer(
    user: User,
    offer: MatchOffer,
    gp: GamePackage,
    modifier: Modifier = Modifier
) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // True when the user created the offer and at least minPlayerCount players have joined. In
        // that case the badge invites the creator to start the match.
        val hasStartedAndCreator =
            offer.creatorId == user.userId &&
                    offer.players.size >= offer.minPlayerCount
        // remember has no key, so the starting alpha is fixed at first composition. The effect
        // below snaps it to 0 whenever it starts anyway.
        val hasStartedAndCreatorAlpha = remember {
            Animatable(
                if (hasStartedAndCreator)
                    0f
                else
                    1f
            )
        }

        if (hasStartedAndCreator) {
            LaunchedEffect(offer, hasStartedAndCreator) {
                hasStartedAndCreatorAlpha.snapTo(0f)
                // This loops from 0 to 1 over 1000 ms and back, and only stops when the effect is
                // cancelled. That happens when the offer changes or the condition turns false.
                // After that the alpha stays at its last value, but the border width is then 0.
                hasStartedAndCreatorAlpha.animateTo(1f, infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ))
            }
        }

        // Reading the animated alpha here recomposes the icon on every animation frame, which
        // makes the border pulse.
        BorderedGameIcon(
            url = gp.iconUrl,
            modifier = Modifier
                .padding(bottom = 6.dp)
                .size(56.dp),
            borderWidth = if (hasStartedAndCreator)
                2.dp
            else
                0.dp,
            borderColor = EloTheme.colors.secondaryColor.copy(alpha = hasStartedAndCreatorAlpha.value)
        )

        // The creator's ready badge gets the primary-to-secondary gradient; every other badge uses
        // the game package's own background colour.
        val backgroundModifier =
            if (hasStartedAndCreator) {
                Modifier.background(
                    Brush.horizontalGradient(
                        listOf(
                            EloTheme.colors.primaryColor,
                            EloTheme.colors.secondaryColor
                        )
                    ),
                    TitleShape
                )
            } else {
                Modifier.background(Color(gp.backgroundColor), TitleShape)
            }

        // The label shows either the start text or the number of free seats. For example,
        // maxPlayerCount 4 with 1 player passes 3 to the string.
        Text(
            text = if (hasStartedAndCreator)
                stringResource(R.string.chat_match_offer_offscreen_start)
            else
                stringResource(
                    R.string.chat_match_offer_offscreen_n_left,
                    offer.maxPlayerCount - offer.players.size
                ),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .width(44.dp)
                .height(19.dp)
                .then(backgroundModifier)
                .border(2.dp, EloTheme.colors.baseColor, TitleShape)
                .padding(top = 2.dp),
            color = Color(gp.textColor),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = EloTheme.typography.overlineBold
        )
    }
}

@Composable
fun BorderedGameIcon(
    url: String,
    modifier: Modifier = Modifier,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Unspecified
) {
    GameIcon(url, modifier) {
        // The border box is drawn only when a positive width and a specified colour are both
        // given. With the default arguments, no border is drawn at all.
        if (borderWidth > 0.dp && borderColor != Color.Unspecified) {
            Box(
                Modifier
                    .matchParentSize()
                    .border(width = borderWidth, color = borderColor, shape = EloShapes.game)
            )
        }
    }
}
