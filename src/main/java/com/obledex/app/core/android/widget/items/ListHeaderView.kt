/*
 * Builds a list header row whose children are placed with constraints: a centred headline, an
 * optional caption below it, a small badge beside the headline and an optional icon button at the
 * end. A ListHeader model reaches the views through a ModelWatcher, where each watched property
 * updates only its own child. The child views are declared before the watcher and the init block,
 * so they already exist when those run. The caller's init lambda runs last and can override any
 * default set here.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.drawable.Image
import com.obledex.app.core.models.list.ListHeader
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.ui.foundation.R

import org.koin.core.context.GlobalContext

import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.matchParent
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

class ListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    init: ListHeaderView.() -> Unit = {}
) : AbstractModelView<ListHeader>(context, attrs, defStyleAttr) {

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

    private val notificationBadge = imageView {
        setImageDrawable(context.drawable(R.drawable.notification_badge))
        // The badge starts hidden and is shown only when the model sets
        // isNotificationBadgeVisible.
        visibility = View.INVISIBLE
    }

    val button = ImageButton(context).apply {
        // Reads ColorScheme from the global Koin container, so Koin must be started before this
        // view is built or the lookup throws.
        val scheme = GlobalContext.get().get<ColorScheme>()
        id = View.NO_ID
        // A ripple with no content and no mask draws only the pressed feedback, tinted with the
        // primary light colour.
        background = RippleDrawable(scheme.primaryLightColor.toColorStateList(), null, null)
        elevation = 0f
        minimumWidth = dip(36)
        minimumHeight = dip(36)
        visibility = View.GONE
    }

    override val watcher: ModelWatcher<ListHeader> = ModelWatcher.Builder<ListHeader>().apply {
        watch(ListHeader::headline) { headline.text = it }
        watch(ListHeader::subline) {
            subline.text = it
            // Hiding the caption on a null value lets the headline's goneBottomMargin take over
            // the bottom spacing.
            subline.isVisible = it != null
        }
        watch(ListHeader::isNotificationBadgeVisible) { notificationBadge.isVisible = it }
        // Uses the byRef() comparison instead of the default one; a null icon removes the button
        // from the layout.
        watch(ListHeader::actionIcon, byRef()) { image: Image? ->
            if (image == null) {
                button.visibility = View.GONE
            } else {
                button.visibility = View.VISIBLE
                imageLoader.setImage(button, image)
            }
        }
    }.build()

    init {
        layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)
        add(headline, lParams(wrapContent, wrapContent) {
            constrainedWidth = true
            startOfParent(spacings.dip.sm)
            endOfParent(spacings.dip.sm)
            topOfParent(spacings.dip.l)
            bottomToTopOf(subline)
            // Applies only while subline is gone, so a header without a caption still keeps the
            // large bottom spacing.
            goneBottomMargin = spacings.dip.l
            // A packed chain keeps headline and subline together and centres the pair vertically.
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        })
        // A width of 0 matches the constraints, so the caption wraps inside the large start and
        // end margins.
        add(subline, lParams(0, wrapContent) {
            startOfParent(spacings.dip.l)
            endOfParent(spacings.dip.l)
            topToBottomOf(headline)
            bottomOfParent(spacings.dip.l)
        })
        add(
            notificationBadge,
            lParams(dip(14), dip(14)) {
                // The badge's bottom sits 10dp above the headline's bottom, and it starts 4dp
                // after the headline's end.
                bottomToBottomOf(headline, dip(10))
                startToEndOf(headline, dip(4))
            }
        )
        add(button, lParams(dip(36), dip(36)) {
            // Constrained to both top and bottom of the parent, the button is centred vertically,
            // 7dp from the end.
            endOfParent(dip(7))
            topOfParent()
            bottomOfParent()
        })

        // Runs after all children are added, so the caller can reach and restyle any of them.
        init()
    }

}
