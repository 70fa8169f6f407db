/*
 * Stores each non-null step in a shared reference and passes the new step and the previous one to
 * handleConnectionLineUpdate.
 */
package com.obledex.app.game.gamecardv2.ui

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.compose.LottieAnimatable
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.logging.Logger
import kotlin.jvm.internal.Ref

internal suspend fun handleStepUpdate(
    step: Int?,
    oldStepValue: Ref.ObjectRef<Int?>,
    logger: Logger,
    composition: LottieComposition,
    connectingLine: LottieAnimatable,
    animation: LottieAnimation
) {
    // This is read before the write below, so the prior step is passed on; it is null on the first
    // update.
    val oldStep = oldStepValue.element

    // A null step changes nothing.
    step?.let {
        oldStepValue.element = it
        logger.debug { "onStepUpdate: $oldStep -> $it" }

        handleConnectionLineUpdate(
            it,
            oldStep,
            composition,
            connectingLine,
            animation
        )
    }
}
