/*
 * Shows an empty-state block: a picture, a headline and a subline stacked vertically and driven by
 * an EmptyState model. The init block first builds a ModelWatcher whose callbacks push each model
 * field into the image loader, the texts, the colours, the height or the top padding. It then adds
 * the three children as a packed vertical chain. onModelCleared releases the picture, and load can
 * draw an image from a URI without going through the model.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.drawable.resolveColor
import com.obledex.app.core.models.EmptyState
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.ui.foundation.R
import java.util.ConcurrentModificationException
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

class EmptyStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractModelView<EmptyState>(context, attrs, defStyleAttr) {
    override val watcher: ModelWatcher<EmptyState>

    /**
     * First link of the chain; its height comes from the 2:1 ratio set in the loop below.
     */
    val picture = imageView {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    val headline = textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        gravity = Gravity.CENTER
    }

    val subline = textView {
        textAppearance = R.style.Text_Caption
        setTextColor(colorScheme.neutralDarkColor)
        gravity = Gravity.CENTER
    }

    init {
        watcher = ModelWatcher.Builder<EmptyState>().apply {
            watch(EmptyState::picture) { value ->
                imageLoader.setImage(picture, value)
            }
            watch(EmptyState::headline) {
                headline.text = it
            }
            // A null or blank subline such as "  " hides the view, so the chain closes up around
            // it.
            watch(EmptyState::subline) { value ->
                subline.text = value
                subline.isVisible = !value.isNullOrBlank()
            }
            // A null colour falls back to the same scheme colours used when the views were
            // created, so clearing it restores the initial look.
            watch(EmptyState::headlineTextColor) { value ->
                headline.setTextColor(value?.resolveColor(context, colorScheme) ?: colorScheme.contentColor)
            }
            watch(EmptyState::sublineTextColor) { value ->
                subline.setTextColor(value?.resolveColor(context, colorScheme) ?: colorScheme.neutralDarkColor)
            }
            // A null height leaves the current layout params untouched; otherwise the params are
            // reassigned so the new height takes effect.
            watch(EmptyState::layoutHeight) { height ->
                height?.let {
                    val params = layoutParams
                    params.height = it
                    layoutParams = params
                }
            }
            // Only the top padding comes from the model; null resets it to 0 and the other three
            // sides keep their current values.
            watch(EmptyState::paddingTop) { paddingTop ->
                setPadding(paddingLeft, paddingTop ?: 0, paddingRight, paddingBottom)
            }
        }.build()
        layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

        // Stack the views vertically as a packed chain, each one anchored to its neighbours.
        lateinit var previousView: View
        val views = listOf(picture, headline, subline)
        val viewsLastIndex = views.lastIndex
        val viewsLength = views.size
        // Each view is linked to its neighbours in both directions: its top goes to the previous
        // view's bottom and its bottom goes to the next view's top. The first view anchors to the
        // parent top and the last to the parent bottom, which forms a single vertical chain.
        for (index in 0..views.lastIndex) {
            if (views.size != viewsLength) throw ConcurrentModificationException()
            val view = views[index]
            // Reuses the view's ConstraintLayout params if it already has them; otherwise creates
            // new ones with the same size rules.
            val params = (view.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                width = matchConstraints
                height = wrapContent
            } ?: lParams(matchConstraints, wrapContent)
            // The headline's small top margin is set here and survives the else branch below,
            // which copies params.topMargin back in.
            if (view == headline) {
                params.topMargin = spacings.dip.sm
            }

            val horizontalMargin = this.context.resources.getDimensionPixelSize(R.dimen.spacing_m)
            params.apply {
                startToStart = PARENT_ID
                endToEnd = PARENT_ID
                leftMargin = horizontalMargin
                rightMargin = horizontalMargin
            }

            // The picture is 0×0 under match constraints with ratio 2:1, so its height is half its
            // constrained width (300px wide gives 150px tall). The packed chain style is set only
            // on this head view.
            if (index == 0) {
                val topMargin = spacings.dip.s
                params.apply {
                    topToTop = PARENT_ID
                    this.topMargin = topMargin
                    width = matchConstraints
                    height = matchConstraints
                    dimensionRatio = "2:1"
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            } else {
                val topMargin = params.topMargin
                val goneTopMargin = params.goneTopMargin
                params.apply {
                    // existingOrNewId gives the view an id if it lacks one, so the constraint has
                    // something to point at.
                    topToBottom = previousView.existingOrNewId
                    this.topMargin = topMargin
                    this.goneTopMargin = goneTopMargin
                }
            }

            if (index == viewsLastIndex) {
                val bottomMargin = spacings.dip.s
                params.apply {
                    bottomToBottom = PARENT_ID
                    this.bottomMargin = bottomMargin
                }
            } else {
                val objectToParentAnchor = views[index + 1]
                val bottomMargin = params.bottomMargin
                val goneBottomMargin = params.goneBottomMargin
                params.apply {
                    bottomToTop = objectToParentAnchor.existingOrNewId
                    this.bottomMargin = bottomMargin
                    this.goneBottomMargin = goneBottomMargin
                }
            }
            previousView = view

            // Existing params only need to be reassigned; new ones are attached by adding the
            // child.
            if (params === view.layoutParams) {
                view.layoutParams = params
            } else {
                addView(view, params)
            }
        }
    }

    override fun onModelCleared() {
        imageLoader.clear(picture)
    }

    /**
     * Draws the image straight from the URI with a centre crop, bypassing the EmptyState picture
     * field.
     */
    fun load(uri: String) {
        imageLoader.renderImage(picture, uri, CropType.CENTER_CROP)
    }
}
