/*
 * Builders for an indeterminate CircularProgressIndicator, created from a Context or from a View's
 * context, with both applying identical styling. The ColorScheme comes from Koin's global context,
 * so Koin must be started before either builder is called. initView runs last, so the caller's
 * changes override the defaults set here.
 */
@file:JvmName("ProgressBarDslKt")

package com.obledex.app.core.android.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.withAlpha
import com.google.android.material.progressindicator.CircularProgressIndicator
import org.koin.core.context.GlobalContext

inline fun Context.circularProgressIndicator(
    id: Int = View.NO_ID,
    initView: CircularProgressIndicator.() -> Unit = {}
): CircularProgressIndicator {
    val view = CircularProgressIndicator(this)
    view.id = id
    view.isIndeterminate = true
    val colorScheme: ColorScheme = GlobalContext.get().get()
    val contentColor = colorScheme.contentColor
    // Three indicator colors: the content color, then the same color at 75% and at 50% alpha. In
    // indeterminate mode the indicator cycles through them.
    view.setIndicatorColor(contentColor, contentColor.withAlpha(0.75f), contentColor.withAlpha(0.5f))
    // This is a 2dp track truncated to pixels: at density 2.75 it gives 5.5, which becomes 5. With
    // a transparent track and zero inset, only the spinning arc is drawn, flush with the view's
    // bounds.
    view.trackThickness = (2 * view.context.resources.displayMetrics.density).toInt()
    view.trackColor = Color.TRANSPARENT
    view.indicatorInset = 0
    view.initView()
    return view
}

/**
 * The same as the Context variant, but it uses this view's context.
 */
inline fun View.circularProgressIndicator(
    id: Int = View.NO_ID,
    initView: CircularProgressIndicator.() -> Unit = {}
): CircularProgressIndicator {
    val view = CircularProgressIndicator(context)
    view.id = id
    view.isIndeterminate = true
    val colorScheme: ColorScheme = GlobalContext.get().get()
    val contentColor = colorScheme.contentColor
    view.setIndicatorColor(contentColor, contentColor.withAlpha(0.75f), contentColor.withAlpha(0.5f))
    view.trackThickness = (2 * view.context.resources.displayMetrics.density).toInt()
    view.trackColor = Color.TRANSPARENT
    view.indicatorInset = 0
    view.initView()
    return view
}
