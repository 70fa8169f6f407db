/*
 * Renders the screen for the state where the testing period has ended: a scrolling list on top and
 * a fixed footer with two actions below it. The list holds a centred header, a headline indented
 * by the caller's start padding, and then whatever items benefits() adds to the same list. Neither
 * button changes anything here. Each one sends a single event to the view model, Checkout or
 * ContinueWithoutEloPlus, and the view model decides what happens next.
 */
package com.obledex.app.billing.ui.subscription

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme

@Composable
fun TestingPeriodEnded(
    viewModel: SubscriptionViewModel,
    state: SubscriptionViewModel.State.TestingPeriodEnded,
    contentPaddingStart: Dp,
    modifier: Modifier = Modifier,
) {
    val colors = EloTheme.colors
    val typography = EloTheme.typography

    Column(modifier = modifier) {
        // weight(1f) gives the list only the height left after the footer is measured, so the
        // footer stays at the bottom and the list scrolls behind it; the bottom content padding
        // leaves 20dp of space after the last item.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Fixed keys let the LazyColumn keep each item's identity across recompositions.
            item(key = "header") {
                Text(
                    text = stringResource(R.string.subscription_testing_period_ended_header),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp),
                    style = typography.h5,
                    color = colors.contentColor,
                    textAlign = TextAlign.Center
                )
            }
            item(key = "headline") {
                // Only the start padding comes from contentPaddingStart, so the headline lines up
                // with content indented by the caller, while the header uses 30dp on both sides
                // and centres its text.
                Text(
                    text = stringResource(R.string.subscription_testing_period_ended_headline),
                    modifier = Modifier
                        .padding(
                            start = contentPaddingStart,
                            top = 15.dp,
                            bottom = 12.dp
                        ),
                    style = typography.body2,
                    color = colors.neutralDarkColor
                )
            }
            // Called inside the LazyColumn's item scope, so its items follow the headline in the
            // same scrolling list.
            benefits()
        }
        // The 15dp elevation draws the footer above the list content.
        EloSurface(
            modifier = Modifier.fillMaxWidth(),
            color = colors.baseColor,
            elevation = 15.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 12.dp,
                        bottom = 6.dp
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EloButton(
                    text = stringResource(R.string.subscription_extend_elo_plus),
                    onClick = { viewModel.handleEvent(SubscriptionViewModel.Event.Checkout) },
                    modifier = Modifier
                        .defaultMinSize(minWidth = 230.dp),
                )
                EloTextButton(
                    onClick = { viewModel.handleEvent(SubscriptionViewModel.Event.ContinueWithoutEloPlus) },
                    text = stringResource(R.string.subscription_continue_without_elo_plus),
                    color = colors.secondaryColor,
                    modifier = Modifier
                        .padding(top = 6.dp),
                )
            }
        }
    }
}
