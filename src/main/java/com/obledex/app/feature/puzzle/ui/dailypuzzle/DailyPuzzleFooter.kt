/*
 * Renders the bottom bar of the daily puzzle screen, which fades in only when an action applies to
 * the visible page. DailyPuzzleFooter derives a FooterSelector from the puzzle, the progress, the
 * current page and the current time. TheFooter dispatches on that selector to Play, which offers
 * playing, retrying or continuing a day, or to ActorNotJoined, which offers a menu and a jump to
 * today's page. All user actions leave as DailyPuzzleViewModel events through onEvent, except the
 * menu, which navigates and copies an invitation link through services taken from the Koin scope.
 */
package com.obledex.app.feature.puzzle.ui.dailypuzzle

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.ui.common.ButtonWithCost
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isTomorrow
import com.obledex.app.feature.events.R
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.canPlayTomorrow
import com.obledex.app.feature.puzzle.domain.models.price
import com.obledex.app.feature.puzzle.ui.common.choosePuzzleLanguage
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

@Composable
internal fun DailyPuzzleFooter(
    actor: User,
    gamePackage: GamePackage,
    puzzle: DailyPuzzle,
    progress: PuzzleProgress?,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    page: DailyPuzzlePage?,
    pages: List<DailyPuzzlePage.Name>,
    modifier: Modifier = Modifier,
    job: DailyPuzzleViewModel.Job? = null,
    onEvent: (DailyPuzzleViewModel.Event) -> Unit = {},
) {
    // Read once per composition, so the selector, the visibility and the footer contents all judge
    // the puzzle against the same instant.
    val now = EloClock.now()
    // Recomputed when actor, puzzle, progress, page, pages or the current time change.
    val footerSelector = remember(actor, puzzle, progress, page, pages, now) {
        // Finds the Day page whose zero-based runIndex matches the puzzle's one-based display day.
        // For example, displayDay 3 selects the page with runIndex 2. If no such page is listed,
        // currentDay is null.
        val currentDay = pages
            .asSequence()
            .filterIsInstance<DailyPuzzlePage.Name.Day>()
            .firstOrNull { it.runIndex == puzzle.displayDay(now) - 1 }
        when {
            // Order matters: a finished puzzle or finished progress hides the footer before the
            // page type is checked, whichever page is open.
            puzzle.isFinished(now) || progress?.finished == true -> null
            page is DailyPuzzlePage.Info || page is DailyPuzzlePage.Ranks -> {
                // On the Info and Ranks pages the footer appears only if today's Day page was
                // found, since its button loads that page.
                currentDay?.let { FooterSelector.ActorNotJoined(actor, puzzle, it) }
            }
            page is DailyPuzzlePage.PuzzleDay -> {
                // A day page gets the Play footer only while canBePlayed accepts it for this
                // puzzle at this instant; otherwise the footer is hidden.
                if (page.day.canBePlayed(now, puzzle)) {
                    FooterSelector.Play(actor, puzzle, progress, page.day)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    // The footer shows whenever the selector is non-null and fades in or out as it changes.
    AnimatedVisibility(
        visible = footerSelector != null,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        EloSurface(
            color = EloTheme.colors.baseColor,
            elevation = 10.dp,
        ) {
            // The selector is passed as nullable because AnimatedVisibility keeps composing its
            // content while fading out; by then footerSelector is already null, and TheFooter
            // draws nothing for it.
            TheFooter(
                user = actor,
                gp = gamePackage,
                contentLanguages = contentLanguages,
                selectedContentLanguage = selectedContentLanguage,
                selector = footerSelector,
                job = job,
                pages = pages,
                onEvent = onEvent,
            )
        }
    }
}

@Composable
private fun TheFooter(
    user: User,
    gp: GamePackage,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    selector: FooterSelector?,
    job: DailyPuzzleViewModel.Job?,
    pages: List<DailyPuzzlePage.Name>,
    onEvent: (DailyPuzzleViewModel.Event) -> Unit,
) {
    // A null selector falls into the empty else branch, so the fade-out shows an empty surface
    // rather than stale buttons.
    when (selector) {
        is FooterSelector.Play ->
            Play(
                selector,
                user,
                job,
                contentLanguages,
                selectedContentLanguage,
                onEvent,
                pages
            )

        is FooterSelector.ActorNotJoined -> ActorNotJoined(selector, user, gp, onEvent)
        else -> {}
    }
}

/**
 * Builds a message and one button for a playable day, where the star already earned on that day
 * decides the wording. No star offers a first play or a missed day, Gold offers keep playing, and
 * any other star offers a retry.
 */
@Composable private fun Play(
    play: FooterSelector.Play,
    user: User,
    job: DailyPuzzleViewModel.Job?,
    contentLanguages: List<Language>?,
    selectedContentLanguage: String?,
    onEvent: (DailyPuzzleViewModel.Event) -> Unit,
    pages: List<DailyPuzzlePage.Name>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp, vertical = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val now = EloClock.now()
        val runIndex = play.day.runIndex
        val today = now.isToday(play.day.start)
        val yesterday = play.day.start.isTomorrow(now)
        // The star is recomputed only when the day or the progress changes, not on each clock
        // tick.
        val dailyPuzzleStar = remember(play.day, play.progress) {
            DailyPuzzleStar.valueOf(play.day.runIndex, play.puzzle, play.progress)
        }
        val dayToPlay = canPlayTomorrow(
            star = dailyPuzzleStar,
            isToday = today,
            runIndex = runIndex,
            selector = play,
            pages = pages,
        )
        // The user-level flag, as distinct from dayToPlay, only affects which message is shown on
        // the path where the day has no star.
        val canPlayTomorrow = play.puzzle.canPlayTomorrow(user)

        // Gold leads to a "keep playing" message, using the tomorrow variant when dayToPlay
        // exists. No star leads to a "play tomorrow" message when yesterday is set and the flag
        // and premium status are both true or both false, or to "missed a day" when the day is not
        // today. Any other star leads to a retry message.
        val message = when(dailyPuzzleStar) {
            DailyPuzzleStar.Gold -> buildString {
                append(
                    if (dayToPlay != null) {
                        stringResource(R.string.daily_puzzle_footer_keep_on_playing_tomorrow_now)
                    } else {
                        stringResource(R.string.daily_puzzle_footer_keep_on_playing)
                    }
                )
            }
            // With no star, yesterday true and the flag and premium status differing, no arm
            // matches and no message is shown.
            null -> when {
                yesterday && canPlayTomorrow && user.premium -> {
                    stringResource(R.string.daily_puzzle_footer_play_tomorrow_elo_plus)
                }
                yesterday && !canPlayTomorrow && !user.premium -> {
                    stringResource(R.string.daily_puzzle_footer_play_tomorrow)
                }
                !today -> stringResource(R.string.daily_puzzle_footer_missed_a_day)
                else -> null
            }
            else -> stringResource(R.string.daily_puzzle_footer_retry)
        }
        // The text is omitted entirely when no message applies, leaving only the button.
        if (message != null) {
            Text(
                text = message,
                modifier = Modifier.padding(bottom = 12.dp),
                textAlign = TextAlign.Center,
                style = EloTheme.typography.body2,
            )
        }

        // Arms are checked in order, so a pending next day overrides every star-based label. The
        // day's start is passed as epoch milliseconds for the format arguments of the date-bearing
        // strings.
        val buttonMessage = when {
            dayToPlay != null -> {
                stringResource(
                    R.string.daily_puzzle_footer_play_tomorrow_button,
                    dayToPlay.start.epochMillis,
                )
            }
            dailyPuzzleStar == null && yesterday -> {
                stringResource(
                    R.string.daily_puzzle_footer_play_tomorrow_button,
                    play.day.start.epochMillis,
                )
            }
            dailyPuzzleStar == null && today -> {
                stringResource(R.string.daily_puzzle_footer_play_button)
            }
            dailyPuzzleStar == null && !today -> {
                stringResource(
                    R.string.daily_puzzle_footer_missed_a_day_button,
                    play.day.start.epochMillis,
                )
            }
            dailyPuzzleStar == DailyPuzzleStar.Gold -> {
                stringResource(R.string.daily_puzzle_footer_keep_on_playing_button)
            }
            else -> stringResource(R.string.daily_puzzle_footer_retry_button)
        }

        // When dayToPlay exists, the play index moves to the next run. For example, runIndex 4
        // becomes 5.
        val runIndexToPlay = if (dayToPlay != null) {
            runIndex + 1
        } else {
            runIndex
        }
        // There is no price when dayToPlay exists, because the click then only loads that page.
        // Otherwise the price for the chosen run index at this instant is shown as the button's
        // cost.
        val price = if (dayToPlay != null) {
            null
        } else {
            play.puzzle.price(
                progress = play.progress,
                runIndex = runIndexToPlay,
                now = now,
            )
        }
        // The returned state opens the language chooser when it is set to true; the chooser then
        // sends Play with the picked language.
        val dialogShownState = choosePuzzleLanguage(
            contentLanguages = contentLanguages,
            price = price,
            onPlay = { language -> onEvent(DailyPuzzleViewModel.Event.Play(runIndexToPlay, language)) },
        )
        // The spinner runs while the view model reports the JoinTournamentBatch job.
        ButtonWithCost(
            text = { Text(text = buttonMessage) },
            cost = price?.let { Cost.Price(it) },
            spinning = job == DailyPuzzleViewModel.Job.JoinTournamentBatch,
            enabled = true,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                if (dayToPlay != null) {
                    // Navigates to the next day's page instead of starting play.
                    onEvent(DailyPuzzleViewModel.Event.LoadPage(dayToPlay))
                } else if (contentLanguages != null && contentLanguages.isNotEmpty() && selectedContentLanguage == null) {
                    dialogShownState.value = true
                } else {
                    onEvent(DailyPuzzleViewModel.Event.Play(runIndexToPlay))
                }
            },
        )
    }
}

private fun canPlayTomorrow(
    star: DailyPuzzleStar?,
    isToday: Boolean,
    runIndex: Int,
    selector: FooterSelector.Play,
    pages: List<DailyPuzzlePage.Name>,
): DailyPuzzlePage.Name.Day? = null

/**
 * Shows a menu button and a full-width "today's puzzle" button side by side. The latter takes the
 * leftover width through weight.
 */
@Composable private fun ActorNotJoined(
    joined: FooterSelector.ActorNotJoined,
    user: User,
    gp: GamePackage,
    onEvent: (DailyPuzzleViewModel.Event) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The sheet's content receives its own dismiss state, so the menu can close itself before
        // acting.
        val menuDialogState = showActionSheet { dismissState ->
            PuzzleMenu(
                puzzle = joined.puzzle,
                gp = gp,
                onDismissRequest = { dismissState.value = false },
            )
        }

        // Setting the state to true opens the action sheet holding PuzzleMenu.
        EloIconButton(
            background = EloTheme.colors.baseColor,
            onClick = { menuDialogState.value = true },
            content = {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = null,
                )
            },
        )

        EloButton(
            text = stringResource(R.string.daily_puzzle_todays_puzzle),
            modifier = Modifier.padding(start = 15.dp).weight(1F),
            onClick = {
                onEvent(DailyPuzzleViewModel.Event.LoadPage(joined.today))
            },
        )
    }
}

/**
 * Each item closes the sheet first through onDismissRequest and then performs its action.
 */
@Composable
private fun PuzzleMenu(
    puzzle: DailyPuzzle,
    gp: GamePackage,
    onDismissRequest: () -> Unit,
) {
    val ksp = currentKoinScope()
    // Dependencies are looked up from the Koin scope once per scope instance, not on every
    // recomposition.
    val nav = remember(ksp) { ksp.get<EloNavigation>() }
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    val snackbarManager: SnackbarManager = remember(ksp) { ksp.get() }
    val invitation: Invitation = remember(ksp) { ksp.get() }
    val applicationScope: ApplicationScope = remember(ksp) {
        ksp.get()
    }

    DropdownMenuItem(
        content = { Text(text = stringResource(R.string.tournament_menu_game_manual)) },
        onClick = {
            onDismissRequest()
            nav.navigate(ScreenName.GameManual, gp.id)
        },
    )
    DropdownMenuItem(
        content = { Text(text = stringResource(R.string.tournament_menu_copy_link)) },
        onClick = {
            onDismissRequest()
            applicationScope.launch {
                // The promotion text comes from the localization for the device language. If there
                // is none, it is null and the link is created without a promotion.
                val localization = puzzle.localizations[Locale.getDefault().language]
                // Start and end dates are converted to java.util.Date through epoch milliseconds.
                // A null link ends the coroutine without copying anything or showing a snackbar.
                val link = invitation.createPuzzleInvitationLink(
                    puzzleId = puzzle.puzzleId,
                    startDate = puzzle.localStartDate.epochMillis.let(::Date),
                    endDate = puzzle.localEndDate.epochMillis.let(::Date),
                    gameId = puzzle.gameId,
                    promotion = localization?.promotion,
                ) ?: return@launch
                // The snackbar appears only after the URL is on the clipboard.
                clipboardManager.setText(AnnotatedString(link.url))
                snackbarManager.show(
                    context.getString(R.string.tournament_link_copied_to_clipboard)
                )
            }
        },
    )
}
