/*
 * Measures the soft keyboard height with an invisible popup that resizes with the input method,
 * and reports changes to an optional observer. start shows the popup over parentView. Each global
 * layout of the popup then compares the real screen height with the popup's visible frame and
 * checks the result against a cache for the current orientation. The observer fires only on a
 * change, until close dismisses the popup.
 */
package com.obledex.app.core.android.view

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.PopupWindow
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.ui.foundation.R

/**
 * The keyboard height provider. This class uses a PopupWindow to calculate the window height when the
 * floating keyboard is opened and closed.
 */
class KeyboardHeightProvider(
    private val activity: Activity,
    parentView: View? = null,
    private val observer: ((Int) -> Unit)? = null
) : PopupWindow(activity) {

    private val logger: Logger = EloLogger()
    private val parentView: View
    private val popupView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.popupwindow,
        null,
        false
    ).apply {
        fitsSystemWindows = true
    }
    /**
     * Heights are cached per orientation, so rotating does not count as a change unless that
     * orientation's height differs; starting at 0 means a hidden keyboard is not reported first.
     */
    private var keyboardLandscapeHeight = 0
    private var keyboardPortraitHeight = 0
    /**
     * Buffers reused on every layout pass.
     */
    private val screenSize = Point()
    private val rect = Rect()
    private val screenOrientation: Int
        get() = activity.resources.configuration.orientation

    init {
        contentView = popupView
        softInputMode = LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        // Without a given parentView the activity's content view is used, and the !! throws if it
        // is missing.
        this.parentView = parentView ?: activity.findViewById<View>(android.R.id.content)!!
        // Zero width with full height keeps the popup off the content while its vertical frame
        // still follows the keyboard.
        width = 0
        height = LayoutParams.MATCH_PARENT
        popupView.viewTreeObserver?.addOnGlobalLayoutListener { this.handleOnGlobalLayout() }
    }

    fun start() {
        // Showing needs a window token, so calls before parentView is attached, or while already
        // showing, do nothing.
        if (!isShowing && parentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        logger.debug { "close" }
        this.dismiss()
    }

    private fun handleOnGlobalLayout() {
        activity.windowManager.defaultDisplay.getRealSize(this.screenSize)
        popupView?.getWindowVisibleDisplayFrame(this.rect)
        val windowInsets =  parentView.rootWindowInsets
        logger.debug { "handleOnGlobalLayout: screenSize=$screenSize, rect=$rect, windowInsets=$windowInsets" }

        val orientation: Int = this.screenOrientation
        // Example: real height 2400, visible bottom 1500 and bottom inset 100 give 800; with the
        // keyboard hidden the bottom reaches 2300 and the result is 0.
        val keyboardHeight: Int = this.screenSize.y - this.rect.bottom - (windowInsets?.systemWindowInsetBottom ?: 0)
        // Orientation 1 updates the portrait cache; any other value uses the landscape cache.
        if (orientation == 1) {
            if (keyboardHeight != this.keyboardPortraitHeight) {
                this.keyboardPortraitHeight = keyboardHeight
                this.notifyKeyboardHeightChanged(keyboardHeight)
            }
        } else if (keyboardHeight != this.keyboardLandscapeHeight) {
            this.keyboardLandscapeHeight = keyboardHeight
            this.notifyKeyboardHeightChanged(keyboardHeight)
        }
    }

    private fun notifyKeyboardHeightChanged(height: Int) {
        observer?.invoke(height)
    }
}
