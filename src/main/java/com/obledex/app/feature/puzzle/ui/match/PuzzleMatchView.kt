/*
 * Renders the puzzle match screen. PuzzleMatch obtains a PuzzleMatchViewModel, collects its state
 * flow and hands the state and the event handler to PuzzleMatchContent. PuzzleMatchContent draws a
 * full-screen cropped background from the game package and, on top of it, one screen chosen by the
 * state's subtype: loading, error, loaded or finished. All user actions go back to the view model
 * as Event objects through the single onEvent handler. For the loaded state, rememberLayoutState
 * derives a stripe height from the box constraints and the status bar inset.
 */
package com.obledex.app.feature.puzzle.ui.match

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import coil.request.ImageRequest
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.unit.ceil
import com.obledex.app.compose.ui.unit.floor
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchDefaults
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchError
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchLoading
import org.koin.core.context.GlobalContext

@Composable
public fun PuzzleMatch() {
    // Resolve the view model from the composition or from the navigator's current screen
    val parameters = arrayOf<Any?>()
    // EloNavigation comes from Koin's root scope and is used only when LocalViewModel provides no
    // owner.
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get(EloNavigation::class)
    val owner = LocalViewModel.current
    val viewModel = remember(parameters) {
        // A view model from the composition wins over the current screen's; if neither exists,
        // requireNotNull throws with the screen name in the message.
        val screenViewModel = owner ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // When the screen's model is not the puzzle model itself, it is cast to
        // NavigationViewModel and asked for a PuzzleMatchViewModel with the empty parameter array.
        if (PuzzleMatchViewModel::class.isInstance(screenViewModel)) {
            screenViewModel as PuzzleMatchViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(PuzzleMatchViewModel::class, *parameters)
        }
    } as PuzzleMatchViewModel
    val state: PuzzleMatchViewModel.State by viewModel.state.collectAsState()

    // Remembering the method reference per view model keeps one lambda instance across
    // recompositions, so children taking onEvent see an unchanged parameter.
    val onEvent = remember(viewModel) { viewModel::handleEvent }

    PuzzleMatchContent(
        state = state,
        onEvent = onEvent
    )
}

@Composable
private fun PuzzleMatchContent(state: PuzzleMatchViewModel.State, onEvent: (PuzzleMatchViewModel.Event) -> Unit) {
    // gamePackage may be null: the image then gets an empty URL and the loading text falls back to
    // the theme content color.
    val gamePackage = state.gamePackage

    val colors = EloTheme.colors
    // The placeholder is built once from the base color seen at first composition, since remember
    // here has no key.
    val placeholder = remember { ColorDrawable(colors.baseColor.toArgb()) }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Drawn first inside the box so the state screen below is layered over the background.
        EloImage(
            data = gamePackage?.backgroundUrl.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            requestBuilder = remember<ImageRequest.Builder.() -> Unit>(placeholder) {
                {
                    transformations(CropTransformation.CENTER_CROP)
                    placeholder(placeholder)
                }
            }
        )

        // The reload, back and report lambdas are remembered on onEvent so they keep their
        // identity while the handler stays the same.
        when (state) {
            is PuzzleMatchViewModel.State.Loading -> {
                // The reload action and the acknowledging label are shown only while results are
                // being acknowledged.
                TournamentMatchLoading(
                    color = gamePackage?.textColor?.let(::Color) ?: colors.contentColor,
                    reloadCount = state.reloadCount,
                    withReload = state.isAcknowledgeResults,
                    label = if (state.isAcknowledgeResults) stringResource(R.string.tournament_match_acknowledging_results) else null,
                    modifier = Modifier.fillMaxSize(),
                    onReload = remember(onEvent) { { onEvent(PuzzleMatchViewModel.Event.Reload()) } },
                )
            }

            is PuzzleMatchViewModel.State.Error -> {
                TournamentMatchError(
                    gamePackage = gamePackage,
                    quittingMatch = state.quittingMatch,
                    onReload = remember(onEvent) { { onEvent(PuzzleMatchViewModel.Event.Reload()) } },
                    onHandleBack = remember(onEvent) { { onEvent(PuzzleMatchViewModel.Event.HandleBack) } },
                    onReportError = remember(onEvent) { { onEvent(PuzzleMatchViewModel.Event.ReportError) } },
                )
            }

            is PuzzleMatchViewModel.State.Loaded -> {
                // The layout state is computed from this box's constraints, so it changes when the
                // available size changes.
                PuzzleMatchLoaded(
                    state = state,
                    layoutState = rememberLayoutState(),
                    onEvent = onEvent,
                )
            }

            is PuzzleMatchViewModel.State.Finished -> {
                // statusBarsPadding keeps the finished content below the status bar, while the
                // background stays full screen.
                PuzzleMatchFinished(
                    modifier = Modifier
                        .statusBarsPadding()
                        .fillMaxSize(),
                    puzzle = state.puzzle,
                    progress = state.progress,
                    actor = state.actor,
                    scores = state.scores,
                    achievement = state.achievement,
                    creatingMatch = state.creatingMatch,
                    onEvent = onEvent,
                )
            }
        }
    }
}

// Computes the expanded stripe height from the space left over; zero when it would be below the collapsed height
@Composable
private fun BoxWithConstraintsScope.rememberLayoutState(): PuzzleMatchLayoutState {
    val density = LocalDensity.current
    // topInset is a remember key as well, so the height is recomputed when the status bar inset
    // changes.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    return with(density) {
        remember(maxWidth, maxHeight, topInset) {
            // The shop area is taken as a square as wide as the box, rounded up.
            val shopHeight = maxWidth.ceil()
            // With maxHeight 800dp, topInset 24dp and maxWidth 360dp, 800 − 24 − 360 − 36 leaves
            // 380dp, from which the header and info text heights are then subtracted.
            val minExpandedStripeHeight =
                maxHeight.floor() -
                    topInset -
                    shopHeight -
                    TournamentMatchDefaults.FixedHeaderHeight -
                    TournamentMatchDefaults.InfoTextHeight -
                    36.dp
            // The result is capped at StripeHeightExpanded, so extra space never makes the stripe
            // taller than that.
            val expandedStripeHeight = min(minExpandedStripeHeight, TournamentMatchDefaults.StripeHeightExpanded)

            PuzzleMatchLayoutState(
                stripeHeight = if (expandedStripeHeight < TournamentMatchDefaults.StripeHeight) {
                    null
                } else {
                    expandedStripeHeight
                } ?: 0.dp
            )
        }
    }
}
