/*
 * Builds a fixed premium prompt card: a headline on top, then a rounded neutral strip holding a
 * lock icon and a description, then a premium-styled button under them. None of the text depends
 * on the LaneItem.Premium model, since every string comes from a resource. Each child view is
 * created and styled in its property initializer, and init then attaches the views top to bottom,
 * each with constraints on the parent or on views set up earlier. Pressing the button sends
 * GamesEvent.GotoSubscription to whatever onEvent holds.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.GradientButton
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.LaneItem
import kotlin.math.roundToInt
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class PremiumLaneItemView(context: Context) : AbstractModelView<LaneItem.Premium>(context) {
	override val watcher: ModelWatcher<LaneItem.Premium> = ModelWatcher.Builder<LaneItem.Premium>().build()

	private val headline = textView().also {
		it.setText(R.string.premium_lane_item_headline)
		it.textAppearance = R.style.Text_Sub1
		it.setTextColor(colorScheme.contentColorSL)
		it.setGravity(Gravity.START)
	}

	private val icon = imageView().also {
		it.background = it.context.drawable(R.drawable.premium_lane_item_background)
		it.setImageDrawable(it.context.drawable(R.drawable.icon_lock))
		it.imageTintList = Color.WHITE.toColorStateList()
		it.scaleType = ImageView.ScaleType.FIT_XY
		// Half of 32dp gives 16dp of padding on each side, so FIT_XY stretches the lock glyph to
		// 74 − 2 × 16 = 42dp square inside the 74dp box. roundToInt keeps the pixel padding whole:
		// at density 1.5, 48 × 0.5 = 24px.
		val padding = (it.dip(32) * 0.5f).roundToInt()
		it.setPadding(padding, padding, padding, padding)
	}

	/**
	 * An image view drawing a 12dp-rounded rectangle in the neutral light colour. It is the 74dp
	 * strip that the icon and description are laid over, and both are added after it so they draw
	 * above it.
	 */
	private val background = imageView().also {
		val shape = RoundRectDrawable().also { asset ->
			asset.color = colorScheme.neutralLightColor
			asset.radius = it.dip(12f)
		}
		it.setImageDrawable(shape)
	}

	private val description = textView().also {
		it.setText(R.string.premium_lane_item_description)
		it.textAppearance = R.style.Text_Body2
		it.setGravity(Gravity.START)
		it.setTextColor(colorScheme.contentColorSL)
	}

	/**
	 * No other view is constrained against the button, so it needs no id. The listener reads
	 * onEvent at click time, so a handler assigned after construction still receives the event,
	 * and clicks do nothing while it is null.
	 */
	private val button = GradientButton(this.context).also {
		it.id = View.NO_ID
		it.setText(R.string.premium_lane_item_button_label)
		it.makePremium()
		it.setOnClickListener { onEvent?.invoke(GamesEvent.GotoSubscription) }
	}

	var onEvent: ((GamesEvent) -> Unit)? = null

	init {
		// These are the params this card asks of its own parent: full width, with a height that
		// wraps its children.
		layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

		run {
			val params = lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
				topToTop = ConstraintLayout.LayoutParams.PARENT_ID
				val margin = spacings.dip.sm
				topMargin = margin
				startToStart = ConstraintLayout.LayoutParams.PARENT_ID
				val marginHorizontal = spacings.dip.m
				startMargin = marginHorizontal
			}
			addView(headline, params)
		}

		run {
			val params = lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, dip(74)) {
				// existingOrNewId gives the headline an id if it has none, because a constraint
				// can only refer to a view by id. Later calls return that same id.
				topToBottom = headline.existingOrNewId
				val margin = spacings.dip.sm
				topMargin = margin
				startToStart = ConstraintLayout.LayoutParams.PARENT_ID
				endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
				val horizontalMargin = spacings.dip.m
				leftMargin = horizontalMargin
				rightMargin = horizontalMargin
			}
			addView(background, params)
		}

		run {
			// A 74dp square pinned to the strip's start and centred on it vertically. It matches
			// the strip's 74dp height, so it fills the strip's start end.
			val params = lParams(dip(74), dip(74)) {
				startToStart = background.existingOrNewId
				val backgroundId = background.existingOrNewId
				topToTop = backgroundId
				bottomToBottom = backgroundId
			}
			addView(icon, params)
		}

		run {
			val params = lParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
				// The width stretches from the icon's end plus s to the strip's end minus sm. Top
				// and bottom constraints on the strip centre the text vertically within it.
				startToEnd = icon.existingOrNewId
				val itemMargin = spacings.dip.s
				startMargin = itemMargin
				endToEnd = background.existingOrNewId
				val endMarginValue = spacings.dip.sm
				endMargin = endMarginValue
				val backgroundId = background.existingOrNewId
				topToTop = backgroundId
				bottomToBottom = backgroundId
			}
			addView(description, params)
		}

		run {
			// The button sits 4dp under the description and 10dp from the parent's end. Its bottom
			// constraint, with an sm margin, makes the card's wrapped height end below the button.
			val params = lParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
				val margin = dip(4)
				topToBottom = description.existingOrNewId
				topMargin = margin
				val endMarginValue = dip(10)
				endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
				endMargin = endMarginValue
				val baseMargin = spacings.dip.sm
				bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
				bottomMargin = baseMargin
			}
			addView(button, params)
		}
	}
}
