/*
 * Shows a fullscreen popup that tells the user a tournament is starting. It has a headline, a
 * subline, a button to go to the tournament, a not-now button and a round icon badge over the
 * top-right corner. The view model comes from the composition or from the navigator's current
 * screen. Its state flow drives the layout, and taps go back through handleEvent as Event values.
 * While the state is Loading, both buttons are invisible and disabled and a loading overlay covers
 * them. Once the state is Loaded, the buttons show and respond to taps.
 */
package com.obledex.app.feature.tournament.ui.startsreminder

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopup
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.startsreminder.TournamentStartsReminderViewModel.Event
import com.obledex.app.feature.tournament.ui.startsreminder.TournamentStartsReminderViewModel.State
import com.obledex.app.ui.assets.R as AssetsR

import org.koin.core.context.GlobalContext

@Composable
fun TournamentStartsReminder() {
    val params = emptyArray<Any>()
    // Navigation is read from the root Koin scope. It is needed only when no LocalViewModel is
    // provided, and for the failure message below.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Use the composition's view model, falling back to the current screen's one
    val viewModel = remember(params) {
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException when neither source gives a view model. The message
        // names the current screen, or prints null if there is none.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A matching view model is used as is. Anything else is cast to NavigationViewModel and
        // asked for the child instance, with the empty params spread as arguments. Any other type
        // fails that cast with ClassCastException.
        if (current is TournamentStartsReminderViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(TournamentStartsReminderViewModel::class, *params)
        }
    }
    // Collecting the flow as Compose state makes every new State value recompose this popup.
    val state = viewModel.state.collectAsState().value
    val onEvent = viewModel::handleEvent
    val eloTheme = EloTheme.typography
    val eloColor = EloTheme.colors

    FullscreenPopup {
        // The Box lets the icon badge draw on top of the column of content.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Crossfade fades between the content for the previous and the new state value.
                Crossfade(state, content = `ComposableSingletons$TournamentStartsReminderViewKt`.`lambda$1133271249`)


                Text(
                    text = stringResource(R.string.tournament_starts_reminder_headline),
                    style = eloTheme.subtitle1,
                    color = eloColor.contentColor,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, start = 24.dp, end = 24.dp)
                )
                Text(
                    text = stringResource(R.string.tournament_starts_reminder_subline),
                    style = eloTheme.body2,
                    color = eloColor.neutralDarkColor,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, start = 24.dp, end = 24.dp)
                )



                Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxWidth()) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Loaded gives 1f and every other state gives 0f. The buttons keep their
                        // layout space but turn invisible, and their enabled flag below also
                        // blocks taps.
                        val loadingAlpha = if (state is State.Loaded) {
                            1f
                        } else {
                            0f
                        }

                        // Only this button sends GotoTournament, and only while the state is
                        // Loaded.
                        EloButton(
                            text = stringResource(R.string.tournament_starts_reminder_button),
                            modifier = Modifier
                                .padding(top = 20.dp)
                                .alpha(loadingAlpha),
                            onClick = { onEvent(Event.GotoTournament) },
                            enabled = state is State.Loaded,
                        )

                        // Sends Close, the only dismiss action offered in the layout.
                        EloTextButton(
                            text = stringResource(R.string.tournament_starts_reminder_not_now),
                            modifier = Modifier
                                .padding(top = 6.dp, bottom = 12.dp)
                                .alpha(loadingAlpha),
                            color = eloColor.secondaryColor,
                            onClick = { onEvent(Event.Close) },
                            enabled = state is State.Loaded,
                        )
                    }
                    // The overlay is shown only while the state is Loading. It sits after the
                    // column in the centered Box, so it draws over the hidden buttons.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = state is State.Loading,
                        content = `ComposableSingletons$TournamentStartsReminderViewKt`.`lambda$876289947`,
                    )
                }
            }

            // Padding before size acts as an outer offset of 38dp down and 6dp in. The background
            // then fills the full 50dp circle, and the final 3dp padding draws the glyph in the
            // inner 44dp. With a null content description, the icon is skipped by accessibility
            // services.
            Icon(
                painter = painterResource(AssetsR.drawable.icon_challenge),
                contentDescription = null,
                tint = eloColor.contentColor,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 38.dp, end = 6.dp)
                    .size(50.dp)
                    .background(color = eloColor.baseColor, shape = CircleShape)
                    .padding(3.dp),
            )
        }
    }
}
