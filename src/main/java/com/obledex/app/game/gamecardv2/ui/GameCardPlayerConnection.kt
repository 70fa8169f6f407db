/*
 * Draws the Lottie line that links the two player cards of a match and drives it from the live
 * connection state with the current opponent. PlayerConnection loads the animation description
 * from assets, then draws two stacked layers of the same composition, each with its own
 * LottieAnimatable and colour overrides taken from the first two players. HandlePlayerConnection
 * collects two flows inside one effect: connection steps choose which line scripts to play, and
 * (active, index) pairs choose a pulse direction. playScripts is the shared end point, playing
 * named frame ranges from the description one after another on an animatable.
 */
package com.obledex.app.game.gamecardv2.ui

import android.animation.ArgbEvaluator
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.compose.LottieAnimatable
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.LottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.airbnb.lottie.value.LottieFrameInfo
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.game.gamecardv2.viewmodel.GameCardPlayer
import com.obledex.app.game.gamecardv2.viewmodel.UserPlayer
import com.obledex.app.game.playerconnection.PlayerConnectionsManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject

/**
 * One evaluator is shared by every pulse colour callback, which runs on each frame, so no new
 * evaluator is created per call.
 */
private val argbEvaluator = ArgbEvaluator()

@Composable
fun PlayerConnection(
    matchContext: AbstractMatchContext,
    players: List<GameCardPlayer>,
    modifier: Modifier = Modifier,
) {
    val connectionLineManager = koinInject<LottieAnimationManager>()
    // Stays null until the assets are loaded; it is remembered state, so it is lost when this
    // composable leaves composition and LaunchedEffect(Unit) loads it again on re-entry.
    var connectionLineDescription by remember { mutableStateOf<LottieAnimation?>(null) }

    LaunchedEffect(Unit) {
        // If loadFromAssets returns null the state stays null and only the Spacer is drawn. The
        // fixed cacheKey lets Lottie reuse the composition cached under that key.
        connectionLineDescription = connectionLineManager.loadFromAssets(
            descriptionFileName = "connecting_line_description.json",
            jsonFileName = "connecting_line.json",
        )?.copy(cacheKey = "connecting_line")
    }

    // The early return keeps the slot sized by modifier while nothing else is composed; setting
    // the state recomposes and continues past this point.
    val connectionLine = connectionLineDescription ?: kotlin.run {
        Spacer(modifier)
        return
    }

    val connectionLineComposition = rememberLottieComposition(
        spec = LottieCompositionSpec.JsonString(connectionLine.json),
        cacheKey = connectionLine.cacheKey,
    )

    val connectionLineAnimatable = rememberLottieAnimatable()
    val pulseAnimatable = rememberLottieAnimatable()
    // The arguments cross over: pulseAnimatable is passed as connectingLine and
    // connectionLineAnimatable as pulse. The first layer below reads pulseAnimatable, so it shows
    // the line scripts with the line colours, and the second shows the pulse scripts with the
    // pulse colours.
    HandlePlayerConnection(
        context = matchContext,
        animation = connectionLine,
        result = connectionLineComposition,
        connectingLine = pulseAnimatable,
        pulse = connectionLineAnimatable,
        players = players,
    )
    // Both layers fill the box and share one composition; the second is drawn on top of the first.
    Box(modifier = modifier) {
        LottieAnimation(
            composition = connectionLineComposition.value,
            progress = { pulseAnimatable.progress },
            contentScale = ContentScale.FillBounds,
            dynamicProperties = rememberConnectingLineColors(players),
            modifier = Modifier.fillMaxSize(),
        )
        LottieAnimation(
            composition = connectionLineComposition.value,
            progress = { connectionLineAnimatable.progress },
            contentScale = ContentScale.FillBounds,
            dynamicProperties = rememberPulseColors(players),
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/**
 * Both collectors run in one LaunchedEffect, so they are cancelled together and restarted when the
 * match context or either animatable changes. players is not a key, so the user id below comes
 * from the players present when the effect starts.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
private fun HandlePlayerConnection(
    context: AbstractMatchContext,
    animation: LottieAnimation,
    result: LottieCompositionResult,
    connectingLine: LottieAnimatable,
    pulse: LottieAnimatable,
    players: List<GameCardPlayer>,
) {
    val playerConnectionsManager = koinInject<PlayerConnectionsManager>()
    LaunchedEffect(context, connectingLine, pulse) {
        val localLogger = "GameCardPlayerConnection".EloLogger()
        // Suspends until the composition is parsed; if parsing fails, await throws and neither
        // collector starts.
        val composition = result.await()
        // Step the connecting line showed before the latest update
        val lastStep = Ref.ObjectRef<Int?>()
        // Falls back to an empty id when no UserPlayer is marked as the actor.
        val userId = players
            .filterIsInstance<UserPlayer>()
            .firstOrNull { it.isActor }
            ?.user?.userId ?: ""
        // A match update without an opponent is dropped. flatMapLatest stops observing the old
        // opponent when the opponent id changes.
        val playerConnectionFlow = PlayerIdMapNotNullFlow(context.match, userId)
            .distinctUntilChanged()
            .flatMapLatest { opponentId -> ConnectionMapFlow(AccountingFilterFlow(playerConnectionsManager), opponentId) }

        // A null step is treated as 0, and distinctUntilChanged stops the same step from reaching
        // handleStepUpdate twice in a row. lastStep is shared across calls so each update can be
        // compared with the one before.
        PlayerConnectionStepFlow(playerConnectionFlow)
            .map { it ?: 0 }
            .distinctUntilChanged()
            .onEachLatest { step ->
                handleStepUpdate(step, lastStep, localLogger, composition, connectingLine, animation)
            }.launchIn(this)

        // Pulses only play while the line is shown (step > 0), paired with whether the opponent
        // is active in this match and the opponent's index.
        PlayerConnectionMapFlow(ActivePlayerConnectionFlow(playerConnectionFlow.filterNotNull()), context, players)
            .distinctUntilChanged()
            .onEach { pair -> onPulseUpdate(pair, composition, pulse, animation) }
            .launchIn(this)
    }
}

/**
 * Picks one script from the two inputs: pulse_ltr when (active, actorIndex) is (false, 1) or
 * (true, 0), pulse_rtl when it is (false, 0) or (true, 1); any other index returns without
 * playing. For example, active with actorIndex 1 plays pulse_rtl.
 */
internal suspend fun handlePulseUpdate(
    active: Boolean,
    actorIndex: Int,
    composition: LottieComposition,
    pulse: LottieAnimatable,
    animation: LottieAnimation,
) {
    // The pulse runs left to right or right to left depending on the active side
    val scripts = if (!active && actorIndex == 1 || active && actorIndex == 0) listOf("pulse_ltr")
    else if (!active && actorIndex == 0 || active && actorIndex == 1) listOf("pulse_rtl")
    else return
    playScripts(
        composition = composition,
        animatable = pulse,
        animation = animation,
        scripts = scripts
    )
}

/**
 * Chooses scripts by comparing the new step with the previous one, which is null before the first
 * update. Traces: 2 to 0 plays disappear; null or 0 to 0 plays nothing; 0 to 1 plays appear then
 * level1; 1 to 3 plays upgrade1to3 then level3; 0 to 2 plays upgrade0to2 then level2.
 */
internal suspend fun handleConnectionLineUpdate(
    newStep: Int,
    oldStep: Int?,
    composition: LottieComposition,
    connectingLine: LottieAnimatable,
    animation: LottieAnimation,
) {
    if (newStep == 0) {
        if (oldStep == null || oldStep == 0) return
        playScripts(
            composition = composition,
            animatable = connectingLine,
            animation = animation,
            scripts = listOf("disappear")
        )
        return
    }
    // The appear path covers only 0 to 1; a jump from 0 to a higher step goes through the upgrade
    // branch instead.
    if (newStep == 1 && oldStep != null && oldStep == 0) {
        playScripts(
            composition = composition,
            animatable = connectingLine,
            animation = animation,
            scripts = listOf("appear", "level$newStep")
        )
        return
    }
    if (oldStep != null && newStep > oldStep) {
        playScripts(
            composition = composition,
            animatable = connectingLine,
            animation = animation,
            scripts = listOf("upgrade${oldStep}to$newStep", "level$newStep")
        )
        return
    }
    // Reached for a first update, an equal step or a lower step, such as null to 2 or 3 to 2: the
    // line goes straight to the new level's script with no transition.
    playScripts(
        composition = composition,
        animatable = connectingLine,
        animation = animation,
        scripts = listOf("level$newStep")
    )
}

/**
 * Plays the named scripts in order, and each animate call suspends until its clip ends, so a
 * transition finishes before the level script starts. Names missing from the description are
 * skipped. A loopCount of -1 repeats forever, which keeps animate suspended until the coroutine is
 * cancelled, so no later script in the list starts; a null loopCount plays once and a null speed
 * means 1.
 */
private suspend fun playScripts(
    composition: LottieComposition,
    animatable: LottieAnimatable,
    animation: LottieAnimation,
    scripts: List<String>,
) {
    scripts.forEach {
        val script = animation.description.script.firstOrNull { script -> script.name == it } ?: return@forEach
        // iteration = 1 starts each clip on its first pass, and the clipSpec limits playback to
        // that script's startFrame to endFrame within the shared composition.
        animatable.animate(
            composition = composition,
            iteration = 1,
            iterations = script.loopCount?.let { if (it == -1) LottieConstants.IterateForever else it }
                ?: 1,
            clipSpec = LottieClipSpec.Frame(
                min = script.startFrame,
                max = script.endFrame
            ),
            speed = script.animationSpeed ?: 1f
        )
    }
}

/**
 * Needs at least two players, since indices 0 and 1 are read directly. The leading "**" lets each
 * named layer match at any depth. colorgradient gets three stops (player 1, the ColorUtils average
 * of both, then player 2), while colorgradient_2 gets just the two player colours.
 */
@Composable
private fun rememberConnectingLineColors(
    players: List<GameCardPlayer>
): LottieDynamicProperties {
    val player1Color = players[0].color
    val player2Color = players[1].color

    val gradientColors1 = arrayOf(
        player1Color,
        ColorUtils.averageColor(player1Color, player2Color),
        player2Color,
    )
    val gradientColors2 = arrayOf(
        player1Color,
        player2Color,
    )

    val dynamicColorGradientProperties =
        rememberLottieDynamicProperty(
            property = LottieProperty.GRADIENT_COLOR,
            keyPath = arrayOf(
                "**",
                "colorgradient",
            ),
            callback = { gradientColors1 },
        )

    val dynamicColorGradient2Properties =
        rememberLottieDynamicProperty(
            property = LottieProperty.GRADIENT_COLOR,
            keyPath = arrayOf(
                "**",
                "colorgradient_2",
            ),
            callback = { gradientColors2 },
        )

    val dynamicColorFillPlayer1Properties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorfill_1",
            ),
            value = player1Color,
        )

    val dynamicColorFillPlayer2Properties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorfill_2",
            ),
            value = player2Color,
        )

    val dynamicProperties =
        rememberLottieDynamicProperties(
            dynamicColorGradientProperties,
            dynamicColorGradient2Properties,
            dynamicColorFillPlayer1Properties,
            dynamicColorFillPlayer2Properties,
        )
    return dynamicProperties
}

/**
 * The pulse colour is blended on each frame from interpolatedKeyframeProgress: colorpulse_ltr goes
 * from player 1 to player 2 and colorpulse_rtl the other way. For example, at progress 0 ltr shows
 * player 1's colour, at 1 it shows player 2's, and in between a blend of both. The fill overrides
 * are the same as on the line layer.
 */
@Composable
private fun rememberPulseColors(
    players: List<GameCardPlayer>
): LottieDynamicProperties {
    val player1Color = players[0].color
    val player2Color = players[1].color

    val dynamicColorPulseLtrProperties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorpulse_ltr",
            ),
            callback = { frameInfo: LottieFrameInfo<Int> ->
                @Suppress("VisibleForTests")
                argbEvaluator.evaluate(frameInfo.interpolatedKeyframeProgress, player1Color, player2Color) as Int
            },
        )

    val dynamicColorPulseRtlProperties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorpulse_rtl",
            ),
            callback = { frameInfo: LottieFrameInfo<Int> ->
                @Suppress("VisibleForTests")
                argbEvaluator.evaluate(frameInfo.interpolatedKeyframeProgress, player2Color, player1Color) as Int
            },
        )

    val dynamicColorFillPlayer1Properties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorfill_1",
            ),
            value = player1Color,
        )

    val dynamicColorFillPlayer2Properties =
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR,
            keyPath = arrayOf(
                "**",
                "colorfill_2",
            ),
            value = player2Color,
        )

    val dynamicProperties =
        rememberLottieDynamicProperties(
            dynamicColorPulseLtrProperties,
            dynamicColorPulseRtlProperties,
            dynamicColorFillPlayer1Properties,
            dynamicColorFillPlayer2Properties,
        )
    return dynamicProperties
}
