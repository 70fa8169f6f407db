/*
 * Circular avatar image with an optional border, a pulsing ring while active, and an optional flip
 * animation that cycles through default avatar URLs. The border, ring and flip are drawn only when
 * borderColor and borderWidth are both non-zero; otherwise the plain image is drawn. Two looping
 * animators write the ring's scale and alpha and the horizontal squash factor, and each frame
 * invalidates the view. Both animators start and stop with window attachment and window
 * visibility, and only when their feature is enabled.
 */
package com.obledex.app.core.android.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.utils.lerp
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.min
import kotlin.math.roundToInt

class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Resolved lazily from Koin; the rotation listener uses it to load each next default avatar.
     */
    internal val imageLoader: EloImageLoader by inject()

    var index: Int? = null

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var isAvatarRotationEnabled = false

    /**
     * With a null interpolator the value falls linearly from 1 to 0 over each 2-second run, and it
     * is used as the horizontal scale of the image.
     */
    private val rotationAnimation = ValueAnimator.ofFloat(1f, 0f).apply {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        duration = 2000L
        interpolator = null

        // These live in the animator's setup block, so the URL position and phase survive cancel
        // and restart. Trace: run 1 squashes 1→0; the repeat loads urls[0] and sets reverse; run 2
        // widens 0→1 with the new image; the next repeat only clears reverse. The image therefore
        // changes every 4 seconds.
        var urlIndex = 0
        var reverse = false
        addUpdateListener {
            val v = it.animatedValue as Float
            avatarRotation = if (reverse) 1 - v else v
        }

        // Every other repeat, while the image is edge-on, switch to the next default avatar
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                if (!reverse) {
                    imageLoader.renderAvatar(
                        this@AvatarView,
                        DefaultAvatarUrls.urls[urlIndex]
                    )
                    // The index wraps with modulo, so the URLs cycle in order.
                    urlIndex = (urlIndex + 1) % DefaultAvatarUrls.urls.size
                }
                reverse = !reverse
            }

            override fun onAnimationStart(animator: Animator) = Unit
            override fun onAnimationCancel(animator: Animator) = Unit
            override fun onAnimationEnd(animator: Animator) = Unit
        })
    }

    private var activeScale: Float = 1.2f
    private var activeAlpha: Float = 0.7f
    /**
     * Keyframes 0, 1, 1 make the value rise during about the first half of each 3-second cycle and
     * then hold at 1, where alpha is 0.
     */
    private val activeAnimation = ValueAnimator.ofFloat(0f, 1f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        duration = 3000L

        addUpdateListener {
            val v = it.animatedValue as Float
            // The ring's stroke grows from 0 to twice borderWidth as it fades out.
            activeScale = lerp(0f, 2f, v)
            activeAlpha = lerp(1f, 0f, v)
            invalidate()
        }
    }

    var active: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
            if (value) activeAnimation.start()
            else activeAnimation.end()
        }

    var borderColor: Int = 0
        set(value) {
            if (field == value) return
            field = value
            borderPaint.color = value
            // fillPaint takes the same colour as the border.
            fillPaint.color = value
            invalidate()
        }

    var borderWidth: Int = 0
        set(value) {
            if (field == value) return
            field = value
            borderPaint.strokeWidth = value.toFloat()
            invalidate()
        }

    private var avatarRotation: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    init {
        // Attributes go through the public setters, so the paints are configured and the active
        // animation starts here if active is true.
        attrs?.obtainStyledAttributes(context, R.styleable.AvatarView, defStyleAttr)?.let {
            borderColor = it.getColor(R.styleable.AvatarView_borderColor, 0)
            borderWidth = it.getDimensionPixelSize(R.styleable.AvatarView_borderWidth, 0)
            active = it.getBoolean(R.styleable.AvatarView_active, false)
            it.recycle()
        }
    }

    fun enableAvatarRotation(enabled: Boolean) {
        if (isAvatarRotationEnabled == enabled) return
        isAvatarRotationEnabled = enabled
        if (enabled) {
            rotationAnimation.start()
        } else {
            // Resetting to 0 makes onDraw take the unscaled path on the next draw.
            rotationAnimation.cancel()
            avatarRotation = 0f
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Without a colour or width, the active ring and the flip are skipped as well.
        if (borderColor == 0 || borderWidth == 0) {
            super.onDraw(canvas)
            return
        }
        val cx = width * 0.5f
        val cy = height * 0.5f
        val radius = min(width, height) * 0.5f
        if (active) {
            borderPaint.alpha = (activeAlpha * 255).roundToInt()
            borderPaint.strokeWidth = borderWidth * activeScale
            // radius + stroke − stroke/2 places the inner edge of the stroke at radius, so the
            // ring grows outward. Example: radius 50, borderWidth 4 and scale 2 give an 8 px
            // stroke centred at 54, spanning 50 to 58.
            canvas.drawCircle(cx, cy, radius + borderPaint.strokeWidth - borderPaint.strokeWidth * 0.5f, borderPaint)
            borderPaint.alpha = 255
            // The same paint draws the static border below, so its alpha and width are restored
            // first.
            borderPaint.strokeWidth = borderWidth.toFloat()
        }
        if (avatarRotation == 0f) {
            super.onDraw(canvas)
        } else {
            val state = canvas.save()
            // The horizontal squash pivots on the centre x and leaves y unscaled. Example: at 0.5,
            // a 100 px wide image is drawn in the middle 50 px.
            canvas.scale(avatarRotation, 1f, cx, 0f)
            try {
                super.onDraw(canvas)
            } finally {
                // finally restores the canvas even if drawing the image throws.
                canvas.restoreToCount(state)
            }
        }
        // The static border is drawn after the image and inset by half its stroke, so it lies
        // inside the view's circle.
        canvas.drawCircle(cx, cy, radius - borderWidth * 0.5f, borderPaint)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (active) activeAnimation.start()
        if (isAvatarRotationEnabled) rotationAnimation.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (active) activeAnimation.cancel()
        if (isAvatarRotationEnabled) rotationAnimation.cancel()
    }

    /**
     * start() replays each animator from its first frame, so an active pulse restarts when the
     * window becomes visible again.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            if (active) activeAnimation.start()
            if (isAvatarRotationEnabled) rotationAnimation.start()
        } else {
            if (active) activeAnimation.cancel()
            if (isAvatarRotationEnabled) rotationAnimation.cancel()
        }
    }
}
