/*
 * Renders a ButtonItem as one button centered in a full-width, wrap-height ConstraintLayout. The
 * watcher copies the label, icon, spinner state and top spacing from the model onto the button,
 * and a click passes the bound model back to its own onClicked.
 */
package com.obledex.app.core.android.widget.items

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.view.updateLayoutParams
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.drawable.ResourceIcon
import com.obledex.app.core.models.list.ButtonItem
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.ui.foundation.R
import com.google.android.material.button.MaterialButton
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.wrapContent

class ButtonItemView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0,
) : AbstractModelView<ButtonItem>(context, attrs, defStyleAttr) {
	
	private val button = DefaultButton(context).apply {
		iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
		iconTint = null
		// Converts 24dp to pixels, e.g. density 2.0 gives 48 px.
		iconSize = (24 * context.resources.displayMetrics.density).toInt()
		compoundDrawableTintList = null
		// The model is read when the click happens, so clicks before a model is bound do nothing.
		setOnClickListener { viewModel?.let { model -> model.onClicked(model) } }
	}
	
	override val watcher: ModelWatcher<ButtonItem> = ModelWatcher.Builder<ButtonItem>().apply {
		watch(ButtonItem::label) { button.text = it }
		watch(ButtonItem::icon) {
			// Icons that are not a ResourceIcon become null, which removes any icon already shown.
			val icon = (it as? ResourceIcon)?.run { context.drawable(resId) }
			button.iconTint = null
			button.iconTintMode = null
			button.icon = icon
		}
		watch(ButtonItem::isSpinning) { button.isSpinning = it }
		watch(ButtonItem::isBigMargin) { isBigMargin ->
			button.updateLayoutParams<ViewGroup.MarginLayoutParams> {
				// Only the top margin changes here, replacing the spacing_sm set in init, while
				// the bottom margin stays spacing_sm.
				topMargin = resources.getDimensionPixelSize(if (isBigMargin) R.dimen.spacing_xxxl else R.dimen.spacing_sm)
			}
		}
	}.build()
	
	init {
		layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
		addView(button, lParams(wrapContent, wrapContent) {
			val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_sm)
			// Pinning both vertical and both horizontal edges to the parent centers the button on
			// each axis.
			topToTop = PARENT_ID
			bottomToBottom = PARENT_ID
			topMargin = spacing
			bottomMargin = spacing
			startToStart = PARENT_ID
			endToEnd = PARENT_ID
		})
	}
}
