/*
 * Shows a scrollable list of puzzles from a view model's state, grouped into onboarding, event,
 * played and joined sections, and opens the daily or onboarding puzzle screen when a row is
 * tapped. PuzzleList finds the view model and collects its state, then shows either a loading
 * indicator or PuzzleListLoaded. Every row goes through PuzzleListPuzzleItem, which wraps
 * PuzzleItem in a swipe-to-reveal container. Only joined rows enable the swipe; the revealed
 * button sends a Show or Hide event and then slides the row back. PuzzleItem picks its middle
 * content by puzzle subtype and adds a badge, the participant count and a hidden marker.
 */
package com.obledex.app.feature.puzzle.ui.puzzlelist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.SwipeToReveal
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.genre
import com.obledex.app.core.components.navigator.DailyPuzzleArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.OnboardingPuzzleArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.extensions.title
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleLeagueBadge
import com.obledex.app.feature.puzzle.ui.common.OnboardingPuzzleBadge
import com.obledex.app.feature.puzzle.ui.common.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.common.PuzzleTrophy
import com.obledex.app.feature.puzzle.ui.puzzlelist.models.PuzzleListPuzzle
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.ui.assets.R
import com.obledex.app.feature.events.R as EventsR
import com.obledex.app.ui.foundation.R as FoundationR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

@Composable
fun PuzzleList() {
    // Empty argument list that serves both as the remember key and as the extra arguments spread
    // into getViewModel, so no arguments are passed.
    val parameters = arrayOf<Any?>()
    // Taken from the root scope of the global Koin context and used here only to look up the
    // current screen when no view model is provided locally.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Use the provided view model, else the one owned by the current screen
    val viewModel: PuzzleListViewModel = remember(parameters) {
        // A view model from LocalViewModel wins; otherwise the current screen's view model is read
        // from the navigator state as it is when this block runs.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException when neither source has a view model; the message
        // includes the screen name, which prints as null when there is no current screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner is used directly when it is already the list view model; any other owner is
        // cast to NavigationViewModel, which throws ClassCastException if it is not one.
        if (owner is PuzzleListViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(PuzzleListViewModel::class, *parameters)
        }
    }
    // Subscribes to the state flow, so each new state emitted by the view model recomposes this
    // function and picks a branch again.
    val state = viewModel.state.collectAsState().value
    // Keeping the bound reference in remember, keyed by the view model, hands the same callback
    // instance to children across recompositions.
    val handle = remember(viewModel) { viewModel::handleEvent }
    when (state) {
        is PuzzleListViewModel.State.Loading -> Loading()
        is PuzzleListViewModel.State.Loaded -> PuzzleListLoaded(
            loaded = state,
            modifier = Modifier.fillMaxSize(),
            onEvent = handle
        )
    }
}

/**
 * Picks the destination from the runtime type of the wrapped puzzle; smart casts expose the
 * subtype's puzzleId, and a puzzle of any other type leads nowhere.
 */
private fun navigate(navigation: EloNavigation, item: PuzzleListPuzzle) {
    if (item.puzzle is DailyPuzzle) {
        navigation.navigate(
            ScreenName.DailyPuzzle,
            DailyPuzzleArgs(puzzleId = item.puzzle.puzzleId)
        )
    } else if (item.puzzle is OnboardingPuzzle) {
        navigation.navigate(
            ScreenName.OnboardingPuzzle,
            OnboardingPuzzleArgs(puzzleId = item.puzzle.puzzleId)
        )
    }
}

@Composable
private fun PuzzleListLoaded(
    loaded: PuzzleListViewModel.State.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (PuzzleListViewModel.Event) -> Unit
) {
    // This navigation comes from the composition's current Koin scope and is remembered per scope,
    // unlike PuzzleList, which reads the root scope.
    val koinScope = currentKoinScope()
    val navigation = remember(koinScope) { koinScope.get<EloNavigation>() }
    // Scope tied to this composition; rows use it to run the suspend swipe reset, and it is
    // cancelled when the list leaves composition.
    val scope = rememberCoroutineScope()
    // Sections appear in a fixed order: header, onboarding, events, played, joined. The last
    // three, headers included, are emitted only when their list is non-empty.
    LazyColumn(
        contentPadding = PaddingValues(vertical = 30.dp),
        modifier = modifier
    ) {
        // Item keys must be unique within a LazyColumn. The section prefixes keep the same id
        // apart across sections, e.g. id 7 in played and joined gives "played_7" and "joined_7",
        // but a repeated id within one section would collide.
        item(key = "header") {
            PuzzleListHeader()
        }
        // Onboarding rows have no section header, are never marked hidden and cannot be swiped.
        for (puzzle in loaded.onboarding) {
            item(key = "onboarding_${puzzle.puzzleId}") {
                // The navigation lambda is rebuilt only when the navigation or the puzzle changes,
                // so the row keeps a stable click callback.
                val navigateToPuzzle = remember(navigation, puzzle) { { navigate(navigation, puzzle) } }
                PuzzleListPuzzleItem(
                    puzzle = puzzle,
                    isHidden = false,
                    onClick = navigateToPuzzle,
                    onEvent = onEvent,
                    scope = scope
                )
            }
        }
        // The events header and rows are skipped entirely when there are no event puzzles.
        if (loaded.eventPuzzles.isNotEmpty()) {
            item(key = "events_header") {
                EventsHeader()
            }
            for (puzzle in loaded.eventPuzzles) {
                item(key = "event_${puzzle.puzzleId}") {
                    val navigateToPuzzle = remember(navigation, puzzle) { { navigate(navigation, puzzle) } }
                    PuzzleListPuzzleItem(
                        puzzle = puzzle,
                        isHidden = false,
                        onClick = navigateToPuzzle,
                        onEvent = onEvent,
                        scope = scope
                    )
                }
            }
        }
        // Played puzzles follow the same pattern: a header plus rows, shown only when the list is
        // non-empty.
        if (loaded.playedPuzzles.isNotEmpty()) {
            item(key = "played_header") {
                PlayedHeader()
            }
            for (puzzle in loaded.playedPuzzles) {
                item(key = "played_${puzzle.puzzleId}") {
                    val navigateToPuzzle = remember(navigation, puzzle) { { navigate(navigation, puzzle) } }
                    PuzzleListPuzzleItem(
                        puzzle = puzzle,
                        isHidden = false,
                        onClick = navigateToPuzzle,
                        onEvent = onEvent,
                        scope = scope
                    )
                }
            }
        }
        // Joined puzzles are the only section with swiping enabled and with hidden state read from
        // the loaded state.
        if (loaded.joinedPuzzles.isNotEmpty()) {
            item(key = "joined_header") {
                JoinedHeader()
            }
            for (puzzle in loaded.joinedPuzzles) {
                item(key = "joined_${puzzle.puzzleId}") {
                    // Looked up on each composition of the item, so a new Loaded state whose
                    // hidden set adds or drops this id flips the row's icon, label and action.
                    val isHidden = loaded.hidden.contains(puzzle.puzzleId)
                    val navigateToPuzzle = remember(navigation, puzzle) { { navigate(navigation, puzzle) } }
                    PuzzleListPuzzleItem(
                        puzzle = puzzle,
                        isHidden = isHidden,
                        swipeEnabled = true,
                        onClick = navigateToPuzzle,
                        onEvent = onEvent,
                        scope = scope
                    )
                }
            }
        }
    }
}

/**
 * The four section headers emit nothing, so their keyed items take up list slots but draw no
 * content.
 */
@Composable
private fun PuzzleListHeader() {

}

@Composable
private fun EventsHeader() {

}

@Composable
private fun PlayedHeader() {

}

@Composable
private fun JoinedHeader() {

}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun PuzzleListPuzzleItem(
    puzzle: PuzzleListPuzzle,
    isHidden: Boolean,
    swipeEnabled: Boolean = false,
    onClick: () -> Unit,
    onEvent: (PuzzleListViewModel.Event) -> Unit,
    scope: CoroutineScope,
    modifier: Modifier = Modifier
) {
    // Each row keeps its own dismiss state, remembered inside its keyed item, so the swipe
    // position stays with that puzzle.
    val dismissState = rememberDismissState()
    // Toggle callback keyed on every value it captures, so after isHidden changes it sends the
    // opposite event instead of a stale one.
    val resetDismissAfterAction: () -> Unit = remember(
        onEvent, isHidden, puzzle, scope, dismissState
    ) {
        {
            // A hidden row sends Show and a visible row sends Hide, both carrying the puzzle's id
            // to the view model.
            onEvent(
                if (isHidden) PuzzleListViewModel.Event.Show(puzzle.puzzleId)
                else PuzzleListViewModel.Event.Hide(puzzle.puzzleId)
            )
            // reset is a suspend call, so it is launched on the list's scope to bring the row back
            // after the event has been sent.
            scope.launch { dismissState.reset() }
        }
    }

    Box(modifier = modifier) {
        // The swipe gesture is active only when swipeEnabled is true, which PuzzleListLoaded sets
        // only for joined rows.
        SwipeToReveal(
            state = dismissState,
            offset = 82.dp,
            enabled = swipeEnabled,
            revealedContent = {
                Spacer(modifier = Modifier.weight(1f))

                val bgColor = when {
                    // The revealed panel's color depends on isHidden: primary for the Show action,
                    // dark neutral for Hide.
                    isHidden -> EloTheme.colors.primaryColor
                    else -> EloTheme.colors.neutralDarkColor
                }
                Column(
                    modifier = Modifier
                        .background(bgColor)
                        .fillMaxHeight()
                        .padding(horizontal = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Tapping the revealed button runs the toggle, which sends the event and
                    // resets the swipe.
                    IconButton(onClick = resetDismissAfterAction) {
                        Icon(
                            painter = painterResource(if (isHidden) R.drawable.icon_show else R.drawable.icon_hide),
                            contentDescription = null,
                            modifier = Modifier.size(34.dp),
                            tint = EloTheme.colors.baseColor
                        )
                    }
                    // The label follows the same isHidden choice as the icon, so the two always
                    // name the same action.
                    Text(
                        text = stringResource(id = if (isHidden) EventsR.string.puzzle_list_show else EventsR.string.puzzle_list_hide),
                        color = EloTheme.colors.baseColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption
                    )
                }
            },
            content = { dismissOffset ->
                val bgModifier = if (dismissOffset != 0) {
                    // The row gets a base-color background only while its offset is non-zero; at
                    // rest it draws no background of its own.
                    Modifier.background(EloTheme.colors.baseColor)
                } else Modifier
                PuzzleItem(puzzle, isHidden, bgModifier, onClick)
            },
        )
    }
}

@Composable
private fun PuzzleItem(puzzle: PuzzleListPuzzle, isHidden: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Minimum height of 82dp. clickable comes before the vertical padding, so the padded area also
    // responds to taps.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier.defaultMinSize(minHeight = 82.dp).clickable(onClick = onClick).padding(vertical = 6.dp)
    ) {
        // The game icon is pinned to the top of the row instead of centered, so taller content
        // grows downward past it.
        GameIcon(
            url = puzzle.gamePackage.iconUrl,
            modifier = Modifier.align(Alignment.Top).padding(start = 15.dp, top = 6.dp).size(58.dp)
        )
        // weight(1f) gives the middle content all the width left between the icon and the
        // right-hand column.
        Box(modifier = Modifier.padding(start = 15.dp, end = 6.dp).weight(1f)) {
            // Only Daily and Onboarding have middle content; any other subtype leaves this box
            // empty.
            when (puzzle) {
                is PuzzleListPuzzle.Daily -> DailyPuzzleContent(puzzle)
                is PuzzleListPuzzle.Onboarding -> OnboardingPuzzleContent(puzzle)
                else -> {}
            }
        }
        Column(modifier = Modifier.align(Alignment.Top).padding(top = 6.dp, end = 12.dp), horizontalAlignment = Alignment.End) {
            // A non-null league comes first: such a puzzle shows the league badge even if it is an
            // onboarding puzzle. An onboarding puzzle without a league shows the onboarding badge,
            // and any other puzzle shows no badge.
            val league = puzzle.puzzle.league
            when {
                league != null -> DailyPuzzleLeagueBadge(league)
                puzzle.puzzle is OnboardingPuzzle -> OnboardingPuzzleBadge()
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(id = R.drawable.icon_friends_filled),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = EloTheme.colors.neutralDarkColor
                )
                // The participant count is formatted through the shared integer_label resource
                // next to the friends icon.
                Text(
                    text = stringResource(id = FoundationR.string.integer_label, puzzle.participantCount),
                    color = EloTheme.colors.neutralDarkColor,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp),
                    style = EloTheme.typography.caption
                )
            }
            // Extra hide icon under the count marks a hidden row even while it is not swiped.
            if (isHidden) {
                Icon(painter = painterResource(id = R.drawable.icon_hide), contentDescription = null, modifier= Modifier.size(18.dp), tint = EloTheme.colors.neutralColor)
            }
        }
    }
}

@Composable
private fun DailyPuzzleContent(daily: PuzzleListPuzzle.Daily, modifier: Modifier = Modifier) {
    Column(horizontalAlignment = Alignment.Start, modifier = modifier) {
        Text(text = daily.gamePackage.name, color = EloTheme.colors.contentColor, style = EloTheme.typography.body2)
        // The progress bar is drawn only when progress is non-null; the check lets progress be
        // passed as non-null.
        if (daily.progress != null) {
            PuzzleProgress(
                daily.puzzle, daily.progress, daily.currentRunIndex, Modifier, 20.dp, EloTheme.colors.neutralColor
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A thin divider goes before every count except the first, so three counts get two
            // dividers and an empty list leaves an empty row.
            daily.trophyCounts.forEachIndexed { index, trophyCount ->
                if (index > 0) {
                    Spacer(modifier = Modifier.padding(horizontal = 6.dp).height(15.dp).width(1.dp).background(EloTheme.colors.neutralLightColor))
                }
                PuzzlePieceCount(trophy = trophyCount.trophy, count = trophyCount.count, gp = daily.gamePackage)
            }
        }
    }
}

@Composable
private fun OnboardingPuzzleContent(onboarding: PuzzleListPuzzle.Onboarding, modifier: Modifier = Modifier) {
    Column(horizontalAlignment = Alignment.Start, modifier = modifier) {
        Text(text = onboarding.gamePackage.name, color = EloTheme.colors.contentColor, style = EloTheme.typography.body2)
        // Exactly one of the progress bar and the genre line appears, depending on whether
        // onboarding progress is null.
        if (onboarding.progress != null) {
            PuzzleProgress(
                onboarding.puzzle, onboarding.progress, onboarding.currentRunIndex, Modifier, 20.dp, EloTheme.colors.neutralColor
            )
        }
        if (onboarding.progress == null) {
            Text(
                text = onboarding.gamePackage.genre.title(LocalContext.current),
                color = EloTheme.colors.neutralColor,
                style = EloTheme.typography.caption
            )
        }
    }
}

@Composable
private fun PuzzlePieceCount(trophy: Trophy, count: Int, gp: GamePackage, modifier: Modifier = Modifier) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier
    ) {
        // A zero count dims the trophy to 40% opacity; e.g. count 0 shows a faded trophy labeled
        // "0", while count 2 shows it fully opaque.
        PuzzleTrophy(
            trophy,
            gp,
            Modifier
                .size(20.dp)
                .alpha(if (count == 0) 0.4f else 1f)
        )
        Text(
            text = stringResource(FoundationR.string.integer_label, count),
            style = EloTheme.typography.caption,
            color = EloTheme.colors.neutralColor,
            modifier = Modifier.padding(start = 4.dp)
        )
    }
}
