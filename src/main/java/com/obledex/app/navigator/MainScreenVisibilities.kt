package com.obledex.app.navigator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.legacy.databinding.MainLayoutBinding
import kotlin.math.roundToInt

/**
 * Simplifies the handling of animations in the main screen view
 */
class MainScreenVisibilities(val context: Context, val binding: MainLayoutBinding) {

    private val logger = EloLogger()

    /**
     * Each visibility runs from 0 (hidden) to 1 (shown). update() stores them so later calls that
     * pass only one value keep the others.
     */
    var navigationBarVisibility = 0f
    var stackVisibility = 0f
    var cardStackWalletVisibility = 0f

    /*
     * Recalculate the positions of views based on the
     * visibilities
     */
    fun update(stackVisibility: Float = this.stackVisibility,
               navigationBarVisibility: Float = this.navigationBarVisibility,
               cardStackWalletVisibility: Float = this.cardStackWalletVisibility) {

        // obtain the height of the navigation bar and wallet layout
        val navBarHeight = binding.navigationBar.root.height.toFloat()
        val walletLayoutHeight = binding.walletLayout.root.height.toFloat()

        // only if both views have resolved, then continue
        if (navBarHeight == 0f || walletLayoutHeight == 0f) return

        // t0 = begin translation distance
        val t0 = lerp(
            navBarHeight,
            0f,
            navigationBarVisibility * (1f - stackVisibility)
        )

        // t1 = end translation distance
        val t1 = lerp(
            walletLayoutHeight + navBarHeight,
            t0,
            cardStackWalletVisibility.coerceAtLeast(stackVisibility)
        )

        // navigation bar
        binding.navigationBar.root.translationY = t0
        // hide the navigation bar while it is fully hidden
        binding.navigationBar.root.visibility =
            if (navigationBarVisibility == 0f) View.INVISIBLE else View.VISIBLE

        // wallet layout
        binding.walletBottomDivider.translationY = t0
        // Product of three 0..1 factors. The divider shows only when the nav bar and wallet are
        // shown and the stack is collapsed.
        binding.walletBottomDivider.alpha =
            navigationBarVisibility * cardStackWalletVisibility * (1f - stackVisibility)
        binding.walletLayout.root.translationY = t1

        // cardstack transparency
        binding.cardstackBackground.alpha = stackVisibility

        // hide the background while it is fully transparent
        if (binding.cardstackBackground.alpha == 0f) binding.cardstackBackground.visibility =
            View.INVISIBLE
        else binding.cardstackBackground.visibility = View.VISIBLE

        // only show card stack views when the stack or the wallet is visible
        binding.cardstack.visibility = if (stackVisibility > 0f || cardStackWalletVisibility > 0f)
            View.VISIBLE else View.INVISIBLE

        // enforce layout
        binding.cardstack.layout.collapsedBottomOffset =
            ((navBarHeight * navigationBarVisibility + walletLayoutHeight * cardStackWalletVisibility - context.dpToPx(
                1f
            )) * (1f - stackVisibility)).roundToInt()
        // Converts 17dp to pixels and truncates it.
        binding.cardstack.layout.expandedBottomOffset =
            t1.roundToInt() - (17 * context.resources.displayMetrics.density).toInt()
        // Runs after both offsets are set, so the cards use the new values.
        binding.cardstack.layoutCards(true)

        // make top navigation invisible when cardstack is up
        binding.screenSwitcher.visibility =
            if (stackVisibility == 1f) View.INVISIBLE else View.VISIBLE

        // save the states
        this.stackVisibility = stackVisibility
        this.cardStackWalletVisibility = cardStackWalletVisibility
        this.navigationBarVisibility = navigationBarVisibility
    }

    /**
     * These must be declared above init, because Kotlin runs initializers in textual order and
     * init uses them.
     */
    private val navigationBarAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300)
    private val cardStackAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300)

    // setup animations
    init {
        // Pushes the views far below the screen until the first update(), which does nothing while
        // their heights are still 0.
        val distance = context.dpToPx(1000f)

        // set initial visibilities and translation
        binding.navigationBar.root.visibility = View.INVISIBLE
        binding.navigationBar.root.translationY = distance

        binding.walletLayout.root.translationY = distance
        binding.walletBottomDivider.translationY = distance

        binding.cardstackBackground.visibility = View.INVISIBLE

        // animation constructions
        navigationBarAnimator.addUpdateListener {
            // Store the value before update(), which reads the fields as its default arguments.
            navigationBarVisibility = it.animatedValue as Float
            update()
        }
        // Shown on start, so an animation that begins from the hidden state is visible.
        navigationBarAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                binding.navigationBar.root.visibility = View.VISIBLE
            }

            // Hide only when it ended at 0, not after animating to fully shown.
            override fun onAnimationEnd(animation: Animator) {
                if (navigationBarVisibility == 0f)
                    binding.navigationBar.root.visibility = View.INVISIBLE
            }
        })
        cardStackAnimator.addUpdateListener {
            cardStackWalletVisibility = it.animatedValue as Float
            update()
        }
        cardStackAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                binding.walletLayout.root.visibility = View.VISIBLE
                binding.walletBottomDivider.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                // Keep the wallet views unless the animation ended at the hidden end.
                if (cardStackWalletVisibility != 0f) return
                binding.walletLayout.root.visibility = View.INVISIBLE
                binding.walletBottomDivider.visibility = View.INVISIBLE
            }
        })

        // call update to set initial state
        update()
    }

}
