/*
 * Shows a GameSlotsItem's slots as a centered, wrapping grid of fixed-width GameSlotItemView
 * children, limited to two lines. Assigning a different viewModel instance calls renderSlots,
 * which reuses, trims or adds child views until their count matches the slot list, then binds each
 * slot by index. Lock state is pushed to existing children whenever it changes, but withGameName
 * is read only when a child is created. On each layout change, onLayout recomputes the side
 * padding so three columns sit centered.
 */
package com.obledex.app.screens.games.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obledex.app.core.android.drawable.SpacingDrawable
import com.obledex.app.core.android.widget.ModelView
import com.obledex.app.screens.games.model.GameSlotItem
import com.obledex.app.screens.games.model.GameSlotsItem
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import kotlin.math.max
import kotlin.math.roundToInt

class GameSlotsItemView(context: Context
) : FlexboxLayout(context), ModelView<GameSlotsItem> {

  var onItemClickListener: ((GameSlotItemView, GameSlotItem) -> Unit)? = null

  var onItemLongClickListener: ((GameSlotItemView, GameSlotItem) -> Unit)? = null

  override var viewModel: GameSlotsItem? = null
    set(value) {
      // The check is by identity, so assigning the same instance again, even after its contents
      // change, does not re-render.
      if (field !== value) {
        field = value
        renderSlots(value?.slots)
      }
    }

  var isLocked = false
    set(value) {
      if (field != value) {
        field = value
        itemViews.forEach {
          it.isLocked = value
        }
      }
    }

  var withGameName = false

  val itemViews = ArrayList<GameSlotItemView>()
  /**
   * Child width in pixels for 98dp, so density 2 gives 196px; it is read when children are added
   * and in onLayout.
   */
  var itemWidth = (98 * resources.displayMetrics.density).toInt()

  init {
    val divider = SpacingDrawable(
        (10 * resources.displayMetrics.density).toInt(), (10 * resources.displayMetrics.density).toInt())
    setDividerDrawableHorizontal(divider)
    setDividerDrawableVertical(divider)
    setShowDividerHorizontal(SHOW_DIVIDER_MIDDLE)
    setShowDividerVertical(SHOW_DIVIDER_MIDDLE)
    justifyContent = JustifyContent.CENTER
    flexWrap = FlexWrap.WRAP
    maxLine = 2

    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Adds 15dp bottom padding; the side padding set here is later replaced by onLayout.
    setPadding(
        paddingLeft,
        paddingTop,
        paddingRight,
        (15 * resources.displayMetrics.density).toInt())
  }

  fun renderSlots(value: List<GameSlotItem>?) {
    // A null list removes every child and detaches each one from its model.
    value ?: kotlin.run {
      removeAllViews()
      itemViews.forEach { it.viewModel = null }
      itemViews.clear()
      return
    }
    // Excess views are removed from the end, so the remaining views keep their order and
    // listeners.
    while (itemViews.size > value.size) {
      val view = itemViews.removeLast()
      removeView(view)
      view.viewModel = null
    }
    while (itemViews.size < value.size) {
      val view = GameSlotItemView(context)
      view.gameName.visibility = if (withGameName) View.VISIBLE else View.GONE
      view.isLocked = isLocked
      // The model is read at click time, so a reused view reports the slot it currently shows.
      view.setOnClickListener {
        view.viewModel?.let { model ->
          onItemClickListener?.invoke(view, model)
        }
      }
      // Consumes the long click only when a listener handled it
      view.setOnLongClickListener {
        // Returns false, leaving the long click unconsumed, when the view has no model.
        view.viewModel?.let { model ->
          onItemLongClickListener?.invoke(view, model)
        } != null
      }
      itemViews.add(view)
      addView(view, LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT))
    }
    // After the two loops the sizes are equal, so every index has a slot.
    itemViews.forEachIndexed { index, view ->
      view.viewModel = value.getOrNull(index)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    if (changed) {
      // Center three item columns by splitting the remaining width between both sides
      val widthCount = 3
      val spacing = (26 * resources.displayMetrics.density).toInt()
      val myWidth = right - left - (4 * resources.displayMetrics.density).toInt()
      // Example: width 1080px at density 3 gives myWidth 1068, spacing 78 and itemWidth 294, so
      // (1068 - 1038) * 0.5 = 15px per side; a negative result clamps to 0.
      val padding = max((myWidth - (spacing * 2 + itemWidth * widthCount)) * 0.5f, 0f).roundToInt()
      setPadding(padding, paddingTop, padding, paddingBottom)
    }
  }

}
