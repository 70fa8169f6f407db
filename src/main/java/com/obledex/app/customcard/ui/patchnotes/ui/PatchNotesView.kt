/*
 * Renders the patch notes custom card. PatchNotes finds the PatchNotesViewModel, collects its
 * state and wraps CardContent in DefaultCustomCard. When the card is consumed, DefaultCustomCard's
 * callback sends a Consume event to the model. CardContent shows a loading indicator until the
 * state is Loaded, then a looping animation, a headline with the version and the markdown patch
 * notes.
 */
package com.obledex.app.customcard.ui.patchnotes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.customcard.ui.common.DefaultCustomCard
import com.obledex.app.customcard.ui.patchnotes.viewmodel.PatchNotesViewModel
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.customcard.R
import org.koin.core.context.GlobalContext
import unnamed.EloMarkdown

@Composable
fun PatchNotes() {
    // Empty array used as the remember key and spread into getViewModel, so the view model is
    // requested with no extra arguments.
    val parameters = emptyArray<Any>()
    // The navigation object comes straight from the Koin root scope.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the composition or from the current screen
    val model = remember(parameters) {
        // A view model from LocalViewModel takes precedence, and the current screen's view model
        // is only the fallback.
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with an IllegalArgumentException naming the screen when neither source supplies a
        // view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen whose own view model is the PatchNotesViewModel is used directly; any other
        // type is cast to NavigationViewModel and throws ClassCastException if it is not one.
        if (viewModel is PatchNotesViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(PatchNotesViewModel::class, *parameters)
        }
    }
    // Passing currentState as the initial value lets the first composition show the model's
    // present state before the flow emits.
    val state by model.collectAsState(model.currentState)
    // Kept per model so DefaultCustomCard receives the same lambda across recompositions.
    val onClose = remember(model) {
        {
            model.add(PatchNotesViewModel.Event.Consume)
        }
    }

    DefaultCustomCard(onConsumed = onClose) {
        CardContent(state)
    }

}


@Composable
private fun CardContent(state: PatchNotesViewModel.State) {
    when (state) {
        PatchNotesViewModel.State.Loading -> {
            Loading()
        }
        is PatchNotesViewModel.State.Loaded -> {
            Column(Modifier.fillMaxWidth()) {
                // The composition is null until the asset finishes loading.
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.Asset("customcards/patchnotes/animation/patchnotes.json"),
                    imageAssetsFolder = "customcards/patchnotes/animation/images/"
                )

                LottieAnimation(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f), // 2:1 lottie ratio
                    composition = composition,
                    isPlaying = LocalCardState.current.lifecycle == EloLifecycle.State.Resumed,
                    restartOnPlay = false,
                    iterations = LottieConstants.IterateForever
                )

                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(R.string.patchnotes_cc_headline, state.version),
                        color = EloTheme.colors.contentColor,
                        fontSize = 20.sp,
                        style = EloTheme.typography.subtitle1
                    )
                }

                EloMarkdown(
                    content = state.patchNotes,
                    modifier = Modifier.padding(start = 15.dp, end = 15.dp, top = 30.dp)
                )
            }
        }
    }
}
