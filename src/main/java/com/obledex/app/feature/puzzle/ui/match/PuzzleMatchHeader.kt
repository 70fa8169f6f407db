/*
 * Draws the top header of a puzzle match screen as one column: a status-bar-height strip in the
 * game package color, an optional package stripe with a league badge, a 48dp control row, a
 * points-limits band and an optional description panel. Two local boolean states drive the UI: one
 * opens the quit dialog and one opens the description panel. Each is set by a button and reset by
 * its own dismiss or close action. Reload and quit actions leave through onEvent. PuzzleMatchBadge
 * turns the match flow into a seconds countdown and picks its label text and warning colors from
 * that number.
 */
package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.gamepackage.GamePackageStripe
import com.obledex.app.compose.ui.language.LanguageFlag
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.ui.common.DailyPuzzleLeagueBadge
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchBadge
import com.obledex.app.ui.assets.R
import com.obledex.app.feature.events.R as EventsR
import kotlin.math.ceil
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

@Composable
fun PuzzleMatchHeader(
    actor: User,
    puzzle: Puzzle,
    gamePackage: GamePackage,
    matchContext: AbstractMatchContext,

    runIndex: Int,
    isSurrendering: Boolean,
    layoutState: PuzzleMatchLayoutState,

    modifier: Modifier = Modifier,

    onEvent: (PuzzleMatchViewModel.Event) -> Unit,
) {
    val colors = EloTheme.colors

    // Blends 10% of the package color over the theme base color, so the header is tinted but
    // opaque. It is recomputed only when gamePackage changes.
    val headerBackgroundColor = remember(gamePackage) {
        Color(gamePackage.backgroundColor)
            .copy(alpha = 0.1f)
            .compositeOver(colors.baseColor)
    }

    // Uses the description for the current UI locale language. The value is null when that
    // localization or its description is missing, which hides the info button.
    val contentLanguage = remember(puzzle) {
        puzzle.localization(Locale.current.language)?.description
    }

    // Shared by the info button, which sets it to true, and by the close button in Description,
    // which sets it to false.
    val showDescription = remember { mutableStateOf(false) }

    val stripeHeight = layoutState.stripeHeight

    EloSurface(
        modifier = modifier,
        color = Color.Unspecified,
        elevation = 20.dp
    ) {
        // The status bar area uses the full package color, unlike the 10% tint used by the rows
        // below.
        val statusBarColor = Color(gamePackage.backgroundColor)
        val league = puzzle.league

        Column {
            // Its height equals the status bar inset, so the header's own rows start below the
            // system bar while this strip fills the space behind it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(statusBarColor)
            )

            // The stripe is drawn only when layoutState gives it a positive height. A height of
            // 0dp removes the stripe and its badge entirely.
            if (stripeHeight > 0.dp) {
                Box {
                    GamePackageStripe(
                        gamePackage = gamePackage,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(stripeHeight),
                        placeholder = colors.baseColor,
                        cropTransformation = CropTransformation.TOP_CENTER,
                    )

                    // The league badge also needs at least 30dp of stripe. For example, a 20dp
                    // stripe shows no badge even when the puzzle has a league.
                    if (stripeHeight >= 30.dp && league != null) {
                        DailyPuzzleLeagueBadge(
                            league = league,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(top = 6.dp, end = 6.dp),
                            null
                        )
                    }
                }
            }

            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .background(headerBackgroundColor)
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The "contentLanguage" match setting becomes null if settings is null, the
                    // key is absent, or the value is not a String.
                    val gameContentLanguage = remember(matchContext) {
                        matchContext.currentMatch.settings
                            ?.get("contentLanguage") as? String
                    }

                    // This state is remembered inside the row. The quit dialog stays open until
                    // its onDismissRequest resets the flag.
                    val showQuitDialog = remember { mutableStateOf(false) }

                    if (showQuitDialog.value) {
                        QuitPuzzleMatchDialog(
                            puzzle = puzzle,
                            runIndex = runIndex,
                            matchStartCount = 1,
                            isSurrendering = isSurrendering,
                            onEvent = onEvent,
                            onDismissRequest = { showQuitDialog.value = false }
                        )
                    }

                    // The left and right rows both take weight 1f, so the badge between them stays
                    // centered however many buttons each side holds.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        IconButton(
                            icon = R.drawable.icon_close,
                            color = colors.warningColor2,
                            onClick = {
                                showQuitDialog.value = true
                            }
                        )

                        IconButton(
                            icon = R.drawable.icon_reload,
                            onClick = {
                                onEvent(PuzzleMatchViewModel.Event.Reload())
                            }
                        )
                    }

                    PuzzleMatchBadge(
                        actor = actor,
                        matchContext = matchContext
                    )

                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The flag appears only when the match sets a non-empty content language
                        // that differs from the user's default language.
                        if (!gameContentLanguage.isNullOrEmpty() && actor.defaultLanguage != gameContentLanguage) {
                            Box(modifier = Modifier.size(36.dp)) {
                                LanguageFlag(
                                    gameContentLanguage,
                                    modifier = Modifier
                                        .align(Alignment.Center)
                                        .size(30.dp)
                                )
                            }
                        }

                        // The info button appears only when a localized description was found for
                        // the current locale.
                        if (contentLanguage != null) {
                            IconButton(
                                icon = R.drawable.icon_info,
                                onClick = {
                                    showDescription.value = true
                                }
                            )
                        }
                    }
                }
                // A 20dp band with the same tint that centers the puzzle's points limits under the
                // control row.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp)
                        .background(headerBackgroundColor),
                ) {
                    TopPointsLimits(
                        puzzle,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                // When open, the description panel is added below the band, so the header grows
                // taller by the panel's height.
                if (showDescription.value) {
                    Description(headerBackgroundColor, colors, contentLanguage, showDescription)
                }
            }
        }
    }
}

/**
 * Draws a 1dp divider across the top of a tinted panel, the description text, and a small close
 * button in the top-end corner that resets the shared showDescription state. A null description
 * renders as empty text.
 */
@Composable
private fun Description(
    backgroundColor: Color,
    colors: EloColors,
    description: String?,
    showDescription: MutableState<Boolean>,

    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxWidth().background(backgroundColor)) {
        Divider(
            modifier = Modifier
                .fillMaxWidth(),
            color = colors.neutralColor,
            thickness = 1.dp
        )

        // The extra 1dp top padding keeps the text below the divider, so the text starts 7dp from
        // the panel's top.
        Text(
            modifier = Modifier
                .padding(top = 1.dp)
                .padding(horizontal = 20.dp, vertical = 6.dp),
            text = description ?: "",
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2
        )

        EloIconButton(
            modifier = Modifier
                .padding(top = 1.dp)
                .align(Alignment.TopEnd),
            onClick = remember(showDescription) { { showDescription.value = false } }
        ) {
            Icon(
                modifier = Modifier.size(12.dp),
                painter = painterResource(R.drawable.icon_close),
                contentDescription = null
            )
        }
    }
}

/**
 * Marked NonRestartableComposable, so it has no restart scope of its own and recomposes only with
 * its caller. It shows an 18dp tinted icon on a base-color button, with no content description.
 */
@Composable
@NonRestartableComposable
private fun IconButton(
    icon: Int,
    modifier: Modifier = Modifier,
    color: Color = EloTheme.colors.contentColor,
    onClick: () -> Unit,
) {
    EloIconButton(
        modifier = modifier,
        background = EloTheme.colors.baseColor,
        onClick = onClick,
    ) {
        Icon(
            modifier = Modifier.size(18.dp),
            painter = painterResource(icon),
            contentDescription = null,
            tint = color,
        )
    }
}

@Composable
fun PuzzleMatchBadge(
    actor: User?,
    matchContext: AbstractMatchContext?,

    modifier: Modifier = Modifier,
) {
    // The state starts at null and restarts when matchContext or actor changes. With a null
    // context it stays null, which hides the badge. Debounce passes a match value only after 500ms
    // without a newer one. collectLatest cancels the puzzleMatchBadgeCountdown call for the
    // previous value when a new match arrives.
    val secondsUntilTimeout = produceState<Int?>(null, matchContext, actor) {
        if (matchContext == null) return@produceState

        matchContext.match
            .debounce(500.milliseconds)
            .collectLatest { match ->
                puzzleMatchBadgeCountdown(
                    match = match,
                    actor = actor,
                )
            }
    }.value

    // Values of 120 seconds or more show whole minutes rounded up, so 150s becomes ceil(2.5) = 3.
    // Values from 60 to 119 show minutes and seconds, so 75s gives 1 and 15. Anything lower,
    // including negative values other than -1234, is shown in seconds.
    val timeout = when (val secondsUntilTimeout = secondsUntilTimeout) {
        null -> null
        // -1234 marks a finished match
        -1234 -> stringResource(EventsR.string.tournament_match_finished)
        else -> {
            if (secondsUntilTimeout >= 120) {
                stringResource(
                    EventsR.string.tournament_match_turn_timeout_minutes_only,
                    ceil(secondsUntilTimeout / 60.0).toInt()
                )
            } else if (secondsUntilTimeout >= 60) {
                stringResource(
                    EventsR.string.tournament_match_turn_timeout_minutes_seconds,
                    secondsUntilTimeout / 60,
                    secondsUntilTimeout % 60
                )
            } else {
                stringResource(
                    EventsR.string.tournament_match_turn_timeout,
                    secondsUntilTimeout
                )
            }
        }
    }

    // The badge pulses with a warning outline below 120 seconds. For example, 119 pulses but 120
    // does not. Neither null nor the finished marker -1234 pulses.
    val isDangerouslyLowTimeout =
        secondsUntilTimeout != null && secondsUntilTimeout != -1234 && secondsUntilTimeout < 120

    // The badge background is the base color in both cases; only the outline color changes.
    val (backgroundColor, outlineColor) = if (isDangerouslyLowTimeout) {
        EloTheme.colors.baseColor to EloTheme.colors.warningColor2
    } else {
        EloTheme.colors.baseColor to EloTheme.colors.neutralDarkColor
    }

    // The badge fades in when a label exists and fades out when it becomes null. orEmpty()
    // supplies a string for the content while the exit animation still runs.
    AnimatedVisibility(
        modifier = modifier,
        visible = timeout != null,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        TournamentMatchBadge(
            badgeLabel = timeout.orEmpty(),
            isPulsing = isDangerouslyLowTimeout,
            color = backgroundColor,
            badgeColor = outlineColor,
        )
    }
}
