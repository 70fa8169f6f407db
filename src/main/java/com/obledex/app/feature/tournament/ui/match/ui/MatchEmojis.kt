/*
 * Provides emoji reactions for a match screen, plus small animation helpers. The composable builds
 * one MatchEmojisState, keeps its avatar bounds in pixels and plays emoji broadcasts received for
 * the match. Emojis the local user picks arrive through the state's emojiChannel. They are
 * gathered into emojiList, sent as one batch to the other players, and then further picks are
 * ignored for a cooldown. The helpers clamp animation play time, convert milliseconds to
 * nanoseconds and evaluate a cubic Bezier curve on 2D vectors.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.VectorizedAnimationSpec
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import com.obledex.app.chat.domain.models.ClientBroadcastType
import com.obledex.app.chat.domain.usecases.ObserveClientBroadcastsUseCase
import com.obledex.app.chat.domain.usecases.SendClientBroadcastUseCase
import com.obledex.app.compose.ui.runtime.RunEffect
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.EloClock

import kotlin.math.pow
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Scales milliseconds to the nanoseconds that getValueFromNanos expects.
 */
private const val MillisToNanos = 1_000_000L

/**
 * Fallback set, used when the configuration has no emoji list or an empty one.
 */
val defaultMatchEmojis = AppConfiguration.MatchEmojis(
    availableEmojis = arrayListOf(
        "\uD83D\uDC4B",
        "\uD83D\uDC4D",
        "\uD83D\uDE01",
        "\uD83C\uDF89",
        "\uD83D\uDE34",
        "\uD83D\uDE24",
        "\uD83D\uDE2D",
        "\uD83D\uDE35",
    ),
)

@Composable
fun rememberMatchEmojisState(actor: User?, matchContext: AbstractMatchContext?, avatarSize: Dp): MatchEmojisState {
    val density = LocalDensity.current
    val configManager = koinInject<ConfigManager>()
    val emojis = remember {
        // takeIf turns an empty configured list into null, so the fallback applies; remember reads
        // the configuration only once.
        configManager.appConfiguration.matchEmojis?.takeIf { it.availableEmojis.isNotEmpty() } ?: defaultMatchEmojis
    }
    val emojisScope = rememberCoroutineScope()
    // Created once; later density or emoji changes do not replace this state object.
    val emojiState = remember { MatchEmojisState(emojisScope, density, emojis) }

    // Runs again whenever avatarSize changes. For example, 40 dp at density 2 gives bounds of
    // 80x80 px.
    RunEffect(avatarSize) {
        with(density) {
            val sizePx = avatarSize.roundToPx()
            emojiState.avatarBounds = IntSize(sizePx, sizePx)
        }
    }

    if (actor != null && matchContext != null) {
        val observeEmojis = koinInject<ObserveClientBroadcastsUseCase>()
        LaunchedEffect(matchContext) {
            // Restarts when matchContext changes. Each received broadcast is played with its
            // payload and its sender.
            observeEmojis(ClientBroadcastType.MatchEmojis, "${matchContext.key}")
                .onEach { emojiState.playEmojis(it.payload, it.sender) }
                .launchIn(this)
        }

        val sendClientBroadcast = koinInject<SendClientBroadcastUseCase>()
        LaunchedEffect(matchContext) {
            // With the 10 second default, the cooldown is 10000 ms.
            val emojiTimeout = (emojis?.timeoutInSeconds ?: 10).seconds.inWholeMilliseconds
            val emojiMaxLength = emojis?.maxLength ?: 20
            var nextAvailable: Long = 0

            // Collects emojis for a short while before sending them as one batch, then waits for the timeout.
            emojiState.emojiChannel
                .transformLatest { (emoji, quantity) ->
                    val now = EloClock.currentTimeMillis()
                    // Picks made during the cooldown are dropped and never added to the list.
                    if (now < nextAvailable) return@transformLatest

                    repeat(quantity) { emojiState.emojiList.add(emoji) }
                    // transformLatest cancels this wait when another pick arrives, so the 2 s
                    // window restarts while the list keeps what was already added. Once the list
                    // reaches emojiMaxLength, the batch is sent without waiting.
                    delay(if (emojiState.emojiList.size < emojiMaxLength) 2.seconds else 0.seconds)

                    val list = emojiState.emojiList.toList()
                    emojiState.emojiList.clear()
                    // The cooldown counts from the time of the pick that triggered the batch, not
                    // from the send. For example, now=1000 with a timeout of 10000 gives 11000.
                    nextAvailable = now + emojiTimeout
                    emit(list)
                }
                .onEach {
                    // The send runs in the composition's scope, so cancelling this effect does not
                    // cancel a send already started.
                    emojisScope.launch {
                        sendEmojis(it.joinToString(""), actor, matchContext, sendClientBroadcast)
                    }
                }
                .launchIn(this)
        }
    }

    return emojiState
}

private suspend fun sendEmojis(
    emojis: String,
    actor: User,
    matchContext: AbstractMatchContext,
    sendClientBroadcast: SendClientBroadcastUseCase,
) {
    val actorId = actor.userId
    val match = matchContext.currentMatch
    // Only players with a user id other than the sender's receive the batch.
    val recipients = match.players.mapNotNull { it.userId }.filter { it != actorId }
    if (recipients.isEmpty()) return
    // Send failures are swallowed and not retried.
    runCatching {
        sendClientBroadcast(
            recipients,
            ClientBroadcastType.MatchEmojis,
            "${match.matchId}:${match.round}",
            emojis,
        )
    }
}

/**
 * Subtracts the start delay, then clamps the result to [0, duration]. With delay 100 and duration
 * 300, a playTime of 50 gives 0 and 500 gives 300.
 */
internal fun VectorizedDurationBasedAnimationSpec<*>.clampPlayTime(playTime: Long): Long =
    (playTime - delayMillis).coerceIn(0, durationMillis.toLong())

/**
 * For example, 16 ms becomes 16,000,000 ns.
 */
internal fun <V : AnimationVector> VectorizedAnimationSpec<V>.getValueFromMillis(
    playTimeMillis: Long,
    start: V,
    end: V,
    startVelocity: V,
): V = getValueFromNanos(playTimeMillis * MillisToNanos, start, end, startVelocity)

internal fun <V : AnimationVector> computeBezierCurve(
    t: Float,
    p1: AnimationVector2D,
    p2: AnimationVector2D,
    p3: AnimationVector2D,
    p4: AnimationVector2D
): V {
    // These are the cubic Bernstein weights. At t=0.5 they are 0.125, 0.375, 0.375 and 0.125; t=0
    // returns p1 and t=1 returns p4. The result is always an AnimationVector2D, so V must be that
    // type at the call site.
    val oneMinusT = 1 - t
    val b0 = oneMinusT.pow(3)
    val b1 = 3 * t * oneMinusT.pow(2)
    val b2 = 3 * oneMinusT.pow(1) * t.pow(2)
    val b3 = t.pow(3)

    return AnimationVector2D(
        v1 = p1.v1 * b0 + p2.v1 * b1 + p3.v1 * b2 + p4.v1 * b3,
        v2 = p1.v2 * b0 + p2.v2 * b1 + p3.v2 * b2 + p4.v2 * b3,
    ) as V
}
