/*
 * Shows a lane item that prompts the user to set a bookmark: a headline chosen by the model's
 * index, an 80dp icon and a pulsing plus sign drawn over that icon. The watcher updates the
 * headline text when the index changes. The pulse animation starts when a model is bound and is
 * cancelled when the model is cleared.
 */
package com.obledex.app.screens.games.view.lanes

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.animation.ViewAnimator
import com.obledex.app.core.android.animation.pulse2
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.LaneItem
import splitties.dimensions.dip
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class SetBookmarkItemView(context: Context) : AbstractModelView<LaneItem.SetBookmark>(context) {

    override val watcher: ModelWatcher<LaneItem.SetBookmark> = ModelWatcher.Builder<LaneItem.SetBookmark>().apply {
        // Indexes 0 to 3 each pick their own headline, and any other value, including 4 or a
        // negative number, falls through to the fifth-bookmark text.
        watch(LaneItem.SetBookmark::index) {
            headline.setText(
                when (it) {
                    0 -> R.string.lane_item_set_first_bookmark_headline
                    1 -> R.string.lane_item_set_second_bookmark_headline
                    2 -> R.string.lane_item_set_third_bookmark_headline
                    3 -> R.string.lane_item_set_fourth_bookmark_headline
                    else -> R.string.lane_item_set_fifth_bookmark_headline
                }
            )
        }
    }.build()

    private val headline = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        gravity = Gravity.START
    }

    val icon = imageView {
        setBackgroundResource(R.drawable.set_bookmark_item_background)
    }

    private val plus = imageView {
        setImageResource(R.drawable.icon_add)
        imageTintList = colorScheme.baseColorSL
        scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * repeatCount and duration are set on the builder before animatorSet() is called, so each
     * pulse cycle lasts 1000 ms and repeats without end.
     */
    private val animator: AnimatorSet = ViewAnimator(plus).pulse2().apply {
        repeatCount = ValueAnimator.INFINITE
        duration = 1000L
    }.animatorSet()

    init {
        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)

        // A width of 0 with both start and end constraints makes the headline stretch between the
        // two medium margins.
        addView(headline, lParams(0, wrapContent) {
            startOfParent(spacings.dip.m)
            topOfParent(spacings.dip.l)
            endOfParent(spacings.dip.m)
        })

        // The bottom constraint makes the wrap-content item height include the icon plus a large
        // bottom margin.
        addView(icon, lParams(dip(80), dip(80)) {
            topToBottomOf(headline, spacings.dip.sm)
            startOfParent(spacings.dip.m)
            bottomOfParent(spacings.dip.l)
        })

        // The plus sign is centered over the icon
        addView(plus, lParams(dip(40), dip(40)) {
            // Constraints refer to view ids, so the icon is given an id here if it has none; a
            // 40dp plus inside the 80dp icon leaves 20dp on each side.
            val iconId = icon.existingOrNewId
            topToTop = iconId
            leftToLeft = iconId
            bottomToBottom = iconId
            rightToRight = iconId
        })
    }

    override fun onModelInit(model: LaneItem.SetBookmark) {
        animator.start()
    }

    /**
     * Without this cancel, the infinite pulse would keep running after the model is gone.
     */
    override fun onModelCleared() {
        animator.cancel()
    }

}
