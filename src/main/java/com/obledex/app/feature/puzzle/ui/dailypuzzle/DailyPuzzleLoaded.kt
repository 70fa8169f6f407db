/*
 * Draws the loaded daily puzzle screen as a column with three parts. The top is a header: a
 * status-bar strip, the game package stripe, an optional league badge and a scrollable row of page
 * buttons. The middle is a body that crossfades between the info, ranks and day pages. The bottom
 * is a footer. Every user action goes up through the single onEvent callback; a page button sends
 * Event.LoadPage. The caller then supplies a new State.Loaded whose page and selectedPage drive
 * both the body and the highlighted button. The button row opens with the selected button pulled
 * toward the middle and moves there again whenever the selection or the width changes.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.lazylist.computeItemSpacing
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleLeague
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleLeagueBadge
import com.obledex.app.feature.puzzle.ui.common.PuzzleLeagueColors
import com.obledex.app.feature.puzzle.ui.common.puzzleColors
import com.obledex.app.feature.puzzle.ui.dailypuzzle.DailyPuzzleViewModel.Event
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.ui.assets.R as AssetsR

import kotlin.math.roundToInt

import org.threeten.bp.ZonedDateTime

/**
 * Lays the header, the body and the footer out in one Column. The body takes weight(1f), so it
 * gets whatever height is left after the header and the footer are measured. Only the day page
 * receives the remembered puzzle colours; the header's buttons compute their own from the same
 * game package.
 */
@Composable
fun DailyPuzzleLoaded(
    state: DailyPuzzleViewModel.State.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (Event) -> Unit = {},
) {
    // The colours are rebuilt only when gamePackage changes, not on every state update, such as a
    // new page or new progress.
    val colors = remember(state.gamePackage) { puzzleColors(gamePackage = state.gamePackage) }
    Column(modifier = modifier) {
        DailyPuzzleHeader(
            actor = state.actor,
            puzzle = state.puzzle,
            progress = state.progress,
            gamePackage = state.gamePackage,
            leagueChange = state.leagueChange,
            pages = state.pages,
            selectedPage = state.selectedPage,
            modifier = Modifier.fillMaxWidth(),
            onEvent = onEvent,
        )

        // The transition follows state.page. Because contentKey is page?.id, a new page with the
        // same id swaps in without a fade, and only a change of id animates.
        val transition = updateTransition(targetState = state.page, label = "page")
        transition.Crossfade(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            animationSpec = tween(),
            contentKey = { page -> page?.id },
        ) { page ->
            when (page) {
                is DailyPuzzlePage.Info -> {
                    DailyPuzzleInfoPage(
                        actor = state.actor,
                        puzzle = state.puzzle,
                        progress = state.progress,
                        gamePackage = state.gamePackage,
                        contentLanguages = state.contentLanguages,
                        selectedContentLanguage = state.selectedContentLanguage,
                        page = page,
                        modifier = Modifier.fillMaxSize(),
                        onEvent = onEvent,
                    )
                }
                is DailyPuzzlePage.Ranks -> {
                    DailyPuzzleRanksPage(
                        actor = state.actor,
                        puzzle = state.puzzle,
                        gamePackage = state.gamePackage,
                        contentLanguages = state.contentLanguages,
                        selectedContentLanguage = state.selectedContentLanguage,
                        page = page,
                        modifier = Modifier.fillMaxSize(),
                        onEvent = onEvent,
                    )
                }
                is DailyPuzzlePage.PuzzleDay -> {
                    // The day page is the only body page that gets unreadMessages and the package
                    // colours; the puzzle is passed to it under the name tournament.
                    DailyPuzzleDayPage(
                        actor = state.actor,
                        tournament = state.puzzle,
                        progress = state.progress,
                        page = page,
                        unreadMessages = state.unreadMessages,
                        puzzleColors = colors,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                else -> Loading()
            }
        }

        // The footer sees both the current page and the full pages list, along with state.job, so
        // it can react to the page in view.
        DailyPuzzleFooter(
            actor = state.actor,
            gamePackage = state.gamePackage,
            puzzle = state.puzzle,
            progress = state.progress,
            contentLanguages = state.contentLanguages,
            selectedContentLanguage = state.selectedContentLanguage,
            page = state.page,
            pages = state.pages,
            modifier = Modifier.fillMaxWidth(),
            job = state.job,
            onEvent = onEvent,
        )
    }
}

/**
 * Builds the elevated header. From top to bottom: a strip the height of the status bar in the
 * package background colour, the 68dp package stripe with the league badge over its top-end
 * corner, and the page button row on a light tint of the same colour.
 */
@Composable
private fun DailyPuzzleHeader(
    actor: User,
    puzzle: DailyPuzzle,
    progress: PuzzleProgress?,
    gamePackage: GamePackage,
    leagueChange: DailyPuzzleLeague.Change?,
    pages: List<DailyPuzzlePage.Name>,
    selectedPage: DailyPuzzlePage.Name,
    modifier: Modifier = Modifier,
    onEvent: (Event) -> Unit = {},
) {
    val colors = EloTheme.colors
    EloSurface(modifier = modifier, color = Color.Unspecified, elevation = 10.dp) {
        Column(modifier = Modifier.fillMaxWidth()) {
            val backgroundColor = Color(gamePackage.backgroundColor)
            // This box is exactly as tall as the status bar inset, so the package colour runs
            // under the system status bar above the stripe.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(color = backgroundColor),
            )
            // TopStart alignment stacks the badge on the stripe; the badge then moves itself to
            // TopEnd through its own align modifier.
            Box(contentAlignment = Alignment.TopStart) {
                val league = puzzle.league
                GamePackageStripe(
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .height(68.dp)
                        .fillMaxSize(),
                    placeholder = colors.baseColor,
                    cropTransformation = CropTransformation.TOP_CENTER,
                    stripeUrl = gamePackage.stripeUrl,
                )
                // The badge is drawn only when the puzzle has a league; its leagueChange argument
                // may be null.
                if (league != null) {
                    DailyPuzzleLeagueBadge(
                        league,
                        Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 6.dp, end = 6.dp),
                        null,
                        leagueChange,
                    )
                }
            }
            // The package colour at 10% alpha is composited over the theme base colour, which
            // gives an opaque, lightly tinted band for the row instead of a see-through one.
            PageButtons(
                actor = actor,
                backgroundColor = backgroundColor
                    .copy(alpha = 0.1f)
                    .compositeOver(EloTheme.colors.baseColor),
                puzzle = puzzle,
                pages = pages,
                selectedPage = selectedPage,
                gamePackage = gamePackage,
                onEvent = onEvent,
                progress = progress,
            )
        }
    }
}

/**
 * Draws the horizontally scrolling page buttons. It sizes the gaps from the available width,
 * places the selected button near the centre, and builds one keyed item per page name in the order
 * of pages.
 */
@Composable
private fun PageButtons(
    actor: User,
    backgroundColor: Color,
    puzzle: DailyPuzzle,
    pages: List<DailyPuzzlePage.Name>,
    selectedPage: DailyPuzzlePage.Name,
    gamePackage: GamePackage,
    onEvent: (Event) -> Unit,
    progress: PuzzleProgress?,
) {
    BoxWithConstraints {
        val marginStart = 4.dp
        // The spacing is recomputed only when the width or the page count changes. The same value
        // feeds both spacedBy below and the centring offset, so the two stay in step.
        val itemSpacing = remember(maxWidth, pages.size) {
            computeItemSpacing(
                maxWidth = maxWidth,
                itemWidth = PuzzlePageButtonWidth,
                itemMinSpacing = 0.dp,
                itemCount = pages.size,
                padding = marginStart,
            )
        }
        // If selectedPage is not in pages, the row falls back to index 0 instead of failing.
        val pageIndex = pages.indexOfFirstOrNull { page -> page == selectedPage } ?: 0
        val density = LocalDensity.current
        // constraints.maxWidth is in pixels, unlike the dp maxWidth above, so every term in the
        // offset sum is converted to pixels to match it.
        val constraintsMaxWidth = constraints.maxWidth
        // Negative offset that brings the selected button to the middle of the row.
        val initialFirstVisibleItemScrollOffset = remember(constraintsMaxWidth, itemSpacing) {
            // Worked example at density 1 with a 360px row and 10px spacing: itemWidth 44,
            // leftSpacing 10 and startSpacing 4 give totalWidth 58. fullWidth is then 302, and the
            // offset is -151.
            val maxWidth = constraintsMaxWidth
            val itemWidth = with(density) { PuzzlePageButtonWidth.roundToPx() }
            val leftSpacing = with(density) { itemSpacing.roundToPx() }
            val startSpacing = with(density) { marginStart.roundToPx() }
            val totalWidth = itemWidth + leftSpacing + startSpacing
            val fullWidth = maxWidth - totalWidth
            -(fullWidth * 0.5f).roundToInt()
        }
        // The initial index and offset take effect only when this state is first created. Later
        // values reach the list only through the effect below.
        val listState = rememberLazyListState(
            initialFirstVisibleItemIndex = pageIndex,
            initialFirstVisibleItemScrollOffset = initialFirstVisibleItemScrollOffset,
        )
        val colors = puzzleColors(gamePackage)
        // The effect re-runs whenever the selected index or the centring offset changes and snaps
        // the row to the new pair. Without it, a later selection or a width change would leave the
        // row where it first opened.
        LaunchedEffect(pageIndex, initialFirstVisibleItemScrollOffset) {
            listState.scrollToItem(
                index = pageIndex,
                scrollOffset = initialFirstVisibleItemScrollOffset,
            )
        }
        // spacedBy with CenterHorizontally centres the buttons as a group when they are narrower
        // than the row. The horizontal content padding uses the same 4dp marginStart that the
        // offset maths counts.
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = marginStart),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(itemSpacing, Alignment.CenterHorizontally),
            modifier = Modifier
                .fillMaxWidth()
                .height(82.dp)
                .background(color = backgroundColor),
        ) {
            // The clock and the finished flag are read once each time the row content is built.
            // Every day button then judges playability against the same instant.
            val now = EloClock.now()
            val finished = puzzle.isFinished(now)
            // Item keys are list positions, so each key is unique even if a name repeated.
            // contentType lets Compose reuse a slot only between buttons of the same kind.
            pages.forEachIndexed { index, page ->
                val isSelected = page == selectedPage
                when (page) {
                    DailyPuzzlePage.Name.Info -> {
                        item(key = index, contentType = "info") {
                            InfoPageButton(
                                isSelected = isSelected,
                                colors = colors,
                                onEvent = onEvent,
                            )
                        }
                    }
                    DailyPuzzlePage.Name.Rankings -> {
                        item(key = index, contentType = "rankings") {
                            RankingsPageButton(
                                isSelected = isSelected,
                                colors = colors,
                                onEvent = onEvent,
                            )
                        }
                    }
                    is DailyPuzzlePage.Name.Day -> {
                        item(key = index, contentType = "day") {
                            DayPageButton(
                                actor = actor,
                                isSelected = isSelected,
                                day = page,
                                progress = progress,
                                puzzle = puzzle,
                                finished = finished,
                                now = now,
                                colors = colors,
                                onEvent = onEvent,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one day's button. The tile background and icon come from the star earned for that run,
 * whether the day can be played yet, and whether the actor counts as premium for it. A tap asks
 * for that day's page.
 */
@Composable
private fun DayPageButton(
    actor: User,
    isSelected: Boolean,
    day: DailyPuzzlePage.Name.Day,
    progress: PuzzleProgress?,
    puzzle: DailyPuzzle,
    finished: Boolean,
    now: ZonedDateTime,
    colors: PuzzleLeagueColors.Colors,
    onEvent: (Event) -> Unit,
) {
    // The star is recomputed when the run index, the puzzle or the progress changes. A null star
    // means no star state applies, and the plain colour and help icon are drawn instead.
    val star = remember(day.runIndex, puzzle, progress) {
        DailyPuzzleStar.valueOf(
            runIndex = day.runIndex,
            puzzle = puzzle,
            progress = progress,
        )
    }

    // Once the whole puzzle is finished, every day counts as playable; before that, the day
    // decides from the shared now and the puzzle.
    val canBePlayed = finished || day.canBePlayed(now, puzzle)
    val isToday = day.isToday(now)
    // This is true for today's playable day for everyone, and for any playable day when the actor
    // is premium. An unplayable day is never premium-styled.
    val isPremiumToday = canBePlayed && (isToday || actor.premium)
    // The label is chosen in order. Today always gets the today label. Otherwise, a puzzle with
    // more than 7 runs formats the day's start as a date, and one with up to 7 uses the short
    // name. Both formats receive the start as epoch milliseconds.
    val pageLabel = when {
        isToday -> stringResource(id = R.string.daily_puzzle_today_page_label)
        puzzle.runCount > 7 -> stringResource(id = R.string.daily_puzzle_day_date, day.start.epochMillis)
        else -> stringResource(id = R.string.daily_puzzle_day_short_name, day.start.epochMillis)
    }

    // The enabled flag only changes the icon surface's alpha in PuzzlePageButton. The click still
    // sends LoadPage for this day.
    PuzzlePageButton(
        label = pageLabel,
        colors = colors,
        selected = isSelected,
        enabled = canBePlayed,
        onClick = { onEvent(Event.LoadPage(pageName = day)) },
    ) {
        // With no star, the tile is a solid colour: the content colour for a premium-today day and
        // the base colour otherwise. With a star, it is that star's gradient.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = if (star == null) {
                        val color = if (isPremiumToday) {
                            EloTheme.colors.contentColor
                        } else {
                            EloTheme.colors.baseColor
                        }
                        SolidColor(color)
                    } else {
                        DailyPuzzleStarColors.gradient(
                            star = star,
                        )
                    },
                ),
        ) {
            // Order matters here: an unplayable day shows the light help icon even if a star
            // exists. Only playable days go on to the star checks.
            when {
                !canBePlayed -> {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_help),
                        contentDescription = null,
                        tint = EloTheme.colors.neutralLightColor,
                        modifier = Modifier.size(24.dp),
                    )
                }
                star == null -> {
                    // This tint is the reverse of the background chosen above, base on content or
                    // neutral on base, so the help icon contrasts with its tile.
                    val color = if (isPremiumToday) {
                        EloTheme.colors.baseColor
                    } else {
                        EloTheme.colors.neutralColor
                    }
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_help),
                        contentDescription = null,
                        tint = color,
                        modifier = Modifier.size(24.dp),
                    )
                }
                // DailyPuzzleStar.None is drawn locally as a filled star in the light neutral
                // tint. Every other non-null star is loaded as an image from the star URI.
                star == DailyPuzzleStar.None -> {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_star_filled),
                        contentDescription = null,
                        tint = EloTheme.colors.neutralLightColor,
                        modifier = Modifier.size(24.dp),
                    )
                }
                else -> {
                    EloImage(
                        data = TournamentUris.star(star = star),
                        modifier = Modifier.size(24.dp),
                    )
                }
            }
        }
    }
}

/**
 * Draws the fixed Info button: a base-colour tile with a 28dp info icon in the league background
 * colour. A tap requests the Info page.
 */
@Composable
private fun InfoPageButton(
    isSelected: Boolean,
    colors: PuzzleLeagueColors.Colors,
    onEvent: (Event) -> Unit,
) {
    val label = stringResource(id = R.string.daily_puzzle_info_page_label)
    PuzzlePageButton(
        label = label,
        colors = colors,
        selected = isSelected,
        onClick = { onEvent(Event.LoadPage(pageName = DailyPuzzlePage.Name.Info)) },
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxSize()
                .background(color = EloTheme.colors.baseColor),
        ) {
            Icon(
                painter = painterResource(AssetsR.drawable.icon_info_circle),
                contentDescription = null,
                tint = colors.background,
                modifier = Modifier.size(28.dp),
            )
        }
    }
}

/**
 * Draws the fixed Rankings button, built the same way as the Info button but with the statistics
 * icon. A tap requests the Rankings page.
 */
@Composable
private fun RankingsPageButton(
    isSelected: Boolean,
    colors: PuzzleLeagueColors.Colors,
    onEvent: (Event) -> Unit,
) {
    val label = stringResource(id = R.string.daily_puzzle_ranks_page_button)
    PuzzlePageButton(
        label = label,
        colors = colors,
        selected = isSelected,
        onClick = { onEvent(Event.LoadPage(pageName = DailyPuzzlePage.Name.Rankings)) },
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .fillMaxSize()
                .background(color = EloTheme.colors.baseColor),
        ) {
            Icon(
                painter = painterResource(AssetsR.drawable.icon_statistics),
                contentDescription = null,
                tint = colors.background,
                modifier = Modifier.size(28.dp),
            )
        }
    }
}

/**
 * Shared shape for every page button: a 44 by 58dp column with a 36dp elevated icon tile over a
 * centred label. When selected, the column gets a rounded league-colour backing. The clip comes
 * before clickable, so the press feedback stays inside the same rounded shape.
 */
@Composable
fun PuzzlePageButton(
    label: String,
    colors: PuzzleLeagueColors.Colors,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .size(PuzzlePageButtonWidth, 58.dp)
            .then(
                if (selected) {
                    Modifier.background(
                        color = colors.background,
                        shape = PageButtonSelectedShape,
                    )
                } else {
                    Modifier
                },
            )
            .clip(PageButtonSelectedShape)
            .clickable(onClick = onClick),
    ) {
        // The 4dp start and end padding around a 36dp tile exactly fill the 44dp button width.
        // Alpha 0.3 dims only the tile, not the label.
        EloSurface(
            color = Color.Unspecified,
            elevation = 2.dp,
            shape = RoundedCornerShape(size = 12.dp),
            modifier = Modifier
                .padding(start = 4.dp, top = 4.dp, end = 4.dp)
                .size(36.dp)
                .alpha(alpha = if (enabled) 1f else 0.3f),
            content = content,
        )
        // A selected label switches to the league text colour, so it reads against the league
        // background drawn behind the selected button.
        Text(
            text = label,
            color = if (selected) colors.textColor else EloTheme.colors.contentColor,
            style = EloTheme.typography.overline,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * This shape both paints the selected background and clips the clickable area, so the two outlines
 * match.
 */
private val PageButtonSelectedShape = RoundedCornerShape(
    topStart = 14.dp,
    topEnd = 14.dp,
    bottomStart = 8.dp,
    bottomEnd = 8.dp,
)

/**
 * The width is used both to size each button and in the spacing and centring maths in PageButtons.
 * Changing it here keeps the layout and the scroll offset consistent.
 */
private val PuzzlePageButtonWidth = 44.dp
