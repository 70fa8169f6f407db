/*
 * Binds an AchievementItem view model into an inflated AchievementItemBinding and animates the
 * layout when the same item is rebound. The init block registers a rebind callback that remembers
 * the last id it saw. Each onBind sets the view model and runs pending bindings at once, which
 * fires that callback. On a matching id it starts a delayed transition from createTransition
 * before the new values reach the views.
 */
package com.obledex.app.achievement.controller

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.OnRebindCallback
import androidx.lifecycle.LifecycleOwner
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.obledex.app.achievement.databinding.AchievementItemBinding
import com.obledex.app.achievement.transition.AchievementOverlapTransition
import com.obledex.app.achievement.view.AchievementItemView
import com.obledex.app.achievement.viewmodel.AchievementItem
import com.obledex.app.core.android.mvvm.DisposableViewController

internal class AchievementItemViewController(
    layoutInflater: LayoutInflater,
    context: Context,
    lifecycleOwner: LifecycleOwner
) : DisposableViewController<AchievementItemBinding, AchievementItem>(context) {

    /**
     * Inflated with no parent and not attached here.
     */
    override val binding = AchievementItemBinding.inflate(layoutInflater, null, false)

    init {
        // Setting the lifecycle owner lets LiveData used in binding expressions update the views.
        binding.lifecycleOwner = lifecycleOwner

        binding.addOnRebindCallback(object : OnRebindCallback<AchievementItemBinding>() {
            // Holds values from the previous bind. It starts as null, so the first bind of an item
            // with a non-null id never animates.
            private var achievementId: Any? = null
            private var expanded: Boolean? = null
            override fun onPreBind(binding: AchievementItemBinding): Boolean {
                // Animate only when the same item is rebound (e.g. expanded/collapsed)
                if (achievementId == binding.viewModel?.id) {
                    val isExpanded = binding.viewModel?.isExpanded ?: false
                    val achievementItem = binding.achievementItem as ViewGroup
                    // Ends any running transition first, so a quick second toggle restarts from
                    // the current layout rather than stacking animations.
                    TransitionManager.endTransitions(achievementItem)
                    val transition = createTransition(isExpanded, binding.achievementItem)
                    // beginDelayedTransition records the start state now, before the binding
                    // applies new values. It then animates toward the layout of the next frame,
                    // which is why this runs in onPreBind.
                    binding.let { TransitionManager.beginDelayedTransition(achievementItem, transition) }
                }
                achievementId = binding.viewModel?.id
                expanded = binding.viewModel?.isExpanded
                // The default result lets the rebind proceed; returning false would cancel it.
                return super.onPreBind(binding)
            }
        })
    }

    companion object {
        fun createTransition(expand: Boolean, achievementItem: AchievementItemView): Transition {
            val transitionSet = TransitionSet()
            if (!expand) {
                val fadeOut = Fade(Fade.MODE_OUT)
                // The item root is excluded from fading, so only its children fade while it moves
                // and resizes.
                fadeOut.excludeTarget(achievementItem, true)
                transitionSet.addTransition(fadeOut)

                val moveReturnTransitionSet = TransitionSet().setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .addTransition(ChangeBounds())
                        .addTransition(AchievementOverlapTransition())
                transitionSet.addTransition(moveReturnTransitionSet)

                val fadeIn = Fade(Fade.MODE_IN)
                fadeIn.excludeTarget(achievementItem, true)
                transitionSet.addTransition(fadeIn)

                transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
            }
            else {
                // A single fade in both modes covers children appearing and disappearing on
                // expand.
                val fade = Fade(Fade.MODE_IN or Fade.MODE_OUT)
                fade.excludeTarget(achievementItem, true)
                transitionSet.addTransition(fade)

                val moveReturnTransitionSet = TransitionSet().setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .addTransition(ChangeBounds())
                        .addTransition(AchievementOverlapTransition())
                transitionSet.addTransition(moveReturnTransitionSet)

                transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
            }

            return transitionSet
        }
    }

    override fun onBind(viewModel: AchievementItem?) {
        binding.viewModel = viewModel
        // Runs the binding immediately, so onPreBind and any transition start within this call.
        binding.executePendingBindings()
    }
}
