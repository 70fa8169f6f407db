/*
 * Shows a list of progress details as data-bound item views arranged two per row inside a
 * ConstraintLayout. Assigning a new list to items rebuilds every child through updateItems, and
 * the spacing values come from XML attributes read in init. The two items of a row form a packed
 * horizontal chain with half of horizontalSpacing as margin on each facing side. A bottom barrier
 * under each full row anchors the next row.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.achievement.R
import com.obledex.app.achievement.databinding.AchievementProgressDetailBinding
import com.obledex.app.core.android.view.endToStartOf
import com.obledex.app.core.android.view.startToEndOf
import com.obledex.app.core.android.view.topToBottomOf
import com.obledex.app.core.business.achievement.model.AchievementProgressDetail

class AchievementProgressDetailsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    var verticalSpacing: Int = 0
        set(value) {
            if (field == value) return
            field = value
        }
    var horizontalSpacing: Int = 0
        set(value) {
            if (field == value) return
            field = value
        }


    /**
     * The list is compared by identity, so mutating the current list and assigning it again does
     * not rebuild; assigning null leaves no children.
     */
    var items: List<AchievementProgressDetail>? = null
        set(value) {
            if (field === value) return
            field = value
            updateItems(value)
        }


    init {
        attrs?.let {
            context.theme.obtainStyledAttributes(
                it, R.styleable.AchievementProgressDetailsView, defStyleAttr, 0
            ).apply {
                try {
                    verticalSpacing = getDimensionPixelSize(
                        R.styleable.AchievementProgressDetailsView_verticalSpacing, 0
                    )
                    horizontalSpacing = getDimensionPixelSize(
                        R.styleable.AchievementProgressDetailsView_horizontalSpacing, 0
                    )
                } finally {
                    recycle()
                }
            }
        }
    }


    // Lays the items out two per row, each row chained horizontally below the previous one.
    private fun updateItems(items: List<AchievementProgressDetail>?) {
        // Removes earlier items and barriers, so each call builds the layout from scratch.
        removeAllViews()
        items ?: return

        // leftItem is the barrier above the current row and is null for the first row; rightItem
        // holds the row's first item while it waits for its partner.
        var leftItem: View? = null
        var rightItem: View? = null
        // Integer halves: 16 gives 8 on each side, 16 in total, while 15 gives 7 on each side, 14
        // in total.
        val spacing = horizontalSpacing / 2

        items.forEachIndexed { index, achievement ->
            val binding = AchievementProgressDetailBinding.inflate(inflater, this, false)
            // A generated id is needed because the constraints and the barrier reference views by
            // id.
            binding.root.id = View.generateViewId()
            binding.viewModel = achievement
            binding.executePendingBindings()

            // Width 0 lets the constraints and chain decide the item's width.
            val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            layoutParams.topToBottomOf(leftItem)
            layoutParams.startToEndOf(rightItem)
            layoutParams.endToStartOf(null)
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            (rightItem?.layoutParams as? LayoutParams)?.apply {
                // This runs only for a row's second item: it links the first item's end to the new
                // item and adds the half-spacing margins on both facing sides.
                endToStartOf(binding.root)
                this.marginEnd = spacing
                layoutParams.marginStart = spacing
            }
            addView(binding.root, layoutParams)
            // Even indexes start a row and odd ones close it; with an odd count the last item
            // stays alone in its row. The next row goes below a barrier under both items, so the
            // taller one sets it.
            if (index % 2 == 1) {
                leftItem = Barrier(context).apply {
                    id = View.generateViewId()
                    type = Barrier.BOTTOM
                    // rightItem is non-null here because the preceding even index set it.
                    referencedIds = intArrayOf(rightItem!!.id, binding.root.id)
                }.also { addView(it) }
                rightItem = null
            } else rightItem = binding.root
        }
    }
}
