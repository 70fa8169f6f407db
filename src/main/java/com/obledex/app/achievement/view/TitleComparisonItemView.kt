/*
 * Shows a list of achievement levels, either collapsed to the current level alone or expanded into
 * a vertical list with check marks beside the opponent's and the user's levels. Assigning levels
 * rebuilds the rows. The row at the current index reuses the binding of the inflated
 * current_achievement_level child, and every other row is inflated and added at runtime.
 * updateExpanded then rewrites the ConstraintLayout constraints of each row, both check marks and
 * the hidden title label. The children looked up in onFinishInflate must exist before levels is
 * first assigned.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import com.obledex.app.achievement.R
import com.obledex.app.achievement.databinding.AchievementLevelBinding
import com.obledex.app.core.business.achievement.model.AchievementLevel
import com.obledex.app.core.business.achievement.model.AchievementLevels

class TitleComparisonItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning an unequal value rebuilds every row. Assigning null removes the runtime rows,
     * while the current row keeps its last binding and position.
     */
    var levels: AchievementLevels? = null
        set(value) {
            if (field == value) return
            field = value
            updateLevels(value, expanded)
        }
    /**
     * These have no setter logic. A check mark moves to its matching row only on the next expanded
     * layout pass, so set these before levels or expanded.
     */
    var opponentLevel: Int? = null
    var userLevel: Int? = null
    /**
     * Until levels is non-null, the value is only stored, and updateLevels applies it once levels
     * arrives.
     */
    var expanded: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            levels?.let { updateExpanded(value) }
        }
    /**
     * The value from XML is assigned in init while levels is still null, so only the field changes
     * there. Later changes re-run the layout and request a new pass.
     */
    var levelSpacing: Int = 0
        set(value) {
            if (field == value) return
            field = value
            levels?.let { updateExpanded(expanded); requestLayout() }
        }
    private val inflater = LayoutInflater.from(context)
    /**
     * Holds the rows in level order, including the current binding. updateLevels rebuilds it and
     * updateExpanded walks it.
     */
    private val achievementLevels = ArrayList<AchievementLevelBinding>()
    private lateinit var hiddenTitleLabel: View
    private lateinit var description: View
    private lateinit var opponentCheckMark: View
    private lateinit var userCheckMark: View
    private lateinit var currentAchievementLevel: AchievementLevelBinding

    init {
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)

        if (attrs != null) {
            val theme = context.theme
            // Attributes are read only for XML inflation, and the array is recycled in finally
            // even if reading throws.
            val typedArray = theme.obtainStyledAttributes(attrs, R.styleable.TitleComparisonItemView, defStyleAttr, 0)
            try {
                levelSpacing = typedArray.getDimensionPixelSize(R.styleable.TitleComparisonItemView_levelSpacing, 0)
            } finally {
                typedArray.recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The !! makes inflation fail at once if the layout lacks any of these four ids.
        hiddenTitleLabel = findViewById<View>(R.id.hidden_title_label)!!
        opponentCheckMark = findViewById<View>(R.id.opponent_check_mark)!!
        userCheckMark = findViewById<View>(R.id.user_check_mark)!!
        description = findViewById<View>(R.id.description)!!
    }

    private fun updateLevels(levels: AchievementLevels?, expanded: Boolean) {
        // The binding is fetched lazily because the child exists only after inflation. It is never
        // replaced, so every rebuild reuses it, and updateExpanded can rely on it because it runs
        // only once levels is non-null.
        if (!::currentAchievementLevel.isInitialized) {
            currentAchievementLevel = DataBindingUtil.getBinding(findViewById<View>(R.id.current_achievement_level)!!)!!
            currentAchievementLevel.achievement.overlap = 0f
            currentAchievementLevel.achievement.gravity = Gravity.CENTER_HORIZONTAL
        }

        // Every level view except the inflated current one was added at runtime and is removed here
        val childRemoved = ArrayList<AchievementLevelBinding>()
        achievementLevels.filterTo(childRemoved) { it != currentAchievementLevel }
        childRemoved.forEach { removeView(it.root) }
        // Clearing also drops the current binding, which the loop below re-adds at its own index.
        achievementLevels.clear()

        // With null levels the runtime rows are gone and the list is empty, but no constraint pass
        // runs.
        levels ?: return

        levels.forEachIndexed { index, achievementLevel ->
            val binding =
                if (index == levels.currentLevelIndex) currentAchievementLevel
                else {
                    AchievementLevelBinding.inflate(inflater, this, false).also {
                        // Each runtime row needs a generated id because later rows and the check
                        // marks constrain to it.
                        it.root.id = generateViewId()
                        it.achievement.overlap = null
                        it.achievement.gravity = Gravity.CENTER_HORIZONTAL
                        // Each row is inserted just before the current row. For three levels with
                        // current index 1, the child order becomes level 0, level 2, current,
                        // while achievementLevels keeps 0, 1, 2.
                        addView(it.root, indexOfChild(currentAchievementLevel.root))
                    }
                }

            achievementLevels += binding
            binding.viewModel = achievementLevel
            // The row is bound at once, so its level is set before the constraint pass below.
            binding.executePendingBindings()
        }

        updateExpanded(expanded)
    }

    private fun updateExpanded(expanded: Boolean) {

        // When expanded, the rows form a chain. The first row spans from the parent top to
        // default_height, and each later row sits levelSpacing below the previous one, so with 8
        // px spacing the rows for levels 2 and 3 start 8 px under the row before them. The hidden
        // title label goes under the last row, or under the parent top if the list is empty.
        if (expanded) {
            var previousLevelView: View? = null
            achievementLevels.forEach { binding ->
                val params = binding.root.layoutParams as LayoutParams
                if (previousLevelView == null) {
                    params.topToTop = LayoutParams.PARENT_ID
                    params.topToBottom = View.NO_ID
                    params.bottomToTop = View.NO_ID
                    params.bottomToBottom = R.id.default_height
                    params.topMargin = 0
                } else {
                    params.topToTop = View.NO_ID
                    params.topToBottom = previousLevelView!!.id
                    params.bottomToTop = View.NO_ID
                    params.bottomToBottom = View.NO_ID
                    params.topMargin = levelSpacing
                }
                // Non-current rows take the current row's horizontal span and become visible.
                if (binding != currentAchievementLevel) {
                    params.startToStart = currentAchievementLevel.root.id
                    params.endToEnd = currentAchievementLevel.root.id
                    binding.root.visibility = View.VISIBLE
                } else binding.achievement.overlap = 1f
                binding.root.layoutParams = params
                previousLevelView = binding.root

                // A check mark is centred on the row whose level matches. If no row matches, the
                // mark keeps its previous constraints.
                if (binding.viewModel?.level == opponentLevel)
                    (opponentCheckMark.layoutParams as LayoutParams).run {
                        topToTop = binding.root.id
                        bottomToBottom = binding.root.id
                    }
                if (binding.viewModel?.level == userLevel)
                    (userCheckMark.layoutParams as LayoutParams).run {
                        topToTop = binding.root.id
                        bottomToBottom = binding.root.id
                    }
            }
            (hiddenTitleLabel.layoutParams as LayoutParams).topToBottom = previousLevelView?.id ?: LayoutParams.PARENT_ID
        } else {
            // When collapsed, every other row is pinned onto the current row and made invisible.
            val centerReference = currentAchievementLevel.root.id

            achievementLevels.forEach { binding ->
                val params = binding.root.layoutParams as LayoutParams
                if (binding != currentAchievementLevel) {
                    params.topToTop = centerReference
                    params.topToBottom = View.NO_ID
                    params.bottomToBottom = centerReference
                    params.bottomToTop = View.NO_ID
                    params.startToStart = centerReference
                    binding.root.visibility = View.INVISIBLE
                } else {
                    // The current row returns to the top band from the parent top to
                    // default_height, centred horizontally with a 0.5 bias.
                    params.topToTop = LayoutParams.PARENT_ID
                    params.topToBottom = View.NO_ID
                    params.bottomToBottom = R.id.default_height
                    params.bottomToTop = View.NO_ID
                    params.endToEnd = LayoutParams.PARENT_ID
                    params.marginStart = 0
                    params.horizontalBias = 0.5f
                    binding.achievement.overlap = 0f
                }
                params.topMargin = 0
                binding.root.layoutParams = params
            }

            (opponentCheckMark.layoutParams as LayoutParams).run {
                // Both check marks go back to the top band, next to the single visible row.
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = R.id.default_height
            }
            (userCheckMark.layoutParams as LayoutParams).run {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = R.id.default_height
            }
        }
    }
}
