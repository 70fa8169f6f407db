/*
 * Renders a custom-card screen that announces a new game or puzzle, driven by a NewGameViewModel.
 * The composable resolves its view model, collects its state, and lays out a promo banner with a
 * badge, a headline, a faded description and a play button inside DefaultCustomCard. User actions
 * go back to the model as events through its add method: Consume when the card reports it was
 * consumed, and Play when the button is pressed.
 */
package com.obledex.app.customcard.ui.newgame

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.NewBadgeBig
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.customcard.ui.common.DefaultCustomCard
import com.obledex.app.feature.customcard.R
import org.koin.core.context.GlobalContext

@Composable
fun NewGame() {
    // Resolve the view model from the local provider or the current screen's entry.
    val parameters = emptyArray<Any>()
    // EloNavigation comes from Koin's root scope and serves two purposes: it is the fallback
    // source of the view model, and it names the current screen in the error message.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // The model is resolved inside remember, so the lookup is computed only when the key changes.
    // The view model from LocalViewModel takes precedence over the current screen's view model.
    val model: NewGameViewModel = remember(parameters) {
        val viewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException, and the
        // message names the current screen.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A NewGameViewModel is used directly. Any other object is cast to NavigationViewModel,
        // which throws ClassCastException if it is some other type, and that model supplies the
        // NewGameViewModel from the empty parameter array.
        if (NewGameViewModel::class.isInstance(viewModel)) {
            viewModel as NewGameViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(NewGameViewModel::class, *parameters)
        }
    }
    // currentState is the initial value, so the first composition renders real state before the
    // collection emits.
    val state = model.collectAsState(model.currentState).value
    // Remembering the bound reference under the model key keeps the callback stable. As a result,
    // the remembered click and consume lambdas below are rebuilt only when the model changes.
    val addEvent = remember(model) { model::add }

    DefaultCustomCard(
        backgroundColor = Color(state.gamePackage.backgroundColor),
        onConsumed = remember(addEvent) {
            { addEvent(NewGameViewModel.Event.Consume) }
        }
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            val promoUrl = state.gamePackage.url("marketing/banner/promo.png")
            Box(
                modifier = Modifier,
            ) {
                EloImage(
                    data = promoUrl,
                    modifier = Modifier
                        .aspectRatio(2f)
                        .fillMaxWidth(),
                    requestBuilder = remember {
                        {
                            // The crop keeps the top-centre region of the image when its
                            // proportions differ from 2:1.
                            transformations(CropTransformation.TOP_CENTER)
                        }
                    }
                )
                // The 12dp downward offset makes the badge overlap the banner's bottom edge.
                NewBadgeBig(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(y = 12.dp)
                )
            }
            Text(
                text = stringResource(
                    if (state.isPuzzleOnly) R.string.new_puzzle_cc_headline else R.string.new_game_cc_headline
                ),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 15.dp, top = 20.dp, end = 15.dp),
                style = EloTheme.typography.subtitle1
            )
            // weight(1f) gives the description all the height left between the headline and the
            // button, which pins the button to the bottom.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 30.dp, top = 12.dp, end = 30.dp)
            ) {
                val localization = state.gamePackage.localization
                // The text falls back from description to teasertext, and then to an empty string
                // when localization is null.
                Text(
                    text = localization?.description ?: localization?.teasertext ?: "",
                    style = EloTheme.typography.body2
                )
                // Fades the description out towards the bottom edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, EloTheme.colors.baseColor)
                            )
                        )
                )
            }
            EloButton(
                text = stringResource(R.string.new_game_cc_button_label),
                onClick = remember(addEvent) {
                    { addEvent(NewGameViewModel.Event.Play) }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 45.dp, top = 6.dp, end = 45.dp, bottom = 15.dp),
            )
        }
    }
}
