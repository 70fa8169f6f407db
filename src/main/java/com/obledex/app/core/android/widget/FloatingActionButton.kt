/*
 * Extends the Material floating action button with a spinning state that swaps the icon for an
 * indeterminate circular progress drawable and swaps it back. The spinning padding, tint and
 * initial spinning flag are read from styled attributes. The animation starts and stops with
 * window attachment, and a disabled button is drawn at 30% alpha.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.ui.foundation.R
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import kotlin.math.roundToInt

open class FloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.defaultFloatingActionButtonStyle
) : com.google.android.material.floatingactionbutton.FloatingActionButton(context, attrs, defStyleAttr) {

    private var originalDrawable: Drawable? = null
    private val spinningDrawable: IndeterminateCircularProgressDrawable = IndeterminateCircularProgressDrawable(context)

    var spinning: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value

            // The ring is a square whose side is the height minus the padding on both sides,
            // centred in the view. For example, a 56 px button with 8 px padding gives a 40 px
            // ring at left and top 8. The size is read when spinning turns on, so it reflects the
            // layout at that moment.
            if (value) {
                val diameter = height - spinningPadding * 2
                val left = (width * 0.5f - diameter * 0.5f).roundToInt()
                val top = (height * 0.5f - diameter * 0.5f).roundToInt()
                // A tint of 0 means unset. It then falls back to the icon tint's default color, or
                // to black if there is no icon tint.
                val tint = if (spinningTint == 0) imageTintList?.defaultColor ?: Color.BLACK else spinningTint
                spinningDrawable.setTint(tint)
                spinningDrawable.setBounds(left, top, left + diameter, top + diameter)
                spinningDrawable.start()

                // The current icon is saved so that turning spinning off can restore it.
                originalDrawable = drawable
                setImageDrawable(spinningDrawable)
            } else {
                spinningDrawable.stop()
                setImageDrawable(originalDrawable)
            }
        }

    var spinningPadding: Int = 0

    @ColorInt
    var spinningTint: Int = 0

    init {
        if (attrs != null) {
            attrs.obtainStyledAttributes(context, R.styleable.FloatingActionButton, defStyleAttr)?.run {
                spinningPadding = getDimensionPixelSize(R.styleable.FloatingActionButton_spinningPadding, 0)
                spinningTint = getColor(R.styleable.FloatingActionButton_spinningTint, 0)
                // This is read last so that spinning, if set, starts with the padding and tint
                // already applied.
                spinning = getBoolean(R.styleable.FloatingActionButton_spinning, false)

                recycle()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This restarts the animation that detaching stopped, if the button is still spinning.
        if (spinning) {
            spinningDrawable.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        spinningDrawable.stop()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setAlpha(if (enabled) 1f else 0.3f)
    }
}
