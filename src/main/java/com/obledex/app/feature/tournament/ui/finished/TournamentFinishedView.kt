/*
 * Renders the screen shown after a tournament ends: it collects the view model's state, shows a
 * loader until a result arrives, then shows the trophy or game icon, rank and reward above a
 * single bottom button. When jewels were earned, that button first offers to collect them. Tapping
 * it sets a remembered flag that shows the jewel animation over the popup. The animation's end
 * sets a second flag, which hides the overlay, and switches the button, with a crossfade, to
 * Close, which navigates back to the view model's destination. Content owns all of this state and
 * passes the mutable holders down to the children that change them.
 */
package com.obledex.app.feature.tournament.ui.finished

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameIcon
import com.obledex.app.compose.ui.darkenBackground
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.billing.ui.common.CollectJewelsAnimation
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.feature.tournament.ui.common.TournamentPopup
import com.obledex.app.feature.tournament.ui.common.TournamentTrophy

import org.koin.compose.koinInject

/**
 * Obtains the view model, collects its current state as Compose state, and renders Content again
 * on every new state value.
 */
@Composable
fun TournamentFinished() {
    with(viewModel<TournamentFinishedViewModel>()) {
        val state by collectAsState(currentState)
        Content(this, state)
    }
}

@Composable
private fun Content(viewModel: TournamentFinishedViewModel, state: TournamentFinishedViewModel.State) {
    EloTheme {
        val systemPaddingTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        // Set once the jewel animation reports it has finished; it keeps the overlay hidden even
        // though collectJewels stays true.
        val done = remember { mutableStateOf(false) }
        val collectJewels = remember { mutableStateOf(false) }
        // Keyed on the state's class name, so the choice is recomputed when the state moves from
        // Loading to a Loaded subtype, but not when a later state of the same class carries
        // different jewel counts.
        val buttonSelector = remember(state::class.java.simpleName) {
            // Elvis binds tighter than the comparison, so this reads as (jewelsEarned ?: 0) > 0.
            // For example, Loading gives 0 and so Close, while a Loaded state with 25 jewels gives
            // CollectJewels.
            val selector = when ((state as? TournamentFinishedViewModel.State.Loaded)?.jewelsEarned ?: 0 > 0) {
                true -> ButtonSelector.CollectJewels
                false -> ButtonSelector.Close
            }
            mutableStateOf(selector)
        }

        TournamentPopup(
            modifier = Modifier.darkenBackground().padding(top = systemPaddingTop).fillMaxSize(),
            outerContent = {
                AnimatedVisibility(
                    modifier = Modifier.align(Alignment.TopCenter),
                    visible = collectJewels.value && !done.value,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    val loaded = state as? TournamentFinishedViewModel.State.Loaded
                    // Marking done hides the overlay, and switching the selector makes the
                    // Crossfade below swap the collect button for Close. The lambda is remembered
                    // per selector holder, so the animation gets a stable callback across
                    // recompositions.
                    val onFinished = remember(buttonSelector) {{
                        done.value = true
                        buttonSelector.value = ButtonSelector.Close
                    }}
                    // If the state is not Loaded, both counts fall back to 0.
                    CollectJewelsAnimation(
                        jewels = loaded?.jewelsEarned ?: 0,
                        currentJewels = loaded?.jewelsCount ?: 0,
                        onFinished = onFinished,
                    )
                }

            },
            content = {
                when (state) {
                    TournamentFinishedViewModel.State.Loading -> {
                        Loading()
                    }
                    is TournamentFinishedViewModel.State.Loaded -> {
                        Column(
                            modifier = Modifier.fillMaxSize().padding(horizontal = 15.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Only the Regular subtype has body content. Any other Loaded subtype
                            // shows just the button area.
                            when (state) {
                                is TournamentFinishedViewModel.State.Regular -> TournamentFinishedRegular(
                                    tournament = state.tournament,
                                    gp = state.gamePackage,
                                    achievement = state.achievement,
                                    jewelsEarned = state.jewelsEarned,
                                )
                                else -> {}
                            }

                            // Takes the space left over below the body. Together with the weighted
                            // spacer at the top of TournamentFinishedRegular, this centres the
                            // body vertically in the area above the buttons.
                            Spacer(Modifier.weight(1.0f))
                            val navigator = koinInject<EloNavigation>()
                            // Keyed on the selector value, so switching from CollectJewels to
                            // Close fades between the two button layouts over 500 ms.
                            Crossfade(
                                targetState = buttonSelector.value,
                                animationSpec = tween(durationMillis = 500, easing = LinearEasing),
                            ) {
                                Buttons(
                                    destination = viewModel.destination,
                                    selector = it,
                                    buttonSelector = buttonSelector,
                                    state = state,
                                    collectJewels = collectJewels,
                                    navigator = navigator
                                )
                            }
                        }
                    }
                }
            },
        )
    }
}

/**
 * Draws the button layout for the selector value that Crossfade hands in, which may be the
 * outgoing value during the fade, rather than reading the mutable holder directly.
 */
@Composable
private fun Buttons(
    destination: NavigationDestination,
    selector: ButtonSelector,
    buttonSelector: MutableState<ButtonSelector>,
    state: TournamentFinishedViewModel.State,
    collectJewels: MutableState<Boolean>,
    navigator: EloNavigation,
) {
    when (selector) {
        ButtonSelector.Close -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val label = stringResource(com.obledex.app.ui.foundation.R.string.button_label_close)
                // Remembered per navigator and destination, so the click handler is rebuilt only
                // if either of them changes.
                val goBack = remember(navigator, destination) {{
                    navigator.goBack(destination)
                }}
                EloButton(
                    text = label,
                    onClick = goBack,
                    modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 24.dp, end = 15.dp, bottom = 24.dp),
                )
            }
        }
        ButtonSelector.CollectJewels -> {
            val title = stringResource(R.string.tournament_finished_collect_jewels)
            // Spins while collectJewels is true, which covers the whole jewel animation until the
            // Crossfade replaces this button with Close.
            EloButton(
                text = title,
                spinning = collectJewels.value,
                modifier = Modifier.fillMaxWidth().padding(start = 15.dp, top = 24.dp, end = 15.dp, bottom = 24.dp),
                onClick = remember(collectJewels) {{ collectJewels.value = true }},
            )
        }
    }
}

/**
 * Shows a check icon inside a circle filled with the online colour, followed by a label in the
 * same colour, in a row inset 40 dp on each side.
 */
@Composable
fun NextTournamentJoined() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_check),
            contentDescription = null,
            modifier = Modifier.size(28.dp).background(EloTheme.colors.onlineColor, CircleShape),
            tint = EloTheme.colors.baseColor,
        )

        Text(
            text = stringResource(R.string.tournament_finished_joined_next_daily_puzzle),
            modifier = Modifier.padding(start = 6.dp),
            color = EloTheme.colors.onlineColor,
            style = EloTheme.typography.button,
        )
    }
}

/**
 * Lays out the body for a regular tournament inside the parent Column: a weighted spacer, the
 * trophy or game icon, the rank headline, the game name and a reward line.
 */
@Composable
private fun ColumnScope.TournamentFinishedRegular(
    tournament: Tournament.Regular,
    gp: GamePackage,
    achievement: TournamentAchievement.Regular,
    jewelsEarned: Int,
) {
    val typography = EloTheme.typography
    Spacer(Modifier.weight(1.0f))

    when (val trophy = achievement.trophy) {
        // With no trophy, the smaller game icon stands in for it.
        null -> GameIcon(gp.iconUrl, Modifier.size(110.dp))
        else -> TournamentFinishedTrophy(
            tournament = tournament,
            trophy = trophy,
            gp = gp,
            modifier = Modifier.size(140.dp),
            jewelsEarned = jewelsEarned,
        )
    }

    Text(
        text = stringResource(R.string.tournament_finished_rank_headline, achievement.rank),
        style = typography.h5,
    )

    Text(
        text = gp.name,
        style = typography.subtitle1,
        textAlign = TextAlign.Center,
    )

    // The rank checks come before enteredTopTen, so ranks 1 to 3 always get their own text even
    // when the top-ten flag is also set. Only other ranks fall through to the flag, and then to
    // the no-reward text.
    val reward = when {
        achievement.rank == 1 -> stringResource(R.string.tournament_finished_1st_place_reward)
        achievement.rank in 2..3 -> stringResource(R.string.tournament_finished_2nd_and_3rd_place_reward)
        achievement.enteredTopTen -> stringResource(R.string.tournament_finished_entered_top_ten_reward)
        else -> stringResource(R.string.tournament_finished_no_reward)
    }

    // Example: rank 2 with 50 jewels gives the second/third-place text, then a space, then the
    // jewels text formatted with 50. With 0 jewels, only the rank text appears.
    val rewardText = buildString {
        append(reward)

        if (jewelsEarned > 0) {
            append(" ")
            append(stringResource(R.string.tournament_finished_jewels_reward, jewelsEarned))
        }
    }

    Text(
        text = rewardText,
        modifier = Modifier.padding(start = 5.dp, top = 12.dp, end = 5.dp),
        textAlign = TextAlign.Center,
        style = typography.body2,
    )
}

/**
 * Stacks a prize image over the bottom-start corner of the trophy, but only when jewels were
 * earned. With the default jewelsEarned of 0, only the trophy is drawn.
 */
@Composable
private fun TournamentFinishedTrophy(
    tournament: Tournament,
    trophy: Trophy,
    gp: GamePackage,
    modifier: Modifier,
    jewelsEarned: Int = 0,
) {
    // The caller's modifier sizes the Box, and the trophy fills it so the prize image can be
    // aligned against the same bounds.
    Box(modifier) {
        TournamentTrophy(
            tournament = tournament,
            trophy = trophy,
            gamePackage = gp,
            modifier = Modifier.fillMaxSize(),
        )

        if (jewelsEarned > 0) {
            // First place maps to price1, second and third place share price2, and every other
            // trophy value maps to price3. All three images use the same 110×62 dp size and
            // position.
            when (trophy) {
                Trophy.FirstPlace -> {
                    EloImage(
                        modifier = Modifier.align(Alignment.BottomStart)
                            .size(width = 110.dp, height = 62.dp),
                        data = TournamentUris.price1,
                    )
                }
                Trophy.SecondPlace,
                Trophy.ThirdPlace -> {
                    EloImage(
                        modifier = Modifier.align(Alignment.BottomStart)
                            .size(width = 110.dp, height = 62.dp),
                        data = TournamentUris.price2,
                    )
                }
                else -> {
                    EloImage(
                        modifier = Modifier.align(Alignment.BottomStart)
                            .size(width = 110.dp, height = 62.dp),
                        data = TournamentUris.price3,
                    )
                }
            }
        }
    }
}
