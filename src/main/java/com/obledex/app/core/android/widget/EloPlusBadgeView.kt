/*
 * Shows a small white-text badge on a rounded background painted with a horizontal two-color
 * gradient, and switches to a flat tint when disabled. The drawable calls the shader factory with
 * its current size, so the gradient always spans the badge width. Disabling removes that factory
 * and tints with the injected color scheme's neutral state list; enabling restores the factory and
 * clears the tint.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.widget.TextView
import com.obledex.app.core.ColorScheme
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import splitties.resources.color
// Aliased so the splitties extension is used instead of TextView's own member
import splitties.views.setTextAppearance as setTextAppearanceCompat

class EloPlusBadgeView(context: Context) : TextView(context), KoinComponent {

    private val colorScheme by inject<ColorScheme>()

    /**
     * The drawable calls this whenever its bounds change, so the gradient is rebuilt to run from x
     * 0 to the current width; the resource named color2 is the start color at the left edge.
     */
    private val gradientShaderFactory = object : ShapeDrawable.ShaderFactory() {

        override fun resize(width: Int, height: Int): Shader {
            val color1 = this@EloPlusBadgeView.context.color(R.color.premium_gradient_color2)
            val color2 = this@EloPlusBadgeView.context.color(R.color.premium_gradient_color1)
            return LinearGradient(0f, 0f, width.toFloat(), 0f, color1, color2, Shader.TileMode.CLAMP)
        }

    }

    /**
     * This is 6 dp in pixels, e.g. 12 px at density 2. The same value fills all eight radii, an x
     * and a y for each corner.
     */
    private val cornerRadius = resources.displayMetrics.density * 6f

    private val eloPlusBackground = ShapeDrawable(RoundRectShape(floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius), null, null)).apply {
        shaderFactory = gradientShaderFactory
    }

    init {
        setTextAppearanceCompat(R.style.Text_Overline_Bold)
        setTextColor(Color.WHITE)
        setText(R.string.elo_plus_label)

        background = eloPlusBackground

        val density = resources.displayMetrics.density
        // Horizontal padding is 10 dp and vertical padding is 4 dp, e.g. 20 and 8 px at density 2.
        setPadding((density * 10).toInt(), (density * 4).toInt(), (density * 10).toInt(), (density * 4).toInt())
    }

    /**
     * Only the background changes here. With no factory the shape paints with its plain paint,
     * tinted by the neutral state list; enabling restores the gradient and removes the tint.
     */
    override fun setEnabled(enabled: Boolean) {
        if (!enabled) {
            eloPlusBackground.shaderFactory = null
            eloPlusBackground.setTintList(colorScheme.neutralColorSL)
        } else {
            eloPlusBackground.shaderFactory = gradientShaderFactory
            eloPlusBackground.setTintList(null)
        }
    }
}
