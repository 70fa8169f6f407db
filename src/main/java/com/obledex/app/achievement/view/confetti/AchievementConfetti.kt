/*
 * Builds and runs a confetti burst over a container. The constructor creates a ConfettiView and
 * places it in the container's child order relative to an optional source view. It then configures
 * a ConfettiManager whose particles all start at the centre of the source (or of the container)
 * and mix gradient circles with optional bitmap confetti. Callers call animate() to start
 * emission, then fadeOutAndTerminate() or terminate() to stop it. Positions and default bounds are
 * read from view sizes during construction.
 */
package com.obledex.app.achievement.view.confetti

import android.graphics.Bitmap
import android.graphics.ColorFilter
import android.graphics.PointF
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import com.obledex.app.achievement.R
import com.obledex.app.core.android.view.locationInParent
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.resolveColor
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.ConfettiView
import com.github.jinatonic.confetti.ConfettoGenerator

internal class AchievementConfetti(
    private val container: ViewGroup,
    source: View? = null,
    sourceParent: ViewParent? = null,
    private val dropDown: Boolean = false,
    bounds: Rect? = null,
    emissionDuration: Long? = null,
    behindSource: Boolean = true,
    private val bitmap: Bitmap? = null,
    private val bitmapTint: ColorFilter? = null,
    layoutParams: ViewGroup.LayoutParams? = null
) {
    /**
     * Declared before the init block so it is already set when init and configureExplosion read
     * dimensions, because property initialisers and init blocks run in declaration order.
     */
    private val resources = container.resources
    val confettiView = ConfettiView(container.context, null).apply {
        id = R.id.confetti
    }

    /**
     * Has no initializer, so init must assign it before any use.
     */
    private var confettiManager: ConfettiManager

    init {
        val confettiSize = resources.getDimensionPixelSize(R.dimen.achievement_popup_confetti_size)

        val explosionSource = object : ConfettiSource(0, 0) {
            // Top-left of a confetto box centred on the source. A source at (100, 200) sized 80×40
            // with confettiSize 20 gives (100 + 40 − 10, 200 + 20 − 10) = (130, 210). With no
            // source, the container's centre is used the same way.
            private val center =
                (source?.run {
                    val parentLocation = locationInParent(
                        child = this,
                        parent = sourceParent as? View ?: container
                    )

                    PointF(
                        /* x = */ parentLocation[0] + .5f * width - .5f * confettiSize,
                        /* y = */ parentLocation[1] + .5f * height - .5f * confettiSize
                    )
                } ?: PointF(
                    /* x = */ .5f * container.width - .5f * confettiSize,
                    /* y = */ .5f * container.height - .5f * confettiSize
                ))

            // Both getters ignore random, so every particle starts from the same point and spreads
            // only through its velocity.
            override fun getInitialX(random: Float): Float {
                return center.x
            }

            override fun getInitialY(random: Float): Float {
                return center.y
            }
        }

        // Child index sets draw order. At the source's index the confetti is inserted before the
        // source and drawn underneath it; at index + 1 it draws on top. With no source it goes to
        // index 0, below every other child.
        val confettiViewPosition = if(source == null) 0 else {
            container.indexOfChild(source).let { index ->
                if(behindSource) index else index + 1
            }
        }

        // Kept at zero so elevation does not move the view out of the index-based order chosen
        // above.
        confettiView.elevation = 0f

        // Zero width and height with all four edges tied to the parent make the view fill a
        // ConstraintLayout parent.
        val layoutParams = layoutParams ?: ConstraintLayout.LayoutParams(
            /* width = */ 0,
            /* height = */ 0
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        confettiView.layoutParams = layoutParams

        confettiManager = configureExplosion(
            container = container,
            confettiSource = explosionSource,
            colors = container.context.run {
                intArrayOf(
                    resolveColor(com.obledex.app.ui.foundation.R.attr.primaryLightColor),
                    resolveColor(com.obledex.app.ui.foundation.R.attr.secondaryLightColor)
                )
            },
            confettiView = confettiView
        )

        // Starts with 30 confetti, then emits 10 per second. With no emissionDuration, emission
        // runs until terminate. Default bounds use the container size read now, which gives
        // Rect(0, 0, 0, 0) if the container has a zero size.
        confettiManager
            .setNumInitialCount(30)
            .setBound(
                bounds ?: Rect(
                    /* left = */ 0,
                    /* top = */ 0,
                    /* right = */ container.width,
                    /* bottom = */ container.height
                )
            )
            .setEmissionDuration(emissionDuration ?: Long.MAX_VALUE)
            .setEmissionRate(10f)

        container.addView(confettiView, confettiViewPosition, layoutParams)
        confettiView.requestLayout()

    }

    fun animate(): ConfettiView {
        // Zeroed again before starting, in case the elevation changed after construction.
        confettiView.elevation = 0f

        confettiManager.animate()

        return confettiView
    }

    fun fadeOutAndTerminate() {
        // terminate runs only once the alpha animation has finished.
        confettiView.animate()
            .alpha(0f)
            .withEndAction {
                terminate()
            }
            .start()
    }

    fun terminate() {
        confettiManager.terminate()
    }

    private fun configureExplosion(
        container: ViewGroup,
        confettiSource: ConfettiSource,
        colors: IntArray,
        confettiView: ConfettiView
    ): ConfettiManager {
        val confettiSize = resources.getDimensionPixelSize(R.dimen.achievement_popup_confetti_size)

        val explosionConfettiGenerator = explosionConfettiGenerator(
            colors = colors,
            confettiSize = confettiSize
        )

        val halfVelocity = resources.getDimensionPixelSize(R.dimen.achievement_popup_velocity_slow)
            .toFloat()

        val fullVelocity = resources.getDimensionPixelSize(R.dimen.achievement_popup_velocity_normal)
            .toFloat()

        // Each velocity and acceleration call takes a base value and a random deviation.
        // Horizontal speed is 0 ± fullVelocity, so particles scatter both ways.
        return ConfettiManager(
            explosionConfettiGenerator,
            confettiSource,
            container,
            confettiView
        )
            .setVelocityX(0f, fullVelocity)
            .run {
                // In drop-down mode particles start moving upward (−fullVelocity ± halfVelocity)
                // while a downward acceleration pulls them back. Otherwise vertical speed is 0 ±
                // fullVelocity, with no acceleration set here.
                if(dropDown) {
                    setVelocityY(-fullVelocity, halfVelocity)
                        .setAccelerationY(fullVelocity, halfVelocity)
                } else {
                    setVelocityY(0f, fullVelocity)
                }
            }
            .setInitialRotation(180, 180)
            .enableFadeOut {
                // Alpha stays 1 for progress below .5. After that, progress is remapped so .5–1
                // becomes 0–1 (.75 becomes .5), passed to lerp from 1 to 0, and clamped to 0–1.
                if(it >= .5f) {
                    ((it - .5f) * 2f).run {
                        MathUtils.clamp(lerp(1f, 0f, this), 0f, 1f)
                    }
                } else { 1f }
            }
            .setRotationalAcceleration(360f, 180f)
            .setTargetRotationalVelocity(360f)
    }

    private fun explosionConfettiGenerator(
        colors: IntArray,
        confettiSize: Int
    ) = ConfettoGenerator { random ->
        val scale = random.nextFloat().run {
            lerp(.25f, 1f, this)
        }

        // Used as the circle's radius, so a circle's box measures 2 × scaledSize across.
        val scaledSize = confettiSize * scale
        @ColorInt val color = colors[random.nextInt(colors.size)]

        // A bitmap confetto is made only when a bitmap exists and nextBoolean returns true.
        // Otherwise a circle is made, and always a circle when bitmap is null.
        val confetto = if(bitmap == null || !random.nextBoolean()) {
            AchievementCircleConfetto(
                color = color,
                radius = scaledSize
            )
        } else {
            AchievementBitmapConfetto(
                bitmap = bitmap,
                scaleX = scale,
                scaleY = scale,
                colorFilter = bitmapTint
            )
        }

        confetto
    }
}
