/*
 * Runs the achievement progress popup's animation each time a view model is bound. onBind clears
 * old confetti, pushes the model into the data binding, and registers a one-shot pre-draw
 * listener. Before the next draw, that listener starts a delayed transition that slides the
 * progress bar into place. When the transition ends, an increment label fades in and slides toward
 * the bar while the bar fills; a level-up adds a pulse and, optionally, confetti. Both the
 * listener and the animator are added to the inherited disposable container, so disposing it stops
 * pending work.
 */
package com.obledex.app.achievement.controller

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.lifecycle.LifecycleOwner
import androidx.transition.TransitionManager
import com.obledex.app.achievement.databinding.AchievementProgressPopupBinding
import com.obledex.app.achievement.view.confetti.AchievementConfetti
import com.obledex.app.achievement.viewmodel.AchievementProgressPopup
import com.obledex.app.core.android.animation.pulse2
import com.obledex.app.core.android.animation.viewAnimator
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.transition.Translation
import com.obledex.app.core.android.transition.onTransitionEnd
import com.obledex.app.core.rx.AnimatorDisposable
import com.obledex.app.core.utils.Disposable
import kotlin.math.roundToInt

class AchievementProgressPopupViewController(
    val layoutInflater: LayoutInflater,
    context: Context,
    val lifecycleOwner: LifecycleOwner
) : DisposableViewController<AchievementProgressPopupBinding, AchievementProgressPopup>(context) {
    /**
     * Inflated without a parent, so the root stays detached until the caller attaches it.
     */
    override val binding = AchievementProgressPopupBinding.inflate(layoutInflater, null, false)
    /**
     * Kept between binds so that the next onBind can terminate confetti that is still running.
     */
    private var achievementConfetti: AchievementConfetti? = null

    init {
        // Layout expressions need a lifecycle owner to observe lifecycle-aware data in the view
        // model.
        binding.lifecycleOwner = lifecycleOwner
    }

    override fun onBind(viewModel: AchievementProgressPopup?) {
        achievementConfetti?.terminate()
        achievementConfetti = null
        binding.viewModel = viewModel
        // Flushes the binding now, so the views already show the new model when the pre-draw
        // animation reads their positions.
        binding.executePendingBindings()

        // A null model still clears the binding and confetti, but nothing is animated.
        viewModel ?: return

        val disposable = disposable
        val root = binding.root
        // The observer is captured now, but it can die later, so removal checks isAlive and falls
        // back to the root's current observer.
        val viewTreeObserver = root.viewTreeObserver
        // Starts the animation once, right before the next draw, then unregisters itself
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                animateAchievementProgress(viewModel, null, binding)
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    root.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // Returning true lets this frame draw normally.
                return true
            }
        }
        viewTreeObserver.addOnPreDrawListener(listener)
        // Forces a draw, so the pre-draw listener fires even if nothing else changes.
        root.invalidate()
        // Removes the listener if disposal happens before the first draw; the disposed flag makes
        // repeated dispose calls do nothing.
        disposable.add(object : Disposable {
            private var disposed = false
            override val isDisposed: Boolean get() = disposed
            override fun dispose() {
                if (isDisposed) {
                    return
                } else {
                    disposed = true
                }

                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(listener)
                } else {
                    root.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            }
        })
    }

    private fun animateAchievementProgress(viewModel: AchievementProgressPopup, origin: View?, binding: AchievementProgressPopupBinding) {
        val transition = Translation().apply {
            interpolator = DecelerateInterpolator()
            onTransitionEnd {
                // With origin null, as in the only shown call, loc[1] stays increment.y, so
                // translationY becomes 0.
                val loc = intArrayOf(0, binding.increment.y.toInt())
                origin?.getLocationInWindow(loc)
                binding.increment.translationY = loc[1] - binding.increment.y
                binding.increment.visibility = View.VISIBLE
                // Resets the bar to the start value before the fill animation begins.
                binding.progress.progress = viewModel.startProgress
                binding.increment.alpha = 0f
                // For example, progress.left 40 and increment.left 200 give -160, which moves the
                // label left until its edge lines up with the bar.
                val translateXDelta = (binding.progress.left - binding.increment.left).toFloat()
                viewAnimator(binding.increment) {
                    alpha(0f, 1f)
                    delay = 500
                    duration = 300

                    thenAnimate(binding.increment) {
                        duration = 1000
                        interpolator = AccelerateInterpolator()
                        translationX(translateXDelta)
                        andAnimate(binding.progress) {
                            // The repeated start value holds the bar at startProgress for part of
                            // the run before it moves to endProgress.
                            custom(floatArrayOf(viewModel.startProgress, viewModel.startProgress, viewModel.endProgress)) {
                                binding.progress.progress = it
                            }
                        }
                        onStop {
                            binding.increment.visibility = View.INVISIBLE
                        }
                    }

                    // The level-up pulse runs only after the increment step finishes.
                    if (viewModel.consumed.newLevelReached) {
                        thenAnimate(binding.progress) {
                            pulse2()
                            interpolator = DecelerateInterpolator()
                            duration = 750
                            if (viewModel.showConfetti) {
                                // Confetti is created when the pulse starts, limited to the top
                                // half of the popup; for example, a height of 801 rounds to 401.
                                onStart = {
                                    achievementConfetti = AchievementConfetti(
                                        container = binding.achievementProgressPopup,
                                        source = binding.progress,
                                        bounds = Rect(
                                            0,
                                            0,
                                            binding.achievementProgressPopup.width,
                                            (binding.achievementProgressPopup.height * .5f).roundToInt()
                                        ),
                                        emissionDuration = 1500
                                    )
                                    achievementConfetti?.animate()
                                }
                            }
                        }
                    }
                }.apply {
                    // Lets disposal cancel the whole animation chain.
                    disposable.add(AnimatorDisposable(this))
                }.start()

            }
        }
        // The transition records the current layout first, so the translationY change on the next
        // line animates from the bar's old offset to 0.
        TransitionManager.beginDelayedTransition(binding.achievementProgressPopup, transition)
        binding.progress.translationY = 0f
    }
}
