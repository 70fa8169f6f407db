package com.obledex.app.core.android.widget.dialogcontainer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.android.widget.TouchOutsideView
import com.obledex.app.core.components.dialog.CustomDialogView
import com.obledex.app.core.components.dialog.DialogController
import com.obledex.app.core.components.dialog.DialogManager
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.ui.foundation.R
import com.google.android.material.shape.MaterialShapeDrawable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import kotlin.math.max

/**
 * Container view that handles dialog presentation and dismissal.
 * Child 0 is the touch-outside view, child 1 is the currently shown dialog container.
 * It implements [DialogController] to provide dialog management capabilities
 * and [KoinComponent] for dependency injection.
 *
 * Key features:
 * - Touch-outside-to-dismiss functionality
 * - Animated visibility transitions
 * - Keyboard-aware dialog positioning
 */
class DialogContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CoordinatorLayout(context, attrs, defStyleAttr), DialogController, KoinComponent {

    private val logger = EloLogger()

    lateinit var lifecycleOwner: LifecycleOwner
    private val colorScheme by inject<ColorScheme>()

    private val dialogShapeDrawable = MaterialShapeDrawable().apply {
        // Corner radius of 10dp, converted to pixels.
        setCornerSize(resources.displayMetrics.density * 10)
        fillColor = colorScheme.baseColorSL
    }

    private val touchOutsideAlpha = 1f
    private val dialogManager by inject<DialogManager>()
    private val dismissingContainers = mutableSetOf<View>()

    /**
     * Handles cleanup after a container is hidden.
     * 
     * This method is called after a dialog container's fade-out animation
     * completes. It performs the following cleanup operations:
     * 
     * 1. Removes the specified container from this view
     * 2. If no other dialog container remains, hides the touch-outside view
     *    and removes all views
     * 
     * @param container The dialog container that was hidden and should be cleaned up
     */
    private fun onContainerHidden(container: View) {
        logger.debug { "onContainerHidden: childCount=$childCount, $container" }
        val touchOutside = getChildAt(0) ?: return
        removeView(container)
        dismissingContainers.remove(container)
        // Only the touch-outside view is left. removeAllViews also drops it, so the next dialog
        // creates a fresh one.
        if (childCount < 2) {
            // An overlay already at zero alpha needs no fade before removal.
            if (touchOutside.alpha == 0f) {
                logger.debug { "onContainerHidden: createTouchOutsideHidden" }
                removeAllViews()
            } else {
                touchOutside.animateVisibility(GONE, onFinish = {
                    logger.debug { "onContainerHidden: createTouchOutsideHidden" }
                    removeAllViews()
                })
            }
        }
    }

    private fun dismissContainer(container: View?, onDismissed: (() -> Unit)? = null) {
        if (container == null) {
            onDismissed?.invoke()
            return
        }
        logger.debug { "dismiss" }
        dismissingContainers.add(container)
        (container.getTag(R.id.dialog_destination) as? NavigationDestination)?.let(dialogManager::onDialogDismissed)

        container.hideSoftInput()

        // A detached container will never report detach, so the callback runs at once, before the
        // fade-out.
        if (!container.isAttachedToWindow) {
            onDismissed?.invoke()
        } else {
            container.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    container.removeOnAttachStateChangeListener(this)
                    onDismissed?.invoke()
                }
            })
        }
        if (childCount < 3) getChildAt(0)?.animateVisibility(GONE)
        container.animateVisibility(GONE) {
            onContainerHidden(container)
        }
    }

    override fun showDialog(
        key: NavigationDestination,
        viewModel: Any,
        isCancelable: Boolean,
        isCustom: Boolean,
        onDismissed: () -> Unit
    ) {
        val viewControllerFactory = get<ViewControllerFactory>()
        val vc = viewControllerFactory.create(
            viewModel, context, lifecycleOwner,
        )
        vc.viewModel = viewModel
        vc.rootView.setTag(R.id.item_key, key.id)
        showDialogInternal(
            key,
            vc.rootView,
            isCancelable,
            isCustom || vc.rootView is CustomDialogView,
        ) {
            // The controller is cleared only after the container detaches, so it stays bound
            // during the fade-out.
            vc.viewModel = null
            vc.onDestroyed()
            onDismissed()
        }
    }

    override fun showDialog(content: View, isCancelable: Boolean, isCustom: Boolean, onDismissed: () -> Unit) {
        val destination = NavigationDestination(
            host = NavigationHost.Dialog,
            screen = ScreenName.Custom,
            id = content.hashCode()
        )
        content.setTag(R.id.item_key, destination.id)
        showDialogInternal(destination, content, isCancelable, isCustom, onDismissed)
    }

    /**
     * Displays a new dialog with the specified content.
     * 
     * This method handles the complete process of showing a dialog:
     * 1. Creates a FrameLayout container for the dialog content
     * 2. Sets appropriate styling (shadows, background, corners) for non-custom dialogs
     * 3. Configures dialog properties (cancelable state, touch handling)
     * 4. Creates and configures the touch-outside view
     * 5. Sets up proper positioning with margins
     * 6. Dismisses any currently showing dialog
     * 7. Animates the new dialog into view
     * 
     * @param destination The navigation destination identifying the dialog
     * @param content The view to display inside the dialog container
     * @param isCancelable Whether the dialog can be dismissed by touch-outside or back button
     * @param isCustom Whether this is a custom dialog that manages its own styling
     * @param onDismissed Called when the dialog container is detached from the window
     */
    private fun showDialogInternal(
        destination: NavigationDestination,
        content: View,
        isCancelable: Boolean,
        isCustom: Boolean,
        onDismissed: () -> Unit
    ) {
        logger.debug { "showDialog" }

        // Read before the new container is inserted at index 1, because after that the previous
        // dialog sits at index 2.
        val oldContainer = getChildAt(1)

        val container = FrameLayout(context).apply {
            id = R.id.dialog
            if (isCustom.not()) {
                elevation = 5f * resources.displayMetrics.density
                background = dialogShapeDrawable
                outlineProvider = ViewOutlineProvider.BACKGROUND
                clipToOutline = true
            }

            addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Kept invisible until the pre-draw animation fades it in.
            alpha = 0f
        }
        if (container.isAttachedToWindow) {
            if (!container.isAttachedToWindow) {
                logger.debug { "Dialog.onDetachedFromWindow" }
                onDismissed()
            } else {
                container.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}

                    override fun onViewDetachedFromWindow(v: View) {
                        container.removeOnAttachStateChangeListener(this)
                        logger.debug { "Dialog.onDetachedFromWindow" }
                        onDismissed()
                    }
                })
            }
        } else {
            // A freshly built container is not yet attached, so this waits for its first attach
            // and only then listens for detach; onDismissed therefore fires once, when the
            // container later leaves the window.
            container.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    container.removeOnAttachStateChangeListener(this)
                    if (!container.isAttachedToWindow) {
                        logger.debug { "Dialog.onDetachedFromWindow" }
                        onDismissed()
                    } else {
                        container.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}

                            override fun onViewDetachedFromWindow(v: View) {
                                container.removeOnAttachStateChangeListener(this)
                                logger.debug { "Dialog.onDetachedFromWindow" }
                                onDismissed()
                            }
                        })
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
        // An empty click listener makes the container clickable, so taps inside the dialog are
        // consumed and never reach the touch-outside view beneath it.
        container.setOnClickListener {}

        container.setTag(R.id.dialog_cancelable, isCancelable)
        container.setTag(R.id.dialog_destination, destination)

        val touchOutside = createTouchOutside(context, isCancelable)
        val layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            if (isCustom.not()) {
                // 40dp margin on every side, converted to pixels. Custom dialogs get none.
                val m = (40 * resources.displayMetrics.density).toInt()
                leftMargin = m
                topMargin = m
                rightMargin = m
                bottomMargin = m
            }
            gravity = Gravity.CENTER
        }
        // Index 1 needs child 0 to exist, which createTouchOutside guarantees; otherwise addView
        // would throw. Any previous dialog shifts to index 2 until it is removed.
        addView(container, 1, layoutParams)

        dismissContainer(oldContainer) {
            // Another showDialog may have run before this callback. Then child 1 is a newer
            // container, so this one is removed without ever becoming visible.
            if (getChildAt(1) != container) {
                logger.debug { "showDialog.onCurrentDismissed: container not equals" }
                onContainerHidden(container)
                return@dismissContainer
            }
            logger.debug { "showDialog.onCurrentDismissed: awaiting pre draw" }
            dialogManager.onDialogShown(destination, isCancelable)

            // Waits for layout so the fade-in runs on a measured view.
            content.doOnPreDraw {
                logger.debug { "showDialog.onCurrentDismissed: onPreDraw" }
                content.hideSoftInput()
                touchOutside.animateVisibility(VISIBLE, alpha = touchOutsideAlpha) {}
                container.animateVisibility(VISIBLE)
            }
        }
    }

    /**
     * Creates or updates the touch-outside view that handles dismissal on outside touches.
     * 
     * This method manages an overlay that covers the entire view and
     * handles touches outside the dialog content. When the dialog is cancelable,
     * outside touches will dismiss the dialog. When not cancelable, outside touches
     * are consumed but do nothing.
     * 
     * If the touch-outside view already exists, it cancels its animation and updates its click behavior.
     * If it doesn't exist, it creates a new TouchOutsideView and adds it to the layout.
     * 
     * @param context The Android context for creating the view
     * @param isCancelable Whether the dialog can be dismissed by outside touches
     * @return The touch-outside view (either existing or newly created)
     */
    private fun createTouchOutside(
        context: Context,
        isCancelable: Boolean
    ): View {
        var to = getChildAt(0)
        if (to != null) {
            // Cancels any running fade on the reused overlay so it is not hidden while the new
            // dialog is shown.
            to.animate().cancel()
            // The listener is replaced so outside taps follow the cancelable flag of the newest
            // dialog.
            to.setOnClickListener {
                if (isCancelable) dismiss()
            }
        }
        if (to == null) {
            to = TouchOutsideView(context).apply {
                setOnClickListener {
                    if (isCancelable) {
                        dismiss()
                    }
                }
            }
            addView(to, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        return to
    }

    override fun dismiss(content: View?, onDismissed: (() -> Unit)?) {
        val container = getChildAt(1)
        if (container == null) {
            onDismissed?.invoke()
            return
        }
        // Compared by identity with the container's only child. A mismatch runs the callback and
        // leaves the current dialog shown.
        if (content != null && (container as? ViewGroup)?.getChildAt(0) !== content) {
            onDismissed?.invoke()
            return
        }
        dismissContainer(container, onDismissed)
    }

    override fun dismiss(key: NavigationDestination, onDismissed: (() -> Unit)?) {
        val container = getChildAt(1) as? ViewGroup
        if (container == null) {
            onDismissed?.invoke()
            return
        }
        // Matches on the item_key tag set in showDialog. A different key runs the callback without
        // dismissing.
        if (container.getChildAt(0)?.getTag(R.id.item_key) != key.id) {
            onDismissed?.invoke()
            return
        }
        dismissContainer(container, onDismissed)
    }

    fun handleBack(): Boolean {
        val container = getChildAt(1) ?: return false
        if (container in dismissingContainers) return false
        // A dialog that is not cancelable still consumes back presses. A missing tag counts as
        // cancelable.
        if (container.getTag(R.id.dialog_cancelable) == false) return true
        dismissContainer(container, null)
        return true
    }

    // Handle keyboard height changes for proper dialog positioning
    fun onKeyboardHeightChanged(keyboardHeight: Int) {
        val current = getChildAt(1) ?: return
        val containerBottom = current.bottom

        // Pixels by which the dialog's bottom would sit under the keyboard. Example: height 2000,
        // keyboard 800, bottom 1500 gives 1500 - 1200 = 300, so it moves up 300. A bottom of 1100
        // gives 0 and moves it back.
        val diff = max(containerBottom - (height - keyboardHeight), 0)
        current.animate()
            .translationY(-diff.toFloat())
            .start()
    }

    fun destroy() {
    }

}
