/*
 * Tracks the current activity's decor view and publishes the on-screen keyboard height as a
 * StateFlow. Setting activity sets window, and the window setter sets decorView. The decorView
 * setter moves this object's insets listener from the old view to the new one and asks for insets,
 * so keyboardHeight updates from the next insets pass onward.
 */
package com.obledex.app.core.android.view

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ApplicationWindow : OnApplyWindowInsetsListener {

    private val logger: Logger by logger()

    var activity: Activity? = null
        set(value) {
            logger.debug {
                "setActivity: $value"
            }
            field = value
            window = value?.window
        }

    /**
     * Can also be set directly, which rebinds the decor view without changing activity.
     */
    var window: Window? = null
        set(value) {
            field = value
            decorView = value?.decorView
        }
    private var decorView: View? = null
        set(value) {
            logger.debug {
                "setDecorView: $value"
            }
            field?.let {
                ViewCompat.setOnApplyWindowInsetsListener(it, null)
            }
            field = value
            field?.let { decorView ->
                ViewCompat.setOnApplyWindowInsetsListener(decorView, this)
                // The request is sent now if the view is attached; otherwise it is sent on the
                // first attach, after which the listener removes itself.
                if (decorView.isAttachedToWindow) {
                    decorView.requestApplyInsets()
                } else {
                    decorView.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(p0: View) {
                                decorView.removeOnAttachStateChangeListener(this)
                                decorView.requestApplyInsets()
                            }

                            override fun onViewDetachedFromWindow(p0: View) {
                            }
                        }
                    )
                }
            }
        }

    // ..... KEYBOARD HEIGHT .....
    private val _keyboardHeight: MutableStateFlow<Int> = MutableStateFlow(0)
    val keyboardHeight: StateFlow<Int>
        get() = _keyboardHeight

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // The navigation bar height is subtracted from the IME inset: an IME bottom of 900 over a
        // 48 navigation bar gives 852.
        updateKeyboardHeight(if (imeInsets.bottom > 0) imeInsets.bottom - navigationInsets.bottom else 0)
        return insets
    }

    private fun updateKeyboardHeight(keyboardHeight: Int) {
        // A negative input still passes this check while the flow holds 0, but it is written as 0
        // below.
        if (_keyboardHeight.value == keyboardHeight) {
            return
        }
        logger.debug {
            "updateKeyboardHeight: $keyboardHeight"
        }
        when {
            // Zero or negative values, such as an IME bottom of 40 over a 48 navigation bar giving
            // -8, are stored as 0, so the flow never holds a negative height.
            keyboardHeight > 0 -> {
                _keyboardHeight.value = keyboardHeight
                return
            }
        }
        _keyboardHeight.value = 0
    }
}
