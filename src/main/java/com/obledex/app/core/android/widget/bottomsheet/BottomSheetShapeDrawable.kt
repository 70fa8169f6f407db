/*
 * Builds a Material shape background for a sheet, with its top two corners rounded to 10 dp and
 * filled with the scheme's base color. Its animator runs from 0 to 1 over 500 ms, copies each
 * fraction into interpolation, which scales the corner size, and calls onChanged so the owner can
 * redraw.
 */
package com.obledex.app.core.android.widget.bottomsheet

import android.animation.ValueAnimator
import android.content.Context
import com.obledex.app.core.ColorScheme
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

internal class BottomSheetShapeDrawable(
    context: Context,
    val isMatchParent: Boolean,
    colorScheme: ColorScheme,
    onChanged: () -> Unit,
) : MaterialShapeDrawable(
    ShapeAppearanceModel().toBuilder()
        .setTopLeftCornerSize(context.resources.displayMetrics.density * 10f)
        .setTopRightCornerSize(context.resources.displayMetrics.density * 10f)
        .build(),
) {

    private var isShapeExpanded: Boolean = true

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 500
        addUpdateListener { animator ->
            interpolation = animator.animatedValue as Float
            onChanged()
        }
    }

    init {
        fillColor = colorScheme.baseColorSL
        // Starts with fully rounded corners.
        interpolation = 1f
        interpolation = 1f
        isShapeExpanded = false
        setPadding(0, 0, 0, 0)
    }

    fun updateTargetState(state: Int) {
    }

}
