/*
 * Fills a rounded rectangle with per-corner radii, in a color that follows a ColorStateList,
 * optionally tinted through a PorterDuff filter. The path is built lazily: bounds, padding and
 * radius changes only mark it dirty, and draw and getOutline rebuild it through path() on their
 * next read. Padding shrinks the shape only when insetForPadding is set. State changes re-resolve
 * both the fill color and the tint filter.
 */
package com.obledex.app.core.android.drawable

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import kotlin.math.ceil

class RoundRectDrawable() : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
        alpha = 255
    }

    /**
     * boundsF is the rectangle the path is built from; boundsI is an integer copy used to apply
     * the padding inset.
     */
    private val boundsF = RectF()
    private val boundsI = Rect()

    /**
     * Recorded always, but it changes the drawn shape only when insetForPadding is true.
     */
    var padding = 0f
        private set

    private var insetForPadding = false
    private var insetForRadius = true

    private var background: ColorStateList? = null

    var colors: ColorStateList?
        get() = background
        set(color) {
            setBackground(color)
            invalidateSelf()
        }

    @get:ColorInt
    @setparam:ColorInt
    var color: Int
        get() = paint.color
        set(value) {
            // Assigning paint.color also replaces alpha, so the alpha set through setAlpha is
            // saved and restored, e.g. alpha 128 then opaque red draws red at alpha 128.
            val alpha = paint.alpha
            paint.color = value
            paint.alpha = alpha
            invalidateSelf()
        }

    private val path = Path()

    /**
     * Set whenever bounds or radii change, so several changes before a draw cost one rebuild.
     */
    private var pathDirty = true

    /**
     * An x and y radius for each corner, in Path.addRoundRect order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private val radii = FloatArray(8) { 0f }

    private fun updatePath() {
        path.reset()
        path.addRoundRect(boundsF, radii, Path.Direction.CCW)
        pathDirty = false
    }

    private fun path(): Path {
        if (pathDirty) updatePath()
        return path
    }

    private fun setBackground(color: ColorStateList?) {
        // A null list becomes transparent, and the color for the current state is resolved right
        // away so draw needs no lookup.
        val c = color ?: ColorStateList.valueOf(Color.TRANSPARENT)
        this.paint.color = c.getColorForState(state, c.defaultColor)
        this.background = c
    }

    fun setPadding(padding: Float, insetForPadding: Boolean, insetForRadius: Boolean) {
        // Returns early when nothing changed, skipping the bounds update and redraw.
        if (padding == this.padding &&
            this.insetForPadding == insetForPadding &&
            this.insetForRadius == insetForRadius
        ) return

        this.padding = padding
        this.insetForPadding = insetForPadding
        this.insetForRadius = insetForRadius

        updateBounds(null)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        var clearColorFilter = false
        // The tint filter is used only when no filter came through setColorFilter, and only for
        // this draw; clearing it afterwards leaves that slot empty for an explicit filter.
        if (tintFilter != null && paint.colorFilter == null) {
            paint.colorFilter = tintFilter
            clearColorFilter = true
        }

        canvas.drawPath(path(), paint)

        if (clearColorFilter) {
            paint.colorFilter = null
        }
    }

    private fun updateBounds(bounds: Rect?) {
        var rect = bounds
        // Null means reuse the current bounds, as setPadding and setRadius pass when only the
        // shape settings changed.
        if (rect == null) rect = getBounds()

        boundsF.set(
            rect.left.toFloat(),
            rect.top.toFloat(),
            rect.right.toFloat(),
            rect.bottom.toFloat(),
        )
        boundsI.set(rect)

        // Padding is rounded up before insetting, e.g. padding 2.3 on 0,0,100,50 gives a path
        // rectangle of 3,3,97,47.
        if (this.insetForPadding) {
            boundsI.inset(
                ceil(padding.toDouble()).toInt(),
                ceil(padding.toDouble()).toInt(),
            )
            boundsF.set(boundsI)
        }
        pathDirty = true
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateBounds(bounds)
        pathDirty = true
    }

    override fun getOutline(outline: Outline) {
        // Uses the same path as draw, so shadows and clipping follow the drawn shape.
        outline.setConvexPath(path())
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        paint.colorFilter = cf
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    fun setRadius(radius: Float) {
        radii[0] = radius
        radii[1] = radius
        radii[2] = radius
        radii[3] = radius
        radii[4] = radius
        radii[5] = radius
        radii[6] = radius
        radii[7] = radius
        pathDirty = true
        updateBounds(null)
        invalidateSelf()
    }

    fun setRadii(radii: FloatArray) {
        // Anything but exactly eight values throws IllegalArgumentException; this does not call
        // invalidateSelf, so the new corners appear at the next draw.
        require(radii.size == this.radii.size)
        this.radii[0] = radii[0]
        this.radii[1] = radii[1]
        this.radii[2] = radii[2]
        this.radii[3] = radii[3]
        this.radii[4] = radii[4]
        this.radii[5] = radii[5]
        this.radii[6] = radii[6]
        this.radii[7] = radii[7]
        pathDirty = true
    }

    private var tint: ColorStateList? = null

    /**
     * SRC_IN by default, so a tint color replaces the fill color inside the shape.
     */
    private var tintMode: PorterDuff.Mode? = PorterDuff.Mode.SRC_IN

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        tintFilter = createTintFilter(tint, tintMode)
        invalidateSelf()
    }

    override fun setTintMode(tintMode: PorterDuff.Mode?) {
        this.tintMode = tintMode
        tintFilter = createTintFilter(tint, tintMode)
        invalidateSelf()
    }

    private var tintFilter: PorterDuffColorFilter? = null

    /**
     * Returns true when a redraw is needed, which is always the case while both a tint and a mode
     * are set, since the filter is rebuilt for the new state.
     */
    override fun onStateChange(stateSet: IntArray): Boolean {
        var invalidateSelf = false
        if (background != null) {
            val newColorForState = background!!.getColorForState(
                stateSet, background!!.defaultColor
            )
            if (newColorForState != paint.color) {
                invalidateSelf = true
                paint.color = newColorForState
            }
        }

        if (tint != null && tintMode != null) {
            tintFilter = createTintFilter(tint, tintMode)
            invalidateSelf = true
        }
        return invalidateSelf
    }

    /**
     * Stateful when either color list varies by state, so that state changes reach onStateChange.
     */
    override fun isStateful(): Boolean {
        return (tint != null && tint!!.isStateful) ||
                (background != null && background!!.isStateful) ||
                super.isStateful()
    }

    private fun createTintFilter(
        tint: ColorStateList?,
        tintMode: PorterDuff.Mode?
    ): PorterDuffColorFilter? {
        if (tint == null || tintMode == null) {
            return null
        }

        val color = tint.getColorForState(getState(), Color.TRANSPARENT)
        return PorterDuffColorFilter(color, tintMode)
    }

}
