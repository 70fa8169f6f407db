/*
 * Shows a Lottie animation once the tournament has ended. A one-time coroutine loads an animation
 * package through LottieAnimationManager and keeps the result in state. Until that result arrives
 * only a Spacer is drawn. Once it arrives, its JSON becomes a composition that plays two named
 * script segments in order, and image assets are decoded from disk on the IO dispatcher.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieClipSpec
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.compose.currentKoinScope
import java.io.File

@Composable
fun TournamentEnded(
    modifier: Modifier = Modifier,
    finished: Boolean = false,
    ) {
    val scope = currentKoinScope()
    // Keyed on the Koin scope, so the manager is resolved once per scope and not on every
    // recomposition.
    val lottieManager = remember(scope) { scope.get<LottieAnimationManager>() }
    val description = remember { mutableStateOf<LottieAnimation?>(null) }
    LaunchedEffect(Unit) {
        val manager = lottieManager.loadHarryAnimationPackage()
        val load = manager.load("host", "images")
        // The "calculate" segment loops forever (-1 means infinite)
        val loaded = load?.let { animation ->
            animation.copy(
                description = animation.description.copy(
                    script = animation.description.script.map {
                        if (it.name == "calculate") it.copy(loopCount = -1) else it
                    }
                )
            )
        }
        // Writing this state triggers recomposition; if load returned null it stays null and the
        // Spacer branch keeps showing.
        description.value = loaded

    }
    // The early return means the composition and animatable below are only created after a package
    // has loaded.
    val animation = description.value ?: run { Spacer(modifier); return }

    val composition = rememberLottieComposition(
        spec = LottieCompositionSpec.JsonString(animation.json),
        cacheKey = animation.cacheKey
    )

    val harryAnimatable = rememberLottieAnimatable()

    LaunchedEffect(composition) {
        val comp = composition.await()

        // animate suspends until a segment finishes, so the second segment starts only after the
        // first; a missing name is skipped.
        for (name in listOf("neutralToCalculate", "calculate")) {
            val script = animation.description.script
                .firstOrNull { it.name == name } ?: continue

            harryAnimatable.animate(
                composition = comp,
                iteration = 1,
                clipSpec = LottieClipSpec.Frame(script.startFrame, script.endFrame),
                iterations = when (val loops = script.loopCount) {
                    // A script with no loop count plays once; -1 becomes Int.MAX_VALUE, so
                    // "calculate" keeps repeating.
                    null -> 1
                    -1 -> Int.MAX_VALUE
                    else -> loops
                },
                speed = script.animationSpeed ?: 1f,
            )

        }
    }

    // Image assets are loaded from the package directory rather than bundled in the JSON
    LaunchedEffect(composition) {
        val assetsDir = animation.assetsDirectory ?: return@LaunchedEffect
        val comp = composition.await()
        withContext(Dispatchers.IO) {
            comp.images.forEach { (_, layer) ->
                val file = File(assetsDir, layer.fileName)
                // decodeFile yields null for a missing or undecodable file, leaving that image
                // without a bitmap.
                layer.bitmap = BitmapFactory.decodeFile(file.absolutePath)
            }
        }
    }

    // Fully qualified because the imported model class is also named LottieAnimation.
    com.airbnb.lottie.compose.LottieAnimation(
        composition = composition.value,
        progress = { harryAnimatable.progress },
        modifier = modifier
    )
}
