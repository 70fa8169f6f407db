/*
 * Builds five endlessly repeating keyframe animators, one per layer, and each one drives a Matrix
 * that the caller supplies. On every frame an animator blends its keyframes with
 * ScaleRotateEvaluator, casts the current value to ScaleRotate, writes it into the matrix with
 * applyTo, and then invalidates the view so the next draw reads the updated matrix. Nothing is
 * started here: the caller owns both the returned animator and the matrix and must call start
 * itself. Durations run from 21000 to 25000 ms, so the layers drift out of phase with each other
 * over repeated cycles.
 */
package com.obledex.app.core.android.widget

import android.animation.Keyframe
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.view.View

import com.obledex.app.core.android.animation.Interpolators

/**
 * Holds only the view to invalidate. Each method call creates a new animator, so calling a method
 * twice with one matrix gives two animators writing into that same matrix.
 */
class WobbleViewScaleRotateAnimation(private val view: View) {
    internal fun layer1Animation(wobbleMatrix1: Matrix): ValueAnimator {
        // The property name is only a label: no target object is set, so nothing is written by
        // reflection and the value is read back through animatedValue instead. Keyframe fractions
        // are measured after the interpolator. The close pair at 0.767 and 0.778 swings rotation
        // from -160 to -110 within 0.011 of the cycle, about 231 ms of the 21000 ms, which gives a
        // quick snap.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe(
            "matrix",
            Keyframe.ofObject(0f, ScaleRotate.IDENTITY),
            Keyframe.ofObject(0.167f, ScaleRotate(1.4f, 0.9f, -60f)),
            Keyframe.ofObject(0.374f, ScaleRotate(1.6f, 1.1f, -90f)),
            Keyframe.ofObject(0.535f, ScaleRotate(1.3f, 1f, -130f)),
            Keyframe.ofObject(0.767f, ScaleRotate(1f, 0.95f, -160f)),
            Keyframe.ofObject(0.778f, ScaleRotate(1f, 0.95f, -110f)),
            Keyframe.ofObject(0.902f, ScaleRotate(1.25f, 0.9f, -60f)),
            Keyframe.ofObject(0.95f, ScaleRotate(1f, 1f, -120f)),
            Keyframe.ofObject(1f, ScaleRotate.IDENTITY)
        )).apply {
            // Keyframes made with ofObject carry no evaluator of their own, so this supplies the
            // blending between adjacent ScaleRotate values.
            setEvaluator(ScaleRotateEvaluator.INSTANCE)
            addUpdateListener { valueAnimator ->
                val scaleRotate = valueAnimator.animatedValue as ScaleRotate
                // The same Matrix instance is overwritten on every frame. Whatever draws with it
                // sees only the latest value.
                scaleRotate.applyTo(wobbleMatrix1)
                view.invalidate()
            }
            duration = 21000L
            interpolator = Interpolators.EASE_IN_EASE_OUT
            // With INFINITE and RESTART each cycle jumps back to the first keyframe. Here the
            // first and last keyframes are both IDENTITY, so the loop has no visible jump.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    internal fun layer2Animation(wobbleMatrix2: Matrix): ValueAnimator {
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate interpolator
        // applies instead of Interpolators.EASE_IN_EASE_OUT. The keyframes at 0.278 and 0.285 drop
        // from rotation -90 back to IDENTITY within about 154 ms of the 22000 ms cycle.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe(
            "matrix",
            Keyframe.ofObject(0f, ScaleRotate.IDENTITY),
            Keyframe.ofObject(0.125f, ScaleRotate(1.4f, 0.8f, -30f)),
            Keyframe.ofObject(0.278f, ScaleRotate(rotation = -90f)),
            Keyframe.ofObject(0.285f, ScaleRotate.IDENTITY),
            Keyframe.ofObject(0.431f, ScaleRotate(1.6f, 1.2f, -60f)),
            Keyframe.ofObject(0.52f, ScaleRotate(1.6f, 1.1f, -100f)),
            Keyframe.ofObject(0.61f, ScaleRotate(1.5f, 1.05f, -130f)),
            Keyframe.ofObject(0.711f, ScaleRotate(1.45f, 0.8f, -180f)),
            Keyframe.ofObject(0.804f, ScaleRotate(1.3f, 0.96f, -230f)),
            Keyframe.ofObject(0.895f, ScaleRotate(1.15f, 1f, -290f)),
            Keyframe.ofObject(0.94f, ScaleRotate(rotation = -350f)),
            Keyframe.ofObject(1f, ScaleRotate.IDENTITY)
        )).apply {
            setEvaluator(ScaleRotateEvaluator.INSTANCE)
            addUpdateListener { valueAnimator ->
                val scaleRotate = valueAnimator.animatedValue as ScaleRotate
                scaleRotate.applyTo(wobbleMatrix2)
                view.invalidate()
            }
            duration = 22000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    internal fun layer3Animation(wobbleMatrix3: Matrix): ValueAnimator {
        // Rotation keeps growing more negative through -430 at 0.98 and then returns to IDENTITY
        // in the last 0.02 of the cycle, about 460 ms of 23000 ms.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe(
            "matrix",
            Keyframe.ofObject(0f, ScaleRotate.IDENTITY),
            Keyframe.ofObject(0.134f, ScaleRotate(1.7f, 1.1f, -80f)),
            Keyframe.ofObject(0.242f, ScaleRotate(1.6f, 1.05f, -110f)),
            Keyframe.ofObject(0.39f, ScaleRotate(1.3f, 0.9f, -170f)),
            Keyframe.ofObject(0.504f, ScaleRotate(1.5f, 0.95f, -230f)),
            Keyframe.ofObject(0.609f, ScaleRotate(1.3f, 1f, -270f)),
            Keyframe.ofObject(0.762f, ScaleRotate(1.05f, 1.2f, -320f)),
            Keyframe.ofObject(0.889f, ScaleRotate(1.3f, 1.1f, -370f)),
            Keyframe.ofObject(0.949f, ScaleRotate(1.15f, 1.15f, -410f)),
            Keyframe.ofObject(0.98f, ScaleRotate(rotation = -430f)),
            Keyframe.ofObject(1f, ScaleRotate.IDENTITY)
        )).apply {
            setEvaluator(ScaleRotateEvaluator.INSTANCE)
            addUpdateListener { valueAnimator ->
                val scaleRotate = valueAnimator.animatedValue as ScaleRotate
                scaleRotate.applyTo(wobbleMatrix3)
                view.invalidate()
            }
            duration = 23000L
            interpolator = Interpolators.EASE_IN_EASE_OUT
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    internal fun layer4Animation(wobbleMatrix4: Matrix): ValueAnimator {
        // The first keyframe is -Math.toDegrees(PI / 2), which is -90 degrees, but the last is
        // IDENTITY. Each restart therefore jumps from the end value back to rotation -90.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe(
            "matrix",
            Keyframe.ofObject(0f, ScaleRotate(rotation = -Math.toDegrees(Math.PI / 2.0).toFloat())),
            Keyframe.ofObject(0.136f, ScaleRotate(1.7f, 1.1f, -130f)),
            Keyframe.ofObject(0.273f, ScaleRotate(1.6f, 1f, -170f)),
            Keyframe.ofObject(0.384f, ScaleRotate(1.5f, 0.9f, -230f)),
            Keyframe.ofObject(0.503f, ScaleRotate(1.25f, 0.8f, -300f)),
            Keyframe.ofObject(0.609f, ScaleRotate(1.35f, 0.9f, -340f)),
            Keyframe.ofObject(0.763f, ScaleRotate(1.05f, 1.05f, -400f)),
            Keyframe.ofObject(0.889f, ScaleRotate(1.3f, 1.05f, -460f)),
            Keyframe.ofObject(0.949f, ScaleRotate(1.15f, 0.95f, -490f)),
            Keyframe.ofObject(0.97f, ScaleRotate(rotation = -520f)),
            Keyframe.ofObject(1f, ScaleRotate.IDENTITY)
        )).apply {
            setEvaluator(ScaleRotateEvaluator.INSTANCE)
            addUpdateListener { valueAnimator ->
                val scaleRotate = valueAnimator.animatedValue as ScaleRotate
                scaleRotate.applyTo(wobbleMatrix4)
                view.invalidate()
            }
            duration = 25000L
            interpolator = Interpolators.EASE_IN_EASE_OUT
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    internal fun layer5Animation(wobbleMatrix5: Matrix): ValueAnimator {
        // The starting rotation is -Math.toDegrees(PI), which is -180 degrees. Like layer 4, it
        // ends on IDENTITY, so each restart jumps back to that start.
        return ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe(
            "matrix",
            Keyframe.ofObject(0f, ScaleRotate(rotation = -Math.toDegrees(Math.PI).toFloat())),
            Keyframe.ofObject(0.136f, ScaleRotate(1.7f, 0.98f, -220f)),
            Keyframe.ofObject(0.273f, ScaleRotate(1.3f, 1f, -260f)),
            Keyframe.ofObject(0.384f, ScaleRotate(rotation = -320f)),
            Keyframe.ofObject(0.503f, ScaleRotate(1.25f, 1f, -390f)),
            Keyframe.ofObject(0.609f, ScaleRotate(1.35f, 1f, -430f)),
            Keyframe.ofObject(0.763f, ScaleRotate(1.05f, 1f, -490f)),
            Keyframe.ofObject(0.889f, ScaleRotate(1.3f, 1.1f, -550f)),
            Keyframe.ofObject(0.949f, ScaleRotate(1.15f, 1f, -680f)),
            Keyframe.ofObject(0.985f, ScaleRotate(rotation = -710f)),
            Keyframe.ofObject(1f, ScaleRotate.IDENTITY)
        )).apply {
            setEvaluator(ScaleRotateEvaluator.INSTANCE)
            addUpdateListener { valueAnimator ->
                val scaleRotate = valueAnimator.animatedValue as ScaleRotate
                scaleRotate.applyTo(wobbleMatrix5)
                view.invalidate()
            }
            duration = 25000L
            // startDelay applies only before the first cycle, not between repeats. The 800 ms
            // therefore stays as a constant phase offset against layer 4, which shares the same
            // 25000 ms duration.
            startDelay = 800L
            interpolator = Interpolators.EASE_IN_EASE_OUT
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }
}
