/*
 * A ConstraintLayout that shows an alert dialog: a title and a message stacked at the top, with up
 * to two buttons below them. Colors come from a ColorScheme resolved through Koin at construction,
 * and spacings come from a lazily injected Spacings. The init block positions the title and
 * message once. render then fills in their text, builds one view per DialogButton, constrains the
 * buttons under the message, and saves them in the public button fields.
 */
package com.obledex.app.core.android.widget.dialogcontainer

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.view.Spacings
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.components.dialog.AlertDialog
import com.obledex.app.core.components.dialog.DialogButton
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import splitties.resources.dimenPxSize
import splitties.views.existingOrNewId
import splitties.views.gravityStartTop
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.add
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

class DialogView(context: Context) : ConstraintLayout(context), KoinComponent {

    /**
     * Resolved eagerly and declared above title and message, because their initializers read it
     * while the object is being constructed.
     */
    private val colorScheme: ColorScheme = get()

    val title = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        gravity = gravityStartTop
    }

    val message = textView {
        textAppearance = R.style.Text_Body2
        setTextColor(colorScheme.neutralDarkColor)
        gravity = gravityStartTop
    }

    /**
     * Lazy, so it is first resolved when render reads it.
     */
    private val spacings by inject<Spacings>()

    /**
     * Each field holds the button view from the latest render, or null when that dialog had no
     * such button.
     */
    var negativeButton: View? = null
    var positiveButton: View? = null


    init {
        // Despite its name, this value is also used as the title's top margin.
        val parentHorizontalMargin = dimenPxSize(R.dimen.spacing_l)
        add(title, lParams(width = matchConstraints, height = wrapContent) {
            topToTop = PARENT_ID
            topMargin = parentHorizontalMargin

            startToStart = PARENT_ID
            endToEnd = PARENT_ID

            leftMargin = parentHorizontalMargin
            rightMargin = parentHorizontalMargin
        })
        add(message, lParams(width = matchConstraints, height = wrapContent) {
            topMargin = dimenPxSize(R.dimen.spacing_s)
            // The message is pinned to the title's left and right edges, so it gets the same width
            // and side margins. existingOrNewId gives the title an id if it lacks one.
            topToBottom = title.existingOrNewId
            rightToRight = title.existingOrNewId
            leftToLeft = title.existingOrNewId
        })
    }

    fun render(dialog: AlertDialog) {
        title.text = dialog.title
        title.isVisible = dialog.title != null

        message.text = dialog.message
        message.isVisible = dialog.message != null

        val positiveButton = dialog.positiveButton?.let { renderButton(it) }
        val negativeButton = dialog.negativeButton?.let { renderButton(it) }

        // Example: an action positive button with a text negative button gives a count of 1, so
        // hasActionButton is true. Because both buttons exist, shouldFillHorizontal is also true.
        val isActionButtonCount = listOf(dialog.positiveButton, dialog.negativeButton)
            .count { it?.isActionButton == true }
        val hasActionButton = isActionButtonCount > 0
        // Buttons share the row only when both exist and at least one is an action button.
        val shouldFillHorizontal = hasActionButton
                && (positiveButton != null && negativeButton != null)

        // In ConstraintLayout, a width of 0 means match constraints, so the two chained buttons
        // stretch to share the row. Text-only buttons keep their natural width.
        val buttonLayoutWidth = if (shouldFillHorizontal) 0 else wrapContent

        if (negativeButton != null) {
            add(negativeButton, lParams(width = buttonLayoutWidth, height = wrapContent) {
                // Packed chain style is set on the negative button because it is the chain's left
                // head.
                horizontalChainStyle = ConstraintSet.CHAIN_PACKED

                topMargin = spacings.dip.l
                topToBottom = message.existingOrNewId

                bottomMargin =
                    if (hasActionButton) spacings.dip.s else spacings.dip.xs
                bottomToBottom = PARENT_ID

                // When there is no action button, the negative button has no start constraint. It
                // therefore hangs from its end constraint and sits toward the end side.
                if (hasActionButton) {
                    startMargin = spacings.dip.sm
                    startToStart = PARENT_ID
                }

                if (positiveButton != null) {
                    endMargin = spacings.dip.xxs
                    // This assigns the positive button an id before it is added, so the constraint
                    // resolves once the positive button joins the layout.
                    endToStart = positiveButton.existingOrNewId
                } else {
                    endMargin = spacings.dip.xs
                    endToEnd = PARENT_ID
                }
            })
        }
        if (positiveButton != null) {
            add(positiveButton, lParams(width = buttonLayoutWidth, height = wrapContent) {
                topMargin = spacings.dip.l
                topToBottom = message.existingOrNewId

                bottomMargin =
                    if (hasActionButton) spacings.dip.s else spacings.dip.xs
                bottomToBottom = PARENT_ID

                // With text buttons only, the positive button is tied just to the parent's end,
                // and the negative button is tied to its start, so the pair sits at the end.
                if (negativeButton != null && hasActionButton) {
                    startMargin = spacings.dip.xxs
                    startToEnd = negativeButton.existingOrNewId
                } else {
                    if (hasActionButton) {
                        startMargin = spacings.dip.sm
                        startToStart = PARENT_ID
                    }
                }
                val endMargin = if (hasActionButton) spacings.dip.sm else spacings.dip.xs
                this.endMargin = endMargin
                endToEnd = PARENT_ID
            })
        }
        this.positiveButton = positiveButton
        this.negativeButton = negativeButton
    }

    private fun renderButton(button: DialogButton): View {
        return if (button.isActionButton) {
            createActionButton(button)
        } else {
            createTextButton(button)
        }
    }

    private fun createActionButton(button: DialogButton): View {
        return DefaultButton(context).apply {
            // Clearing the id lets existingOrNewId generate a fresh one when a constraint first
            // refers to this view.
            id = View.NO_ID
            text = button.label
        }
    }

    private fun createTextButton(button: DialogButton): View {
        // Uses the three-argument constructor with defStyleAttr 0 before makeTextButton applies
        // the secondary color styling.
        return DefaultButton(context, null, 0).apply {
            id = View.NO_ID
            makeTextButton(colorScheme.secondaryColorSL)
            text = button.label
        }
    }

}
