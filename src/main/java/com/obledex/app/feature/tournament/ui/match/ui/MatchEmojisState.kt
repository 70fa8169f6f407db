/*
 * Spawns emoji particles over an avatar and animates each one: alpha and scale keyframes run at
 * the same time as a two-stage Bezier path that rises into the avatar area and then drifts out
 * above it. playEmojis splits a string into single code points and plays them one by one, pausing
 * while focus mode is on. sendEmoji emits the emoji and a repetition count on emojiChannel, then
 * plays it that many times. Particles live in a snapshot state list for the UI to draw, and each
 * path is computed from avatarBounds as it stands when that particle starts.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.keyframes
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.lerp
import com.obledex.app.compose.ui.Easings
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.utils.lerp
import java.util.regex.Pattern
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MatchEmojisState(
    private val coroutineScope: CoroutineScope,
    private val density: Density,
    matchEmojis: AppConfiguration.MatchEmojis?,
) {

    /**
     * Only playEmojis waits on this; sendEmoji plays regardless of focus mode.
     */
    private val focusMode = MutableStateFlow(false)
    /**
     * A particle is added when it starts and removed once all its animations have finished.
     */
    internal val particles = mutableStateListOf<EmojiParticle>()
    /**
     * Held in pixels and converted to dp with density for each particle.
     */
    internal var avatarBounds = IntSize.Zero

    val availableEmojis: Collection<String> = matchEmojis?.availableEmojis.orEmpty()

    fun onFocusModeChanged(focusMode: Boolean) {
        this.focusMode.value = focusMode
    }

    /**
     * tryEmit does not suspend, so sendEmoji never blocks on collectors.
     */
    internal val emojiChannel: MutableSharedFlow<Pair<String, Int>> = EventChannel()
    /**
     * Its size picks the repetition count in sendEmoji.
     */
    internal val emojiList = mutableListOf<String>()

    /**
     * Every find matches exactly one code point: \P{So} takes anything outside the Other Symbol
     * category and . takes the rest, so "👍🔥" yields two entries.
     */
    private val pattern = Pattern.compile("\\P{So}|.")

    fun playEmojis(emojis: String, sender: String) {
        coroutineScope.launch {
            val emojiList = emojis.let {
                val list = ArrayList<String>(it.length)
                val matcher = pattern.matcher(it)
                while (matcher.find()) {
                    list.add(matcher.group())
                }
                list
            }

            // Emojis play in sequence, each after focus mode turns off, with a random 0–999 ms
            // gap.
            for (emoji in emojiList) {
                // Wait until focus mode is off before showing the next emoji
                focusMode.first { it.not() }
                playEmoji(emoji, sender)
                delay(Random.nextLong(1000))
            }
        }
    }

    fun sendEmoji(emoji: String, sender: String) {
        // An empty emojiList gives 5 plays, one entry gives 3, and any larger size gives 2.
        val repetitions = when (emojiList.size) {
            0 -> 5
            1 -> 3
            else -> 2
        }

        emojiChannel.tryEmit(emoji to repetitions)

        coroutineScope.launch {
            repeat(repetitions) {
                playEmoji(
                    emoji = emoji,
                    sender = sender,
                )

                delay(Random.nextLong(1000))
            }
        }
    }

    private fun playEmoji(
        emoji: String,
        sender: String,
    ) {
        // The particle is listed before its animations launch, so it is drawn from the first
        // frame.
        val particle = EmojiParticle(emoji, sender)

        particles.add(particle)

        coroutineScope.launch {
            // Alpha and scale run concurrently with the sequential moveIn and moveOut, which take
            // 1000 ms each and so finish with the 2000 ms keyframes.
            val animatables = listOf(
                async {
                    particle.alpha.animateTo(
                        targetValue = 0f,
                        animationSpec = keyframes {
                            // Alpha reaches 1 by 300 ms, holds it until 1500 ms, then fades to 0
                            // at 2000 ms.
                            durationMillis = 2000

                            1f at 300
                            1f at 1500
                        },
                    )
                },
                async {
                    // With every random fraction at 0.5, scale holds 1.0 from 150 to 650 ms, peaks
                    // at 1.65 at 1000 ms, drops to 0.9 at 1350 ms and ends at 0.45.
                    val startScale = lerp(0.9f, 1.1f, Random.nextFloat())
                    val endScale = lerp(0.8f, 1.0f, Random.nextFloat())

                    particle.scale.animateTo(
                        targetValue = lerp(0.4f, 0.5f, Random.nextFloat()),
                        animationSpec = keyframes {
                            durationMillis = 2000

                            startScale at 150
                            startScale at 650

                            lerp(1.5f, 1.8f, Random.nextFloat()) at 1000 with Easings.curveEaseIn

                            endScale at 1350 with Easings.curveEaseOut
                        },
                    )
                },
            )

            // The origin is zero, so particle positions are relative to the avatar's top-left
            // corner.
            val bounds = with(density) {
                DpRect(
                    origin = DpOffset.Zero,
                    size = DpSize(avatarBounds.width.toDp(), avatarBounds.height.toDp()),
                )
            }

            val moveInStartPoint = moveIn(
                bounds = bounds,
                particleSize = with(density) { particle.size.toDp() },
                particle = particle,
            )

            moveOut(
                moveInStartPoint = moveInStartPoint,
                bounds = bounds,
                particle = particle,
            )

            // Removal waits for the fades so a particle never vanishes mid-animation.
            animatables.awaitAll()

            particles.remove(particle)
        }
    }

    private suspend fun moveOut(
        moveInStartPoint: DpOffset,
        bounds: DpRect,
        particle: EmojiParticle,
    ) {
        val start = particle.position.value

        val boundsWidth = bounds.right - bounds.left
        val boundsHeight = bounds.bottom - bounds.top

        // For a 100 dp square the end lies within ±30 dp of start horizontally and 40 dp above the
        // top edge.
        val end = DpOffset(
            x = start.x + lerp(-boundsWidth * 0.3f, boundsWidth * 0.3f, Random.nextFloat()),
            y = bounds.top - boundsHeight * 0.4f,
        )

        // When the particle entered from the right of where it now is, control1 sits on the far
        // side from the end, bending the path outward first; otherwise control1 lies halfway
        // toward the end.
        val direction = if (moveInStartPoint.x > start.x) -0.5f else 0.5f

        val control1 = DpOffset(
            x = start.x + (end.x - start.x) * direction,
            y = start.y + (end.y - start.y) * 0.4f,
        )

        // control2 shares the end's x, so the curve arrives moving vertically.
        val control2 = DpOffset(
            x = start.x + (end.x - start.x) * 1f,
            y = start.y + (end.y - start.y) * 0.8f,
        )

        particle.position.animateTo(
            targetValue = end,
            animationSpec = BezierPathSpec(
                controlPoint1 = control1,
                controlPoint2 = control2,
                durationMillis = 1000,
            ),
        )
    }

    private suspend fun moveIn(
        bounds: DpRect,
        particleSize: Dp,
        particle: EmojiParticle,
    ): DpOffset {
        // Start x is random within the bounds inset by one particle size, shifted left by half a
        // size to centre it; y sits one particle height above the bottom.
        val start = DpOffset(
            x = lerp(
                start = bounds.left + particleSize,
                stop = bounds.right - particleSize,
                fraction = Random.nextFloat(),
            ) - particleSize * 0.5f,
            y = bounds.bottom - particleSize,
        )

        // End x may overshoot the bounds by 20% of the width on either side, and end y lies in the
        // top 40% of the height.
        val end = DpOffset(
            x = lerp(
                start = bounds.left - (bounds.right - bounds.left) * 0.2f,
                stop = bounds.right + (bounds.right - bounds.left) * 0.2f,
                fraction = Random.nextFloat(),
            ) - particleSize * 0.5f,
            y = lerp(
                start = bounds.top,
                stop = bounds.top + (bounds.bottom - bounds.top) * 0.4f,
                fraction = Random.nextFloat(),
            ) - particleSize * 0.5f,
        )

        val control1 = DpOffset(
            x = start.x + (end.x - start.x) * 0.7f,
            y = start.y + (end.y - start.y) * 0.5f,
        )

        // The 1.1 factor pushes control2 past the end horizontally, so the path overshoots
        // slightly before settling.
        val control2 = DpOffset(
            x = start.x + (end.x - start.x) * 1.1f,
            y = start.y + (end.y - start.y) * 0.8f,
        )

        // Without the snap, the particle would travel from whatever position it held before.
        particle.position.snapTo(start)

        particle.position.animateTo(
            targetValue = end,
            animationSpec = BezierPathSpec(
                controlPoint1 = control1,
                controlPoint2 = control2,
                durationMillis = 1000,
            ),
        )

        // Returned so moveOut can tell which side the particle entered from.
        return start
    }
}
