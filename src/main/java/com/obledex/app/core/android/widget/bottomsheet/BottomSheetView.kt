/*
 * Hosts one bottom sheet content view at a time inside a FrameLayout that a
 * BottomSheetViewBehavior drives, with a drag handle and an optional back button drawn above the
 * content. setContent swaps the content, can slide the old and new views horizontally, installs a
 * new BottomSheetShapeDrawable as the background and stores an onHidden callback. The behavior
 * callback fires that callback once the sheet reaches the hidden state. The background drawable's
 * top corner sizes also shape the clip that dispatchDraw applies to the children, and onLayout
 * recolors the handle according to which content child lies beneath it.
 */
package com.obledex.app.core.android.widget.bottomsheet

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.graphics.withClip
import androidx.core.view.children
import androidx.core.view.isVisible

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.animation.doOnEnd
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.bounds
import com.obledex.app.core.android.view.center
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.components.bottomsheet.bottomSheetHandle
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.ui.foundation.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.MaterialShapeDrawable

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import splitties.resources.drawable

class BottomSheetView(context: Context) : FrameLayout(context), KoinComponent {
    private val logger = EloLogger()
    /**
     * colorScheme and spacings are resolved lazily through Koin, and init already reads spacings,
     * so Koin must be started before this view is constructed.
     */
    private val colorScheme by inject<ColorScheme>()
    private val spacings by inject<Spacings>()
    /**
     * Built during construction, before the fields below are set; its callback reads
     * backgroundDrawable and bottomSheet only when a state change arrives, by which time
     * setContent has assigned them.
     */
    internal val behavior: BottomSheetViewBehavior = createBehavior()

    private var backgroundDrawable: BottomSheetShapeDrawable? = null
    internal var bottomSheet: BottomSheet? = null
    private val handle = bottomSheetHandle()
    val backButton =
        DefaultButton(context).also {
            it.id = View.NO_ID
            it.makeIconButton(
                it.context.drawable(R.drawable.icon_arrow_back),
                it.colorScheme.contentColorSL,
                it.colorScheme.baseColorSL,
                BaseButton.Size.Big,
            )
            it.elevation = 0f
            it.outlineProvider = null
            it.isVisible = false
        }
    internal var isDismissed: DismissAction? = null
    /**
     * Assigned by setContent and consumed at most once by invokeOnHidden.
     */
    private var onHidden: (() -> Unit)? = null

    init {
        id = R.id.bottom_sheet
        // Gives 5dp of elevation; with the background outline provider and clipToOutline, both the
        // shadow and the clipping follow the outline that the current background drawable reports.
        elevation = context.resources.displayMetrics.density * 5f
        outlineProvider = ViewOutlineProvider.BACKGROUND
        clipToOutline = true
        val behindClicksHandler =
            OnClickListener {
                // consumes clicks so they don't reach views behind the sheet
            }
        // Setting any listener makes the view clickable, and that is what stops the taps.
        setOnClickListener(behindClicksHandler)
        // The handle is 45dp by 4dp and centered at the top. Content is later inserted at index 0,
        // so the handle still draws above it.
        addView(
            handle,
            LayoutParams(
                (45 * context.resources.displayMetrics.density).toInt(),
                (4 * context.resources.displayMetrics.density).toInt(),
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topMargin = context.resources.getDimensionPixelSize(R.dimen.spacing_xs)
            },
        )

        val sizeLayoutParams =
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        sizeLayoutParams.topMargin = spacings.dip.xs
        sizeLayoutParams.marginStart = spacings.dip.xs
        sizeLayoutParams.gravity = Gravity.START or Gravity.TOP

        // The back button is added last, so it draws above both the handle and the content; it
        // stays invisible until setContent asks for it.
        addView(backButton, sizeLayoutParams)

        isNestedScrollingEnabled = false
    }

    // reused when looking up the child under the handle
    private val tempBounds = Rect()

    // fill the handle had before any content was laid out under it
    private val handleDefaultFill = (handle.drawable as? MaterialShapeDrawable)?.fillColor

    private fun createBehavior(): BottomSheetViewBehavior {
        return BottomSheetViewBehavior().apply {
            // The sheet starts hidden and hideable, so it is off screen until a caller changes the
            // state; skipCollapsed stops hiding from expanded at the collapsed state.
            state = BottomSheetBehavior.STATE_HIDDEN
            isHideable = true
            skipCollapsed = true
            peekHeight = BottomSheetBehavior.PEEK_HEIGHT_AUTO
            addBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(
                        bottomSheet: View,
                        newState: Int,
                    ) {
                        logger.verbose { "behavior.onStateChanged: ${bottomSheetState(newState)}" }
                        backgroundDrawable?.updateTargetState(newState)
                        updateTargetState(newState)
                        // The keyboard is dismissed both when a drag starts and when the sheet
                        // hides; only the HIDDEN state also runs the stored onHidden callback.
                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                this@BottomSheetView.bottomSheet?.content?.hideSoftInput()
                                invokeOnHidden()
                            }

                            BottomSheetBehavior.STATE_DRAGGING -> {
                                this@BottomSheetView.bottomSheet?.content?.hideSoftInput()
                            }
                        }
                    }

                    override fun onSlide(
                        bottomSheet: View,
                        slideOffset: Float,
                    ) {
                    }
                },
            )
        }
    }

    fun invokeOnHidden() {
        // The field is cleared before the callback runs, so the callback runs at most once per
        // setContent. If the callback itself calls setContent, the new onHidden it stores is kept.
        val hidden = onHidden
        if (hidden != null) {
            onHidden = null
            hidden.invoke()
        }
    }

    internal fun setContent(
        bottomSheet: BottomSheet,
        animation: BottomSheetAnimation?,
        withBackButton: Boolean = false,
        onHidden: (() -> Unit),
    ): BottomSheetViewBehavior {
        // Nested scrolling is enabled only for Compose content.
        isNestedScrollingEnabled = bottomSheet.content is AbstractComposeView
        backButton.animateVisibility(if (withBackButton) View.VISIBLE else View.GONE)

        // The previous content is removed immediately when no animation is given. With EndToStart,
        // the old view slides out to the left and is removed when its animation ends, while the
        // new view slides in from the right. For example, with a width of 1080 the new view starts
        // at translationX 1080 and moves to 0. Any other animation mirrors these directions.
        this.bottomSheet?.let {
            val width = width.toFloat()
            if (animation == null) {
                removeView(it.content)
            } else if (BottomSheetAnimation.EndToStart == animation) {
                it.content.animate().translationX(-width).doOnEnd {
                    removeView(it.content)
                }
                bottomSheet.content.translationX = width
                bottomSheet.content.animate().translationX(0f)
            } else {
                it.content.animate().translationX(width).doOnEnd {
                    removeView(it.content)
                }
                bottomSheet.content.translationX = -width
                bottomSheet.content.animate().translationX(0f)
            }
        }
        val view = bottomSheet.content
        val params = bottomSheet.layoutParams

        isDismissed = null
        view.background = null

        // Only content whose layout height is MATCH_PARENT makes the drawable expandable. The
        // drawable's callback marks the clip path stale and redraws, which keeps the children's
        // clip in step with the drawable's corners.
        val isSheetContentExpandedAndMatchedParent = params.height == ViewGroup.LayoutParams.MATCH_PARENT
        val isExpandable = isSheetContentExpandedAndMatchedParent
        val drawable =
            BottomSheetShapeDrawable(context = context, isExpandable, colorScheme) {
                clipDirty = true
                invalidate()
            }

        background = drawable
        backgroundDrawable = drawable
        this.onHidden = onHidden
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        // Inserting at index 0 keeps the handle and the back button drawn on top of the new
        // content.
        addView(view, 0, params)
        val translationY = 0f
        view.translationY = context.resources.displayMetrics.density * translationY

        this.bottomSheet = bottomSheet
        // The behavior is returned so that the caller can drive the sheet's state.
        return behavior
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // The handle's color is chosen from the first direct child of the content ViewGroup whose
        // bounds contain the handle's center. Content that is not a ViewGroup leaves the fill
        // unchanged.
        if (changed) {
            val shapeDrawable = handle.drawable as? MaterialShapeDrawable ?: return
            val view = bottomSheet?.content as? ViewGroup ?: return
            val handleCenter = handle.center()
            val point = Point(handleCenter.x.toInt(), handleCenter.y.toInt())
            val target =
                view.children.firstOrNull {
                    it.bounds(tempBounds)
                    tempBounds.contains(point.x, point.y)
                }
            // When an ImageView sits under the handle, the fill becomes the fixed color -1;
            // otherwise the fill captured at construction is restored.
            shapeDrawable.fillColor = if (target is ImageView) (-1).toColorStateList() else handleDefaultFill
        }
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clip rectangle always covers the whole view. Marking it dirty forces the next draw
        // to rebuild the path for the new size.
        clipRect.set(0f, 0f, w.toFloat(), h.toFloat())
        clipDirty = true
    }

    private var clipDirty = true
    private val clipPath = Path()
    private val clipRect = RectF()
    private val clipPathRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    /**
     * This builds a rectangle whose top corners are rounded and whose bottom corners stay square.
     * Each top radius is the drawable's resolved corner size scaled by its interpolation. For
     * example, a size of 24 with interpolation 0.5 gives a radius of 12. The path is rebuilt only
     * when it is dirty or when either radius has changed since the last build. With no background,
     * a plain rectangle is used.
     */
    private val updateClipPath: Path
        get() {
            val background = backgroundDrawable
            if (background == null) {
                if (clipDirty) {
                    clipPath.reset()
                    clipPath.addRect(clipRect, Path.Direction.CCW)
                }
                return clipPath
            }

            val topLeft = background.topLeftCornerResolvedSize * background.interpolation
            val topRight = background.topRightCornerResolvedSize * background.interpolation
            if (!clipDirty && topLeft == clipPathRadii[0] && topRight == clipPathRadii[2]) {
                return clipPath
            }

            clipPath.reset()
            clipPathRadii[0] = topLeft
            clipPathRadii[1] = topLeft
            clipPathRadii[2] = topRight
            clipPathRadii[3] = topRight
            clipPath.addRoundRect(clipRect, clipPathRadii, Path.Direction.CCW)
            clipDirty = false
            return clipPath
        }

    /**
     * View.draw paints the background before calling this, so only the children, including the
     * content, the handle and the back button, are clipped to the rounded path.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val clipPath = updateClipPath
        canvas.withClip(clipPath) {
            super.dispatchDraw(canvas)
        }
    }
}
