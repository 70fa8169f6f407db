/*
 * Draws a text view on a pointer-shaped tooltip background and positions it so the pointer aims at
 * another view. Each pointer and shape property passes straight through to the ToolTipDrawable set
 * as the background, and XML attributes are applied through those same setters during
 * construction. The anchor methods shift the view toward the anchor's horizontal center, clamp
 * that shift to the room the parent allows, and hand the remainder to the pointer offset. anchorTo
 * waits for the next layout pass and anchorInWindowOnPreDraw for the next draw; both return a
 * Disposable that unregisters the pending one-shot listener.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import com.obledex.app.core.android.drawable.ToolTipDrawable
import com.obledex.app.core.android.view.locationInParent
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.core.utils.Disposable
import com.obledex.app.ui.foundation.R

/**
 * A [TextView] which shows a tooltip with a pointer.
 */
class ToolTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextView(
    context, attrs, defStyleAttr,
) {
    /**
     * Holds all tooltip styling; the view keeps no copies, so every getter below reads the
     * drawable's current value.
     */
    private val toolTipDrawable: ToolTipDrawable


    /**
     * Setters here invalidate because a drawable change only becomes visible on the next redraw.
     */
    var pointerGravity: Int
        get() {
            return toolTipDrawable.pointerGravity
        }
        set(value) {
            toolTipDrawable.pointerGravity = value
            invalidate()
        }

    var pointerSize: Int
        get() {
            return toolTipDrawable.pointerSize
        }
        set(value) {
            toolTipDrawable.pointerSize = value
            invalidate()
        }

    var pointerBias: Float
        get() {
            return toolTipDrawable.pointerBias
        }
        set(value) {
            toolTipDrawable.pointerBias = value
            invalidate()
        }

    var pointerOffset: Float?
        get() = toolTipDrawable.pointerOffset
        set(value) {
            toolTipDrawable.pointerOffset = value
            invalidate()
        }

    var blurRadius: Float?
        get() = toolTipDrawable.blurRadius
        set(value) {
            toolTipDrawable.blurRadius = value
        }

    var cornerRadius: Float?
        get() = toolTipDrawable.cornerRadius
        set(value) {
            toolTipDrawable.cornerRadius = value
            invalidate()
        }

    init {
        // 8 dp converted to pixels; at density 2.0 this gives 16 px.
        val defaultPadding = (8 * context.resources.displayMetrics.density).toInt()
        // Built before attributes are read so its current values act as the fallback for each
        // attribute lookup below.
        toolTipDrawable = ToolTipDrawable(
            Color.WHITE,
            Gravity.BOTTOM,
            defaultPadding,
            defaultPadding,
        )
        background = toolTipDrawable
        if (attrs != null) {
            val array = attrs.obtainStyledAttributes(
                context,
                R.styleable.ToolTipView,
                defStyleAttr
            )
            if (array != null) {
                // Assigned through the view's own setters, so each one also invalidates.
                pointerGravity = array.getInteger(
                    R.styleable.ToolTipView_pointerGravity,
                    toolTipDrawable.pointerGravity
                )
                pointerSize = array.getDimensionPixelSize(
                    R.styleable.ToolTipView_pointerSize,
                    toolTipDrawable.pointerSize
                )
                pointerBias = array.getFloat(
                    R.styleable.ToolTipView_pointerBias,
                    toolTipDrawable.pointerBias
                )
                // Use the padding before setting the padding from the attrs.
                toolTipDrawable.paddingLeft = array.getDimensionPixelSize(
                    R.styleable.ToolTipView_toolTipPaddingLeft,
                    toolTipDrawable.paddingLeft
                )
                toolTipDrawable.paddingRight = array.getDimensionPixelSize(
                    R.styleable.ToolTipView_toolTipPaddingRight,
                    toolTipDrawable.paddingRight
                )
                array.recycle()
            }
        }
    }

    /**
     * Anchors this view horizontally to [anchor] on the next layout. The layout params of this
     * view must be [ConstraintLayout.LayoutParams]. To cancel before the next layout dispose the
     * returned [Disposable].
     */
    fun anchorTo(anchor: View, gravity: Int): Disposable {
        val onLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first so the positioning runs for only one layout pass.
                view.removeOnLayoutChangeListener(this)
                // If the view has no ViewGroup parent, this returns without positioning, and since
                // the listener is already removed it is not retried.
                val container = parent as? ViewGroup ?: return
                val lp = layoutParams as ConstraintLayout.LayoutParams
                // Find the center of the anchor view.
                val originX = width * 0.5f + lp.marginStart
                val targetX = anchor.locationInParent(container)[0] + anchor.width * 0.5f
                val dx = targetX - originX
                // Calculate the work maximum X position of the tool tip within the container.
                val maxX = container.width - lp.marginEnd - lp.marginStart - width
                pointerGravity = gravity
                // Example: container 1000, margins 16, width 300 gives maxX 668 and originX 166;
                // an anchor centered at 900 gives dx 734, translationX 668 and pointerOffset 66.
                translationX = MathUtils.clamp(dx, 0f, maxX.toFloat())
                // The pointer absorbs whatever part of dx the view itself could not move.
                pointerOffset = dx - translationX
            }
        }
        addOnLayoutChangeListener(onLayoutChangeListener)
        return object : Disposable {
            override var isDisposed: Boolean = false

            override fun dispose() {
                // The flag makes repeat calls do nothing.
                if (isDisposed) return
                isDisposed = true
                removeOnLayoutChangeListener(onLayoutChangeListener)
            }
        }
    }


    /**
     * Aligns this view to [anchor] just before the next draw. The [offset] is added to the
     * vertical translation.
     */
    fun anchorInWindowOnPreDraw(anchor: View, gravity: Int, offset: Int? = null): Disposable {
        // Captured because the observer a view returns can be replaced after attach, leaving this
        // one not alive; removal then falls back to the view's current observer.
        val viewTreeObserver = this.viewTreeObserver
        val draw = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                anchorInWindow(anchor, gravity, offset)
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    this@ToolTipView.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Returning true lets this frame proceed and draw with the new position.
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(draw)
        // Guarantee that this view is drawn so the onPreDrawListener will run.
        invalidate()

        return object : Disposable {
            override var isDisposed: Boolean = false

            override fun dispose() {
                if (isDisposed) return
                isDisposed = true
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(draw)
                } else {
                    this@ToolTipView.viewTreeObserver.removeOnPreDrawListener(draw)
                }
            }
        }
    }


    /**
     * Aligns this view to [anchor]. This is done immediately. The [offset] is added to the
     * vertical translation.
     */
    fun anchorInWindow(anchor: View, gravity: Int, offset: Int?) {
        val parent = parent as? ViewGroup ?: return
        val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Despite its name, this is filled below with this view's own window location.
        val parentLocationInWindow = intArrayOf(0, 0)
        val anchorLocationInWindow = intArrayOf(0, 0)
        // Reset first because getLocationInWindow includes translation, so offsets from an earlier
        // call would otherwise skew the measurement.
        translationX = 0f
        translationY = 0f
        getLocationInWindow(parentLocationInWindow)
        anchor.getLocationInWindow(anchorLocationInWindow)
        // Find the center of the anchor view.
        val originX = parentLocationInWindow[0] + width * 0.5f
        val targetX = anchorLocationInWindow[0] + anchor.width * 0.5f
        val dx = targetX - originX
        // Calculate the work maximum X position of the tool tip within the container.
        val maxX = parent.width - layoutParams.marginEnd - layoutParams.marginStart - width
        pointerGravity = gravity
        // Moves this view's top to the anchor's top plus offset; for example anchor top 400, own
        // top 100 and offset 20 give 320.
        translationY = (anchorLocationInWindow[1] - parentLocationInWindow[1] + (offset ?: 0)).toFloat()
        translationX = MathUtils.clamp(dx, 0f, maxX.toFloat())
        // As in anchorTo, the pointer is shifted by whatever horizontal distance the clamp
        // prevented.
        pointerOffset = dx - translationX
    }
}
