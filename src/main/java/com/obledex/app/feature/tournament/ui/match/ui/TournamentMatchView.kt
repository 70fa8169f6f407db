/*
 * Renders the tournament match screen from a TournamentMatchViewModel state. TournamentMatch finds
 * the view model, collects its state and passes it to TournamentMatchContent, with the model's add
 * as the event sink. TournamentMatchContent draws the game package background and then picks a
 * loading, finished, error or loaded view from the state type. For a loaded match,
 * rememberLayoutState divides the height left under the square board, and the resulting
 * TournamentMatchLayoutState tells Header whether to show the stripe and ranking row. One
 * emojisExpanded flag is shared by the background, the header click catcher and the loaded
 * content, so a click outside the emojis collapses them.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import android.graphics.drawable.ColorDrawable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ReceiveClicks
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.buttons.EloIconButton
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.unit.ceil
import com.obledex.app.compose.ui.unit.floor
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameManualArgs
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentLeaderboardEntry
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel
import com.obledex.app.feature.tournament.ui.tournament.ui.ActorRanking
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import kotlin.math.ceil
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Splits the height left under the board among the optional emoji row, the actor ranking row and
 * the game package stripe, in that priority order. Each part is taken only if it fits in what
 * remains. For example, if exactly ActorRankingHeight + 1.dp is left after the emojis, the ranking
 * is shown and the stripe gets 0.dp.
 */
@Composable
private
fun rememberLayoutState(constraints: BoxWithConstraintsScope, allowEmojis: Boolean): TournamentMatchLayoutState {
    val density = LocalDensity.current
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // The result is recomputed when the constraints, the status bar height or allowEmojis
    // change.
    return remember(constraints.maxWidth, constraints.maxHeight, statusBarHeight, allowEmojis) {
        // The board is square, so it takes as much height as the screen is wide.
        val boardHeight = constraints.maxWidth.ceil()
        // Rounding the screen height down and the board height up means the computed leftover is
        // never larger than the real one.
        var available = constraints.maxHeight.floor() - statusBarHeight - boardHeight -
            TournamentMatchDefaults.FixedHeaderHeight - TournamentMatchDefaults.InfoTextHeightWithPadding -
            TournamentMatchDefaults.PlayerHeight

        // Emojis are tested and subtracted first, so they win over the ranking and the stripe when
        // space is short.
        val withEmojis = allowEmojis && available >= TournamentMatchDefaults.EmojisRowHeight
        if (withEmojis) {
            available -= TournamentMatchDefaults.EmojisRowHeight
        }

        // The extra 1.dp is room for the 1dp divider that Header draws above ActorRanking.
        val withActorRanking = available >= TournamentMatchDefaults.ActorRankingHeight + 1.dp
        // The stripe gets whatever remains, capped at StripeHeightExpanded, and is dropped to 0.dp
        // when that is less than StripeHeight. Header skips the stripe when its height is 0.dp.
        val stripeHeight = min(
            if (withActorRanking) available - (TournamentMatchDefaults.ActorRankingHeight + 1.dp) else available,
            TournamentMatchDefaults.StripeHeightExpanded
        ).takeIf { it >= TournamentMatchDefaults.StripeHeight } ?: 0.dp

        TournamentMatchLayoutState(stripeHeight, withActorRanking, withEmojis)
    }
}

/**
 * Resolves the match view model in two steps. It first takes the composition's LocalViewModel,
 * then falls back to the current navigator screen's view model, and throws
 * IllegalArgumentException naming the screen when neither exists. The state is collected with
 * currentState as its initial value.
 */
@Composable
public
fun TournamentMatch() {
    val scope = GlobalContext.get().scopeRegistry.rootScope
    val eloNavigation = scope.get<EloNavigation>()

    val viewModel = LocalViewModel.current ?: eloNavigation.navigatorController.state.value.currentScreen?.viewModel ?: throw IllegalArgumentException("no view model associated with screen ${eloNavigation.navigatorController.state.value.currentScreen?.name}")
    // A model that is not the match model is cast to NavigationViewModel and asked for the match
    // model; any other type fails the cast at runtime.
    val matchViewModel =
        if (viewModel is TournamentMatchViewModel) viewModel else (viewModel as NavigationViewModel).getViewModel(TournamentMatchViewModel::class) as TournamentMatchViewModel

    TournamentMatchContent(
        matchViewModel.collectAsState(matchViewModel.currentState).value,
        matchViewModel::add
    )
}

@Composable
private
/**
 * Holds the screen-wide emojisExpanded flag above every state branch, so the background and the
 * loaded layout read and clear the same value.
 */
fun TournamentMatchContent(state: TournamentMatchViewModel.State, onEvent: (TournamentMatchViewModel.Event) -> Unit) {
    val gp = state.gamePackage

    val emojisExpanded = remember { mutableStateOf(false) }
    val actorRank = (state as? TournamentMatchViewModel.State.Loaded)?.actorRank
    val colors = EloTheme.colors
    // Remembered without keys, so the placeholder keeps the base color from the first composition
    // even if the theme colors change later.
    val placeholderDrawable = remember { ColorDrawable(colors.baseColor.toArgb()) }

    // The background click handler is enabled only while the emojis are expanded, and it only
    // collapses them. A missing game package gives an empty URL, which leaves the placeholder
    // showing.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        EloImage(
            gp?.backgroundUrl ?: "",
            Modifier
                .fillMaxSize()
                .clickableNoIndication(enabled = emojisExpanded.value) { emojisExpanded.value = false },
            contentScale = ContentScale.Crop,
            requestBuilder = {
                transformations(CropTransformation.CENTER_CROP)
                placeholder(placeholderDrawable)
            }
        )

        when (state) {
            is TournamentMatchViewModel.State.Loading -> {
                // Uses the game package's text color when a package is known, otherwise the theme
                // content color.
                val contentColor = gp?.run { Color(textColor) } ?: colors.contentColor

                // The reload button and the pulsing label are offered only while results are being
                // acknowledged; a plain load shows just the spinner.
                TournamentMatchLoading(
                    color = contentColor,
                    reloadCount = state.reloadCount,
                    modifier = Modifier.fillMaxSize(),
                    withReload = state.isAcknowledgeResults,
                    label = if (state.isAcknowledgeResults) stringResource(R.string.tournament_match_acknowledging_results) else null,
                    onReload = { onEvent(TournamentMatchViewModel.Event.Reload()) }
                )
            }

            is TournamentMatchViewModel.State.Finished -> {
                TournamentMatchFinished(state, onEvent)
            }

            is TournamentMatchViewModel.State.Error -> {
                TournamentMatchError(
                    gamePackage = gp,
                    quittingMatch = state.quittingMatch,
                    onReload = { onEvent(TournamentMatchViewModel.Event.Reload()) },
                    onHandleBack = { onEvent(TournamentMatchViewModel.Event.HandleBack) },
                    onReportError = { onEvent(TournamentMatchViewModel.Event.ReportError) }
                )
            }

            is TournamentMatchViewModel.State.Loaded -> {
                // Passes this BoxWithConstraintsScope so the layout split follows the screen size.
                val layout = rememberLayoutState(this, state.allowEmojis)

                // stateName gets the runtime class name of a Loaded state. Header compares it with
                // the Error class name, so on this path the quit button opens the dialog instead
                // of going back.
                TournamentMatchLayout(
                    user = state.actor,
                    entry = actorRank,
                    tournament = state.tournament,
                    gamePackage = gp,
                    matchContext = state.matchContext,
                    onEvent = onEvent,
                    stateName = state.javaClass.simpleName,
                    layout = layout,
                    emojisExpanded = emojisExpanded
                ) {
                    TournamentMatchLoaded(state, layout, emojisExpanded, onEvent)
                }
            }
        }
    }
}

@Composable
public
/**
 * Shows a centered spinner, an optional pulsing label under it and, when withReload is set, a
 * reload icon in the top end corner. The status bar padding keeps the content clear of the status
 * bar.
 */
fun TournamentMatchLoading(
    color: Color,
    reloadCount: Int,
    modifier: Modifier = Modifier,
    withReload: Boolean = false,
    label: String? = null,
    onReload: () -> Unit = {}
) {
    Box(modifier.statusBarsPadding()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                color = color,
                strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth
            )

            label?.let {
                // The alpha runs linearly from 0 to 1 over 750 ms and back again, so the label
                // pulses once every 1.5 s.
                val alpha by rememberInfiniteTransition().animateFloat(
                    initialValue = 0.0f,
                    targetValue = 1.0f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(durationMillis = 750, easing = LinearEasing),
                        repeatMode = RepeatMode.Reverse
                    )
                )
                Text(
                    text = it,
                    color = color,
                    modifier = Modifier
                        .padding(start = 30.dp, top = 12.dp, end = 30.dp)
                        .alpha(alpha),
                    style = EloTheme.typography.body2,
                    textAlign = TextAlign.Center
                )
            }
        }

        if (withReload) {
            // The reload button fades in only after a while without progress.
            val reloadAlpha = remember { Animatable(0.0f) }

            // Keyed on reloadCount, so each new count cancels a pending wait, hides the button and
            // restarts the 10-second timer. For example, a reload at time zero keeps the button
            // hidden until about 10 s plus the fade-in.
            LaunchedEffect(reloadCount) {
                reloadAlpha.animateTo(0.0f)
                delay(10.seconds)
                reloadAlpha.animateTo(1.0f)
            }

            // Receives whether the alpha is nonzero, which ties the button's state to its
            // visibility while it is hidden.
            EloIconButton(
                onReload,
                Modifier
                    .alpha(reloadAlpha.value)
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 12.dp),
                reloadAlpha.value != 0.0f
            ) {
                Icon(painterResource(AssetsR.drawable.icon_reload), null, Modifier.size(24.dp), tint = color)
            }
        }
    }
}

@Composable
public
/**
 * Offers three ways out of a failed match: reload, quit through HandleBack, or report the error.
 * All are wrapped in BusyIndicator driven by quittingMatch. Text follows the game package text
 * color when a package is given.
 */
fun TournamentMatchError(
    gamePackage: GamePackage?,
    quittingMatch: Boolean,
    onReload: () -> Unit,
    onHandleBack: () -> Unit,
    onReportError: () -> Unit
) {
    val contentColor = gamePackage?.run { Color(textColor) } ?: EloTheme.colors.contentColor

    BusyIndicator(quittingMatch, color = contentColor) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(FoundationR.string.dialog_title_error),
                color = contentColor,
                modifier = Modifier.padding(horizontal = 30.dp),
                style = EloTheme.typography.body2,
                textAlign = TextAlign.Center
            )

            EloButton(
                onClick = onReload,
                modifier = Modifier.padding(top = 30.dp)
            ) {
                Text(stringResource(R.string.tournament_match_reload))
            }

            EloButton(
                onClick = onHandleBack,
                modifier = Modifier.padding(top = 15.dp)
            ) {
                Text(stringResource(R.string.fullscreen_game_quit))
            }

            EloTextButton(
                onReportError,
                stringResource(R.string.tournament_match_contact_support),
                contentColor,
                Modifier.padding(top = 12.dp)
            )
        }
    }
}

@Composable
private
/**
 * Stacks the header above the match UI supplied by the caller. The header sits in a Box so a click
 * catcher can cover exactly its area.
 */
fun TournamentMatchLayout(
    user: User?,
    entry: TournamentLeaderboardEntry?,
    tournament: Tournament?,
    gamePackage: GamePackage?,
    matchContext: AbstractMatchContext?,
    onEvent: (TournamentMatchViewModel.Event) -> Unit,
    stateName: String?,
    layout: TournamentMatchLayoutState,
    emojisExpanded: MutableState<Boolean>,
    matchUi: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Header(
                    user = user,
                    entry = entry,
                    tournament = tournament,
                    gamePackage = gamePackage,
                    matchContext = matchContext,
                    stateName = stateName,
                    layout = layout,
                    onEvent = onEvent
                )
            }
            // A click on the header collapses the expanded emojis.
            ReceiveClicks(
                Modifier.matchParentSize(),
                emojisExpanded.value
            ) { emojisExpanded.value = false }
        }

        matchUi()
    }
}

@Composable
private
/**
 * Builds the header top to bottom. A status bar strip in the package background color comes first,
 * then the optional stripe and the title bar. Below them comes the ranking row, shown only when
 * the layout has room, the tournament is Regular and a game package is known. The title bar holds
 * the quit or back button on the start side, the match badge in the center, and reload and help
 * icons on the end side.
 */
fun Header(
    user: User?,
    entry: TournamentLeaderboardEntry?,
    tournament: Tournament?,
    gamePackage: GamePackage?,
    matchContext: AbstractMatchContext?,
    stateName: String?,
    layout: TournamentMatchLayoutState,
    onEvent: (TournamentMatchViewModel.Event) -> Unit
) {
    // Error is detected by comparing simple class names, because the caller passes only the
    // state's name and not the state itself.
    val hasError = stateName == TournamentMatchViewModel.State.Error::class.simpleName
    val colors = EloTheme.colors

    EloSurface(color = Color.Unspecified, elevation = 20.dp) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Status bar.
            val statusBarColor = if (gamePackage != null) {
                Color(gamePackage.backgroundColor)
            } else {
                colors.baseColor
            }

            Box(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(statusBarColor)
            )

            // Game package stripe.
            if (layout.stripeHeight > 0.dp) {
                GamePackageStripe(
                    gamePackage,
                    Modifier
                        .fillMaxWidth()
                        .height(layout.stripeHeight),
                    colors.baseColor,
                    CropTransformation.TOP_CENTER
                )
            }

            // Title bar.
            val titleBarColor = gamePackage?.backgroundColor?.let {
                // Tints the base color with the package background at 10% alpha. Without a
                // package, the plain base color is used, and the same color is reused for the
                // ranking row.
                Color(it).copy(alpha = 0.1f).compositeOver(EloTheme.colors.baseColor)
            } ?: EloTheme.colors.baseColor

            Box(
                Modifier
                    .fillMaxWidth()
                    .height(TournamentMatchDefaults.FixedHeaderHeight)
                    .background(titleBarColor)
                    .padding(horizontal = 20.dp)
            ) {
                val navigation = koinInject<EloNavigation>()
                val tournamentLanguage = tournament?.language

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .fillMaxHeight()
                ) {
                    // The flag, shown when the tournament language differs from the player's one.
                    if (!tournamentLanguage.isNullOrEmpty() && user != null && user.defaultLanguage != tournamentLanguage) {
                        LanguageFlag(
                            tournamentLanguage,
                            Modifier
                                .padding(end = 12.dp)
                                .size(22.dp)
                        )
                    }

                    // Remembered in the title bar's composition, so the dialog stays open across
                    // header recompositions until it is dismissed.
                    val quitDialogVisible = remember { mutableStateOf(false) }

                    if (quitDialogVisible.value) {
                        // Confirming sends Surrender; QuitMatchDialog then dismisses itself
                        // through onDismissRequest.
                        QuitMatchDialog(
                            onClick = { onEvent(TournamentMatchViewModel.Event.Surrender) },
                            onDismissRequest = { quitDialogVisible.value = false }
                        )
                    }

                    EloTextButton(
                        {
                            // In the error state the button leaves directly with HandleBack and
                            // skips the surrender dialog.
                            if (hasError) {
                                onEvent(TournamentMatchViewModel.Event.HandleBack)
                            } else {
                                quitDialogVisible.value = true
                            }
                        },
                        stringResource(if (hasError) R.string.tournament_match_go_back else R.string.fullscreen_game_quit),
                        colors.warningColor2,
                        style = EloTheme.typography.caption
                    )
                }

                EventMatchBadge(user, matchContext, Modifier.align(Alignment.Center))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .fillMaxHeight()
                ) {
                    Icon(
                        painterResource(AssetsR.drawable.icon_reload),
                        null,
                        Modifier
                            .size(24.dp)
                            .clickable { onEvent(TournamentMatchViewModel.Event.Reload()) },
                        tint = colors.contentColor
                    )

                    // Disabled without a game package. Even when enabled, it navigates only if the
                    // package has an id, opening its manual in the overlay host.
                    Icon(
                        painterResource(AssetsR.drawable.icon_help_circle),
                        null,
                        Modifier
                            .padding(start = 15.dp)
                            .size(24.dp)
                            .clickable(enabled = gamePackage != null) {
                                gamePackage?.id?.let {
                                    navigation.navigate(
                                        ScreenName.GameManual,
                                        GameManualArgs(it, null),
                                        host = NavigationHost.Overlay
                                    )
                                }
                            },
                        tint = colors.contentColor
                    )
                }
            }

            if (layout.withActorRanking && tournament is Tournament.Regular && gamePackage != null) {
                Divider(
                    Modifier.fillMaxWidth(),
                    color = colors.neutralColor,
                    thickness = 1.dp
                )
                // A missing leaderboard entry is passed to enteredTopTen as rank Int.MAX_VALUE.
                ActorRanking(
                    tournament,
                    user,
                    entry,
                    backgroundColor = titleBarColor,
                    gamePackage = gamePackage,
                    enteredTopTen = tournament.enteredTopTen(entry?.rank ?: Int.MAX_VALUE)
                )
            }
        }
    }
}

/**
 * Shows the turn countdown for the actor's match. A match with exactly one player counts as single
 * player, which changes the debounce, the text format and the red threshold.
 */
@Composable
fun EventMatchBadge(
    actor: User?,
    matchContext: AbstractMatchContext?,
    modifier: Modifier = Modifier,
) {
    val isSinglePlayer = matchContext?.currentMatch?.players?.size == 1

    // First: seconds left for the turn, or -1234 once the match is finished. Second: whether the turn timeout is running.
    val label by produceState<Pair<Int, Boolean>?>(null, matchContext, actor) {
        if (matchContext == null) return@produceState
        // Single-player updates are debounced by 500 ms and others pass straight through.
        // collectLatest drops the work for a match as soon as a newer one arrives.
        val debounceTime = (if (isSinglePlayer) 500 else 0).milliseconds

        matchContext.match.debounce(debounceTime).collectLatest { match ->
            match?.let { eventMatchBadgeCountdown(it, actor) }
        }
    }

    val seconds = label?.first
    // The finished marker is checked before any time rule. Single player shows rounded-up minutes
    // from 120 s, so 125 s gives ceil(125 / 60.0) = 3 minutes. Elsewhere 60 s and more show
    // minutes and seconds, so 125 s gives 2 min 5 s and single-player 90 s gives 1 min 30 s.
    // Anything lower, including other negative values, shows raw seconds.
    val text = when {
        seconds == null -> null
        seconds == -1234 -> stringResource(R.string.tournament_match_finished)
        seconds >= 120 && isSinglePlayer -> stringResource(
            R.string.tournament_match_turn_timeout_minutes_only,
            ceil(seconds / 60.0).toInt()
        )

        seconds >= 60 -> stringResource(
            R.string.tournament_match_turn_timeout_minutes_seconds,
            seconds / 60,
            seconds % 60
        )

        else -> stringResource(
            R.string.tournament_match_turn_timeout,
            seconds
        )
    }

    // Red applies only before the match ends. In multiplayer the turn timeout must be running; in
    // single player any time under 120 s is red. For example, single player at 119 s is red, while
    // multiplayer at 30 s with a stopped timeout is not.
    val redStyle = seconds != -1234 &&
        (label?.second == true && !isSinglePlayer || isSinglePlayer && seconds != null && seconds < 120)
    val (backgroundColor, contentColor) = if (redStyle) {
        Pair(
            EloTheme.colors.baseColor,
            EloTheme.colors.warningColor2
        )
    } else {
        Pair(
            EloTheme.colors.baseColor,
            EloTheme.colors.neutralDarkColor
        )
    }

    // The third argument is true only when the timeout is running and the badge is red, so a red
    // single-player badge with a stopped timeout passes false.
    TournamentMatchBadge(
        text,
        modifier,
        label?.second == true && redStyle,
        backgroundColor,
        contentColor
    )
}

@Composable
public
/**
 * Confirms surrendering the match. Cancel only dismisses, while the warning-colored button runs
 * onClick and then dismisses.
 */
fun QuitMatchDialog(onClick: () -> Unit, onDismissRequest: () -> Unit) {
    EloDialog(onDismissRequest) {
        DialogContent(
            title = {
                Text(stringResource(R.string.fullscreen_game_quit))
            },
            message = {
                Text(stringResource(R.string.tournament_match_surrender_message))
            },
            positiveButton = {
                EloTextButton(
                    {
                        // onClick runs before the dialog closes, so the surrender event is sent
                        // even though the dialog state is cleared right after.
                        onClick()
                        onDismissRequest()
                    },
                    stringResource(R.string.tournament_match_surrender_quit_match),
                    EloTheme.colors.warningColor2
                )
            },
            negativeButton = {
                EloTextButton(
                    onDismissRequest,
                    stringResource(FoundationR.string.button_label_cancel),
                    EloTheme.colors.secondaryColor
                )
            }
        )
    }
}
