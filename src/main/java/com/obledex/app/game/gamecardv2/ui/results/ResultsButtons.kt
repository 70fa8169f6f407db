/*
 * Draws the action row under a finished match's results, choosing its layout from a
 * ButtonsSelector that rememberButtonsSelector derives from ResultsViewModel.State. ResultsButtons
 * switches on that selector and shows one of these: a loading spinner, a max-rounds notice with an
 * optional way back to a group, training buttons, a close button with an explanation, or the
 * default continue button with a "more" menu. Every button reports the user's choice by calling
 * onEvent with a ResultsViewModel.Event, except the back-to-room button, which navigates through
 * Koin and dismisses the card directly. The continue button's label is built in two passes:
 * createButtonLabel picks the main text, and its String overload may append a styled line naming
 * players who left. The continue path can also show a Teaser once before the match continues,
 * tracked by two pieces of remembered state.
 */
package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.price
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonColors
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.ReceiveClicks
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R
import com.obledex.app.game.domain.mappers.playerName
import com.obledex.app.game.gamecardv2.ui.GameCardDefaults
import com.obledex.app.game.gamecardv2.ui.teaser.Teaser
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.ResultsViewModel
import com.obledex.app.game.gamecardv2.viewmodel.quit

import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

/**
 * Shared fixed width for the close, back-to-room and continue buttons, so they line up across the
 * different layouts.
 */
private val buttonWidth = 190.dp

// Resolves the navigator from the global Koin context, if one is running.
private fun navigate(screenName: ScreenName, args: Any? = null) {
    // GlobalContext.getOrNull returns null when no Koin application has been started, and the safe
    // calls then make this a no-op instead of a crash.
    GlobalContext.getOrNull()?.get<EloNavigation>()?.navigate(screenName, args)
}

@Composable
fun ResultsButtons(
    state: ResultsViewModel.State,
    areDetailsVisible: Boolean,
    enabled: Boolean,
    onEvent: (ResultsViewModel.Event) -> Unit,
    modifier: Modifier,
) {
    val defaultButtonColors = EloButtonDefaults.whiteButtonColors()
    val selector = rememberButtonsSelector(state = state)
    // Animates the row's opacity: it fades to 1 when a selector exists and to 0 when it is null,
    // so the layout appears and disappears smoothly rather than popping.
    val alpha by animateFloatAsState(targetValue = if (selector != null) 1f else 0f)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        Row(
            modifier = Modifier
                .defaultMinSize(minHeight = EloButtonDefaults.minHeight)
                .alpha(alpha),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (selector) {
                // With no selector nothing is composed, and the row keeps only its minimum height
                // at zero alpha.
                null -> {}
                is ButtonsSelector.CreatingMatch -> {
                    Box(
                        modifier = Modifier.height(EloButtonDefaults.minHeight),
                        contentAlignment = Alignment.Center
                    ) {
                        LoadingIndicator(
                            color = Color.White
                        )
                    }
                }

                is ButtonsSelector.MaxRoundsReached -> {
                    MaxRoundsReached(
                        reached = selector,
                        areDetailsVisible = areDetailsVisible,
                        onEvent = onEvent,
                        colors = defaultButtonColors,
                        modifier = Modifier.align(Alignment.Bottom)
                    )
                }

                is ButtonsSelector.Training -> {
                    Training(
                        startable = selector.matchStartable,
                        cost = state.communityCost,
                        colors = defaultButtonColors,
                        onEvent = onEvent
                    )
                }

                is ButtonsSelector.CloseGame -> {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The explanatory caption is shown only when the series has ended or the
                        // game is a preview; other CloseGame reasons show just the close button.
                        if (
                            selector.matchStartable is MatchStartable.SeriesEnded ||
                            selector.matchStartable == MatchStartable.GameIsPreview
                        ) {
                            // The caption fades out while details are expanded, so it does not sit
                            // on top of them.
                            AnimatedVisibility(
                                visible = !areDetailsVisible,
                                enter = fadeIn(),
                                exit = fadeOut(),
                            ) {
                                Text(
                                    text = if (selector.matchStartable == MatchStartable.GameIsPreview) {
                                        stringResource(
                                            if (state.revengePlayers?.size == 2) {
                                                R.string.game_card_results_both_need_elo_plus
                                            }
                                            else {
                                                R.string.game_card_results_all_need_elo_plus
                                            }
                                        )
                                    }
                                    else {
                                        stringResource(R.string.game_card_results_player_ended_series)
                                    },
                                    color = Color.White,
                                    style = EloTheme.typography.caption,
                                )
                            }
                        }
                        EloButton(
                            text = stringResource(R.string.game_card_results_close_match),
                            onClick = { onEvent(ResultsViewModel.Event.CloseMatch)},
                            modifier = Modifier.size(buttonWidth, EloButtonDefaults.minHeight),
                            colors = defaultButtonColors
                        )
                    }
                }

                else -> {
                    // Every selector case not matched above falls through to the default
                    // continue-plus-more layout.
                    ResultButtonWithMore(
                        state = state,
                        onEvent = onEvent,
                        colors = defaultButtonColors
                    )
                }
            }
        }
        // Drawn last, so it lies above the row and fills the whole Box. It is active exactly when
        // enabled is false and has an empty click handler.
        ReceiveClicks(
            modifier = Modifier.matchParentSize(),
            enabled = !enabled
        ) {}
    }
}

@Composable
private fun MaxRoundsReached(
    reached: ButtonsSelector.MaxRoundsReached,
    areDetailsVisible: Boolean,
    onEvent: (ResultsViewModel.Event) -> Unit,
    colors: EloButtonColors,
    modifier: Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The streak caption fades out while details are visible, but only when there is a group
        // button below it; without a groupKey it stays visible regardless.
        AnimatedVisibility(visible = !areDetailsVisible || reached.groupKey == null) {
            Text(
                text = stringResource(
                    R.string.game_card_results_last_match_of_streak,
                    reached.maxRounds,
                    reached.maxRounds,
                ),
                color = Color.White,
                style = EloTheme.typography.caption,
            )
        }

        if (reached.groupKey != null) {
            // Read here in composition because the onClick lambda runs outside composition and
            // cannot read the CompositionLocal itself.
            val state = LocalCardState.current
            EloButton(
                text = stringResource(R.string.game_card_results_back_to_room),
                onClick = {
                    navigate(ScreenName.GroupChat, reached.groupKey)
                    state.dismiss()
                },
                modifier = Modifier
                    .padding(
                        top = 12.dp
                    )
                    .size(buttonWidth, EloButtonDefaults.minHeight),
                colors = colors
            )
        }

    }
}

@Composable
private fun rememberButtonsSelector(state: ResultsViewModel.State): ButtonsSelector? {
    // Keyed on state, so the selector is recomputed only when a different (non-equal) state
    // arrives, not on every recomposition.
    return remember(state) {
        ButtonsSelector.valueOf(
            state.actor,
            state.matchStartable,
            state.result,
            state.revengeMatch,
            state.group,
            state.isCreatingMatch
        )
    }
}

@Composable
private fun RowScope.Training(
    startable: MatchStartable,
    cost: Cost?,
    colors: EloButtonColors,
    onEvent: (ResultsViewModel.Event) -> Unit
) {
    // Only a startable match offers two equal-weight buttons, continue training and find a random
    // player at a cost. Any other MatchStartable leaves just a close button.
    if (startable is MatchStartable.True) {
        EloButton(
            text = stringResource(R.string.game_card_results_continue_training),
            onClick = { onEvent(ResultsViewModel.Event.ContinueMatch) },
            modifier = Modifier
                .padding(start = 12.dp)
                .height(EloButtonDefaults.minHeight)
                .weight(1f),
            colors = colors
        )
        Spacer(Modifier.width(12.dp))
        ButtonWithCost(
            {
                Text(
                    text = stringResource(R.string.game_card_results_find_player),
                    style = EloTheme.typography.button,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            },
            modifier = Modifier
                .padding(end = 12.dp)
                .height(EloButtonDefaults.minHeight)
                .weight(1f),
            colors = GameCardDefaults.buttonWithPriceColors(),
            cost = cost,
            onClick = { onEvent(ResultsViewModel.Event.ChangePlayerToRandom) }
        )
    }
    else {
        EloButton(
            text = stringResource(R.string.game_card_results_close_match),
            onClick = { onEvent(ResultsViewModel.Event.CloseMatch)},
            modifier = Modifier.height(EloButtonDefaults.minHeight),
            colors = colors
        )
    }
}

@Composable
private fun RowScope.ResultButtonWithMore(
    state: ResultsViewModel.State,
    onEvent: (ResultsViewModel.Event) -> Unit,
    colors: EloButtonColors
) {

    val koin = currentKoinScope()
    val buildConfig = remember(koin) { koin.get<EloBuildConfig>() }

    val label = createButtonLabel(state)
    // Events from the "more" sheet are routed here; ContinueMatch goes through continueMatch,
    // which passes the same event instance on, and all other events are forwarded unchanged.
    val showMore = showMoreOverlay { event ->
        if (event is ResultsViewModel.Event.ContinueMatch) {
            continueMatch(onEvent, event)
        } else {
            onEvent(event)
        }
    }
    EloIconButton(
        painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_more),
        onClick = { showMore.value = true },
        modifier = Modifier.padding(start = 30.dp),
        colors = colors
    )
    // The teaser is offered every few rounds, and only when continuing has a price.
    val isTeaserAllowed = remember {
        // Example: in a non-Dev build, round 20 gives 20 % 10 == 0, so the teaser is allowed if a
        // price exists; round 15 is not. Dev builds use an interval of 2. The remember has no
        // keys, so this value is not recomputed when state changes.
        val teaserInterval = if (buildConfig.flavor == BuildFlavor.Dev) 2 else 10
        state.matchContext.round % teaserInterval == 0 && state.cost?.price != null
    }
    // Becomes true once the teaser has been composed, so later clicks continue directly and the
    // teaser shows at most once for this composable instance.
    val teaserVisible = remember { mutableStateOf(false) }
    // Set true by the first eligible click, which brings the Teaser into composition; onClose
    // resets it to false to remove the teaser again.
    val dismissed = remember { mutableStateOf(false) }
    if (dismissed.value && isTeaserAllowed) {
        // Marked as shown while composing the teaser, which sends the next button click straight
        // to continueMatch.
        teaserVisible.value = true
        Teaser(
            actor = state.actor,
            matchContext = state.matchContext,
            onClose = { x ->
                if (dismissed.value && x) {
                    continueMatch(onEvent)
                }
                dismissed.value = false
            },
        )
    }
    ButtonWithCost(
        {
            Text(
                text = label,
                style = EloTheme.typography.button,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        },
        modifier = Modifier
            .weight(1f)
            .padding(start = 12.dp, end = 12.dp)
            .size(buttonWidth, EloButtonDefaults.minHeight),
        colors = GameCardDefaults.buttonWithPriceColors(),
        cost = state.cost,
        onClick = {
            if (!teaserVisible.value && isTeaserAllowed) {
                dismissed.value = true
            }
            else {
                continueMatch(onEvent)
            }
        }
    )
    Spacer(
        Modifier
            .width(36.dp)
            .padding(end = 30.dp))
}

@Composable
private fun createButtonLabel(state: ResultsViewModel.State): AnnotatedString {
    // Example: maxRounds 5 with round 2 gives 2 < 4, so "to match 3 of 5"; round 3 fails 3 < 4 and
    // uses the last-match label. Without maxRounds, the label falls through to the revenge and
    // continue choices below.
    val text = state.result.maxRounds?.let { maxRounds ->
        val round = state.result.round

        if (round < maxRounds -1) {
            stringResource(R.string.game_card_results_to_match_of, round + 1, maxRounds)
        }
        else {
            stringResource(R.string.game_card_results_to_last_match)
        }
    }
    ?: if (state.revengeMatch != null) {
        stringResource(
            if (state.oneLastRound)
                R.string.game_card_results_accept_revenge_last_round
            else
                R.string.game_card_results_accept_revenge
        )
    }
    else {
        // A revenge label is used when some AI player with an npcId did not rank first; a missing
        // entry in playerResults also counts, because null is not equal to 1.
        if (
            state.result.players.any { player ->
                player.type == PlayerType.AI &&
                player.npcId != null &&
                state.playerResults [player.index]?.rank != 1
            }
        ) {
            stringResource(
                if (state.oneLastRound)
                    R.string.game_card_results_accept_revenge_last_round
                else
                    R.string.game_card_results_accept_revenge
            )
        }
        else {
            stringResource(
                if (state.oneLastRound)
                    R.string.game_card_results_continue_match_last_round
                else
                    R.string.game_card_results_continue_match
            )
        }
    }
    return createButtonLabel(text, state)
}

@Composable
private fun createButtonLabel(
    text: String,
    state: ResultsViewModel.State
): AnnotatedString {
    // A player counts as inactive if they are flagged quit or their underlying Player has a
    // quitReason; players not of type Player are judged by the quit flag alone.
    val playerCount = state.players.count { p -> !(p.quit || (p.player as? Player)?.quitReason != null) }
    // Leavers are named only when the match started with more than two players and enough players
    // remain for the game package. Example: 4 players, 1 left, minPlayerCount 3 gives 3 >= 3, so
    // the name is appended; with minPlayerCount 4 no suffix is added.
    val inactivePlayers: List<GameCardPlayer> = if (
        state.players.size > 2 &&
        playerCount >= state.matchContext.gamePackage.minPlayerCount &&
        state.players.any { p -> p.quit || (p.player as? Player)?.quitReason != null }
    ) {
        state.players.filter { p -> p.quit || (p.player as? Player)?.quitReason != null }
    }
    else {
        emptyList()
    }
    val context = LocalContext.current
    // With no inactive players, the label is just the plain text with no extra line or styling.
    return if (inactivePlayers.isEmpty()) {
        AnnotatedString(text)
    }
    else {
        buildAnnotatedString {
            append(text)
            appendLine()
            // The second line uses the overline typography so the leaver names read smaller than
            // the main label.
            withStyle(EloTheme.typography.overline.toSpanStyle()) {
                append(
                    context.getString(
                        R.string.game_card_results_without_players,
                        inactivePlayers.joinToString { playerName(it, context.resources) }
                    )
                )
            }
        }
    }
}

private fun continueMatch(
    onEvent: (ResultsViewModel.Event) -> Unit,
    event: ResultsViewModel.Event.ContinueMatch? = null
) {
    // Passing no event sends the plain ContinueMatch object. Passing one forwards that exact
    // instance, which lets the more-sheet path keep its own event.
    onEvent(event ?: ResultsViewModel.Event.ContinueMatch)
}

@Composable
private fun showMoreOverlay(
    onEvent: (ResultsViewModel.Event) -> Unit
): MutableState<Boolean> = showActionSheet { flag ->
    MoreView(
        onEvent = { event ->
            flag.value = false
            onEvent(event)
        }
    )
}
