/*
 * Binds one TitleComparisonItem view model into a layout inflated once, and animates the layout
 * when the same item is bound again with new state. The init block attaches a rebind callback that
 * remembers the last bound view model. onBind sets the new view model and runs pending bindings at
 * once, which calls onPreBind. If onPreBind finds the same item as before, it ends any running
 * transition on the item view. It then starts a delayed transition chosen by the expanded flag, so
 * the changes written by that binding pass are animated.
 */
package com.obledex.app.achievement.controller

import android.content.Context
import android.view.LayoutInflater

import androidx.databinding.OnRebindCallback
import androidx.lifecycle.LifecycleOwner
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.obledex.app.achievement.databinding.TitleComparisonItemBinding
import com.obledex.app.achievement.transition.AchievementOverlapTransition
import com.obledex.app.achievement.view.TitleComparisonItemView
import com.obledex.app.achievement.viewmodel.TitleComparisonItem
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.models.list.areItemsTheSame

class TitleComparisonItemViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    lifecycleOwner: LifecycleOwner
) : DisposableViewController<TitleComparisonItemBinding, TitleComparisonItem>(context) {

    companion object {
        private fun createTransition(expand: Boolean): Transition = TransitionSet().apply {
            if (expand) {
                addTransition(Fade(Fade.IN or Fade.OUT))
                addTransition(TransitionSet().apply {
                    setOrdering(TransitionSet.ORDERING_TOGETHER)
                    addTransition(ChangeBounds())
                    addTransition(AchievementOverlapTransition())
                })
                setOrdering(TransitionSet.ORDERING_TOGETHER)
            } else {
                addTransition(Fade(Fade.OUT))
                addTransition(TransitionSet().apply {
                    setOrdering(TransitionSet.ORDERING_TOGETHER)
                    addTransition(ChangeBounds())
                    addTransition(AchievementOverlapTransition())
                })
                addTransition(Fade(Fade.IN))
                setOrdering(TransitionSet.ORDERING_TOGETHER)
            }
        }

        /**
         * Builds the transition for one expand or collapse. Each fade excludes titleComparisonItem
         * itself, so the item container only moves and resizes (ChangeBounds plus
         * AchievementOverlapTransition) while views inside it fade. Collapsing uses a separate
         * fade-out and fade-in. Expanding uses one fade in both directions. Every part runs
         * together, not one after another.
         */
        private fun createTransition(expand: Boolean, titleComparisonItem: TitleComparisonItemView): Transition = TransitionSet().apply {
            if (!expand) {
                addTransition(Fade(Fade.OUT).apply {
                    excludeTarget(titleComparisonItem, true)
                })
                addTransition(TransitionSet().apply {
                    setOrdering(TransitionSet.ORDERING_TOGETHER)
                    addTransition(ChangeBounds())
                    addTransition(AchievementOverlapTransition())
                })
                addTransition(Fade(Fade.IN).apply {
                    excludeTarget(titleComparisonItem, true)
                })
                setOrdering(TransitionSet.ORDERING_TOGETHER)
            } else {
                addTransition(Fade(Fade.IN or Fade.OUT).apply {
                    excludeTarget(titleComparisonItem, true)
                })
                addTransition(TransitionSet().apply {
                    setOrdering(TransitionSet.ORDERING_TOGETHER)
                    addTransition(ChangeBounds())
                    addTransition(AchievementOverlapTransition())
                })
                setOrdering(TransitionSet.ORDERING_TOGETHER)
            }
        }
    }

    /**
     * Inflated with no parent and not attached, so whoever calls the controller must add
     * binding.root to a view tree.
     */
    override val binding: TitleComparisonItemBinding
            = TitleComparisonItemBinding.inflate(layoutInflater, null, false)

    override fun onBind(viewModel: TitleComparisonItem?) {
        binding.viewModel = viewModel
        // Applies the binding now instead of on the next frame, so onPreBind and its transition
        // run within this onBind call.
        binding.executePendingBindings()
    }

    init {
        binding.lifecycleOwner = lifecycleOwner
        binding.addOnRebindCallback(object : OnRebindCallback<TitleComparisonItemBinding>() {

            // Last view model this binding showed, compared against the incoming one to tell a
            // state change from a recycled, different item.
            private var viewModel: TitleComparisonItem? = null
            private var expanded: Boolean? = null

            override fun onPreBind(binding: TitleComparisonItemBinding): Boolean {
                // Animate only when the same item is rebound with new state
                if (areItemsTheSame(binding.viewModel, this.viewModel)) {
                    // A null view model counts as collapsed.
                    val expanded = binding.viewModel?.expanded ?: false
                    val item = binding.titleComparisonItem
                    // Ends a running transition first, so a quick second toggle starts from the
                    // settled layout and does not stack on a half-finished animation.
                    TransitionManager.endTransitions(item)
                    // Captures the current layout before the new values are written, so the change
                    // that follows animates instead of jumping.
                    TransitionManager.beginDelayedTransition(item, createTransition(expanded, item))
                }
                // Stored after the comparison, so the next rebind compares against this bind.
                this.viewModel = binding.viewModel
                this.expanded = binding.viewModel?.expanded
                // The returned value decides whether the rebind goes ahead; the base callback's
                // answer is passed through.
                return super.onPreBind(binding)
            }
        })
    }
}
