/*
 * Builds the small and large premium badges as TextViews that show the same label string in white
 * on the same background drawable. They differ only in text appearance and horizontal padding.
 * Each Context builder sets these defaults first and then runs initView, and the View overloads
 * forward to the view's context.
 */
package com.obledex.app.core.android.widget.premium

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.obledex.app.ui.foundation.R
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.dsl.core.textView
import splitties.views.horizontalPadding
import splitties.views.setTextAppearance as setTextAppearanceCompat
import splitties.views.textColor
import splitties.views.textResource

// Mini banner
fun Context.premiumBannerMini(initView: TextView.() -> Unit = {}) = textView(id = View.NO_ID) {
    setTextAppearanceCompat(R.style.Text_Overline_Bold)
    textResource = R.string.elo_plus_label
    textColor = Color.WHITE
    // dip converts density-independent units to pixels, so 4 becomes 8 pixels at a screen density
    // of 2.
    horizontalPadding = dip(4)
    background = drawable(R.drawable.premium_banner_background_mini)
    // initView runs last, so any property the caller sets overrides the defaults above.
    initView(this)
}
fun View.premiumBannerMini(initView: TextView.() -> Unit = {}) = context.premiumBannerMini(initView)

// Maxi banner
fun Context.premiumBannerMaxi(initView: TextView.() -> Unit = {}) = textView(id = View.NO_ID) {
    setTextAppearanceCompat(R.style.Text_Sub1)
    textResource = R.string.elo_plus_label
    textColor = Color.WHITE
    horizontalPadding = dip(6)
    background = drawable(R.drawable.premium_banner_background_mini)
    initView(this)
}
fun View.premiumBannerMaxi(initView: TextView.() -> Unit = {}) = context.premiumBannerMaxi(initView)
