/*
 * Shows the end-of-daily-puzzles result popup. It resolves a FinishedDailyPuzzlesViewModel and
 * collects its state, showing a spinner while it loads. Once a Summary arrives it shows a trophy
 * row, a result text and action buttons, and on request crossfades to a pager of per-puzzle
 * details. Three remembered Boolean states link the parts: collectJewels is set by the collect
 * button and shows the jewel animation overlay, jewelsCollected is set when that animation
 * finishes and switches SummaryActions to its closing view, and showDetails swaps the summary for
 * Details. Leaving goes through EloNavigation.goBack with the model's destination.
 */
package com.obledex.app.feature.puzzle.ui.finisheddailypuzzles

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.billing.ui.common.CollectJewelsAnimation
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleTrophyAchievement
import com.obledex.app.feature.puzzle.domain.models.missingStars
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.TournamentPopup
import com.obledex.app.feature.tournament.ui.common.TournamentTrophyImage

import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * The outer full-size Box lets the jewel animation overlay be drawn on top of the popup. The popup
 * and the overlay both read the same collected state and the two flags remembered here.
 */
@Composable
fun DailyPuzzlesFinished() {
    // Used as the remember key and spread as the extra arguments of getViewModel, so no arguments
    // are passed to the view model lookup.
    val parameters = emptyArray<Any?>()
    // Resolved straight from the root Koin scope; its navigator controller's current screen is the
    // fallback source of the view model and names the screen in the error message.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val viewModel = LocalViewModel.current
    // Uses the screen's own view model, or asks the navigation view model for one
    val model: FinishedDailyPuzzlesViewModel = remember(parameters) {
        // The composition-local view model wins; the current screen's view model is used only when
        // LocalViewModel is null. If both are null, requireNotNull throws IllegalArgumentException
        // with the screen name.
        val current = viewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A model that already has the right type is used as is; anything else is cast to
        // NavigationViewModel, and that cast throws ClassCastException for any other type.
        if (current is FinishedDailyPuzzlesViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(FinishedDailyPuzzlesViewModel::class, *parameters)
        }
    }
    // The delegate recomposes this screen on every new state the model emits.
    val state by model.state.collectAsState()
    // Both flags are remembered outside the popup content, so they keep their values when the
    // state switches between Loading and Summary and while the crossfades run.
    val jewelsCollected = remember { mutableStateOf(false) }
    val collectJewels = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The popup content is drawn over a darkened background below the status bar.
        TournamentPopup(
            Modifier
                .darkenBackground()
                .statusBarsPadding()
                .fillMaxSize(),
            true,
            420.dp,
            PaddingValues(top = 20.dp, bottom = 12.dp),
        ) {
            // Rebinding state to a local val lets the Summary branch smart-cast it, which the
            // delegated property itself does not allow.
            when (val state = state) {
                FinishedDailyPuzzlesViewModel.State.Loading -> Loading()
                is FinishedDailyPuzzlesViewModel.State.Summary -> {
                    // Remembered inside the Summary branch, so it starts as false each time this
                    // branch enters composition, for example after the state goes back to Loading.
                    val showDetails = remember { mutableStateOf(false) }
                    // Fades between the summary and the details pager. Nothing in this file sets
                    // showDetails back to false, so the details stay once they are opened.
                    Crossfade(
                        targetState = showDetails.value,
                        label = "Content",
                    ) { details ->
                        if (details) {
                            Details(
                                model = model,
                                summary = state,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        } else {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The trophy row comes first, and the actions are placed below it.
                                Summary(
                                    summary = state,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                // detailsCount only decides whether the show-details button
                                // appears; the jewel and puzzle counts choose texts and the
                                // collect step.
                                SummaryActions(
                                    destination = model.destination,
                                    puzzleCount = state.puzzleCount,
                                    jewelsEarned = state.jewelsEarned,
                                    detailsCount = state.details.size,
                                    jewelsCollected = jewelsCollected,
                                    collectJewels = collectJewels,
                                    showDetails = showDetails,
                                    modifier = Modifier.padding(top = 15.dp, bottom = 12.dp)
                                )
                            }
                        }
                    }
                }
            }
        }

        // Visible only between the collect tap and the end of the animation. For example,
        // collectJewels true and jewelsCollected false shows it; when onFinished sets
        // jewelsCollected to true, the overlay fades out.
        AnimatedVisibility(
            visible = collectJewels.value && !jewelsCollected.value,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .statusBarsPadding(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The safe cast allows for a state that is not a Summary, such as Loading; in that
            // case both jewel numbers fall back to 0.
            val summary = state as? FinishedDailyPuzzlesViewModel.State.Summary
            // The onFinished lambda is remembered so its identity stays stable across
            // recompositions. This callback is the only code in the file that sets
            // jewelsCollected.
            CollectJewelsAnimation(
                jewels = summary?.jewelsEarned ?: 0,
                currentJewels = summary?.jewelsCount ?: 0,
                onFinished = remember { { jewelsCollected.value = true } },
            )
        }
    }
}

/**
 * Lays out the trophy row by the number of trophies in the summary. The Box height is set to the
 * minimum intrinsic height of its children, so the overlapping trophies share one measured height.
 */
@Composable
private fun Summary(
    summary: FinishedDailyPuzzlesViewModel.State.Summary,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier.height(IntrinsicSize.Min)
        ) {
            // Only 2, 3 or 4 trophies are handled. Any other count, including 0 or 1, leaves the
            // Box empty.
            when (summary.trophies.count()) {
                2 -> {
                    Trophies2(summary)
                }

                3 -> {
                    Trophies3(summary)
                }

                4 -> {
                    Trophies4(summary)
                }
            }
        }
    }
}

/**
 * Both 100dp trophies are aligned to the top start. The second has a start padding of 90dp, which
 * is less than its 100dp image, so the images overlap slightly. A trophy missing from counts gets
 * 0, which starCount shows as a dash.
 */
@Composable
private fun BoxScope.Trophies2(summary: FinishedDailyPuzzlesViewModel.State.Summary) {
    Trophy(
        trophy = summary.trophies[0],
        count = summary.counts[summary.trophies[0]] ?: 0,
        size = 100.dp,
        modifier = Modifier
            .align(Alignment.TopStart)
    )
    Trophy(
        trophy = summary.trophies[1],
        count = summary.counts[summary.trophies[1]] ?: 0,
        size = 100.dp,
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(start = 90.dp)
    )
}

/**
 * Trophy 0 goes to the left and trophy 2 to the right, both at 90dp and lowered by 20dp. Trophy 1
 * is centred at 100dp and drawn last, so it sits on top. Its 80dp padding on each side gives a
 * width of at least 260dp, which widens the Box enough to hold the side trophies at its edges.
 */
@Composable
private fun BoxScope.Trophies3(summary: FinishedDailyPuzzlesViewModel.State.Summary) {
    Trophy(
        trophy = summary.trophies[0],
        count = summary.counts[summary.trophies[0]] ?: 0,
        size = 90.dp,
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(top = 20.dp)
    )
    Trophy(
        trophy = summary.trophies[2],
        count = summary.counts[summary.trophies[2]] ?: 0,
        size = 90.dp,
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(top = 20.dp)
    )
    Trophy(
        trophy = summary.trophies[1],
        count = summary.counts[summary.trophies[1]] ?: 0,
        size = 100.dp,
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(horizontal = 80.dp)
    )
}

/**
 * Trophies 0 and 3 are placed at the outer edges at 70dp and lowered by 50dp. Trophies 1 and 2 are
 * 80dp and sit in an inner centred Box. The second is offset by 70dp, so the two middle images
 * overlap by about 10dp.
 */
@Composable
private fun BoxScope.Trophies4(summary: FinishedDailyPuzzlesViewModel.State.Summary) {
    Trophy(
        trophy = summary.trophies[0],
        count = summary.counts[summary.trophies[0]] ?: 0,
        size = 70.dp,
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(top = 50.dp)
    )
    Trophy(
        trophy = summary.trophies[3],
        count = summary.counts[summary.trophies[3]] ?: 0,
        size = 70.dp,
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(top = 50.dp)
    )
    // The inner Box gets 53dp of padding on each side, which widens the outer Box so the 70dp edge
    // trophies fit beside the middle pair.
    Box(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(horizontal = 53.dp),
    ) {
        Trophy(
            trophy = summary.trophies[1],
            count = summary.counts[summary.trophies[1]] ?: 0,
            size = 80.dp,
        )
        Trophy(
            trophy = summary.trophies[2],
            count = summary.counts[summary.trophies[2]] ?: 0,
            size = 80.dp,
            modifier = Modifier
                .padding(start = 70.dp)
        )
    }
}

/**
 * Draws the trophy image over a circular vertical gradient that runs from the content colour to
 * the neutral dark colour. When price is non-null, it is passed to EloImage and drawn as a 74 by
 * 42dp image at the bottom centre.
 */
@Composable
private fun Trophy(
    trophy: Trophy,
    price: String?,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        EloTheme.colors.contentColor,
                        EloTheme.colors.neutralDarkColor
                    )
                ),
                shape = CircleShape
            ),
        contentAlignment = Alignment.TopStart
    ) {
        TournamentTrophyImage(trophy = trophy, modifier = Modifier.fillMaxSize())
        if (price != null) {
            EloImage(
                price,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(width = 74.dp, height = 42.dp)
            )
        }
    }
}

/**
 * The trophy image is sized to size, and the trophy's name and star count are shown below it.
 */
@Composable
private fun Trophy(
    trophy: Trophy,
    count: Int,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // Calls the image overload with no price, so only the trophy image and its gradient circle
        // are drawn.
        Trophy(
            trophy = trophy,
            price = null,
            modifier = Modifier.size(size)
        )
        Text(
            text = when (trophy) {
                // Ruby, Gold and Silver get their own labels. Every other trophy, BluePuzzle
                // included, falls to the else branch and gets the blue label.
                Trophy.RubyPuzzle -> stringResource(R.string.daily_puzzle_ruby)
                Trophy.GoldPuzzle -> stringResource(R.string.daily_puzzle_gold)
                Trophy.SilverPuzzle -> stringResource(R.string.daily_puzzle_silver)
                else -> stringResource(R.string.daily_puzzle_blue)
            },
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.overline
        )

        Text(
            text = starCount(count),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.button
        )
    }
}

/**
 * A count of exactly 0 is shown as a dash. Any other value, for example 3, fills the star-count
 * string resource with 3; a negative number is formatted the same way.
 */
@Composable
private fun starCount(count: Int): String =
    if (count == 0) {
        "-"
    } else {
        stringResource(R.string.daily_puzzles_finished_star_count, count)
    }

/**
 * Crossfades over 1000 ms between two views. The first shows the congratulation and the collect
 * button; the second shows the closing text with the OK and details buttons. The second view is
 * chosen when jewelsCollected is true or puzzleCount is 0, so with zero puzzles the collect step
 * is skipped.
 */
@Composable
private fun SummaryActions(
    destination: NavigationDestination,
    puzzleCount: Int,
    jewelsEarned: Int,
    detailsCount: Int,
    jewelsCollected: MutableState<Boolean>,
    collectJewels: MutableState<Boolean>,
    showDetails: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    val navigation = koinInject<EloNavigation>()
    // Crossfade returns Unit, so returning it is the same as just calling it.
    return Crossfade(
        targetState = jewelsCollected.value || puzzleCount == 0,
        modifier = modifier,
        animationSpec = tween(durationMillis = 1000),
        label = "Collected"
    ) { collected ->
        if (collected) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                // With puzzleCount 0, only the text_5 string is shown. Otherwise, for example with
                // jewelsEarned 3 and puzzleCount 2, the text is the text_3 plural for 3, a space,
                // then the text_4 plural for 2. With 0 jewels, only the text_4 part is shown.
                val text = buildString {
                    if (puzzleCount == 0) {
                        append(stringResource(R.string.daily_puzzle_finished_text_5))
                    } else {
                        if (jewelsEarned > 0) {
                            append(
                                quantityStringResource(
                                    R.plurals.daily_puzzles_finished_text_3,
                                    jewelsEarned,
                                    jewelsEarned
                                )
                            )
                            append(" ")
                        }
                        append(
                            quantityStringResource(
                                R.plurals.daily_puzzles_finished_text_4,
                                puzzleCount,
                                puzzleCount
                            )
                        )
                    }
                }
                Text(
                    text = text,
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2,
                    textAlign = TextAlign.Center,
                )
                // The weighted spacer takes the free height of the Column and pushes the buttons
                // to its bottom.
                Spacer(Modifier.weight(1f))
                // Leaves the popup through goBack with the model's destination. The handler is
                // remembered with navigation and destination as keys.
                EloButton(
                    text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
                    onClick = remember(navigation, destination) { { navigation.goBack(destination) } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                        .padding(horizontal = 4.dp)
                )
                // The button is hidden when there are no details, because the pager would have no
                // pages to show.
                if (detailsCount > 0) {
                    EloButton(
                        text = stringResource(R.string.daily_puzzles_finished_show_details),
                        onClick = remember(showDetails) { { showDetails.value = true } },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .padding(horizontal = 4.dp),
                        colors = EloButtonDefaults.neutralButtonColors(),
                    )
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(R.string.daily_puzzles_finished_congratulation),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.h5
                )

                // The text_1 plural for puzzleCount always appears. The text_2 plural for the
                // jewels follows after a blank line only when jewelsEarned is greater than 0.
                val text = buildString {
                    append(
                        quantityStringResource(
                            R.plurals.daily_puzzles_finished_text_1,
                            puzzleCount,
                            puzzleCount
                        )
                    )
                    if (jewelsEarned > 0) {
                        append("\n\n")
                        append(
                            quantityStringResource(
                                R.plurals.daily_puzzles_finished_text_2,
                                jewelsEarned,
                                jewelsEarned
                            )
                        )
                    }
                }
                Text(
                    text = text,
                    modifier = Modifier.padding(top = 15.dp),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.weight(1f))
                // Tapping sets collectJewels, which starts the overlay animation and disables this
                // button so it cannot be tapped again. The switch to the closing view waits until
                // the animation sets jewelsCollected.
                EloButton(
                    onClick = remember(collectJewels) { { collectJewels.value = true } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp)
                        .padding(horizontal = 4.dp),
                    enabled = !collectJewels.value
                ) {
                    // With no jewels earned, the label is the puzzle-pieces plural for
                    // puzzleCount. Otherwise the jewels string, filled with jewelsEarned, goes
                    // through rememberTextWithIcons, which returns the text and the inline content
                    // it needs.
                    if (jewelsEarned == 0) {
                        Text(
                            text = quantityStringResource(
                                R.plurals.daily_puzzles_finished_collect_puzzle_pieces,
                                puzzleCount,
                                puzzleCount
                            )
                        )
                    } else {
                        val (text, inlineContents) = rememberTextWithIcons(stringResource(R.string.daily_puzzles_finished_collect_jewels, jewelsEarned))
                        Text(
                            text = text,
                            inlineContent = inlineContents
                        )
                    }
                }
            }
        }
    }
}

/**
 * Pages through the summary's details, one PuzzleTrophyAchievement per page, and shows a close
 * button below the pager. Side strips with arrow buttons fade in only when there is a next or
 * previous page, and each tap animates one page in that direction.
 */
@Composable
private fun Details(
    model: FinishedDailyPuzzlesViewModel,
    summary: FinishedDailyPuzzlesViewModel.State.Summary,
    modifier: Modifier = Modifier
) {
    // The page count lambda reads summary.details each time, so the pager follows the list of the
    // summary passed in.
    val pagerState = rememberPagerState(pageCount = { summary.details.count() })
    val scope = rememberCoroutineScope()

    val navigation = koinInject<EloNavigation>()
    Box(
        modifier = modifier,
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The pager takes all the height the Column has left, which keeps the close button
            // below it.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .weight(1f),
                verticalAlignment = Alignment.Top
            ) { index ->
                Detail(achievement = summary.details[index])
            }
            // Closes through the same goBack with model.destination that the summary's OK button
            // uses.
            EloTextButton(
                onClick = remember(navigation, model) { { navigation.goBack(model.destination) } },
                text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_close),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp),
            )
        }

        // Visible on every page but the last. With 3 details, pages 0 and 1 show the forward arrow
        // and page 2 hides it. With 0 details, 0 < -1 is false, so the arrow never shows.
        AnimatedVisibility(
            visible = pagerState.currentPage < summary.details.count() - 1,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The whole full-height strip is clickable without a ripple, so a tap anywhere in it
            // moves forward, not only a tap on the icon.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickableNoIndication {
                        scope.launch {
                            // animateScrollToPage is a suspend function, so it runs in a coroutine
                            // scope that belongs to this composition.
                            pagerState.animateScrollToPage(page = pagerState.currentPage + 1)
                        }
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The icon button does the same forward scroll as its strip. Its handler is
                // rebuilt when the scope, the pager state or the summary changes.
                IconButton(onClick = remember(scope, pagerState, summary) {
                    {
                        scope.launch {
                            pagerState.animateScrollToPage(page = pagerState.currentPage + 1)
                        }
                    }
                }) {
                    `ComposableSingletons$FinishedDailyPuzzlesViewKt`.lambda_1()
                }
            }
        }
        // Visible on every page after the first, so the back strip never shows on page 0.
        AnimatedVisibility(
            visible = pagerState.currentPage > 0,
            modifier = Modifier
                .fillMaxHeight()
                .align(Alignment.CenterStart),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // Mirrors the forward strip: a tap anywhere in it scrolls one page back.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickableNoIndication {
                        scope.launch {
                            pagerState.animateScrollToPage(page = pagerState.currentPage - 1)
                        }
                    },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                IconButton(onClick = remember(scope, pagerState) {
                    {
                        scope.launch {
                            pagerState.animateScrollToPage(page = pagerState.currentPage - 1)
                        }
                    }
                }) {
                    `ComposableSingletons$FinishedDailyPuzzlesViewKt`.lambda_2()
                }
            }
        }
    }
}

/**
 * Takes the progress, puzzle and jewel count from the achievement, builds the subline text from
 * them, and passes both the achievement and the subline to FinishedDailyPuzzle.
 */
@Composable
private fun Detail(
    achievement: PuzzleTrophyAchievement,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        val progress = achievement.progress
        val puzzle = achievement.puzzle
        val jewelsEarned = achievement.jewelsEarned
        FinishedDailyPuzzle(
            achievement,
            subline = subline(achievement, progress, puzzle, jewelsEarned),
        )
    }
}

/**
 * The when branches are checked in order, and the first match wins. Ruby, Gold and Silver always
 * use their jewel plurals, even with 0 jewels. Blue splits on jewelsEarned > 0. Without a trophy,
 * null progress counts as 0 days played, so it gets the no-trophy text; for example, 0.4 gets the
 * same text, while 0.5 or more falls to the missing-stars plural.
 */
@Composable
private fun subline(
    achievement: PuzzleTrophyAchievement,
    progress: PuzzleProgress?,
    puzzle: Puzzle,
    jewelsEarned: Int
): String {
    return when {
        achievement.trophy == Trophy.RubyPuzzle ->
            quantityStringResource(
                R.plurals.daily_puzzle_finished_ruby_trophy,
                jewelsEarned,
                jewelsEarned
            )

        achievement.trophy == Trophy.GoldPuzzle ->
            quantityStringResource(
                R.plurals.daily_puzzle_finished_gold_trophy,
                jewelsEarned,
                jewelsEarned
            )

        achievement.trophy == Trophy.SilverPuzzle ->
            quantityStringResource(
                R.plurals.daily_puzzle_finished_silver_trophy,
                jewelsEarned,
                jewelsEarned
            )

        achievement.trophy == Trophy.BluePuzzle && jewelsEarned > 0 ->
            quantityStringResource(
                R.plurals.daily_puzzle_finished_blue_trophy,
                jewelsEarned,
                jewelsEarned
            )

        // This branch is reached only by BluePuzzle achievements with 0 jewels, because the branch
        // above has already taken the ones with jewels.
        achievement.trophy == Trophy.BluePuzzle ->
            stringResource(R.string.daily_puzzle_finished_blue_trophy_no_jewels)

        (progress?.daysPlayed(puzzle) ?: 0f) < .5f ->
            stringResource(R.string.daily_puzzle_finished_no_trophy)

        else -> puzzle.missingStars(progress).let {
            // The missing-star count both selects the plural form and fills the text, so 2 missing
            // stars picks the plural for 2 and shows 2.
            quantityStringResource(
                R.plurals.puzzle_finished_achieved_nothing,
                it,
                it
            )
        }
    }
}
