/*
 * Renders a TitleReachedPopup and plays its entrance, title-switch and equip animations. onBind
 * clears the previous run, binds the view model and subscribes to its store. Each state goes first
 * through the watcher, which swaps the equip button against the checkmark, then through
 * renderTitle, which slides between titles. The long entrance sequence starts only when the blur
 * view calls its listener. Animators started through runAnimation are kept in animators and the
 * confetti in confetti; onBind and onDestroyed cancel both, and detaching from the window
 * terminates the confetti.
 */
package com.obledex.app.achievement.viewmodel

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.achievement.R
import com.obledex.app.achievement.databinding.TitleReachedPopupBinding
import com.obledex.app.achievement.view.confetti.AchievementConfetti
import com.obledex.app.core.android.animation.LookupTableInterpolator
import com.obledex.app.core.android.animation.ViewAnimator
import com.obledex.app.core.android.animation.alpha
import com.obledex.app.core.android.animation.animate
import com.obledex.app.core.android.animation.bounceIn
import com.obledex.app.core.android.animation.bounceOut
import com.obledex.app.core.android.animation.rotation
import com.obledex.app.core.android.animation.scale
import com.obledex.app.core.android.animation.translationX
import com.obledex.app.core.android.animation.translationY
import com.obledex.app.core.android.animation.viewAnimator
import com.obledex.app.core.android.mvvm.DisposableViewController
import com.obledex.app.core.android.view.onDetachedFromWindow
import com.obledex.app.core.mvi.ViewStateWatcher
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.subscribeAt
import kotlin.math.abs

internal class TitleReachedPopupViewController(
    val layoutInflater: LayoutInflater,
    context: Context,
    val lifecycleOwner: LifecycleOwner,
) : DisposableViewController<TitleReachedPopupBinding, TitleReachedPopup>(context) {

    override val binding = TitleReachedPopupBinding.inflate(layoutInflater, null, false)

    /**
     * Top-level animators started through runAnimation; child animators inside a set are not
     * listed separately.
     */
    private val animators = mutableListOf<Animator>()

    /**
     * Confetti from the latest showCenterSparkles call, kept so it can be terminated on rebind,
     * destroy or detach.
     */
    private var confetti: AchievementConfetti? = null

    // The first state is applied directly, later changes are animated.
    private val watcher = ViewStateWatcher.Builder<TitleReachedState>().apply {
        // The outer equipped field is null until the first state after a bind arrives, which
        // selects the instant branch. onBind sets it back to null for each new view model.
        watch(TitleReachedState::equipped) { equipped ->
            if (this@TitleReachedPopupViewController.equipped == null) {
                if (equipped) {
                    binding.button.visibility = View.INVISIBLE
                    binding.checkmark.visibility = View.VISIBLE
                    binding.equipped.visibility = View.VISIBLE
                } else {
                    binding.button.visibility = View.VISIBLE
                    binding.checkmark.visibility = View.INVISIBLE
                    binding.equipped.visibility = View.INVISIBLE
                }
            } else {
                animateEquipped(equipped)
            }
            this@TitleReachedPopupViewController.equipped = equipped
        }
    }.build()
    /**
     * Declared after watcher, but it is only read inside the watcher's callback, which runs after
     * construction has finished.
     */
    private var equipped: Boolean? = null
    /**
     * Last title rendered. Null means the next renderTitle call fills the views directly instead
     * of sliding.
     */
    private var title: TitleData? = null

    init {
        binding.lifecycleOwner = lifecycleOwner
        // Runs once per controller: it hides the animated views and wires the gestures for every
        // later bind.
        initBinding(binding)
    }

    override fun onBind(viewModel: TitleReachedPopup?) {
        // Stops confetti and animations left over from the previous view model before the new one
        // is bound.
        terminateConfetti()
        animators.cancelAll()
        animators.clear()

        // With both reset, the new popup's first state is applied instantly rather than animated
        // from the old popup's values.
        equipped = null
        title = null
        // showCenterWobble turns the wobble on again during the entrance.
        binding.wobble.animate = false
        binding.wobble.alpha = 0f

        binding.viewModel = viewModel
        binding.executePendingBindings()
        // With no view model, the views stay cleared and no subscription or entrance is set up.
        if (viewModel == null) return

        // The entrance sequence waits for the blur view to call this listener.
        binding.blurView.listener = {
            startAnimation()
        }

        val lifecycleOwner = binding.lifecycleOwner ?: return
        disposable += viewModel.store.state.subscribeAt(
            lifecycleOwner
        ) { state ->
            watcher.invoke(state)
            // The equip views update before the title in each emitted state.
            renderTitle(state)
        }
    }

    /**
     * Cancels the same resources as onBind after the base class's own teardown.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        terminateConfetti()
        animators.cancelAll()
        animators.clear()
    }

    private fun terminateConfetti() {
        confetti?.terminate()
        confetti = null
    }

    /**
     * For an AnimatorSet with no explicit duration (negative), the result is the recursive sum of
     * its children's durations, and the set's startDelay is always added. Example: a set with
     * delay 100 holding children of 300 ms and 1800 ms gives 2100 + 100 = 2200 ms.
     */
    private fun animatorDuration(animator: Animator): Long =
        when {
            animator is AnimatorSet && animator.duration < 0 ->
                animator.childAnimations.sumOf { c -> animatorDuration(c).toInt() }.toLong()
            else ->
                animator.duration
        } + animator.startDelay

    /**
     * Records the animator so it can be cancelled later, starts it, and returns its estimated
     * length from animatorDuration.
     */
    private fun runAnimation(animator: Animator): Long {
        animators.add(animator)
        animator.start()
        return animatorDuration(animator)
    }

    private fun initBinding(binding: TitleReachedPopupBinding) {
        // Each view the entrance fades in starts out transparent, so nothing appears before its
        // animation runs.
        binding.blurView.alpha = 0f
        binding.headline.alpha = 0f
        binding.headlineShadow.alpha = 0f
        binding.gameName.alpha = 0f
        binding.description.alpha = 0f
        binding.hiddenTitle.alpha = 0f
        binding.button.alpha = 0f
        binding.continueButton.alpha = 0f
        binding.rewardDots.alpha = 0f
        binding.title.alpha = 0f
        binding.titleCount.alpha = 0f
        binding.avatar.alpha = 0f
        binding.rewardOverlay.alpha = 0f
        binding.rewardDots.alpha = 0f
        binding.rewardLineglow.alpha = 0f
        binding.wobble.wobbleRadius = 0.25f

        // Confetti is terminated whenever the root leaves the window, even without onDestroyed.
        binding.root.onDetachedFromWindow { _, _ ->
            terminateConfetti()
        }

        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Only flings that are more horizontal than vertical are forwarded. Example:
                // velocityX -900 with velocityY 300 calls onFling(-900), which asks for the next
                // title.
                if (abs(velocityX) > abs(velocityY)) {
                    viewModel?.onFling(velocityX)
                    return true
                }
                return false
            }
        })

        // Returning true consumes every touch on the root, so the detector receives the whole
        // stream from ACTION_DOWN onward.
        binding.root.setOnTouchListener { _, event ->
            gestureDetector?.onTouchEvent(event)
            true
        }
    }

    private fun animateEquipped(equipped: Boolean) {
        // visible lists the views shown now that must leave, and gone lists the views that must
        // appear. With equipped true, the button bounces out for 500 ms, then the equipped label
        // and checkmark bounce in for 500 ms.
        val (visible, gone) = when (equipped) {
            true -> {
                listOf(binding.button) to listOf(binding.equipped, binding.checkmark)
            }
            false -> {
                listOf(binding.equipped, binding.checkmark) to listOf(binding.button)
            }
        }

        runAnimation(animate(visible) {
            duration = 500
            bounceOut()
            then(gone) {
                duration = 500
                bounceIn()
                // Visibility swaps only when the second phase starts, so the outgoing views stay
                // visible while they bounce out.
                onStart {
                    for (v in visible) v.visibility = View.INVISIBLE
                    for (v in gone) v.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun renderTitle(state: TitleReachedState) {
        // Uses data-class equality, so a state that changes only the equip fields leaves the title
        // untouched.
        if (title == state.title) return
        val ctx = binding.root.context
        val title = state.title
        binding.gameName.visibility = View.VISIBLE

        val lastTitle = this.title
        // This is the first title after a bind, so its texts are set with no slide.
        if (lastTitle == null) {
            binding.title.title = title.title
            binding.titleCount.text = ctx.getString(
                R.string.title_reached_popup_title_count,
                state.titleIndex + 1, state.titles.size,
            )
            binding.description.text = title.explanation
            binding.gameName.text = ctx.getString(
                R.string.title_reached_popup_game_name,
                title.gameName,
            )
            // hidden is nullable; only an explicit true shows the hidden marker, and both null and
            // false hide it.
            binding.hiddenTitle.visibility = if (title.meta.description.hidden == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        } else {

            val interpolator = AccelerateInterpolator()
            // indexOf returns -1 when lastTitle is not in the list, and then every move counts as
            // forward.
            val lastTitleIndex = lastTitle.let { state.titles.indexOf(lastTitle) }
            val dm = ctx.resources.displayMetrics
            // Forward moves slide the old title off to the left and bring the new one in from the
            // right; backward moves mirror this. Example with x 100, width 200 and a 1080 px
            // screen: forward gives out -300 and into 1080, backward gives out 980 and into -300.
            val out = if (state.titleIndex > lastTitleIndex) {
                -(binding.title.x + binding.title.width)
            } else {
                (dm.widthPixels - binding.title.x)
            }
            val into = if (state.titleIndex > lastTitleIndex) {
                dm.widthPixels.toFloat()
            } else {
                -(binding.title.x + binding.title.width)
            }
            // Phase one (300 ms) slides the old title out, drops and fades the description, and
            // fades the other details. Phase two slides the new title from into to 0 and reverses
            // those fades.
            runAnimation(animate(arrayOf<View>(binding.title)) {
                this.interpolator = interpolator
                duration = 300
                translationX(out)
                play(arrayOf<View>(binding.description)) {
                    translationY(binding.description.height.toFloat())
                    alpha(1f, 0f)
                }
                play(arrayOf<View>(binding.hiddenTitle, binding.gameName, binding.titleCount)) {
                    alpha(1f, 0f)
                }
                then(arrayOf<View>(binding.title)) {
                    this.interpolator = interpolator
                    duration = 300
                    translationX(into, 0f)
                    play(arrayOf<View>(binding.description)) {
                        translationY(0f)
                        alpha(0f, 1f)
                    }
                    play(arrayOf<View>(binding.hiddenTitle, binding.gameName, binding.titleCount)) {
                        alpha(0f, 1f)
                    }
                    // Texts change at the start of phase two, while the details are fully
                    // transparent, so the swap is hidden.
                    onStart {
                        binding.title.title = title.title

                        binding.titleCount.text = ctx.getString(
                            R.string.title_reached_popup_title_count,
                            state.titleIndex + 1, state.titles.size,
                        )
                        binding.description.text = title.explanation
                        binding.gameName.text = ctx.getString(
                            R.string.title_reached_popup_game_name,
                            title.gameName,
                        )
                        binding.hiddenTitle.visibility = if (title.meta.description.hidden == true) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                    }
                }
            })
        }

        // Recorded right away, before the slide ends, so the next state is compared against the
        // newest title.
        this.title = title
    }

    private fun startAnimation() {
        // A translationY of -y puts the title at the top of its parent; dropBadge later lowers it
        // back to 0 while scaling it from 0.7 to 1.
        binding.title.translationY = -binding.title.y
        binding.title.scaleX = 0.7f
        binding.title.scaleY = 0.7f
        binding.title.alpha = 0f
        // The blur fades in over 500 ms, and the rest of the entrance hangs off its completion.
        runAnimation(animate(arrayOf<View>(binding.blurView)) {
            alpha(0f, 1f)
            duration = 500
            then {
                // 2100 equals dropBadge's 300 ms fade plus its 1800 ms settle. The avatar starts
                // 0.2 × 2100 = 420 ms into it.
                val badgeDuration = 2100f
                play(
                    dropBadge(),
                    showUserImage().apply { startDelay = (0.2f * badgeDuration).toLong() },
                )
                // delay posts to the root view, so this 1575 ms (0.75 × 2100) is counted from when
                // this block runs, not on the animator timeline.
                delay((badgeDuration * 0.75f).toLong()) {
                    play(
                        showHeadline(),
                        showCenterWobble(),
                        showCenterSparkles(binding.avatar),
                        showMoon(),
                        showBottomGradient(),
                    )
                    val detailsDuration = 700f
                    // The details start 350 ms (0.5 × 700) after the deco sparkles, and the
                    // buttons follow after 420 ms (0.6 × 700).
                    play(
                        showDecoSparkles(),
                        showDetails().apply { startDelay = (0.5f * detailsDuration).toLong() },
                    )
                    delay((detailsDuration * 0.6f).toLong()) {
                        play(showButtons(), animateDecoSparkles())
                    }
                    // The jump starts 1000 ms after this block. The endless swings of avatar and
                    // title follow the jump.
                    delay(1000) {
                        play(animateUserIconJump())
                        then {
                            play(animateUserIconSwing())
                            play(animateTitleSwing())
                        }
                    }
                }
            }
        })
    }

    internal fun showButtons(): Animator =
        viewAnimator(binding.button) {
            interpolator = OvershootInterpolator()
            duration = 500
            // The button rises from the bottom edge of the screen to its layout position,
            // overshooting slightly, while the continue button fades in over 750 ms.
            translationY(context.resources.displayMetrics.heightPixels - binding.button.y, 0f)
            alpha(0f, 1f)
            andAnimate(binding.continueButton) {
                duration = 750
                alpha(0f, 1f)
            }
        }

    internal fun dropBadge(): Animator =
        animate(arrayOf<View>(binding.title)) {
            // Phase one fades the title in over 300 ms. Phase two returns it from the offset and
            // 0.7 scale set in startAnimation, rocking through the rotation keyframes.
            duration(300)
            alpha(0f, 1f)
            then {
                translationY(0f)
                scale(1f)
                rotation(
                    6f, 25f, 6f, -6f, 0f,
                )
                // A tension of 3 makes the settle swing past its targets before it lands.
                interpolator(OvershootInterpolator(3f))
                duration(1800)
            }
        }

    internal fun showUserImage(): Animator =
        viewAnimator(binding.avatar) {
            bounceIn()
            duration(800)
        }

    private fun animateUserIconJump(onStop: (() -> Unit)? = null): Animator =
        viewAnimator(binding.avatar) {
            duration(1500)
            // The avatar rises by half its height and comes back down within 1500 ms.
            translationY(0f, -binding.avatar.height / 2f, 0f)
            interpolator(LookupTableInterpolator(floatArrayOf(0f, 0.42f, 0.0f, 0.51f, 1f)))
            andAnimate(binding.avatar) {
                // scaleX and scaleY move in opposite directions, for example 0.92 wide while 1.12
                // tall, giving a squash-and-stretch effect.
                scaleX(1f, 0.92f, 1.10f, 0.92f, 1f)
                scaleY(1f, 1.12f, 0.90f, 1.12f, 1f)
                interpolator(AccelerateDecelerateInterpolator())
            }
            this.onStop = onStop
        }

    internal fun animateUserIconSwing(): Animator =
        viewAnimator(binding.avatar) {
            // The avatar follows the swing path forward for 20 s, then backward, forever.
            pathRelative(createSwingPath(binding.avatar))
            repeatMode(ValueAnimator.REVERSE)
            repeatCount(ValueAnimator.INFINITE)
            duration(20000)
        }

    internal fun animateTitleSwing(): Animator =
        viewAnimator(binding.title) {
            // The title runs the same kind of path reversed, so it drifts against the avatar.
            pathReversedRelative(createSwingPath(binding.title))
            repeatCount(ValueAnimator.INFINITE)
            repeatMode(ValueAnimator.REVERSE)
            duration(20000)
        }

    internal fun showHeadline(): Animator =
        ViewAnimator(
            binding.headline, binding.headlineShadow, binding.gameName,
        )
            .scale(0.9f, 1f)
            .alpha(0f, 1f)
            .duration(700)
            .animatorSet()

    internal fun showCenterWobble(): Animator {
        // This is a side effect at build time: the wobble starts when this method is called, not
        // when the returned animator starts. onBind switches it off again.
        binding.wobble.animate = true
        return viewAnimator(binding.wobble) {
            scale(0f, 1f)
            alpha(0f, 1f)
            duration(700)
        }
    }

    internal fun showCenterSparkles(source: View): Animator {
        // The confetti is created here and stored in the field, so terminateConfetti can reach it
        // later.
        val confetti = AchievementConfetti(
            binding.titleReachedPopup,
            source,
        )
        this.confetti = confetti
        return animate(arrayOf<View>(confetti.confettiView)) {
            scale(0f, 1f)
            duration(700)
            // The confetti animation starts together with the scale animator, not when the
            // animator is built.
            onStart { confetti.animate() }
        }
    }

    internal fun showMoon(): Animator =
        ViewAnimator(binding.rewardLineglow)
            .alpha(0f, 1f)
            .duration(3000)
            .animatorSet()

    internal fun showBottomGradient(): Animator =
        ViewAnimator(binding.rewardOverlay)
            .alpha(0f, 1f)
            .duration(2000)
            .animatorSet()

    internal fun showDecoSparkles(): Animator =
        ViewAnimator(binding.rewardDots)
            .scale(0f, 1f)
            .alpha(0f, 1f)
            .duration(700)
            .animatorSet()

    /**
     * First and last keyframes are both 1, so each RESTART of the endless 10 s loop begins without
     * a jump.
     */
    internal fun animateDecoSparkles(): Animator =
        ViewAnimator(binding.rewardDots)
            .alpha(1f, 0.77f, 1f, 0.85f, 1f)
            .scale(1f, 0.985f, 1.02f, 0.98f, 1.01f, 1f)
            .duration(10000)
            .repeatCount(ValueAnimator.INFINITE)
            .repeatMode(ValueAnimator.RESTART)
            .animatorSet()

    /**
     * Description, hidden marker and count rise by 10 dp while they fade in over 700 ms.
     */
    internal fun showDetails(): Animator =
        ViewAnimator(
            binding.description, binding.hiddenTitle, binding.titleCount
        )
            .alpha(0f, 1f)
            .translationY(binding.root.context.dpToPx(10f).toFloat(), 0f)
            .duration(700)
            .animatorSet()

    // Closed, irregular path around the view's center, used for the slow idle drift.
    private fun createSwingPath(view: View): Path {
        // Every point is the center plus a fixed multiple of this radius. Example: at 20 px, the
        // first line ends at (cx + 15.03, cy + 15.78).
        val radius = binding.root.context.dpToPx(10f)

        // Uses the layout bounds in the parent, so the current translations do not shift the
        // path's center.
        val rect = view.run {
            RectF(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                bottom.toFloat(),
            )
        }

        with(rect) {
            val cx = centerX()
            val cy = centerY()
            return Path().apply {
                moveTo(cx, cy)
                lineTo(cx +  0.75163f * radius, cy +  0.78883f * radius)
                cubicTo(
                    cx +  0.37306f * radius, cy +  0.91858f * radius,
                    cx +  0.75381f * radius, cy +  1.02615f * radius,
                    cx +  0.53413f * radius, cy +  0.93354f * radius,
                )
                cubicTo(
                    cx +  0.00329f * radius, cy +  0.72387f * radius,
                    cx +  0.16584f * radius, cy +  0.89934f * radius,
                    cx +  0.03574f * radius, cy +  0.89527f * radius,
                )
                cubicTo(
                    cx +  0.42893f * radius, cy +  0.29224f * radius,
                    cx + -0.02915f * radius, cy +  0.55247f * radius,
                    cx +  0.18278f * radius, cy +  0.41166f * radius,
                )
                cubicTo(
                    cx + 0.94807f * radius, cy + 0.08667f * radius,
                    cx + 0.67509f * radius, cy + 0.17281f * radius,
                    cx + 0.81518f * radius, cy + -0.04406f * radius,
                )
                cubicTo(
                    cx + 0.76892f * radius, cy + 0.51071f * radius,
                    cx + 1.08095f * radius, cy + 0.21741f * radius,
                    cx + 0.93611f * radius, cy + 0.33469f * radius,
                )
                cubicTo(
                    cx + 0.37897f * radius, cy + 0.76062f * radius,
                    cx + 0.60173f * radius, cy + 0.68672f * radius,
                    cx + 0.48899f * radius, cy + 0.88988f * radius,
                )
                cubicTo(
                    cx + 0.3290f * radius, cy + 0.3914f * radius,
                    cx + 0.26894f * radius, cy + 0.63137f * radius,
                    cx + 0.41489f * radius, cy + 0.59159f * radius,
                )
                cubicTo(
                    cx + 0.36710f * radius, cy + -0.01433f * radius,
                    cx + 0.24312f * radius, cy + 0.19122f * radius,
                    cx + 0.09693f * radius, cy + -0.16691f * radius,
                )
                // close() adds a final segment from this point back to the center, where the path
                // began.
                lineTo(cx + 0.5f * radius, cy + 0.5f * radius)
                close()
            }
        }
    }

    /**
     * Runs callback on the main thread through the root view after msecs.
     */
    private fun delay(msecs: Long, callback: () -> Unit) {
        binding.root.postDelayed({ callback() }, msecs)
    }
}

/**
 * Cancels each animator in place; the collection itself is left unchanged for the caller to clear.
 */
internal fun Collection<Animator>.cancelAll() =
    forEach { it.cancel() }
