/*
 * Shows one full-width gradient button whose style and label follow the AllGamesButton model.
 * Non-premium users get the premium style and a text built from totalGamesCount, while premium
 * users get the default style and a fixed label. The watcher rebuilds the button when the model's
 * premium flag or game count changes. The init block centres the button in the parent with equal
 * margins.
 */
package com.obledex.app.feature.user.ui.statistics.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.GradientButton
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.ui.statistics.model.AllGamesButton
import splitties.views.dsl.constraintlayout.createConstraintLayoutParams

class AllGamesButtonView(context: Context) : AbstractModelView<AllGamesButton>(context) {

    /**
     * The watched value is the whole model, but the comparison lambda reports a change only when
     * isPremium or totalGamesCount differ.
     */
    override val watcher: ModelWatcher<AllGamesButton> = ModelWatcher.Builder<AllGamesButton>().apply {
        watch(
            { it },
            { old, new -> old.isPremium != new.isPremium || old.totalGamesCount != new.totalGamesCount },
            {
                // totalGamesCount is passed as the format argument of the unlock string, so a
                // count of 12 is placed into that text.
                if (!it.isPremium) {
                    button.makePremium()
                    button.text =
                        context.resources.getString(R.string.user_statistics_unlock_leaderboards, it.totalGamesCount)
                } else {
                    button.makeDefault()
                    button.setText(R.string.user_statistics_all_games)
                }
            }
        )
    }.build()

    /**
     * The button begins in the premium style, which matches the non-premium branch before any
     * model is bound.
     */
    val button = GradientButton(context).apply {
        id = View.NO_ID
        makePremium()
    }

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        addView(button, createConstraintLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // One spacing value is used for all four margins, so the gap around the button is the
            // same on every side.
            val spacingModifier = spacings.dip.sm
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            leftMargin = spacingModifier
            rightMargin = spacingModifier
            topToTop = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            topMargin = spacingModifier
            bottomMargin = spacingModifier
            validate()
        })
    }
}
