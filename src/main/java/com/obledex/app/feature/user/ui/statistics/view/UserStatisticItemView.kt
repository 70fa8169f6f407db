/*
 * Shows one user statistic as a rounded card: a stripe image across the top and, below it, three
 * columns for rank, points and total played. When a new UserStatisticItem arrives, the watcher
 * compares it with the previous one and rewrites only the views whose inputs changed. renderValue
 * builds each column's text as a styled value over a caption label. Points take part in every
 * column's comparison because they set the size of the value text.
 */
package com.obledex.app.feature.user.ui.statistics.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticItem
import com.google.android.material.card.MaterialCardView
import splitties.dimensions.dip
import splitties.dimensions.dp
import splitties.views.dsl.constraintlayout.centerHorizontally
import splitties.views.dsl.constraintlayout.centerVertically
import splitties.views.dsl.constraintlayout.constraintLayout
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.verticalMargin
import splitties.views.dsl.core.wrapContent

class UserStatisticItemView constructor(context: Context) : AbstractModelView<UserStatisticItem>(context) {

    /**
     * Each watch pairs a selector with a comparison, and its block gets the new item when the
     * comparison reports a change; the custom comparisons list every field their block reads.
     */
    override val watcher: ModelWatcher<UserStatisticItem> = ModelWatcher.Builder<UserStatisticItem>().apply {
        watch(UserStatisticItem::gamePackage, byRef()) {
            imageLoader.renderImage(image, it.stripeUrl, CropType.CENTER_CROP)
        }
        // Points are compared even though the rank text does not show them, because renderValue
        // switches style above 999999 points; rank 12 renders as "#12" over the ranking label.
        watch({ it }, { s1, s2 -> s1.points != s2.points || s1.rank != s2.rank }) {
            rank.text = renderValue(it.rank, R.string.user_statistic_item_ranking, "#", it.points)
        }
        // Elo rankings get the Elo points label, and every other ranking type gets the generic
        // points label.
        watch({ it }, { s1, s2 -> s1.points != s2.points || s1.gamePackage.ranking != s2.gamePackage.ranking }) {
            points.text = renderValue(
                value = it.points,
                label = if (it.gamePackage.ranking == RankingType.Elo) R.string.ranking_elo_points else R.string.ranking_points,
                valuePrefix = null,
                points = it.points,
            )
        }
        watch({ it }, { s1, s2 -> s1.points != s2.points || s1.totalPlayed != s2.totalPlayed }) {
            total.text = renderValue(
                value = it.totalPlayed,
                label = R.string.user_statistic_item_total,
                valuePrefix = null,
                points = it.points
            )
        }
    }.build()

    private val image = imageView()

    private val rank = textView {
        gravity = Gravity.CENTER
    }

    private val points = textView {
        gravity = Gravity.CENTER
    }

    private val total = textView {
        gravity = Gravity.CENTER
    }

    init {
        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)
        // The image spans the full width at 62dp, and the three 52dp text views sit below it in
        // one horizontal chain with matchConstraints widths, so they share the row's width.
        val content = constraintLayout {
            addView(
                image,
                lParams(matchConstraints, dip(62)) {
                    topOfParent()
                    centerHorizontally()
                }
            )
            addView(
                rank,
                lParams(matchConstraints, dip(52)) {
                    // The chain style is read from the chain's head, rank; points and total join
                    // the chain through their start and end links to each other.
                    horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    startOfParent()
                    endToStartOf(points)
                    topToBottomOf(image)
                }
            )
            addView(
                points,
                lParams(matchConstraints, dip(52)) {
                    startToEndOf(rank)
                    endToStartOf(total)
                    topToBottomOf(image)
                }
            )
            addView(
                total,
                lParams(matchConstraints, dip(52)) {
                    startToEndOf(points)
                    endOfParent()
                    topToBottomOf(image)
                }
            )
        }
        // The card wraps the content at full width and wrap-content height, so the card's height
        // follows the 62dp image plus the 52dp row.
        val card = MaterialCardView(context).apply {
            setCardBackgroundColor(colorScheme.baseColor)
            radius = dp(18)
            elevation = dp(5)
            addView(content, ViewGroup.LayoutParams(matchParent, wrapContent))
        }
        addView(
            card,
            lParams(matchConstraints, wrapContent) {
                val margin = spacings.dip.sm
                centerHorizontally()
                horizontalMargin = margin
                centerVertically()
                verticalMargin = margin
            }
        )
    }

    /**
     * Returns two lines: the value in the content color, then the label in caption style at 0.7
     * alpha. Points only pick the value style, and null points count as zero.
     */
    private fun renderValue(
        value: Int?,
        @StringRes label: Int,
        valuePrefix: String? = null,
        points: Int? = null,
    ): CharSequence {
        // The finished builder is copied into a SpannedString, so callers get a non-editable
        // result.
        return SpannableStringBuilder().apply {
            // Very large point values get a smaller text style
            val styleId = if ((points ?: 0) > 999999) {
                R.style.Text_Button
            } else {
                R.style.Text_Sub1
            }
            // Both value spans start at the same offset, but the style span is set after the
            // newline is appended, so it also covers the line break.
            val jumboStyle = TextAppearanceSpan(context, styleId)
            val jumboStart = length

            val jumboColor = ForegroundColorSpan(colorScheme.contentColor)
            val highlightStart = length
            // A null value renders as "-" with no prefix. Otherwise, prefix "#" and value 12 give
            // "#12", with the number formatted through the integer_label string.
            if (value == null) {
                append("-")
            } else {
                if (valuePrefix != null) {
                    append(valuePrefix)
                }
                append(context.getString(com.obledex.app.ui.foundation.R.string.integer_label, value))
            }
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text appended after the span's end, such as the
            // newline, out of the color.
            setSpan(jumboColor, highlightStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            append("\n")

            setSpan(jumboStyle, jumboStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            val textStyle = TextAppearanceSpan(context, R.style.Text_Caption)
            val textStart = length
            val textColor = ForegroundColorSpan(colorScheme.contentColor.withAlpha(0.7f))
            // This is the same offset as textStart, so the label's color and caption style cover
            // exactly the label text.
            val textRankStart = length
            append(context.getString(label))
            setSpan(textColor, textRankStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            setSpan(textStyle, textStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }
    }
}
