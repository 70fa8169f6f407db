/*
 * A MaterialButton that restyles itself through make* calls, each of which sets type, shape,
 * colours and elevation from the injected ColorScheme. It can also swap its icon for an animated
 * spinner. backgroundTint records a colour override and writes it straight to backgroundTintList.
 * The spinner runs while spinning is true and the view is attached, and the displaced icon waits
 * in originalIcon until spinning turns off.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.google.android.material.button.MaterialButton
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.ui.foundation.R
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.roundToInt

/**
 * A [MaterialButton] in the app's styles (default, premium, text, icon, floating action), coloured from the
 * [ColorScheme]; while [spinning] it shows a progress spinner in place of its icon.
 */
open class BaseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr), KoinComponent {

    /**
     * dp is the icon button's width and height and the diameter used for its corners.
     */
    enum class Size(val dp: Int) {
        Normal(36),
        Big(48),
    }

    enum class Type {
        Default,
        Premium,
        Text,
        Icon,
        FloatingAction,
    }

    /**
     * Either a single colour, turned into a ColorStateList when read, or a full list.
     */
    sealed class BackgroundTint {
        data class Color(@ColorInt val color: Int) : BackgroundTint()
        data class Colors(val colors: ColorStateList) : BackgroundTint()

        val colorStateList: ColorStateList
            get() = when (this) {
                is Color -> color.toColorStateList()
                is Colors -> colors
            }
    }

    /**
     * Resolved lazily through Koin on first access, so Koin has to be started before any make*
     * call.
     */
    val colorScheme: ColorScheme by inject()

    var type: Type = Type.Default

    var backgroundTint: BackgroundTint? = null
        set(value) {
            field = value
            if (value != null) backgroundTintList = value.colorStateList
        }

    private val density: Float get() = resources.displayMetrics.density

    private val spinningDrawable = IndeterminateCircularProgressDrawable(context)
    /**
     * Holds the icon that the spinner displaced; null while not spinning.
     */
    private var originalIcon: Drawable? = null

    var spinningPadding: Int = 0

    @ColorInt
    var spinningTint: Int = 0

    var spinning: Boolean = false
        set(value) {
            // Without this guard, a second true would save the spinner itself as originalIcon.
            if (field == value) return
            field = value
            if (value) {
                // The spinner takes the icon's place, sized like the text; 0 tint falls back to the text colour.
                originalIcon = icon
                val tint = if (spinningTint == 0) currentTextColor else spinningTint
                spinningDrawable.setTint(tint)
                // Example: 42 px text, padding 4 and density 2 give 42 - 8 = 34 px, above the 32
                // px floor.
                val diameter = (textSize.roundToInt() - spinningPadding * 2).coerceAtLeast((16 * density).roundToInt())
                spinningDrawable.setBounds(0, 0, diameter, diameter)
                spinningDrawable.start()
                icon = spinningDrawable
            } else {
                // The saved icon is put back, replacing any icon set while spinning.
                spinningDrawable.stop()
                icon = originalIcon
                originalIcon = null
            }
        }

    init {
        // Runs only when inflated with XML attributes; buttons built in code keep the defaults.
        attrs?.obtainStyledAttributes(context, R.styleable.DefaultButton, defStyleAttr)?.run {
            spinningPadding = getDimensionPixelSize(R.styleable.DefaultButton_spinningPadding, 0)
            spinningTint = getColor(R.styleable.DefaultButton_spinningTint, 0)
            // Read after padding and tint, so the setter sizes and tints the spinner with them.
            spinning = getBoolean(R.styleable.DefaultButton_spinning, false)
            recycle()
        }
    }

    private fun pill(size: Int = 0) {
        insetTop = 0
        insetBottom = 0
        // A radius of half the height gives fully round ends, and 48 dp is used when no size is
        // passed. Example: size 36 at density 3 gives 54 px.
        cornerRadius = ((if (size > 0) size else 48) * density * 0.5f).roundToInt()
    }

    private fun makeFilled(type: Type, background: ColorStateList) {
        this.type = type
        pill()
        // Cleared so that an earlier override does not stay recorded after the restyle.
        backgroundTint = null
        backgroundTintList = background
        // Text and icon take the base colour so they stand out on the filled background.
        setTextColor(colorScheme.baseColorSL)
        iconTint = colorScheme.baseColorSL
        elevation = 0f
    }

    fun makeDefault() = makeFilled(Type.Default, colorScheme.primaryColorSL)

    open fun makePremium() = makeFilled(Type.Premium, colorScheme.secondaryColorSL)

    fun makeTextButton(textColor: ColorStateList) {
        type = Type.Text
        pill()
        backgroundTint = null
        backgroundTintList = Color.TRANSPARENT.toColorStateList()
        // 0x33 is about 20 percent alpha, which gives a faint ripple in the text colour.
        rippleColor = textColor.withAlpha(0x33)
        setTextColor(textColor)
        iconTint = textColor
        elevation = 0f
    }

    fun makeIconButton(
        icon: Drawable?,
        iconTint: ColorStateList? = colorScheme.contentColorSL,
        backgroundTintColor: BackgroundTint? = null,
        size: Size = Size.Normal,
    ) {
        type = Type.Icon
        // Example: Big at density 3 gives a 144 px square with an 86 px icon.
        val sizePx = (size.dp * density).roundToInt()
        // With no text and zero padding, the icon is centred in the square.
        text = null
        minWidth = sizePx
        minimumWidth = sizePx
        minHeight = sizePx
        minimumHeight = sizePx
        setPadding(0, 0, 0, 0)
        pill(size.dp)
        iconPadding = 0
        iconGravity = ICON_GRAVITY_TEXT_START
        iconSize = (size.dp * density * 0.6f).roundToInt()
        this.icon = icon
        this.iconTint = iconTint
        // Goes through the backgroundTint setter, so the fill is both recorded and applied; the
        // base colour is used when none is given.
        backgroundTint = backgroundTintColor ?: BackgroundTint.Colors(colorScheme.baseColorSL)
        elevation = 0f
    }

    fun makeIconButton(
        icon: Drawable?,
        iconTint: ColorStateList?,
        backgroundColor: ColorStateList,
        size: Size = Size.Normal,
    ) = makeIconButton(icon, iconTint, BackgroundTint.Colors(backgroundColor), size)

    fun makeFloatingActionButton(icon: Drawable?) {
        makeIconButton(icon, colorScheme.contentColorSL, BackgroundTint.Colors(colorScheme.baseColorSL), Size.Big)
        // Set after makeIconButton, which had set Icon.
        type = Type.FloatingAction
        // 6 dp elevation; every other make* style sets 0.
        elevation = 6 * density
    }

    fun updateBackgroundColor(color: ColorStateList) {
        backgroundTint = BackgroundTint.Colors(color)
    }

    fun updateBackgroundColor(@ColorInt color: Int) {
        backgroundTint = BackgroundTint.Color(color)
    }

    fun updateIconTint(tint: ColorStateList) {
        iconTint = tint
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the spinner that was stopped on detach, if spinning is still true.
        if (spinning) spinningDrawable.start()
    }

    override fun onDetachedFromWindow() {
        // Stops the animation while the button is off screen.
        spinningDrawable.stop()
        super.onDetachedFromWindow()
    }
}
