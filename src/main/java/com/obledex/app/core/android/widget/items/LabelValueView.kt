/*
 * Lays out a caption-styled label at the start and a body-styled value at the end of one row
 * inside a ConstraintLayout. Both TextViews are created first and only then added, because each
 * one's constraints refer to the other's id. The value's top, bottom and end margins set the row's
 * height and right edge, and the label follows the value's baseline. The caller's init block runs
 * last, after both children are styled and attached, so it can override their text, colors or
 * constraints.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obledex.app.core.utils.resolveColor
import com.obledex.app.ui.foundation.R
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class LabelValueView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    init: LabelValueView.() -> Unit = {}
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val label: TextView

    val value: TextView

    init {
        label = textView {
            textAppearance = R.style.Text_Caption
            setTextColor(resolveColor(R.attr.neutralDarkColor))
            gravity = Gravity.START
        }

        value = textView {
            textAppearance = R.style.Text_Body2
            setTextColor(resolveColor(R.attr.contentColor))
            gravity = Gravity.END
        }

        // The label has no vertical constraint of its own. Its vertical position comes only from
        // the baseline link to the value, so the two texts line up even though their text
        // appearances differ in size.
        addView(
            label,
            lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ) {
                val dp32 = resources.getDimensionPixelSize(R.dimen.spacing_xxxl)
                startToStart = ConstraintSet.PARENT_ID
                startMargin = dp32
                baselineToBaseline = value.existingOrNewId
            }
        )

        addView(
            value,
            lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ) {
                val dp8 = resources.getDimensionPixelSize(R.dimen.spacing_sm)
                val dp32 = resources.getDimensionPixelSize(R.dimen.spacing_xxxl)
                // constrainedWidth stops a long value from measuring wider than the space between
                // the label's end and the parent's end, which plain WRAP_CONTENT would allow.
                // horizontalBias 1 then pushes a short value against the end margin.
                constrainedWidth = true
                topToTop = ConstraintSet.PARENT_ID
                topMargin = dp8
                bottomToBottom = ConstraintSet.PARENT_ID
                bottomMargin = dp8
                endToEnd = ConstraintSet.PARENT_ID
                endMargin = dp32
                startToEnd = label.existingOrNewId
                horizontalBias = 1f
            }
        )

        if (isInEditMode) {
            label.text = "Some label"
            value.text = "Some value"
        }

        init()
    }
}
