/*
 * Builds AchievementView instances with shared title defaults: one builder takes a Context
 * receiver and the other a View receiver that uses the view's context. Both apply the theme, id,
 * horizontal padding, text appearance, centred gravity and minimum height. Each runs initView
 * last, so the caller can override any of these defaults.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.view.Gravity
import android.view.View
import com.obledex.app.achievement.R
import splitties.views.dsl.core.wrapCtxIfNeeded

fun Context.titleView(
    id: Int = View.NO_ID, theme: Int = 0, isBig: Boolean = false,
    initView: AchievementView.() -> Unit = {}
): AchievementView {
    // wrapCtxIfNeeded wraps the context in the given theme, and 0 leaves it unwrapped.
    return AchievementView(wrapCtxIfNeeded(theme)).apply {
        this.id = id
        with(if (isBig) 12f else 10f) {
            // Converts 12 or 10 dp to pixels with truncation; at density 2.5, 10 dp gives 25 px.
            // Vertical padding keeps its current values.
            val paddingHorizontal = (this * this@titleView.resources.displayMetrics.density).toInt()
            setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
        }
        updateTextAppearance(
            if (isBig) R.style.Text_Button
            else R.style.Text_Overline_Bold
        )
        gravity = Gravity.CENTER_HORIZONTAL
        // This is 26 or 18 dp, so at density 2 it gives 52 or 36 px.
        minimumHeight = ((if (isBig) 26f else 18f) * this@titleView.resources.displayMetrics.density).toInt()
        initView()
    }
}

fun View.titleView(
    id: Int = View.NO_ID, theme: Int = 0, isBig: Boolean = false,
    initView: AchievementView.() -> Unit = {}
): AchievementView {
    // Same setup as the Context variant, with the theme and density taken from this view's
    // context.
    return AchievementView(context.wrapCtxIfNeeded(theme)).apply {
        this.id = id
        with(if (isBig) 12f else 10f) {
            val paddingHorizontal = (this * this@titleView.context.resources.displayMetrics.density).toInt()
            setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)
        }
        updateTextAppearance(
            if (isBig) R.style.Text_Button
            else R.style.Text_Overline_Bold
        )
        gravity = Gravity.CENTER_HORIZONTAL
        minimumHeight = ((if (isBig) 26f else 18f) * this@titleView.context.resources.displayMetrics.density).toInt()
        initView()
    }
}
