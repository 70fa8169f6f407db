/*
 * Shows the onboarding puzzle screen: a header with page buttons, then the page chosen in the view
 * model's state. The entry composable finds an OnboardingPuzzleViewModel and collects its state.
 * It sends Start and End events around the screen's lifetime and passes every user action back
 * through a single onEvent callback. The Loaded state flows down into a header and a crossfading
 * page body. The header holds one Info button, one button per run in list order, and one Goal
 * button. Each button asks for a page change with a LoadPage event, and the view model answers
 * with a new selectedPage.
 */
package com.obledex.app.feature.puzzle.ui.onboardingpuzzle

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.OnboardingPuzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.common.OnboardingPuzzleBadge
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import com.obledex.app.feature.puzzle.ui.common.puzzleColors
import com.obledex.app.feature.puzzle.ui.dailypuzzle.PuzzlePageButton
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleStarColors
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.ui.assets.R as assetsR
import com.obledex.app.ui.foundation.R as foundationR
import com.obledex.app.feature.events.R as eventsR

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Entry point for the screen. It renders Loading, Error or Loaded from the view model state and
 * always draws a back button over that content.
 */
@Composable
fun OnboardingPuzzle() {
    // Resolved from the global Koin context rather than by injection, because it is needed inside
    // the remember block below to find the current screen.
    val rootNavigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val parameters = emptyArray<Any?>()
    // The block returns the view model from LocalViewModel, or else the current screen's view
    // model. If that view model is already an OnboardingPuzzleViewModel it is used as is.
    // Otherwise it is cast to NavigationViewModel, which must produce one; any other type fails
    // the cast.
    val screenModel = remember(parameters) {
        // Without a provided view model, fall back to the one of the current screen
        val viewModel = current ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException with the current screen's name when neither
        // LocalViewModel nor the current screen supplies a view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (viewModel is OnboardingPuzzleViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(OnboardingPuzzleViewModel::class, *parameters)
        }
    }
    // Reading .value subscribes this composable, so every new state emitted by the view model
    // recomposes the screen.
    val state = screenModel.state.collectAsState().value
    // A stable function reference per view model, so child remember blocks keyed on onEvent keep
    // their lambdas across recompositions.
    val onEvent = remember(screenModel) { screenModel::handleEvent }
    // Start is sent when the effect enters composition and End when it leaves. If screenModel
    // changes, End reaches the old effect before Start runs for the new one.
    DisposableEffect(screenModel) {
        onEvent(OnboardingPuzzleViewModel.Event.Start)
        onDispose { onEvent(OnboardingPuzzleViewModel.Event.End) }
    }
    Box {
        when (state) {
            is OnboardingPuzzleViewModel.State.Loading -> Loading()
            is OnboardingPuzzleViewModel.State.Error -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                // Centered inside a full-size box, because DefaultErrorState by itself is not
                // given the screen's size.
                DefaultErrorState()
            }

            is OnboardingPuzzleViewModel.State.Loaded -> OnboardingPuzzleLoaded(
                destination = screenModel.destination,
                loaded = state,
                groupKey = screenModel.groupKey,
                modifier = Modifier.fillMaxSize(),
                onEvent = onEvent
            )
        }
        // Emitted after the state content in the same Box, so the back button is drawn on top of
        // the header and pages.
        val navigation = koinInject<EloNavigation>()
        // statusBarsPadding pushes the button below the system status bar before the fixed
        // 9dp/24dp offset is applied.
        EloIconButton(
            painter = painterResource(assetsR.drawable.icon_arrow_back),
            colors = EloButtonDefaults.secondaryButtonColors(),
            elevation = EloButtonDefaults.iconButtonElevation,
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 9.dp, top = 24.dp)
                .size(36.dp),
            onClick = remember(navigation, screenModel) { { navigation.goBack(screenModel.destination) } }
        )
    }
}

/**
 * Lays out the header above the selected page and hands the Loaded state's fields to whichever
 * page is shown.
 */
@Composable
private fun OnboardingPuzzleLoaded(
    destination: NavigationDestination,
    loaded: OnboardingPuzzleViewModel.State.Loaded,
    groupKey: Group.Key,
    modifier: Modifier = Modifier,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit
) {
    // Derived colors are recomputed only when the game package changes, and Run pages share them
    // with the run buttons in the header.
    val puzzleColors = remember(loaded.gamePackage) { puzzleColors(loaded.gamePackage) }
    Column(modifier.fillMaxSize()) {
        OnboardingPuzzleHeader(
            puzzle = loaded.puzzle,
            gp = loaded.gamePackage,
            page = loaded.selectedPage,
            runs = loaded.runs,
            progress = loaded.progress,
            goalReached = loaded.goalReached,
            onEvent = onEvent
        )
        // Pages read LocalContentColor, so text and icons inside them default to the theme content
        // color.
        CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
            // Crossfade animates whenever selectedPage changes to an unequal value. It keeps the
            // outgoing page composed, using its own captured page, until the fade ends.
            Crossfade(loaded.selectedPage, Modifier.fillMaxSize()) { page ->
                when (page) {
                    is OnboardingPuzzleViewModel.Page.Info -> InfoPage(
                        currentRunIndex = loaded.currentRunIndex,
                        puzzle = loaded.puzzle,
                        gamePackage = loaded.gamePackage,
                        contentLanguages = loaded.contentLanguages,
                        selectedContentLanguage = loaded.selectedContentLanguage,
                        videoUrl = page.videoUrl,
                        modifier = Modifier.fillMaxSize(),
                        onEvent = onEvent
                    )

                    // Goal is compared by equality, with no is-check, so it matches a single
                    // value. Any Page kind not listed falls through to the Loading branch below.
                    OnboardingPuzzleViewModel.Page.Goal -> GoalPage(
                        destination = destination,
                        puzzle = loaded.puzzle,
                        progress = loaded.progress,
                        gamePackage = loaded.gamePackage,
                        goalReached = loaded.goalReached,
                        modifier = Modifier.fillMaxSize(),
                        nextPuzzle = loaded.nextPuzzle
                    )

                    is OnboardingPuzzleViewModel.Page.Run -> RunPage(
                        actor = loaded.actor,
                        page = page,
                        puzzle = loaded.puzzle,
                        progress = loaded.progress,
                        contentLanguages = loaded.contentLanguages,
                        selectedContentLanguage = loaded.selectedContentLanguage,
                        unreadMessages = loaded.unreadMessages,
                        groupKey = groupKey,
                        playingRunIndex = loaded.playingRunIndex,
                        colors = puzzleColors,
                        modifier = Modifier.fillMaxSize(),
                        onEvent = onEvent
                    )

                    else -> Loading()
                }
            }
        }
    }
}

/**
 * Builds the elevated header: a colored status-bar strip, the game package stripe with the
 * onboarding badge, and a row of page buttons.
 */
@Composable
private fun OnboardingPuzzleHeader(
    puzzle: OnboardingPuzzle,
    gp: GamePackage,
    page: OnboardingPuzzleViewModel.Page,
    runs: List<OnboardingPuzzleViewModel.Page.Run>,
    progress: PuzzleProgress,
    goalReached: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit
) {
    val colors = EloTheme.colors
    // An unspecified surface color lets the children paint their own backgrounds while the 10dp
    // elevation still casts a shadow over the page body.
    EloSurface(modifier, color = Color.Unspecified, elevation = 10.dp) {
        val puzzleColors = puzzleColors(gp)
        Column(Modifier.fillMaxWidth()) {
            // Color is built directly from the game package's backgroundColor value and is used
            // for both the status strip and the button row tint.
            val accentColor = Color(gp.backgroundColor)
            // Exactly as tall as the status bar inset, so the accent color shows behind the system
            // status icons.
            Box(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.Companion.statusBars)
                    .background(accentColor)
            )
            Box {
                // The stripe image is cropped from the top center into a 68dp band, with baseColor
                // passed as its color.
                GamePackageStripe(
                    gp,
                    Modifier
                        .height(68.dp)
                        .fillMaxSize(),
                    colors.baseColor,
                    CropTransformation.TOP_CENTER
                )
                // Drawn after the stripe inside the same Box, so the badge sits over the image's
                // top-end corner.
                OnboardingPuzzleBadge(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 6.dp, end = 6.dp),
                    null
                )
            }
            // Background is the accent at 10% alpha laid over baseColor, which gives a light tint
            // of the accent rather than a see-through row.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(82.dp)
                    .background(
                        color = accentColor
                            .copy(alpha = 0.1f)
                            .compositeOver(EloTheme.colors.baseColor)
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Row order is fixed: Info first, then the runs in list order, then Goal last.
                InfoPageButton(
                    puzzleColors = puzzleColors,
                    pageIsInfo = page is OnboardingPuzzleViewModel.Page.Info,
                    colors = colors,
                    onEvent = onEvent
                )
                // One button per run; the list length alone decides how many numbered buttons
                // appear.
                for (r in runs) {
                    RunPageButton(
                        run = r,
                        progress = progress,
                        puzzle = puzzle,
                        colors = puzzleColors,
                        onEvent = onEvent,
                        page = page
                    )
                }
                // Goal is selected by equality with the single Goal value, the same way the page
                // body matches it.
                GoalPageButton(
                    puzzleColors = puzzleColors,
                    pageIsGoal = page == OnboardingPuzzleViewModel.Page.Goal,
                    goalReached = goalReached,
                    colors = colors,
                    onEvent = onEvent
                )
            }
        }
    }
}

/**
 * Draws one numbered run button. Its fill and icon come from the star earned for the run and from
 * whether the run can be played.
 */
@Composable
private fun RunPageButton(
    run: OnboardingPuzzleViewModel.Page.Run,
    progress: PuzzleProgress,
    puzzle: OnboardingPuzzle,
    colors: PuzzleLeagueColors.Colors,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit,
    page: OnboardingPuzzleViewModel.Page
) {
    // Star for this run, derived from the puzzle and progress. Null appears to mean no star state,
    // and the branches below treat null apart from DailyPuzzleStar.None.
    val star = remember(run.index, progress) {
        DailyPuzzleStar.valueOf(
            runIndex = run.index,
            puzzle = puzzle,
            progress = progress
        )
    }
    // Recomputed only when the run index or the progress changes.
    val canBePlayed = remember(run.index, progress) {
        run.canBePlayed(
            puzzle = puzzle,
            progress = progress
        )
    }
    // The label is one-based: run.index 0 shows as 1.
    PuzzlePageButton(
        label = stringResource(foundationR.string.integer_label, run.index + 1),
        colors = colors,
        selected = (page as? OnboardingPuzzleViewModel.Page.Run)?.index == run.index,
        enabled = canBePlayed || star != null,
        onClick = remember(onEvent, run) { { onEvent(OnboardingPuzzleViewModel.Event.LoadPage(run.name)) } },
        content = {
            val brush = if (star != null) {
                DailyPuzzleStarColors.gradient(star)
            } else SolidColor(
                if (canBePlayed) EloTheme.colors.contentColor else EloTheme.colors.baseColor
            )
            Box(Modifier.fillMaxSize().background(brush), Alignment.Center) {
                // Icon choice. Blue shows the tournament star image. Playable with no star shows
                // help in baseColor, which contrasts with the contentColor fill. Playable with
                // None shows a filled star. Every other case shows help in neutralLightColor.
                if (star == DailyPuzzleStar.Blue) {
                    EloImage(
                        data = TournamentUris.star(star),
                        modifier = Modifier.size(24.dp),
                    )
                } else if (canBePlayed && star == null) {
                    Icon(
                        painter = painterResource(assetsR.drawable.icon_help),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = EloTheme.colors.baseColor
                    )
                } else if (canBePlayed && star == DailyPuzzleStar.None) {
                    Icon(
                        painter = painterResource(assetsR.drawable.icon_star_filled),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = EloTheme.colors.neutralLightColor
                    )
                } else {
                    Icon(
                        painter = painterResource(assetsR.drawable.icon_help),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = EloTheme.colors.neutralLightColor
                    )
                }
            }
        }
    )
}

/**
 * Info button, whose icon is always tinted with the puzzle background color on a baseColor fill.
 */
@Composable
private fun InfoPageButton(
    puzzleColors: PuzzleLeagueColors.Colors,
    pageIsInfo: Boolean,
    colors: EloColors,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit
) {
    PuzzlePageButton(
        label = stringResource(eventsR.string.daily_puzzle_info_page_label),
        colors = puzzleColors,
        selected = pageIsInfo,
        onClick = remember(onEvent) {
            { onEvent(OnboardingPuzzleViewModel.Event.LoadPage(OnboardingPuzzleViewModel.PageName.Info)) }
        }
    ) {
        Box(Modifier.fillMaxSize().background(colors.baseColor), Alignment.Center) {
            Icon(
                painter = painterResource(assetsR.drawable.icon_info_circle),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = puzzleColors.background
            )
        }
    }
}

/**
 * Goal button, whose icon shows goal completion through its tint alone.
 */
@Composable
private fun GoalPageButton(
    puzzleColors: PuzzleLeagueColors.Colors,
    pageIsGoal: Boolean,
    goalReached: Boolean,
    colors: EloColors,
    onEvent: (OnboardingPuzzleViewModel.Event) -> Unit
) {
    PuzzlePageButton(
        label = stringResource(eventsR.string.onboarding_puzzle_goal),
        colors = puzzleColors,
        selected = pageIsGoal,
        onClick = remember(onEvent) {
            { onEvent(OnboardingPuzzleViewModel.Event.LoadPage(OnboardingPuzzleViewModel.PageName.Goal)) }
        }
    ) {
        Box(Modifier.fillMaxSize().background(colors.baseColor), Alignment.Center) {
            Icon(
                painter = painterResource(assetsR.drawable.icon_puzzle_filled),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = if (goalReached) puzzleColors.background else colors.neutralLightColor
            )
        }
    }
}
