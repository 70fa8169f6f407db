/*
 * Renders a daily puzzle's ranking page as one lazy list, with two layouts chosen by whether the
 * puzzle is finished. The finished layout shows the actor's result, or the trophies when there is
 * no achievement. The ongoing layout stacks the league change, trophies, an optional language
 * picker, info, last week's podium and the week rankings. Week rank rows open the actor's own
 * profile or another user's profile through the EloNavigation instance injected once at the top.
 * The podium places entries in second, first, third order, and both of its helpers keep an empty
 * weighted slot for any missing entry.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.compose.ui.selected
import com.obledex.app.compose.ui.username
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.UserProfileArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleWeekRank
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleTrophies
import com.obledex.app.feature.puzzle.ui.common.PuzzleListDivider
import com.obledex.app.feature.puzzle.ui.common.puzzleColors
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.compose.koinInject
import java.util.Locale

/**
 * Builds every list item from the page state, and stable keys such as "trophies", "info" and user
 * ids let the list keep items apart when the page changes.
 */
@Composable
internal fun DailyPuzzleRanksPage(
    actor: User,
    puzzle: DailyPuzzle,
    gamePackage: GamePackage,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    page: DailyPuzzlePage.Ranks,
    modifier: Modifier = Modifier,
    onEvent: (DailyPuzzleViewModel.Event) -> Unit,
) {
    // Resolved once per composition and passed to every week rank row for its click handling.
    val navigation = koinInject<EloNavigation>()
    val colors = puzzleColors(gamePackage)
    LazyColumn(modifier = modifier, contentPadding = PaddingValues(vertical = 24.dp)) {
        if (page.finished) {
            // The result divider and PuzzleFinished appear only together, and only when progress
            // is non-null.
            page.progress?.let { progress ->
                item {
                    PuzzleListDivider(colors, Modifier.fillMaxWidth(), stringResource(R.string.daily_puzzle_info_page_your_result))
                }
                item {
                    PuzzleFinished(page.achievement, puzzle, progress)
                }
            }
            // Trophies are shown only when there is no achievement; otherwise the finished page
            // has no trophy item at all.
            if (page.achievement == null) {
                item(key = "trophies") {
                    DailyPuzzleTrophies(puzzle, gamePackage, Modifier.fillMaxWidth())
                }
            }
        } else {
            // Called directly in the list scope rather than inside item, so it adds its own items
            // ahead of the trophies.
            dailyPuzzleLeageChange(puzzle, page.leagueChange)
            item(key = "trophies") {
                DailyPuzzleTrophies(puzzle, gamePackage, Modifier.fillMaxWidth().padding(bottom = 20.dp))
            }
            // The picker appears only when contentLanguages is non-null; an empty list still adds
            // the item. A selected language goes back to the view model as a
            // ContentLanguageSelected event.
            contentLanguages?.let { languages ->
                item(key = "language") {
                    PuzzleLanguages(colors, languages, Locale.getDefault(), selectedContentLanguage) {
                        onEvent(DailyPuzzleViewModel.Event.ContentLanguageSelected(it))
                    }
                }
            }
            item(key = "info", contentType = "info") {
                InfoItem(colors, puzzle, Locale.getDefault(), false, true)
            }
            // The podium and its divider are added only when last week's top three are present.
            page.topThreeLastWeek?.let { topThreeLastWeek ->
                item(key = "top_three_last_week_divider", contentType = "divider") {
                    PuzzleListDivider(colors, Modifier.fillMaxWidth(), stringResource(R.string.daily_puzzle_top_three_last_week_divider))
                }
                item(key = "top_three_last_week") {
                    TopThreeLastWeek(actor, topThreeLastWeek, puzzle.pointsUnit)
                }
            }
            item(key = "week_ranks_divider", contentType = "divider") {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    PuzzleListDivider(colors, Modifier.fillMaxWidth(), stringResource(R.string.daily_puzzle_best_of_the_week))
                    // Attempts, Turns and Seconds each have their own caption, and any other unit
                    // falls back to the points caption.
                    val unitRes = when (puzzle.pointsUnit) {
                        PointsUnit.Attempts -> R.string.daily_puzzle_week_ranks_attempts_unit
                        PointsUnit.Turns -> R.string.daily_puzzle_week_ranks_turns_unit
                        PointsUnit.Seconds -> R.string.daily_puzzle_week_ranks_seconds_unit
                        else -> R.string.daily_puzzle_week_ranks_points_unit
                    }
                    Text(stringResource(unitRes),
                        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp),
                        color = EloTheme.colors.neutralColor,
                        fontStyle = FontStyle.Italic,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption,
                    )
                }
            }
            // Evaluated while the list is built, not when items compose, so each item captures a
            // fixed showDivider value. Example: ranks 1, 2, 5 put a divider above rank 5 only. The
            // first row never gets one because previousRank is still null, and tied ranks such as
            // 2, 2 get none either.
            var previousRank: Int? = null
            for (rank in page.rankings) {
                // A gap in the ranking is marked with a divider
                val showDivider = previousRank?.let { rank.rank > it + 1 } == true
                previousRank = rank.rank
                // The user id is the item key, so a user may appear only once in rankings;
                // Compose's lazy list rejects duplicate keys.
                item(key = rank.user.userId, contentType = "week_rank_entry") {
                    if (showDivider) EloDivider()
                    DailyPuzzleWeekRank(actor, rank, navigation)
                }
            }
        }
    }
}

/**
 * One ranking row: the rank label, avatar, name with optional week count, and score. The actor's
 * row is highlighted, and clicking a row opens a profile screen.
 */
@Composable
private fun DailyPuzzleWeekRank(actor: User, rank: DailyPuzzleWeekRank, navigation: EloNavigation, modifier: Modifier = Modifier) {
    val isActor = rank.user.userId == actor.userId
    Row(
        modifier
            .fillMaxWidth()
            .height(62.dp)
            .clickable(onClick = {
                val userId = rank.user.userId
                if (isActor) {
                    // The actor's own profile is a separate screen that needs no user id argument.
                    navigation.navigate(ScreenName.ActorProfile)
                } else {
                    navigation.navigate(ScreenName.UserProfile, UserProfileArgs(userId))
                }
            })
            .padding(horizontal = 5.dp, vertical = 6.dp)
            .selected(isActor, EloTheme.colors.primaryLightColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An invalid entry shows no rank number; its score below is shown at 30% opacity instead
        // of being hidden.
        Text(if (rank.isValid) "#" + stringResource(FoundationR.string.integer_label, rank.rank) else "",
            modifier = Modifier.width(50.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.End,
            style = EloTheme.typography.subtitle1,
        )

        UserAvatar(rank.user, Modifier.padding(start = 12.dp).size(38.dp))

        Column(
            modifier = Modifier.padding(start = 12.dp).weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            UsernameRow(username(rank.user, isActor), title = rank.user.title, isActor = isActor, textStyle = EloTheme.typography.caption)
            // The week count line is shown only when weekCount is non-null, so rows without it
            // show just the name.
            rank.weekCount?.let { weekCount->
                Text(
                    stringResource(R.string.daily_puzzle_week_rank_week_count, weekCount),
                    color = EloTheme.colors.neutralColor,
                    style = EloTheme.typography.caption,
                )
            }
        }
        // Every row shows its points, and only their color depends on isValid.
        Text(stringResource(R.string.daily_puzzle_week_rank_score, rank.points),
            modifier = Modifier.padding(start = 8.dp, end = 12.dp),
            color = if (rank.isValid) EloTheme.colors.contentColor else EloTheme.colors.contentColor.copy(alpha = 0.3f),
            style = EloTheme.typography.subtitle1,
        )
    }
}

/**
 * Places entry 1 on the left, the winner in the middle and entry 2 on the right, with avatar sizes
 * 60, 70 and 44 dp. The avatar row is bottom-aligned so avatars of different sizes share a
 * baseline. Each slot in both rows has weight 1, which keeps name columns under their avatars.
 * getOrNull leaves a slot empty when the list has fewer than three entries.
 */
@Composable
private fun TopThreeLastWeek(actor: User, list: List<DailyPuzzleWeekRank>, unit: PointsUnit, modifier: Modifier = Modifier) {
    Column(modifier = modifier.padding(horizontal = 40.dp, vertical = 30.dp), horizontalAlignment = Alignment.Start) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
            TopThreeAvatar(list.getOrNull(1), actor.userId, 60.dp, Modifier.weight(1f))
            TopThreeAvatar(list.getOrNull(0), actor.userId, 70.dp, Modifier.weight(1f))
            TopThreeAvatar(list.getOrNull(2), actor.userId, 44.dp, Modifier.weight(1f))
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            TopThreeNameAndPoints(list.getOrNull(1), unit, actor.userId, Modifier.weight(1f))
            TopThreeNameAndPoints(list.getOrNull(0), unit, actor.userId, Modifier.weight(1f))
            TopThreeNameAndPoints(list.getOrNull(2), unit, actor.userId, Modifier.weight(1f))
        }
    }
}

/**
 * A null rank leaves an empty Box that still takes its weighted width.
 */
@Composable
private fun TopThreeAvatar(rank: DailyPuzzleWeekRank?, actorUserId: String?, size: Dp, modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        rank?.also { rank ->
            if (rank.user.userId == actorUserId) {
                // Drawn before the avatar, so the shine sits behind it; the 3x scale lets it
                // spread beyond the avatar's bounds, and it marks only the actor's entry.
                HighscoreShine(
                    Modifier.align(Alignment.BottomCenter).size(size).scale(3f), 1f,
                    ColorFilter.tint(EloTheme.colors.primaryLightColor),
                )
            }
            Avatar(rank.user.avatarURL, Modifier.align(Alignment.BottomCenter).size(size))
            // Premium users get the EloPlus title badge, aligned to the bottom of the avatar.
            if (rank.user.premium) {
                UserTitle(UserTitle.EloPlus, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

/**
 * Shows the name, points and rank for one podium slot. The username is ellipsized to one line so
 * long names cannot widen the slot.
 */
@Composable
private fun TopThreeNameAndPoints(rank: DailyPuzzleWeekRank?, unit: PointsUnit, actorUserId: String?, modifier: Modifier = Modifier) {
    if (rank != null) {
        Column(modifier.padding(horizontal = 2.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(username(rank.user, rank.user.userId == actorUserId),
                color = EloTheme.colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = EloTheme.typography.caption,
            )
            // Each unit has its own format string, which takes rank.points; any unit other than
            // the three named falls back to the points string.
            val pointsUnitRes = when (unit) {
                PointsUnit.Attempts -> R.string.daily_puzzle_week_rank_attempts
                PointsUnit.Turns -> R.string.daily_puzzle_week_rank_turns
                PointsUnit.Seconds -> R.string.daily_puzzle_week_rank_seconds
                else -> R.string.daily_puzzle_week_rank_points
            }
            Text(stringResource(pointsUnitRes, rank.points),
                color = EloTheme.colors.neutralDarkColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.caption,
            )
            // First place uses the larger h4 style and every other rank uses h5.
            Text(stringResource(FoundationR.string.integer_label, rank.rank),
                color = EloTheme.colors.contentColor,
                style = if (rank.rank == 1) EloTheme.typography.h4 else EloTheme.typography.h5,
            )
        }
    }
    else {
        // Takes the same weighted modifier as a filled slot, so the other two columns stay in
        // place when an entry is missing.
        Spacer(modifier)
    }
}
