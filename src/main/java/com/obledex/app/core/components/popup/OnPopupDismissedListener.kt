/*
 * Callback that receives the Popup that was dismissed.
 */
package com.obledex.app.core.components.popup

interface OnPopupDismissedListener {
  fun onPopupDismissed(popup: Popup)
}
