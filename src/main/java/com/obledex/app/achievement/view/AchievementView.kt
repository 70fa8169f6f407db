/*
 * Draws an achievement title as a rounded pill with centred, ellipsised text, an optional gradient
 * progress fill, a row of tinted overlap bitmaps for the other levels of a multi-level
 * achievement, and an optional "layered" effect of two tilted translucent copies behind the pill.
 * Property setters store state, then rebuild the per-level color filters and the progress
 * gradient, request a new layout, or just invalidate. onMeasure writes sizes into the shared
 * Metrics object, and onSizeChanged and onLayout turn those sizes into rects, clip paths, a
 * rotation angle and truncated text. onDraw only reads these results, so a change that alters size
 * must pass through requestLayout before the drawing matches it.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider

import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.toRect
import androidx.core.math.MathUtils

import com.obledex.app.achievement.R
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.android.resources.TextAppearance
import com.obledex.app.core.business.achievement.model.ColorList
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.logging.logger
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.lerp
import com.obledex.app.core.utils.resolveColor

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The JvmOverloads constructors let the view be inflated from XML, and titleStyle is the default
 * style attribute when none is given.
 */
@Suppress("unused")
class AchievementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.obledex.app.ui.foundation.R.attr.titleStyle
) : View(context, attrs, defStyleAttr) {
    private val logger by logger()

    /**
     * Width depends on the measured text, so a change triggers a new layout, which in turn
     * re-truncates the text in updateMetrics.
     */
    var text: CharSequence? = null
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * Compared by identity, so assigning an equal but distinct ColorList still rebuilds the
     * filters and the gradient; no layout is requested because colors do not affect size.
     */
    var titleColors: ColorList? = ColorList(0xff000000.toInt())
        set(value) {
            if (field === value) return
            field = value
            updateColorFilters()
            updateProgressMetrics()
        }

    /**
     * There is no setter here, so a new value shows only on the next draw that something else
     * triggers.
     */
    var textColors: ColorList? = ColorList(0xffffffff.toInt())

    var progress: Float? = null
        set(value) {
            if (field == value) return
            // Null means no progress bar; any other value is stored clamped, so 1.4f becomes 1f
            // and -1f becomes 0f.
            field = value?.let { MathUtils.clamp(it, 0f, 1f) }
            updateProgressMetrics()
            invalidate()
        }

    var overlap: Float? = null
        set(value) {
            if (field == value) return
            // A layout is needed only when overlap switches between null and a value, because
            // onMeasure checks only whether it is null; a negative value is stored as null.
            if (field == null || value == null || value < 0f) requestLayout()
            field = value
                ?.takeIf { it >= 0f }
                ?.let { MathUtils.clamp(it, 0f, 1f) }
            invalidate()
        }

    /**
     * Read only in onDraw, and assigning it does not invalidate.
     */
    var gravity = GRAVITY_START

    var textAppearance: TextAppearance? = null
        get() = field
        set(value) {
            field = value
        }

    var title: Title? = null
        get() = field
        set(value) {
            field = value
            // Resets the multi-level state so the title draws as a single plain badge; each
            // assignment goes through its own setter, which requests layout or redraw as needed.
            if (value != null) {
                text = value.name
                textColors = ColorList(value.textColor)
                titleColors = ColorList(value.backgroundColor)
                overlap = null
                progress = null
                level = 1
                levelCount = 1
                effect = value.badgeEffect
            }
        }

    var level = 1
        set(value) {
            if (field == value) return
            // Clamped to at least 1; progressLevel further caps it at levelCount when drawing.
            field = max(value, 1)
            updateColorFilters()
            updateProgressMetrics()
            requestLayout()
        }

    var levelCount = 1
        set(value) {
            if (field == value) return
            field = max(1, value)
            updateColorFilters()
            requestLayout()
        }

    var effect: String? = null
        get() = field
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    /**
     * Applies the style to textPaint right away; the font callback passed here ignores both
     * success and failure, and the layout request re-measures the text with the new paint.
     */
    fun updateTextAppearance(textAppearanceId: Int) {
        textAppearance = TextAppearance(context, textAppearanceId)
        textAppearance?.updateDrawState(context, textPaint, TextAppearanceFontCallback())
        requestLayout()
    }

    private fun updateColorFilters() {
        // Builds one MULTIPLY filter per level. Levels below `level` are tinted with their own
        // title color and the rest with the neutral color; e.g. level 2 of 4 tints indices 0 and 1
        // and leaves indices 2 and 3 neutral.
        colorFilters = Array<ColorFilter>(levelCount) { i ->
            val tint = if (i < level) titleColor(i) else disabledBackgroundColor
            PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY)
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Overlap determines how much the badges are overlapped.
        // It is 0-1 (0 = no overlap, 1 = full overlap).
        val hasOverlap = overlap != null && levelCount > 1
        val preferredHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> measuredHeight
            else -> {
                // fontMetrics.top is negative, so its absolute value plus bottom gives the full
                // line height.
                val textHeight = (abs(textPaint.fontMetrics.top) + textPaint.fontMetrics.bottom).toInt()
                val unboundedHeight = paddingTop + paddingBottom + textHeight
                when (heightMode) {
                    MeasureSpec.AT_MOST -> unboundedHeight.coerceAtLeast(minimumHeight).coerceAtMost(measuredHeight)
                    else -> unboundedHeight.coerceAtLeast(minimumHeight)
                }
            }
        }
        metrics.badgeHeight = preferredHeight
        metrics.radius = preferredHeight / 2f
        // Overlap bitmaps are drawn at badge height, so their width follows from the bitmap's
        // aspect ratio.
        metrics.overlapWidth = computeOverlapWidth(preferredHeight)
        // Each following overlap steps by 80% of an overlap's width, so with an overlap width of
        // 20px consecutive bitmaps are 16px apart and the rest of each one sits under the next.
        metrics.overlapOffset = OVERLAP_OFFSET_SCALE * metrics.overlapWidth
        // A 2dp gap separates overlaps from the badge only for the enabled layered effect with
        // more than one level.
        metrics.overlapBadgeGap = if (isEnabled && effect == "layered" && hasOverlap) {
            context.dpToPx(2f).toFloat()
        } else {
            0f
        }
        metrics.effectSize = computeEffectHeight().toFloat()

        val drawableProgressLevel = progressLevel()
        val highlightLevel = (progressLevel() - 1).coerceIn(0, levelCount - 1)
        // With overlaps on both sides of the badge, both sides need a gap. For 3 levels, level 2
        // gives 2 gaps, and level 1 or 3 gives one gap because the overlaps sit on one side only.
        metrics.overlapBadgeGapTotal = when {
            !hasOverlap || levelCount == 1 -> 0f
            drawableProgressLevel in 2..<levelCount -> 2 * metrics.overlapBadgeGap
            drawableProgressLevel > 1 || drawableProgressLevel < levelCount -> metrics.overlapBadgeGap
            else -> 0f
        }
        val visibleOverlapCount = if (hasOverlap) levelCount - 1 else 0
        // The badge shifts right by one step for each level drawn to its left; at level 3, two
        // steps.
        metrics.badgeStartOffset = if (hasOverlap) {
            highlightLevel * metrics.overlapOffset
        } else {
            0f
        }
        val textWidth = text?.let { textPaint.measureText(it, 0, it.length) } ?: 0f
        // Rounded up so the badge width computed below never leaves a fractional pixel for the
        // extras.
        metrics.extraWidth = ceil(
            visibleOverlapCount * metrics.overlapOffset +
                metrics.effectSize +
                metrics.overlapBadgeGapTotal
        )

        measuredWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> measuredWidth
            else -> {
                val unboundedWidth = (ceil(textWidth).toInt() + paddingStart + paddingEnd) + metrics.extraWidth.toInt()
                when (widthMode) {
                    MeasureSpec.AT_MOST -> unboundedWidth.coerceAtMost(measuredWidth)
                    else -> unboundedWidth
                }
            }
        }
        // The badge takes whatever width is left after overlaps, effect and gaps, including under
        // an EXACTLY spec.
        metrics.badgeWidth = measuredWidth - metrics.extraWidth.toInt()
        // The layered effect adds height above and below the badge; under EXACTLY the given height
        // is kept as is.
        val finalHeight = adjustSizeForEffect(preferredHeight, heightMode, measuredHeight)
        logger.debug { "onMeasure($text) -> ${measuredWidth}x$finalHeight" }
        setMeasuredDimension(measuredWidth, finalHeight)
    }

    private fun adjustSizeForEffect(preferredHeight: Int, heightMode: Int, measuredHeight: Int): Int {
        if (heightMode == MeasureSpec.EXACTLY) return preferredHeight
        val effectHeight = computeEffectHeight()
        return when (heightMode) {
            MeasureSpec.AT_MOST -> (preferredHeight + effectHeight).coerceAtMost(measuredHeight)
            else -> preferredHeight + effectHeight
        }
    }

    private fun computeEffectHeight(): Int {
        // 3dp on each side, so updateMetrics insets the badge by half of this value.
        return if (isEnabled && effect == "layered") 2 * context.dpToPx(3f) else 0
    }

    private fun computeOverlapWidth(height: Int): Int {
        val overlapWidth = height * (titleOverlap.width.toFloat() / titleOverlap.height)
        return ceil(overlapWidth.toDouble()).toFloat().toInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMetrics()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateMetrics()
    }

    private fun updateMetrics() {
        val effectHeight = computeEffectHeight()
        // Half of the effect height is the inset on each side, leaving room for the tilted effect
        // copies to stick out.
        val insetY = effectHeight / 2f
        with(metrics) {
            // The effect rect is as wide as the badge plus both insets and starts at x = 0, so it
            // reaches past the badge on both ends.
            effectRect.set(
                0f,
                insetY,
                (badgeWidth + effectHeight).toFloat(),
                (badgeHeight + insetY)
            )
            badgeRect.set(
                insetY,
                insetY,
                badgeWidth + insetY,
                badgeHeight + insetY
            )
            backgroundClipPath.reset()
            backgroundClipPath.addRoundRect(badgeRect, radius, radius, Path.Direction.CW)
            // The overlap bitmap is drawn at the left edge with the badge's vertical extent;
            // onDraw and drawOverlaps move it with translations.
            overlapBounds = Rect(
                0,
                badgeRect.top.toInt(),
                overlapWidth,
                badgeRect.bottom.toInt()
            )
            // Angle whose tilt lifts one end of the effect rect by about the inset; e.g. an inset
            // of 3 and a badge 200 wide give atan(3/100), about 1.7°.
            layeredEffectDegrees = Math.toDegrees(atan2(insetY.toDouble(), badgeWidth / 2.0)).toFloat()
            // Inside with(metrics), a bare `text` means metrics.text, so the view's own text needs
            // the explicit label.
            val textToDraw = this@AchievementView.text ?: ""
            val contentWidth = width - paddingStart - paddingEnd - extraWidth
            textCharCount = textPaint.breakText(textToDraw, 0, textToDraw.length, true, contentWidth, null)
            // If only part fits, one fitting character is replaced by "…", so the result has
            // exactly textCharCount characters and the draw range 0..textCharCount covers all of
            // it. When nothing fits, the full text is kept but the count is 0, so nothing is
            // drawn.
            text = if (textCharCount > 0 && textCharCount < textToDraw.length) {
                textToDraw.subSequence(0, textCharCount - 1).toString() + "…"
            } else {
                textToDraw
            }
            textWidth = textPaint.measureText(text, 0, textCharCount)
            // top is negative, so this value is bottom minus |top|, usually negative.
            textHeight = textPaint.fontMetrics.bottom + textPaint.fontMetrics.top
            with(textCoords) {
                val left = badgeRect.left + paddingLeft
                val top = badgeRect.top + paddingTop
                val right = badgeRect.right - paddingRight
                val bottom = badgeRect.bottom - paddingBottom
                x = (left + (right - left) / 2f) - textWidth / 2f
                // Places the baseline so that the font's top-to-bottom box is centred. For
                // example, top -30 and bottom 8 give -22, so a centre of 20 puts the baseline at
                // 31 and the box spans 1 to 39.
                y = (top + (bottom - top) / 2f) - textHeight / 2f
            }
        }
        updateProgressMetrics()
    }

    private fun updateProgressMetrics() {
        with(metrics) {
            val radius = radius
            progressRectF.set(badgeRect)
            // Starting two radii to the left pushes the fill's own rounded left end outside the
            // clip, so the badge's corner shape shows instead.
            progressRectF.left -= 2 * radius
            // Null progress fills the whole badge; e.g. left 3, width 200 and progress 0.25 put
            // the right edge at 53.
            progressRectF.right = badgeRect.width() * (progress ?: 1f) + badgeRect.left
            progressClipPath.reset()
            progressClipPath.addRoundRect(badgeRect, radius, radius, Path.Direction.CW)
            val tint = titleColor(progressLevel() - 1)
            // A horizontal gradient across the badge, from the current level's title color to its
            // shifted variant, clamped past both ends.
            progressGradient = LinearGradient(
                badgeRect.left,
                0f,
                badgeRect.right,
                0f,
                tint,
                ColorUtils.shift(tint),
                Shader.TileMode.CLAMP
            )
        }
    }

    /**
     * Falls back to -1, which as an ARGB int is opaque white, when titleColors is null.
     */
    private fun titleColor(level: Int) = titleColors?.color(level) ?: -1

    private fun textColor(level: Int) = if (isEnabled) textColors?.color(level) ?: -1 else disabledTextColor

    /**
     * Levels above levelCount are drawn as the last level.
     */
    private fun progressLevel() = minOf(level, levelCount)

    override fun onDraw(canvas: Canvas) {
        val save = canvas.save()
        val radius = metrics.radius
        val drawableProgressLevel = progressLevel()
        val highlightLevel = (drawableProgressLevel - 1).coerceIn(0, levelCount - 1)
        val adjustedProgress = progress ?: -1f
        val adjustedOverlap = overlap ?: 0f
        val overlapOffset = adjustedOverlap * metrics.badgeStartOffset
        // Dimmed emphasised text is used only for a single-badge title with a level above 1 and a
        // progress value.
        val isTextEmphasized = isEnabled && level > 1 && levelCount == 1 && progress != null
        // Centre gravity centres the width that remains once overlaps collapse; lerp moves from
        // the full width at overlap 0 toward the badge width at overlap 1.
        if (gravity == GRAVITY_CENTER && overlap != null && levelCount > 1) {
            val overlappedWidth = lerp(width.toFloat(), metrics.badgeWidth.toFloat(), adjustedOverlap)
            canvas.translate(width * 0.5f - overlappedWidth * 0.5f, 0f)
        }
        // Overlaps are drawn first so the badge paints over them.
        drawOverlaps(canvas, highlightLevel, overlapOffset)
        if (highlightLevel > 0) {
            // As overlap nears 1 the left overlaps collapse under the badge and the badge slides
            // left with them; the gap is added only when overlaps exist to its left.
            canvas.translate(metrics.badgeStartOffset * (1f - adjustedOverlap) + metrics.overlapBadgeGap, 0f)
        } else {
            canvas.translate(metrics.badgeStartOffset, 0f)
        }
        if (isEnabled && progress != null) {
            drawBadgeBackground(
                canvas,
                radius,
                if (isTextEmphasized) titleColor(highlightLevel) else disabledBackgroundColor,
                highlightLevel
            )
            metrics.text?.let { text ->
                if (isTextEmphasized) {
                    textPaint.color = textColor(highlightLevel)
                    textPaint.alpha = (0xff * DIMMED_TITLE_TEXT_COLOR_ALPHA).roundToInt()
                } else {
                    textPaint.color = disabledTextColor
                    textPaint.alpha = 0xff
                }
                canvas.drawText(text, 0, metrics.textCharCount, metrics.textCoords.x, metrics.textCoords.y, textPaint)
            }
            // The clip stays active until the final restoreToCount, so the fill and the text drawn
            // after it are limited to the badge's rounded rect.
            canvas.clipPath(progressClipPath)
            paint.color = titleColor(highlightLevel)
            paint.shader = progressGradient
            paint.alpha = 0xff
            canvas.drawRoundRect(progressRectF, radius, radius, paint)
            paint.shader = null
            metrics.text?.let { text ->
                textPaint.color = textColor(highlightLevel)
                textPaint.alpha = 0xff
                canvas.drawText(text, 0, metrics.textCharCount, metrics.textCoords.x, metrics.textCoords.y, textPaint)
            }
        } else {
            // This branch runs when the view is disabled or progress is null; disabled badges use
            // the neutral colors.
            val isDisabled = (!isEnabled || (adjustedProgress == 0f) && !(level > 1 && levelCount == 1))
            drawBadgeBackground(
                canvas,
                radius,
                if (isDisabled) disabledBackgroundColor else titleColor(highlightLevel),
                highlightLevel
            )
            metrics.text?.let { text ->
                textPaint.color = if (isDisabled) disabledTextColor else textColor(highlightLevel)
                textPaint.alpha = 0xff
                canvas.drawText(text, 0, metrics.textCharCount, metrics.textCoords.x, metrics.textCoords.y, textPaint)
            }
        }
        // Undoes the translations and the progress clip made during this draw.
        canvas.restoreToCount(save)
    }

    private fun drawOverlaps(canvas: Canvas, highlightLevel: Int, overlapOffset: Float) {
        val adjustedOverlap = overlap ?: return
        if (levelCount <= 1) return
        val adjustedOverlap1 = 1f - adjustedOverlap
        // At overlap 1 every overlap is fully hidden under the badge, so nothing is drawn.
        if (adjustedOverlap1 <= 0f) return
        val bitmapCenterX = metrics.overlapWidth / 2f
        val bitmapCenterY = height / 2f
        val overlapSaveCount = canvas.save()
        // Rotating 180° about the first bitmap's centre mirrors the bitmaps on the left, and keeps
        // the first one at x = 0.
        canvas.rotate(180f, bitmapCenterX, bitmapCenterY)
        try {
            for (i in 0..<highlightLevel) {
                // A negative dx in the rotated space moves right on screen, so lower levels step
                // toward the badge by one offset each, scaled down as overlap grows.
                val dx = -(i * metrics.overlapOffset) * adjustedOverlap1
                val overlapSaveCount = canvas.save()
                canvas.translate(dx, 0f)
                titleOverlapPaint.colorFilter = if (isEnabled) colorFilters?.get(i) else disabledColorFilter
                canvas.drawBitmap(titleOverlap, null, metrics.overlapBounds, titleOverlapPaint)
                canvas.restoreToCount(overlapSaveCount)
            }
        } finally {
            canvas.restoreToCount(overlapSaveCount)
        }
        val widthOffset = width - metrics.overlapWidth.toFloat()
        val offsetDiff = highlightLevel + 1
        // At overlap 0 this places the last level flush with the right edge, with each earlier
        // level one offset to the left. For 4 levels at level 2, level 4 sits at width minus the
        // overlap width and level 3 one offset left of it.
        val startOffset = widthOffset - (levelCount - 1 - offsetDiff) * metrics.overlapOffset - overlapOffset
        for (i in offsetDiff..<levelCount) {
            val dx2 = startOffset + (i - offsetDiff) * metrics.overlapOffset * adjustedOverlap1 - metrics.overlapOffset * (1 - adjustedOverlap1)
            val saveCount = canvas.save()
            canvas.translate(dx2, 0f)
            try {
                // A null colorFilters array, left so before any filter rebuild, draws the bitmap
                // untinted.
                titleOverlapPaint.colorFilter = if (isEnabled) colorFilters?.get(i) else disabledColorFilter
                canvas.drawBitmap(titleOverlap, null, metrics.overlapBounds, titleOverlapPaint)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    private fun drawBadgeBackground(
        canvas: Canvas,
        radius: Float,
        color: Int,
        level: Int
    ) {
        // The layered effect draws the effect rect twice at half alpha, tilted in opposite
        // directions about its centre, so the two copies fan out behind the badge.
        if (isEnabled && effect == "layered") {
            paint.color = titleColor(level)
            paint.alpha = 0x80
            with(metrics) {
                val saveCount = canvas.save()
                canvas.rotate(layeredEffectDegrees, effectRect.centerX(), effectRect.centerY())
                try {
                    canvas.drawRoundRect(effectRect, radius, radius, paint)
                } finally {
                    canvas.restoreToCount(saveCount)
                }
                val saveCount2 = canvas.save()
                canvas.rotate(-layeredEffectDegrees, effectRect.centerX(), effectRect.centerY())
                try {
                    canvas.drawRoundRect(effectRect, radius, radius, paint)
                } finally {
                    canvas.restoreToCount(saveCount2)
                }
            }
        }
        // The passed color applies only when enabled; disabled badges always use the neutral
        // color.
        paint.color = if (isEnabled) color else disabledBackgroundColor
        paint.alpha = 0xff
        canvas.drawRoundRect(metrics.badgeRect, radius, radius, paint)
    }

    private class TextAppearanceFontCallback : TextAppearance.FontCallback {
        override fun onFontRetrieved(typeface: Typeface) = Unit
        override fun onFontRetrievalFailed() = Unit
    }

    /**
     * Left as -1 when the view is built without attributes.
     */
    private val styleAttribute: Int = attrs?.styleAttribute ?: -1
    /**
     * The bitmap is loaded once per view, and its aspect ratio sets overlapWidth in onMeasure.
     */
    private val titleOverlap: Bitmap = run {
        @Suppress("DEPRECATION")
        val drawable: Drawable = resources.getDrawable(com.obledex.app.ui.assets.R.drawable.title_overlap_bitmap, null)
        drawable.toBitmap()
    }
    private val disabledBackgroundColor: Int = context.resolveColor(com.obledex.app.ui.foundation.R.attr.neutralColor)
    private val disabledTextColor: Int = context.resolveColor(com.obledex.app.ui.foundation.R.attr.neutralDarkColor)
    /**
     * One shared neutral MULTIPLY filter tints every overlap while the view is disabled.
     */
    private var disabledColorFilter: ColorFilter? = PorterDuffColorFilter(disabledBackgroundColor, PorterDuff.Mode.MULTIPLY)
    private var colorFilters: Array<ColorFilter>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val titleOverlapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressRectF = RectF()
    private val progressClipPath = Path()
    private var progressGradient: LinearGradient? = null
    private val backgroundClipPath = Path()
    /**
     * All fields that the setters touch must be declared before the init block below, because
     * Kotlin runs initializers in declaration order and those setters read metrics, paint and
     * textPaint.
     */
    private val metrics = Metrics()

    /**
     * Attributes are applied only when inflating from XML, and the outline provider is set only
     * then. An absent progress reads -1f, which the setter clamps to 0f, while an absent overlap
     * reads -1f and becomes null.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AchievementView, defStyleAttr, R.style.Title_Big)
            text = typedArray.getText(R.styleable.AchievementView_text)
            progress = typedArray.getFloat(R.styleable.AchievementView_progress, -1f)
            level = typedArray.getInt(R.styleable.AchievementView_level, 0)
            levelCount = typedArray.getInt(R.styleable.AchievementView_levelCount, 1)
            effect = typedArray.getString(R.styleable.AchievementView_effect)
            val textAppearance = typedArray.getResourceId(R.styleable.AchievementView_textAppearance, -1)
            if (textAppearance != -1) {
                updateTextAppearance(textAppearance)
            }
            overlap = typedArray.getFloat(R.styleable.AchievementView_overlap, -1f)
            gravity = typedArray.getInt(R.styleable.AchievementView_gravity, 0)
            typedArray.recycle()
            outlineProvider = AchievementOutlineProvider()
        }
    }

    /**
     * Shared results of onMeasure and updateMetrics that onDraw and the outline provider read; it
     * is mutated in place and never replaced.
     */
    private data class Metrics(
        var badgeWidth: Int = 0,
        var badgeHeight: Int = 0,
        var extraWidth: Float = 0f,
        val badgeRect: RectF = RectF(),
        val effectRect: RectF = RectF(),
        var text: CharSequence? = null,
        var textWidth: Float = 0f,
        var textHeight: Float = 0f,
        var textCharCount: Int = 0,
        val textCoords: PointF = PointF(),
        var radius: Float = 0f,
        var overlapWidth: Int = 0,
        var overlapOffset: Float = 0f,
        var overlapBadgeGap: Float = 0f,
        var overlapBadgeGapTotal: Float = 0f,
        var badgeStartOffset: Float = 0f,
        var effectSize: Float = 0f,
        var layeredEffectDegrees: Float = 0f,
        var overlapBounds: Rect = Rect(),
    )

    /**
     * The outline follows the badge's rounded rect, with toRect rounding its edges to whole
     * pixels, so elevation shadows and outline clipping match the pill and not the overlaps.
     */
    private inner class AchievementOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(metrics.badgeRect.toRect(), metrics.radius)
        }
    }

    companion object {
        /**
         * Integer values read from the gravity attribute in init; only GRAVITY_CENTER changes
         * drawing.
         */
        const val GRAVITY_START = 0
        const val GRAVITY_CENTER = 1
        private const val OVERLAP_OFFSET_SCALE = 0.8f
        /**
         * A dimmed text alpha of 0xff × 0.3, which rounds to 77.
         */
        private const val DIMMED_TITLE_TEXT_COLOR_ALPHA = 0.3f
    }
}
