/*
 * Shows a full-screen reward popup after a pool match, driven by a view model's state flow.
 * PoolMatchReward resolves a PoolMatchRewardViewModel, collects its state and switches between a
 * loading spinner, an error view with a close button, and the earned-reward content.
 * PoolMatchRewardLoaded owns one LottieAnimationView for as long as it stays in composition: an
 * effect loads the animation off the main thread through loadAnimation and then sets its scripts
 * and scale, and a dispose effect clears the animation. User actions reach the view model only as
 * PoolMatchRewardEvent values passed to handleEvent.
 */
package com.obledex.app.screens.games

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopup
import com.obledex.app.core.android.widget.harry.HarrysOnboardingAnimationScript
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.view.LottieAnimationView
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.assets.AssetUris
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun PoolMatchReward() {
    // Empty, so it serves as the remember key and, when spread into getViewModel, passes no extra
    // arguments.
    val params = emptyArray<Any>()
    // Takes EloNavigation straight from Koin's global root scope instead of through koinInject; it
    // is used only for the fallback lookup and the error message below.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Falls back to the current screen's view model when none is provided locally.
    val viewModel = remember(params) {
        val current = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither a local nor a
        // current-screen view model exists.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Anything that is not already a PoolMatchRewardViewModel must be a NavigationViewModel,
        // or the cast below throws ClassCastException.
        if (current is PoolMatchRewardViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(PoolMatchRewardViewModel::class, *params)
        }
    }

    // Each new state emitted by the view model triggers a recomposition of the popup.
    val state by viewModel.state.collectAsState()
    val onEvent = viewModel::handleEvent

    FullscreenPopup {
        // Copying the delegated state into a local lets the RewardEarned branch smart-cast it.
        when (val st = state) {
            PoolMatchRewardState.Loading -> Loading(Modifier.height(300.dp))

            PoolMatchRewardState.Error ->
                Column(
                    modifier = Modifier.padding(vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    DefaultErrorState()

                    // Close is only reported to the view model, which decides what happens next.
                    EloButton(
                        text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_close),
                        onClick = { onEvent(PoolMatchRewardEvent.Close) },
                        modifier = Modifier.padding(top = 20.dp),
                    )
                }

            is PoolMatchRewardState.RewardEarned -> PoolMatchRewardLoaded(st, onEvent)
        }
    }
}

@Composable
private fun PoolMatchRewardLoaded(
    state: PoolMatchRewardState.RewardEarned,
    eventHandler: (PoolMatchRewardEvent) -> Unit,
) {
    val context = LocalContext.current

    val manager = koinInject<LottieAnimationManager>()

    // The same view instance is the key of both effects and is what the AndroidView factory
    // returns, so the effects act on the view that is actually shown.
    val lottieAnimationView = remember {
        LottieAnimationView(context)
    }
    LaunchedEffect(lottieAnimationView) {
        // Loading runs on the IO dispatcher; if it fails, anim is null and the view gets a null
        // animation.
        val anim = withContext(Dispatchers.IO) {
            loadAnimation(manager)
        }
        lottieAnimationView.setAnimation(anim)

        // The upper bound is exclusive, so the count is between 5 and 9.
        val scriptsCount = Random.nextInt(5, 10)
        val scripts = HarrysOnboardingAnimationScript.Point.scripts(scriptsCount)
        lottieAnimationView.setScripts(scripts)

        // Mirror horizontally while scaling up.
        lottieAnimationView.scaleX = -1.5f
        lottieAnimationView.scaleY = 1.5f
    }

    DisposableEffect(lottieAnimationView) {
        // Clearing the animation when this content leaves composition lets the view stop holding
        // it.
        onDispose {
            lottieAnimationView.setAnimation(null)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_headline),
            style = EloTheme.typography.subtitle1,
        )

        // zIndex(1f) draws this box above the text and button below it, so the shifted image and
        // animation can overlap them.
        Box(
            modifier = Modifier
                .zIndex(1f)
                .padding(top = 20.dp)
                .widthIn(max = 270.dp)
                .height(200.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Shifted 30dp down from the bottom of the 200dp-high box, so it hangs below the box's
            // edge.
            EloImage(
                painterSource = AssetUris.create("shop/shop1.webp"),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(width = 160.dp, height = 140.dp)
                    .offset(y = 30.dp),
            )

            Avatar(
                avatar = state.user.avatarURL,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 10.dp)
                    .size(84.dp),
            )

            // Placed in the bottom-right corner and pushed 60dp to the right, past the box edge;
            // with the mirrored 1.5x scale it is drawn wider than its 200dp slot.
            AndroidView(
                factory = {
                    lottieAnimationView
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(200.dp)
                    .offset(x = 60.dp),
            )
        }

        // Uses state.count as the quantity and also passes the user's name to the plural resource.
        Text(
            text = quantityStringResource(com.obledex.app.feature.legacy.R.plurals.elo_plus_tickets_jewels_earned_message, state.count, state.user.username),
            modifier = Modifier
                .widthIn(max = 280.dp)
                .border(2.dp, EloTheme.colors.neutralColor, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 9.dp),
            style = EloTheme.typography.button,
        )

        // Shows its loading state while state.collectingReward is true, so a pending collect is
        // visible on the button.
        EloButton(
            onClick = { eventHandler(PoolMatchRewardEvent.CollectReward) },
            modifier = Modifier
                .padding(top = 20.dp),
            loading = state.collectingReward,
        ) {
            // Splits the formatted label into displayable text plus the inline content map that
            // the Text below needs to draw icons.
            val (text, inlineContent) = rememberTextWithIcons(
                text = stringResource(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_jewels_earned_button, state.count),
            )

            Text(
                text = text,
                inlineContent = inlineContent,
            )
        }
    }
}

private suspend fun loadAnimation(lottieAnimationManager: LottieAnimationManager): LottieAnimation? {
    // Any exception thrown while loading the package is caught, and the function returns null
    // instead of rethrowing.
    val lap = runCatching {
        lottieAnimationManager.loadHarryAnimationPackage()
    }
        .getOrNull() ?: return null
    // Loads a single animation from the package, which can be null, using the fixed arguments
    // "host" and "images".
    return lap.load("host", "images")
}
