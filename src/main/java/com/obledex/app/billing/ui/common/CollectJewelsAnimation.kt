/*
 * Shows a jewel reward. A label pill pops in with the awarded amount, and a counter pill slides
 * down from above and counts up to the new total while JewelsAnimation runs between the two pills.
 * Then both pills leave. One LaunchedEffect drives the sequence and reports each
 * CollectJewelsAnimationStep through onStep. A Mutex created locked makes the exit wait for
 * JewelsAnimation's onFinished, and JewelsAnimation is composed only after onGloballyPositioned
 * has captured both pills' coordinates.
 */
package com.obledex.app.billing.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.Easings
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.ui.foundation.R
import kotlinx.coroutines.sync.Mutex

/**
 * Convenience wrapper that forwards to CollectJewelsAnimation2 and ignores every step except
 * Finished.
 */
@Composable
fun CollectJewelsAnimation(
    jewels: Int,
    currentJewels: Int,
    modifier: Modifier = Modifier,
    label: String = "+${stringResource(R.string.integer_label, jewels)}",
    onFinished: () -> Unit
) {
    CollectJewelsAnimation2(
        jewels,
        currentJewels,
        modifier,
        label
    ) { step ->
        if (step == CollectJewelsAnimationStep.Finished) {
            onFinished()
        }
    }
}

/**
 * By default the label is the awarded amount with a plus sign, formatted through the same
 * integer_label resource as the counter.
 */
@Composable
fun CollectJewelsAnimation2(
    jewels: Int,
    currentJewels: Int,
    modifier: Modifier = Modifier,
    label: String = "+${stringResource(R.string.integer_label, jewels)}",
    onStep: (CollectJewelsAnimationStep) -> Unit
) {
    // Both stay null until the first layout pass, which keeps JewelsAnimation out of composition
    // until then.
    val collectedJewelsTextPosition = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val jewelsSourcePosition = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Starts at the total before the award and is recreated when either input changes. For
    // example, jewels = 50 and currentJewels = 200 shows 150 and counts up to 200.
    val jewelCount = remember(jewels, currentJewels) {
        Animatable(
            initialValue = currentJewels - jewels,
            typeConverter = Int.VectorConverter
        )
    }
    // Used as the counter pill's vertical offset: -100.dp puts it above its slot and 0.dp puts it
    // in place.
    val alpha = remember { Animatable(-100.dp, Dp.VectorConverter) }
    val jewelsScale = remember { Animatable(0f) }
    val showAnimation = remember {
        mutableStateOf(false)
    }
    // Stays locked until the flying jewels animation has finished
    val mutex = remember {
        // Created already locked, so the effect's lock() suspends until JewelsAnimation's
        // onFinished calls unlock().
        Mutex(true)
    }

    // Each animateTo suspends until it reaches its target, so the steps run strictly in sequence.
    // Changing jewels or currentJewels restarts the sequence.
    LaunchedEffect(jewels, currentJewels) {
        onStep(CollectJewelsAnimationStep.Appear)
        alpha.animateTo(0.dp, tween(500))
        jewelsScale.animateTo(1f, tween(500, easing = Easings.overshoot))
        // Composes JewelsAnimation, so it runs alongside the 3000 ms count-up below.
        showAnimation.value = true
        onStep(CollectJewelsAnimationStep.Collecting)
        jewelCount.animateTo(currentJewels, tween(3000, easing = LinearEasing))
        // If the particles already unlocked the mutex, this returns at once; otherwise it waits
        // for them. Either way the mutex ends up locked again.
        mutex.lock()
        onStep(CollectJewelsAnimationStep.Disappear)
        // The exit reverses the entrance: the label shrinks first, then the counter slides back
        // up.
        jewelsScale.animateTo(0f, tween(500))
        alpha.animateTo(-100.dp, tween(500))
        onStep(CollectJewelsAnimationStep.Finished)
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
    ) {
        // The weighted spacers centre the label pill in the space to the left of the counter pill.
        Spacer(Modifier.weight(1f))
        Box(
            modifier = Modifier
                .padding(top = 12.dp)
                .graphicsLayer(
                    scaleX = jewelsScale.value,
                    scaleY = jewelsScale.value,
                    alpha = jewelsScale.value
                )
                .shadow(
                    elevation = 10.dp,
                    shape = JewelsShape
                )
                .background(
                    EloTheme.colors.primaryColor,
                    shape = JewelsShape
                )
                .height(30.dp)
                .padding(horizontal = 8.dp)
                .onGloballyPositioned { collectedJewelsTextPosition.value = it }
        ) {
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = label,
                color = EloTheme.colors.baseColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.button
            )
        }
        Spacer(Modifier.weight(1f))
        Row(
            modifier = Modifier
                .padding(top = 12.dp)
                .offset(y = alpha.value)
                .shadow(
                    elevation = 10.dp,
                    shape = JewelsShape
                )
                .background(
                    EloTheme.colors.baseColor,
                    shape = JewelsShape
                )
                .height(30.dp)
                .padding(start = 12.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.integer_label, jewelCount.value),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.button
            )
            Image(
                painterResource(com.obledex.app.ui.assets.R.drawable.icon_gem),
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .onGloballyPositioned {
                        jewelsSourcePosition.value = it
                    }
            )
        }
    }
    val start = collectedJewelsTextPosition.value
    val end = jewelsSourcePosition.value
    if (start != null && end != null) {
        if (showAnimation.value) {
            // Its duration matches the count-up tween, and its onFinished is the only unlock of
            // the mutex.
            JewelsAnimation(
                jewelsOrigin = start,
                actorGemsCoordinates = end,
                jewels = jewels,
                particleCount = 10,
                durationMillis = 3000,
                onFinished = { mutex.unlock() })
        }
    }
}

/**
 * Shared by the shadow and background of both pills, so each pill's shadow and fill follow the
 * same outline.
 */
private val JewelsShape = RoundedCornerShape(12.dp)
