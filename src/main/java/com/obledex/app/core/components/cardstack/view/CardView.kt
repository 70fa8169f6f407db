/*
 * Shows one card of a card stack as a rounded ConstraintLayout. Its background image is fetched by
 * the injected loader and delivered through CardViewBackgroundImageTarget into a
 * CardViewBackgroundDrawable. All card properties (state, index, color, load state, focus mode)
 * live in one MutableStateFlow, and each setter replaces it with a copy, so collectors of this
 * view see every change. Corners are clipped by the view outline while clipToOutline is on, and
 * otherwise by a Path rebuilt on size changes and applied in dispatchDraw. Only the card at index
 * 0 receives touches.
 */
package com.obledex.app.core.components.cardstack.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import coil.request.Disposable
import coil.target.Target
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.android.coil.Downsample
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.drawable.CropType
import com.obledex.app.ui.foundation.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class CardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CardStackChild, KoinComponent {

    // Dependencies
    private val imageLoader: EloImageLoader by inject()

    // Variables
    private val clipRectF = RectF()
    private val clipPath = Path()
    /**
     * A new radius is pushed into the background drawable, whose getOutline uses it, and the
     * outline is invalidated so outline clipping picks it up; an equal value returns early.
     */
    var cornerRadius: Int = context.resources.getDimensionPixelSize(R.dimen.card_view_corner_radius)
        set(value) {
            if (field == value) {
                return
            }
            field = value
            cardBackground.cornerRadius = value
            invalidateOutline()
            updateClipPath()
        }

    /**
     * Changing the URI cancels any pending request and starts a new one; setting the same URI
     * again does nothing.
     */
    var backgroundUri: String? = null
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateBackgroundImage(value, backgroundMipmapLevel)
        }

    private val backgroundPlaceholder = ColorDrawable(Color.GRAY)
    private var backgroudImageRequestDisposable: Disposable? = null

    /**
     * Derived from cardIndex and clamped to 0..2; for example, index 5 maps to level 2.
     */
    private var backgroundMipmapLevel: Int = 0
        set(value) {
            val newMipmapLevel = value.coerceIn(0, 2)
            if (field == newMipmapLevel) return
            field = newMipmapLevel
        }

    private val cardBackground: CardViewBackgroundDrawable
    private val backgroundImageTarget: Target
    
    /**
     * Initial values mark an unplaced card: Gone and index -1, and Loading until an image load or
     * setCardBackgroundColorOnly marks it Ready.
     */
    private val state = MutableStateFlow(
        CardStackChildState(
            state = CardState.Gone,
            index = -1,
            backgroundColor = -1,
            viewState = CardViewState.Loading,
            focusMode = false
        )
    )
    
    init {
        // Must be created before the styled attributes are read, because assigning cornerRadius
        // below runs its setter, which writes into cardBackground.
        cardBackground = CardViewBackgroundDrawable(cornerRadius)
        
        attrs?.obtainStyledAttributes(context, R.styleable.CardView, defStyleAttr)?.let { typedArray ->
            this.cornerRadius = typedArray.getDimensionPixelSize(R.styleable.CardView_cornerRadius, 0)
            typedArray.recycle()
        }

        // Setup
        background = cardBackground
        // With outline clipping on, rounding comes from cardBackground.getOutline and the clipPath
        // branch in dispatchDraw is skipped.
        clipToOutline = true

        backgroundImageTarget = CardViewBackgroundImageTarget(
            view = this,
            background = cardBackground
        )
    }

    open fun dispose() {}

    override var cardBackgroundColor: Int
        get() = state.value.backgroundColor
        set(value) {
            // The placeholder shares the card color, so loading, failed and missing images all
            // show this color.
            backgroundPlaceholder.color = value
            state.value = state.value.copy(backgroundColor = value)
        }

    override var cardState: CardState
        get() = state.value.state
        set(value) {
            state.value = state.value.copy(state = value)
        }

    override var cardIndex: Int
        get() = state.value.index
        set(value) {
            // Indices 0-1 give level 0, 2-3 give level 1, and any other value, including -1, gives
            // level 2.
            backgroundMipmapLevel = value.mipmapLevel
            state.value = state.value.copy(index = value)
        }

    internal var cardViewState: CardViewState
        get() = state.value.viewState
        set(value) {
            state.value = state.value.copy(viewState = value)
        }

    override var cardFocusMode: Boolean
        get() = state.value.focusMode
        set(value) {
            state.value = state.value.copy(focusMode = value)
        }

    /**
     * A StateFlow never completes, so this suspends until the collecting coroutine is cancelled,
     * hence the Nothing return type.
     */
    override suspend fun collect(collector: FlowCollector<CardStackChildState>): Nothing {
        state.collect(collector)
    }

    /**
     * Shows the plain color without any image request and marks the card Ready at once.
     */
    protected fun setCardBackgroundColorOnly(cardBackgroundColor: Int) {
        this.cardBackgroundColor = cardBackgroundColor
        cardBackground.drawable = backgroundPlaceholder
        cardViewState = CardViewState.Ready
    }
    
    private fun updateClipPath() {
        // Compute the padded content bounds and rebuild the rounded clip when they change.
        val left: Int = paddingLeft
        val top: Int = paddingTop
        val right: Int = width - paddingRight
        val bottom: Int = height - paddingBottom
        val width = right - left
        val height = bottom - top
        // Rebuilds only when the content size differs. Example: a 300x400 view with padding 10
        // left and right, 20 top and 0 bottom gives a 280x380 rect moved down to span y 20..400.
        if (clipRectF.width() != width.toFloat() || clipRectF.height() != height.toFloat()) {
            clipRectF[0f, 0f, width.toFloat()] = height.toFloat()
            clipRectF.offset(0f, paddingTop.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(
                clipRectF,
                cornerRadius.toFloat(),
                cornerRadius.toFloat(),
                Path.Direction.CW
            )
        }
    }
    
    private val Int.mipmapLevel: Int
        get() {
            return when (this) {
                0, 1 -> 0
                2, 3 -> 1
                else -> 2
            }
        }

    /**
     * Maps a level to a scale factor: 0 to 0.5, 1 to 0.33, and anything else to 0.25.
     */
    private fun Int.downsample(): Float {
        return when (this) {
            0 -> 0.5F
            1 -> 0.33F
            else -> 0.25F
        }
    }
    
    private fun updateBackgroundImage(uri: String?, mipmapLevel: Int) {
        // The previous request is disposed first so its late result cannot overwrite the image for
        // the new URI.
        backgroudImageRequestDisposable?.dispose()
        backgroudImageRequestDisposable = null
        // A null URI clears the loader's hold on this view and counts as ready with no image.
        if (uri == null) {
            imageLoader.clear(this)
            cardViewState = CardViewState.Ready
            return
        }
        // Stays Loading until the target's onSuccess or onError sets Ready.
        cardViewState = CardViewState.Loading
        backgroudImageRequestDisposable = imageLoader.load(context, uri) {
            // Placeholder, fallback and error all use the color placeholder, so every outcome
            // leaves something drawn.
            placeholder(backgroundPlaceholder)
            fallback(backgroundPlaceholder)
            error(backgroundPlaceholder)
            transformations(Downsample(0.5F))
            transformations(CropTransformation(CropType.TOP_CENTER))
            target(backgroundImageTarget)
        }
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Each mode keeps its own clip current: either the outline is recomputed from the
        // background drawable, or the manual path is rebuilt for the new size.
        if (clipToOutline) {
            invalidateOutline()
        } else {
            updateClipPath()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The layout editor draws without clipping.
        if (isInEditMode) {
            super.dispatchDraw(canvas)
        } else if (clipToOutline) {
            super.dispatchDraw(canvas)
        } else {
            // The restore sits in finally so the clip never leaks to later drawing, even if a
            // child throws.
            val checkpoint = canvas.save()
            try {
                canvas.clipPath(clipPath)
                super.dispatchDraw(canvas)
            } finally {
                canvas.restoreToCount(checkpoint)
            }
        }
    }
    
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Cards other than index 0 return false and the short-circuit skips super, so their
        // children never see the event and only the top card is interactive.
        return cardIndex == 0 && super.dispatchTouchEvent(ev)
    }
}
