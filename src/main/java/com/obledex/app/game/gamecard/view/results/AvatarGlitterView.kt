/*
 * Draws one drawable as four overlapping layers, each scaled to cover the view and turned about
 * its own center, for a pulsing glitter behind an avatar. Each Layer keeps its own alpha, scale
 * and rotation; the animators write those values, and every write invalidates the view so onDraw
 * repaints from the current values. The layer animators run together with start delays of 0, 2, 4
 * and 6 s on an 8 s cycle, so the layers pulse a quarter cycle apart. The animate property starts
 * and stops them through animatorController.
 */
package com.obledex.app.game.gamecard.view.results

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.animation.doOnRepeat
import androidx.core.content.res.use
import androidx.core.graphics.withMatrix
import com.obledex.app.core.android.animation.AnimatorController
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.game.R
import java.util.Random
import kotlin.math.roundToInt

class AvatarGlitterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val random = Random()
    var image: Drawable? = null
        set(value) {
            // mutate() keeps the tint and per-layer alpha changes from reaching other users of the
            // same drawable. Bounds stay at the intrinsic size because onDraw does all scaling
            // with a matrix.
            field = value?.mutate()
            field?.let {
                it.setTint(imageTint)
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            }
            invalidate()
        }

    var imageRotation = 0f
        set(value) {
            field = value
            invalidate()
        }

    var imageTint = Color.WHITE
        set(value) {
            field = value
            image?.setTint(value)
            invalidate()
        }

    private val drawMatrix = Matrix()
    private val layers = listOf(
            Layer(this),
            Layer(this).apply { rotation = 30f },
            Layer(this).apply { rotation = 65f },
            Layer(this).apply { rotation = 146f }
    )
    private val animator: Animator = layers
            .mapIndexed { index, layer -> createAnimator(layer).apply {
                startDelay = 2_000L * index
            } }
            .let { animators -> AnimatorSet().apply { playTogether(animators) } }

    private val animatorController = AnimatorController(this, animator)

    var animate: Boolean
        get() = animatorController.isAnimating()
        set(value) {
            animatorController.animate(value)
        }

    private fun createAnimator(layer: Layer): Animator {
        // Eight keyframes make seven linear steps of about 1143 ms each. Alpha holds at 1 for six
        // steps and fades to 0 in the last, so a layer is invisible when its scale restarts at
        // 0.5.
        val alphaAnimator = ObjectAnimator.ofFloat(layer, "alpha", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f)
        val scaleAnimator = ObjectAnimator.ofFloat(layer, "scale", 0.5f, 1f).apply {
            // Each new cycle starts at a random angle
            doOnRepeat { layer.rotation = random.nextInt(360).toFloat() }
        }

        return AnimatorSet().apply {
            playTogether(alphaAnimator, scaleAnimator)
            duration = 8_000L

            arrayOf(alphaAnimator, scaleAnimator).forEach {
                it.interpolator = null
                it.repeatCount = ValueAnimator.INFINITE
                it.repeatMode = ValueAnimator.RESTART
            }
        }
    }

    init {
        // image is assigned before imageTint, so the image setter first tints with the current
        // value, and the imageTint setter then re-tints the new drawable.
        attrs?.obtainStyledAttributes(context, R.styleable.AvatarGlitterView, defStyleAttr)
                ?.use { array ->
                    image = array.getDrawable(R.styleable.AvatarGlitterView_image)
                    imageTint = array.getColor(R.styleable.AvatarGlitterView_imageTint, Color.WHITE)
                }
    }

    override fun onDraw(canvas: Canvas) {
        val image = image ?: return

        val imageWidth = image.intrinsicWidth
        val imageHeight = image.intrinsicHeight
        val viewWidth = width
        val viewHeight = height

        val scale: Float
        var dx = 0f
        var dy = 0f

        // Scale the image to fill the view and center the overflowing side
        if (imageWidth * viewHeight > viewWidth * imageHeight) {
            scale = viewHeight / imageHeight.toFloat()
            dx = (viewWidth - imageWidth * scale) * 0.5f
        } else {
            // Example: a 100x100 image in a 200x100 view takes scale 2 and dy = (100 - 200) * 0.5
            // = -50, which crops 50 px at the top and bottom.
            scale = viewWidth / imageWidth.toFloat()
            dy = (viewHeight - imageHeight * scale) * 0.5f
        }

        dx = dx.roundToInt().toFloat()
        dy = dy.roundToInt().toFloat()

        layers.forEach {
            val pivotX = imageWidth * 0.5f
            val pivotY = imageHeight * 0.5f

            // The matrix is rebuilt for each layer. Rotation and layer scale act about the image
            // center in image space, then the fit scale and the whole-pixel offset map the result
            // into the view.
            drawMatrix.setRotate(it.rotation, pivotX, pivotY)
            drawMatrix.postScale(it.scale, it.scale, pivotX, pivotY)
            drawMatrix.postScale(scale, scale)
            drawMatrix.postTranslate(dx, dy)

            canvas.withMatrix(matrix = drawMatrix) {
                image.alpha = (255f * it.alpha).roundToInt()
                image.draw(this)
            }
        }
    }

    /**
     * ObjectAnimator drives alpha and scale through their setters, and the repeat listener sets
     * rotation. Each setter invalidates view, so every animation frame redraws.
     */
    private data class Layer(
            val view: View
    ) {
        var alpha = 0f
            set(value) {
                field = value
                view.invalidate()
            }

        var scale = 0f
            set(value) {
                field = value
                view.invalidate()
            }

        var rotation = 0f
            set(value) {
                field = value
                view.invalidate()
            }
    }
}
