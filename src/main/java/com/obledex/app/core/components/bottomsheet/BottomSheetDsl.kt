/*
 * Builds the small drag handle image for bottom sheets, filled with the color scheme's neutral
 * color.
 */
package com.obledex.app.core.components.bottomsheet

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.obledex.app.core.ColorScheme
import com.google.android.material.shape.MaterialShapeDrawable

import org.koin.core.context.GlobalContext

import splitties.views.dsl.core.imageView

fun Context.bottomSheetHandle(): ImageView = imageView {
    val shapeDrawable = MaterialShapeDrawable().apply {
        // Resolved from the global Koin container, so Koin must be started before this runs.
        val colorScheme: ColorScheme = GlobalContext.get().get()
        fillColor = colorScheme.neutralColorSL
        // Corner size is 2 dp in pixels, e.g. 6 px at density 3.
        setCornerSize(context.resources.displayMetrics.density * 2)
    }
    setImageDrawable(shapeDrawable)
}

fun View.bottomSheetHandle() = context.bottomSheetHandle()
