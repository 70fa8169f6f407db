/*
 * Keeps a stack of popup views inside a constraint layout in step with the list assigned to
 * popups. Each new list is compared with the views on screen by view-model identity. Popups that
 * are gone animate out and are then removed, and new ones are built through the controller factory
 * and animated in. The tracked views are then re-sorted so the drawing order follows the list.
 * Each view keeps its popup, controller and dismissal state in view tags, which the dismissal path
 * reads and then clears. lifecycleOwner must be set before any popup is shown.
 */
package com.obledex.app.core.components.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.android.gesture.AdvancedGestureDetector
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.mvvm.ViewController
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.ui.foundation.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * A view that displays a sequence of pop ups.
 */
internal class PopupContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent, LifecycleOwnerAware {

    /**
     * Must be non-null before showPopup runs, because it is force-unwrapped when controllers are
     * created.
     */
    override var lifecycleOwner: LifecycleOwner? = null

    private val logger = EloLogger()

    private val inflater = LayoutInflater.from(context)

    private val viewControllerFactory: ViewControllerFactory = get()

    var popups: List<Popup>? = null
        set(value) {
            // Only the reference is compared, so reassigning the same list instance after changing
            // it in place triggers no update.
            if (field === value) return
            field = value
            updatePopups(value)
        }

    var onPopupDismissed: OnPopupDismissedListener? = null

    init {
        // Required for the getChildDrawingOrder override to be consulted.
        setChildrenDrawingOrderEnabled(true)
    }

    /**
     * Tracks every popup view from showPopup until dismissPopUp, including views that are still
     * animating out.
     */
    private val visiblePopups = mutableListOf<View>()

    /**
     * Reads visiblePopups from its end. With popups [A, B] the sort leaves [B, A], so A is drawn
     * first and B on top. This relies on every child being in visiblePopups so that the two sizes
     * match.
     */
    override fun getChildDrawingOrder(childCount: Int, iteration: Int): Int {
        // draw based on popups order
        return indexOfChild(visiblePopups[childCount - 1 - iteration])
    }

    /**
     * True once the popup's view carries a dismissal tag, either from a system hide or a user
     * swipe.
     */
    private fun isDismissed(popup: Popup): Boolean =
        visiblePopups.firstOrNull { it.popup === popup }?.dismissed != null

    private fun updatePopups(popups: List<Popup>?) {
        logger.debug("updatePopups: {}", popups?.joinToString { it.viewModel.toString() })
        // Includes views that are mid-dismissal, which is why the hide filter below also checks
        // isDismissed.
        val oldViewModels = visiblePopups.mapNotNull { view -> view.popup }
        // A null or empty list hides every tracked popup.
        if (popups.isNullOrEmpty()) {
            oldViewModels.forEach { hidePopup(it) }
            return
        }

        // Remove / hide
        // hide if in the old list but not in the new one, and not already dismissed
        val hidePopups = oldViewModels.filter { oldPopup ->
            popups.none { it.viewModel === oldPopup.viewModel } && !isDismissed(oldPopup)
        }
        // Add/Show
        val showPopups = popups.filter { newViewModel ->
            oldViewModels.none { it.viewModel === newViewModel.viewModel }
        }

        // Perform removals/hiding
        hidePopups.forEach { hidePopup(it) }
        // Perform added/showing
        showPopups.forEach { showPopup(it) }

        // sort
        if (visiblePopups.size > 1) {
            // Sorts by descending position in the new list. Views that are still fading out are
            // not in it, so they get index -1, sort last and are drawn underneath everything.
            visiblePopups.sortWith(object : Comparator<View> {
                override fun compare(o1: View, o2: View): Int {
                    val popupIndex1 = popups.indexOfFirst { it.viewModel === o1.popup?.viewModel }
                    val popupIndex2 = popups.indexOfFirst { it.viewModel === o2.popup?.viewModel }
                    return compareValues(popupIndex2, popupIndex1)
                }
            })
        }
    }

    private fun showPopup(popup: Popup) {
        logger.debug("showPopup: {}", popup)
        val model = popup.viewModel
        // The controller's root view becomes the popup's view, and the controller is stored on it
        // for later teardown.
        val controller = viewControllerFactory.create<Any>(
            model,
            context,
            lifecycleOwner!!
        )
        val view = controller.rootView
        // MATCH_PARENT, WRAP_CONTENT
        ((view.layoutParams as? ConstraintLayout.LayoutParams)
            ?: (view.layoutParams as? ViewGroup.LayoutParams)?.let { ConstraintLayout.LayoutParams(it) }
            ?: ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )).apply {
            // Fullscreen popups are pinned to both the top and the bottom. Other popups keep their
            // own height and are anchored to the top.
            if (model.isFullscreen) {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }.also {
            view.layoutParams = it
        }
        this.addView(view)
        visiblePopups.add(view)
        // These tags are what hidePopup and dismissPopUp later use to find the popup and its
        // controller.
        view.popup = popup
        view.controller = controller
        controller.viewModel = model

        // swipe to dismiss
        if (model.isSwipeable) {
            view.setOnTouchListener(createOnTouchListener(view))
        }
        // Consume taps on a fullscreen view
        if (model.isFullscreen && !view.hasOnClickListeners()) {
            // An empty listener makes the view clickable, so taps are consumed and do not reach
            // popups beneath it.
            view.setOnClickListener {}
        }

        when (popup.transitionIn) {
            PopupTransition.SLIDE_IN -> {
                // Starts one screen width to the left and animates back to its laid-out position.
                view.translationX = -1f * view.resources.displayMetrics.widthPixels
                view.animate().translationX(0f)
                    .start()
            }
            else -> {
                view.apply {
                    alpha = 0f
                    animate().alpha(1f).start()
                }
            }
        }
    }

    private fun hidePopup(popup: Popup) {
        logger.debug("hidePopup: {}", popup)
        val model = popup.viewModel
        // Searches the children by view model, so a popup with no view returns quietly.
        val view = this.children
            .firstOrNull { it.popup?.viewModel === model }
            ?: return

        // Check if dismissed (already processed here)
        if (view.dismissed != null) return
        // Tagged before animating, so a repeated hide during the animation returns early and later
        // diffs skip this popup.
        view.dismissed = DismissAction.SYSTEM

        val animator = view.animate()
        when (popup.transitionOut) {
            PopupTransition.SLIDE_OUT -> {
                view.translationX = 0f
                animator
                    .setInterpolator(AccelerateInterpolator())
                    .translationX(resources.displayMetrics.widthPixels.toFloat())
            }
            else -> {
                view.alpha = 1f
                animator
                    .alpha(0f)
            }
        }.apply {
            // Removal waits for the out animation to end. Until then the view stays a child and
            // stays in visiblePopups.
            withEndAction {
                dismissPopUp(view, DismissAction.SYSTEM)
            }
        }.start()
    }

    /**
     * Detaches the view, tears down its controller, notifies the view model and then the listener,
     * and finally clears the tags so the view holds no references.
     */
    private fun dismissPopUp(view: View, dismissAction: DismissAction) {
        logger.debug("dismissPopup: {}", view.popup)
        this.removeView(view)
        visiblePopups.remove(view)
        view.controller?.let {
            // Read before onDestroyed so the view model can still be notified afterwards.
            val viewModel = it.viewModel
            val popupViewModel = viewModel as? PopupViewModel
            it.onDestroyed()
            popupViewModel?.onDismissed(dismissAction)
        }
        (view.popup)?.apply {
            onPopupDismissed?.onPopupDismissed(this)
        }
        view.controller = null
        view.popup = null
    }

    private fun createOnTouchListener(view: View): OnTouchListener {
        return object : OnTouchListener {
            /**
             * Each swipeable view gets its own detector and its own drag state.
             */
            private val gestureDetector = AdvancedGestureDetector(
                view.context,
                object : AdvancedGestureDetector.SimpleOnGestureListener() {

                    // Raw X at touch-down. A drag shifts the view by finger travel from here: down
                    // at 100 and now at 160 gives translationX 60.
                    private var dx: Float = 0f
                    private var scrolled = false

                    override fun onDown(e: MotionEvent): Boolean {
                        dx = e.rawX
                        scrolled = false
                        return super.onDown(e)
                    }

                    override fun onScroll(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float
                    ): Boolean {
                        view.animate()
                            .translationX(e2.rawX - dx)
                            .setDuration(0)
                            .start()
                        // Latches true once any horizontal movement has been seen during this
                        // gesture.
                        scrolled = if (distanceX != 0f) true else scrolled
                        return distanceX != 0f
                    }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent?,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        // Any fling dismisses, whatever its direction or speed.
                        dismiss()
                        return true
                    }

                    override fun onUp(e: MotionEvent): Boolean {
                        view.animate().translationX(0f)
                            .setListener(null)
                            .setDuration(250)
                            .start()
                        // After a drag the touch is reported as handled. Otherwise base tap
                        // handling decides.
                        return scrolled || super.onSingleTapUp(e)
                    }

                    override fun onCancel(e: MotionEvent): Boolean {
                        view.animate().translationX(0f)
                            .setListener(null)
                            .setDuration(250)
                            .start()
                        return super.onCancel(e)
                    }

                    // x is an absolute position, so the view flies fully off toward the side it
                    // was dragged to. With width 1080 and translationX -40, the target x is -1080.
                    private fun dismiss() {
                        val displayMetrics = view.resources.displayMetrics
                        // Tagging USER first makes any hidePopup for this popup return early, so
                        // the view is removed only once.
                        view.dismissed = DismissAction.USER
                        view.animate()
                            .x(
                                if (view.translationX < 0f) -displayMetrics.widthPixels.toFloat()
                                else displayMetrics.widthPixels.toFloat()
                            )
                            .setDuration(250)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Posted, so removal and teardown run after the animation
                                    // callback has returned.
                                    view.post {
                                        dismissPopUp(view, DismissAction.USER)
                                    }
                                }
                            })
                    }
                }
            )

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        }
    }

    /**
     * These tag-backed properties let the per-view state live on the view itself rather than in a
     * separate map.
     */
    private var View.controller: ViewController<*>?
        get() = getTag(R.id.view_controller) as? ViewController<*>
        set(value) = setTag(R.id.view_controller, value)

    private var View.popup: Popup?
        get() = getTag(R.id.popup) as? Popup
        set(value) = setTag(R.id.popup, value)

    private var View.dismissed: DismissAction?
        get() = getTag(R.id.popup_dismissed) as? DismissAction
        set(value) = setTag(R.id.popup_dismissed, value)

}
