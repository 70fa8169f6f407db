/*
 * Renders one achievement entry as a data-bound ConstraintLayout, driven by a model watcher. The
 * watcher rebuilds the level rows when the levels object or the expanded flag changes, and reloads
 * the game icon when its URL changes. The row for the current level is taken from the inflated
 * layout and reused; rows for the other levels are inflated and inserted before it. updateLevels
 * binds each row and then calls updateExpanded, which either chains the rows vertically with the
 * metrics after the reached level or stacks them all on the current row. onFinishInflate must run
 * before a model arrives, because updateExpanded reads the lateinit views it looks up.
 */
package com.obledex.app.achievement.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obledex.app.achievement.R
import com.obledex.app.achievement.databinding.AchievementItemBinding
import com.obledex.app.achievement.databinding.AchievementLevelBinding
import com.obledex.app.achievement.viewmodel.AchievementItem
import com.obledex.app.core.android.view.centerVertical
import com.obledex.app.core.android.view.topToBottomOf
import com.obledex.app.core.android.view.unsetBottom
import com.obledex.app.core.android.widget.DataBindingModelView
import com.obledex.app.core.business.achievement.model.AchievementLevels
import com.obledex.app.core.mvi.ModelWatcher

class AchievementItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DataBindingModelView<AchievementItem, AchievementItemBinding>(context, attrs, defStyleAttr) {

    private lateinit var achievementMetrics: View
    private lateinit var hiddenTitleLabel: View
    private lateinit var equipButton: View
    private lateinit var equippedLabel: View
    private lateinit var progressDetails: AchievementProgressDetailsView
    private lateinit var progressDetailsLabel: View

    private val inflater = LayoutInflater.from(context)
    /**
     * Holds one binding per entry of the bound AchievementLevels, in the same order, including
     * currentAchievementLevel at its index; it is rebuilt on every updateLevels call.
     */
    private val achievementLevels = ArrayList<AchievementLevelBinding>()
    /**
     * Bound on the first updateLevels call from the existing child current_achievement_level; it
     * is never removed, only rebound.
     */
    private lateinit var currentAchievementLevel: AchievementLevelBinding
    /**
     * Pixel gap used as the top margin between chained rows and above the metrics view; it stays 0
     * unless the styleable supplies it.
     */
    private var levelSpacing = 0

    override val watcher = ModelWatcher.Builder<AchievementItem>().run {
        // Selects the whole model but compares levels by reference and isExpanded by value, so a
        // change to either one reruns updateLevels with both values.
        watch(
            { it },
            { a, b -> a.levels !== b.levels || a.isExpanded != b.isExpanded },
            { updateLevels(it.levels, it.isExpanded) })
        watch(AchievementItem::gameIconUrl) {
            imageLoader.renderGameIcon(binding.gameIcon, it)
        }
        build()
    }

    init {
        // Full width and wrap-content height, so the item grows as the rows are chained in
        // expanded mode.
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // attrs is null when the view is built from code, and levelSpacing then stays 0.
        if (attrs != null) {
            context.theme.obtainStyledAttributes(
                attrs, R.styleable.AchievementItemView, defStyleAttr, 0
            ).apply {
                try {
                    levelSpacing = getDimensionPixelSize(
                        R.styleable.AchievementItemView_levelSpacing, 0
                    )
                } finally {
                    // Recycled in finally so the TypedArray is released even if the read throws.
                    recycle()
                }
            }
        }
    }

    /**
     * Cancels or clears any image load on the game icon once the model is gone.
     */
    override fun onModelCleared() {
        imageLoader.clear(binding.gameIcon)
    }

    private fun updateLevels(value: AchievementLevels?, expanded: Boolean) {
        if (!::currentAchievementLevel.isInitialized) {
            currentAchievementLevel =
                DataBindingUtil.getBinding<ViewDataBinding>(findViewById<View>(R.id.current_achievement_level)!!)!! as AchievementLevelBinding
            currentAchievementLevel.achievement.apply {
                // The reused row starts at 0F; updateExpanded sets it to 1F when expanded and back
                // to 0F when collapsed, while inflated rows get null.
                overlap = 0F
            }
        }

        // Remove any previous items
        achievementLevels.asSequence().filter { it !== currentAchievementLevel }
            .forEach { removeView(it.root) }
        achievementLevels.clear()

        // With null levels only the current row remains, still showing its old binding, and
        // updateExpanded is not called, so the constraints stay as they were.
        value ?: return

        for ((index, levelValue) in value.withIndex()) {
            // Example with 3 levels and currentLevelIndex 1: indexes 0 and 2 are inflated, index 1
            // reuses the current row. Both inflated rows are inserted at the current row's child
            // index, giving the child order 0, 2, current.
            val level = if (index == value.currentLevelIndex) {
                currentAchievementLevel
            } else {
                AchievementLevelBinding.inflate(inflater, this, false).apply {
                    // A fresh id is needed because the constraints refer to rows by id, as in
                    // topToBottom = prevView.id.
                    root.id = View.generateViewId()
                    achievement.overlap = null
                    addView(
                        root, indexOfChild(currentAchievementLevel.root)
                    )
                }
            }
            achievementLevels.add(level)
            level.viewModel = levelValue
            // Applies the binding now, so each row's content is set before updateExpanded rewires
            // its layout params.
            level.executePendingBindings()
        }

        updateExpanded(value, expanded)
    }

    private fun updateExpanded(levels: AchievementLevels, value: Boolean) {
        if (value) {
            // When no level is reached (a negative index), the metrics view goes after the current
            // level's row instead.
            val levelReachedIndex = if (levels.levelReachedIndex >= 0) {
                levels.levelReachedIndex
            } else {
                levels.currentLevelIndex
            }
            var prevView: View? = null
            achievementLevels.forEachIndexed { index, level ->
                val layoutParams = level.root.layoutParams as ConstraintLayout.LayoutParams
                // The first row is pinned between the parent top and default_height; each later
                // row hangs below the previous view with a levelSpacing gap.
                if (prevView == null) {
                    layoutParams.apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = R.id.default_height
                        topMargin = 0
                    }
                } else {
                    layoutParams.apply {
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        topToBottom = prevView!!.id
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        topMargin = levelSpacing
                    }
                }
                if (level !== currentAchievementLevel) {
                    layoutParams.apply {
                        // Inflated rows share the current row's start edge so that all rows line
                        // up.
                        startToStart = currentAchievementLevel.root.id
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                    }
                    level.root.visibility = View.VISIBLE
                } else {
                    level.achievement.overlap = 1F
                }
                level.root.layoutParams = layoutParams
                prevView = level.root

                // Example with 3 rows and reached index 0: the chain is row0, metrics, row1, row2,
                // because prevView becomes the metrics view.
                if (levelReachedIndex == index) {
                    val metricsLayoutParams =
                        achievementMetrics.layoutParams as ConstraintLayout.LayoutParams
                    metricsLayoutParams.apply {
                        topToBottomOf(prevView)
                        unsetBottom()
                        topMargin = levelSpacing
                    }
                    prevView = achievementMetrics
                    achievementMetrics.visibility = View.VISIBLE
                }
            }

            val hiddenTitleLayoutParams =
                hiddenTitleLabel.layoutParams as ConstraintLayout.LayoutParams
            // prevView is null only when there are no rows, and the constraint then falls back to
            // 0.
            hiddenTitleLayoutParams.topToBottom = prevView?.id ?: 0

            // getOrNull returns null for a negative index, so the equip button and label keep
            // their previous vertical centring when nothing is reached.
            achievementLevels.getOrNull(levels.levelReachedIndex)?.root?.let { reachedLevel ->
                (equipButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                    centerVertical(reachedLevel)
                }
                (equippedLabel.layoutParams as ConstraintLayout.LayoutParams).apply {
                    centerVertical(reachedLevel)
                }
            }
        } else {
            // Collapsed mode pins every other row onto the current row's bounds and makes it
            // INVISIBLE, so it still takes part in layout. The current row gets the same pinning
            // as the first expanded row.
            val currentId = currentAchievementLevel.root.id
            achievementLevels.forEachIndexed { index, achievementLevel ->
                val layoutParams =
                    achievementLevel.root.layoutParams as ConstraintLayout.LayoutParams
                if (achievementLevel !== currentAchievementLevel) {
                    layoutParams.apply {
                        topToTop = currentId
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = currentId
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        startToStart = currentId
                    }
                    achievementLevel.root.visibility = View.INVISIBLE
                } else {
                    layoutParams.apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = R.id.default_height
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    }
                    achievementLevel.achievement.overlap = 0F
                }
                layoutParams.topMargin = 0
                achievementLevel.root.layoutParams = layoutParams
            }


            val hiddenTitleLayoutParams =
                hiddenTitleLabel.layoutParams as ConstraintLayout.LayoutParams
            hiddenTitleLayoutParams.topToBottom = currentId

            val equipLayoutParams = equipButton.layoutParams as ConstraintLayout.LayoutParams
            equipLayoutParams.centerVertical(currentAchievementLevel.root)

            val equippedLabelLayoutParams =
                equippedLabel.layoutParams as ConstraintLayout.LayoutParams
            equippedLabelLayoutParams.centerVertical(currentAchievementLevel.root)

            (achievementMetrics.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToBottomOf(currentAchievementLevel.root)
                unsetBottom()
                topMargin = levelSpacing
            }
            achievementMetrics.visibility = View.GONE
        }

        // The item's height changes between modes, so the parent is asked to lay out again.
        parent?.requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Each lookup uses !!, so inflation fails fast if the layout lacks any of these ids.
        achievementMetrics = findViewById<View>(R.id.achievement_metrics)!!
        hiddenTitleLabel = findViewById<View>(R.id.hidden_title_label)!!
        equipButton = findViewById<View>(R.id.equip_button)!!
        equippedLabel = findViewById<View>(R.id.equipped_label)!!
        progressDetails = findViewById<AchievementProgressDetailsView>(R.id.progress_details)!!
        progressDetailsLabel = findViewById<View>(R.id.progress_details_label)!!
    }
}
