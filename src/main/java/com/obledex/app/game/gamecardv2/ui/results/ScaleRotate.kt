package com.obledex.app.game.gamecardv2.ui.results

import androidx.compose.animation.core.AnimationVector3D
import androidx.compose.animation.core.TwoWayConverter

/**
 * A class that will be converted to AnimationVector3D
 * @param sx no animation <=> sx == 1f
 * @param sy no animation <=> sy == 1f
 * @param rotation no animation <=> rotation == 0f
 */
data class ScaleRotate(
    val sx: Float = 1f,
    val sy: Float = 1f,
    val rotation: Float = 0f,
) {
    companion object {
        /**
         * Default values: scale 1 on both axes and no rotation.
         */
        val Identity = ScaleRotate()
        /**
         * sx, sy and rotation map to v1, v2 and v3; both lambdas must keep this order or values
         * swap.
         */
        val VectorConverter =
            TwoWayConverter<ScaleRotate, AnimationVector3D>(
                convertToVector = { scaleRotate ->
                    AnimationVector3D(scaleRotate.sx, scaleRotate.sy, scaleRotate.rotation)
                },
                convertFromVector = { vector ->
                    ScaleRotate(vector.v1, vector.v2, vector.v3)
                }
            )
    }
}
