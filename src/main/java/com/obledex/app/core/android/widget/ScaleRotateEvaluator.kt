/*
 * Interpolates between two ScaleRotate values for property animators, blending each field on its
 * own with lerp at the animator's fraction.
 */
package com.obledex.app.core.android.widget

import android.animation.TypeEvaluator

import com.obledex.app.core.utils.lerp

class ScaleRotateEvaluator : TypeEvaluator<ScaleRotate> {
    companion object {
        /**
         * evaluate keeps no state, so this one shared object can serve every animator.
         */
        val INSTANCE = ScaleRotateEvaluator()
    }

    override fun evaluate(fraction: Float, startValue: ScaleRotate, endValue: ScaleRotate): ScaleRotate {
        return ScaleRotate(
                lerp(startValue.sx, endValue.sx, fraction),
                lerp(startValue.sy, endValue.sy, fraction),
                lerp(startValue.rotation, endValue.rotation, fraction)
        )
    }
}
