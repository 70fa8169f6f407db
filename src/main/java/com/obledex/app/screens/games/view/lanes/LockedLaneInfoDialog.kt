/*
 * Builds the info panel for a locked lane as a ConstraintLayout holding a centered headline, a
 * subline and an OK button, stacked top to bottom. Colors and spacings are resolved from Koin
 * while the view is constructed, so those definitions must be registered before it is created.
 * render fills both texts from string resources whose names are formed from the runtime class name
 * of the task type. The headline is formatted with the task's maxCount. The button is public so
 * the owner can attach its own click handling.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.LockedLaneTaskType

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.textView

class LockedLaneInfoDialog(
    context: Context
) : ConstraintLayout(context), KoinComponent {

    /**
     * Koin's get throws if no definition is registered, so a missing ColorScheme or Spacings makes
     * construction fail.
     */
    private val colorScheme: ColorScheme = get()
    private val spacings: Spacings = get()

    private val headline = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColorSL)
        gravity = Gravity.CENTER
    }

    private val subline = textView {
        textAppearance = R.style.Text_Body2
        setTextColor(colorScheme.contentColorSL)
    }

    val button = DefaultButton(context).apply {
        id = View.NO_ID
        setText(R.string.button_label_ok)
    }

    init {
        // A width of 0 means match constraints, so the headline and subline fill the space between
        // the parent's start and end minus their margins.
        addView(
            headline,
            lParams(
                width = 0,
                height = WRAP_CONTENT
            ) {
                topToTop = PARENT_ID
                topMargin = spacings.dip.l
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                leftMargin = spacings.dip.l
                rightMargin = spacings.dip.l
            }
        )
        addView(
            subline,
            lParams(
                width = 0,
                height = WRAP_CONTENT
            ) {
                // existingOrNewId assigns the headline an id if it has none, which the subline
                // needs to anchor below it.
                topToBottom = headline.existingOrNewId
                topMargin = spacings.dip.s
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                leftMargin = spacings.dip.l
                rightMargin = spacings.dip.l
            }
        )
        addView(
            button,
            lParams(
                width = MATCH_PARENT,
                height = WRAP_CONTENT
            ) {
                topToBottom = subline.existingOrNewId
                topMargin = spacings.dip.m
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                leftMargin = spacings.dip.xxl
                rightMargin = spacings.dip.xxl
                // Pinning the button to the parent's bottom closes the vertical chain, so a
                // wrap-content height ends at the button's bottom margin.
                bottomToBottom = PARENT_ID
                bottomMargin = spacings.dip.m
            }
        )
    }

    // Texts are looked up by resource name built from the task type's class name.
    fun render(
        task: LockedLaneTaskType<*>
    ) {
        // getIdentifier returns 0 when no string has that name, and getString then throws
        // Resources.NotFoundException.
        headline.text = resources.getIdentifier(
            "LockedLaneTask.${task::class.java.simpleName}.Info.Headline",
            "string",
            context.packageName
        ).let {
            // maxCount is passed as the format argument, so the headline string can embed the
            // task's count.
            context.resources.getString(it, task.maxCount)
        }
        subline.text = resources.getIdentifier(
            "LockedLaneTask.${task::class.java.simpleName}.Info.Subline",
            "string",
            context.packageName
        ).let {
            context.resources.getString(it)
        }
    }
}
