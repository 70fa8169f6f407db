/*
 * Builder extensions that create buttons for Android view DSL code, each in a `Context` form and a
 * `View` form that forwards to the view's context. Each builder sets the id, applies its preset
 * styling, and then runs `initView` last, so the caller's block can override any preset.
 */
package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.widget.ImageButton
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.toColorStateList
import org.koin.core.context.GlobalContext
import splitties.views.dsl.core.wrapCtxIfNeeded

inline fun Context.gradientButton(
    id: Int = View.NO_ID,
    initView: GradientButton.() -> Unit = {}
): GradientButton = GradientButton(this).apply { this.id = id }.also(initView)

inline fun View.gradientButton(
    id: Int = View.NO_ID,
    initView: GradientButton.() -> Unit = {}
): GradientButton = context.gradientButton(id, initView)


inline fun Context.defaultButton(
    id: Int = View.NO_ID,
    initView: DefaultButton.() -> Unit = {}
): DefaultButton {
    val btn = DefaultButton(this)
    btn.id = id
    return btn.also(initView)
}

inline fun View.defaultButton(
    id: Int = View.NO_ID,
    initView: DefaultButton.() -> Unit = {}
): DefaultButton = context.defaultButton(id, initView)

inline fun Context.textButton(
    id: Int = View.NO_ID,
    initView: DefaultButton.() -> Unit = {}
): DefaultButton {
    // Uses the three-argument constructor with no attribute set and style 0, then applies
    // text-button styling in the scheme's secondary colors before `initView`.
    val view = DefaultButton(this, null, 0)
    view.id = id
    view.makeTextButton(view.colorScheme.secondaryColorSL)
    return view.also(initView)
}

inline fun View.textButton(
    id: Int = View.NO_ID,
    initView: DefaultButton.() -> Unit = {}
): DefaultButton = context.textButton(id, initView)

inline fun Context.toolbarIconButton(
    id: Int = View.NO_ID,
    initView: ImageButton.() -> Unit = {}
): ImageButton {
    // Passing 0 asks splitties for no theme overlay, so the context is used as is.
    val ctx = wrapCtxIfNeeded(0)

    // Fetches the scheme from Koin's global container, so Koin must be started before this runs.
    val scheme = GlobalContext.get().get<ColorScheme>()

    return ImageButton(ctx).apply {
        this.id = id
        // A ripple with no content and no mask, tinted with the scheme's light primary color.
        background = RippleDrawable(scheme.primaryLightColor.toColorStateList(), null, null)
        elevation = 0f
        // 36dp minimum touch size
        val size = 36f
        // Converts dp to pixels, truncating: at density 2.75, 36 × 2.75 gives 99 px.
        minimumWidth = (context.resources.displayMetrics.density * size).toInt()
        minimumHeight = (size * context.resources.displayMetrics.density).toInt()
    }.also(initView)
}

inline fun View.toolbarIconButton(
    id: Int = View.NO_ID,
    initView: ImageButton.() -> Unit = {}
): ImageButton = context.toolbarIconButton(id, initView)

inline fun Context.iconButton(
    id: Int = View.NO_ID,
    icon: Drawable? = null,
    isBig: Boolean = false,
    initView: DefaultButton.() -> Unit = {},
): DefaultButton {
    val view = DefaultButton(this)
    view.id = id
    // `isBig` picks `Size.Big`, and otherwise `Size.Normal`. A null icon is passed on unchanged.
    view.makeIconButton(
        icon = icon,
        size = if (isBig) BaseButton.Size.Big else BaseButton.Size.Normal
    )
    return view.also(initView)
}

inline fun View.iconButton(
    id: Int = View.NO_ID,
    icon: Drawable? = null,
    isBig: Boolean = false,
    initView: DefaultButton.() -> Unit = {},
): DefaultButton = context.iconButton(id, icon, isBig, initView)
