/*
 * Renders a tournaments top bar as one Row: a left slot, a centred challenge icon and title, and a
 * right slot. The class holds the screen state, a jewels count State and the navigator, and invoke
 * builds the bar from them on each composition. The left slot shows a tickets badge that navigates
 * on click, and the right slot shows a fading jewels badge; either slot falls back to a Spacer.
 * Both slots take weight 1f, so the title stays centred whichever one is empty.
 */
package com.obledex.app.feature.tournament.ui.tournaments.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.tournaments.viewmodel.TournamentsViewModel

import com.google.accompanist.insets.statusBarsPadding

// Top bar content: tickets badge, title and jewels badge.
internal class TournamentsContentLambda(
    private val state: TournamentsViewModel.State,
    private val jewelsState: State<Int?>,
    private val navigator: EloNavigation,
) {

    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Any state other than Loaded becomes null here, so both slots turn into spacers until
        // loading finishes.
        val loadedState = state as? TournamentsViewModel.State.Loaded

        Row(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // ── left side: tickets badge (non-premium) or spacer ──────────
            if (loadedState?.actor?.premium == false && loadedState.tickets != null && loadedState.locked?.unlocking != false) {
                // Shown only for a non-premium actor with tickets when locked is null or
                // locked.unlocking is true; unlocking set to false, or premium of true or null,
                // leaves the spacer instead.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    ActorTickets(
                        tickets = loadedState.tickets,
                        modifier = Modifier.clickable {
                            // The action built from navigator.bridge is created and invoked on
                            // each click, not during composition.
                            navigateAction(navigator.bridge).invoke()
                        },
                    )
                }
            } else {
                Spacer(modifier = Modifier.weight(1f))
            }

            // ── centre: icon + title ──────────────────────────────────────
            Icon(
                painter = painterResource(R.drawable.icon_challenge),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Text(
                text = stringResource(R.string.tournaments),
                modifier = Modifier.padding(start = 4.dp),
                style = EloTheme.typography.subtitle1,
                textAlign = TextAlign.Center,
            )

            // ── right side: jewels badge (logged-in) or spacer ────────────
            val actor = loadedState?.actor
            // The cast cannot fail here, because a non-null actor means the safe cast above
            // produced a Loaded state; the same unlocking check as the left slot applies.
            if (actor != null && (state as TournamentsViewModel.State.Loaded).locked?.unlocking != false) {
                // Reading value during composition makes the bar recompose whenever the jewels
                // count changes.
                val takenJewels = jewelsState.value

                Box(modifier = Modifier.weight(1f)) {
                    // The badge fades in once the count is non-null and fades out when it returns
                    // to null, while the weighted Box keeps the slot width fixed.
                    AnimatedVisibility(
                        visible = takenJewels != null,
                        modifier = Modifier.align(Alignment.CenterEnd),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        jewelsBadgeContent(
                            takenJewels = takenJewels,
                            onTakeBreak = { jewelsBadgeOnTakeBreak(state, navigator) },
                        )
                    }
                }
            } else {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
