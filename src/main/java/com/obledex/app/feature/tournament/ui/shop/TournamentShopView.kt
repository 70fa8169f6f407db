/*
 * Renders the tournament shop screen from the bloc's State and shows an error dialog when buying a
 * product or collecting the daily reward fails. Content wraps everything in EloTheme, a content
 * color and window insets. It then hands the actor, the jewel state and a target-position holder
 * to TournamentShopLayout, whose body switches on Loading, Empty and Loaded. Across recompositions
 * it remembers the last jewel count it has taken. A rise plays JewelsAnimation between two
 * recorded layout positions, while a first value or a drop is taken without animation. Product
 * interactions flow back through onEvent.
 */
package com.obledex.app.feature.tournament.ui.shop

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.GenericErrorDialog
import com.obledex.app.compose.ui.Loading
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.common.rememberJewelsState
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.Event
import com.obledex.app.feature.tournament.ui.shop.TournamentShopViewModel.State
import com.google.accompanist.insets.ProvideWindowInsets

/**
 * Binds the bloc's State and Event types to Compose: Content draws each state and Notification
 * reacts to one-off events.
 */
class TournamentShopView(context: Context) :
    AbstractBlocComposeView<State, Event>(context) {

    @Composable
    override fun Content(state: State) {
        EloTheme {
            CompositionLocalProvider(
                LocalContentColor provides EloTheme.colors.contentColor
            ) {
                ProvideWindowInsets {
                    // Jewel count the screen has already taken. It is null until a non-null count
                    // arrives, and it lags behind jewels while an increase is animating.
                    var lastJewels by remember { mutableStateOf<Int?>(null) }

                    // Null for Loading and Empty, so the rise check below treats it as 0 and the
                    // drop check skips it.
                    val jewels = (state as? State.Loaded)?.jewels
                    // Start position for the animation, passed to TournamentShopProducts as its
                    // last argument. Nothing animates while this holder is still null.
                    val jewelsOrigin = remember { mutableStateOf<LayoutCoordinates?>(null) }

                    val jewelsState = rememberJewelsState(jewels)
                    // End position for the animation, passed to TournamentShopLayout and used as
                    // the second position of JewelsAnimation. Like jewelsOrigin, it must be
                    // non-null before anything animates.
                    val originTo = remember { mutableStateOf<LayoutCoordinates?>(null) }

                    // Animate newly gained jewels once both positions are known, then store the new count.
                    if (
                        jewelsOrigin.value != null &&
                        originTo.value != null &&
                        lastJewels != null &&
                        (jewels ?: 0) > (lastJewels ?: 0)
                    ) {
                        // While the count does not fall, lastJewels changes here only through this
                        // callback. Until it runs, the condition above keeps holding and the
                        // animation stays in composition.
                        JewelsAnimation(jewelsOrigin.value!!, originTo.value!!, jewels) {
                            lastJewels = jewels
                        }
                    }

                    // Takes a count without animation when none is stored yet or when the count
                    // falls. For example, the first Loaded state with 50 stores 50 silently. A
                    // later 80 leaves 50 stored here and starts the animation above, and a drop
                    // from 80 to 30 stores 30 at once. A null count from Loading or Empty leaves a
                    // stored number untouched, so returning to Loaded with the same count does not
                    // animate.
                    if (lastJewels == null || (jewels != null && jewels < (lastJewels ?: 0))) {
                        lastJewels = jewels
                    }

                    TournamentShopLayout(state.actor, jewelsState, originTo)
                    {
                        when (state) {
                            State.Loading -> Loading()
                            // Equal-weight spacers on both sides center the empty-state view along
                            // the layout's main axis.
                            State.Empty -> {
                                Spacer(Modifier.weight(1f))
                                EmptyStateView(
                                    stringResource(R.string.tournament_shop_no_products_found),
                                    null,
                                    EloEmptyStateUris.search
                                )
                                Spacer(Modifier.weight(1f))
                            }

                            is State.Loaded -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // Fixed item keys keep the products block and the info text
                                // identified across recompositions of the list.
                                item(key = "products") {
                                    TournamentShopProducts(
                                        user = state.actor,
                                        products = state.products,
                                        dailyReward = state.dailyReward,
                                        dailyRewardAd = state.dailyRewardAd,
                                        busy = state.busy,
                                        dailyRewardCollected = state.dailyRewardCollected,
                                        onEvent = onEvent,
                                        modifier = Modifier.padding(top = 20.dp, bottom = 6.dp),
                                        jewelsOrigin
                                    )
                                }
                                item(key = "info_text") {
                                    Text(
                                        text = stringResource(R.string.tournament_shop_loading_products_info_text),
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(horizontal = 8.dp)
                                            .padding(
                                                top = 20.dp,
                                                bottom = 40.dp
                                            ),
                                        style = MaterialTheme.typography.body2,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    override fun Notification(notification: Event, onCleared: () -> Unit) {
        // Only the two failure events raise a dialog, and onCleared is handed to it. This view
        // shows nothing for any other event.
        when (notification) {
            is Event.BuyProductFailed, is Event.CollectDailyRewardFailed -> {
                GenericErrorDialog(onCleared)
            }

            else -> {}
        }
    }
}
