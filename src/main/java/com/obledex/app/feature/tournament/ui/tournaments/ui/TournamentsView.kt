/*
 * Renders the tournaments screen: it resolves a TournamentsViewModel, collects its state, and
 * shows a loading view, an error view with retry, or a loaded list with pull-to-refresh. The
 * loaded list is one LazyColumn built from a Tournaments value in a fixed order: live or
 * starting-soon regular tournaments, event puzzles, puzzles, finished puzzles, then the remaining
 * regular tournaments with "show all" links. User actions go back to the view model only as
 * TournamentsViewModel.Event values passed to handleEvent. A clock state that ticks once a second
 * is shared by all rows, so time-dependent text recomposes. View model notifications are turned
 * into dialogs by Notification.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.ActorJewels
import com.obledex.app.compose.ui.BusyOverlay
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.SwipeToReveal
import com.obledex.app.compose.ui.actor.ActorProfileItem
import com.obledex.app.compose.ui.dialog.GenericErrorDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.events.R as Res
import com.obledex.app.feature.tournament.domain.models.PuzzleTournament
import com.obledex.app.feature.tournament.domain.models.RegularTournament
import com.obledex.app.feature.tournament.domain.models.Tournaments
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel
import com.obledex.app.ui.foundation.R as UiR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration.Companion.seconds

/**
 * Resolves the view model, then draws the header above one of three bodies picked by the state's
 * subtype; only the Loaded branch holds pull-refresh state and the fade animation.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Tournaments() {
    // Read from Koin's root scope on each recomposition; its navigator state supplies the current
    // screen when LocalViewModel is null.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val parameters = arrayOf<Any>()
    val viewModel = remember(parameters) {
        // Falls back to the view model of the current screen when none is provided
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither the local nor the screen view model exists, requireNotNull throws
        // IllegalStateException naming the current screen.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A TournamentsViewModel is used as is; anything else must be a NavigationViewModel, since
        // the cast throws ClassCastException for any other type, and the empty parameters array is
        // spread into getViewModel as varargs.
        if (current is TournamentsViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(TournamentsViewModel::class, *parameters)
        }
    }
    // Each new state value recomposes this function; this one snapshot drives both the header and
    // the when below.
    val state = viewModel.state.collectAsState().value
    // The method reference is kept per view model, so children receive the same callback object
    // across recompositions.
    val onEvent = remember(viewModel) { viewModel::handleEvent }

    // Each notification from the view model is handed to Notification together with its onCleared
    // callback.
    Notifications(viewModel.notifications) { notification, onCleared ->
        Notification(notification, onCleared)
    }

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        Column(Modifier.statusBarsPadding()) {
            // Actor and jewels exist only in the Loaded state; while loading or in error both are
            // null and the header is an empty 56dp box.
            Header(
                actor = (state as? TournamentsViewModel.State.Loaded)?.actor,
                actorJewels = (state as? TournamentsViewModel.State.Loaded)?.jewels,
            )
            when (state) {
                is TournamentsViewModel.State.Loading -> {
                    Loading()
                }
                is TournamentsViewModel.State.Error -> {
                    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
                        DefaultErrorState()
                        // Retry sends Load with no argument, while pull-to-refresh below sends
                        // Load(true).
                        EloButton(
                            text = stringResource(UiR.string.button_label_retry),
                            onClick = { onEvent.invoke(TournamentsViewModel.Event.Load()) },
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(top = 12.dp)
                        )
                    }
                }
                is TournamentsViewModel.State.Loaded -> {
                    val refreshing = (state as TournamentsViewModel.State.Loaded).refreshing
                    // While refreshing is true the indicator stays visible; a completed pull calls
                    // onRefresh, which sends Load(true).
                    val pullRefreshState = rememberPullRefreshState(
                        refreshing = refreshing,
                        onRefresh = { onEvent.invoke(TournamentsViewModel.Event.Load(true)) }
                    )
                    Box(Modifier
                        .fillMaxSize()
                        .pullRefresh(pullRefreshState)) {
                        val loadedState = state as TournamentsViewModel.State.Loaded
                        // Remembers that a refresh was seen, so the fade runs only on a
                        // true-to-false change of refreshing; entering Loaded with refreshing
                        // already false leaves alpha at 1.
                        val isChanging = remember { mutableStateOf(false) }
                        val alpha = remember { Animatable(1f) }
                        // Fades the list back in once a refresh has finished
                        LaunchedEffect(loadedState.refreshing) {
                            if (loadedState.refreshing) {
                                isChanging.value = true
                            } else if (isChanging.value) {
                                isChanging.value = false
                                // Snapping to 0 before animating to 1 makes the refreshed list
                                // fade in from invisible; if refreshing changes again mid-fade,
                                // LaunchedEffect restarts and cancels the running animation.
                                alpha.snapTo(0f)
                                alpha.animateTo(1f)
                            }
                        }
                        Loaded(
                            user = loadedState.actor,
                            jewels = loadedState.jewels,
                            tournaments = loadedState.tournaments,
                            hidingThisPuzzle = loadedState.hiding,
                            onMessage = onEvent,
                            modifier = Modifier
                                .fillMaxSize()
                                .alpha(alpha.value)
                        )
                        // Declared after Loaded in the same Box, so it draws on top of the list,
                        // pinned to the top center.
                        PullRefreshIndicator(
                            refreshing = loadedState.refreshing,
                            state = pullRefreshState,
                            modifier = Modifier.align(Alignment.TopCenter),
                            backgroundColor = EloTheme.colors.baseColor,
                            contentColor = EloTheme.colors.contentColor
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the list as keyed items; tournament keys are shared by the live, starting-soon and
 * remaining loops and puzzle keys by the three puzzle loops, and LazyColumn throws on duplicate
 * keys, so each id may appear in only one list.
 */
@Composable
private fun Loaded(
    user: User,
    jewels: Int?,
    tournaments: Tournaments,
    hidingThisPuzzle: String?,
    onMessage: (TournamentsViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Ticks every second so time-dependent rows stay current
    val now = produceState(EloClock.now()) {
        // Repeats with a one-second delay until the producer leaves composition and is cancelled;
        // every row reads the value, so all time text refreshes once per second.
        repeat(Int.MAX_VALUE) {
            delay(1.seconds)
            value = EloClock.now()
        }
    }
    // One scope shared by all puzzle rows; it runs the suspend reset of a row's swipe state after
    // its dismiss button is clicked.
    val coroutineScope = rememberCoroutineScope()

    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(bottom = 30.dp),
    ) {
        if (tournaments.live.isNotEmpty() || tournaments.startingSoon.isNotEmpty()) {
            // The count comes from live whenever live has entries; e.g. live 3 and startingSoon 2
            // gives the running plural with 3, while live 0 and startingSoon 2 gives the
            // starting-soon plural with 2.
            val size = if (tournaments.live.isNotEmpty()) tournaments.live.size else tournaments.startingSoon.size
            item(key = "live_header", contentType = "live_header") {
                ListHeaderView(
                    headline = quantityStringResource(
                        if (tournaments.live.isEmpty()) Res.plurals.tournaments_starting_soon_tournaments
                        else Res.plurals.tournaments_running_tournaments,
                        size
                    ),
                    paddingValues = PaddingValues(bottom = 20.dp)
                )
            }
        }
        // Live rows come first, then starting-soon rows, both under the one header above and
        // closed by the shared divider.
        for (tournament in tournaments.live) {
            item(key = "tournament{${tournament.tournamentId}}") {
                TournamentRow(
                    now = now.value,
                    user = user,
                    tournament = tournament,
                    locked = tournaments.regularLocked,
                    onMessage = onMessage,
                )
            }
        }
        for (tournament in tournaments.startingSoon) {
            item(key = "tournament{${tournament.tournamentId}}") {
                TournamentRow(
                    now = now.value,
                    user = user,
                    tournament = tournament,
                    locked = tournaments.regularLocked,
                    onMessage = onMessage,
                )
            }
        }
        if (tournaments.live.isNotEmpty() || tournaments.startingSoon.isNotEmpty()) {
            item(key = "live_divider") {
                Divider()
            }
        }
        // Event puzzles get their own header and rows only when the list is non-empty.
        if (tournaments.eventPuzzles.isNotEmpty()) {
            item(key = "events_header") {
                ListHeaderView(
                    headline = stringResource(Res.string.puzzle_list_events_headline),
                    paddingValues = PaddingValues(bottom = 20.dp)
                )
            }
            for (puzzle in tournaments.eventPuzzles) {
                item(
                    key = "puzzle{${puzzle.puzzle.puzzleId}}",
                    contentType = "puzzle"
                ) {
                    PuzzleItem(
                        onMessage = onMessage,
                        puzzle = puzzle,
                        now = now,
                        hidingThisPuzzle = hidingThisPuzzle == puzzle.puzzle.puzzleId,
                        coroutineScope = coroutineScope
                    )
                }
            }
        }
        // The puzzle header, the show-all button and the divider are gated on puzzleCount rather
        // than on the puzzles list; the header gets 20dp top padding only when event puzzles sit
        // above it.
        if (tournaments.puzzleCount > 0) {
            item(key = "puzzle_header") {
                ListHeaderView(
                    headline = stringResource(Res.string.tournaments_puzzles_headline),
                    paddingValues = PaddingValues(top = if (tournaments.eventPuzzles.isNotEmpty()) 20.dp else 0.dp, bottom = 20.dp)
                )
            }
        }
        for (puzzle in tournaments.puzzles) {
            item(
                key = "puzzle{${puzzle.puzzle.puzzleId}}",
                contentType = "puzzle"
            ) {
                PuzzleItem(
                    onMessage = onMessage,
                    puzzle = puzzle,
                    now = now,
                    hidingThisPuzzle = hidingThisPuzzle == puzzle.puzzle.puzzleId,
                    coroutineScope = coroutineScope
                )
            }
        }
        if (tournaments.puzzleCount > 0) {
            item(key = "all_puzzles") {
                val navigation = koinInject<EloNavigation>()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                ) {
                    // puzzleCount is passed twice: once to choose the plural form and once as the
                    // format argument shown in the text.
                    EloTextButton(
                        onClick = { navigation.navigate(ScreenName.PuzzleList) },
                        text = quantityStringResource(
                            Res.plurals.tournaments_show_all_puzzles,
                            tournaments.puzzleCount,
                            tournaments.puzzleCount
                        ),
                        color = EloTheme.colors.secondaryColor,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
        if (tournaments.puzzleCount > 0) {
            item(key = "tournaments_divider") {
                Divider()
            }
        }
        // The caller checks for an empty list, because finishedPuzzles always emits its header and
        // divider.
        if (tournaments.finishedPuzzles.isNotEmpty()) {
            finishedPuzzles(
                tournaments = tournaments,
                onMessage = onMessage,
                now = now,
                hidingThisPuzzle = hidingThisPuzzle,
                coroutineScope = coroutineScope
            )
        }

        // When regular tournaments are locked, a fixed message replaces the dated header and the
        // show-all link is left out; the remaining rows still appear, dimmed and not clickable
        // through TournamentRow.
        if (tournaments.regularLocked) {
            item(key = "regular_locked") {
                Text(
                    stringResource(Res.string.tournaments_regular_locked),
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .fillMaxWidth(),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )
            }
        } else {
            // Only the first remaining tournament's start date decides the header text.
            val firstTournament = tournaments.remaining.firstOrNull()
            val startDate = firstTournament?.startDate
            item(key = "tournaments_header") {
                val context = LocalContext.current
                val headerText = remember(startDate) {
                    // The first matching case wins: with now at 10:00, a start at 18:00 today or
                    // any start already passed gives the plain title, a start tomorrow gives the
                    // tomorrow text, a later start formats its epoch millis into the text, and no
                    // remaining tournament gives the empty text.
                    when {
                        startDate != null && (now.value >= startDate || startDate.isToday(now.value)) ->
                            context.getString(Res.string.tournaments)
                        startDate != null && startDate.isTomorrow(now.value) ->
                            context.getString(Res.string.tournaments_tomorrow)
                        startDate != null ->
                            context.getString(Res.string.tournaments_at, startDate.epochMillis)
                        else ->
                            context.getString(Res.string.tournaments_empty)
                    }
                }
                Text(
                    headerText,
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .fillMaxWidth(),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1
                )
            }
        }

        // Rows get the same locked flag as the header, so a locked list shows every row at reduced
        // alpha.
        for (tournament in tournaments.remaining) {
            item(key = "tournament{${tournament.tournamentId}}") {
                TournamentRow(
                    now = now.value,
                    user = user,
                    tournament = tournament,
                    locked = tournaments.regularLocked,
                    onMessage = onMessage,
                )
            }
        }
        // The link to the full tournament list appears only when regular tournaments are unlocked.
        if (!tournaments.regularLocked) {
            item(key = "all_regular") {
                val navigation = koinInject<EloNavigation>()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                ) {
                    EloTextButton(
                        onClick = { navigation.navigate(ScreenName.TournamentList) },
                        text = stringResource(Res.string.tournaments_show_all_regular),
                        color = EloTheme.colors.secondaryColor,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}

/**
 * Emits a header, one row per finished puzzle with swipe-to-reveal turned off, and a closing
 * divider; it never checks for an empty list itself.
 */
private fun LazyListScope.finishedPuzzles(tournaments: Tournaments, onMessage: (TournamentsViewModel.Event) -> Unit, now: State<ZonedDateTime>, hidingThisPuzzle: String?, coroutineScope: CoroutineScope) {
    item(key = "finished_puzzles_header") {
        ListHeaderView(
            headline = stringResource(Res.string.events_finished_puzzles_headline),
            paddingValues = PaddingValues(bottom = 20.dp)
        )
    }
    for (puzzle in tournaments.finishedPuzzles) {
        item(
            key = "puzzle{${puzzle.puzzle.puzzleId}}",
            contentType = "puzzle"
        ) {
            PuzzleItem(
                onMessage = onMessage,
                puzzle = puzzle,
                now = now,
                hidingThisPuzzle = hidingThisPuzzle == puzzle.puzzle.puzzleId,
                coroutineScope = coroutineScope,
                swipeToRevealEnabled = false
            )
        }
    }
    item(
        key = "finished_puzzles_divider",
        contentType = "divider"
    ) {
        Divider()
    }
}

/**
 * A puzzle row that can be swiped to reveal a 100dp "move down" panel; while hidingThisPuzzle is
 * true an overlay covers the row and clicks on it are turned off.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun PuzzleItem(
    onMessage: (TournamentsViewModel.Event) -> Unit,
    puzzle: PuzzleTournament,
    now: State<ZonedDateTime>,
    hidingThisPuzzle: Boolean,
    coroutineScope: CoroutineScope,
    swipeToRevealEnabled: Boolean = true
) {
    val dismissState = rememberDismissState()
    Box {
        SwipeToReveal(
            dismissState,
            100.dp,
            enabled = swipeToRevealEnabled,
            revealedContent = {
                Spacer(Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .background(EloTheme.colors.neutralDarkColor)
                ) {
                    // The click sends DismissPuzzle first, then launches the reset in the shared
                    // scope, since reset is a suspend function and can't run inside the click
                    // handler.
                    IconButton(
                        onClick = {
                            onMessage(TournamentsViewModel.Event.DismissPuzzle(puzzle))
                            coroutineScope.launch {
                                dismissState.reset()
                            }
                        },
                        modifier = Modifier.align(Alignment.Center)
                    ) {
                        Icon(
                            Icons.Default.KeyboardArrowDown,
                            contentDescription = null,
                            tint = EloTheme.colors.baseColor
                        )
                    }
                    Text(
                        text = stringResource(Res.string.tournaments_move_down),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(start = 10.dp, end = 10.dp, bottom = 6.dp),
                        color = EloTheme.colors.baseColor,
                        style = EloTheme.typography.caption,
                    )
                }
            }
        ) { x ->
            val backgroundColor = EloTheme.colors.baseColor
            // The full name selects the PuzzleTournament composable in this package instead of the
            // imported domain model with the same simple name.
            com.obledex.app.feature.tournament.ui.tournaments.ui.PuzzleTournament(
                puzzle = puzzle,
                now = now.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .drawBehind {
                        // Covers the revealed background while the row is offset
                        if (x != 0) {
                            drawRect(backgroundColor)
                        }
                    }
                    .padding(horizontal = 30.dp, vertical = 6.dp)
                    .clickable(
                        enabled = !hidingThisPuzzle,
                        onClick = { onMessage(TournamentsViewModel.Event.PuzzleClicked(puzzle.puzzle)) }
                    ),
            )
        }
        // matchParentSize sizes the overlay to the Box that holds the swipe row, and the overlay
        // is tinted with the puzzle's game package text color.
        BusyOverlay(
            hidingThisPuzzle, Modifier.matchParentSize(), overlayColor = Color(puzzle.gamePackage.textColor)
        )
    }
}

/**
 * A locked tournament is drawn at alpha 0.3 with its click turned off; otherwise a tap sends
 * TournamentClicked with the wrapped tournament.
 */
@Composable
private fun TournamentRow(
    now: ZonedDateTime,
    user: User,
    tournament: RegularTournament,
    locked: Boolean,
    onMessage: (TournamentsViewModel.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .fillMaxWidth()
            .alpha(if (locked) 0.3f else 1f)
            .padding(horizontal = 30.dp, vertical = 6.dp)
    ) {
        StartedTournament(
            actor = user,
            tournament = tournament,
            modifier = Modifier
                .weight(1f)
                .clickable(
                    enabled = !locked,
                    onClick = { onMessage(TournamentsViewModel.Event.TournamentClicked(tournament.tournament)) }
                ),
            now = now
        )
    }
}

/**
 * A fixed 56dp bar with the actor's profile at the start and, when known, the jewel balance at the
 * end.
 */
@Composable
private fun Header(actor: User?, actorJewels: Int?) {
    Box(Modifier
        .fillMaxWidth()
        .height(56.dp)) {
        actor?.let {
            ActorProfileItem(
                actor = actor,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 15.dp)
            )
        }
        // Jewels need both the actor and a count; tapping them opens the Shop screen.
        if (actor != null && actorJewels != null) {
            val navigation = koinInject<EloNavigation>()
            com.obledex.app.billing.ui.common.ActorJewels(
                actor = actor,
                jewels = actorJewels,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 15.dp)
                    .clickable {
                        navigation.navigate(
                            ScreenName.Shop
                        )
                    }
            )
        }
    }
}

/**
 * Only UnlockFailed shows a GenericErrorDialog, which receives onCleared; any other event draws
 * nothing and never calls onCleared.
 */
@Composable
internal fun Notification(
    event: TournamentsViewModel.Event,
    onCleared: () -> Unit
) = when (event) {
    is TournamentsViewModel.Event.UnlockFailed -> GenericErrorDialog(onCleared)
    else -> Unit
}
