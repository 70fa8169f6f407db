/*
 * Closed set of popup events: show a popup, hide one by its view model, publish the full popup
 * list, or report a dismissal.
 */
package com.obledex.app.core.components.popup

sealed class PopupAction {
  data class ShowPopup(
    val popup: Popup
  ) : PopupAction()

  data class HidePopup(
    val viewModel: PopupViewModel
  ) : PopupAction()

  data class PopupsUpdated(
    val popups: List<Popup>
  ) : PopupAction()

  data class PopupDismissed(
    val popup: Popup
  ) : PopupAction()
}
