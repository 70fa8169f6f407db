package com.obledex.app.core.components.popup

import com.obledex.app.core.components.notification.DismissAction

/**
 * PopupSideEffect keys its timers by instance identity, so each shown popup needs its own view
 * model.
 */
interface PopupViewModel {
	/**
	 * Whether this popup can be dismissed by swiping.
	 */
	val isSwipeable: Boolean
	
	/**
	 * Whether this popup should render fullscreen.
	 */
	val isFullscreen: Boolean
	
	/**
	 * Called when the popup is dismissed.
	 * Override to perform cleanup or handle dismissal logic.
	 */
	fun onDismissed(action: DismissAction) { /* no cleanup by default */
	}
	
	fun handleBack(): BackAction = BackAction.Ignore
	
	sealed class BackAction {
		object Dismiss : BackAction()
		object Handled : BackAction()
		object Ignore : BackAction()
	}
}
