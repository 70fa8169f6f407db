/*
 * Shows a fullscreen popup that announces an earned reward count for a user, after resolving its
 * view model and rendering whichever of three states it currently exposes. State flows one way
 * from the view model's state flow into the composables, and user taps go back only as events
 * through handleEvent. In the earned state, a remembered Lottie view gets its animation loaded on
 * the IO dispatcher, is given looping scripts and a mirrored scale, and has its animation cleared
 * when it leaves composition. The reward button spins while the state reports that collection is
 * in progress.
 */
package com.obledex.app.ui.games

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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import kotlin.random.Random
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.ui.foundation.R as FoundationR

@Composable
fun PoolMatchReward() {
    // Empty argument list, spread into getViewModel so no extra constructor arguments are passed.
    val parameters = arrayOf<Any?>()
    // Looked up from Koin's global context on every recomposition, because only its navigator
    // state is read here.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolve the view model from the local provider, falling back to the current screen's one
    val viewModel: PoolMatchRewardViewModel = remember(parameters) {
        // A view model provided locally wins; the current screen's view model is used only when
        // none is provided.
        val owner = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // When both sources are null, this throws IllegalArgumentException with the current
        // screen's name, or "null" if there is no screen.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already the reward view model is used as is; any other owner must be a
        // NavigationViewModel, or the cast throws ClassCastException.
        if (PoolMatchRewardViewModel::class.isInstance(owner)) {
            owner as PoolMatchRewardViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(PoolMatchRewardViewModel::class, *parameters)
        }
    }
    val state = viewModel.state.collectAsState().value
    // Keyed on the view model so children get the same function reference across recompositions
    // rather than a fresh one each time.
    val onEvent = remember(viewModel) { viewModel::handleEvent }
    FullscreenPopup {
        when (state) {
            PoolMatchRewardState.Loading -> Loading(
                modifier = Modifier.height(300.dp),
            )

            // The error layout offers only a close action, which sends Close back to the view
            // model.
            PoolMatchRewardState.Error -> {
                Column(
                    modifier = Modifier.padding(vertical = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    DefaultErrorState()
                    EloButton(
                        text = stringResource(FoundationR.string.button_label_close),
                        onClick = { onEvent(PoolMatchRewardEvent.Close) },
                        modifier = Modifier.padding(top = 20.dp)
                    )
                }
            }

            is PoolMatchRewardState.RewardEarned -> PoolMatchRewardLoaded(
                earned = state as PoolMatchRewardState.RewardEarned,
                onEvent = onEvent,
            )
        }
    }
}

@Composable
private fun PoolMatchRewardLoaded(
    earned: PoolMatchRewardState.RewardEarned,
    onEvent: (PoolMatchRewardEvent) -> Unit,
) {
    val context = LocalContext.current
    val scope = currentKoinScope()
    // The manager is resolved once per Koin scope and kept across recompositions.
    val manager = remember<LottieAnimationManager>(scope) {
        scope.get()
    }
    // Created once and handed to AndroidView's factory, so the same view instance carries the
    // loaded animation and scripts.
    val animationView = remember { LottieAnimationView(context) }
    // Runs once per view instance; the load happens on IO, but the assignment resumes on the
    // effect's own context. A failed load leaves the animation null.
    LaunchedEffect(key1 = animationView) {
        animationView.animation = withContext(Dispatchers.IO) {
            loadAnimation(manager)
        }
        // nextInt's upper bound is exclusive, so loopCount is between 5 and 9.
        animationView.scripts =
            HarrysOnboardingAnimationScript.Point.scripts(
                loopCount = Random.nextInt(5, 10),
            )
        // The negative X scale mirrors the animation horizontally, and both axes are enlarged by
        // half.
        animationView.scaleX = -1.5f
        animationView.scaleY = 1.5f
    }
    DisposableEffect(key1 = animationView) {
        // Clearing the animation when the view leaves composition releases what the load assigned.
        onDispose {
            animationView.animation = null
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(LegacyR.string.elo_plus_tickets_ticket_earned_headline),
            style = EloTheme.typography.subtitle1,
        )
        // zIndex 1 draws this box above later siblings, since its image and animation are offset
        // past its own bounds.
        Box(
            modifier = Modifier
                .zIndex(1f)
                .padding(top = 20.dp)
                .widthIn(max = 270.dp)
                .height(200.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Anchored at the bottom centre and then pushed 30dp down, so it hangs below the 200dp
            // box.
            EloImage(
                AssetUris.create("shop/shop1.webp"),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .size(width = 160.dp, height = 140.dp)
                    .offset(y = 30.dp),
            )
            Avatar(
                url = earned.user.avatarURL,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 10.dp)
                    .size(84.dp),
            )
            // Anchored bottom-end, then shifted 60dp right so the 200dp animation extends past the
            // box's end edge.
            AndroidView(
                factory = { animationView },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(200.dp)
                    .offset(x = 60.dp),
            )
        }
        // The plural form is chosen by the count, and the username is formatted into the message.
        Text(
            text = quantityStringResource(
                LegacyR.plurals.elo_plus_tickets_jewels_earned_message,
                earned.count,
                earned.user.username,
            ),
            modifier = Modifier
                .widthIn(max = 280.dp)
                .border(
                    width = 2.dp,
                    color = EloTheme.colors.neutralColor,
                    shape = RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 12.dp, vertical = 9.dp),
            style = EloTheme.typography.button,
        )
        // Each tap sends CollectReward; the spinner shows for as long as the state's
        // collectingReward flag is set.
        EloButton(
            onClick = { onEvent(PoolMatchRewardEvent.CollectReward) },
            modifier = Modifier.padding(top = 20.dp),
            spinning = earned.collectingReward,
        ) {
            // Returns the display text together with its inline icon content, with the count
            // formatted into the label.
            val (text, inlineContent) = rememberTextWithIcons(
                text = stringResource(
                    LegacyR.string.elo_plus_tickets_jewels_earned_button,
                    earned.count,
                ),
            )
            Text(text = text, inlineContent = inlineContent)
        }
    }
}

/**
 * Only the package load is wrapped by runCatching, so its failure yields null; the load("host",
 * "images") call on a loaded package is not covered.
 */
private suspend fun loadAnimation(lottieAnimationManager: LottieAnimationManager): LottieAnimation? {
    return runCatching { lottieAnimationManager.loadHarryAnimationPackage() }
        .getOrNull()
        ?.load("host", "images")
}
