/*
 * Lays out one ranking entry in code as an avatar, a title badge over the avatar's lower edge, and
 * a two-line label below. The constructor fixes the place, which sets the avatar size and the
 * number's style; render fills the views from a ranking and the viewing user and can be called
 * again to rebind.
 */
package com.obledex.app.screens.gameoftheweek.view

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import com.obledex.app.achievement.R
import com.obledex.app.achievement.view.AchievementView
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.business.user.User
import com.obledex.app.screens.gameoftheweek.model.GameOfTheWeekRankings
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import com.obledex.app.feature.legacy.R as LegacyR

internal class RankingView(
    context: Context,
    val place: Int,
    private val imageLoader: EloImageLoader,
    private val colorScheme: ColorScheme,
    private val spacings: Spacings
) : ConstraintLayout(context) {

    val avatar: ImageView = imageView()

    val userTitle = AchievementView(context).apply {
        setPadding(dip(10), paddingTop, dip(10), paddingBottom)
        updateTextAppearance(R.style.Text_Overline_Bold)
        gravity = Gravity.CENTER_HORIZONTAL
        minimumHeight = dip(18)
    }

    val username: TextView = textView {
        includeFontPadding = false
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
    }

    init {
        // Avatar side in dp by place: 1 gives 77, 2 gives 64, and any other value, including 3, 0
        // or a negative, gives 48; used for both width and height.
        val hBias = dip(
            when (place) {
                1 -> 77
                2 -> 64
                else -> 48
            }
        )

        addView(avatar, lParams(hBias, hBias) {
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            // The avatar sits 70dp above the parent's bottom, leaving that band for the label
            // beneath it.
            bottomMargin = dip(70)
        })

        addView(userTitle, lParams(wrapContent, wrapContent) {
            // Constraints reference view ids, so existingOrNewId gives the avatar one if it lacks
            // it; the badge is then centered on the avatar and aligned with its bottom edge.
            val avatarId = avatar.existingOrNewId
            leftToLeft = avatarId
            rightToRight = avatarId
            bottomToBottomOf(avatar)
        })

        // The label spans the parent's width minus xxs margins on each side and starts 4dp below
        // the avatar.
        addView(username, lParams(matchConstraints, wrapContent) {
            topToBottomOf(avatar, dip(4))
            val margin = spacings.dip.xxs
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = margin
            rightMargin = margin
        })
    }

    fun render(
        ranking: GameOfTheWeekRankings.Ranking,
        actorUser: User
    ) {
        userTitle.setTitle(ranking.title)
        // A null title hides the badge rather than leaving an empty view of at least 18dp.
        userTitle.isVisible = ranking.title != null
        imageLoader.renderAvatar(avatar, ranking.user.avatarURL)
        // Example: the viewer's own entry at place 2 reads the localized "you" string in caption
        // style, a newline, then "2" in H5; place 1 uses H4. The number comes from the
        // constructor's place, not the ranking.
        username.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(colorScheme.neutralDarkColor),
                TextAppearanceSpan(context, LegacyR.style.Text_Caption)
            ) {
                append(
                    if (ranking.user.userId == actorUser.userId) {
                        context.resources.getString(LegacyR.string.default_username_you)
                    } else ranking.user.username
                )
                append('\n')
            }
            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, if (place == 1) LegacyR.style.Text_H4 else LegacyR.style.Text_H5)
            ) {
                append(place.toString())
            }
        }
    }
}
