package com.obledex.app.core.components.dialog

import android.view.View
import com.obledex.app.core.components.navigator.NavigationDestination

/**
 * API for showing and dismissing dialogs
 */
interface DialogController {

    /**
     * Shows dialog of a View [content].
     *
     * isCustom controls whether dialog border, background and other styling is applied.
     *
     * @param content Main content view.
     * @param isCancelable If true - allows dismiss action by tapping around the dialog content.
     * @param onDismissed Callback for external component on successful dismiss
     */
    fun showDialog(
        content: View,
        isCancelable: Boolean = true,
        isCustom: Boolean = false,
        onDismissed: () -> Unit = {}
    )

    /**
     * Shows dialog of a [NavigationDestination] content.
     *
     * isCustom controls whether dialog border, background and other styling is applied.
     *
     * @param key Main content destination key.
     * @param viewModel Optional view model for the content.
     * @param isCancelable If true - allows dismiss action by tapping around the dialog content.
     * @param onDismissed Callback for external component on successful dismiss
     */
    fun showDialog(
        key: NavigationDestination,
        viewModel: Any?,
        isCancelable: Boolean = true,
        isCustom: Boolean = false,
        onDismissed: () -> Unit = {}
    )

    /**
     * Dismisses [content] view
     *
     * @param content Main content view.
     * @param onDismissed Callback for external component on successful dismiss
     */
    fun dismiss(content: View? = null, onDismissed: (() -> Unit)? = null)

    /**
     * Dismisses [key] destination view
     *
     * @param key Main content destination key.
     * @param onDismissed Callback for external component on successful dismiss
     */
    fun dismiss(key: NavigationDestination, onDismissed: (() -> Unit)? = null)
}
