/*
 * Shows a dialog announcing that tickets were earned, drawn from a view-model state, with user
 * actions sent back through onEvent. Content centres a dialog surface with a shine effect behind
 * it. DialogContent fills the surface by state variant: a loader while loading, and the ticket
 * details with a collect button once loaded. After collection the button crossfades to a check
 * mark, and one second later a GoBack event is sent.
 */
package com.obledex.app.advertisement.ui.ticketearned

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.advertisement.R
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloDialogDefaults
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.core.components.dialog.CustomDialogView
import com.obledex.app.ui.assets.AssetUris
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.statusBarsPadding
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * Binds the view model's State and Event types to the base compose view, so Content receives each
 * new state and the inherited onEvent carries user actions back as Event values.
 */
class TicketEarnedView(context: Context) : AbstractBlocComposeView<TicketEarnedViewModel.State, TicketEarnedViewModel.Event>(context), CustomDialogView {

    @Composable
    override fun Content(state: TicketEarnedViewModel.State) {
        EloTheme {
            // The accompanist statusBarsPadding modifier reads insets from this provider, so it
            // must wrap every use of that modifier.
            ProvideWindowInsets {
                Box(
                    Modifier
                        .statusBarsPadding()
                        .fillMaxSize()
                ) {
                    Box(modifier = Modifier.align(Alignment.Center)) {
                        // Box draws its children in order, so the shine comes first to sit behind
                        // the surface. It fills the width as a square, moves up 65dp and scales by
                        // 1.2. In a 360dp-wide box it covers a 360dp square, drawn at about 432dp.
                        HighscoreShine(
                            Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = (-65).dp)
                                .fillMaxWidth()
                                .aspectRatio(1.0f)
                                .scale(1.2f),
                            duration = 1.0f
                        )
                        // Dialog margins inset the surface from the screen edges, and the shine
                        // can extend past the surface's outline.
                        EloSurface(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(EloDialogDefaults.margins),
                            shape = EloDialogDefaults.shape,
                            color = EloTheme.colors.baseColor,
                            elevation = EloDialogDefaults.elevation
                        ) {
                            DialogContent(state)
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun DialogContent(state: TicketEarnedViewModel.State) {
        // Only Loaded and Loading produce content, so any other state leaves the surface empty.
        when (state) {
            is TicketEarnedViewModel.State.Loaded -> Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 45.dp, vertical = 30.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                EloImage(
                    AssetUris.create("advertisement_ticket_earned.png"),
                    Modifier.size(width = 100.dp, height = 80.dp)
                )
                Text(
                    text = stringResource(id = R.string.advertisement_ticket_earned_headline),
                    modifier = Modifier.padding(top = 12.dp),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.h5
                )
                // ticketsEarned is passed twice: first to pick the plural form, then as the number
                // shown in the text. For 3 tickets, the form for 3 is chosen and 3 is filled in.
                // The button label below passes it only once.
                Text(
                    text = quantityStringResource(
                        id = R.plurals.advertisement_ticket_earned_plus_tickets,
                        state.ticketsEarned,
                        state.ticketsEarned
                    ),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.subtitle1
                )
                Text(
                    text = stringResource(id = R.string.advertisement_ticket_earned_subline),
                    modifier = Modifier.padding(top = 12.dp),
                    textAlign = TextAlign.Center,
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2
                )
                // The target is 1 when collectedTickets is true and 0 otherwise, so flipping that
                // flag fades between the button and the check mark. The minimum height keeps the
                // row from collapsing while both fade.
                Crossfade(
                    targetState = if (state.collectedTickets) 1 else 0,
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .defaultMinSize(minHeight = ButtonDefaults.MinHeight)
                ) { collected ->
                    if (collected == 0) {
                        // The button stays visible, showing its loading state during
                        // collectingTickets, until collectedTickets turns true. A tap only sends
                        // CollectTickets.
                        EloButton(
                            text = quantityStringResource(
                                id = R.plurals.advertisement_ticket_earned_button_label,
                                state.ticketsEarned
                            ),
                            onClick = { onEvent(TicketEarnedViewModel.Event.CollectTickets) },
                            modifier = Modifier.fillMaxWidth(),
                            loading = state.collectingTickets
                        )
                    } else {
                        // The Unit key runs this effect once each time the collected branch enters
                        // composition. If the branch leaves composition within the second, the
                        // coroutine is cancelled and GoBack is never sent.
                        LaunchedEffect(Unit) {
                            delay(1000.milliseconds)
                            onEvent(TicketEarnedViewModel.Event.GoBack)
                        }
                        // The fixed button height keeps the check mark the same height as the
                        // button it replaces, so the dialog does not change size.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(ButtonDefaults.MinHeight)
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.icon_check),
                                contentDescription = null,
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(24.dp),
                                tint = EloTheme.colors.onlineColor
                            )
                        }
                    }
                }
            }
            // The 300dp minimum gives the dialog a set size before the loaded content arrives.
            TicketEarnedViewModel.State.Loading -> Loading(
                Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 300.dp)
            )
            else -> {}
        }
    }
}
