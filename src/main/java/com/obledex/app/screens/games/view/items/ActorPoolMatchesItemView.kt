/*
 * Binds an actor's pool-match item to a card: a background, an avatar with a stroke, a headline
 * and subline of text, and a count badge. The `watcher` reruns only the render block whose
 * comparison reports a change, so colours, texts, avatar and title update separately. When the
 * match count changes, a coroutine `job` is started to re-render the elapsed time after a minute,
 * and `onModelCleared` cancels it. The `init` block builds the ConstraintLayout: the avatar
 * overlaps the background's start, and the headline and subline form a packed vertical chain
 * beside it.
 */
package com.obledex.app.screens.games.view.items

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.lifecycle.coroutineScope

import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.ActorPoolMatchesItem

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import splitties.dimensions.dip
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

class ActorPoolMatchesItemView(context: Context) :
    AbstractPoolMatchItemView<ActorPoolMatchesItem>(context) {

    override val watcher: ModelWatcher<ActorPoolMatchesItem> = ModelWatcher.Builder<ActorPoolMatchesItem>().apply {
        // Uses `!==`, so this block runs when a different `gamePackage` instance arrives, even if
        // its contents are equal. It applies that package's text colour to all three texts and its
        // background colour to the badge.
        watch({ it }, { old, new -> old.gamePackage !== new.gamePackage }) {
            val gamePackage = it.gamePackage
            val colorStateList = gamePackage.textColor.toColorStateList()

            renderBackground(gamePackage)

            headline.setTextColor(colorStateList)
            subline.setTextColor(colorStateList)
            badgeText.setTextColor(colorStateList)
            renderBadgeBackground(ColorDrawable(gamePackage.backgroundColor))
        }

        // Sets the plural headline and subline for the new count, and restarts the delayed
        // refresh. For example, a count of 1 (or 0) hides the badge, and 3 shows it with the
        // `integer_label` text for 3.
        watch({ it }, { old, new -> old.matchCount != new.matchCount }) {
            headline.text =
                resources.getQuantityString(R.plurals.games_pool_match_actor_offered, it.matchCount)
            renderSubline(it)

            // Refreshes the elapsed time once after a minute while resumed.
            job?.cancel()
            // `launchWhenResumed` suspends the body while the lifecycle is below resumed, so the
            // 60-second wait can stretch past a minute if the screen is paused.
            job = lifecycleOwner?.lifecycle?.coroutineScope?.launchWhenResumed {
                delay(60.seconds)
                renderSubline(it)
            }
            badgeText.text = resources.getString(R.string.integer_label, it.matchCount)
            badge.visibility = if (it.matchCount <= 1) View.GONE else View.VISIBLE
        }

        // Reruns when the actor's avatar URL changes, but passes the whole model to
        // `renderAvatar`.
        watch({ it.actorUser.avatarURL }) {
            renderAvatar(it)
        }

        watch(ActorPoolMatchesItem::actorTitle, byRef()) {
            renderTitle(it)
        }
    }.build()

    private val headline: TextView = textView {
        textAppearance = R.style.Text_Caption_Bold
        gravity = Gravity.START
    }

    private val subline: TextView = textView {
        textAppearance = R.style.Text_Overline
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }

    /**
     * Holds the pending subline refresh. The match-count watcher writes it, and it is cancelled
     * both there and in `onModelCleared`.
     */
    private var job: Job? = null

    /**
     * Children are added in drawing order, so the stroke is drawn after the background and the
     * avatar is drawn over its stroke.
     */
    init {
        // A width of 0 means match constraints: the background spans from 41dp after the parent
        // start to 6dp before its end. It is 74dp tall, so the 82dp avatar sticks out above and
        // below it.
        addView(background,
            lParams(
                0,
                dip(74)
            ) {
                val startMarginValue = dip(41)
                startToStart = PARENT_ID
                // `marginStart` and `marginEnd` exist only from API 17. Older devices fall back to
                // the left and right margins.
                if (Build.VERSION.SDK_INT >= 17) {
                    marginStart = startMarginValue
                } else {
                    leftMargin = startMarginValue
                }

                val verticalMargin = spacings.dip.sm
                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID

                topMargin = verticalMargin
                bottomMargin = verticalMargin

                val endMarginValue = dip(6)
                endToEnd = PARENT_ID
                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = endMarginValue
                } else {
                    rightMargin = endMarginValue
                }
            })

        // The size of 0×0 with all four edges tied to the avatar makes the stroke the avatar's
        // size, inset by 1dp on each side.
        addView(avatarStroke,
            lParams(
                0,
                0
            ) {
                val strokeWidth = dip(1)

                topToTop = avatar.existingOrNewId
                leftToLeft = avatar.existingOrNewId
                bottomToBottom = avatar.existingOrNewId
                rightToRight = avatar.existingOrNewId

                leftMargin = strokeWidth
                topMargin = strokeWidth
                rightMargin = strokeWidth
                bottomMargin = strokeWidth
            })

        // The avatar is 82dp square, pinned to the parent start and centred vertically.
        addView(avatar,
            lParams(
                dip(82),
                dip(82)
            ) {
                val startMargin = if (Build.VERSION.SDK_INT >= 17) {
                    marginStart
                } else {
                    leftMargin
                }

                startToStart = PARENT_ID
                if (Build.VERSION.SDK_INT >= 17) {
                    marginStart = startMargin
                } else {
                    leftMargin = startMargin
                }

                topToTop = PARENT_ID
                bottomToBottom = PARENT_ID
            })

        // The headline and subline are constrained to each other, forming a vertical chain.
        // Setting CHAIN_PACKED on the headline, the head of the chain, keeps both texts together,
        // centred within the background's height.
        addView(headline,
            lParams(
                0,
                wrapContent
            ) {
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED

                val currentTopMargin = topMargin
                val currentGoneTopMargin = goneTopMargin
                topToTop = background.existingOrNewId
                topMargin = currentTopMargin
                goneTopMargin = currentGoneTopMargin

                // Both texts start `xxs` after the avatar's end and stop 2dp before the
                // background's end.
                val startMarginValue = spacings.dip.xxs
                val currentGoneStartMargin = goneStartMargin
                startToEnd = avatar.existingOrNewId

                if (Build.VERSION.SDK_INT >= 17) {
                    marginStart = startMarginValue
                } else {
                    leftMargin = startMarginValue
                }

                goneStartMargin = currentGoneStartMargin

                val endMarginValue = dip(2)
                val currentGoneEndMargin = goneEndMargin
                endToEnd = background.existingOrNewId

                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = endMarginValue
                } else {
                    rightMargin = endMarginValue
                }

                goneEndMargin = currentGoneEndMargin

                val currentBottomMargin = bottomMargin
                val currentGoneBottomMargin = goneBottomMargin
                bottomToTop = subline.existingOrNewId
                bottomMargin = currentBottomMargin
                goneBottomMargin = currentGoneBottomMargin
            })

        addView(subline,
            lParams(
                0,
                wrapContent
            ) {
                val currentTopMargin = topMargin
                val currentGoneTopMargin = goneTopMargin
                topToBottom = headline.existingOrNewId
                topMargin = currentTopMargin
                goneTopMargin = currentGoneTopMargin

                val startMarginValue = spacings.dip.xxs
                val currentGoneStartMargin = goneStartMargin
                startToEnd = avatar.existingOrNewId

                if (Build.VERSION.SDK_INT >= 17) {
                    marginStart = startMarginValue
                } else {
                    leftMargin = startMarginValue
                }

                goneStartMargin = currentGoneStartMargin

                val endMarginValue = dip(2)
                val currentGoneEndMargin = goneEndMargin
                endToEnd = background.existingOrNewId

                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = endMarginValue
                } else {
                    rightMargin = endMarginValue
                }

                goneEndMargin = currentGoneEndMargin

                val currentBottomMargin = bottomMargin
                val currentGoneBottomMargin = goneBottomMargin
                bottomToBottom = background.existingOrNewId
                bottomMargin = currentBottomMargin
                goneBottomMargin = currentGoneBottomMargin
            })

        // Starts out visible. The match-count watcher hides the badge when the count is 1 or less.
        badge.visibility = View.VISIBLE
    }

    private fun renderSubline(model: ActorPoolMatchesItem) {
        // Elapsed time is the current clock time minus the model's timestamp. For example, a
        // timestamp 150000 ms in the past gives 2.5 minutes, which is formatted at minute
        // resolution.
        val duration = (EloClock.currentTimeMillis() - model.timestamp).milliseconds

        // `matchCount` selects the plural form and also fills the format argument with the elapsed
        // time.
        subline.text = resources.getQuantityString(
            R.plurals.games_pool_match_actor_offered_creation,
            model.matchCount,
            context.formatElapsedTime(duration, TimeResolution.Minutes)
        )
    }

    /**
     * Stops a pending refresh so that a reused view does not later overwrite its subline with the
     * old model's time.
     */
    override fun onModelCleared() {
        super.onModelCleared()
        job?.cancel()
    }
}
