/*
 * Renders a list divider model as a rounded headline strip with an optional caption underneath.
 * The ModelWatcher built in init maps ListDivider fields onto the two TextViews. Headline text and
 * hint text each update on their own, while the appearance fields are compared together so the
 * background and text color are rebuilt in one pass. The background is chosen by priority: a
 * loaded image first, then the premium drawable, then a primary-to-secondary gradient, and
 * otherwise the plain divider drawable tinted by backgroundColor. onModelCleared clears the
 * headline through imageLoader.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import coil.transform.RoundedCornersTransformation
import com.obledex.app.core.android.coil.ViewBackgroundTarget
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.models.list.ListDivider
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.ui.foundation.R
import splitties.resources.color
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.textView
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class ListDividerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractModelView<ListDivider>(context, attrs, defStyleAttr) {

    val headline: TextView

    val hint: TextView

    override val watcher: ModelWatcher<ListDivider>

    init {
        headline = textView {
            setBackgroundResource(R.drawable.list_divider_background)
            setTextColor(colorScheme.contentColor)
            textAppearance = R.style.Text_Button
            gravity = Gravity.CENTER
        }

        hint = textView {
            textAppearance = R.style.Text_Caption
            setTextColor(colorScheme.neutralDarkColor)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }

        watcher = ModelWatcher.Builder<ListDivider>().run {
            watch(ListDivider::headline) { headline.text = it }
            // Visibility follows null-ness, so a null hint becomes GONE and takes no space. An
            // empty string is non-null and still shows the hint row.
            watch(ListDivider::hint) {
                hint.isVisible = it != null
                hint.text = it
            }
            // Restyle the headline only when one of the appearance fields changes
            watch(
                { it },
                { s1, s2 ->
                    s1.image != s2.image ||
                        s1.premium != s2.premium ||
                        s1.textColor != s2.textColor ||
                        s1.backgroundColor != s2.backgroundColor ||
                        s1.gradient != s2.gradient
                },
            ) { divider ->
                if (divider.image != null) {
                    // The tint is cleared first because the default branch may have left a tint
                    // from an earlier model, and that tint would recolor the loaded image. The
                    // corner radius is 6dp in pixels, e.g. 6 × 2.75 = 16.5px.
                    headline.backgroundTintList = null
                    imageLoader
                        .load(context, divider.image) {
                            transformations(
                                RoundedCornersTransformation(
                                    context.resources.displayMetrics.density * 6f
                                )
                            )
                            target(ViewBackgroundTarget(headline))
                        }
                    headline.setTextColor(divider.textColor ?: colorScheme.contentColor)
                } else {
                    // Premium outranks gradient and custom colors. When it is true, textColor and
                    // backgroundColor are ignored, and the fixed premium drawable and text color
                    // are used.
                    if (divider.premium) {
                        headline.setBackgroundResource(R.drawable.premium_list_divider_background)
                        headline.backgroundTintList = null
                        headline.setTextColor(color(R.color.premium_text_color))
                    } else if (divider.gradient) {
                        // A new GradientDrawable is built on each restyle, running left to right
                        // from the scheme's primary to secondary color. Its radius is 12dp, e.g.
                        // 24px at density 2. The text switches to baseColor, and textColor is
                        // ignored.
                        headline.background = GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            intArrayOf(
                                colorScheme.primaryColor,
                                colorScheme.secondaryColor
                            ),
                        ).apply {
                            val radius = 12f * context.resources.displayMetrics.density
                            cornerRadius = radius
                        }
                        headline.backgroundTintList = null
                        headline.setTextColor(colorScheme.baseColor)
                    } else {
                        headline.setBackgroundResource(R.drawable.list_divider_background)
                        // A null backgroundColor sets a null tint list, which removes any tint
                        // left by a previous model so the drawable shows its own color.
                        headline.backgroundTintList =
                            divider.backgroundColor?.let { ColorStateList.valueOf(it) }
                        headline.setTextColor(divider.textColor ?: colorScheme.contentColor)
                    }
                }
            }
            build()
        }

        // These are only default params that fill the width and wrap the height. Adding this view
        // with other params replaces them.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // The headline's height is fixed at 34dp converted to pixels and truncated, e.g. 34 × 2.75
        // = 93.5 → 93px. Its MATCH_CONSTRAINT width spans the parent edges minus the small spacing
        // on each side.
        addView(
            headline,
            lParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                (34f * context.resources.displayMetrics.density).toInt()
            ) {
                val s = spacings.dip.s
                startToStart = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
                leftMargin = s
                rightMargin = s
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                topMargin = s
                bottomMargin = s
            }
        )

        addView(
            hint,
            lParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                val s = spacings.dip.xl
                startToStart = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
                leftMargin = s
                rightMargin = s
                // The hint sits below the headline, with 6dp above and below it, truncated to
                // whole pixels. While the hint is GONE, ConstraintLayout gives it no space.
                topToBottom = headline.existingOrNewId
                topMargin = (6f * context.resources.displayMetrics.density).toInt()
                bottomToBottom = ConstraintSet.PARENT_ID
                bottomMargin = (6f * context.resources.displayMetrics.density).toInt()
            }
        )
    }

    /**
     * Runs when the model goes away and asks imageLoader to clear the headline, so a load started
     * for an earlier model is not left attached to this view.
     */
    override fun onModelCleared() {
        imageLoader.clear(headline)
    }
}
