package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.google.android.material.button.MaterialButton
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.ui.foundation.R
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import kotlin.math.roundToInt

/**
 * A borderless [MaterialButton] showing only its text; while [isSpinning] a progress spinner stands before the text.
 */
open class TextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.defaultTextButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    private val spinningDrawable = IndeterminateCircularProgressDrawable(context)
    private var originalIcon: Drawable? = null

    var spinningPadding: Int = 0

    @ColorInt
    var spinningTint: Int = 0

    var isSpinning: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                originalIcon = icon
                spinningDrawable.setTint(if (spinningTint == 0) currentTextColor else spinningTint)
                val diameter = (textSize.roundToInt() - spinningPadding * 2).coerceAtLeast(1)
                spinningDrawable.setBounds(0, 0, diameter, diameter)
                spinningDrawable.start()
                icon = spinningDrawable
            } else {
                spinningDrawable.stop()
                icon = originalIcon
                originalIcon = null
            }
        }

    init {
        backgroundTintList = Color.TRANSPARENT.toColorStateList()
        elevation = 0f
        attrs?.obtainStyledAttributes(context, R.styleable.TextButton, defStyleAttr)?.run {
            spinningPadding = getDimensionPixelSize(R.styleable.TextButton_spinningPadding, 0)
            spinningTint = getColor(R.styleable.TextButton_spinningTint, 0)
            isSpinning = getBoolean(R.styleable.TextButton_spinning, false)
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isSpinning) spinningDrawable.start()
    }

    override fun onDetachedFromWindow() {
        spinningDrawable.stop()
        super.onDetachedFromWindow()
    }
}
