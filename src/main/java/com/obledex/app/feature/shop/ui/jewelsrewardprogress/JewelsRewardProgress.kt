/*
 * Shows a popup that tracks progress toward a jewels reward, where the view model's state picks a
 * blank screen, an animated progress card, or the JewelsReward collect screen. In the progress
 * case the card slides in from the right edge. Only once the slide stops does the collected count
 * move up by one, and that change starts the dot, caption and gift box animations. The count is
 * passed down as a State so the nested composables read it and recompose when it changes. Dots
 * animate one after another, 125 ms apart by index, and the caption's fade uses the same step so
 * it follows the last dot.
 */
package com.obledex.app.feature.shop.ui.jewelsrewardprogress

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ui.jewelsreward.JewelsReward
import com.obledex.app.ui.assets.R as AssetsR
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.times
import org.koin.compose.currentKoinScope

@Composable
fun JewelsRewardProgressPopup(modifier: Modifier = Modifier) {
    val vm = viewModel<JewelsRewardProgressViewModel>()
    val state by vm.state.collectAsState()

    val component = currentKoinScope()
    // The navigator is looked up once per Koin scope and kept across recompositions, so the
    // Collect callback reuses the same instance.
    val eloNavigation: EloNavigation = remember(component) {
        component.get()
    }

    // Crossfade passes the target state as it, so each branch reads the state being faded in
    // rather than the outer state variable.
    Crossfade(state, modifier = modifier) {
        BoxWithConstraints {
            when (it) {
                is JewelsRewardProgressViewModel.State.Collect -> JewelsReward(
                    jewels = it.jewels,
                    currentJewels = it.jewels,
                    onFinished = { eloNavigation.goBack(vm.destination) }
                )
                is JewelsRewardProgressViewModel.State.Progress -> {
                    // Starts the card one full available width to the right. It is recreated when
                    // maxWidth changes, which also restarts the produceState below because that is
                    // keyed on this Animatable.
                    val animatable = remember(this.maxWidth) { Animatable(this.maxWidth, Dp.VectorConverter) }
                    // Reports one game fewer until the slide reaches 0 dp, then the real total.
                    // animateTo suspends, so the assignment runs only after the slide ends: with
                    // totalPlayedCount 3 the card holds 2 while moving and 3 once in place.
                    val collected = produceState(it.totalPlayedCount - 1, animatable) {
                        animatable.animateTo(0.dp)
                        value = it.totalPlayedCount
                    }
                    Progress(
                        collected = collected,
                        unlockCount = it.unlockCount,
                        modifier = Modifier
                            .offset(x = animatable.value)
                            .padding(bottom = 12.dp),
                        totalPlayedCount = it.totalPlayedCount,
                        jewelsUnlocked = it.jewelsUnlocked
                    )
                }
                // Nothing is drawn while loading, so Crossfade fades between the card and an empty
                // box.
                JewelsRewardProgressViewModel.State.Loading -> {}
            }
        }
    }
}

/**
 * Wraps the progress content in an elevated rounded card. The status bar padding keeps it clear of
 * the system bar, and totalPlayedCount falls back to the current collected value when not given.
 */
@Composable
private fun Progress(
    collected: State<Int>,
    unlockCount: Int,
    modifier: Modifier = Modifier,
    totalPlayedCount: Int = collected.value,
    jewelsUnlocked: Boolean = false
) {
    EloSurface(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 12.dp),
        shape = RoundedCornerShape(18.dp),
        color = EloTheme.colors.baseColor,
        elevation = 10.dp
    ) {
        JewelsRewardProgressContent(
            collected = collected,
            unlockCount = unlockCount,
            jewelsUnlocked = jewelsUnlocked,
            totalPlayedCount = totalPlayedCount,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp)
        )
    }
}

@Composable
private fun JewelsRewardProgressContent(
    collected: State<Int>,
    unlockCount: Int,
    modifier: Modifier = Modifier,
    totalPlayedCount: Int = collected.value,
    jewelsUnlocked: Boolean = false
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // achieved is the live collected count while totalPlayedCount stays fixed, which lets the
        // bar tell the frames before the slide ends from the final ones.
        JewelsRewardProgress(
            achieved = collected.value,
            totalPlayedCount = totalPlayedCount,
            unlockCount = unlockCount,
            jewelsUnlocked = jewelsUnlocked
        )

        // The caption shows only when nothing remains or exactly one game has been collected
        // (remaining equals unlockCount - 1); any other count shows no text. With unlockCount 5,
        // collected 1 gives remaining 4 and the finish text, and collected 5 gives 0 and the
        // completed text.
        when (val remaining = unlockCount - collected.value) {
            0, (unlockCount - 1) -> {
                // Fades in only once the count has reached the total. The delay of
                // totalPlayedCount * 125 ms matches the dot stagger: with 3 games the text starts
                // at 375 ms, after the third dot begins at 250 ms.
                val alpha by animateFloatAsState(
                    targetValue = if (collected.value == totalPlayedCount) 1f else 0f,
                    animationSpec = tween(
                        durationMillis = 300,
                        delayMillis = totalPlayedCount * 125
                    )
                )
                Text(
                    text = if (remaining == 0) {
                        // completed
                        stringResource(R.string.jewels_reward_progress_completed)
                    } else {
                        stringResource(
                            R.string.jewels_reward_progress_finish_text,
                            unlockCount,
                            unlockCount
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(alpha),
                    color = EloTheme.colors.neutralDarkColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.caption
                )
            }
        }
    }
}

/**
 * Draws a track, one dot per game needed for the unlock, and the gift box. With withAnimation
 * false, the first totalPlayedCount dots are Collected and no dot is Achieved.
 */
@Composable
private fun JewelsRewardProgress(
    achieved: Int,
    totalPlayedCount: Int,
    unlockCount: Int,
    modifier: Modifier = Modifier,
    withAnimation: Boolean = true,
    jewelsUnlocked: Boolean = false
) {
    Box(
        modifier = modifier
    ) {
        // Track line behind the dots. Its end inset depends on jewelsUnlocked, the same flag that
        // removes the gift box from the row.
        Spacer(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(start = 24.dp, end = if (jewelsUnlocked) 50.dp else 42.dp)
                .fillMaxWidth()
                .height(7.dp)
                .background(EloTheme.colors.neutralColor, TitleShape)
        )

        // Each dot, and the gift box when shown, gets weight 1, so the row splits its width into
        // unlockCount equal slots plus one for the box.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(start = 36.dp, end = 20.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            repeat(unlockCount) {
                // animate turns true for every dot at the same moment, when achieved reaches
                // totalPlayedCount, and each Dot then delays itself by its index.
                Dot(
                    index = it,
                    modifier = Modifier.weight(weight = 1f),
                    state = when {
                        // Only the newest dot (index achieved - 1) is Achieved, and only after the
                        // count has caught up with the total; until then it falls through to Open.
                        // With totalPlayedCount 3, indexes 0 and 1 are Collected, and index 2 is
                        // Open during the slide and Achieved after it.
                        withAnimation && it == (achieved - 1) && achieved == totalPlayedCount -> DotState.Achieved
                        withAnimation && it < (totalPlayedCount - 1) -> DotState.Collected
                        !withAnimation && it < totalPlayedCount -> DotState.Collected
                        else -> DotState.Open
                    },
                    animate = withAnimation && achieved == totalPlayedCount
                )
            }

            if (!jewelsUnlocked) {
                GiftBox(
                    achieved = achieved,
                    unlockCount = unlockCount,
                    modifier = Modifier
                        .padding(start = 4.dp, bottom = 9.dp)
                        .weight(weight = 1f),
                )
            }
        }
    }
}

@Composable
private fun GiftBox(
    achieved: Int,
    unlockCount: Int,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
    ) {
        // Burst copies exist only when the collected count equals unlockCount, that is, when the
        // last game needed has just been counted.
        if (achieved == unlockCount) {
            // Growing, fading copies of the gift box drawn behind the static one
            val animatable = remember { Animatable(1f) }
            val secondAnimatable = remember { Animatable(1f) }

            // Keyed on achieved, this waits 500 ms and then runs both scale animations as parallel
            // child coroutines. Alpha follows from scale as (2 - scale) * 0.5, so 1x is half
            // opaque, 1.5x is 0.25 and 2x is invisible.
            LaunchedEffect(achieved) {
                delay(500.milliseconds)
                launch {
                    animatable.animateTo(2f)
                }
                launch {
                    secondAnimatable.animateTo(2f)
                }
            }

            Icon(
                painter = painterResource(R.drawable.giftbox),
                modifier = Modifier
                    .size(38.dp)
                    .graphicsLayer(
                        scaleX = animatable.value,
                        scaleY = animatable.value,
                        alpha = (2f - animatable.value) * 0.5f
                    ),
                contentDescription = null,
                tint = Color.Unspecified
            )

            Icon(
                painter = painterResource(R.drawable.giftbox),
                modifier = Modifier
                    .size(38.dp)
                    .graphicsLayer(
                        scaleX = secondAnimatable.value,
                        scaleY = secondAnimatable.value,
                        alpha = (2f - secondAnimatable.value) * 0.5f
                    ),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }

        // The static box is emitted last, so it sits on top of the burst copies.
        Icon(
            painter = painterResource(R.drawable.giftbox),
            modifier = Modifier
                .size(38.dp),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}

@Composable
private fun Dot(
    index: Int,
    modifier: Modifier = Modifier,
    state: DotState = DotState.Open,
    animate: Boolean = false
) {
    // These hold the scale and opacity of the check icon. Their start values come from the first
    // state only, since remember has no keys, and later changes go through the effect below.
    val animatable = remember { Animatable(if (state == DotState.Collected) 1f else 0f) }
    val alpha = remember { Animatable(if (state == DotState.Collected) 1f else 0f) }

    // Without animate, both values jump straight to their end: 1 for Collected or Achieved, 0 for
    // Open. This branch runs during the slide-in, which keeps the newest dot, still Open, hidden.
    LaunchedEffect(state, animate) {
        if (!animate) {
            val halfAlpha = if (state == DotState.Collected || state == DotState.Achieved) 1f else 0f
            animatable.snapTo(halfAlpha)
            alpha.snapTo(halfAlpha)
        } else {
            // Staggers the dots by position: with 3 dots they start at 0, 125 and 250 ms.
            delay(index * 125.milliseconds)
            when (state) {
                // Dots that are already visible pulse to 1.25x and back to 1x, 300 ms in total.
                DotState.Collected -> {
                    animatable.animateTo(
                        targetValue = 1.25f,
                        animationSpec = tween(
                            durationMillis = 150,
                            easing = LinearEasing
                        )
                    )
                    animatable.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(
                            durationMillis = 150,
                            easing = LinearEasing
                        )
                    )
                }
                // The new dot grows from 0 and fades in at the same time, and joinAll keeps the
                // effect running until both finish.
                DotState.Achieved -> {
                    listOf(
                        launch {
                            animatable.animateTo(1f)
                        },
                        launch {
                            alpha.animateTo(1f)
                        }
                    ).joinAll()
                }
                else -> Unit
            }
        }
    }

    // The empty ring is drawn first and the check icon on top of it.
    Box(modifier = modifier) {
        Spacer(
            modifier = Modifier
                .align(Alignment.Center)
                .size(16.dp)
                .background(color = EloTheme.colors.baseColor, shape = CircleShape)
                .border(
                    width = 2.dp,
                    color = EloTheme.colors.neutralColor,
                    shape = CircleShape
                )
        )

        // background comes after graphicsLayer, so the fill behind the check scales and fades with
        // the icon, and at alpha 0 only the ring shows.
        Icon(
            painter = painterResource(AssetsR.drawable.icon_check_circle_filled),
            modifier = Modifier
                .align(Alignment.Center)
                .size(32.dp)
                .graphicsLayer(
                    scaleX = animatable.value,
                    scaleY = animatable.value,
                    alpha = alpha.value
                )
                .background(EloTheme.colors.baseColor, CircleShape),
            contentDescription = null,
            tint = EloTheme.colors.onlineColor
        )
    }
}
