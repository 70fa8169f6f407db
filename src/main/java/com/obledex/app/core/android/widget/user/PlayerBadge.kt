/*
 * Builds small rounded text badges as TextViews. playerBadge applies the overline text style, a
 * rounded background and tight padding, then runs the caller's initView. newOnEloBadge builds on
 * it to fill the background with the scheme's primary color and show a one-line label. The View
 * overloads only forward to the view's context.
 */
package com.obledex.app.core.android.widget.user

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.ui.foundation.R
import splitties.views.dsl.core.textView
import splitties.views.setTextAppearance

fun Context.playerBadge(
    id: Int = View.NO_ID,
    spacings: Spacings,
    initView: TextView.() -> Unit = {}
) = textView(id) {
    setTextAppearance(R.style.Text_Overline)
    includeFontPadding = false

    background = RoundRectDrawable().apply {
        // The corner radius is 2dp in pixels, so a density of 3 gives a 6px radius.
        setRadius(resources.displayMetrics.density * 2f)
    }

    // Horizontal padding comes from spacings.dip.xxs. Vertical padding is 2dp truncated to whole
    // pixels, so a density of 1.5 gives 3px.
    setPadding(
        spacings.dip.xxs,
        (resources.displayMetrics.density * 2f).toInt(),
        spacings.dip.xxs,
        (2f * resources.displayMetrics.density).toInt()
    )

    // initView runs after the defaults, so the caller can override any of them.
    initView()
}

fun View.playerBadge(
    id: Int = View.NO_ID,
    spacings: Spacings,
    initView: TextView.() -> Unit = {}
) = context.playerBadge(id, spacings, initView)

fun Context.newOnEloBadge(
    id: Int = View.NO_ID,
    spacings: Spacings,
    colorScheme: ColorScheme,
    initView: TextView.() -> Unit = {}
) = playerBadge(id, spacings, initView).apply {
    (background as? RoundRectDrawable)?.color = colorScheme.primaryColor
    // This apply block runs after playerBadge has already called initView. The label, line limit
    // and text color therefore replace anything the caller set there.
    setText(R.string.new_user_label)
    maxLines = 1
    setTextColor(colorScheme.baseColor)
}

fun View.newOnEloBadge(
    id: Int = View.NO_ID,
    spacings: Spacings,
    colorScheme: ColorScheme,
    initView: TextView.() -> Unit = {}
) = context.newOnEloBadge(id, spacings, colorScheme, initView)
