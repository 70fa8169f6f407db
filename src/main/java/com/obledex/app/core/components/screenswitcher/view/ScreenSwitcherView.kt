/*
 * Shows one screen's controller view at a time inside a FrameLayout and cross-fades between
 * screens. updateScreen asks the injected factory for a controller, inserts its root view beneath
 * the current one and starts a ScreenTransition. When that transition ends, is cancelled or is
 * disposed, its callback detaches the previous controller and publishes the new view model on
 * afterScreenAttached. A detached screen's view hierarchy state is saved under its destination id
 * only if that screen is in the backstack passed along, and is restored the next time a screen
 * with that id is shown.
 */
package com.obledex.app.core.components.screenswitcher.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionSet
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.navigator.AbstractScreen
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.removeFirstOrNull
import com.obledex.app.core.utils.tryDispose
import java.util.HashMap
import java.util.LinkedList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * JvmOverloads generates the constructors needed for XML inflation, and KoinComponent is what
 * makes the inject() delegate below resolvable.
 */
class ScreenSwitcherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent, LifecycleOwnerAware {

    internal val logger = javaClass.simpleName.EloLogger()
    /**
     * Resolved from Koin lazily, on the first doUpdateBinding call.
     */
    private val viewControllerFactory: ViewControllerFactory by inject()
    override var lifecycleOwner: LifecycleOwner? = null
        get() {
            return field
        }
        set(value) {
            // The check runs before the identity test, so even re-setting the same owner throws
            // IllegalStateException while any screen is attached.
            check(attachedScreens.isEmpty()) { "trying to set lifecycle owner while screens are attached" }
            if (lifecycleOwner === value) {
                return
            }
            field = value
        }
    var listener: Listener? = null
    /**
     * Saved hierarchy states keyed by destination id; each entry is removed when restored and
     * pruned on every binding to the ids present in that call's backstack.
     */
    private val savedStates = HashMap<NavigationDestination.Id, SparseArray<Parcelable>>(5)
    /**
     * At most one transition is kept; a new binding disposes the running one first.
     */
    private var screenTransition: ScreenTransition? = null
    /**
     * Empty placeholder view model meaning "no screen", needed because a StateFlow requires a
     * non-null value.
     */
    private val nullScreen = object : ScreenViewModel {}
    /**
     * Receives a screen's view model only after its transition has finished, and is reset to
     * nullScreen by detach() or by updateScreen with a non-AbstractScreen.
     */
    internal val afterScreenAttachedChannel = MutableStateFlow<ScreenViewModel>(nullScreen)
    /**
     * Points at the newest controller as soon as its view is added; during a fade the previous
     * controller is reachable only through the transition callback.
     */
    private var controller: ViewController<Any>? = null
    /**
     * Holds two entries while a fade is running; entries are removed by view model identity when
     * their controller is detached.
     */
    private val attachedScreens = LinkedList<AbstractScreen>()

    /**
     * onScreenCreated fires before the root view is added, onScreenAttached after it is added but
     * before the fade, and onScreenDetached when a controller is removed.
     */
    interface Listener {
        fun onScreenCreated(screen: AbstractScreen, controller: ViewController<Any>) {}
        fun onScreenAttached(screen: AbstractScreen, controller: ViewController<Any>)
        fun onScreenDetached(screen: AbstractScreen, controller: ViewController<Any>)
    }

    /**
     * The controller itself if it implements ScreenView, otherwise its root view if that does,
     * otherwise null.
     */
    val screenView: ScreenView?
        get() {
            return (controller as? ScreenView) ?: controller?.rootView as? ScreenView
        }

    val afterScreenAttached: StateFlow<ScreenViewModel> = afterScreenAttachedChannel
    private val defaultTransition: Transition = TransitionSet().apply {
        setOrdering(TransitionSet.ORDERING_TOGETHER)
        addTransition(Fade(Fade.OUT))
        addTransition(Fade(Fade.IN))
    }

    /**
     * Fades srcView out and dstView in over 300 ms, starting at dstView's next pre-draw; the
     * callback runs once when it is disposed, however that happens.
     */
    private class ScreenTransition(
        val logger: Logger,
        val srcView: View?,
        private val dstView: View,
        val listener: (Float) -> Unit,
        private val callback: () -> Unit
    ) : Disposable {

        /**
         * Removes the pre-draw listener when disposed before the animation has started.
         */
        private var disposable: Disposable? = null
        var animator: Animator? = null

        override var isDisposed: Boolean = false

        fun run() {
            // Hides the new view until the fade begins, so it does not show at full opacity for a
            // frame.
            dstView.alpha = 0f
            val viewTreeObserver = dstView.viewTreeObserver
            val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.addUpdateListener {
                        val value = it.animatedValue as Float
                        // Alphas always sum to 1; for example at 0.25 the old view is at 0.75 and
                        // the new one at 0.25.
                        srcView?.alpha = 1 - value
                        dstView.alpha = value
                        listener(value)
                    }
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            logger.debug { "ScreenTransition.onCancel" }
                            // Calling cancel() from dispose re-enters here and reaches
                            // onAnimationEnd too, but the isDisposed guard stops the callback from
                            // running twice.
                            dispose()
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            logger.debug { "ScreenTransition.onEnd" }
                            dispose()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                    })
                    animator.duration = 300
                    logger.debug { "ScreenTransition.start" }
                    animator.start()
                    this@ScreenTransition.animator = animator
                    // A ViewTreeObserver captured earlier may have died once the view was attached
                    // to a window, so the view's current observer is used instead.
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    } else {
                        dstView.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Returning true lets this frame draw, with dstView still at alpha 0.
                    return true
                }
            }
            viewTreeObserver.addOnPreDrawListener(preDrawListener)
            dstView.invalidate()
            disposable = object : Disposable {
                override var isDisposed: Boolean = false

                override fun dispose() {
                    if (isDisposed) {
                        return
                    }
                    isDisposed = true
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                    } else {
                        dstView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                    }
                }

            }
        }

        /**
         * isDisposed is set first so that re-entrant calls from the animator's cancel listeners
         * return early; the callback runs even if the animation never started, detaching the old
         * controller at once.
         */
        override fun dispose() {
            if (isDisposed) {
                return
            }
            isDisposed = true
            disposable?.dispose()
            animator?.cancel()
            callback()
        }
    }

    fun detach() {
        logger.debug { "detach" }
        // No backstack is passed here, so the current screen's state is not saved.
        // Finishing a running transition detaches its old controller now; the reset below
        // then replaces the view model it published.
        screenTransition?.dispose()
        screenTransition = null
        afterScreenAttachedChannel.value = nullScreen
        controller?.let { detach(it) }
        // After this no controller is current, so a later updateScreen always builds a new one.
        controller = null
    }

    fun destroy() {
        logger.debug { "destroy" }
        detach()
    }

    fun updateScreen(screen: Screen?, paddingBottom: Int = 0) {
        // With an empty backstack the previous screen's state is not saved, and retainAll then
        // clears every saved state.
        updateScreen(screen, emptyList(), paddingBottom, null)
    }

    fun updateScreen(
        screen: Screen?,
        backstack: List<Screen>,
        paddingBottom: Int = 0,
        transitionListener: ((progress: Float) -> Unit)? = null
    ) {
        logger.debug { "updateScreen: screen=$screen" }
        // For null or any other Screen type the current view stays shown; only nullScreen is
        // published.
        if (screen is AbstractScreen) {
            // The same view model instance means the screen is already bound, so no controller is
            // recreated.
            if (controller?.viewModel === screen.viewModel) {
                return
            }
            // Hides the keyboard before the swap, since the focused view is about to be removed.
            context.getSystemService(InputMethodManager::class.java)
                ?.takeIf { it.isActive }
                ?.let {
                    it.hideSoftInputFromWindow(windowToken, 0)
                }
            doUpdateBinding(screen, backstack, paddingBottom, transitionListener)
        } else {
            afterScreenAttachedChannel.value = (nullScreen)
        }
    }

    private fun doUpdateBinding(
        screen: AbstractScreen,
        backstack: List<Screen>,
        paddingBottom: Int,
        transitionListener: ((progress: Float) -> Unit)?
    ) {
        logger.debug { "updateBinding: $screen" }
        // Disposing a running fade runs its callback now; for example with A→B running and C
        // requested, A is detached and B published, then B becomes prevController for the C fade.
        screenTransition?.dispose()
        val prevController = this.controller
        val newController: ViewController<Any> =
            viewControllerFactory.create(screen.viewModel, context, lifecycleOwner!!)
        logger.debug { "updateBinding: $screen -> created controller" }
        listener?.onScreenCreated(screen, newController)

        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.bottomMargin = paddingBottom
        newController.rootView.also { rootView ->
            addView(rootView, 0, layoutParams)
            logger.debug { "updateBinding: $screen -> setting viewModel" }
            newController.viewModel = screen.viewModel
            logger.debug { "updateBinding: $screen -> viewModel set" }

            // Restore the previously saved hierarchy state shortly after the first draw pass
            val savedState = savedStates.remove(screen.id)
            savedState?.let {
                val viewTreeObserver = rootView.viewTreeObserver
                val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        logger.debug { "attach: $screen -> restoring saved state" }
                        // Restoration is posted 100 ms after the first pre-draw, not applied
                        // during it.
                        rootView.postDelayed(
                            { rootView.restoreHierarchyState(it) },
                            100
                        )
                        if (viewTreeObserver.isAlive) {
                            viewTreeObserver.removeOnPreDrawListener(this)
                        } else {
                            rootView.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        return true
                    }
                }
                viewTreeObserver.addOnPreDrawListener(preDrawListener)

                rootView.invalidate()
                object :
                    Disposable {
                    override var isDisposed: Boolean = false

                    override fun dispose() {
                        if (isDisposed) {
                            return
                        }
                        isDisposed = true
                        if (viewTreeObserver.isAlive) {
                            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                        } else {
                            rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                        }
                    }

                }
            }

            attachedScreens.add(screen)
            controller = newController
            listener?.onScreenAttached(screen, newController)
            // Example: saved states for ids A and B with backstack [A] leaves only A; the outgoing
            // screen's state is saved later, in the callback, so this pruning does not drop it.
            savedStates.keys.retainAll(backstack.map { it.id })

            logger.debug { "updateBinding: $screen -> creating transition" }
            screenTransition = ScreenTransition(
                logger,
                prevController?.rootView,
                rootView,
                transitionListener ?: {},
                {
                    // Passing the backstack lets detach save the old screen's state when it was
                    // pushed back rather than popped.
                    prevController?.let { detach(it, backstack) }
                    afterScreenAttachedChannel.value = screen.viewModel
                }).also {
                it.run()
            }
        }
    }


    /**
     * Matches the controller to its screen by view model identity, notifies the listener, saves
     * the hierarchy state if that view model is in the backstack, then removes and destroys the
     * view; a controller whose view model is not a ScreenViewModel is only removed and destroyed.
     */
    internal fun detach(
        controller: ViewController<Any>,
        backstack: List<Screen> = emptyList()
    ) {
        var pushedBack : AbstractScreen? = null
        val viewModel = controller.viewModel as? ScreenViewModel
        if (viewModel != null) {
            attachedScreens.removeFirstOrNull { s ->
                s.viewModel === viewModel
            }?.let {
                listener?.onScreenDetached(it, controller)
            }
            pushedBack = backstack.firstOrNull { it is AbstractScreen && it.viewModel === viewModel } as? AbstractScreen
        }
        logger.debug { "detach: $viewModel -> pushedBack=$pushedBack" }
        controller.rootView.let { rootView ->
            if (pushedBack != null) {
                savedStates[pushedBack.id] = SparseArray<Parcelable>().also {
                    // State is saved before removeView so that it is captured from the view while
                    // it is still attached.
                    rootView.saveHierarchyState(it)
                }
            }
            removeView(rootView)
            // onDestroyed runs before tryDispose, after the view has left the hierarchy.
            controller.onDestroyed()
            tryDispose(controller)
        }
    }
}
