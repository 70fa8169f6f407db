/*
 * Shows a collection of strings as tag chips that wrap onto new lines, one inflated tag layout per
 * string, with 6dp gaps between chips and between rows; assigning items rebuilds all the chips.
 */
package com.obledex.app.feature.news.screen.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obledex.app.core.android.drawable.SpacingDrawable
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.feature.news.databinding.NewsTagItemBinding
import com.google.android.flexbox.FlexboxLayout

class NewsItemTagsView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)

    var items: Collection<String>? = null
        set(value) {
            // This is an identity check, so assigning the same instance does nothing, while a
            // different collection with equal contents still rebuilds every chip.
            if (field === value) return
            field = value

            // Old chips are removed before the null check, so assigning null leaves the view
            // empty.
            removeAllViews()
            if (value == null) return

            value.forEach {
                NewsTagItemBinding.inflate(inflater, this, true).apply {
                    text.text = it
                }
            }
        }

    init {
        val spacingDrawable = SpacingDrawable(context.dpToPx(6f), context.dpToPx(6f))

        dividerDrawableHorizontal = spacingDrawable
        dividerDrawableVertical = spacingDrawable

        // SHOW_DIVIDER_MIDDLE puts the spacing only between chips and between rows, not at the
        // outer edges.
        showDividerVertical = FlexboxLayout.SHOW_DIVIDER_MIDDLE
        showDividerHorizontal = FlexboxLayout.SHOW_DIVIDER_MIDDLE
    }
}
