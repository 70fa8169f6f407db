/*
 * Shows a jewel counter badge at the top end of the screen and plays a collect sequence. The badge
 * slides in, particles fly from jewelsOrigin to the gem icon while the counter counts up, then the
 * badge slides out and onFinished runs. One LaunchedEffect sets the order of these steps: it flips
 * collectJewels to start the particle overlay, then suspends on the jewelsCollected mutex until
 * the overlay's onFinished releases it. The overlay uses the gem icon's measured coordinates, held
 * as shared state, as its target.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.ui.common.JewelsAnimation
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR

import kotlinx.coroutines.sync.Mutex

/**
 * One shape is used for both the shadow and the background, so the shadow follows the rounded
 * badge outline.
 */
private val ActorJewelsShape = RoundedCornerShape(12.dp)

@Composable
fun DailyJewelsCollectAnimation(
    currentJewels: Int,
    jewels: Int,
    jewelsOrigin: LayoutCoordinates,
    modifier: Modifier = Modifier,
    onFinished: () -> Unit,
) {
    // The counter starts at the balance before the reward; for example currentJewels = 150 and
    // jewels = 50 starts it at 100 and ends it at 150. It is keyed on both inputs, so a new reward
    // restarts from the new base.
    val jewelsAnimationValue = remember(currentJewels, jewels) {
        Animatable(currentJewels - jewels, Int.VectorConverter)
    }

    // This state is not keyed, so the slide offset survives a change of inputs. Starting at
    // -100.dp keeps the badge above its slot until it slides in.
    val actorJewelsAlignmentOffsetY = remember {
        Animatable(-100.dp, Dp.VectorConverter)
    }

    // This stays null until the gem icon is first laid out, and the overlay is not shown before
    // then.
    val jewelsCoordinates: MutableState<LayoutCoordinates?> = remember {
        mutableStateOf<LayoutCoordinates?>(null)
    }

    // The flag is set only after the slide-in, so the particles aim at the badge in its final
    // position.
    val collectJewels = remember(currentJewels, jewels) {
        mutableStateOf(false)
    }

    // Starts locked; released once the jewels animation has finished
    val jewelsCollected = remember(currentJewels, jewels) { Mutex(locked = true) }

    // The effect restarts, cancelling any running sequence, whenever either input changes. This
    // matches the keys of the remembered state above.
    LaunchedEffect(jewels, currentJewels) {
        val logger = "DailyJewelsCollectAnimation".EloLogger()
        logger.debug { "collecting $jewels until $currentJewels" }
        actorJewelsAlignmentOffsetY.animateTo(0.dp, tween(durationMillis = 500))
        collectJewels.value = true
        logger.debug { "animation jewels counter" }
        // This runs for the same 3000 ms as the particle overlay, so the count and the particles
        // move together.
        jewelsAnimationValue.animateTo(currentJewels, tween(durationMillis = 3000, easing = LinearEasing))
        logger.debug { "locking mutex" }
        // The mutex was created locked, so this suspends until JewelsAnimation calls onFinished.
        // Resuming therefore depends on the gem icon having been positioned so the overlay can
        // start.
        jewelsCollected.lock()
        // The badge slides out only after both the counter and the particles are done.
        actorJewelsAlignmentOffsetY.animateTo(-100.dp, tween(durationMillis = 500))
        onFinished()
        logger.debug { "finished collecting" }
    }

    Box(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(top = 12.dp, end = 12.dp)
                .offset(y = actorJewelsAlignmentOffsetY.value)
                .shadow(10.dp, ActorJewelsShape)
                .background(color = EloTheme.colors.baseColor, ActorJewelsShape)
                .height(30.dp)
                .padding(start = 12.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the animated in-between value and recomposes on each frame of the counter
            // animation.
            Text(
                text = stringResource(FoundationR.string.integer_label, jewelsAnimationValue.value),
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.button
            )

            val painter = painterResource(R.drawable.icon_gem)
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .size(30.dp)
                    .onGloballyPositioned {
                        // This is updated on every layout pass, so the particle target follows the
                        // icon as the badge slides.
                        jewelsCoordinates.value = it
                    }
            )
        }

        // Both conditions are needed: the coordinates give the particle destination, and the flag
        // holds the particles back until the slide-in ends.
        if (jewelsCoordinates.value != null && collectJewels.value) {
            JewelsAnimation(
                jewelsOrigin,
                jewelsCoordinates.value!!,
                jewels,
                particleCount = 10,
                durationMillis = 3000,
                onFinished = { jewelsCollected.unlock() })
        }
    }
}
