/*
 * Maps each Icon variant to a Drawable for the given context, so binding code can turn an Icon
 * value into something a view can show. Most variants load a fixed drawable resource through
 * Context.getDrawable, which may return null, hence the nullable result.
 */
package com.obledex.app.core.android.databinding

import android.content.Context
import android.graphics.drawable.Drawable

import com.obledex.app.core.android.drawable.IndeterminateCircularProgressDrawable
import com.obledex.app.core.drawable.Icon
import com.obledex.app.ui.assets.R

internal fun Icon.drawable(context: Context): Drawable? {
    // The when is an expression with no else branch, so every Icon subtype must be listed here,
    // and adding a new subtype fails to compile until a branch is added.
    return when (this) {
        is Icon.Spinning -> {
            // Unlike the resource icons, each call builds a new progress drawable and starts its
            // animation before returning, so every caller gets its own instance that is already
            // spinning.
            IndeterminateCircularProgressDrawable(context).apply {
                start()
            }
        }

        is Icon.Check -> {
            context.getDrawable(R.drawable.icon_check)
        }

        is Icon.Close -> {
            context.getDrawable(R.drawable.icon_close)
        }

        is Icon.InfoCircle -> {
            context.getDrawable(R.drawable.icon_info_circle)
        }

        is Icon.Play -> {
            context.getDrawable(R.drawable.icon_play)
        }

        is Icon.Settings -> {
            context.getDrawable(R.drawable.icon_settings)
        }

        is Icon.StarFilled -> {
            context.getDrawable(R.drawable.icon_star_filled)
        }

        is Icon.ExpandMore -> {
            context.getDrawable(R.drawable.icon_expand_more)
        }

        is Icon.ExpandLess -> {
            context.getDrawable(R.drawable.icon_expand_less)
        }

        is Icon.Lock -> {
            context.getDrawable(R.drawable.icon_lock)
        }

        is Icon.GroupAdd -> {
            context.getDrawable(R.drawable.icon_group_add)
        }

        is Icon.Chat -> {
            context.getDrawable(R.drawable.icon_chat_lines)
        }

        is Icon.GroupAdmin -> {
            context.getDrawable(R.drawable.icon_group_admin_filled)
        }

        is Icon.Plus -> {
            context.getDrawable(R.drawable.icon_add)
        }

        is Icon.NavigateBack -> {
            context.getDrawable(R.drawable.icon_arrow_back)
        }

        is Icon.NavigateNext -> context.getDrawable(R.drawable.icon_arrow_next)
        is Icon.Search -> context.getDrawable(R.drawable.icon_search)
        is Icon.PersonAdd -> context.getDrawable(R.drawable.icon_person_add)
        is Icon.Key -> context.getDrawable(R.drawable.icon_key)
        is Icon.ChevronRight -> context.getDrawable(R.drawable.icon_chevron_right)
    }
}
