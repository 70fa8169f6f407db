/*
 * Builds styled text for list rows from string resources or plain text and colors it through the
 * supplied ColorScheme. Each styling method fills a new SpannableStringBuilder, spans all of the
 * appended text, and returns an immutable SpannedString copy. The member, group and date helpers
 * format their content and pass it through infoText, so those lines share the italic neutral-dark
 * style.
 */
package com.obledex.app.core.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import com.obledex.app.core.ColorName
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.Member
import com.obledex.app.ui.foundation.R
import java.util.Date
import java.util.Locale

class TextBuilder(
    val context: Context,
    val colorScheme: ColorScheme
) {

    fun string(@StringRes resId: Int, vararg args: Any): String = context.getString(resId, *args)

    /**
     * Applies the named color to the whole formatted string. start is 0 because the builder is
     * new.
     */
    fun string(color: ColorName, @StringRes resId: Int, vararg args: Any): CharSequence {
        val builder = SpannableStringBuilder()

        val foregroundColor =
            ForegroundColorSpan(colorScheme.get(color))
        var start = builder.length
        builder.append(context.getString(resId, *args))
        builder.setSpan(foregroundColor, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }

    fun infoText(text: CharSequence): CharSequence {
        val builder = SpannableStringBuilder()

        val foregroundColor =
            ForegroundColorSpan(colorScheme.get(ColorName.NEUTRAL_DARK_COLOR))
        var start = builder.length
        // Kotlin evaluates arguments from left to right, so the span start is read as 0 before
        // append runs, and the end is the length after the append. For "abc", the italic span
        // covers 0 to 3.
        builder.setSpan(StyleSpan(Typeface.ITALIC), builder.length, builder.append(text).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(foregroundColor, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }

    /**
     * Applies the same italic, neutral-dark styling as the overload above to the formatted
     * resource string.
     */
    fun infoText(@StringRes resId: Int, vararg args: Any): CharSequence {
        val builder = SpannableStringBuilder()

        val foregroundColor =
            ForegroundColorSpan(colorScheme.get(ColorName.NEUTRAL_DARK_COLOR))
        var start = builder.length
        builder.setSpan(StyleSpan(Typeface.ITALIC), builder.length, builder.append(context.getString(resId, *args)).length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(foregroundColor, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }

    /**
     * The message is trimmed before it is appended, so the spans cover only the trimmed text.
     * Unread messages are bold, and every message gets the content color.
     */
    fun lastChatMessage(text: CharSequence, isUnread: Boolean): CharSequence {
        val builder = SpannableStringBuilder()

        val foregroundColor = ForegroundColorSpan(colorScheme.get(ColorName.CONTENT_COLOR))
        var start = builder.length
        if (isUnread) {
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                builder.length,
                builder.append(text.trim()).length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        } else {
            builder.append(text.trim())
        }
        builder.setSpan(foregroundColor, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return SpannedString(builder)
    }

    /**
     * Returns null when the member has no pending-request label. Otherwise it returns that label
     * styled as info text.
     */
    fun friendRequestPendingText(member: Member): CharSequence? {
        return member.requestPendingLabel(context)?.let { infoText(it) }
    }

    fun memberOfGroups(groups: List<Group>?): CharSequence? {
        // A null list gives null, but an empty list still gives the formatted resource with an
        // empty join. Groups with a null name are dropped, and the rest are joined with ", ".
        return if (groups != null) infoText(R.string.user_item_member_of, groups.mapNotNull { it.name }.joinToString()) else null
    }

    /**
     * The date is formatted as a date only, and its first character is lowercased with the default
     * locale before it is inserted into the resource string.
     */
    fun memberSince(entryDate: Date): CharSequence {
        return infoText(
            context.getString(
                R.string.group_item_entry_date,
                DateUtils.formatDateTime(context, entryDate.time, DateUtils.FORMAT_SHOW_DATE)
                    .decapitalize(Locale.getDefault())
            )
        )
    }
}
