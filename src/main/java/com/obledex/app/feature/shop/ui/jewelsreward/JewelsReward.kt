/*
 * Shows a full-screen jewel reward overlay where a Lottie animation plays an intro clip and then
 * loops, while a dimmed backdrop and a pointer invite a tap. A tap, or an automatic collect one
 * second after loading, starts CollectJewelsAnimation2. The internal overload resolves
 * JewelsRewardViewModel and forwards its values, with the finish routed to a back navigation to
 * the view model's destination. The state moves one way: collect turns true, the collect
 * animation's Appear step switches the Lottie to Explode, the explode clip ends in Finished, and
 * the collect animation's Finished step hides it and calls onFinished or goes back.
 */
package com.obledex.app.feature.shop.ui.jewelsreward

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.billing.ui.common.CollectJewelsAnimation2
import com.obledex.app.billing.ui.common.CollectJewelsAnimationStep
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.compose.ui.effects.Wiggle
import com.obledex.app.compose.ui.effects.wiggle
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.symbols.Symbol
import com.obledex.app.compose.ui.symbols.Symbols
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
internal fun JewelsReward(
    modifier: Modifier = Modifier
) {
    // Resolve the view model from the local provider or from the current screen's back stack entry
    val parameters = emptyArray<Any?>()
    val rootNavigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        val owner = localViewModel
            ?: rootNavigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither the composition
        // local nor the current screen supplies a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${rootNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that already is the reward view model is used directly; any other owner is cast
        // to NavigationViewModel, which throws ClassCastException for other types.
        if (JewelsRewardViewModel::class.isInstance(owner)) {
            owner as JewelsRewardViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(JewelsRewardViewModel::class, *parameters)
        }
    }
    val navigation = koinInject<EloNavigation>()
    JewelsReward(
        jewels = viewModel.jewels, currentJewels = viewModel.currentJewels,
        modifier = modifier, initialCollect = viewModel.collect,
        onFinished = { navigation.goBack(viewModel.destination) }
    )
}

@Composable
fun JewelsReward(
    jewels: Int,
    currentJewels: Int,
    modifier: Modifier = Modifier,
    initialCollect: Boolean = false,
    onFinished: (() -> Unit)? = null,
) {
    val composition =
        rememberLottieComposition(LottieCompositionSpec.Asset("jewels_reward/reward_jewelo.json"), imageAssetsFolder = "jewels_reward/images/")
    val progressLottie = rememberLottieAnimatable()
    val collect = remember { mutableStateOf(false) }
    val clickedFeedback = remember { mutableStateOf(false) }
    val animationStep = remember { mutableStateOf(AnimationStep.Initial) }
    val navigation = koinInject<EloNavigation>()
    // Keyed on the composition, so auto-collect waits until the asset has loaded and then waits
    // one more second before starting the collect animation.
    LaunchedEffect(key1 = composition.value, key2 = initialCollect) {
        if (initialCollect && composition.value != null) {
            delay(1000.milliseconds)
            collect.value = true
        }
    }
    // Changing animationStep restarts this effect and cancels the running animate call, which is
    // the only way the endless loop from Initial ever stops.
    LaunchedEffect(composition.value, animationStep.value) {
        val composition = composition.value ?: return@LaunchedEffect
        when (animationStep.value) {
            AnimationStep.Initial -> {
                // Plays intro frames 10 to 30 once; the following call then suspends forever,
                // looping frames 50 to 100.
                progressLottie.animate(composition, clipSpec = LottieClipSpec.Frame(10, 30))
                progressLottie.animate(composition, iterations = LottieConstants.IterateForever, clipSpec = LottieClipSpec.Frame(50, 100))
            }
            AnimationStep.Explode -> {
                // Plays frames 110 up to 169 once, then moves to Finished, which restarts the
                // effect into its empty branch.
                progressLottie.animate(composition, iterations = 1, clipSpec = LottieClipSpec.Frame(110, 170, maxInclusive = false))
                animationStep.value = AnimationStep.Finished
            }
            AnimationStep.Finished -> {}
        }
    }
    BoxWithConstraints(modifier) {
        val sizeModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)

        // Leaving Initial hides the overlay at once, but the exit waits 2000 ms before a 1000 ms
        // fade, so the explode clip stays visible while it plays.
        AnimatedVisibility(
            visible = composition.value != null && animationStep.value == AnimationStep.Initial,
            enter = fadeIn(),
            exit = fadeOut(tween(durationMillis = 1000, delayMillis = 2000))
        ) {
            WithBackPressHandler({ }) {
                Box(Modifier
                    .fillMaxSize()
                    .background(Color(0xFF404040).copy(alpha = 0.75f))
                    .clickableNoIndication(enabled = !initialCollect && !collect.value) { collect.value = true }, contentAlignment = Alignment.TopStart
                ) {
                    HighscoreShine(Modifier
                        .align(Alignment.Center)
                        .then(sizeModifier), 1f)
                }

                LottieAnimation(
                    composition = composition.value,
                    progress = { progressLottie.value },
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(bottom = maxWidth * 0.25f)
                        .then(sizeModifier)
                )
            }
        }

        // The pointer hint appears only when a tap is expected: never in auto mode, and it fades
        // out once collect is set.
        AnimatedVisibility(
            visible = composition.value != null && !collect.value && !initialCollect,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = maxWidth * 0.9f),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Symbol(Symbols.FingerPointer, modifier = Modifier
                .graphicsLayer(rotationZ = -100f, transformOrigin = TransformOrigin(1f, 0f))
                .size(48.dp)
                .scale(2.4f)
                .offset(x = 24.dp, y = -(96+16).dp)
                .wiggle(Wiggle.Point)
            )
        }
        // Shown from the moment collect is set until the collect animation reports Finished, which
        // sets clickedFeedback and removes it.
        AnimatedVisibility(
            visible = composition.value != null && collect.value && !clickedFeedback.value,
            modifier = Modifier.statusBarsPadding(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            CollectJewelsAnimation2(
                jewels = jewels,
                currentJewels = currentJewels,
                onStep = { progress ->
                    if (progress == CollectJewelsAnimationStep.Appear) {
                        // Switching to Explode restarts the Lottie effect and starts the exit fade
                        // of the overlay.
                        animationStep.value = AnimationStep.Explode
                    }
                    if (progress == CollectJewelsAnimationStep.Finished) {
                        clickedFeedback.value = true
                        // The internal overload always passes a callback, so the plain goBack runs
                        // only for callers of this overload that give none.
                        if (onFinished != null) {
                            onFinished()
                        } else {
                            navigation.goBack()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Steps only move forward: Initial becomes Explode on the Appear step, and Explode becomes
 * Finished after its clip.
 */
private enum class AnimationStep {
    Initial,
    Explode,
    Finished
}
