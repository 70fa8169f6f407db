/*
 * Draws one row of a user statistics list: a rank, a game icon, a two-line description and a
 * score, placed side by side in a ConstraintLayout. Each bound UserStatisticItem goes through a
 * ModelWatcher whose separate watches restyle and refill only the child views fed by the fields
 * they compare. The description combines a game-name line with a second line chosen from play
 * count and time left before the statistic expires. onModelCleared drops the icon load, and the
 * init block builds the four children and constrains them start to end.
 */
package com.obledex.app.feature.user.allstatistics.view

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans

import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.utils.format
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.statistics.bloc.UserStatisticItem

import kotlin.time.days
import kotlin.time.milliseconds

import splitties.dimensions.dip
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView

internal class UserStatisticItemView(
    context: Context
) : AbstractModelView<UserStatisticItem>(context) {

    private val rank: TextView
    private val gameIcon: ImageView
    private val gameDescription: TextView
    private val score: TextView

    /**
     * Clears the icon through imageLoader so an unbound row stops showing the previous game's
     * icon.
     */
    override fun onModelCleared() {
        imageLoader.clear(gameIcon)
    }

    override val watcher: ModelWatcher<UserStatisticItem> = ModelWatcher.Builder<UserStatisticItem>().apply {
        // Compared with byRef(), so the icon is requested again only when that comparison reports
        // a new gamePackage.
        watch(UserStatisticItem::gamePackage, byRef()) {
            imageLoader.renderGameIcon(imageView = gameIcon, packageIcon = it.iconUrl)
        }
        watch(UserStatisticItem::rank) {
            // The text style follows the rank's size: 42 gets Text_Sub1, 250 gets Text_Button,
            // 1500 gets Text_Overline, and an unknown rank also gets Text_Button.
            rank.textAppearance =
                when {
                    it == null -> R.style.Text_Button
                    it < 100 -> R.style.Text_Sub1
                    it < 1000 -> R.style.Text_Button
                    else -> R.style.Text_Overline
                }
            // A null rank shows "?"; otherwise integer_label formats the number after a "#", so 7
            // becomes "#" followed by the formatted 7.
            rank.text = buildString {
                if (it == null) append("?")
                else append("#").append(
                    this@UserStatisticItemView.context.resources.getString(com.obledex.app.ui.foundation.R.string.integer_label, it)
                )
            }
            // An unknown rank is drawn in the content colour at half alpha.
            rank.setTextColor(
                if (it != null) colorScheme.contentColor
                else withAlpha(colorScheme.contentColor, 0.5f)
            )
        }
        // Only gamePackage, totalPlayed and lastUpdate are compared, so time passing alone leaves
        // the description as it was last built.
        watch(
            { it },
            compareBy = { old, new ->
                old.gamePackage != new.gamePackage
                        || old.totalPlayed != new.totalPlayed
                        || old.lastUpdate != new.lastUpdate
            },
            onChanged = { statisticItem ->
                // Statistics expire 30 days after their last update
                val timeToLive = statisticItem.lastUpdate?.let { lastUpdate ->
                    (lastUpdate.milliseconds + 30.days) - EloClock.currentTimeMillis()
                        .milliseconds
                }
                val daysToLive = timeToLive?.inDays ?: 100.0
                gameDescription.text = buildSpannedString {
                    // The game name is set in Text_Sub1 and the content colour, and it ends in a
                    // newline so the status span begins on its own line.
                    val titleSpan = TextAppearanceSpan(context, R.style.Text_Sub1)
                    inSpans(titleSpan) {
                        inSpans(ForegroundColorSpan(colorScheme.contentColor)) {
                            append(statisticItem.gamePackage.name)
                            append("\n")
                        }
                    }
                    // The status is italic only for a played item with 0 to 3 days left.
                    // timeToLive is lastUpdate plus 30 days minus now, so an update 28 days ago
                    // leaves about 2 days. With no lastUpdate, timeToLive is null and daysToLive
                    // falls back to 100.0, which is outside the window.
                    val lastUpdateStyle =
                        if (statisticItem.totalPlayed != 0
                            && timeToLive != null
                            && daysToLive >= 0 && daysToLive <= 3
                        ) {
                            R.style.Text_Caption_Italic
                        } else {
                            R.style.Text_Caption
                        }
                    // Unlike the style, this window leaves out exactly 0 days and ignores
                    // totalPlayed. An item at 0 days is therefore italic but neutral, and an
                    // unplayed item near expiry still gets the content colour.
                    val lastUpdateColor = if (daysToLive > 0 && daysToLive <= 3) {
                        colorScheme.contentColor
                    } else {
                        colorScheme.neutralDarkColor
                    }
                    inSpans(TextAppearanceSpan(context, lastUpdateStyle)) {
                        inSpans(ForegroundColorSpan(lastUpdateColor)) {
                            // With zero plays the not-yet-played text wins, whatever the expiry.
                            if (statisticItem.totalPlayed == 0) {
                                append(
                                    this@UserStatisticItemView.context.resources.getString(
                                        R.string.user_statistic_item_not_yet_played
                                    )
                                )
                            } else {
                                // This test is the same as the italic-style test, so the italic
                                // text is always this countdown.
                                if (timeToLive != null
                                    && daysToLive >= 0 && daysToLive <= 3
                                ) {
                                    // The remaining time is formatted down to hours at most, with
                                    // appendPlus set.
                                    append(
                                        timeToLive.format(
                                            context,
                                            maxResolution = TimeResolution.Hours,
                                            appendPlus = true
                                        )
                                    )
                                } else {
                                    // Outside the expiry window a played item shows its play count
                                    // instead.
                                    append(
                                        this@UserStatisticItemView.context.resources.getString(
                                            R.string.user_statistic_item_times_played,
                                            statisticItem.totalPlayed
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )
        // A null score is treated as 0 when picking a style and is shown as "-". For example,
        // 500000 gets Text_Body1, 5000000 gets Text_Body2 and 9999999 or more gets Text_Caption.
        watch(UserStatisticItem::points) { s ->
            score.textAppearance =
                when {
                    (s ?: 0) < 999999 -> R.style.Text_Body1
                    (s ?: 0) < 9999999 -> R.style.Text_Body2
                    else -> R.style.Text_Caption
                }
            score.text = s?.let {
                this@UserStatisticItemView.context.resources.getString(com.obledex.app.ui.foundation.R.string.integer_label, it)
            } ?: "-"
        }
    }.build()

    init {
        // All children are created before any is added, so each constraint can refer to a
        // sibling's id through existingOrNewId.
        rank = textView {
            textAppearance = R.style.Text_Sub1
            gravity = Gravity.CENTER
        }
        gameIcon = imageView {}
        gameDescription = textView {}
        score = textView {
            gravity = Gravity.CENTER
            setTextColor(colorScheme.contentColorSL)
        }
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Rank is a fixed 60dp column at the start, centred vertically by tying its top and bottom
        // to the parent.
        addView(rank, lParams(
            width = dip(60),
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ) {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // The 38dp icon follows the rank, and its top and bottom margins keep a small gap between
        // it and the row's edges.
        addView(gameIcon, lParams(
            width = dip(38),
            height = dip(38),
        ) {
            startToEnd = rank.existingOrNewId
            val spacing = spacings.dip.s
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = spacing
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = spacing
        })
        // A width of 0 lets the description stretch over the space left between the icon and the
        // score.
        addView(gameDescription, lParams(
            width = 0,
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            startToEnd = gameIcon.existingOrNewId
            startMargin = spacings.dip.s
            // The score has not been added yet, but existingOrNewId gives it an id now that this
            // constraint can point to.
            endToStart = score.existingOrNewId
            endMargin = spacings.dip.s
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
        // Score is a fixed 80dp column pinned to the end and centred vertically.
        addView(score, lParams(
            width = dip(80),
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT,
        ) {
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }
}
